package com.torlanor.retrofit;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * This class will return parsed data instance.
 *
 */
public class JsonDataParser {
    /**
     * A Type, rather than a Class, allows generic targets such as lists. A new Gson is built on
     * every call.
     */
    public static <T> T getInternalParser(String data, Type tClass) {
        Gson gson = new Gson();
        return gson.fromJson(data, tClass);
    }
}
