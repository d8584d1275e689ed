/*
 * Receives each RadioModel snapshot built from the current radio readings.
 */
package com.zalmevex.agilelab.dartsdk.activetest;

public interface RadioListener {
    void onRadioInformation(RadioModel model);
}
