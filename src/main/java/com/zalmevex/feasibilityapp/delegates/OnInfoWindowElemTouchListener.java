package com.zalmevex.feasibilityapp.delegates;

import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.Marker;

/**
 * A touch listener for a button inside a map info window (the window is drawn as a picture, so
 * its buttons get no clicks): a tap released on the element confirms the click for the marker.
 */
public abstract class OnInfoWindowElemTouchListener implements View.OnTouchListener {

    private Marker marker;

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && marker != null) {
            onClickConfirmed(v, marker);
            return true;
        }
        return false;
    }

    protected abstract void onClickConfirmed(View v, Marker marker);
}
