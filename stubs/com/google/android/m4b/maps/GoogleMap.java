// Stand-in for the Google Maps for Business map type (com.google.android.m4b.maps), which no
// registry serves: the screens only declare fields of this type and never call it.
package com.google.android.m4b.maps;

public final class GoogleMap {
    private GoogleMap() {
    }
}
