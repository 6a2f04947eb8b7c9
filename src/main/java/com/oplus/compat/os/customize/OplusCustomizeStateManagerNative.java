/*
 * A nested holder loads reflection by name for android.os.customize.OplusCustomizeStateManager
 * when that holder is first initialized.
 */
package com.oplus.compat.os.customize;

import com.oplus.utils.reflect.RefClass;

/**
 * @hide
 */
public class OplusCustomizeStateManagerNative {
    private static class ReflectInfo {
        static {
            RefClass.load(ReflectInfo.class, "android.os.customize.OplusCustomizeStateManager");
        }
    }
}
