package com.weldazo.services.api.directions.legacy;

import com.mapbox.geojson.Point;
import com.weldazo.services.account.MapmyIndiaAccountManager;
import com.weldazo.services.api.MapmyIndiaBuilder;
import com.weldazo.services.api.MapmyIndiaService;
import com.weldazo.services.api.directions.legacy.model.LegacyRouteResponse;
import com.weldazo.services.exception.ServicesException;
import com.weldazo.services.utils.MapmyIndiaUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 *          <p>
 *          Location Processing Criteria API is a HTTP service which calculates the most optimal or shortest path between the specified points or locations. Users can specify criteria like vehicle type, alternate route,via points. etc. for the calculation of direction.
 *          </p>
 *
 */

public class MapmyIndiaDirectionsLegacy extends MapmyIndiaService<LegacyRouteResponse> {

  /**
   * Constructor.
   *
   * @param builder {@link Builder}.
   */
  protected MapmyIndiaDirectionsLegacy(Builder builder) {
    // Keeps the builder itself, not a copy, so later setter calls on it still change the request
    // until the call is first created.
    this.builder = builder;
  }

  protected Builder builder = null;

  private DirectionsLegacyService service = null;

  /**
   * The Retrofit service is created once for each request object and then reused.
   */
  private DirectionsLegacyService getService() {
    if (service != null) {
      return service;
    }

    Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
            .baseUrl(builder.getBaseUrl())
            .addConverterFactory(GsonConverterFactory.create());

    // A supplied call factory takes the place of the OkHttp client.
    if (getCallFactory() != null) {
      retrofitBuilder.callFactory(getCallFactory());
    } else {
      retrofitBuilder.client(getOkHttpClient());
    }

    service = retrofitBuilder.build().create(DirectionsLegacyService.class);
    return service;
  }

  /**
   * The call is created once and cached. A Retrofit call can run only once, so a second
   * executeCall or enqueueCall on this object fails. Use cloneCall to make another attempt.
   */
  private Call<LegacyRouteResponse> getCall() {
    if (call != null) {
      return call;
    }

    // withAdvices and optimizedRoute are sent as 1 or 0.
    call = getService().getCall(MapmyIndiaAccountManager.getInstance().getRestAPIKey(), builder.getOrigin(),
            builder.getDestination(), builder.getCoordinates(), builder.getRouteType(),
            builder.getVehicleType(), builder.getWithTraffic(), builder.getAvoid(),
            builder.getWithAdvices() ? 1 : 0, builder.getAlternatives(), builder.getOptimizedRoute() ? 1 : 0);
    return call;
  }

  private Call<LegacyRouteResponse> call = null;

  @Override
  public Response<LegacyRouteResponse> executeCall() throws IOException {
    return getCall().execute();
  }

  /**
   * Creates the call if none exists yet.
   */
  public boolean isExecuted() {
    return getCall().isExecuted();
  }

  @Override
  public void enqueueCall(Callback<LegacyRouteResponse> callback) {
    getCall().enqueue(callback);
  }

  @Override
  public void cancelCall() {
    getCall().cancel();
  }

  @Override
  public Call<LegacyRouteResponse> cloneCall() {
    // The clone is a new call for the same request and can run even after the cached call has.
    return getCall().clone();
  }

  /**
   * Build a new {@link MapmyIndiaDirectionsLegacy} object.
   *
   * @param <T> class of the builder instance that extends {@link Builder}.
   */
  public static class Builder<T extends Builder> extends MapmyIndiaBuilder {

    /**
     * Defaults are advices on, route type 0, vehicle type 1 and no optimization. Alternatives and
     * traffic stay null until they are set.
     */
    private List<Point> coordinates = null;
    private Boolean alternatives = null;
    private Boolean withTraffic = null;
    private Boolean withAdvices = true;
    private Point origin = null;
    private Point destination = null;
    private int routeType = 0;
    private int vehicleType = 1;
    private Boolean optimizedRoute = false;
    private boolean avoidHighway = false;
    private boolean avoidUnPavedRoads = false;
    private boolean avoidFerries = false;
    private boolean avoidTollRoads = false;

    /**
     * Set if the engine will avoid those road categories.
     *
     * @param avoidHighway      Highway category which may be avoided.
     * @param avoidUnPavedRoads Un Paved roads category which may be avoided.
     * @param avoidFerries      Ferries category which may be avoided.
     * @param avoidTollRoads    Toll Roads category which may be avoided.
     */
    public T avoid(boolean avoidHighway, boolean avoidUnPavedRoads, boolean avoidFerries, boolean avoidTollRoads) {
      this.avoidHighway = avoidHighway;
      this.avoidUnPavedRoads = avoidUnPavedRoads;
      this.avoidFerries = avoidFerries;
      this.avoidTollRoads = avoidTollRoads;
      return (T) this;
    }

    /**
     * Packs the four flags into a 4-bit number, with highway as the highest bit and toll roads as
     * the lowest. Avoiding ferries and tolls gives "0011", which is sent as "3".
     */
    String getAvoid() {
      StringBuilder binary = new StringBuilder();
      // Returns null rather than "0" when nothing is avoided.
      if (!(this.avoidFerries || this.avoidHighway || this.avoidUnPavedRoads || this.avoidTollRoads)) {
        return null;
      }

      binary.append(this.avoidHighway ? 1 : 0)
              .append(this.avoidUnPavedRoads ? 1 : 0)
              .append(this.avoidFerries ? 1 : 0)
              .append(this.avoidTollRoads ? 1 : 0);
      return Integer.parseInt(binary.toString(), 2) + "";
    }

    /**
     * Set the origin coordinate of the route.
     *
     * @param origin The origin point coordinate.
     * @return The builder object.
     */
    public T setOrigin(Point origin) {
      this.origin = origin;
      return (T) this;
    }

    /**
     * Set the destination coordinate of the route.
     *
     * @param destination The destination point coordinate.
     * @return The builder object.
     */
    public T setDestination(Point destination) {
      this.destination = destination;
      return (T) this;
    }

    /**
     * Set the alternatives Boolean.
     *
     * @param alternatives A boolean defining the presence of alternatives route between the
     *                     specified points.
     * @return the builder object.
     */
    public T setAlternatives(Boolean alternatives) {
      this.alternatives = alternatives;
      return (T) this;
    }

    Boolean getAlternatives() {
      return this.alternatives;
    }

    /**
     * Set if the engine will take traffic on the route into consideration.
     *
     * @param withTraffic Option to get traffic information.
     * @return The builder object.
     */
    public T setWithTraffic(Boolean withTraffic) {
      this.withTraffic = withTraffic;
      return (T) this;
    }

    Boolean getWithTraffic() {
      return this.withTraffic;
    }

    /**
     * Set if the response will contain the advised speed on the route.
     *
     * @param withAdvices Option to get advised information.
     * @return The builder object.
     */
    public T setWithAdvices(Boolean withAdvices) {
      this.withAdvices = withAdvices;
      return (T) this;
    }

    Boolean getWithAdvices() {
      return this.withAdvices;
    }

    /**
     * The vehicle type used to compute the route.
     *
     * @return The vehicle integer representing the vehicle.
     */
    int getVehicleType() {
      return this.vehicleType;
    }

    /**
     * Set the vehicle type, used to compute the route.
     *
     * @param vehicle the vehicle type code.
     * @return The builder object.
     */
    public T setVehicleType(int vehicle) {
      this.vehicleType = vehicle;
      return (T) this;
    }

    /**
     * Whether the route should be optimized.
     *
     * @return A boolean value representing whether to optimize the route.
     */
    boolean getOptimizedRoute() {
      return this.optimizedRoute;
    }

    /**
     * Set to best route on present body.
     *
     * @param optimized A boolean value representing whether to optimize the route.
     * @return The builder object.
     */
    public T setOptimizedRoute(boolean optimized) {
      optimizedRoute = optimized;
      return (T) this;
    }

    /**
     * Covers waypoints only, each written as latitude,longitude and joined with "|". This is the
     * reverse of the longitude,latitude order used by MapmyIndiaDirections.
     */
    String getCoordinates() {
      List<String> stringCoordinates = new ArrayList<>();
      if (coordinates != null)
        for (Point coordinatePoint : coordinates) {
          stringCoordinates.add(String.format(Locale.US, "%s,%s",
                  MapmyIndiaUtils.formatCoordinate(coordinatePoint.latitude()),
                  MapmyIndiaUtils.formatCoordinate(coordinatePoint.longitude())));
        }
      return MapmyIndiaUtils.join("|", stringCoordinates.toArray());
    }

    /**
     * Uses the same latitude,longitude order and returns null when no origin was set.
     */
    String getOrigin() {
      if (origin != null) {
        return String.format(Locale.US, "%s,%s",
                MapmyIndiaUtils.formatCoordinate(origin.latitude()),
                MapmyIndiaUtils.formatCoordinate(origin.longitude()));
      }
      return null;
    }

    String getDestination() {
      if (destination != null) {
        return String.format(Locale.US, "%s,%s",
                MapmyIndiaUtils.formatCoordinate(destination.latitude()),
                MapmyIndiaUtils.formatCoordinate(destination.longitude()));
      }
      return null;
    }

    /**
     * Set The coordinates of the route..
     *
     * @param coordinates  list of points coordinates.
     * @return The builder object.
     */
    public T setCoordinates(List<Point> coordinates) {
      // The list is stored as given, not copied.
      this.coordinates = coordinates;
      return (T) this;
    }

    /**
     * Whether the advised speed on the route is requested.
     *
     * @return A boolean value representing whether advices are requested.
     */
    Boolean isWithAdvices() {
      return this.withAdvices;
    }

    int getRouteType() {
      return this.routeType;
    }

    /**
     * Sets the route type.
     *
     * @param routeType Route type to determine whether the route needs to be fast or shortest.
     * @return The builder object.
     */
    public T setRouteType(int routeType) {
      this.routeType = routeType;
      return (T) this;
    }

    /**
     * Returns the builder's own type so that chained calls keep the subclass.
     */
    @Override
    public T setClientAppName(String clientAppName) {
      this.clientAppName = clientAppName;
      return (T) this;
    }

    @Override
    public T setBaseUrl(String baseUrl) {
      this.baseUrl = baseUrl;
      return (T) this;
    }

    /**
     * Build the {@link MapmyIndiaDirectionsLegacy} object.
     *
     * @throws ServicesException if access token is invalid or the coordinates are invalid.
     */
    @Override
    public MapmyIndiaDirectionsLegacy build() throws ServicesException {
      // The key is validated before any coordinate check, so an invalid key throws even for an
      // incomplete request.
      validateAccessToken(getRestApiKey());

      // Origin and destination count toward the total along with the waypoints.
      int coordinatesSize = 0;

      if (this.coordinates != null) {
        coordinatesSize = this.coordinates.size();
      }

      if (origin != null) {
        coordinatesSize++;
      }
      if (destination != null) {
        coordinatesSize++;
      }

      // The allowed total is 2 to 18, which leaves room for 16 points besides origin and
      // destination.
      if (coordinatesSize < 2) {
        throw new ServicesException(
                "You should provide at least two coordinates (from/to).");
      } else if (coordinatesSize > 18) {
        throw new ServicesException(
                "Maximum of 16 coordinates allowed.");
      } else if (this.vehicleType > 1) {
        // Only codes above 1 are rejected here, for vehicle type and route type alike.
        throw new ServicesException("Invalid vehicle type.");
      } else if (this.routeType > 1) {
        throw new ServicesException("Invalid vehicle type.");
      } else {
        return new MapmyIndiaDirectionsLegacy(this);
      }

    }
  }


}
