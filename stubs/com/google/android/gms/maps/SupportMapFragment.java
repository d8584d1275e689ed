// Stand-in for Google Play services Maps (com.google.android.gms.maps.SupportMapFragment), which can't run here:
// a blank view holding one stand-in GoogleMap, handed to getMapAsync callbacks on the main thread
// after the fragment has started (posted, as the real one hands it over once its map has loaded).
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private boolean started;

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onStart() {
        super.onStart();
        started = true;
        new Handler(Looper.getMainLooper()).post(this::deliver);
    }

    @Override
    public void onStop() {
        started = false;
        super.onStop();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        pending.add(callback);
        if (started) new Handler(Looper.getMainLooper()).post(this::deliver);
    }

    private void deliver() {
        List<OnMapReadyCallback> now = new ArrayList<>(pending);
        pending.clear();
        for (OnMapReadyCallback c : now) c.onMapReady(map);
    }
}
