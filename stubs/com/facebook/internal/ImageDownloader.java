// Stand-in for the Facebook sign-in service's SDK (its servers can't be reached here): loads the
// picture of the id in the request's address from the account's picture folder, off the main
// thread, and answers on the main thread.
package com.facebook.internal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.facebook.Account;

import java.io.FileNotFoundException;

public class ImageDownloader {
    public static void downloadAsync(final ImageRequest request) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String id = request.getImageUri().getPath().split("/")[1];
                Bitmap bitmap = null;
                Exception error = null;
                try {
                    bitmap = BitmapFactory.decodeFile(Account.picture(id).getPath());
                    if (bitmap == null) throw new FileNotFoundException("No picture for " + id);
                } catch (Exception e) {
                    error = e;
                }
                final ImageResponse response = new ImageResponse(request, error, bitmap);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        request.getCallback().onCompleted(response);
                    }
                });
            }
        }).start();
    }
}
