// Stand-in for Google Play services' map model (no registry serves it).
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    private LatLng mPosition;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public LatLng getPosition() {
        return mPosition;
    }
}
