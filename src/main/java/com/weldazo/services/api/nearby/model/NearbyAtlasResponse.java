package com.weldazo.services.api.nearby.model;

import java.util.List;

/**
 * The answer of a nearby search (and of its next-page URL): one page of places and the page info.
 */
public class NearbyAtlasResponse {

  public List<NearbyPlace> suggestedLocations;
  public PageInfo pageInfo;

  /** One place found, with its distance in metres from the reference location. */
  public static class NearbyPlace {
    public String placeName;
    public String eLoc;
    public int distance;
  }

  /** Where this page stands; nextPage is the full URL of the next page, null on the last page. */
  public static class PageInfo {
    public int page;
    public int totalPages;
    public String nextPage;
  }
}
