package com.weldazo.services.api.auth;

import com.weldazo.services.crypto.Components.IJTRep;

import java.util.HashMap;

/**
 * The jump table of the vector key request: every letter "a".."z" of the map SDK key is replaced
 * by the letter {@link #JUMP} places further on (wrapping from "z" back to "a"). The server applies
 * the table backwards to read the key.
 */
public class EncodingRepo implements IJTRep {

  /** How many letters each letter jumps ahead. */
  public static final int JUMP = 11;

  @Override
  public HashMap<String, String> getJumpTable() {
    HashMap<String, String> table = new HashMap<>();
    for (char c = 'a'; c <= 'z'; c++) {
      table.put(String.valueOf(c), String.valueOf((char) ('a' + (c - 'a' + JUMP) % 26)));
    }
    return table;
  }
}
