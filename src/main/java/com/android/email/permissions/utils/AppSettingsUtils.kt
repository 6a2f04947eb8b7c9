/*
 * Sends the user to a permission or app-details screen for this app. startAppPermissionDetail
 * reads a boolean meta-data flag from the security permission package. When the flag is set, it
 * launches a custom permission-detail intent carrying the permission list and this package's name.
 * If that launch fails or the flag is off, it falls back to startAppSettings. startAppSettings
 * picks the target package and launches the intent built by buildAppDetailsIntent, which points
 * the system application-details action at a package URI.
 */
package com.android.email.permissions.utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import com.android.email.utils.LogUtils
import com.android.email.utils.ObjectConstructInjector
import com.android.email.utils.startOutActivity

object AppSettingsUtils {
    private const val TAG = "AppSettingsUtils"

    @JvmStatic
    @JvmOverloads
    fun startAppPermissionDetail(context: Context?, permissions: ArrayList<String>?) {
        // Stays false unless the lookup succeeds and the flag is true, so any lookup failure leads
        // to the plain settings screen.
        var navigateToAppPermissions = false
        if (permissions == null || context == null) {
            LogUtils.error(TAG, "startAppPermissionDetail arrayList is null or context null")
            return
        }
        // Only open the security permission app's page when its meta-data allows it
        try {
            navigateToAppPermissions = context.packageManager
                ?.getApplicationInfo(
                    "com.oplus.securitypermission",
                    PackageManager.GET_META_DATA
                )
                ?.metaData
                ?.getBoolean("navigateToAppPermissions", false)
                ?: false
        } catch (e: PackageManager.NameNotFoundException) {
            // A missing package leaves the flag false, so the code falls through to the app
            // settings screen.
            LogUtils.error(TAG, "security permission not found")
        }
        if (navigateToAppPermissions) {
            val permissionIntent = Intent("oplus.intent.action.PERMISSION_APP_DETAIL").apply {
                putExtras(Bundle().apply {
                    putStringArrayList("permissionList", permissions)
                    putString("packageName", context.packageName)
                })
            }
            // When startOutActivity reports a failed launch, the system app details page opens
            // instead, and the return stops anything further from opening.
            if (!context.startOutActivity(permissionIntent)) {
                LogUtils.error(TAG, "startOutActivity is failure")
                startAppSettings(context)
                return
            }
        }
        // Reaching here with the flag set means the custom screen opened, so no settings page
        // follows it.
        if (navigateToAppPermissions) {
            return
        }
        startAppSettings(context)
    }

    @JvmStatic
    @JvmOverloads
    fun startAppSettings(context: Context?, targetPackage: String? = null, fragment: String? = null) {
        if (context == null) {
            LogUtils.error(TAG, "startAppSettings ERROR: context is null")
            return
        }
        // A null targetPackage opens this app's own details page.
        val effectivePackageName = targetPackage ?: context.packageName
        context.startActivity(buildAppDetailsIntent(effectivePackageName, fragment))
    }

    @JvmStatic
    @JvmOverloads
    fun buildAppDetailsIntent(packageName: String, fragment: String? = null): Intent = ObjectConstructInjector.newIntentWithAction(
        "android.settings.APPLICATION_DETAILS_SETTINGS"
    ).apply {
        // Gives a URI such as package:com.example.app, with the fragment appended after # when one
        // is given.
        data = Uri.fromParts("package", packageName, fragment)
        addCategory(Intent.CATEGORY_DEFAULT)
    }
}
