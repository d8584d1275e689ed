package com.weldazo.services.api.auth;

import com.weldazo.services.account.MapmyIndiaAccountManager;
import com.weldazo.services.api.MapmyIndiaBuilder;
import com.weldazo.services.api.MapmyIndiaService;
import com.weldazo.services.api.auth.model.PublicKeyToken;
import com.weldazo.services.crypto.Exceptions.InvalidJumpTableException;
import com.weldazo.services.crypto.Exceptions.InvalidVectorTokenException;
import com.weldazo.services.crypto.codec.encode.Encoder;
import com.weldazo.services.exception.ServicesException;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Sends the encoded map SDK key and receives a public key token.
 */
public class MapmyIndiaVectorKey extends MapmyIndiaService<PublicKeyToken> {

  protected Builder builder = null;
  private VectorKeyService service = null;
  private Call<PublicKeyToken> call = null;

  protected MapmyIndiaVectorKey(Builder builder) {
    this.builder = builder;
  }

  private VectorKeyService getService() {
    if (service != null) {
      return service;
    }

    Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
        .baseUrl(builder.getBaseUrl())
        .addConverterFactory(GsonConverterFactory.create());
    if (getCallFactory() != null) {
      retrofitBuilder.callFactory(getCallFactory());
    } else {
      // Uses the bearer-token client, so this request carries the access token and may trigger a
      // token refresh and retry.
      retrofitBuilder.client(getAtlasOkHttpClient());
    }
    service = retrofitBuilder.build().create(VectorKeyService.class);

    return service;
  }

  private Call<PublicKeyToken> getCall() {
    // Cached like the service. A Retrofit call runs only once, so use cloneCall to repeat it.
    if (call != null) {
      return call;
    }
    // The key is encoded when the call is first built. If encoding fails, getOutput returns null
    // and that null is passed on as the argument.
    call = getService().getCall(getOutput(MapmyIndiaAccountManager.getInstance().getMapSDKKey()));
    return call;
  }

  /**
   * Executes the call
   *
   * @return Response containing the PublicKeyToken
   * @throws IOException if a problem occurred talking to the server
   */
  @Override
  public Response<PublicKeyToken> executeCall() throws IOException {
    return (Response<PublicKeyToken>) getCall().execute();
  }

  /**
   * @return true if the call has been executed or enqueued
   */
  public boolean isExecuted() {
    return getCall().isExecuted();
  }

  @Override
  public void enqueueCall(Callback<PublicKeyToken> callback) {
    getCall().enqueue(callback);
  }

  @Override
  public void cancelCall() {
    getCall().cancel();
  }

  @Override
  public retrofit2.Call<PublicKeyToken> cloneCall() {
    return getCall().clone();
  }

  /**
   * Builder class for constructing a Vector Key request.
   */

  public static class Builder<T extends Builder> extends MapmyIndiaBuilder {

    /**
     * {@inheritDoc}
     */
    @Override
    public <T extends MapmyIndiaBuilder> T setBaseUrl(String baseUrl) {
      // This method-level T shadows the class type parameter, so the caller's target type decides
      // the cast.
      this.baseUrl = baseUrl;
      return (T) this;
    }

    /**
     * Client's application name
     *
     * @param clientAppName client's application name
     * @return this builder
     */
    @Override
    public <T extends MapmyIndiaBuilder> T setClientAppName(String clientAppName) {
      this.clientAppName = clientAppName;
      return (T) this;
    }

    /**
     * Initializes a request; to send it you must call {@link
     * MapmyIndiaService#enqueueCall(Callback)} or {@link MapmyIndiaService#executeCall()}.
     *
     * @return MapmyIndiaVectorKey object
     * @throws ServicesException declared by {@link MapmyIndiaBuilder#build()}
     */
    @Override
    public MapmyIndiaVectorKey build() throws ServicesException {
      // No key validation happens here, and the map SDK key is read later when the call is
      // created.
      return new MapmyIndiaVectorKey(this);
    }
  }

  // Encodes the map SDK key; returns null if encoding fails.
  String getOutput(String mapped) {
    String token = null;
    try {
      // Both encoding exceptions end here, so a caller sees only a null result and no error.
      token = new Encoder().encodeToken(mapped, new EncodingRepo());
    } catch (InvalidJumpTableException j) {
    } catch (InvalidVectorTokenException v) {
    }
    return token;
  }
}
