package com.weldazo.services.crypto.Exceptions;

/**
 * The jump table is incomplete or holds entries other than "a".."z".
 */
public class InvalidJumpTableException extends Exception {

  public InvalidJumpTableException(String message) {
    super(message);
  }
}
