// Stand-in for Google Play services' map renderer (no registry serves it): turns a point of the
// map view into the place under it, from the camera and the view's size (Web Mercator, 256-pixel
// tiles).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    private final CameraPosition mCamera;
    private final int mWidth;
    private final int mHeight;

    Projection(CameraPosition camera, int width, int height) {
        mCamera = camera;
        mWidth = width;
        mHeight = height;
    }

    /**
     * Ignores bearing and tilt, which the library's projection accounts for.
     */
    public LatLng fromScreenLocation(Point point) {
        double size = 256 * Math.pow(2, mCamera.zoom);
        double sinLat = Math.sin(Math.toRadians(mCamera.target.latitude));
        double centerX = (mCamera.target.longitude + 180) / 360 * size;
        double centerY = (0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI)) * size;
        double x = centerX + point.x - mWidth / 2.0;
        double y = centerY + point.y - mHeight / 2.0;
        double n = Math.PI - 2 * Math.PI * y / size;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(n))), x / size * 360 - 180);
    }
}
