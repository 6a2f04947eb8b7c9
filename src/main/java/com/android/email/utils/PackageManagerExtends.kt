/*
 * Provides extension functions, compiled into a Java class named PackageManagerExtends, that
 * disable a manifest component of the context's own package or check whether it is disabled. Each
 * Context? extension does nothing or returns false for a null context, and otherwise delegates to
 * a variant that takes the PackageManager explicitly and builds the ComponentName through
 * ObjectConstructInjector.
 */
@file:JvmName("PackageManagerExtends")

package com.android.email.utils

import android.content.Context
import android.content.pm.PackageManager

fun Context?.disableComponent(clazz: Class<*>) {
    if (this != null) {
        disableComponentWithManager(packageManager, this, clazz)
    }
}

fun disableComponentWithManager(packageManager: PackageManager?, context: Context, clazz: Class<*>) {
    packageManager?.run {
        // DONT_KILL_APP changes the component state without stopping the app's running process.
        setComponentEnabledSetting(
            ObjectConstructInjector.newComponentName(context, clazz),
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.DONT_KILL_APP
        )
    }
}

fun Context?.isComponentDisabled(clazz: Class<*>): Boolean {
    return if (this != null) isComponentDisabledWithManager(packageManager, this, clazz) else false
}

fun isComponentDisabledWithManager(packageManager: PackageManager?, context: Context, clazz: Class<*>): Boolean {
    return packageManager?.run {
        // Only the explicit disabled state counts; default, enabled and other states give false,
        // as does a null manager.
        getComponentEnabledSetting(ObjectConstructInjector.newComponentName(context, clazz)) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
    } ?: false
}
