/*
 * Provides null-tolerant readers for extras held either in a plain Bundle or in a ShareData
 * wrapper, plus a cloning helper. Each ShareData overload reads from data.getData() and mirrors
 * the Bundle overload of the same name. When the container itself is null, callers get the default
 * value, or null for object types. A key missing inside a non-null container follows Bundle's own
 * defaults.
 */
package com.norvavio.multiwindow.utils;

import android.os.Bundle;
import android.os.Parcelable;

import com.velberia.log.utils.LogUtils;
import com.norvavio.multiwindow.adapter.WpsCloneable;
import com.norvavio.multiwindow.main.viewmode.ShareData;

import java.io.Serializable;

public class BundleUtils {
    public static Bundle getBundleExtra(Bundle bundle, String key) {
        if (bundle == null) {
            return null;
        }
        return bundle.getBundle(key);
    }

    /**
     * Only the wrapper is null-checked, so a non-null ShareData must return a non-null Bundle from
     * getData().
     */
    public static boolean getBooleanExtra(ShareData data, String key, boolean defaultValue) {
        if (data != null) {
            return data.getData().getBoolean(key, defaultValue);
        }
        return defaultValue;
    }

    public static long getLongExtra(ShareData data, String key, long defaultValue) {
        if (data != null) {
            return data.getData().getLong(key, defaultValue);
        }
        return defaultValue;
    }

    public static int getIntExtra(ShareData data, String key, int defaultValue) {
        if (data != null) {
            return data.getData().getInt(key, defaultValue);
        }
        return defaultValue;
    }

    /**
     * Because the generic return is unchecked, a stored object of another type fails with
     * ClassCastException where the caller assigns it, not inside this method.
     */
    public static <T extends Parcelable> T getParcelableExtra(ShareData data, String key) {
        if (data == null) return null;
        return data.getData().getParcelable(key);
    }

    public static Serializable getSerializableExtra(ShareData data, String key) {
        if (data == null) {
            return null;
        }
        return data.getData().getSerializable(key);
    }

    public static String getStringExtra(ShareData data, String key) {
        if (data == null) {
            return null;
        }
        return data.getData().getString(key);
    }

    public static boolean getBooleanExtra(Bundle bundle, String key, boolean defaultValue) {
        if (bundle != null) {
            return bundle.getBoolean(key, defaultValue);
        }
        return defaultValue;
    }

    public static long getLongExtra(Bundle bundle, String key, long defaultValue) {
        if (bundle != null) {
            return bundle.getLong(key, defaultValue);
        }
        return defaultValue;
    }

    public static int getIntExtra(Bundle bundle, String key, int defaultValue) {
        if (bundle != null) {
            return bundle.getInt(key, defaultValue);
        }
        return defaultValue;
    }

    public static <T extends Parcelable> T getParcelableExtra(Bundle bundle, String key) {
        if (bundle == null) return null;
        return bundle.getParcelable(key);
    }

    public static Serializable getSerializableExtra(Bundle bundle, String key) {
        if (bundle == null) {
            return null;
        }
        return bundle.getSerializable(key);
    }

    public static String getStringExtra(Bundle bundle, String key) {
        if (bundle == null) {
            return null;
        }
        return bundle.getString(key);
    }

    /**
     * Copies t through WpsCloneable.clone(). Null input returns null, and a clone failure is
     * logged and also returns null. Any object not implementing WpsCloneable throws
     * RuntimeException; passing a plain String, for example, fails.
     */
    public static <T> T clone(T t) {
        if (t == null) {
            return null;
        }
        if (t instanceof WpsCloneable) {
            try {
                t = (T) ((WpsCloneable) t).clone();
            } catch (CloneNotSupportedException e) {
                LogUtils.e("clone error:", e, "");
                t = null;
            }
        } else
            throw new RuntimeException("the class"+t.getClass().getName()+" must be implements WpsCloneable!");
        return t;
    }

    /**
     * Returns the raw value for key with no type conversion, or null when the bundle is null.
     */
    public static Object get(Bundle bundle, String key) {
        if (bundle == null) {
            return null;
        }
        return bundle.get(key);
    }
}
