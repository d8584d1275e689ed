package com.weldazo.services.api;

import com.weldazo.services.account.MapmyIndiaAccountManager;
import com.weldazo.services.api.auth.MapmyIndiaAuthentication;
import com.weldazo.services.api.auth.model.AtlasAuthToken;
import com.weldazo.services.utils.Constants;
import com.weldazo.services.utils.MapmyIndiaUtils;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.CertificatePinner;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implemented by all SDK MapmyIndiaServices, will always make use of the
 * build methods from {@link MapmyIndiaBuilder}
 *
 * @param <T> same model type of {@link retrofit2.Call}
 */
public abstract class MapmyIndiaService<T> {

  /**
   * Read only when a client is first built. Changing it afterwards does not affect an already
   * cached client.
   */
  private boolean enableDebug = false;
  private OkHttpClient okHttpClient = null;
  private OkHttpClient atlasOkHttpClient = null;
  private Call.Factory callFactory = null;

  /**
   * Returns the User Agent header for outgoing requests to MapmyIndia,
   * including OS name, version and architecture when available.
   *
   * @param clientSpecificUserAgent optional prefix, pass in "" to start the header with the SDK user agent.
   * @return a user agent string for usage with {@link MapmyIndiaService}
   */
  public static String getHeaderUserAgent(String clientSpecificUserAgent) {
    try {
      String osName = System.getProperty("os.name");
      String osVersion = System.getProperty("os.version");
      String cpuArch = System.getProperty("os.arch");

      // A missing or empty property falls back to the bare SDK header, so "null" or empty parts
      // never appear in the string.
      if (osName == null || osVersion == null || cpuArch == null || MapmyIndiaUtils
          .isEmpty(osName) || MapmyIndiaUtils.isEmpty(osVersion) || MapmyIndiaUtils.isEmpty(
          cpuArch)) {
        return Constants.HEADER_USER_AGENT;
      }

      // With os.name "Linux", os.version "5.4" and os.arch "amd64" this gives "<SDK header>
      // Linux/5.4 (amd64)".
      String sdkSpecificUserAgent = String.format(Locale.US, "%s %s/%s (%s)",
          Constants.HEADER_USER_AGENT, osName, osVersion, cpuArch);

      // A non-empty client prefix goes before the SDK part, separated by one space.
      if (!MapmyIndiaUtils.isEmpty(clientSpecificUserAgent)) {
        return String.format(Locale.US, "%s %s", clientSpecificUserAgent, sdkSpecificUserAgent);

      } else {
        return sdkSpecificUserAgent;
      }
    } catch (Exception e) {
      // System.getProperty can throw SecurityException. Any failure yields the plain SDK header.
      return Constants.HEADER_USER_AGENT;
    }
  }

  /**
   * Determines whether to attach an HTTP logging interceptor.
   *
   * @return true if debug is enabled, otherwise false
   */
  public boolean isEnableDebug() {
    return enableDebug;
  }

  /**
   * Set to true to add an HTTP logging interceptor.
   *
   * @param enableDebug true to enable, false to disable
   */
  public void setEnableDebug(boolean enableDebug) {
    this.enableDebug = enableDebug;
  }

  /**
   * Allows for an override of the call factory used in retrofit.
   *
   * @return the call factory used inside the retrofit instance
   */
  public Call.Factory getCallFactory() {
    return callFactory;
  }

  /**
   * Override the {@link Call.Factory} used inside of Retrofit instance of
   * a MapmyIndia SDK service.
   *
   * @param callFactory custom implementation of {@link Call.Factory}
   */
  public void setCallFactory(Call.Factory callFactory) {
    this.callFactory = callFactory;
  }

  /**
   * Get the certificate pinned OkHttpClient used in service, with the region interceptor added.
   *
   * @return okHttpClient
   */
  public OkHttpClient getOkHttpClient() {
    return getOkHttpClient(true);
  }

  public OkHttpClient getOkHttpClient(boolean addRegionInterceptor) {
    // Built once per service instance and then reused, so addRegionInterceptor only matters on the
    // first call.
    if (okHttpClient == null) {

      // Three pins for the same host pattern. A connection passes if its chain matches any one of
      // them.
      CertificatePinner certificatePinner = new CertificatePinner.Builder()
          .add("*.mapmyindia.com",
              "sha256/2ilF2cqMoixaSpl4Zh3+3djhl5oFm00SC07clvOd/Ng=")
          .add("*.mapmyindia.com",
              "sha256/zUIraRNo+4JoAYA7ROeWjARtIoN4rIEbCpfCRQT6N6A=")
          .add("*.mapmyindia.com",
              "sha256/r/mIkG3eEpVdm+u/ko/cwxzOMo1bk4TyHIlByibiA5E=")
          .build();

      OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();

      httpClientBuilder.certificatePinner(certificatePinner);

      if (isEnableDebug()) {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        httpClientBuilder.addInterceptor(loggingInterceptor);
      }
      // Authentication passes false, so the token request itself carries no region parameter.
      if (addRegionInterceptor) {
        httpClientBuilder.addInterceptor(new RegionInterceptor());
      }

      okHttpClient = httpClientBuilder.build();
    }
    return okHttpClient;
  }

  /**
   * Get atlasOkHttpClient used in service,
   * with an interceptor that adds the bearer token and regenerates it when rejected,
   * and the region interceptor.
   *
   * @return okHttpClient
   */
  public OkHttpClient getAtlasOkHttpClient() {
    if (atlasOkHttpClient == null) {
      OkHttpClient.Builder builder = new OkHttpClient.Builder();
      if (isEnableDebug()) {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // BASIC logs only request and response lines, not the bodies that the plain client logs at
        // BODY level.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        builder.addInterceptor(loggingInterceptor);
      }

      // Added before the region interceptor, so both the first request and any retry pass through
      // region handling.
      builder.addInterceptor(new OAuthInterceptor());
      builder.addInterceptor(new RegionInterceptor());

      CertificatePinner certificatePinner = new CertificatePinner.Builder()
          .add("*.mapmyindia.com",
              "sha256/2ilF2cqMoixaSpl4Zh3+3djhl5oFm00SC07clvOd/Ng=")
          .add("*.mapmyindia.com",
              "sha256/zUIraRNo+4JoAYA7ROeWjARtIoN4rIEbCpfCRQT6N6A=")
          .add("*.mapmyindia.com",
              "sha256/r/mIkG3eEpVdm+u/ko/cwxzOMo1bk4TyHIlByibiA5E=")
          .build();
      builder.certificatePinner(certificatePinner);

      atlasOkHttpClient = builder.build();
    }
    return atlasOkHttpClient;
  }

  /**
   * Use this call to programmatically make a network request. The network request
   * is executed on the calling thread. Only use if you've setup a background
   * {@link Thread} if not check {@link #enqueueCall(Callback)} instead.
   *
   * @return a response that might be successful or not
   * @throws IOException if a problem occurred talking to the server
   */
  public abstract Response<T> executeCall() throws IOException;

  /**
   * Enqueues the request to a {@link retrofit2.Retrofit} background thread.
   *
   * @param responseCallback the {@link Callback} which should be executed for the returned
   *                         {@link retrofit2.Response}.
   */
  public abstract void enqueueCall(Callback<T> responseCallback);

  /**
   * Cancel the executed or enqueued network call.
   */
  public abstract void cancelCall();

  /**
   * Clone this service's call
   *
   * @return cloned {@link retrofit2.Call}
   */
  public abstract retrofit2.Call<T> cloneCall();

  /**
   * Interceptor which adds the bearer token to the header of every call.
   * If the response code is 401 or 400 it fetches a new token, saves it
   * and retries the request with it.
   */
  private class OAuthInterceptor implements Interceptor {
    @Override
    public okhttp3.Response intercept(Chain chain) throws IOException {
      Request.Builder builder = chain.request().newBuilder();
      builder.header("Accept", "application/json");

      setAuthHeader(builder, MapmyIndiaAccountManager.getInstance().getAccessToken());

      okhttp3.Response response = chain.proceed(builder.build());
      // A 400 is handled like a 401 and leads to a token refresh and a single retry.
      if (response.code() == 401 || response.code() == 400) {
        // Locks on the shared client so rejected requests refresh one at a time. Each of them
        // still fetches its own token.
        synchronized (atlasOkHttpClient) {
          // The token request uses a client without this interceptor, so a failing refresh does
          // not recurse back into it.
          MapmyIndiaAuthentication authenticationService = new MapmyIndiaAuthentication.Builder()
              .build();
          Response<AtlasAuthToken> token = (Response<AtlasAuthToken>) authenticationService
              .executeCall();
          if (token != null && token.body() != null) {
            MapmyIndiaAccountManager.getInstance().setAccessToken(token.body().accessToken);
          }

          //Still couldn't get the token.
          if (token.code() != 200) {
            // The original rejected response is returned unchanged.
            return response;
          }

          if (MapmyIndiaAccountManager.getInstance().getAccessToken() != null) {
            // The rejected response is closed so that its connection is released before the
            // request is sent again.
            response.close();
            setAuthHeader(builder, MapmyIndiaAccountManager.getInstance().getAccessToken());
            // Only one retry is made. A second rejection is returned as is.
            response = chain.proceed(builder.build());
          }
        }
      }
      return response;
    }

    private void setAuthHeader(Request.Builder builder, String accessToken) {
      builder.header("Authorization", String.format("bearer %s", accessToken));
    }
  }
}
