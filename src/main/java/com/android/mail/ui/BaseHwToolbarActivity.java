/*
 * Base activity that adapts the window to notched screens and keeps the full-screen setting
 * current. It also keeps the HwToolbar's top padding in step with configuration and multi-window
 * changes. Subclasses call initHwToolbar after their content view is set, so the toolbar can be
 * found and installed as the action bar.
 */
package com.android.mail.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import com.android.mail.utils.NotchAdapterUtils;
import com.android.email.utils.Utils;

import huawei.android.widget.HwToolbar;

public class BaseHwToolbarActivity extends Activity {
    /**
     * Set only by initHwToolbar; it is null before that call.
     */
    private HwToolbar mHwToolbar;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotchAdapterUtils.adaptNotchScreenCommon(getWindow());
        Utils.setActivityFullScreenIfNeeded(this);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Utils.setActivityFullScreenIfNeeded(this);
        Utils.updateToolbarTopPadding(this, mHwToolbar);
    }

    public void initHwToolbar() {
        this.mHwToolbar = (HwToolbar) findViewById(R.id.hwToolbar);
        setActionBar(mHwToolbar);
        Utils.updateToolbarTopPadding(this, mHwToolbar);
    }

    public HwToolbar getHwToolbar() {
        return mHwToolbar;
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        Utils.setActivityFullScreenIfNeeded(this);
        Utils.updateToolbarTopPadding(this, mHwToolbar);
    }
}
