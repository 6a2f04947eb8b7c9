/*
 * Holds the OplusHansFreezeManager instance, which the private constructor fetches from
 * getInstance, while a nested class passes the manager's class name to RefClass.load.
 */
package com.oplus.compat.app;

import com.oplus.app.OplusHansFreezeManager;
import com.oplus.utils.reflect.RefClass;

public class OplusFreezeManagerNative {
    private OplusHansFreezeManager freezeManager;
    private OplusFreezeManagerNative() {
        if (freezeManager == null) {
            freezeManager = OplusHansFreezeManager.getInstance();
        }
    }
    private static class ReflectInfo {
        static {
            RefClass.load(ReflectInfo.class, "com.oplus.app.OplusHansFreezeManager");
        }
    }
}
