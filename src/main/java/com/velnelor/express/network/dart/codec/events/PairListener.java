/*
 * Callback contract that takes one key string and one value string per call; implementations also
 * supply toString.
 */
package com.velnelor.express.network.dart.codec.events;

/**
 * Receives each pair when processing a record.
 *
 */
public interface PairListener {
    void accept(String key, String value);

    @Override
    String toString();
}
