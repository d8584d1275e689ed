package com.weldazo.services.api.directions.models;

import androidx.annotation.Nullable;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The answer of the directions API: a status code and the routes found.
 */
@AutoValue
public abstract class DirectionsResponse {

  /** "Ok" when routes were found. */
  @Nullable
  public abstract String code();

  public abstract List<DirectionsRoute> routes();

  public static Builder builder() {
    return new AutoValue_DirectionsResponse.Builder();
  }

  public abstract Builder toBuilder();

  /** Reads and writes the JSON form {"code": ..., "routes": [...]}. */
  public static TypeAdapter<DirectionsResponse> typeAdapter(Gson gson) {
    final TypeAdapter<Json> json = gson.getAdapter(Json.class);
    return new TypeAdapter<DirectionsResponse>() {
      @Override
      public void write(JsonWriter out, DirectionsResponse value) throws IOException {
        Json j = new Json();
        j.code = value.code();
        j.routes = value.routes();
        json.write(out, j);
      }

      @Override
      public DirectionsResponse read(JsonReader in) throws IOException {
        Json j = json.read(in);
        return builder().code(j.code)
            .routes(j.routes == null ? new ArrayList<DirectionsRoute>() : j.routes).build();
      }
    }.nullSafe();
  }

  private static final class Json {
    String code;
    List<DirectionsRoute> routes;
  }

  @AutoValue.Builder
  public abstract static class Builder {

    public abstract Builder code(@Nullable String code);

    public abstract Builder routes(List<DirectionsRoute> routes);

    public abstract DirectionsResponse build();
  }
}
