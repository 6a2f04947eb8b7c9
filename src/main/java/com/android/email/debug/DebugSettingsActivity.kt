/*
 * Hosts the debug settings screen. It sets the layout and toolbar, then places a single
 * DebugSettingsFragment in the debug_settings container under a fixed tag.
 */
package com.android.email.debug

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.android.email.R
import com.android.email.oplusui.activity.BaseActivity
import com.garberex.appcompat.toolbar.COUIToolbar

class DebugSettingsActivity : BaseActivity() {

    companion object {
        private const val DEBUG_SETTINGS_FRAGMENT_TAG = "DEBUG_SETTINGS"
    }

    private lateinit var fragment: Fragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_debug_settings)
        val toolbar: COUIToolbar? = findViewById(R.id.common_toolbar)
        setSupportActionBar(toolbar)

        val fm = supportFragmentManager
        // Reusing a fragment found by this tag, such as one restored after recreation, keeps one
        // instance instead of adding a new one on every onCreate.
        fragment = fm.findFragmentByTag(DEBUG_SETTINGS_FRAGMENT_TAG) ?: DebugSettingsFragment()
        fm.beginTransaction()
            .replace(R.id.debug_settings, fragment, DEBUG_SETTINGS_FRAGMENT_TAG)
            .commit()
    }
}
