/*
 * Hosts the privacy settings screen in an activity. onCreate inflates the layout and then calls
 * initFragmentContainer, which prepares the container for edge-to-edge drawing. It then adds a
 * PrivacySettingFragment under a fixed tag unless one is already present. onDestroy clears the
 * inset callback registered on the container.
 */
package com.android.email.oplusui.activity

import com.android.email.utils.hideFragmentChained
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout

import androidx.annotation.VisibleForTesting

import com.android.email.R
import com.android.email.oplusui.utils.StatusBarUtil
import com.android.email.utils.EdgeToEdgeUtils
import com.android.email.utils.startFlexibleActivity
import com.android.email.utils.hideFragmentChained

class PrivacySettingActivity : BaseActivity() {

    /**
     * Created only when initFragmentContainer adds a new fragment; inside that method a local
     * variable shares this name, so `this.` is needed to reach the property.
     */
    val privacySettingFragment by lazy {
        PrivacySettingFragment()
    }

    /**
     * Stored so the inset callback applied here can be cleared in onDestroy.
     */
    private var fragmentContainer: FrameLayout? = null

    @VisibleForTesting
    fun initFragmentContainer() {
        StatusBarUtil.setTransparentStatusBar(this)

        fragmentContainer = findViewById(R.id.privacy_setting_fragment_container)
        EdgeToEdgeUtils.setCutoutModeAlways(window)
        EdgeToEdgeUtils.applyEdgeToEdgeInsets(fragmentContainer)

        val fragmentManager = supportFragmentManager
        // This local shadows the lazy property: it holds whatever fragment the manager already has
        // under the tag, which can be null on a first launch.
        var privacySettingFragment = fragmentManager.findFragmentByTag("fragment_privacy_setting")
        if (privacySettingFragment != null) {
            val fragmentTransaction = fragmentManager.beginTransaction()
            privacySettingFragment = privacySettingFragment.hideFragmentChained(fragmentTransaction)
        }
        // A new fragment is added only if nothing was found under the tag or hideFragmentChained
        // returned null for the found one.
        if (privacySettingFragment == null) {
            fragmentManager.beginTransaction()
                .add(R.id.privacy_setting_fragment_container, this.privacySettingFragment, "fragment_privacy_setting")
                .show(this.privacySettingFragment)
                .commit()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_setting)
        // Add PrivacySettingFragment
        initFragmentContainer()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Uses the same container that initFragmentContainer stored, so it is a no-op if that was
        // null.
        EdgeToEdgeUtils.clearInsetsCallback(fragmentContainer)
    }

    companion object {
        fun start(context: Context) {
            // Builds an explicit intent for this activity and hands it to startFlexibleActivity.
            startFlexibleActivity(context, Intent(context, PrivacySettingActivity::class.java))
        }
    }
}
