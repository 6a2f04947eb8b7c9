/*
 * Non-instantiable holder whose nested class passes itself and the SearchManager class name to
 * RefClass.load.
 */
package com.oplus.compat.app;

import com.oplus.utils.reflect.RefClass;

public class SearchManagerNative {
    private SearchManagerNative() {
    }

    private static class ReflectInfo {
        static {
            RefClass.load(ReflectInfo.class, "android.app.SearchManager");
        }
    }
}
