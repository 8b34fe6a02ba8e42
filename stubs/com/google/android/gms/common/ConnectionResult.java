// Stand-in for Google Play services (no registry serves it): tells a client's listener that it
// could not connect.
package com.google.android.gms.common;

public final class ConnectionResult {
}
