// Stand-in for the Facebook sign-in service's SDK (its servers can't be reached here): a request
// for a profile picture, which ImageDownloader answers from the account's picture folder.
package com.facebook.internal;

import android.content.Context;

import java.net.URI;
import java.net.URISyntaxException;

public class ImageRequest {
    public interface Callback {
        void onCompleted(ImageResponse response);
    }

    public static class Builder {
        private final URI mImageUri;
        private Callback mCallback;

        public Builder(Context context, URI imageUri) {
            mImageUri = imageUri;
        }

        /**
         * This stub ignores the flag, whereas the SDK's builder keeps it for the request.
         */
        public Builder setAllowCachedRedirects(boolean allowCachedRedirects) {
            return this;
        }

        /**
         * The tag is dropped here, whereas the SDK's builder stores it on the request.
         */
        public Builder setCallerTag(Object callerTag) {
            return this;
        }

        public Builder setCallback(Callback callback) {
            mCallback = callback;
            return this;
        }

        public ImageRequest build() {
            return new ImageRequest(mImageUri, mCallback);
        }
    }

    private final URI mImageUri;
    private final Callback mCallback;

    private ImageRequest(URI imageUri, Callback callback) {
        mImageUri = imageUri;
        mCallback = callback;
    }

    public static URI getProfilePictureUrl(String userId, int width, int height) throws URISyntaxException {
        return new URI("https://graph.facebook.com/" + userId + "/picture?width=" + width + "&height=" + height);
    }

    public URI getImageUri() {
        return mImageUri;
    }

    public Callback getCallback() {
        return mCallback;
    }
}
