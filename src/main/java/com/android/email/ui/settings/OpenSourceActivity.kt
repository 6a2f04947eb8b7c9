/*
 * Hosts the open source statement screen by placing an OpenSourceFragment in its container and
 * making the status bar transparent.
 */
package com.android.email.ui.settings

import com.android.email.oplusui.utils.NavigationBarUtil.setActivityNavigationBarFit
import com.android.email.utils.startFlexibleActivity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.android.email.R
import com.android.email.oplusui.activity.CloseableActivity
import com.android.email.oplusui.utils.NavigationBarUtil
import com.android.email.oplusui.utils.StatusBarUtil

class OpenSourceActivity : CloseableActivity() {
    companion object {
        fun start(context: Context) {
            // Started with a plain intent that carries no extras.
            startFlexibleActivity(context, Intent(context, OpenSourceActivity::class.java));
        }
    }

    private fun showSourceFragment() {
        val fm = supportFragmentManager
        // replace removes any fragment already in the container, such as one restored after
        // recreation, so the screen never holds two copies of the statement.
        fm.beginTransaction()
            .replace(R.id.fl_container, OpenSourceFragment())
            .commit()
    }

    override fun updateNavigationBarColor() {
        setActivityNavigationBarFit(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_open_source)
        showSourceFragment()
        StatusBarUtil.setStatusBarTransparent(this)
    }
}
