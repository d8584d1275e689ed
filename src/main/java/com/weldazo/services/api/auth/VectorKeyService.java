package com.weldazo.services.api.auth;

import com.weldazo.services.api.auth.model.PublicKeyToken;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Exchanges the encoded map SDK key for a public key token.
 */
public interface VectorKeyService {

  @FormUrlEncoded
  @POST("/api/security/vector_key")
  Call<PublicKeyToken> getCall(@Field("key") String encodedKey);
}
