package com.weldazo.services.api.nearby;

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
 * MapmyIndiaNearby class.
 * <p>
 * This class is used to do nearby search of Places/POIs.
 * </p>
 */
public class MapmyIndiaNearby extends MapmyIndiaService<NearbyAtlasResponse> {

    protected Builder builder = null;

    private NearbyService service;
    private Call<NearbyAtlasResponse> call = null;

    protected MapmyIndiaNearby(Builder builder) {
        this.builder = builder;
    }

    /**
     * Built on first use and reused. The builder's base URL, and the Atlas client when no call
     * factory is set, are read only at that point.
     */
    private NearbyService getService() {
        if (service != null) {
            return service;
        }

        Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
                .baseUrl(builder.getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create());
        if (getCallFactory() != null) {
            // Call factory instance was set in the MapmyIndiaNearby instance so use it.
            retrofitBuilder.callFactory(getCallFactory());
        } else {
            // No call factory instance was set in the MapmyIndiaNearby instance so use the default client.
            retrofitBuilder.client(getAtlasOkHttpClient());
        }
        service = retrofitBuilder.build()
                .create(NearbyService.class);

        return service;
    }

    /**
     * Cached so every method acts on the same Call. A Retrofit Call runs only once, so use
     * cloneCall to repeat the request.
     */
    private Call<NearbyAtlasResponse> getCall() {
        if (call != null) {
            return call;
        }

        // Location goes as one "lat,lng" string, e.g. 28.61 and 77.23 give "28.61,77.23". Without
        // setLocation both stay 0.0 and "0.0,0.0" is passed. A page or radius of 0 or less becomes
        // null rather than "0", e.g. radius 500 gives "500" and radius 0 gives null.
        call = getService().getCall(builder.getKeyword(), builder.getLatitude() + "," + builder.getLongitude(),
                builder.getPage() > 0 ? "" + builder.getPage(): null, builder.getSort(),
                builder.getRadius() > 0 ? "" + builder.getRadius(): null, builder.getBounds());
        return call;
    }


    @Override
    public Response<NearbyAtlasResponse> executeCall() throws IOException {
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

        /**
         * Ints default to 0, which getCall treats as unset for page and radius.
         */
        private String keyword;
        private int page;
        private String sort;
        private int radius;
        private String bounds;

        private double latitude;
        private double longitude;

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

        /**
         *
         * @param latitude Required GPS coordinates
         * @param longitude Required GPS coordinates
         * @return Builder that makes the request object.
         */
        public Builder setLocation(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
            return this;
        }

        public String getKeyword() {
            return keyword;
        }

        /**
         *
         * @param keyword used to search e.g.: petrol pump or restaurants
         * @return Builder that makes the request object.
         */
        public Builder setKeyword(String keyword) {
            this.keyword = keyword;
            return this;
        }

        public int getPage() {
            return page;
        }

        /** Which page of results to return
         *
         * @param page page number; only sent when greater than 0
         * @return Builder that makes the request object.
         */
        public Builder setPage(int page) {
            this.page = page;
            return this;
        }

        public String getSort() {
            return sort;
        }

        /**
         *
         * @param sort criteria for sorting the result
         * @return Builder that makes the request object.
         */
        public Builder setSort(String sort) {
            this.sort = sort;
            return this;
        }

        public int getRadius() {
            return radius;
        }

        /**
         *
         * @param radius Which radius to return results for; only sent when greater than 0
         * @return Builder that makes the request object.
         */
        public Builder setRadius(int radius) {
            this.radius = radius;
            return this;
        }

        public String getBounds() {
            return bounds;
        }

        /**
         *
         * @param bounds area to restrict the search to
         * @return Builder that makes the request object.
         */
        public Builder setBounds(String bounds) {
            this.bounds = bounds;
            return this;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        @Override
        public MapmyIndiaNearby build() throws ServicesException {
            // Only the key and a non-null keyword are checked. Location, sort and bounds are
            // optional, and an empty keyword passes.
            validateAccessToken(getRestApiKey());


            if (keyword == null) {
                throw new ServicesException("You should provide keyword");
            }

            return new MapmyIndiaNearby(this);
        }
    }
}
