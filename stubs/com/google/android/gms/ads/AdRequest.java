// Stand-in for Google's ad service (no registry serves it, and no ads are fetched here).
package com.google.android.gms.ads;

public final class AdRequest {
    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
