/*
 * Runs account creation for a setup screen and reacts to its outcome. The caller passes SetupData
 * to createAccount, and the fragment-scoped view model does the work. The result comes back
 * through two LiveData streams that the constructor observes. A failure records login-failure
 * statistics and shows a dialog that leads back to the previous screen. Success stores the new
 * Account in the activity-scoped view model and moves on to the pre-account options screen.
 */
package com.norvavio.multiwindow.ui.login;

import android.content.Context;
import android.content.DialogInterface;

import com.android.email.R;
import com.velberia.email.activity.setup.SetupData;
import com.velberia.email.statistics.KingsoftAgent;
import com.velberia.email.statistics.KsoStatProxy;
import com.velberia.email.statistics.event.LoginStatusEvent;
import com.android.email.providers.Account;
import com.velberia.mailstat.EventId;
import com.norvavio.multiwindow.arch.IgnoreNullObserver;
import com.norvavio.multiwindow.main.viewmode.ApplicationViewModel;
import com.norvavio.multiwindow.ui.BaseFragment;
import com.norvavio.multiwindow.viewmode.login.PadAccountSetupOptionsControllerViewModel;

import miuix.appcompat.app.WpsAlertDialog;

public class PadAccountSetupOptionsController {

    private Context context;
    private final BaseFragment baseFragment;
    private final PadAccountSetupOptionsControllerViewModel accountSetupOptionsControllerViewModel;
    private final ApplicationViewModel applicationViewModel;

    /**
     * The view models must be in place before initLiveData runs, because the observers subscribe
     * to them right away.
     */
    public PadAccountSetupOptionsController(Context context,BaseFragment baseFragment){
        this.context = context;
        this.baseFragment = baseFragment;
        accountSetupOptionsControllerViewModel = baseFragment.getFragmentViewModel(PadAccountSetupOptionsControllerViewModel.class);
        applicationViewModel = baseFragment.getActivityViewModel(ApplicationViewModel.class);
        initLiveData();
    }

    private void initLiveData(){
        // The observers are tied to the fragment's view lifecycle owner, so they only receive
        // updates while that view exists. IgnoreNullObserver filters out null values before
        // onChagned runs.
        accountSetupOptionsControllerViewModel.getNotifyCreateAccountErrorLiveData().observe(baseFragment.getViewLifecycleOwner(), new IgnoreNullObserver<SetupData>() {
            @Override
            protected void onChagned(SetupData result) {
                // The authentication-failure text is the message, and the id of the
                // account-creation-failed string is handed over as its format argument.
                showErrorDialog(result, R.string.outbox_alert_description_fail_authentication, R.string.system_account_create_failed);
            }
        });
        accountSetupOptionsControllerViewModel.getOnAddAccountFinishLiveData().observe(baseFragment.getViewLifecycleOwner(), new IgnoreNullObserver<Account>() {
            @Override
            protected void onChagned(Account result) {
                // The account is stored in the activity view model before navigating, so the next
                // screen can already read it.
                applicationViewModel.setAccount(result);
                baseFragment.navigate(R.id.to_pre_account_options);
            }
        });
    }

    public void createAccount(SetupData setupData){
        accountSetupOptionsControllerViewModel.createAccount(setupData);
    }



    /**
     * Three statistics calls run before the dialog: an event code, a login-fail event tagged with
     * the account's domain, and a login-fail record. Because of the domain lookup, setupData and
     * its account must be non-null. The dialog can be cancelled. Its positive button pops the back
     * stack so the user can return and edit the account details.
     */
    private void showErrorDialog(SetupData setupData, int msgResId, Object... args) {
        KingsoftAgent.onEventHappened("WPSMAIL_L8E");
        KsoStatProxy.getInstance().onEventHappened(new LoginStatusEvent("login", "fail", setupData.getAccount().getDomain(), EventId.emptyString));
        KingsoftAgent.recordLoginFail();
        new WpsAlertDialog.Builder(context)
                .setTitle(context.getString(R.string.account_setup_failed_dlg_title))
                .setMessage(context.getString(msgResId, args))
                .setCancelable(true)
                .setPositiveButton(
                        context.getString(R.string.account_setup_failed_dlg_edit_details_action),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                baseFragment.popBackStack();
                            }
                        })
                .show();
    }



    public void saveAccountAndFinish(Context context, boolean clearAccountCount){

    }

}
