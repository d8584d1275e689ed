package com.weldazo.services.api.directions.legacy.model;

import java.util.List;

/**
 * The answer of the legacy route API: the trip and, when asked for, its alternatives.
 */
public class LegacyRouteResponse {

  public int responseCode;
  public Results results;

  public static class Results {
    public List<Trip> trips;
  }

  /** A trip: length in metres, duration in seconds, the advices when asked for. */
  public static class Trip {
    public double length;
    public double duration;
    public List<String> advices;
  }
}
