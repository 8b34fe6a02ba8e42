// Stand-in for Google Play services' map model (no registry serves it): a line that the stand-in
// GoogleMap keeps until it is removed.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<Polyline> mMapPolylines;
    private final List<LatLng> mPoints;

    public Polyline(List<Polyline> mapPolylines, PolylineOptions options) {
        mMapPolylines = mapPolylines;
        mPoints = new ArrayList<LatLng>(options.getPoints());
    }

    public List<LatLng> getPoints() { return mPoints; }

    public void remove() {
        mMapPolylines.remove(this);
    }
}
