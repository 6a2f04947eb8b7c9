/*
 * Shows the about screen, which holds a version line and an update button. onInflateView2 inflates
 * the binding and then runs setupUpdateCheck. That method shows a progress dialog, registers a
 * listener through h_2.m and makes the other h_2 and a_2 calls. The listener's callback relabels
 * and enables the update button when it reports result 0, and it always cancels the dialog.
 * Tapping the version line copies its text to the clipboard. onDestroy passes null to h_2.m and
 * releases the dialog and the binding, which the callback also uses.
 */
package com.norvavio.multiwindow.ui.setting;

import com.android.email.databinding.FragmentAboutBinding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.email.R;
import com.android.emailcommon.Device;
import com.velberia.mail.utils.ClipboardUtils;
import com.market.sdk.ServerType;
import com.market.sdk.XiaomiUpdateListener;
import com.market.sdk.g_2;
import com.market.sdk.h_2;
import com.market.sdk.utils.a_2;
import com.norvavio.multiwindow.ui.BaseFragment;

import com.norvavio.mail.appcompat.app.WpsProgressDialog;

import util.ToastUtils;

public class AboutFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Set in onInflateView2 and cleared in onDestroy; every view access in this class goes through
     * it.
     */
    FragmentAboutBinding binding;
    /**
     * Holds at most one dialog. The update callback and onDestroy both cancel it and reset the
     * field to null, so whichever runs second skips the cancel.
     */
    WpsProgressDialog progressDialog = null;

    private void startUpdate() {
        h_2.i();
    }

    private void setupUpdateCheck() {
        setTitle(R.string.title_activity_about);
        setTitleResizable();
        // The dialog is shown before the listener is registered, so a callback that arrives during
        // the later h_2 calls finds a dialog to cancel.
        this.showCheckingDialog();
        h_2.l(ServerType.PRODUCT);
        h_2.m(new XiaomiUpdateListener() {
            @Override
            public void a(int result, g_2 updateInfo) {
                // Only result 0 changes the button; any other result leaves its label and enabled
                // state as the layout set them, while the dialog is still cancelled below.
                if (result == 0) {
                    binding.goUpdate.setText(R.string.about_go_to_update);
                    binding.goUpdate.setEnabled(true);
                }

                if (progressDialog != null) {
                    progressDialog.cancel();
                    progressDialog = null;
                }
            }
        });
        a_2.c(getApplicationContext());
        h_2.n(false, "com.android.email");

        // Both views route to onClick, which tells them apart by view id.
        binding.versionTxt.setOnClickListener(this);
        binding.goUpdate.setOnClickListener(this);
        // The version name is the single format argument of version_string.
        Object[] objs = {Device.getVersionName(thisActivity)};
        this.binding.versionTxt.setText(getResources().getString(R.string.version_string, objs));
    }

    private void showCheckingDialog() {
        // A dialog that is already showing is dismissed before a new one replaces it in the field.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        progressDialog = new WpsProgressDialog(thisActivity);
        progressDialog.setProgressStyle(R.style.SettingsTheme_DayNight);
        progressDialog.setIndeterminate(true);
        // Outside touches do not close it, so it normally stays until the update callback cancels
        // it.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(getResources().getString(R.string.about_checking_update));
        progressDialog.show();
    }

    @Override
    protected boolean isRightNav() {
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.version_txt) {
            // Copy the version info
            ClipboardUtils.copy(binding.versionTxt.getText());
            ToastUtils.show(R.string.copied, Toast.LENGTH_LONG);
        } else if (id == R.id.goUpdate) {
            startUpdate();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setThemeRes(R.style.DefaultTheme_Fragment);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passes null to the same h_2 method that took the listener in setupUpdateCheck, before
        // the dialog and binding that the listener touches are released.
        h_2.m(null);
        if (this.progressDialog != null) {
            this.progressDialog.cancel();
            this.progressDialog = null;
        }

        binding = null;
    }

    @Override
    public View onInflateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToParent is false because the root is returned to the caller, which attaches it.
        binding = FragmentAboutBinding.inflate(inflater, container, false);
        setupUpdateCheck();
        return binding.getRoot();
    }

    @Override
    protected boolean useActionBar() {
        return false;
    }

    @Override
    protected boolean useSystemActionBar() {
        return true;
    }
}
