/*
 * Edits the internal auto-reply message, reading from and writing to
 * mOofSettings.mInternalReplyMessage on the hosting AccountSettingOutOfOfficeActivity. Each text
 * change writes the whole field text back, so the activity's shared settings hold the current text
 * with no separate save step.
 */
package com.android.email.activity.eas;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.baseutils.LogUtils;
import com.android.email.R;

public class OutOfOfficeInsideSettingFragment extends Fragment {
    private AccountSettingOutOfOfficeActivity mAccountSettings;
    private EditText mReplyInsideMessage;

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        LogUtils.d("OutOfOfficeInsideSettingFragment", "onAttach");
        // The cast requires the host to be AccountSettingOutOfOfficeActivity; any other host
        // throws ClassCastException here.
        mAccountSettings = (AccountSettingOutOfOfficeActivity)activity;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
            final Bundle savedInstanceState) {
        LogUtils.d("OutOfOfficeInsideSettingFragment", "onCreateView");
        final View fragment = inflater.inflate(R.layout.fragment_out_of_office_inside_setting, null);
        // Without loaded settings, the view is returned with no text and no listener, so typing
        // there changes nothing.
        if (mAccountSettings == null || mAccountSettings.mOofSettings == null) {
            LogUtils.e("OutOfOfficeInsideSettingFragment", "onCreateView-> settings is null");
            return fragment;
        }
        final String replyInsideMessage = mAccountSettings.mOofSettings.mInternalReplyMessage;
        mReplyInsideMessage = (EditText)fragment.findViewById(R.id.reply_inside_edit_view);
        mReplyInsideMessage.setText(replyInsideMessage);
        if (replyInsideMessage != null) {
            // The cursor goes to the end of the text, but never past offset 1024. For example, a
            // 200-character message puts it at 200, and a 1500-character one at 1024.
            if (replyInsideMessage.length() > 1024) {
                mReplyInsideMessage.setSelection(1024);
            } else {
                mReplyInsideMessage.setSelection(replyInsideMessage.length());
            }
        }
        mReplyInsideMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable replyMsg) {
                mAccountSettings.mOofSettings.mInternalReplyMessage = replyMsg.toString();
            }
        });
        // The soft keyboard is hidden when the view is created, even though the text field is
        // filled in.
        mAccountSettings.hideInputMethod(mReplyInsideMessage);
        return fragment;
    }
}
