/*
 * Binds PermissionDispatcher to a Fragment, routing requests and permanent-denial checks through
 * the Fragment overloads of EmailPermissions.
 */
package com.android.email.permissions.helper

import android.content.Context
import androidx.fragment.app.Fragment
import com.android.email.permissions.EmailPermissions

class FragmentPermissionDispatcher(host: Fragment) : PermissionDispatcher<Fragment>(host) {

    override fun getContext(): Context? {
        // Null when the fragment is gone or not attached, so no dialog can be built.
        return getHost()?.context
    }

    override fun dispatchRequestPermissions(host: Fragment, requestCode: Int, vararg perms: String) {
        EmailPermissions.requestPermissions(host, requestCode, *perms)
    }

    override fun isPermissionPermanentlyDenied(
        host: Fragment,
        permissions: List<String>
    ): Boolean {
        return EmailPermissions.somePermissionPermanentlyDenied(host, permissions)
    }

}
