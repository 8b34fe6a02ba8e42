// Stand-in for the Facebook sign-in service's SDK (its servers can't be reached here). No Facebook
// app is installed here, so the share dialog can't be presented.
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;

public class FacebookDialog {
    public enum ShareDialogFeature {
        SHARE_DIALOG
    }

    public interface Callback {
        void onError(PendingCall pendingCall, Exception error, Bundle data);
        void onComplete(PendingCall pendingCall, Bundle data);
    }

    public static class PendingCall {
    }

    public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
        return false;
    }
}
