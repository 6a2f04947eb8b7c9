package com.android.email.utils.helper

import androidx.appcompat.app.AppCompatActivity
import com.android.email.utils.LogUtils
import com.garberex.appcompat.toolbar.COUIToolbar
import com.oplus.sauaar.R

object ToolbarEdtHelper {

    /**
     * Configures a COUIToolbar.
     *
     * This utility resets the toolbar, sets the title, subtitle and the home-as-up indicator
     * (cancel vs back), and inflates the provided menu for action items.
     *
     * @param activity The calling AppCompatActivity.
     * @param mToolbar The COUIToolbar to configure.
     * @param isCancel If true, uses the "cancel" icon instead of the standard back arrow.
     * @param menuRes The resource ID of the menu to inflate.
     * @param mTitle The title of the toolbar.
     * @param subTitle Optional subtitle for the toolbar.
     * @return The configured COUIToolbar instance, or null if activity is null.
     */
    fun setupToolbar(
        activity: AppCompatActivity?,
        mToolbar: COUIToolbar,
        isCancel: Boolean = false,
        menuRes: Int,
        mTitle: String = "",
        subTitle: String = ""
    ): COUIToolbar? {
        // With no activity, the toolbar is returned untouched and the caller gets null.
        if (activity == null) {
            LogUtils.debug("StatementHelper", "activity is  null")
            return null
        }
        // inflateMenu adds items to the current menu, so clearing first stops a reused toolbar
        // from collecting duplicate items.
        mToolbar.menu.clear()
        mToolbar.navigationIcon = null
        // An empty title or subtitle leaves the previous text in place rather than clearing it.
        if (mTitle.isNotEmpty()) {
            mToolbar.title = mTitle
        }
        if (subTitle.isNotEmpty()) {
            mToolbar.subtitle = subTitle
        }
        mToolbar.setIsTitleCenterStyle(true)
        // The indicator set below takes effect only on the activity's support action bar. It is
        // not displayed until home-as-up is enabled again, and a null action bar skips both calls.
        activity.supportActionBar?.setDisplayHomeAsUpEnabled(false)
        activity.supportActionBar?.setHomeAsUpIndicator(
            if (isCancel) {
                R.drawable.coui_menu_ic_cancel
            } else {
                R.drawable.coui_back_arrow
            }
        )
        mToolbar.inflateMenu(menuRes)
        return mToolbar
    }
}
