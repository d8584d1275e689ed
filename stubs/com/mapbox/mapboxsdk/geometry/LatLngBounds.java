// Stand-in for the Mapbox-based Android map SDK (no registry serves it and its renderer cannot run here):
// a north/east/south/west box, built from points or from its four edges.
package com.mapbox.mapboxsdk.geometry;

public class LatLngBounds {
    public final double latitudeNorth, longitudeEast, latitudeSouth, longitudeWest;

    LatLngBounds(double north, double east, double south, double west) {
        latitudeNorth = north;
        longitudeEast = east;
        latitudeSouth = south;
        longitudeWest = west;
    }

    public static LatLngBounds from(double latNorth, double lonEast, double latSouth, double lonWest) {
        return new LatLngBounds(latNorth, lonEast, latSouth, lonWest);
    }

    public LatLng getCenter() {
        return new LatLng((latitudeNorth + latitudeSouth) / 2, (longitudeEast + longitudeWest) / 2);
    }

    public static final class Builder {
        private double n = -90, e = -180, s = 90, w = 180;
        private int count;

        public Builder include(LatLng p) {
            n = Math.max(n, p.getLatitude());
            s = Math.min(s, p.getLatitude());
            e = Math.max(e, p.getLongitude());
            w = Math.min(w, p.getLongitude());
            count++;
            return this;
        }

        public LatLngBounds build() {
            if (count < 2)
                throw new IllegalStateException("Cannot create a LatLngBounds from " + count + " items");
            return new LatLngBounds(n, e, s, w);
        }
    }
}
