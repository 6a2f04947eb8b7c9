/*
 * Hosts NotificationSettingFragment inside a content wrapper, under the notifications title.
 */
package com.norvavio.multiwindow.ui.setting;

import androidx.fragment.app.Fragment;

import com.android.email.R;
import com.norvavio.multiwindow.ui.ContentWrapperFragment;


public class NotificationSettingWrapper extends ContentWrapperFragment {
    @Override
    protected Fragment createFragment() {
        return NotificationSettingFragment.getInstance();
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.account_settings_notifications);
    }
}
