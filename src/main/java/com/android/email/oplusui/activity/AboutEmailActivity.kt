/*
 * Hosts the about-email screen. onCreate inflates the shared privacy-setting layout and puts one
 * lazily built AboutEmailICPFragment into its container under the tag FRAGMENT_ABOUT_EMAIL. The
 * companion start method builds the intent that other screens use to open it.
 */
package com.android.email.oplusui.activity

import com.android.email.utils.hideFragmentChained
import com.android.email.utils.startFlexibleActivity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.annotation.VisibleForTesting
import androidx.fragment.app.Fragment
import com.android.email.R
import com.android.email.oplusui.utils.StatusBarUtil
import com.android.email.ui.settings.AboutEmailICPFragment

class AboutEmailActivity : BaseActivity() {

    // the fragment to show
    val aboutEmailICPFragment by lazy { AboutEmailICPFragment() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_setting)
        showAboutEmailFragment()
    }

    @VisibleForTesting
    fun showAboutEmailFragment() {
        StatusBarUtil.setStatusBarTransparent(this)
        val fm = supportFragmentManager
        // A fragment already registered under this tag is passed to hideFragmentChained. A fresh
        // fragment is added below only when no such fragment exists or that call yields null.
        val bottomState = fm.findFragmentByTag("FRAGMENT_ABOUT_EMAIL")
        var hideState: Fragment? = null
        if (bottomState != null) {
            val transaction = fm.beginTransaction()
            hideState = bottomState.hideFragmentChained(transaction)
        }
        if (hideState == null) {
            fm.beginTransaction()
                .add(
                    R.id.privacy_setting_fragment_container,
                    aboutEmailICPFragment,
                    "FRAGMENT_ABOUT_EMAIL"
                )
                .show(aboutEmailICPFragment)
                .commit()
        }
    }

    companion object {
        fun start(context: Context) {
            val starter = Intent(context, AboutEmailActivity::class.java)
            startFlexibleActivity(context, starter)
        }
    }
}
