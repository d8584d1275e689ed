package com.weldazo.services.api.directions.models;

import androidx.annotation.Nullable;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * One route: its length in metres, its travel time in seconds, its geometry (an encoded polyline
 * in the requested precision) and the options of the request that gave it.
 */
@AutoValue
public abstract class DirectionsRoute {

  @Nullable
  public abstract Double distance();

  @Nullable
  public abstract Double duration();

  @Nullable
  public abstract String geometry();

  /** Set by the client from the request; not part of the server's answer. */
  @Nullable
  public abstract RouteOptions routeOptions();

  public static Builder builder() {
    return new AutoValue_DirectionsRoute.Builder();
  }

  public abstract Builder toBuilder();

  /** Reads and writes the JSON form {"distance": m, "duration": s, "geometry": "..."}. */
  public static TypeAdapter<DirectionsRoute> typeAdapter(Gson gson) {
    final TypeAdapter<Json> json = gson.getAdapter(Json.class);
    return new TypeAdapter<DirectionsRoute>() {
      @Override
      public void write(JsonWriter out, DirectionsRoute value) throws IOException {
        Json j = new Json();
        j.distance = value.distance();
        j.duration = value.duration();
        j.geometry = value.geometry();
        json.write(out, j);
      }

      @Override
      public DirectionsRoute read(JsonReader in) throws IOException {
        Json j = json.read(in);
        return builder().distance(j.distance).duration(j.duration).geometry(j.geometry).build();
      }
    }.nullSafe();
  }

  private static final class Json {
    Double distance;
    Double duration;
    String geometry;
  }

  @AutoValue.Builder
  public abstract static class Builder {

    public abstract Builder distance(@Nullable Double distance);

    public abstract Builder duration(@Nullable Double duration);

    public abstract Builder geometry(@Nullable String geometry);

    public abstract Builder routeOptions(@Nullable RouteOptions routeOptions);

    public abstract DirectionsRoute build();
  }
}
