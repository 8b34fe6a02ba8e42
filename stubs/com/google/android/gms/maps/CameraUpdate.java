// Stand-in for Google Play services' map renderer (no registry serves it): a camera move, with a
// null target or a NaN zoom for what it leaves as it is.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng mTarget;
    final float mZoom;

    CameraUpdate(LatLng target, float zoom) {
        mTarget = target;
        mZoom = zoom;
    }
}
