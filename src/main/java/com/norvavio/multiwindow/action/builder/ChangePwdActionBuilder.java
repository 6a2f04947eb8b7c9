/*
 * Builds the navigation chain for an account-settings intent. The Account2 comes from the bundle
 * extra "AccountSettings.for_account". The chain navigates the LEFT host to the conversation list
 * under forPadOrJ18, or to the main fragment under forPhone, each with the intent's extras. Once
 * the target fragment exists, ChangePwdActionFragmentCallBack launches account setup for the
 * account. Once HomeActivity exists, the account's id goes into AppViewModel.
 */
package com.norvavio.multiwindow.action.builder;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.android.email.R;
import com.email.sdk.mail.setup.SetupData;
import com.email.sdk.provider.Account2;
import com.norvavio.multiwindow.action.chain.HandlerHost;
import com.norvavio.multiwindow.action.init.ActionInitCallback;
import com.norvavio.multiwindow.main.HomeActivity;
import com.norvavio.multiwindow.main.MainFragment;
import com.norvavio.multiwindow.ui.login.BaseOwner;
import com.norvavio.multiwindow.action.chain.IDActionNavigateNode;
import com.norvavio.multiwindow.action.chain.ActionChain;
import setup.AccountSetupLauncher;
import viewmodel.AppViewModel;

public class ChangePwdActionBuilder implements OnActionBuilder{
    @Override
    public void onBuild(Intent intent, String action, ActionChain chain) {
        // Stays null when the intent, bundle or parcel is missing or the parcel is not an
        // Account2; both callbacks then do nothing.
        Account2 account = null;
        if(intent!=null){
            Bundle bundle = intent.getBundleExtra("AccountSettings.for_account");
            if(bundle!=null){
                Parcelable parcelable = bundle.getParcelable("AccountSettings.for_account");
                if(parcelable instanceof Account2){
                    account = (Account2)parcelable;
                }
            }
        }

        // The anonymous callback below can only capture an effectively final variable, and account
        // is reassigned above.
        Account2 finalAccount = account;
        chain.setNeedAccountAvailable(true)
                .append(new IDActionNavigateNode(HandlerHost.LEFT, MainFragment.class)
                        .setActionId(R.id.conversationListFragment)
                        .setBundle(intent.getExtras())
                        .setExtraAction(new ChangePwdActionFragmentCallBack(finalAccount))
                        .forPadOrJ18())
                .append(new IDActionNavigateNode(HandlerHost.LEFT, MainFragment.class)
                        .setActionId(R.id.mainfragment)
                        .setBundle(intent.getExtras())
                        .setExtraAction(new ChangePwdActionFragmentCallBack(finalAccount))
                        .forPhone())
                .setActivityActionCallback(new ActionInitCallback<HomeActivity>() {
                    @Override
                    public void onCreate(HomeActivity activity) {
                        if(finalAccount !=null){
                            ViewModelProvider provider = new ViewModelProvider(activity);
                            AppViewModel appViewModel = provider.get(AppViewModel.class);
                            appViewModel.setAccountId(finalAccount.getId());
                        }
                    }
                });
    }
    /**
     * Runs once the navigated fragment is created. AccountSetupLauncher needs a BaseOwner, so any
     * other fragment is skipped.
     */
    private static class ChangePwdActionFragmentCallBack extends ActionInitCallback<Fragment>{
        public Account2 account;
        @Override
        public void onCreate(Fragment fragment) {
            if(fragment instanceof BaseOwner && account!=null){
                // Each launch starts from a new, empty SetupData.
                new AccountSetupLauncher((BaseOwner) fragment).launch(new SetupData(),account);
            }
        }

        public ChangePwdActionFragmentCallBack(Account2 account) {
            this.account = account;
        }
    }

}
