// Stand-in for the Facebook sign-in service's SDK (its servers can't be reached here): the one
// session of the process, opened and closed by the LoginButton stand-in for the account that
// Account reads, telling its callbacks each change of state.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public class Session {
    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private static final Session sActiveSession = new Session();

    private final List<StatusCallback> mCallbacks = new ArrayList<StatusCallback>();
    private SessionState mState = SessionState.CLOSED;

    /**
     * Never null here, whereas the SDK gives null until a session is made active.
     */
    public static Session getActiveSession() {
        return sActiveSession;
    }

    public boolean isOpened() {
        return mState == SessionState.OPENED || mState == SessionState.OPENED_TOKEN_UPDATED;
    }

    public void addCallback(StatusCallback callback) {
        mCallbacks.add(callback);
    }

    public void removeCallback(StatusCallback callback) {
        mCallbacks.remove(callback);
    }

    public void open() {
        setState(SessionState.OPENING);
        setState(SessionState.OPENED);
    }

    public void close() {
        setState(SessionState.CLOSED);
    }

    private void setState(SessionState state) {
        mState = state;
        for (StatusCallback callback : new ArrayList<StatusCallback>(mCallbacks)) {
            callback.call(this, state, null);
        }
    }
}
