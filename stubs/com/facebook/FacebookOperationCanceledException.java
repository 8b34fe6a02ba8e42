// Stand-in for the Facebook sign-in service's SDK (its servers can't be reached here).
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
    public FacebookOperationCanceledException(String message) {
        super(message);
    }
}
