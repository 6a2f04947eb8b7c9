package com.android.emailcommon.pgp;

/** The user of a key: the name and the e-mail address (the user id) of its main user id. */
public class PGPUserInfo {
    public String mUserName;
    public String mUserId;

    public PGPUserInfo(String userName, String userId) {
        mUserName = userName;
        mUserId = userId;
    }
}
