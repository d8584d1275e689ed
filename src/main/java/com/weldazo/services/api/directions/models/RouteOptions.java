package com.weldazo.services.api.directions.models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.auto.value.AutoValue;
import com.mapbox.geojson.Point;

import java.util.List;

/**
 * The options of the directions request that gave a route, kept on each route of the answer.
 */
@AutoValue
public abstract class RouteOptions {

  @NonNull
  public abstract String baseUrl();

  @NonNull
  public abstract String user();

  @NonNull
  public abstract String profile();

  /** "route_adv" or "route". */
  @NonNull
  public abstract String resource();

  @NonNull
  public abstract List<Point> coordinates();

  @Nullable
  public abstract Boolean alternatives();

  @Nullable
  public abstract String language();

  @Nullable
  public abstract String radiuses();

  @Nullable
  public abstract String bearings();

  @Nullable
  public abstract Boolean continueStraight();

  @Nullable
  public abstract Boolean roundaboutExits();

  @Nullable
  public abstract String geometries();

  @Nullable
  public abstract String overview();

  @Nullable
  public abstract Boolean steps();

  @Nullable
  public abstract String annotations();

  @Nullable
  public abstract String exclude();

  @Nullable
  public abstract Boolean voiceInstructions();

  @Nullable
  public abstract Boolean bannerInstructions();

  @Nullable
  public abstract String voiceUnits();

  /** The REST API key the request was made with. */
  @NonNull
  public abstract String accessToken();

  @NonNull
  public abstract String requestUuid();

  public static Builder builder() {
    return new AutoValue_RouteOptions.Builder();
  }

  @AutoValue.Builder
  public abstract static class Builder {

    public abstract Builder baseUrl(@NonNull String baseUrl);

    public abstract Builder user(@NonNull String user);

    public abstract Builder profile(@NonNull String profile);

    public abstract Builder resource(@NonNull String resource);

    public abstract Builder coordinates(@NonNull List<Point> coordinates);

    public abstract Builder alternatives(@Nullable Boolean alternatives);

    public abstract Builder language(@Nullable String language);

    public abstract Builder radiuses(@Nullable String radiuses);

    public abstract Builder bearings(@Nullable String bearings);

    public abstract Builder continueStraight(@Nullable Boolean continueStraight);

    public abstract Builder roundaboutExits(@Nullable Boolean roundaboutExits);

    public abstract Builder geometries(@Nullable String geometries);

    public abstract Builder overview(@Nullable String overview);

    public abstract Builder steps(@Nullable Boolean steps);

    public abstract Builder annotations(@Nullable String annotations);

    public abstract Builder exclude(@Nullable String exclude);

    public abstract Builder voiceInstructions(@Nullable Boolean voiceInstructions);

    public abstract Builder bannerInstructions(@Nullable Boolean bannerInstructions);

    public abstract Builder voiceUnits(@Nullable String voiceUnits);

    public abstract Builder accessToken(@NonNull String accessToken);

    public abstract Builder requestUuid(@NonNull String requestUuid);

    public abstract RouteOptions build();
  }
}
