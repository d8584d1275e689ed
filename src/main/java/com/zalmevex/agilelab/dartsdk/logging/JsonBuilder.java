package com.zalmevex.agilelab.dartsdk.logging;

import com.velnelor.express.network.dart.codec.events.PairListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects tag/value pairs into one JSON object; a repeated tag overwrites the earlier value.
 */
public class JsonBuilder implements PairListener {
    private final JSONObject json = new JSONObject();

    @Override
    public void accept(String tag, String value) {
        try {
            this.json.put(tag, value);
        } catch (JSONException e) {
            throw new RuntimeException();
        }
    }

    @Override
    public String toString() {
        return this.json.toString();
    }
}
