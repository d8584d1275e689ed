package com.weldazo.services.api.geocoding.legacy;

import com.weldazo.services.api.PlaceResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The places matching an address.
 */
public interface GeocodingLegacyService {

  @GET("{key}/geo_code")
  Call<PlaceResponse> getCall(@Path("key") String restKey, @Query("addr") String address);
}
