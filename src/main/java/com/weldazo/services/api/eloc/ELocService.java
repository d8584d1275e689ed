package com.weldazo.services.api.eloc;

import com.weldazo.services.api.PlaceResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The details of a place by its eLoc.
 */
public interface ELocService {

  @GET("{key}/place_detail")
  Call<PlaceResponse> getCall(@Path("key") String restKey, @Query("place_id") String eLoc);
}
