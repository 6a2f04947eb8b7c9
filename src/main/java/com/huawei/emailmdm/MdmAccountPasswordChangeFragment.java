/*
 * Shows an account's address, user name and password taken from the fragment arguments, lets the
 * user change only the password, and passes the result back to the hosting
 * MdmAccountSettingActivity. Both buttons hide the soft keyboard first. Cancel removes the
 * fragment. The done button reads the three fields, asks the activity to log in again with them
 * and the stored position, and then removes the fragment. The host must be
 * MdmAccountSettingActivity, because both actions cast to it, and both look up the fragment for
 * removal by the tag "passwordfragment".
 */
package com.huawei.emailmdm;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.android.baseutils.LogUtils;
import com.huawei.email.utils.SetupUtil;
import com.huawei.emailcommon.utility.HwUtils;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public class MdmAccountPasswordChangeFragment extends Fragment implements View.OnClickListener {
    private EditText mAddressText;

    private EditText mUserNameText;

    private EditText mPasswordText;

    /**
     * Row index read from the arguments under "position" and passed unchanged to the activity's
     * reLogin; getInt yields 0 when the key is absent.
     */
    private int mPosition;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        final View accountPasswordChangeView = inflater.inflate(
                R.layout.mdm_password_change_fragment, null);
        accountPasswordChangeView.setBackgroundColor(getContext().getColor(
                R.color.email_error_bg));

        mAddressText = (EditText) accountPasswordChangeView
                .findViewById(R.id.email_address_view);
        mUserNameText = (EditText) accountPasswordChangeView
                .findViewById(R.id.account_name_content);
        mPasswordText = (EditText) accountPasswordChangeView
                .findViewById(R.id.password_info);
        final Button cancelButton = (Button) accountPasswordChangeView
                .findViewById(R.id.cancel_button);
        final Button reLoginButton = (Button) accountPasswordChangeView
                .findViewById(R.id.done_button);
        cancelButton.setOnClickListener(this);
        reLoginButton.setOnClickListener(this);

        // The arguments must be set before the view is created, since a null bundle would make the
        // reads below throw.
        final Bundle bundle = getArguments();
        String emailAddress = bundle.getString("address");
        String username = bundle.getString("username");
        final String password = bundle.getString("password");
        mPosition = bundle.getInt("position");
        mAddressText.setText(emailAddress);
        // The address and user name are shown but disabled, so the password is the only value the
        // user can change before re-login.
        mAddressText.setEnabled(false);
        mUserNameText.setText(username);
        mUserNameText.setEnabled(false);
        mPasswordText.setText(password);

        // set eye button and label
        SetupUtil.setPasswordEyeListener(accountPasswordChangeView, mPasswordText, true, false);
        return accountPasswordChangeView;
    }

    @Override
    public void onClick(final View v) {
        LogUtils.w("HwEmailMDM->MdmAccountPasswordChangeFragment->", ";onClick view " + v);
        // hide keyboard
        hideInputMethod(v);
        // Views other than the two buttons do nothing here, though the keyboard has already been
        // hidden for them.
        switch (v.getId())
        {
            case R.id.cancel_button:
            {
                cancel();
                break;
            }
            case R.id.done_button:
            {
                reLogin();
                break;
            }
        }
    }

    private void cancel() {
        ((MdmAccountSettingActivity) getActivity())
                .removePasswordFrag("passwordfragment");
    }

    private void reLogin() {
        final MdmAccountSettingActivity activity = ((MdmAccountSettingActivity) getActivity());
        // All three values are trimmed, so leading or trailing spaces typed into the password are
        // dropped before the login request.
        final String emailAddr = mAddressText.getText().toString().trim();
        final String easuser = mUserNameText.getText().toString().trim();
        final String password = mPasswordText.getText().toString().trim();
        LogUtils.i("HwEmailMDM->MdmAccountPasswordChangeFragment->", " reLogin->easUser: "
                + HwUtils.convertAddress(easuser));
        // The login request goes out before the fragment is removed, and both use the same
        // activity reference taken above.
        activity.reLogin(emailAddr, easuser, password, mPosition);
        activity.removePasswordFrag("passwordfragment");
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
    }

    private void hideInputMethod(View v) {
        // The clicked view's application window token identifies the window whose keyboard is
        // hidden; the null check skips hiding when the service is unavailable.
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (null != imm) {
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }
    }
}
