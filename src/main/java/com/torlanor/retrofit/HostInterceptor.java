package com.torlanor.retrofit;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Setting for the hosts the SDKs name (kept as written in the code): when the JVM property
 * {@code konnect.host.<host>} is set, e.g. {@code konnect.host.203.0.113.10=http://127.0.0.1:8080},
 * a request to that host goes to the given base instead (its path, if any, is put in front of the
 * request's path). Without the property the request goes where the code sends it.
 */
public class HostInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String base = System.getProperty("konnect.host." + request.url().host());
        if (base == null || base.isEmpty()) {
            return chain.proceed(request);
        }
        HttpUrl to = HttpUrl.get(base);
        String prefix = to.encodedPath().endsWith("/") ? to.encodedPath().substring(0, to.encodedPath().length() - 1) : to.encodedPath();
        HttpUrl url = request.url().newBuilder().scheme(to.scheme()).host(to.host()).port(to.port())
                .encodedPath(prefix + request.url().encodedPath()).build();
        return chain.proceed(request.newBuilder().url(url).build());
    }
}
