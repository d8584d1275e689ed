package com.weldazo.services.api.directions;

import com.weldazo.services.api.directions.models.DirectionsResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The directions API: {key}/{resource}/{profile}/{lon,lat;lon,lat...}.
 */
public interface DirectionsService {

  @GET("{key}/{resource}/{profile}/{coordinates}")
  Call<DirectionsResponse> getCall(
      @Header("User-Agent") String userAgent,
      @Path("profile") String profile,
      @Path("resource") String resource,
      @Path("coordinates") String coordinates,
      @Path("key") String restKey,
      @Query("user") String user,
      @Query("alternatives") Boolean alternatives,
      @Query("geometries") String geometries,
      @Query("overview") String overview,
      @Query("radiuses") String radiuses,
      @Query("steps") Boolean steps,
      @Query("bearings") String bearings,
      @Query("continue_straight") Boolean continueStraight,
      @Query("annotations") String annotations,
      @Query("language") String language,
      @Query("roundabout_exits") Boolean roundaboutExits,
      @Query("voice_instructions") Boolean voiceInstructions,
      @Query("banner_instructions") Boolean bannerInstructions,
      @Query("voice_units") String voiceUnits,
      @Query("exclude") String exclude);
}
