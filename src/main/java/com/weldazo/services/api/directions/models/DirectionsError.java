package com.weldazo.services.api.directions.models;

/**
 * The error body of a failed directions request.
 */
public class DirectionsError {

  private String message;

  /** @return the server's explanation of the failure */
  public String message() {
    return message;
  }
}
