/*
 * Resolves the value of managerClassName once, when the class initializes. It is the fixed
 * screenshot manager class name when the Oplus SDK check passes, and otherwise the value of
 * getDefaultValue, which is null.
 */
package com.oplus.compat.screenshot;

import com.oplus.compat.utils.util.VersionUtils;
import com.oplus.compatsdk.annotation.OplusCompatibleMethod;

/**
 * com.oplus.screenshot.OplusScreenshotManager to reflect
 *
 * {@hide}
 */
public class OplusScreenshotManagerNative {
    private static final String managerClassName = resolveClassName();

    private OplusScreenshotManagerNative() {
    }

    private static String resolveClassName() {
        if (VersionUtils.isOplusSdkSupported()) {
            return "com.oplus.screenshot.OplusScreenshotManager";
        }
        return (String) getDefaultValue();
    }

    /**
     * Returns Object so the caller casts, and casting null to String succeeds, leaving
     * managerClassName null.
     */
    @OplusCompatibleMethod
    private static Object getDefaultValue() {
        return null;
    }

}
