/*
 * Wraps one SncServerSettings object, which starts null until setSncServerSettings stores it.
 */
package com.android.email.syncnconnect.vo;

import com.android.email.syncnconnect.utils.SncServerSettings;

public class SncServerSettingsVO {

    private SncServerSettings mSncServerSettings;


    public SncServerSettingsVO() {

        mSncServerSettings = null;
    }

    public void setSncServerSettings(SncServerSettings settings) {
        mSncServerSettings = settings;
    }

    public SncServerSettings getSncServerSettings() {
        return mSncServerSettings;
    }
}
