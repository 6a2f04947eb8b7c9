/*
 * Thin wrapper over EasyPermissions for Activity and Fragment hosts. requestPermissions builds a
 * PermissionRequest with its rationale and button texts set, then executeRequest decides what to
 * do. When every permission is already held, it builds an all-granted result itself; otherwise it
 * asks the system. The built result goes through onRequestPermissionsResult, so receivers
 * implementing PermissionCallbacks get their granted callback as after a real grant. The
 * permanent-denial checks pass straight through to EasyPermissions.
 */
package com.android.email.permissions

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.annotation.Size
import androidx.fragment.app.Fragment
import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.PermissionRequest

object EmailPermissions {
    /**
     * Hosts implement this to receive the granted and denied lists that onRequestPermissionsResult
     * dispatches.
     */
    interface PermissionCallbacks : EasyPermissions.PermissionCallbacks

    @JvmStatic
    fun hasPermissions(context: Context?, @Size vararg perms: String): Boolean {
        // A null context counts as not granted instead of being passed on to EasyPermissions.
        return if (context == null) {
            false
        } else {
            EasyPermissions.hasPermissions(context, *perms)
        }
    }

    @JvmStatic
    private fun notifyPermissionsGranted(
        ctx: Any,
        requestCode: Int,
        perms: Array<out String>
    ) {
        // One PERMISSION_GRANTED entry per permission, so two perms give [GRANTED, GRANTED], the
        // same shape as a system result.
        val grantResults = IntArray(perms.size)
        for (i in perms.indices) {
            grantResults[i] = PackageManager.PERMISSION_GRANTED
        }
        // ctx is the only receiver, so the host alone gets the granted callback.
        onRequestPermissionsResult(requestCode, perms, grantResults, ctx)
    }

    @JvmStatic
    fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
        vararg receivers: Any
    ) {
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, *receivers)
    }

    @JvmStatic
    private fun buildRequest(builder: PermissionRequest.Builder): PermissionRequest {
        builder.setRationale("")
        builder.setPositiveButtonText("")
        builder.setNegativeButtonText("")
        return builder.build()
    }

    @JvmStatic
    fun somePermissionPermanentlyDenied(
        host: Activity,
        deniedPermissions: List<String>
    ): Boolean {
        return EasyPermissions.somePermissionPermanentlyDenied(host, deniedPermissions)
    }

    @JvmStatic
    fun somePermissionPermanentlyDenied(
        host: Fragment,
        deniedPermissions: List<String>
    ): Boolean {
        return EasyPermissions.somePermissionPermanentlyDenied(host, deniedPermissions)
    }

    @JvmStatic
    fun requestPermissions(
        host: Activity,
        requestCode: Int,
        @Size vararg perms: String
    ) {
        executeRequest(buildRequest(PermissionRequest.Builder(host, requestCode, *perms)))
    }

    @JvmStatic
    fun requestPermissions(
        host: Fragment,
        requestCode: Int,
        @Size vararg perms: String
    ) {
        executeRequest(buildRequest(PermissionRequest.Builder(host, requestCode, *perms)))
    }

    @JvmStatic
    @SuppressLint("RestrictedApi")
    fun executeRequest(request: PermissionRequest) {
        // Checks the helper's context first, so permissions that are already held never open the
        // system dialog.
        if (hasPermissions(request.helper.context, *request.perms)) {
            notifyPermissionsGranted(request.helper.host, request.requestCode, request.perms)
        } else {
            // Goes straight to the system request through the helper, without a rationale dialog.
            request.helper.directRequestPermissions(request.requestCode, *request.perms)
        }
    }
}
