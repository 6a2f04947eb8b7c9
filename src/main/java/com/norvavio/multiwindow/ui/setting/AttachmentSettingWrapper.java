package com.norvavio.multiwindow.ui.setting;

import androidx.fragment.app.Fragment;

import com.android.email.R;
import com.norvavio.multiwindow.ui.ContentWrapperFragment;

import com.norvavio.multiwindow.ui.setting.AttachmentSettingFragment;

/**
 * Hosts AttachmentSettingFragment inside a content wrapper, under the attachment settings title
 * string.
 */
public class AttachmentSettingWrapper extends ContentWrapperFragment {
    @Override
    protected Fragment createFragment() {
        return AttachmentSettingFragment.getInstance();
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.settings_attachment);
    }
}
