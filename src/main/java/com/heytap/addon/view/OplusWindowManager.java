/*
 * The constructor picks one platform window-manager delegate from the version checks, and logs
 * instead of throwing when none applies.
 */
package com.heytap.addon.view;

import android.util.Log;
import android.view.IOppoWindowManagerImpl;
import android.view.OppoWindowManager;

import com.heytap.addon.utils.VersionUtils;

public class OplusWindowManager {

    private static String tag = "OplusWindowManager";

    private android.view.OplusWindowManager oplusWindowManager;

    private OppoWindowManager oppoWindowManager;

    private IOppoWindowManagerImpl windowManagerImpl;

    /**
     * At most one of the three delegates is set. VersionUtils.isAtLeastR() is checked before isAtLeastQ(), so R
     * wins when both hold.
     */
    public OplusWindowManager() {
        if (VersionUtils.isAtLeastR()) {
            oplusWindowManager = new android.view.OplusWindowManager();
        } else if (VersionUtils.isAtLeastQ()) {
            oppoWindowManager = new OppoWindowManager();
        } else {
            // Below P, the UnsupportedOperationException is thrown only to reach the catch below,
            // so construction still succeeds with all three delegates null.
            try {
                if (VersionUtils.isAtLeastP()) {
                    windowManagerImpl = new IOppoWindowManagerImpl();
                } else {
                    throw new UnsupportedOperationException();
                }
            } catch (Exception e) {
                // An exception from creating IOppoWindowManagerImpl is also caught here and
                // logged, which leaves windowManagerImpl null.
                Log.e(tag, e.toString());
            }
        }
    }
}
