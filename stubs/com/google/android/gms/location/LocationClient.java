// Stand-in for Google Play services' location client (no registry serves it). It hands on to
// Android's own LocationManager and its GPS provider, and connects after a short delay on the main
// looper, as the real client does once its service is bound.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;

public class LocationClient implements GooglePlayServicesClient {
    private static final long CONNECT_DELAY_MS = 500;

    private final LocationManager mLocationManager;
    private final ConnectionCallbacks mCallbacks;
    private final OnConnectionFailedListener mFailedListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mConnect = new Runnable() {
        @Override
        public void run() {
            // Connecting here depends only on the GPS provider being enabled, not on Google Play
            // services, and a failure passes a ConnectionResult with no error code.
            if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                mConnected = true;
                mCallbacks.onConnected(null);
            } else {
                mFailedListener.onConnectionFailed(new ConnectionResult());
            }
        }
    };
    private android.location.LocationListener mUpdates;
    private boolean mConnected;

    public LocationClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        mCallbacks = callbacks;
        mFailedListener = failedListener;
    }

    @Override
    public void connect() {
        mHandler.removeCallbacks(mConnect);
        mHandler.postDelayed(mConnect, CONNECT_DELAY_MS);
    }

    @Override
    public void disconnect() {
        mHandler.removeCallbacks(mConnect);
        if (mUpdates != null) {
            mLocationManager.removeUpdates(mUpdates);
            mUpdates = null;
        }
        mConnected = false;
    }

    @Override
    public boolean isConnected() {
        return mConnected;
    }

    public Location getLastLocation() {
        // Reads only the GPS provider's last fix, where the real client gives its fused location.
        return mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
        if (mUpdates != null) mLocationManager.removeUpdates(mUpdates);
        mUpdates = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0, mUpdates,
                Looper.getMainLooper());
    }
}
