package com.weldazo.services.api.nearby;

import com.weldazo.services.api.nearby.model.NearbyAtlasResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Nearby search of places by keyword around a reference location (bearer token).
 */
public interface NearbyService {

  @GET("/api/places/nearby/json")
  Call<NearbyAtlasResponse> getCall(@Query("keywords") String keywords,
                                    @Query("refLocation") String refLocation,
                                    @Query("page") String page,
                                    @Query("sort") String sort,
                                    @Query("radius") String radius,
                                    @Query("bounds") String bounds);
}
