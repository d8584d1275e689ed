package com.zalmevex.feasibilityapp.fragement;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalmevex.feasibilityapp.R;

/**
 * A compass over the map: the heading from the accelerometer and magnetometer, the dial turned
 * to north.
 */
public class Compass extends Fragment implements SensorEventListener {

    private SensorManager sensorManager;
    private ImageView dial;
    private TextView heading;
    private float[] gravity, geomagnetic;

    public Compass() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_compass, container, false);
        dial = (ImageView) view.findViewById(R.id.compass_dial);
        heading = (TextView) view.findViewById(R.id.compass_heading);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        Sensor acc = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor mag = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        if (acc == null || mag == null) {
            heading.setText(R.string.spo_compass_unavailable);
            return;
        }
        sensorManager.registerListener(this, acc, SensorManager.SENSOR_DELAY_UI);
        sensorManager.registerListener(this, mag, SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    public void onPause() {
        super.onPause();
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) gravity = event.values.clone();
        else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) geomagnetic = event.values.clone();
        if (gravity == null || geomagnetic == null) return;
        float[] r = new float[9];
        if (!SensorManager.getRotationMatrix(r, null, gravity, geomagnetic)) return;
        float[] orientation = new float[3];
        SensorManager.getOrientation(r, orientation);
        int degrees = (int) ((Math.toDegrees(orientation[0]) + 360) % 360);
        dial.setRotation(-degrees);
        heading.setText(getString(R.string.spo_compass_heading, degrees));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
