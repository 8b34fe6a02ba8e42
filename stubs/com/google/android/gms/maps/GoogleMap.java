// Stand-in for Google Play services' map renderer (no registry serves it). It draws nothing: it
// keeps the markers, lines, camera, listeners and controls that the app gives it, and hands a tap
// on a marker or on the my-location button to the app's listeners as the real map does.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface CancelableCallback {
        void onFinish();
        void onCancel();
    }

    private final View mView;
    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private final List<Polyline> mPolylines = new ArrayList<Polyline>();
    private final UiSettings mUiSettings = new UiSettings();
    private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 2);
    private boolean mMyLocationEnabled;
    private OnMarkerClickListener mMarkerClickListener;
    private OnMyLocationButtonClickListener mMyLocationButtonClickListener;

    GoogleMap(View view) {
        mView = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(mMarkers, options);
        mMarkers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(mPolylines, options);
        mPolylines.add(polyline);
        return polyline;
    }

    public List<Marker> getMarkers() { return mMarkers; }
    public List<Polyline> getPolylines() { return mPolylines; }
    public UiSettings getUiSettings() { return mUiSettings; }
    public CameraPosition getCameraPosition() { return mCamera; }

    public void moveCamera(CameraUpdate update) {
        // Zoom is not clamped to the map's zoom range as the library does.
        mCamera = new CameraPosition(update.mTarget != null ? update.mTarget : mCamera.target,
                Float.isNaN(update.mZoom) ? mCamera.zoom : update.mZoom);
    }

    /**
     * This ignores durationMs, moves at once and calls onFinish before returning; the real map
     * animates and calls back later.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) callback.onFinish();
    }

    public Projection getProjection() {
        return new Projection(mCamera, mView.getWidth(), mView.getHeight());
    }

    public void setMyLocationEnabled(boolean enabled) { mMyLocationEnabled = enabled; }
    public void setOnMarkerClickListener(OnMarkerClickListener listener) { mMarkerClickListener = listener; }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        mMyLocationButtonClickListener = listener;
    }

    /** A tap on a marker: the listener first; unless it consumed the tap, the info window opens. */
    public void clickMarker(Marker marker) {
        if (mMarkerClickListener == null || !mMarkerClickListener.onMarkerClick(marker)) {
            marker.showInfoWindow();
        }
    }

    /** A tap on the my-location button, which the map shows while location and the button are on. */
    public void clickMyLocationButton() {
        if (mMyLocationEnabled && mUiSettings.isMyLocationButtonEnabled() && mMyLocationButtonClickListener != null) {
            mMyLocationButtonClickListener.onMyLocationButtonClick();
        }
    }
}
