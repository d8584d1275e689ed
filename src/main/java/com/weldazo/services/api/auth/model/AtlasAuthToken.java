package com.weldazo.services.api.auth.model;

import com.google.gson.annotations.SerializedName;

/**
 * The OAuth token answer of the token endpoint.
 */
public class AtlasAuthToken {

  /** The bearer token to send in the Authorization header. */
  @SerializedName("access_token")
  public String accessToken;
}
