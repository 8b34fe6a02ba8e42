// Stand-in for Google Play services' map renderer (no registry serves it): the map's controls.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean mZoomControls = true;
    private boolean mRotateGestures = true;
    private boolean mTiltGestures = true;
    private boolean mMyLocationButton = true;

    public void setZoomControlsEnabled(boolean enabled) { mZoomControls = enabled; }
    public void setRotateGesturesEnabled(boolean enabled) { mRotateGestures = enabled; }
    public void setTiltGesturesEnabled(boolean enabled) { mTiltGestures = enabled; }
    public void setMyLocationButtonEnabled(boolean enabled) { mMyLocationButton = enabled; }
    public boolean isMyLocationButtonEnabled() { return mMyLocationButton; }
}
