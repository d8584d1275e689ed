/*
 * Process-wide store of MapmyIndia SDK settings: service keys, Atlas client credentials, a public
 * key with its expiration time, the access token and the region, all reached through one eagerly
 * created instance. The host app or the SDK sets the values, and request code reads them when it
 * needs them. The authentication request reads the Atlas client id, secret and grant type when it
 * first builds its call. The OAuth interceptor reads and overwrites the access token, and the
 * region interceptor reads the region on every request. The fields are plain and unsynchronized.
 */
package com.weldazo.services.account;

/**
 * Holds the MapmyIndia service keys, Atlas credentials, public key with its
 * expiration time, access token and region used by the SDK.
 */
public class MapmyIndiaAccountManager {

  /**
   * Created when the class is initialized, so getInstance never returns null and every caller
   * shares the same fields.
   */
  private static final MapmyIndiaAccountManager ourInstance = new MapmyIndiaAccountManager();

  public static MapmyIndiaAccountManager getInstance() {
    return ourInstance;
  }

  private String restAPIKey;
  private String mapSDKKey;
  private String atlasClientId;
  private String atlasClientSecret;
  private String atlasGrantType;
  private String rawPublicKey;
  private long keyExpirationTime;
  /**
   * Starts as true and stays so until setUsingRasterStyle changes it.
   */
  private boolean usingRasterStyle = true;
  private boolean allowOtherUrls = true;
  /**
   * Stays null until set; the OAuth interceptor then sends the header "bearer null" and replaces
   * the value after a 401 or 400 response.
   */
  private String accessToken = null;
  /**
   * While null, RegionInterceptor leaves URLs unchanged; any non-null value, even an empty one, is
   * appended as the region parameter.
   */
  private String region = null;
  private boolean developerShowingSplash = false;

  /**
   * Private, so ourInstance is the only instance.
   */
  private MapmyIndiaAccountManager() {
  }

  public String getRestAPIKey() {
    return restAPIKey;
  }

  public void setRestAPIKey(String restAPIKey) {
    this.restAPIKey = restAPIKey;
  }

  public String getMapSDKKey() {
    return mapSDKKey;
  }

  public void setMapSDKKey(String mapSDKKey) {
    this.mapSDKKey = mapSDKKey;
  }

  public String getAtlasClientId() {
    return atlasClientId;
  }

  public void setAtlasClientId(String mapmyIndiaClientId) {
    this.atlasClientId = mapmyIndiaClientId;
  }

  public String getAtlasClientSecret() {
    return atlasClientSecret;
  }

  public void setAtlasClientSecret(String clientSecret) {
    this.atlasClientSecret = clientSecret;
  }

  public String getAtlasGrantType() {
    return atlasGrantType;
  }

  public void setAtlasGrantType(String atlasGrantType) {
    this.atlasGrantType = atlasGrantType;
  }

  public String getRawPublicKey() {
    return rawPublicKey;
  }

  public void setRawPublicKey(String rawPublicKey) {
    this.rawPublicKey = rawPublicKey;
  }

  public long getKeyExpirationTime() {
    return keyExpirationTime;
  }

  public void setKeyExpirationTime(long keyExpirationTime) {
    this.keyExpirationTime = keyExpirationTime;
  }

  /**
   * For an explanation {@link #usingRasterStyle}
   *
   * @return true if using raster tiles
   */
  public boolean isUsingRasterStyle() {
    return usingRasterStyle;
  }

  /**
   * Sets whether raster tiles are being used.
   *
   * @param usingRasterStyle true using raster tiles
   */
  public void setUsingRasterStyle(boolean usingRasterStyle) {
    this.usingRasterStyle = usingRasterStyle;
  }

  public boolean isAllowOtherUrls() {
    return allowOtherUrls;
  }

  public void setAllowOtherUrls(boolean allowOtherUrls) {
    this.allowOtherUrls = allowOtherUrls;
  }

  public String getAccessToken() {
    return accessToken;
  }

  /**
   * The OAuth interceptor overwrites this each time a token request returns a body.
   */
  public void setAccessToken(String accessToken) {
    this.accessToken = accessToken;
  }

  public String getRegion() {
    return region;
  }

  public void setRegion(String region) {
    this.region = region;
  }

  public boolean isDeveloperShowingSplash() {
    return developerShowingSplash;
  }

  public void setDeveloperShowingSplash(boolean developerShowingSplash) {
    this.developerShowingSplash = developerShowingSplash;
  }
}
