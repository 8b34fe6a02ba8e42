// Stand-in for the Facebook sign-in service's SDK (its servers can't be reached here).
package com.facebook.internal;

import android.graphics.Bitmap;

public class ImageResponse {
    private final ImageRequest mRequest;
    private final Exception mError;
    private final Bitmap mBitmap;

    ImageResponse(ImageRequest request, Exception error, Bitmap bitmap) {
        mRequest = request;
        mError = error;
        mBitmap = bitmap;
    }

    public ImageRequest getRequest() {
        return mRequest;
    }

    public Exception getError() {
        return mError;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    /**
     * Always false here, because nothing is cached.
     */
    public boolean isCachedRedirect() {
        return false;
    }
}
