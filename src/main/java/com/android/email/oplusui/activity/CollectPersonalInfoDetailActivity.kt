/*
 * Opens the detail page for one kind of collected personal information. start passes the type and
 * title-resource ids as intent extras. showDetailFragment copies them into the arguments of a
 * lazily created CollectPersonalInfoDetailFragment and adds that fragment to the privacy-setting
 * container, unless a fragment with the same tag is found first. Edge-to-edge insets are attached
 * to the container there, and the inset callback is cleared again in onDestroy.
 */
package com.android.email.oplusui.activity

import com.android.email.utils.hideFragmentChained
import com.android.email.utils.startFlexibleActivity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import androidx.annotation.VisibleForTesting
import androidx.fragment.app.Fragment
import com.android.email.R
import com.android.email.oplusui.utils.StatusBarUtil
import com.android.email.utils.EdgeToEdgeUtils

class CollectPersonalInfoDetailActivity : BaseActivity() {

    val collectPersonalInfoDetailFragment by lazy { CollectPersonalInfoDetailFragment() }

    /**
     * Kept so that onDestroy clears the inset callback on the same view that showDetailFragment
     * set it on; it stays null if the layout has no view with that id.
     */
    private var fragmentContainer: FrameLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_setting)
        showDetailFragment()
    }

    @VisibleForTesting
    fun showDetailFragment() {
        StatusBarUtil.setStatusBarTransparent(this)
        fragmentContainer = findViewById(R.id.privacy_setting_fragment_container)
        EdgeToEdgeUtils.setCutoutModeAlways(window)
        EdgeToEdgeUtils.applyEdgeToEdgeInsets(fragmentContainer)
        intent?.let {
            var bundle = Bundle()
            // Missing extras become -1. The arguments are set here, before the add transaction,
            // because the fragment reads them while building its preferences.
            bundle.putInt(EXTRA_COLLECT_INFO_TYPE, it.getIntExtra(EXTRA_COLLECT_INFO_TYPE, -1))
            bundle.putInt(EXTRA_COLLECT_INFO_NAME, it.getIntExtra(EXTRA_COLLECT_INFO_NAME, -1))
            collectPersonalInfoDetailFragment.arguments = bundle
        }
        val fm = supportFragmentManager
        // The same tag constant is used in the add call below, so a fragment found here is one
        // that an earlier call added.
        val bottomState = fm.findFragmentByTag(FRAGMENT_COLLECT_PERSONAL_INFO_DETAIL)
        var hideState: Fragment? = null
        if (bottomState != null) {
            val transaction = fm.beginTransaction()
            hideState = bottomState.hideFragmentChained(transaction)
        }
        if (hideState == null) {
            fm.beginTransaction()
                .add(
                    R.id.privacy_setting_fragment_container,
                    collectPersonalInfoDetailFragment,
                    FRAGMENT_COLLECT_PERSONAL_INFO_DETAIL
                )
                .show(collectPersonalInfoDetailFragment)
                .commit()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EdgeToEdgeUtils.clearInsetsCallback(fragmentContainer)
    }

    companion object {
        const val EXTRA_COLLECT_INFO_TYPE = "collect_info_type"
        const val EXTRA_COLLECT_INFO_NAME = "collect_info_name"
        const val FRAGMENT_COLLECT_PERSONAL_INFO_DETAIL = "fragment_collect_personal_info_detail"

        fun start(context: Context, type: Int, name: Int) {
            val intent = Intent(context, CollectPersonalInfoDetailActivity::class.java).apply {
                putExtra(EXTRA_COLLECT_INFO_TYPE, type)
                putExtra(EXTRA_COLLECT_INFO_NAME, name)
            }
            startFlexibleActivity(context, intent)
        }
    }
}
