package com.weldazo.services.exception;

/**
 * Thrown when a request cannot be built, e.g. a missing REST API key or invalid input. Unchecked,
 * so builders may throw it without declaring it.
 */
public class ServicesException extends RuntimeException {

  public ServicesException(String message) {
    super(message);
  }
}
