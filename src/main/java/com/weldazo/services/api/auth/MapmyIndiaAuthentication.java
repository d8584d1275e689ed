/*
 * Requests an Atlas OAuth token by posting the client id, secret and grant type held in
 * MapmyIndiaAccountManager to the builder's base URL. The Retrofit service and the call are
 * created on first use and cached, so executeCall, enqueueCall, cancelCall, isExecuted and
 * cloneCall all act on one call. That call's credentials are read at the moment it is created. A
 * Retrofit call runs only once, so a retry needs cloneCall or a new instance; the OAuth
 * interceptor builds a fresh instance for each refresh.
 */
package com.weldazo.services.api.auth;

import com.weldazo.services.account.MapmyIndiaAccountManager;
import com.weldazo.services.api.MapmyIndiaBuilder;
import com.weldazo.services.api.MapmyIndiaService;
import com.weldazo.services.api.auth.model.AtlasAuthToken;
import com.weldazo.services.exception.ServicesException;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MapmyIndiaAuthentication extends MapmyIndiaService<AtlasAuthToken> {

  /**
   * Supplies the base URL that getService reads once, when it first builds the service.
   */
  protected Builder builder = null;
  private AuthenticationService service = null;
  private Call<AtlasAuthToken> call = null;

  protected MapmyIndiaAuthentication(Builder builder) {
    this.builder = builder;
  }

  private AuthenticationService getService() {
    if (service != null) {
      return service;
    }

    Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
        .baseUrl(builder.getBaseUrl())
        .addConverterFactory(GsonConverterFactory.create());
    // A call factory set through setCallFactory replaces the HTTP client entirely, including its
    // certificate pinning.
    if (getCallFactory() != null) {
      retrofitBuilder.callFactory(getCallFactory());
    } else {
      // This uses the pinned client without the region interceptor, so the token request carries
      // no region parameter. Using the Atlas client would route this request through the OAuth
      // interceptor that issues it.
      retrofitBuilder.client(getOkHttpClient(false));
    }

    service = retrofitBuilder.build().create(AuthenticationService.class);

    return service;
  }

  private Call<AtlasAuthToken> getCall() {
    if (call != null) {
      return call;
    }

    // The credentials are read only here, so changes made after the call exists are not seen by
    // it.
    call = getService().getCall(
        MapmyIndiaAccountManager.getInstance().getAtlasClientId(),
        MapmyIndiaAccountManager.getInstance().getAtlasClientSecret(),
        MapmyIndiaAccountManager.getInstance().getAtlasGrantType());
    return call;
  }

  /**
   * Executes the call
   *
   * @return Response containing the AtlasAuthToken
   * @throws IOException if a problem occurred talking to the server
   */
  @Override
  public Response<AtlasAuthToken> executeCall() throws IOException {
    // Runs on the calling thread; executing the same cached call a second time fails, so retries
    // go through cloneCall.
    return (Response<AtlasAuthToken>) getCall().execute();
  }

  /**
   * @return true if the call has been executed or enqueued
   */
  public boolean isExecuted() {
    return getCall().isExecuted();
  }

  @Override
  public void enqueueCall(Callback<AtlasAuthToken> callback) {
    getCall().enqueue(callback);
  }

  @Override
  public void cancelCall() {
    getCall().cancel();
  }

  @Override
  public retrofit2.Call<AtlasAuthToken> cloneCall() {
    // The clone is an unexecuted call with the same credentials, so it can be run again.
    return getCall().clone();
  }

  /**
   * Builder class for constructing an authentication token request.
   */

  public static class Builder<T extends Builder> extends MapmyIndiaBuilder {

    @Override
    public T setBaseUrl(String baseUrl) {
      this.baseUrl = baseUrl;
      // Unchecked cast that returns this builder as the caller's type T so calls can be chained.
      return (T) this;
    }

    @Override
    public T setClientAppName(String clientAppName) {
      this.clientAppName = clientAppName;
      return (T) this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getBaseUrl() {
      return super.getBaseUrl();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getClientAppName() {
      return super.getClientAppName();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void validateAccessToken(String accessToken) throws ServicesException {
      super.validateAccessToken(accessToken);
    }

    /**
     * Initializes a request; to send it you must call {@link
     * MapmyIndiaService#enqueueCall(Callback)} or {@link MapmyIndiaService#executeCall()}.
     *
     * @return MapmyIndiaAuthentication object
     * @throws ServicesException declared by {@link MapmyIndiaBuilder#build()}
     */
    @Override
    public MapmyIndiaAuthentication build() throws ServicesException {
      // No key validation happens here, so in this code build never throws.
      return new MapmyIndiaAuthentication(this);
    }
  }
}
