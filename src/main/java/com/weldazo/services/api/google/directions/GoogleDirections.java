package com.weldazo.services.api.google.directions;

import com.mapbox.geojson.Point;
import com.weldazo.services.api.MapmyIndiaBuilder;
import com.weldazo.services.api.MapmyIndiaService;
import com.weldazo.services.exception.ServicesException;
import com.weldazo.services.utils.MapmyIndiaUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Wrapper for making requests to the directions service.
 *
 */
public class GoogleDirections extends MapmyIndiaService<ResponseBody> {

    protected Builder builder = null;
    private GoogleDirectionsService service = null;
    private Call<ResponseBody> call = null;

    protected GoogleDirections(Builder builder) {
        this.builder = builder;
    }

    /**
     * Created once per instance and cached. A call factory set on the base service takes
     * precedence over the OkHttp client.
     */
    private GoogleDirectionsService getService() {
        if (service != null) {
            return service;
        }

        Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
                .baseUrl(builder.getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create());

        if (getCallFactory() != null) {
            retrofitBuilder.callFactory(getCallFactory());
        } else {
            retrofitBuilder.client(getOkHttpClient());
        }

        this.service = retrofitBuilder.build().create(GoogleDirectionsService.class);
        return service;
    }

    /**
     * The setAPIKey key, the origin, the destination and the waypoints are read into the request. Retrofit
     * allows this cached call to run once; use cloneCall to send it again.
     */
    private Call<ResponseBody> getCall() {
        if (call != null) {
            return call;
        }

        call = getService().getCall(builder.getApiKey(), builder.getOrigin(), builder.getDestination(),
                builder.getCoordinates());
        return call;
    }

    @Override
    public Response<ResponseBody> executeCall() throws IOException {
        return getCall().execute();
    }

    /**
     * Creates the call on demand, so asking before any request simply returns false.
     */
    public boolean isExecuted() {
        return getCall().isExecuted();
    }

    @Override
    public void enqueueCall(Callback<ResponseBody> callback) {
        getCall().enqueue(callback);
    }

    @Override
    public void cancelCall() {
        // Cancelling before execution still consumes the cached call; later runs need a clone.
        getCall().cancel();
    }

    @Override
    public Call<ResponseBody> cloneCall() {
        return getCall().clone();
    }

    /**
     * Builder class for the GoogleDirections service.
     *
     */
    public static class Builder<T extends Builder> extends MapmyIndiaBuilder {

        /**
         * This key is separate from the REST key that build validates; the request sends this one.
         */
        private String apiKey = null;
        private List<Point> coordinates = null;
        /**
         * Null leaves alternatives unset, while advices default to true until changed.
         */
        private Boolean alternatives = null;
        private Boolean withAdvices = true;
        private Point origin = null;
        private Point destination = null;

        public T setAPIKey(String apiKey) {
            this.apiKey = apiKey;
            return (T) this;
        }

        public T setOrigin(Point origin) {
            this.origin = origin;
            return (T) this;
        }

        public T setDestination(Point destination) {
            this.destination = destination;
            return (T) this;
        }

        public T setAlternatives(Boolean alternatives) {
            this.alternatives = alternatives;
            return (T) this;
        }

        /**
         * Whether or not to return alternative routes in the response.
         *
         * @return a boolean indicating whether or not alternative routes should
         * be returned.
         */
        Boolean getAlternatives() {
            return alternatives;
        }

        /**
         * Whether or not to return advices in the response.
         *
         * @param withAdvices true to get advices, false otherwise
         * @return this builder for chaining options together
         */
        public T setWithAdvices(Boolean withAdvices) {
            this.withAdvices = withAdvices;
            return (T) this;
        }

        /**
         * Whether or not to return advices in the response.
         *
         * @return a boolean indicating whether or not advices should
         * be returned.
         */
        Boolean getWithAdvices() {
            return withAdvices;
        }

        /**
         * Get all your coordinates.
         *
         * @return the coordinates as "lat,lng" pairs joined with "|".
         */
        String getCoordinates() {
            // Each point is written latitude first, the reverse of a GeoJSON Point's
            // longitude-first order. A null list contributes no entries to the join.
            List<String> coordinateStrings = new ArrayList<>();
            if (coordinates != null) {
                for (Point coordinate : coordinates) {
                    coordinateStrings.add(String.format(Locale.US, "%s,%s",
                            MapmyIndiaUtils.formatCoordinate(coordinate.latitude()),
                            MapmyIndiaUtils.formatCoordinate(coordinate.longitude())));
                }
            }
            return MapmyIndiaUtils.join("|", coordinateStrings.toArray());
        }

        /**
         * Get origin point as comma separated lat, lng values.
         *
         * @return the origin as "lat,lng", or null if no origin is set
         */
        String getOrigin() {
            // Latitude comes first here too, so a Point made from longitude 77.2 and latitude 28.6
            // starts with the 28.6 value.
            if (origin != null) {
                return String.format(Locale.US, "%s,%s",
                        MapmyIndiaUtils.formatCoordinate(origin.latitude()),
                        MapmyIndiaUtils.formatCoordinate(origin.longitude()));
            }
            return null;
        }

        /**
         * Get destination point as comma separated lat, lng values.
         *
         * @return the destination as "lat,lng", or null if no destination is set
         */
        String getDestination() {
            if (destination != null) {
                return String.format(Locale.US, "%s,%s",
                        MapmyIndiaUtils.formatCoordinate(destination.latitude()),
                        MapmyIndiaUtils.formatCoordinate(destination.longitude()));
            }
            return null;
        }

        /**
         * Get the API key set through setAPIKey.
         *
         */
        String getApiKey() {
            return apiKey;
        }

        /**
         * Sets the coordinates of the route besides origin and destination.
         *
         * @return this builder for chaining options together
         */
        public T setCoordinates(List<Point> coordinates) {
            this.coordinates = coordinates;
            return (T) this;
        }

        /**
         * Whether or not to return advices in the response.
         *
         * @return a boolean indicating whether or not advices should
         * be returned.
         */
        Boolean isWithAdvices() {
            return withAdvices;
        }

        /**
         * Define your application name.
         *
         * @return this builder for chaining options together
         */
        @Override
        public T setClientAppName(String clientAppName) {
            this.clientAppName = clientAppName;
            return (T) this;
        }

        /**
         * Sets the base url.
         *
         * @return builder this builder for chaining options together
         */
        @Override
        public T setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return (T) this;
        }

        /**
         * Builds the GoogleDirections instance with the previously provided parameters
         * to be used to make the call.
         *
         * @return a GoogleDirections instance constructed with the builder
         * @throws ServicesException on bad parameters
         */
        @Override
        public GoogleDirections build() throws ServicesException {
            // The REST key must pass validation even though the request itself carries the
            // setAPIKey key. A builder therefore needs both keys to succeed.
            validateAccessToken(getRestApiKey());
            // Totals every point: all waypoints, plus one each for origin and destination when
            // set.
            int pointSum = 0;
            if (coordinates != null) {
                pointSum += coordinates.size();
            }
            if (origin != null) {
                ++pointSum;
            }
            if (destination != null) {
                ++pointSum;
            }

            // The route runs from the origin to the destination, so both are needed; waypoints
            // alone fail.
            if (origin == null || destination == null) {
                throw new ServicesException("You should provide at least two coordinates (from/to).");
            }

            // The message counts waypoints besides origin and destination, so the total limit is
            // 18. Origin, destination and 16 waypoints make 18 and pass; 17 waypoints make 19 and
            // fail.
            if (pointSum > 18) {
                throw new ServicesException("Maximum of 16 coordinates allowed.");
            }

            return new GoogleDirections(this);
        }
    }
}
