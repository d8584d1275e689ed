/*
 * Fetches nearby-search results from a ready-made URL, such as a next-page link, rather than from
 * query parameters. build() checks the key and the URL, and the first request method lazily builds
 * a Retrofit service and then one Call, which later execute, enqueue, cancel and clone operations
 * share.
 */
package com.weldazo.services.api.hateaosnearby;

import com.weldazo.services.api.MapmyIndiaBuilder;
import com.weldazo.services.api.MapmyIndiaService;
import com.weldazo.services.api.nearby.model.NearbyAtlasResponse;
import com.weldazo.services.exception.ServicesException;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * MapmyIndiaHateosNearby class.
 * <p>
 * This class is used to fetch nearby results from a given (e.g. next page) url.
 * </p>
 */
public class MapmyIndiaHateosNearby extends MapmyIndiaService<NearbyAtlasResponse> {

    /**
     * Holds the builder whose URL serves both as the Retrofit base URL and as the request target.
     */
    protected Builder builder = null;

    /**
     * The service and the call are created once on first use and then reused, so the configuration
     * is fixed once the first request method runs.
     */
    private NearbyHateosService service = null;
    private Call<NearbyAtlasResponse> call = null;

    protected MapmyIndiaHateosNearby(Builder builder) {
        this.builder = builder;
    }

    private NearbyHateosService getService() {
        if (service != null) {
            return service;
        }

        Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
                .baseUrl(builder.getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create());
        // A call factory set on the instance takes precedence over the default Atlas HTTP client.
        if (getCallFactory() != null) {
            // Call factory instance was set in the MapmyIndiaHateosNearby instance so use it.
            retrofitBuilder.callFactory(getCallFactory());
        } else {
            // No call factory instance was set in the MapmyIndiaHateosNearby instance so use the default client.
            retrofitBuilder.client(getAtlasOkHttpClient());
        }
        service = retrofitBuilder.build()
                .create(NearbyHateosService.class);

        return service;
    }

    private Call<NearbyAtlasResponse> getCall() {
        if (call != null) {
            return call;
        }

        // The whole URL from the builder is passed as the request argument, so the page link is
        // fetched as given.
        call = getService().getCall(builder.getBaseUrl());
        return call;
    }

    @Override
    public Response<NearbyAtlasResponse> executeCall() throws IOException {
        // Retrofit lets a Call run only once, so a repeat execute or enqueue on this instance
        // fails; cloneCall gives a fresh copy for retries.
        return getCall().execute();
    }

    public boolean isExecuted() {
        return getCall().isExecuted();
    }

    @Override
    public void enqueueCall(Callback<NearbyAtlasResponse> callback) {
        getCall().enqueue(callback);
    }

    @Override
    public void cancelCall() {
        getCall().cancel();
    }

    @Override
    public Call<NearbyAtlasResponse> cloneCall() {
        return getCall().clone();
    }

    public static class Builder<T extends Builder> extends MapmyIndiaBuilder {

        @Override
        public <T extends MapmyIndiaBuilder> T setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return (T) this;
        }

        @Override
        public <T extends MapmyIndiaBuilder> T setClientAppName(String clientAppName) {
            this.clientAppName = clientAppName;
            return (T) this;
        }

        @Override
        public MapmyIndiaHateosNearby build() throws ServicesException {
            validateAccessToken(getRestApiKey());

            // The key is validated before this check, so a missing URL is reported only after the
            // key check has run.
            if (baseUrl == null) {
                throw new ServicesException("Please provide valid url");
            }
            return new MapmyIndiaHateosNearby(this);
        }
    }
}
