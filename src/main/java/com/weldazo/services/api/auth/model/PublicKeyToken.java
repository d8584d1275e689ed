package com.weldazo.services.api.auth.model;

/**
 * The answer to the vector key request: the public key issued for the map SDK key.
 */
public class PublicKeyToken {

  public String publicKey;
}
