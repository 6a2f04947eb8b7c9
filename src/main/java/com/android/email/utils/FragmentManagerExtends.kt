/*
 * Boolean shortcuts for whether a fragment manager currently finds a fragment by container ID or
 * by tag.
 */
@file:JvmName("FragmentManagerExtends")

package com.android.email.utils

import androidx.annotation.IdRes
import androidx.fragment.app.FragmentManager

fun FragmentManager.hasFragmentWithId(@IdRes containerViewId: Int): Boolean {
    return findFragmentById(containerViewId) != null
}

fun FragmentManager.hasFragmentWithTag(tag: String?): Boolean {
    return findFragmentByTag(tag) != null
}
