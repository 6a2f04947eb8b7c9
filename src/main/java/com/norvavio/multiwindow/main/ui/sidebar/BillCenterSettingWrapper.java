/*
 * Hosts the bill center settings inside the shared settings wrapper, supplying its title and a new
 * BillCenterSettingFragment as the child.
 */
package com.norvavio.multiwindow.main.ui.sidebar;

import androidx.fragment.app.Fragment;

import com.android.email.R;
import com.norvavio.multiwindow.ui.BaseSettingWrapperFragment;

public class BillCenterSettingWrapper extends BaseSettingWrapperFragment {

    @Override
    protected String getTitle() {
        return getString(R.string.bill_center_setting);
    }

    @Override
    protected Fragment getChildFragment() {
        return BillCenterSettingFragment.getInstance();
    }
}
