/*
 * Settings wrapper that shows the operation-settings title and supplies
 * OperationSettingFragment.getInstance() as its content, through the two overrides of
 * ContentWrapperFragment.
 */
package com.norvavio.multiwindow.ui.setting;

import androidx.fragment.app.Fragment;

import com.android.email.R;
import com.norvavio.multiwindow.ui.ContentWrapperFragment;

import com.norvavio.multiwindow.ui.setting.OperationSettingFragment;

public class OperationSettingWrapper extends ContentWrapperFragment {

    @Override
    protected String getTitleText() {
        return getString(R.string.operation_settging);
    }

    @Override
    protected Fragment createFragment() {
        return OperationSettingFragment.getInstance();
    }
}
