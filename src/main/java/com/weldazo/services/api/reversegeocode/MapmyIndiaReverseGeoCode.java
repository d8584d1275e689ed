/*
 * Looks up the place at a latitude/longitude pair. The Builder collects the coordinates and common
 * settings, and build() checks the key and the coordinates before constructing this object. The
 * first request method lazily creates a Retrofit service and then a single Call, which later
 * execute, enqueue, cancel and clone operations reuse.
 */
package com.weldazo.services.api.reversegeocode;

import com.weldazo.services.api.MapmyIndiaBuilder;
import com.weldazo.services.api.MapmyIndiaService;
import com.weldazo.services.api.PlaceResponse;
import com.weldazo.services.exception.ServicesException;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * MapmyIndiaReverseGeoCode class.
 * <p>
 * This class is used to get the place for a given coordinate (reverse geocoding).
 * </p>
 */
public class MapmyIndiaReverseGeoCode extends MapmyIndiaService<PlaceResponse> {

    protected Builder builder = null;

    /**
     * Both are cached on first use, so changing the builder afterwards has no effect on this
     * instance's request.
     */
    private ReverseGeoCodeService service = null;
    private Call<PlaceResponse> call = null;

    protected MapmyIndiaReverseGeoCode(Builder builder) {
        this.builder = builder;
    }

    private ReverseGeoCodeService getService() {
        if (service != null) {
            return service;
        }

        Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
                .baseUrl(builder.getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create());
        // Without a call factory, this service uses the general HTTP client rather than the Atlas
        // client used by the nearby lookups.
        if (getCallFactory() != null) {
            // Call factory instance was set in the MapmyIndiaReverseGeoCode instance so use it.
            retrofitBuilder.callFactory(getCallFactory());
        } else {
            // No call factory instance was set in the MapmyIndiaReverseGeoCode instance so use the default client.
            retrofitBuilder.client(getOkHttpClient());
        }
        service = retrofitBuilder.build()
                .create(ReverseGeoCodeService.class);

        return service;
    }

    private Call<PlaceResponse> getCall() {
        if (call != null) {
            return call;
        }

        // The REST API key is passed as a request argument together with the two coordinates.
        call = getService().getCall(builder.getRestApiKey(), builder.getLatitude(), builder.getLongitude());
        return call;
    }

    @Override
    public Response<PlaceResponse> executeCall() throws IOException {
        // A Call runs only once in Retrofit, so a second executeCall or enqueueCall here fails;
        // cloneCall returns an unexecuted copy for retries.
        return getCall().execute();
    }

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

    /**
     * Setters return this cast to the builder's type parameter so that chained calls keep a
     * subclass type; setLocation must be called before build, because unset coordinates stay 0.
     */
    public static class Builder<T extends Builder> extends MapmyIndiaBuilder {

        private double latitude;
        private double longitude;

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

        public T setLocation(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
            return (T) this;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        @Override
        public MapmyIndiaReverseGeoCode build() throws ServicesException {
            validateAccessToken(getRestApiKey());

            // Only strictly positive coordinates pass: for example (28.6, 77.2) is accepted, while
            // (0, 77.2) or (-33.9, 18.4) is rejected with a ServicesException, after the key has
            // already been checked.
            if (latitude <=0 || longitude <= 0)
                throw new ServicesException("Please pass valid latitude longitude");

            return new MapmyIndiaReverseGeoCode(this);
        }
    }
}
