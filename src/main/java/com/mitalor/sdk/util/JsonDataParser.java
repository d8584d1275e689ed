/*
 * Deserializes a JSON string into the given Type, using a fresh Gson instance per call.
 */
package com.mitalor.sdk.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class JsonDataParser {

    public static <T> T getInternalParser(String string, Type type) {
        Gson g = new Gson();
        return g.fromJson(string, type);
    }
}
