package com.amazon.pim.platform;

import android.content.Context;

import com.amazon.pim.platform.api.CMSInterface;

/**
 * Stand-in for the Amazon PIM platform's carousel helper of the email app, on a host without the
 * device's home carousel: registering records it, and there is no list to fill.
 */
public class EmailCMSHelper implements CMSInterface.Email {

    private static EmailCMSHelper sInstance;

    private boolean mRegistered;

    public static synchronized CMSInterface.Email getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new EmailCMSHelper();
        }
        return sInstance;
    }

    @Override
    public void register(Context context) {
        mRegistered = true;
    }

    @Override
    public void setMLT() {
        if (!mRegistered) {
            throw new IllegalStateException("setMLT before register");
        }
    }
}
