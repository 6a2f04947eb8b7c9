/*
 * Binds PermissionDispatcher to an AppCompatActivity. The activity itself serves as the context,
 * and requests and permanent-denial checks go through the Activity overloads of EmailPermissions.
 */
package com.android.email.permissions.helper

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.android.email.permissions.EmailPermissions

class ActivityPermissionDispatcher(host: AppCompatActivity) : PermissionDispatcher<AppCompatActivity>(host) {

    override fun getContext(): Context? {
        // Null once the activity has been collected or reset was called, and the dialogs are then
        // skipped.
        return getHost()
    }

    override fun dispatchRequestPermissions(
        host: AppCompatActivity,
        requestCode: Int,
        vararg perms: String
    ) {
        EmailPermissions.requestPermissions(host, requestCode, *perms)
    }

    override fun isPermissionPermanentlyDenied(
        host: AppCompatActivity,
        permissions: List<String>
    ): Boolean {
        return EmailPermissions.somePermissionPermanentlyDenied(host, permissions)
    }

}
