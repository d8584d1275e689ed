package com.weldazo.services.api.directions;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.weldazo.services.api.directions.models.DirectionsResponse;
import com.weldazo.services.api.directions.models.DirectionsRoute;

/**
 * Gson adapters for the AutoValue directions models.
 */
public final class DirectionsAdapterFactory implements TypeAdapterFactory {

  private DirectionsAdapterFactory() {
  }

  public static TypeAdapterFactory create() {
    return new DirectionsAdapterFactory();
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
    Class<? super T> raw = type.getRawType();
    if (DirectionsResponse.class.isAssignableFrom(raw)) {
      return (TypeAdapter<T>) DirectionsResponse.typeAdapter(gson);
    }
    if (DirectionsRoute.class.isAssignableFrom(raw)) {
      return (TypeAdapter<T>) DirectionsRoute.typeAdapter(gson);
    }
    return null;
  }
}
