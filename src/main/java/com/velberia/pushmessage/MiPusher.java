/*
 * Registers the app with the push service through a shared MiPusher instance, wiring
 * MiPushRegContext into RegBean and passing the key provider's app ID and key.
 */
package com.velberia.pushmessage;

import android.content.Context;

import com.velberia.log.utils.LogUtils;
import com.velberia.pushserver.beans.RegBean;

public class MiPusher {

    public static final String TAG = "MiPusher";

    private boolean mHasInitMiPush = false;


	private static MiPusher mPusher = null;
	private MiPusher(){

	}
	public static MiPusher getPusher() {
		if (mPusher == null) {
			mPusher = new MiPusher();
		}
		return mPusher;
	}

    /**
     * Synchronized with the flag so registration runs once; the flag is set even when registerPush
     * returns false, so a failed registration is not retried.
     */
    public synchronized void initMiPush(Context context) {
        if ( mHasInitMiPush ) {
            return;
        }

        // RegBean must be initialized with the context before getInstance is used on the next
        // lines.
        RegBean.initInstance(MiPushRegContext.getInstance(context));
        String miappID = MiPushKeyProvider.getMiPushAppID();
        String miAppKey = MiPushKeyProvider.getMiPushAppKey();
        boolean isReg = RegBean.getInstance().registerPush(miappID, miAppKey);
        LogUtils.d(TAG, "initMipush: " + isReg);
        mHasInitMiPush = true;
    }
}
