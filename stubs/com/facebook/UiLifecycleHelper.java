// Stand-in for the Facebook sign-in service's SDK (its servers can't be reached here): passes the
// active session's changes of state to the activity's callback while the activity lives.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {
    private final Session.StatusCallback mCallback;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        mCallback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
        Session.getActiveSession().addCallback(mCallback);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        Session.getActiveSession().removeCallback(mCallback);
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback dialogCallback) {
    }
}
