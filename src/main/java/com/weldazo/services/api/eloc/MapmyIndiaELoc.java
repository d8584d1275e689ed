/*
 * Looks up a place from an eLoc string. The nested Builder collects the base URL, client app name,
 * REST API key and eLoc, and checks the key and the eLoc before passing itself to the constructor.
 * On first use, getService builds a Retrofit client that converts JSON with Gson. Then getCall
 * creates one request from the key and eLoc and caches it, so every public call method acts on
 * that same request.
 */
package com.weldazo.services.api.eloc;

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

public class MapmyIndiaELoc extends MapmyIndiaService<PlaceResponse> {

  protected Builder builder = null;
  private ELocService service = null;
  /**
   * Created lazily and then reused, so execute, enqueue, cancel and isExecuted all see one
   * request; Retrofit runs a call only once, so cloneCall is the way to send it again.
   */
  private Call<PlaceResponse> call = null;

  protected MapmyIndiaELoc(Builder builder) {
    this.builder = builder;
  }

  private ELocService getService() {
    if (service != null) {
      return service;
    }

    Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
        .baseUrl(builder.getBaseUrl())
        .addConverterFactory(GsonConverterFactory.create());

    // A call factory set on the parent wins; the OkHttp client is used only when none is set.
    if (getCallFactory() != null) {
      retrofitBuilder.callFactory(getCallFactory());
    } else {
      retrofitBuilder.client(getOkHttpClient());
    }

    this.service = retrofitBuilder.build().create(ELocService.class);
    return service;
  }

  private Call<PlaceResponse> getCall() {
    if (call != null) {
      return call;
    }

    call = getService().getCall(builder.getRestApiKey(), builder.getELoc());
    return call;
  }

  @Override
  public Response<PlaceResponse> executeCall() throws IOException {
    return getCall().execute();
  }

  /**
   * Even before any request is sent, this creates the cached call and returns false until it is
   * executed or enqueued.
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

    private String eLoc;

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

    public T setELoc(String eLoc) {
      this.eLoc = eLoc;
      return (T) this;
    }

    public String getELoc() {
      return eLoc;
    }

    @Override
    public MapmyIndiaELoc build() throws ServicesException {
      // The key is checked before the eLoc, so a bad key is reported first even when the eLoc is
      // also empty.
      validateAccessToken(getRestApiKey());
      if (MapmyIndiaUtils.isEmpty(eLoc)) {
        throw new ServicesException("Please pass valid eLoc");
      }
      return new MapmyIndiaELoc(this);
    }
  }
}
