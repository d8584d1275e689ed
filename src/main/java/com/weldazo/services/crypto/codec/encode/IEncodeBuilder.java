package com.weldazo.services.crypto.codec.encode;

import com.weldazo.services.crypto.Components.ICrypto;
import com.weldazo.services.crypto.Components.IJTRep;
import com.weldazo.services.crypto.Exceptions.InvalidJumpTableException;
import com.weldazo.services.crypto.Exceptions.InvalidVectorTokenException;

import java.util.HashMap;

/**
 * The steps of the vector token encoding.
 */
public interface IEncodeBuilder {

  ICrypto enflateMessage(String message) throws InvalidVectorTokenException;

  HashMap<String, String> fetchJumpTable(IJTRep jtRep) throws InvalidJumpTableException;

  String encodeToken(String token, IJTRep jtRep)
      throws InvalidVectorTokenException, InvalidJumpTableException;
}
