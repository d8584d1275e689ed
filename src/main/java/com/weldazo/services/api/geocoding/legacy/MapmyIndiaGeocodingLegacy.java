/*
 * Geocodes a free-text address into a place response. The nested Builder holds the base URL,
 * client app name, REST API key and address. Its build method rejects a bad key or an empty
 * address before creating the service. Both the Retrofit service and the request built from the
 * key and address are created on first use and kept. Execute, enqueue, cancel and isExecuted
 * therefore share one request.
 */
package com.weldazo.services.api.geocoding.legacy;

import com.weldazo.services.api.MapmyIndiaBuilder;
import com.weldazo.services.api.MapmyIndiaService;
import com.weldazo.services.api.PlaceResponse;
import com.weldazo.services.exception.ServicesException;
import com.weldazo.services.utils.MapmyIndiaUtils;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MapmyIndiaGeocodingLegacy extends MapmyIndiaService<PlaceResponse> {

  protected Builder builder = null;
  private GeocodingLegacyService service = null;
  /**
   * Stays null until the first call method runs, and holds the same request after that; because a
   * Retrofit call runs once, a repeat needs cloneCall rather than a second execute.
   */
  private Call<PlaceResponse> call = null;

  protected MapmyIndiaGeocodingLegacy(Builder builder) {
    this.builder = builder;
  }

  private GeocodingLegacyService getService() {
    if (service != null) {
      return service;
    }

    Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
        .baseUrl(builder.getBaseUrl())
        .addConverterFactory(GsonConverterFactory.create());

    // Choosing the parent's call factory lets a caller replace the HTTP layer; without one, the
    // default OkHttp client carries the request.
    if (getCallFactory() != null) {
      retrofitBuilder.callFactory(getCallFactory());
    } else {
      retrofitBuilder.client(getOkHttpClient());
    }

    this.service = retrofitBuilder.build().create(GeocodingLegacyService.class);
    return service;
  }

  private Call<PlaceResponse> getCall() {
    if (call != null) {
      return call;
    }

    // The address is read from the builder only at this point, so it must be set before build.
    call = getService().getCall(builder.getRestApiKey(), builder.getAddress());
    return call;
  }

  @Override
  public Response<PlaceResponse> executeCall() throws IOException {
    return getCall().execute();
  }

  /**
   * Calling this first still creates the cached request, which then reports false until it has
   * been sent.
   */
  public boolean isExecuted() {
    return getCall().isExecuted();
  }

  @Override
  public void enqueueCall(Callback<PlaceResponse> callback) {
    getCall().enqueue(callback);
  }

  @Override
  public void cancelCall() {
    getCall().cancel();
  }

  @Override
  public Call<PlaceResponse> cloneCall() {
    return getCall().clone();
  }

  public static class Builder<T extends Builder> extends MapmyIndiaBuilder {

    private String address;

    @Override
    public T setBaseUrl(String baseUrl) {
      this.baseUrl = baseUrl;
      return (T) this;
    }

    @Override
    public T setClientAppName(String clientAppName) {
      this.clientAppName = clientAppName;
      return (T) this;
    }

    public T setAddress(String address) {
      this.address = address;
      return (T)this;
    }

    public String getAddress() {
      return address;
    }

    @Override
    public MapmyIndiaGeocodingLegacy build() throws ServicesException {
      validateAccessToken(getRestApiKey());
      // An address that is null or empty fails here, after the key check, so no service is ever
      // built for it.
      if (MapmyIndiaUtils.isEmpty(address)) {
        throw new ServicesException("Please pass valid address");
      }
      return new MapmyIndiaGeocodingLegacy(this);
    }
  }
}
