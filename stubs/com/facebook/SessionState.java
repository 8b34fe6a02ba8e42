// Stand-in for the Facebook sign-in service's SDK (its servers can't be reached here).
package com.facebook;

public enum SessionState {
    OPENING,
    OPENED,
    OPENED_TOKEN_UPDATED,
    CLOSED
}
