// Stand-in for the Facebook sign-in service's SDK (its servers can't be reached here).
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {
    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
