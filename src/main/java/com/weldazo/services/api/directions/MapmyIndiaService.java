package com.weldazo.services.api.directions;

import com.mapbox.core.MapboxService;

/**
 * Base of the Mapbox-style services (directions): Retrofit, Gson, call handling and call factory
 * come from the Mapbox services core; the subclass gives the base URL and the call.
 *
 * @param <T> the response type
 * @param <S> the Retrofit service interface
 */
public abstract class MapmyIndiaService<T, S> extends MapboxService<T, S> {

  protected MapmyIndiaService(Class<S> serviceType) {
    super(serviceType);
  }
}
