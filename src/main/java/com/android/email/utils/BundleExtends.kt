@file:JvmName("BundleExtends")

package com.android.email.utils

import android.os.Bundle
import android.os.Parcelable
import java.util.ArrayList

/**
 * Get boolean from bundle safely
 * @param name the key of the value
 * @param default the default value
 */
fun Bundle?.getBooleanSafe(name: String, default: Boolean): Boolean {
    // A null bundle or any exception while reading falls back to the default.
    return try {
        this?.getBoolean(name, default)
    } catch (e: Exception) {
        null
    } ?: default
}

/**
 * get string from bundle safely
 */
fun Bundle?.getStringSafe(name: String): String? {
    return try {
        this?.getString(name)
    } catch (e: Exception) {
        null
    }
}

/**
 * get parcelable from bundle safely
 */
fun <T : Parcelable> Bundle?.getParcelableSafe(name: String): T? {
    // T is not checked against the stored value; a value of another type can fail later at the
    // caller's cast.
    return try {
        this?.getParcelable(name)
    } catch (e: Exception) {
        null
    }

}

/**
 * get parcelable array list from bundle safely
 */
fun <T : Parcelable> Bundle?.getParcelableArrayListSafe(name: String): ArrayList<T>? {
    return try {
        this?.getParcelableArrayList(name)
    } catch (e: Exception) {
        null
    }
}

/**
 * Get char sequence from bundle
 */
fun Bundle?.getCharSequenceSafe(name: String): CharSequence? {
    return try {
        this?.getCharSequence(name)
    } catch (e: Exception) {
        null
    }
}
