// Stand-in for Google Play services' map model (no registry serves it): a marker that the stand-in
// GoogleMap keeps until it is removed.
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Nothing is drawn in this stub, unlike the real map marker; it only holds state, and remove()
 * drops it from the map's list.
 */
public final class Marker {
    private final List<Marker> mMapMarkers;
    private LatLng mPosition;
    private String mTitle;
    private String mSnippet;
    private boolean mVisible = true;
    private boolean mDraggable;
    private boolean mInfoWindowShown;
    private BitmapDescriptor mIcon;

    public Marker(List<Marker> mapMarkers, MarkerOptions options) {
        mMapMarkers = mapMarkers;
        mPosition = options.getPosition();
    }

    public LatLng getPosition() { return mPosition; }
    public void setPosition(LatLng position) { mPosition = position; }
    public String getTitle() { return mTitle; }
    public void setTitle(String title) { mTitle = title; }
    public String getSnippet() { return mSnippet; }
    public void setSnippet(String snippet) { mSnippet = snippet; }
    public boolean isVisible() { return mVisible; }

    public void setVisible(boolean visible) {
        mVisible = visible;
        if (!visible) mInfoWindowShown = false;
    }

    public void setDraggable(boolean draggable) { mDraggable = draggable; }
    public BitmapDescriptor getIcon() { return mIcon; }
    public void setIcon(BitmapDescriptor icon) { mIcon = icon; }
    public boolean isInfoWindowShown() { return mInfoWindowShown; }
    public void showInfoWindow() { mInfoWindowShown = mVisible; }
    public void hideInfoWindow() { mInfoWindowShown = false; }

    public void remove() {
        mMapMarkers.remove(this);
    }
}
