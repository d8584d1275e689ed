package com.weldazo.services.api.hateaosnearby;

import com.weldazo.services.api.nearby.model.NearbyAtlasResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * Fetches a nearby page from the full URL the server gave (e.g. the next page).
 */
public interface NearbyHateosService {

  @GET
  Call<NearbyAtlasResponse> getCall(@Url String url);
}
