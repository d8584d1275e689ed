package com.weldazo.services.crypto.Utils;

/**
 * String checks used by the encoder.
 */
public final class StringExtensions {

  private StringExtensions() {
  }

  /**
   * @param text the text to check
   * @return true when the text is a whole (decimal) integer, e.g. a single digit
   */
  public static boolean isInteger(String text) {
    try {
      Integer.parseInt(text);
      return true;
    } catch (NumberFormatException e) {
      return false;
    }
  }
}
