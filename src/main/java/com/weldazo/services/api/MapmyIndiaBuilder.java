package com.weldazo.services.api;

import com.weldazo.services.account.MapmyIndiaAccountManager;
import com.weldazo.services.exception.ServicesException;
import com.weldazo.services.utils.MapmyIndiaUtils;

public abstract class MapmyIndiaBuilder {

  /**
   * Default base URL, which subclasses replace through setBaseUrl. Retrofit only accepts a base
   * URL whose path ends in "/". The JVM property konnect.mapmyindia replaces the host as written
   * (here and in the services with a fixed base URL), e.g. to point them at a replacement server.
   */
  protected String baseUrl = System.getProperty("konnect.mapmyindia", "https://apis.mapmyindia.com/advancedmaps/v1/");
  protected String clientAppName;

  /**
   * For every REST API call, make sure the rest api key is validated
   *
   * @param restApiKey string
   * @throws ServicesException thrown if the rest api key is not valid
   */
  protected void validateAccessToken(String restApiKey) throws ServicesException {
    // Throws rather than returning false, so a build can stop before any request is made with an
    // invalid key.
    if (!MapmyIndiaUtils.isAccessTokenValid(restApiKey)) {
      throw new ServicesException(
          "Using MapmyIndia Services requires setting a valid rest API key.");
    }
  }

  /**
   * Fetch the MapmyIndia rest api key from the {@link MapmyIndiaAccountManager}.
   *
   * @return String
   */
  public String getRestApiKey() {
    // Reads the shared account manager on each call, so a key set after this builder was created
    // is still picked up.
    return MapmyIndiaAccountManager.getInstance().getRestAPIKey();
  }

  /**
   * Defaults to the MapmyIndia advanced maps API URL, but can be changed to a different
   * MapmyIndia Services compatible server.
   *
   * @return String url
   */
  public String getBaseUrl() {
    return baseUrl;
  }

  /**
   * Optionally set / override the default MapmyIndia service base URL used.
   *
   * @param baseUrl String
   * @return Builder
   */
  public abstract <T extends MapmyIndiaBuilder> T setBaseUrl(String baseUrl);

  public String getClientAppName() {
    return clientAppName;
  }

  /**
   * Sets the client's application name.
   * */
  public abstract <T extends MapmyIndiaBuilder> T setClientAppName(String clientAppName);

  /**
   * @return configured Service class, ready to call.
   * @throws ServicesException if the service cannot be built
   */
  public abstract Object build() throws ServicesException;


}
