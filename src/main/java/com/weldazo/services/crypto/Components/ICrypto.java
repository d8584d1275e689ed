package com.weldazo.services.crypto.Components;

/**
 * The state of one token encoding: the padded (interleaved) message and its encoded form.
 */
public interface ICrypto {

  String getEncodedString();

  void setEncodedString(String encodedString);

  String getPaddedMessage();

  int getPadLength();

  boolean getVectorLarger();

  int getBitDifference();
}
