/*
 * Shows the change-password alert for one account. The fragment inflates a bare layout, restores
 * or creates its own SetupData and reloads the account row by id. It then hands control to
 * ChangePwdController, which receives this fragment as its SetupDataContainer. createIntent nests
 * the wrapped account in a bundle under the same key onViewCreated reads it back from.
 */
package com.norvavio.multiwindow.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.email.R;
import com.email.sdk.mail.setup.SetupData;
import com.email.sdk.provider.Account2;
import com.norvavio.mail.serialize.SerializeHelperKt;
import com.norvavio.multiwindow.ui.BaseFragmentWithBundle;
import com.norvavio.multiwindow.ui.login.setup.SetupDataContainer;

import com.norvavio.multiwindow.ui.login.changepwd.ChangePwdController;

/**
 * Hosts the change-password flow. ChangePwdController drives it and, when done, pops the
 * change_password destination together with itself.
 */
public class ChangePWAlertFragment extends BaseFragmentWithBundle implements SetupDataContainer {
    private ChangePwdController presenter;
    private SetupData setupData;

    private void popChangePassword() {
        popBackStack(R.id.change_password, true);
    }


    /**
     * The account is wrapped and nested one level down; onViewCreated first reads the bundle, then
     * the parcelable, both under "AccountSettings.for_account".
     */
    public static Intent createIntent(Context context, Account2 account, String reason) {
        Intent i = new Intent();
        i.setAction("com.android.mail.changePwd");
        Bundle bundle = new Bundle();
        bundle.putParcelable("AccountSettings.for_account", SerializeHelperKt.wrapProviderAccount(account));
        i.putExtra("AccountSettings.for_account", bundle);
        i.putExtra("AccountSettings.for_account_reason", reason);
        i.putExtra("show_change_pw_dialog", true);
        return i;
    }

    /**
     * Saved state takes precedence over arguments; if neither yields data, an empty SetupData is
     * used, so getSetupData returns non-null afterwards.
     */
    private void restoreSetupData(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            setupData = (SetupData) savedInstanceState.getParcelable("com.android.email.setupdata");
        } else {
            setupData = (SetupData) getParcelableExtra("com.android.email.setupdata");
        }
        if (setupData == null) {
            setupData = new SetupData();
        }
    }

    @Override
    public View onInflateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.alert_activity, container, false);
        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            outState.putParcelable("com.android.email.setupdata", SerializeHelperKt.wrapSetupData(setupData));
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Restored before the controller is created, so getSetupData already holds data when the
        // controller starts.
        restoreSetupData(savedInstanceState);
        Bundle arguments = getBundleExtra("AccountSettings.for_account");
        // The arguments must contain the nested account bundle; without it this line fails.
        Account2 account = (Account2) arguments.getParcelable("AccountSettings.for_account");
        // The dialog works on the program's row of the account, with the WPS setup data it checks with.
        com.android.emailcommon.provider.Account programAccount =
                com.android.emailcommon.provider.Account.restoreAccountWithId(getContext(), account.getId());
        presenter = new ChangePwdController(this);
        // Cancelling pops back past change_password inclusively.
        presenter.setOnChangePwdCancelListener(this::popChangePassword);
        presenter.start(new com.velberia.email.activity.setup.SetupData(3, programAccount), programAccount);

    }


    public SetupData getSetupData() {
        return setupData;
    }

}
