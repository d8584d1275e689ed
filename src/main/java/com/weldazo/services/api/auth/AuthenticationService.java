package com.weldazo.services.api.auth;

import com.weldazo.services.api.auth.model.AtlasAuthToken;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The OAuth token endpoint (on the host of the base URL).
 */
public interface AuthenticationService {

  @FormUrlEncoded
  @POST("/api/security/oauth/token")
  Call<AtlasAuthToken> getCall(@Field("client_id") String clientId,
                               @Field("client_secret") String clientSecret,
                               @Field("grant_type") String grantType);
}
