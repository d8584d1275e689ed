package com.weldazo.services.crypto.Exceptions;

/**
 * The vector (map SDK) token cannot be encoded, e.g. it is empty.
 */
public class InvalidVectorTokenException extends Exception {

  public InvalidVectorTokenException(String message) {
    super(message);
  }
}
