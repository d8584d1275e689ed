/*
 * Replaces delimiter characters with semicolons, so free text cannot break the message's field and
 * record separators.
 */
package com.velnelor.express.network.dart.codec.text;

public class FieldSanitizer {
    /**
     * Substitutes characters that would corrupt a message.
     * <p>
     * 1. Array delimiter - replace any comma with semi-colon
     * 2. Record delimiter - replace any colon with semi-colon
     * 3. Replace any newline with semi-colon
     * <p>
     * Returns null for a null field.
     */

    public String sanitize(String field) {
        String sanitizedField = null;
        if (field != null) {
            // Each replacement swaps one char for one char, so the length never changes;
            // DartEventEncoder.writeString relies on this.
            sanitizedField = field.replace(',', ';').replace(':', ';').replace('\n', ';');
        }
        return sanitizedField;
    }

}
