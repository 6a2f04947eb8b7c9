/*
 * Receives oiface service callbacks as a stub and relays each one to the OplusOifaceCallBack held
 * in the manager's callback field. Every method reads manager.callback at call time, so a callback
 * that is set or cleared later takes effect on the next event. When it is null, the event is only
 * logged at info level and dropped.
 */
package com.heytap.addon.oiface;

import android.util.Log;

import com.oplus.oiface.IOIfaceCallback;

class OplusOiFaceManager$1 extends IOIfaceCallback.Stub {
    /**
     * Must be set before any callback arrives, because each method dereferences manager without a
     * null check and would throw NullPointerException.
     */
    OplusOiFaceManager manager;

    /**
     * Arguments are passed through unchanged; this class does no filtering or conversion.
     */
    public void onGameStatusChanged(String gameStatus, String packageName) {
        if (manager.callback != null) {
            manager.callback.onGameStatusChanged(gameStatus, packageName);
        } else {
            Log.i("OplusOiFaceManager", "mIofaceCallBack = null!");
        }
    }

    public void onGameJitter(String gameName, int jitterInfo) {
        if (manager.callback != null) {
            manager.callback.onGameJitter(gameName, jitterInfo);
        } else {
            Log.i("OplusOiFaceManager", "mIofaceCallBack = null!");
        }
    }

    public void onSystemNotify(String systemName) {
        if (manager.callback != null) {
            manager.callback.onSystemNotify(systemName);
        } else {
            Log.i("OplusOiFaceManager", "mIofaceCallBack = null!");
        }
    }

    public void onThermalStatusChanged(String packageName) {
        if (manager.callback != null) {
            manager.callback.onThermalStatusChanged(packageName);
        } else {
            Log.i("OplusOiFaceManager", "mIofaceCallBack = null!");
        }
    }


    public void onHyperBoostInfo(String pkg, int func, int err) {
        if (manager.callback != null) {
            manager.callback.onHyperBoostInfo(pkg, func, err);
        } else {
            Log.i("OplusOiFaceManager", "mIofaceCallBack = null!");
        }
    }

    public void onTGPAInfo(String pkg, int func, int err) {
        if (manager.callback != null) {
            manager.callback.onTGPAInfo(pkg, func, err);
        } else {
            Log.i("OplusOiFaceManager", "mIofaceCallBack = null!");
        }
    }

    public void onEngineBoostINfo(String pkg, int func, int err) {
        if (manager.callback != null) {
            manager.callback.onEngineBoostINfo(pkg, func, err);
        } else {
            Log.i("OplusOiFaceManager", "mIofaceCallBack = null!");
        }
    }

    /**
     * All four ints are forwarded, in order, to the callback's method of the same name.
     */
    public void onOifaceGeneralInfo(String pkg, int func, int err, int error) {
        if (manager.callback != null) {
            manager.callback.onOifaceGeneralInfo(pkg, func, err, error);
        } else {
            Log.i("OplusOiFaceManager", "mIofaceCallBack = null!");
        }
    }

    public void onNetworkChanged(String info, int type) {
        if (manager.callback != null) {
            manager.callback.onNetworkChanged(info, type);
        } else {
            Log.i("OplusOiFaceManager", "mIofaceCallBack = null!");
        }
    }

    /**
     * Returns the callback's reply to the service, or null when no callback is set, so the caller
     * must accept a null string.
     */
    public String onGPANotification(String valueString) {
        String result = null;
        if (manager.callback != null) {
            result = manager.callback.onGPANotification(valueString);
        } else {
            Log.i("OplusOiFaceManager", "mIofaceCallBack = null!");
        }
        return result;
    }

    /**
     * Uses the same null fallback as onGPANotification: type is forwarded and the callback's
     * string is returned, or null if no callback is set.
     */
    public String onFBNotification(int type) {
        String result = null;
        if (manager.callback != null) {
            result = manager.callback.onFBNotification(type);
        } else {
            Log.i("OplusOiFaceManager", "mIofaceCallBack = null!");
        }
        return result;
    }
}
