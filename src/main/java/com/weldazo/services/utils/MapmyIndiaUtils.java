package com.weldazo.services.utils;

import com.mapbox.core.utils.TextUtils;

import java.util.List;

/**
 * Small helpers shared by the services: key check and the request formatting of coordinates,
 * bearings and radiuses (the same formats as the Mapbox services core).
 */
public final class MapmyIndiaUtils {

  private MapmyIndiaUtils() {
  }

  /**
   * @param accessToken the REST API key
   * @return true when a key is present (not null, not blank)
   */
  public static boolean isAccessTokenValid(String accessToken) {
    return accessToken != null && !accessToken.trim().isEmpty();
  }

  public static boolean isEmpty(CharSequence text) {
    return TextUtils.isEmpty(text);
  }

  /** Locale.US, at most {@link Constants#PRECISION_6} decimals. */
  public static String formatCoordinate(double coordinate) {
    return TextUtils.formatCoordinate(coordinate);
  }

  /** Joins the parts with the delimiter; null when there are none. */
  public static String join(CharSequence delimiter, Object[] parts) {
    return TextUtils.join(delimiter, parts);
  }

  /** "angle,deviation;angle,deviation", an empty entry for each pair left out; null when none. */
  public static String formatBearing(List<Double[]> bearings) {
    return TextUtils.formatBearing(bearings);
  }

  /** Radiuses joined with ";" ("unlimited" for infinity); null when none. */
  public static String formatRadiuses(double[] radiuses) {
    return TextUtils.formatRadiuses(radiuses);
  }
}
