package com.android.email.utils;

import android.annotation.SuppressLint;
import android.os.Build;

import androidx.annotation.VisibleForTesting;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class AndroidVersion extends Build.VERSION_CODES {
    private AndroidVersion() {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface AndroidVersionCode {}

    public static final int API_30_ANDROID_11 = R;
    public static final int API_31_ANDROID_12 = S;

    // Reports API 33 when running on a build whose codename is "Tiramisu".
    private static Integer overrideVersion = "Tiramisu".equals(Build.VERSION.CODENAME)
            ? TIRAMISU : null;

    /**
     * Returns the override version, or null if none is set.
     */
    @VisibleForTesting
    static Integer getOverrideVersion() {
        return overrideVersion;
    }

    /**
     * Returns the version of the OS.
     *
     * @return the override version if it exists, otherwise Build.VERSION.SDK_INT
     */
    @SuppressLint("WrongConstant")
    public static @AndroidVersionCode int getVersion() {
        // The override wins whenever it is set. With codename "Tiramisu" and SDK_INT 32, this
        // returns 33, so isAtLeast(TIRAMISU) is true.
        return getOverrideVersion() != null ? getOverrideVersion() : Build.VERSION.SDK_INT;
    }

    /**
     * Returns true if the version of Android meets or exceeds the specified value.
     */
    public static boolean isAtLeast(@AndroidVersionCode int version) {
        // Inclusive: on API 31, isAtLeast(31) is true but isAfter(31) is false.
        return getVersion() >= version;
    }

    /**
     * Returns false if the version of Android exceeds the specified value.
     */
    public static boolean isAtMost(@AndroidVersionCode int version) {
        // Inclusive: on API 31, isAtMost(31) is true but isBefore(31) is false.
        return getVersion() <= version;
    }

    /**
     * Returns true if the version of Android is before the specified value.
     */
    public static boolean isBefore(@AndroidVersionCode int version) {
        return getVersion() < version;
    }

    /**
     * Returns true if the version of Android is after the specified value.
     */
    public static boolean isAfter(@AndroidVersionCode int version) {
        return getVersion() > version;
    }
}
