// Stand-in for the Facebook sign-in service's SDK (its servers can't be reached here): signs the
// account of com.facebook.Account in on a click while signed out, and out on a click while signed in;
// attached to a window while the session is open, it reports the account's user as after a login.
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Account;
import com.facebook.Session;
import com.facebook.model.GraphUser;

public class LoginButton extends Button {
    public interface UserInfoChangedCallback {
        void onUserInfoFetched(GraphUser user);
    }

    private UserInfoChangedCallback mUserInfoChangedCallback;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateText();
        // Signs in at once and reports the user on the spot, whereas the SDK uses its login screen
        // and a user request.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Session session = Session.getActiveSession();
                GraphUser user = null;
                if (session.isOpened()) {
                    session.close();
                } else {
                    session.open();
                    user = Account.user();
                }
                updateText();
                if (mUserInfoChangedCallback != null) {
                    mUserInfoChangedCallback.onUserInfoFetched(user);
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (Session.getActiveSession().isOpened() && mUserInfoChangedCallback != null) {
            mUserInfoChangedCallback.onUserInfoFetched(Account.user());
        }
    }

    public void setUserInfoChangedCallback(UserInfoChangedCallback callback) {
        mUserInfoChangedCallback = callback;
    }

    private void updateText() {
        setText(Session.getActiveSession().isOpened() ? "Log out" : "Log in with Facebook");
    }
}
