package com.weldazo.services.api.reversegeocode;

import com.weldazo.services.api.PlaceResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The place nearest a location.
 */
public interface ReverseGeoCodeService {

  @GET("{key}/rev_geocode")
  Call<PlaceResponse> getCall(@Path("key") String restKey, @Query("lat") double latitude,
                              @Query("lng") double longitude);
}
