/*
 * Appends the account manager's region as a region query parameter to each outgoing request, and
 * passes the request on unchanged when no region is set.
 */
package com.weldazo.services.api;

import com.weldazo.services.account.MapmyIndiaAccountManager;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Interceptor that adds the configured region as a query parameter to every API call.
 */
public class RegionInterceptor implements Interceptor {

  @Override
  public Response intercept(Chain chain) throws IOException {
    Request request = chain.request();

    if (MapmyIndiaAccountManager.getInstance().getRegion() != null) {
      // The value is added as already encoded, so reserved characters in it are not escaped, and
      // any existing region parameter is kept alongside the new one.
      HttpUrl url = request.url().newBuilder()
        .addEncodedQueryParameter("region", MapmyIndiaAccountManager.getInstance().getRegion())
        .build();
      request = request.newBuilder().url(url.toString()).build();
    }

    Response response = chain.proceed(request.newBuilder().build());
    return response;
  }
}
