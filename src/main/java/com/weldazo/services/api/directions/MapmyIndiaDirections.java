package com.weldazo.services.api.directions;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.auto.value.AutoValue;
import com.google.gson.GsonBuilder;
import com.mapbox.geojson.Point;
import com.weldazo.services.account.MapmyIndiaAccountManager;
import com.weldazo.services.api.directions.models.DirectionsError;
import com.weldazo.services.api.directions.models.DirectionsResponse;
import com.weldazo.services.api.directions.models.DirectionsRoute;
import com.weldazo.services.api.directions.models.RouteOptions;
import com.weldazo.services.exception.ServicesException;
import com.weldazo.services.utils.MapmyIndiaUtils;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;

/**
 * <p>
 * Directions API is a HTTP service which calculates the most optimal or shortest path between the specified points
 * or locations. Users can specify criteria like vehicle type, alternative route, via points etc for the calculation of direction.
 * </p>
 */
@AutoValue
public abstract class MapmyIndiaDirections extends MapmyIndiaService<DirectionsResponse, DirectionsService> {

  /**
   * Fixes DirectionsService as the Retrofit interface that the base service creates calls from.
   */
  protected MapmyIndiaDirections() {
    super(DirectionsService.class);
  }

  /**
   * Creates a {@link MapmyIndiaDirections} builder with default values.
   *
   * @return builder to construct the request
   */
  public static Builder builder() {
    // These defaults are applied before any caller value. Calling the matching setter afterwards
    // replaces each one.
    return new AutoValue_MapmyIndiaDirections.Builder()
            .baseUrl(System.getProperty("konnect.mapmyindia", "https://apis.mapmyindia.com/advancedmaps/v1/"))
            .profile("driving")
            .resource("route_adv")
            .user("mapmyindia")
            .geometries("polyline6");
  }

  /**
   * The client app name  is used
   * for token validation and checking application access of the used service.
   *
   * @return the client app name provided in the request
   */
  @Nullable
  abstract String clientAppName();

  /**
   * Holds a language code taken from a Locale, for example "hi". When null, no language is passed
   * to the call.
   */
  @Nullable
  abstract String language();

  /**
   * Returns the routing profile used for the request.
   * The Default profile value is driving
   * <ul>
   *   <li> driving </li>
   *   <li> biking </li>
   *   <li> trucking </li>
   * </ul>
   *
   * @return a constant string identifying which MapmyIndia Directions profile to use
   */
  @NonNull
  abstract String profile();

  /**
   * The Default resource value is route_adv
   * <ul>
   *   <li> route </li>
   *   <li> route_adv </li>
   * </ul>
   *
   * @return a constant string identifying which MapmyIndia Directions resource type to use
   */
  @NonNull
  abstract String resource();

  /**
   * The Default user value is mapmyindia
   *
   * @return a constant string identifying which MapmyIndia Directions user type to use
   */
  @NonNull
  abstract String user();

  /**
   * Returns an ordered list {@link Point}'s starting with origin and ending with a destination.
   *
   * @return a list of {@link Point} objects
   */
  @NonNull
  abstract List<Point> coordinates();

  /**
   * Returns an alternative route between the specified points
   * <p>
   * The alternatives option is a boolean to indicate if alternative routes should be returned.
   * </p>
   * <p>By default, no alternatives are returned.</p>
   *
   * @return a boolean that indicates whether alternate routes should be provided
   */
  @Nullable
  abstract Boolean alternatives();

  /**
   * Returns a geometry object that represents the route
   * <p>
   * Defines the representation of the returned geometry
   * The default geometry is polyline6
   * The geometry might not be accurate if there isn't any overview steps
   * </p>
   * <p>
   * <ul>
   *   <li> polyline (precision 5) </li>
   *   <li> polyline (precision 6)</li>
   *   <li> geojson (precision 5) </li>
   * </ul>
   * GeoJSON is outputted in geographic coordinates (WGS 84 - unprojected latitude/longitude).
   * </p>
   *
   * @return a string representing the type of route geometry
   */
  @Nullable
  abstract String geometries();

  /**
   * Returns a list representing the summary of the geometry or a simplified version.
   * <p>
   * <ul>
   * <li> simplified </li>
   * <li> full </li>
   * <li> false </li>
   * </ul>
   * </p>
   *
   * @return a string representing the simplified variant
   * of the geometry or if it should be omitted.
   */
  @Nullable
  abstract String overview();

  /**
   * Returns a series of turn by turn instructions with the geometry for each maneuver.
   * <p>The steps option is a boolean to indicate if steps should be returned.</p>
   *
   * @return a boolean whether to return steps and turn-by-turn instruction
   */
  @Nullable
  abstract Boolean steps();

  /**
   * Returns the maximum distance in meters for each coordinate
   * <p>
   * The radius option is a list of distances in meters within which the coordinate
   * {@code n} of the request has to be snapped to the road network while generating a route.
   * </p>
   *
   * @return a string containing the radiuses
   */
  @Nullable
  abstract String radius();

  /**
   * Returns the bearings formatted from the bearing pairs added to the builder.
   *
   * @return a string container the bearings
   */
  @Nullable
  abstract String bearing();

  /**
   * The continue_straight option is a boolean to indicate whether the route should be continued in the same direction
   * or back to the same position.
   * <p>The default value depends on other options and different for each coordinate
   * {@code n}:
   * <ul>
   * <li> default is false
   * <li> waypoint is true
   * </ul></p>
   *
   * @return true to continue the route in the same direction else false to take a U-turn
   */
  @Nullable
  abstract Boolean continueStraight();

  /**
   * This property allows you to get the additional metadata along the route
   *
   * @return any additional route annotation
   */
  @Nullable
  abstract String annotation();

  /**
   * The exclude property allows you to get a route that avoids certain road types.
   * Use <code>ferry</code> for excluding ferries, <code>toll</code>
   * for excluding tolls or <code>ferry,toll</code> for excluding both
   *
   * @return return a string for the excluding properties
   */
  @Nullable
  abstract String exclude();

  /**
   * This property allows you to get the additional metadata along the route
   *
   * @return a boolean value indicating if the exists are populated for roundabouts
   */
  @Nullable
  abstract Boolean roundaboutExits();

  /**
   * This property allows you to get the additional metadata along the route
   *
   * @return a boolean value indicating if voiceInstructions exists
   */
  @Nullable
  abstract Boolean voiceInstructions();

  /**
   * This property allows you to get the additional metadata along the route
   * @return a boolean value indicating if banner annotation exists
   */
  @Nullable
  abstract Boolean bannerInstructions();

  /**
   * Use to change the voice units between imperial and metric
   *
   * @return a string containing the unit type metric or imperial
   */
  @Nullable
  abstract String voiceUnits();

  /**
   * Defaults to the endpoint set in builder(). The same value is also copied into the RouteOptions
   * attached to every returned route.
   */
  @NonNull
  @Override
  protected abstract String baseUrl();

  /**
   * Returns the {@link Builder} used to create the current {@link MapmyIndiaDirections} request.
   *
   * @return a {@link Builder} representing the current request's builder.
   */
  public abstract Builder toBuilder();

  /**
   * Returns the raw {@link Response} result from the Directions API service.
   *
   * @return the Directions API response
   * @throws IOException when the service encounters an error
   */
  @Override
  public Response<DirectionsResponse> executeCall() throws IOException {
    // The base call does the network work, and this method only reshapes its result.
    Response<DirectionsResponse> response = super.executeCall();
    if (response.isSuccessful()) {
      // A null body or an empty route list is returned unchanged, with no route options attached.
      if ((response.body() != null) && !(response.body().routes().isEmpty())) {
        // Attaches this request's options to each route. The raw response is rebuilt with code 200
        // and "OK" but keeps the original protocol, headers and request, so any other 2xx status
        // is reported as 200.
        return Response.success(response.body().toBuilder().routes(generateRouteOptions(response)).build(),
                new okhttp3.Response.Builder().code(200).message("OK").protocol(response.raw().protocol())
                        .headers(response.headers()).request(response.raw().request()).build());
      }
    } else {
      // With no callback, errorDidOccur only prints a line. No exception is thrown, and the failed
      // response is still returned to the caller.
      errorDidOccur(null, response);
    }
    return response;
  }

  /**
   * Executes the API call asynchronously and returns the response to the given {@link Callback} that is initialized in
   * this method's body.
   *
   * @param callback the {@link Callback} to determine the success or failure of the response
   */
  @Override
  public void enqueueCall(final Callback<DirectionsResponse> callback) {
    // Wraps the caller's callback so that routes in a successful reply have their request options
    // attached before the callback sees them.
    getCall().enqueue(new Callback<DirectionsResponse>() {
      @Override
      public void onResponse(Call<DirectionsResponse> call, Response<DirectionsResponse> response) {
        // Non-2xx replies reach the caller through onFailure carrying the server's error message,
        // never through onResponse.
        if (!response.isSuccessful()) {
          // Service call failure
          errorDidOccur(callback, response);
          return;
        } else if(callback == null) {
          // A successful reply is dropped when there is no callback to receive it.
          return;
        }
        // Same reshaping as executeCall: the raw response becomes 200 "OK" and keeps the original
        // protocol, headers and request.
        if ((response.body() != null) && !(response.body().routes().isEmpty())) {
          Response successful = Response.success(response.body().toBuilder().routes(generateRouteOptions(response)).build(),
                  new okhttp3.Response.Builder().code(200).message("OK").protocol(response.raw().protocol())
                          .headers(response.headers()).request(response.raw().request()).build());
          callback.onResponse(call, successful);
        } else {
          // A null body or a reply with no routes reaches the callback exactly as received.
          callback.onResponse(call, response);
        }
      }

      @Override
      public void onFailure(Call<DirectionsResponse> call, Throwable t) {
        callback.onFailure(call, t);
      }
    });
  }

  /**
   * Turns an error reply into a Throwable whose message is the DirectionsError message read from
   * the error body.
   */
  private void errorDidOccur(
          @Nullable Callback<DirectionsResponse> callback,
          @NonNull Response<DirectionsResponse> response) {
    // The converter is taken from this service's Retrofit instance, so error bodies go through the
    // same converters as normal responses.
    Converter<ResponseBody, DirectionsError>
            errorConverter =
            getRetrofit().responseBodyConverter(DirectionsError.class, new Annotation[0]);

    if (callback == null) {
      System.out.println("Failed to complete your request and callback is null");
    } else {
      String errorMsg = "";
      // If the error body cannot be converted, the message stays empty and onFailure is still
      // called.
      try {
        DirectionsError errorResponse = errorConverter.convert(response.errorBody());
        errorMsg = errorResponse.message();
      } catch (IOException e) {
        System.out.println("Failed to complete your request. " + e);
      }
      // Reports the call returned by getCall(), not the Call object that Retrofit passed to
      // onResponse.
      callback.onFailure(getCall(), new Throwable(errorMsg));
    }
  }

  /**
   * Format the incoming {@link Point}s into a list in the format expected by the Directions API.
   *
   * @param coordinateList a list of {@link Point}'s with the first being the origin and the last being the
   *                       destination
   * @return a formatted string which contains all the coordinates
   */
  private static String formatCoordinates(@NonNull List<Point> coordinateList) {
    // Each point is written longitude first, and the pairs are joined with ";", so two points give
    // "lon1,lat1;lon2,lat2".
    List<String> stringCoordinates = new ArrayList<>();
    for (Point coordinatePoint : coordinateList) {
      stringCoordinates.add(String.format(Locale.US, "%s,%s",
              MapmyIndiaUtils.formatCoordinate(coordinatePoint.longitude()),
              MapmyIndiaUtils.formatCoordinate(coordinatePoint.latitude())));
    }
    return MapmyIndiaUtils.join(";", stringCoordinates.toArray());
  }

  /**
   * Creates the Directions API call from this request's values.
   */
  @Override
  protected Call<DirectionsResponse> initializeCall() {
    // Arguments are positional and must follow the parameter order of DirectionsService.getCall.
    // Several are Boolean or String, so swapping two still compiles but sends each value under the
    // wrong parameter. The REST key is read when the call is created, not when the request is
    // built.
    return getService().getCall(com.weldazo.services.api.MapmyIndiaService.getHeaderUserAgent(clientAppName()),
            profile(),
            resource(),
            formatCoordinates(coordinates()),
            MapmyIndiaAccountManager.getInstance().getRestAPIKey(),
            user(),
            alternatives(),
            geometries(),
            overview(),
            radius(),
            steps(),
            bearing(),
            continueStraight(),
            annotation(),
            language(),
            roundaboutExits(),
            voiceInstructions(),
            bannerInstructions(),
            voiceUnits(),
            exclude());
  }

  /**
   * Needs a non-null body. Both callers check for that before calling.
   */
  private List<DirectionsRoute> generateRouteOptions(Response<DirectionsResponse> response) {
    List<DirectionsRoute> directionsRoutes = response.body().routes();
    List<DirectionsRoute> updatedDirectionsRoute = new ArrayList<>();
    // RouteOptions are rebuilt for each route from the same values, so every route carries equal
    // copies of this request's settings.
    for (DirectionsRoute directionsRoute : directionsRoutes) {
      // Build the RouteOptions object based on this request's values
      RouteOptions routeOptions = RouteOptions.builder()
              .profile(profile())
              .resource(resource())
              .coordinates(coordinates())
              .continueStraight(continueStraight())
              .annotations(annotation())
              .bearings(bearing())
              .alternatives(alternatives())
              .language(language())
              .radiuses(radius())
              .user(user())
              .voiceInstructions(voiceInstructions())
              .bannerInstructions(bannerInstructions())
              .roundaboutExits(roundaboutExits())
              .geometries(geometries())
              .overview(overview())
              .steps(steps())
              .exclude(exclude())
              .voiceUnits(voiceUnits())
              .accessToken(MapmyIndiaAccountManager.getInstance().getRestAPIKey())
              .requestUuid("")
              .baseUrl(baseUrl())
              .build();


      // Each route is rebuilt through toBuilder with routeOptions set, and the result goes into a
      // new list. The response's own list is not modified.
      updatedDirectionsRoute.add(directionsRoute.toBuilder().routeOptions(routeOptions).build());
    }

    return updatedDirectionsRoute;
  }


  @Override
  protected GsonBuilder getGsonBuilder() {
    // Adds the directions type adapters on top of the base Gson setup so that replies parse into
    // the directions models.
    return super.getGsonBuilder().registerTypeAdapterFactory(DirectionsAdapterFactory.create());
  }

  /**
   * A builder object that can be used to create complicated Directions API requests.
   */
  @AutoValue.Builder
  public abstract static class Builder {

    /**
     * These fields live outside the generated value, and build() turns them into coordinates,
     * bearing, annotation and radius. The coordinates list holds only waypoints until build() adds
     * origin and destination.
     */
    private List<Double[]> bearings = new ArrayList<>();
    private List<Point> coordinates = new ArrayList<>();
    private double[] radiuses;
    private String[] annotations;
    private Point origin;
    private Point destination;


    /**
     * Package-private because callers use origin, destination and addWaypoint, and build()
     * supplies the final list.
     */
    abstract Builder coordinates(List<Point> coordinates);

    /**
     * Returns the coordinates already held by the generated builder, as copied by toBuilder().
     * Throws IllegalStateException when none were set.
     */
    abstract List<Point> coordinates();

    /**
     * Sets the start point of the route.
     *
     * @param origin a Point object representing the start waypoint
     * @return this builder for chaining options together
     */
    public Builder origin(@NonNull Point origin) {
      this.origin = origin;
      return this;
    }

    /**
     * Sets the end point of the route.
     *
     * @param destination a Point object representing the end waypoint
     * @return this builder for chaining options together
     */
    public Builder destination(@NonNull Point destination) {
      this.destination = destination;
      return this;
    }


    /**
     * Adds a waypoint between the origin and the destination.
     *
     * @param addingPoint waypoint for use when navigating the path
     * @return this builder for chaining options together
     */
    public Builder addWaypoint(@NonNull Point addingPoint) {
      // The check runs before the add and counts only waypoints, because origin and destination
      // join the list in build(). The 25th call throws.
      if(coordinates.size() > 23){
       throw new ServicesException("A max of 25 coordinates including the origin and destination" +
               "values can be used inside your request.");
      }
      coordinates.add(addingPoint);
      return this;
    }

    /**
     * Refer to {@link MapmyIndiaDirections#alternatives()}.
     *
     * @param alternatives true to show possible routes, otherwise false
     * @return this builder for chaining options together
     */
    public abstract Builder alternatives(@Nullable Boolean alternatives);

    /**
     * Takes a language code. The public Locale overload fills it in.
     */
    abstract Builder language(@Nullable String language);

    /**
     * Refer to {@link MapmyIndiaDirections#language()}.
     *
     * @param language the local to use
     */
    public Builder language(@Nullable Locale language) {
      // A null Locale leaves any language set earlier in place.
      if (language != null) {
        // Only the language part is kept, so a Hindi locale for India gives "hi".
        language(language.getLanguage());
      }
      return this;
    }

    /**
     * The clientAppName should equal the name of the library making the API call in question.
     *
     * @param clientAppName requested by user
     * @return this builder for chaining options together
     */
    public abstract Builder clientAppName(@NonNull String clientAppName);

    /**
     * Refer to {@link MapmyIndiaDirections#geometries()}.
     *
     * @param geometries the format for the returned geometry
     * @return this builder for chaining options together
     */
    public abstract Builder geometries(String geometries);

    /**
     * Refer to {@link MapmyIndiaDirections#overview()}.
     *
     * @param overview string representing the type of overview
     * @return this builder for chaining options together
     */
    public abstract Builder overview(@Nullable String overview);

    /**
     * Refer to {@link MapmyIndiaDirections#steps()}.
     *
     * @param steps true to include information about steps, otherwise false
     * @return this builder for chaining options together
     */
    public abstract Builder steps(@Nullable Boolean steps);

    /**
     * Refer to {@link MapmyIndiaDirections#roundaboutExits()}.
     *
     * @param exits true to contain information about the roundabout exit, otherwise false
     * @return this builder for chaining options together
     */
    public abstract Builder roundaboutExits(@Nullable Boolean exits);

    /**
     * Refer to {@link MapmyIndiaDirections#user()}.
     *
     * @param user string will be set to mapmyindia
     * @return this builder for chaining options together
     */
    public abstract Builder user(@NonNull String user);

    /**
     * Refer to {@link MapmyIndiaDirections#profile()}.
     *
     * @param profile the MapmyIndia Directions profile to use
     */
    public abstract Builder profile(@NonNull String profile);

    /**
     * Refer to {@link MapmyIndiaDirections#resource()}.
     *
     * @param resource route_adv if waypoint is applicable else route
     * @return this builder for chaining options together
     */
    public abstract Builder resource(@NonNull String resource);

    /**
     * Stored until build() joins them with ",", so "distance" and "duration" become
     * "distance,duration". Each call replaces the earlier set.
     */
    public Builder annotations(@Nullable String... annotation) {
      annotations = annotation;
      return this;
    }

    /**
     * build() always overwrites this with the joined annotations, so a value set here directly
     * does not survive.
     */
    abstract Builder annotation(@Nullable String annotation);

    /**
     * build() always overwrites this from the values given to radiuses(...).
     */
    abstract Builder radius(@Nullable String radius);

    /**
     * Refer to {@link MapmyIndiaDirections#radius()}.
     *
     * @param radius list of distances around input points in meters
     */
    public Builder radiuses(@FloatRange(from = 0) double... radius) {
      // Kept until build() formats them, in the same order as the coordinates. Each call replaces
      // the earlier array.
      radiuses = radius;
      return this;
    }

    /**
     * Refer to {@link MapmyIndiaDirections#bearing()}.
     *
     * @param direction first bearing value, between 0 and 360
     * @param degree    second bearing value, between 0 and 360
     */
    public Builder addBearing(@FloatRange(from = 0, to = 360) @Nullable Double direction,
                              @FloatRange(from = 0, to = 360) @Nullable Double degree) {
      // A pair needs both values. If either is null, an empty entry is still added so that later
      // pairs keep their position in the list.
      if (direction != null && degree != null) {
        bearings.add(new Double[] {direction, degree});
      }
      else {
        bearings.add(new Double[0]);
      }
      return this;
    }

    /**
     * build() always overwrites this from the pairs added with addBearing.
     */
    abstract Builder bearing(@Nullable String bearing);

    /**
     * Refer to {@link MapmyIndiaDirections#continueStraight()}.
     *
     * @param straight true if in same direction else false if going to opposite direction
     */
    public abstract Builder continueStraight(@Nullable Boolean straight);

    /**
     * Refer to {@link MapmyIndiaDirections#voiceInstructions()}.
     *
     * @param voiceInstructions set to true returns voice instructions
     */
    public abstract Builder voiceInstructions(@Nullable Boolean voiceInstructions);

    /**
     * Refer to {@link MapmyIndiaDirections#exclude()}.
     *
     * @param exclude exclude possible routes
     */
    public abstract Builder exclude(String exclude);

    /**
     * Refer to {@link MapmyIndiaDirections#bannerInstructions()}.
     *
     * @param bannerInstruction contains the banner meta information
     */
    public abstract Builder bannerInstructions(@Nullable Boolean bannerInstruction);

    /**
     * Refer to {@link MapmyIndiaDirections#voiceUnits()}.
     *
     * @param unit takes string imperial or metric for setting the distance unit
     */
    public abstract Builder voiceUnits(@Nullable String unit);

    /**
     * Base URL to use.
     *
     * @param baseUrl String with base URL
     * @return this builder for chaining options together
     */
    public abstract Builder baseUrl(String baseUrl);

    /**
     * Constructs the populated {@link MapmyIndiaDirections} request based off this builder's values.
     *
     * @return a new {@link MapmyIndiaDirections} with the options set from this builder
     * @throws ServicesException For null, not in range, or other invalid inputs
     */
    public MapmyIndiaDirections build() {
      // Origin goes to the front and destination to the end, so waypoints added earlier stay
      // between them. This changes the builder's own list, so every further build() adds origin
      // and destination again.
      if (origin == null && destination == null && coordinates.isEmpty()) {
        try {
          coordinates.addAll(coordinates());
        } catch (IllegalStateException ignored) {
          // No coordinates were copied from an existing request.
        }
      }
      if (origin != null) {
        coordinates.add(0, origin);
      }
      if (destination != null) {
        coordinates.add(destination);
      }
      // Requires at least two points in total, from any mix of origin, destination and waypoints.
      if (coordinates.size() < 2) {
        throw new ServicesException("An origin and destination are required before making the" +
                " directions API request.");
      }
      // The derived strings must be set before autoBuild so that they are part of the built value.
      coordinates(coordinates);
      bearing(MapmyIndiaUtils.formatBearing(bearings));
      annotation(MapmyIndiaUtils.join(",", annotations));
      radius(MapmyIndiaUtils.formatRadiuses(radiuses));
      MapmyIndiaDirections directions = autoBuild();
      // The key is checked only after the value is built, and an invalid key throws even when the
      // request itself is complete.
      if (!MapmyIndiaUtils.isAccessTokenValid(MapmyIndiaAccountManager.getInstance().getRestAPIKey())) {
        throw new ServicesException("Using MapmyIndia Services requires setting a valid rest API key.");
      }
      return directions;
    }

    /**
     * Generated by AutoValue, which rejects a build in which any non-null property was never set.
     */
    abstract MapmyIndiaDirections autoBuild();
  }
}
