/*
 * Looks up platform system services by name, through a given context or the application context,
 * and passes each result through TypeCastingHelper.castOrNull.
 */
package com.android.email.utils

import android.content.Context

object ServiceUtils {
    @JvmStatic
    fun <T> getSystemService(context: Context, name: String): T =
        TypeCastingHelper.castOrNull(context.getSystemService(name))

    @JvmStatic
    fun <T> getService(name: String): T =
        getSystemService(ResourcesUtils.getApplicationContext(), name)
}
