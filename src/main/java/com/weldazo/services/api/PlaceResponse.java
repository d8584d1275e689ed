package com.weldazo.services.api;

import java.util.List;

/**
 * The answer of eLoc, geocode and reverse geocode: the places found.
 */
public class PlaceResponse {

  public int responseCode;
  public List<Place> results;

  /** One place with its address. */
  public static class Place {
    public String eLoc;
    public String poi;
    public String formattedAddress;
    public double lat;
    public double lng;
  }
}
