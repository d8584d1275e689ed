package com.weldazo.services.api.google.directions;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Directions passed through to Google's directions API; the answer is Google's JSON as is.
 */
public interface GoogleDirectionsService {

  @GET("google_directions")
  Call<ResponseBody> getCall(@Query("key") String apiKey, @Query("origin") String origin,
                             @Query("destination") String destination, @Query("waypoints") String waypoints);
}
