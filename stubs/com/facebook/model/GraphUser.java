// Stand-in for the Facebook sign-in service's SDK (its servers can't be reached here): a user of
// the account, signed in or a friend.
package com.facebook.model;

public class GraphUser {
    private final String mId;
    private final String mName;

    public GraphUser(String id, String name) {
        mId = id;
        mName = name;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }
}
