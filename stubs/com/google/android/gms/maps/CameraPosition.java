// Stand-in for Google Play services' map renderer (no registry serves it): where the camera looks.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * Lacks the library's tilt and bearing.
 */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
