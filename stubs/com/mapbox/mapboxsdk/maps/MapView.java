// Stand-in for the Mapbox-based Android map SDK (no registry serves it and its renderer cannot run here):
// a plain View that follows the map lifecycle and hands out its MapboxMap (asynchronously, on the
// main thread, as the real view does once its style has loaded).
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
    private MapboxMap map;
    private boolean destroyed, started, resumed;
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
        started = true;
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    public void onStop() {
        started = false;
    }

    public void onLowMemory() {
    }

    public void onDestroy() {
        destroyed = true;
        waiting.clear();
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public boolean isDestroyed() { return destroyed; }

    public boolean isStarted() { return started; }

    public boolean isResumed() { return resumed; }

    public void getMapAsync(final OnMapReadyCallback callback) {
        waiting.add(callback);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!waiting.remove(callback) || destroyed)
                    return;
                if (map == null)
                    map = new MapboxMap();
                callback.onMapReady(map);
            }
        });
    }
}
