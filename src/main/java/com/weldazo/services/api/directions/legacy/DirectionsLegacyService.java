package com.weldazo.services.api.directions.legacy;

import com.weldazo.services.api.directions.legacy.model.LegacyRouteResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The legacy route API: points as "lat,lng", via points joined with "|".
 */
public interface DirectionsLegacyService {

  @GET("{key}/route")
  Call<LegacyRouteResponse> getCall(@Path("key") String restKey,
                                    @Query("start") String start,
                                    @Query("destination") String destination,
                                    @Query("viapoints") String viaPoints,
                                    @Query("rtype") int routeType,
                                    @Query("vtype") int vehicleType,
                                    @Query("with_traffic") Boolean withTraffic,
                                    @Query("avoids") String avoids,
                                    @Query("with_advices") int withAdvices,
                                    @Query("alternatives") Boolean alternatives,
                                    @Query("optimized") int optimized);
}
