package com.weldazo.services.crypto.Components;

import java.util.HashMap;

/**
 * A source of the jump table: each lowercase letter "a".."z" mapped to its replacement.
 */
public interface IJTRep {

  HashMap<String, String> getJumpTable();
}
