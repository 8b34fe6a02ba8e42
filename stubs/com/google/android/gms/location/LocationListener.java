// Stand-in for Google Play services' location API (no registry serves it).
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
