/*
 * Hosts the collect-personal-info list screen in an activity: onCreate inflates the layout and
 * then calls initFragmentContainer, which sets a transparent status bar, edge-to-edge insets and
 * cutout mode on the container. It then looks up the list fragment by its tag. A new fragment is
 * added only when no tagged fragment exists or hideFragmentChained returns null for it. onDestroy
 * clears the inset callback registered on the same container.
 */
package com.android.email.oplusui.activity

import com.android.email.utils.hideFragmentChained
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout

import androidx.annotation.VisibleForTesting
import androidx.fragment.app.Fragment

import com.android.email.R
import com.android.email.oplusui.utils.StatusBarUtil
import com.android.email.utils.EdgeToEdgeUtils
import com.android.email.utils.startFlexibleActivity
import com.android.email.utils.hideFragmentChained

class CollectPersonalInfoListActivity : BaseActivity() {
    /**
     * Built on first access, which only happens when initFragmentContainer decides to add a new
     * fragment.
     */
    val collectPersonalInfoFragment by lazy {
        CollectPersonalInfoFragment()
    }

    /**
     * Kept so onDestroy can clear the inset callback on the same view; it stays null if the view
     * is not found.
     */
    private var fragmentContainer: FrameLayout? = null

    /**
     * Must run after setContentView, because findViewById needs the inflated layout to find the
     * container.
     */
    @VisibleForTesting
    fun initFragmentContainer() {
        StatusBarUtil.setTransparentStatusBar(this)

        fragmentContainer = findViewById(R.id.privacy_setting_fragment_container)
        EdgeToEdgeUtils.setCutoutModeAlways(window)
        EdgeToEdgeUtils.applyEdgeToEdgeInsets(fragmentContainer)

        val fragmentManager = supportFragmentManager
        // After the activity is recreated, the fragment manager may already hold a fragment with
        // this tag, and reusing it avoids adding a second copy.
        var privacySettingFragment: Fragment? =
            fragmentManager.findFragmentByTag("fragment_collect_personal_info_list")
        if (privacySettingFragment != null) {
            val fragmentTransaction = fragmentManager.beginTransaction()
            privacySettingFragment =
                privacySettingFragment.hideFragmentChained(fragmentTransaction)
        }
        // Reached with null either when no tagged fragment exists or when hideFragmentChained
        // returned null for the found one.
        if (privacySettingFragment == null) {
            fragmentManager.beginTransaction()
                .add(
                    R.id.privacy_setting_fragment_container,
                    collectPersonalInfoFragment,
                    "fragment_collect_personal_info_list",
                )
                .show(collectPersonalInfoFragment)
                .commit()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_setting)
        initFragmentContainer()
    }

    override fun onDestroy() {
        super.onDestroy()
        EdgeToEdgeUtils.clearInsetsCallback(fragmentContainer)
    }

    companion object {
        fun start(context: Context) {
            // Builds an explicit intent for this activity and passes it to startFlexibleActivity,
            // which decides how it is launched.
            startFlexibleActivity(context, Intent(context, CollectPersonalInfoListActivity::class.java))
        }
    }
}
