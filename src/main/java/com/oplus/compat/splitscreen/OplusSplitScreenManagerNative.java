/*
 * Resolves the split-screen class name once, when the class initializes, and passes it to
 * RefClass.load through ReflectInfo. The name is a fixed string when
 * VersionUtils.isOplusNamingSupported() holds; otherwise it comes from the fallback, which returns
 * null here.
 */
package com.oplus.compat.splitscreen;

import android.annotation.SuppressLint;

import com.oplus.compat.utils.util.VersionUtils;
import com.oplus.compatsdk.annotation.OplusCompatibleMethod;
import com.oplus.utils.reflect.RefClass;

@SuppressLint("LongLogTag")
public class OplusSplitScreenManagerNative {
    private static final String splitScreenClassName = resolveSplitScreenClassName();

    private OplusSplitScreenManagerNative() {
    }

    static String getSplitScreenClassName() {
        return splitScreenClassName;
    }

    private static String resolveSplitScreenClassName() {
        if (VersionUtils.isOplusNamingSupported()) {
            return "com.oplus.splitscreen.OplusSplitScreenManager";
        }
        // The cast is needed because the fallback is typed Object; a null result passes through as
        // a null name.
        return (String) fallbackSplitScreenClass();
    }

    @OplusCompatibleMethod
    private static Object fallbackSplitScreenClass() {
        return null;
    }

    private static class ReflectInfo {
        static {
            // Calling the static getter first initializes the outer class if it has not run yet,
            // so the resolved name is in place before loading.
            RefClass.load(ReflectInfo.class, OplusSplitScreenManagerNative.getSplitScreenClassName());
        }
    }
}
