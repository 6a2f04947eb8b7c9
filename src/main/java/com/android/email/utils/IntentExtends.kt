/*
 * Reads typed extras from an Intent that may be null, wrapping each matching Intent getter in
 * try/catch. The object-returning readers give null when the intent is null, the key is absent or
 * the read throws. The primitive readers give the caller's default in those cases instead.
 */
@file:JvmName("IntentExtends")

package com.android.email.utils

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable

import java.io.Serializable

fun readStringExtra(intent: Intent?, name: String): String? {
    return try {
        intent?.getStringExtra(name)
    } catch (ignored: Exception) {
        null
    }
}

fun readStringArrayExtra(intent: Intent?, name: String): Array<String>? {
    return try {
        intent?.getStringArrayExtra(name)
    } catch (ignored: Exception) {
        null
    }
}

fun readSerializableExtra(intent: Intent?, name: String): Serializable? {
    return try {
        intent?.getSerializableExtra(name)
    } catch (ignored: Exception) {
        null
    }
}

fun readBundleExtra(intent: Intent?, name: String): Bundle? {
    return try {
        intent?.getBundleExtra(name)
    } catch (ignored: Exception) {
        null
    }
}

/**
 * The element type T is inferred from the caller's declared type and is not checked against the
 * stored list, so a wrong T only shows up where elements are used.
 */
fun <T : Parcelable?> readParcelableListExtra(intent: Intent?, name: String): ArrayList<T>? {
    return try {
        intent?.getParcelableArrayListExtra(name)
    } catch (ignored: Exception) {
        null
    }
}

/**
 * T comes from the call site as in readParcelableListExtra; the stored value's class is not
 * compared with T here.
 */
fun <T : Parcelable?> readParcelableExtra(intent: Intent?, name: String): T? {
    return try {
        intent?.getParcelableExtra(name)
    } catch (ignored: Exception) {
        null
    }
}

/**
 * Both a null intent and a caught exception yield null, which the elvis turns into defaultValue.
 * For example, readLongExtra(null, "id", -1L) returns -1.
 */
fun readLongExtra(intent: Intent?, name: String, defaultValue: Long): Long {
    return try {
        intent?.getLongExtra(name, defaultValue)
    } catch (ignored: Exception) {
        null
    } ?: defaultValue
}

/**
 * Same fallback as readLongExtra; for example, a null intent with default 5 returns 5.
 */
fun readIntExtra(intent: Intent?, name: String, defaultValue: Int): Int {
    return try {
        intent?.getIntExtra(name, defaultValue)
    } catch (ignored: Exception) {
        null
    } ?: defaultValue
}

fun readBooleanExtra(intent: Intent?, name: String, defaultValue: Boolean): Boolean {
    return try {
        intent?.getBooleanExtra(name, defaultValue)
    } catch (ignored: Exception) {
        null
    } ?: defaultValue
}
