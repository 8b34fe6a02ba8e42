// Stand-in for Google Play services (no registry serves it): why a client could not connect.
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SERVICE_DISABLED = 3;

    private final int mErrorCode;

    public ConnectionResult(int errorCode) {
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
