/*
 * Builds the chain to an account's receive settings. Under forPadOrJ18 the LEFT host goes to the
 * settings wrapper. The RIGHT host goes to the account settings wrapper when
 * "delete_email_account" is true, and to the receive settings fragment otherwise. Both nodes get a
 * new bundle with is_from_calendar set instead of the intent's extras. When HomeActivity is
 * created, the builder observes AppViewModel's account list and saves the id of the account whose
 * address equals "skip_email" as account_id_flag.
 */
package com.norvavio.multiwindow.action.builder;

import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import com.android.email.R;
import com.email.sdk.api.Account2;
import com.norvavio.multiwindow.action.chain.HandlerHost;
import com.norvavio.multiwindow.action.init.ActionInitCallback;
import com.norvavio.multiwindow.main.HomeActivity;
import com.norvavio.multiwindow.main.MainFragment;
import com.norvavio.multiwindow.action.chain.IDActionNavigateNode;
import com.norvavio.multiwindow.action.chain.ActionChain;
import viewmodel.AppViewModel;

import java.util.List;

public class ReceiveSettingActionBuilder implements OnActionBuilder{
    @Override
    public void onBuild(Intent intent, String action, ActionChain chain) {
        boolean isOnly = intent.getBooleanExtra("delete_email_account", false);
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_from_calendar", true);
        chain.setNeedAccountAvailable(true)
                .append(new IDActionNavigateNode(HandlerHost.LEFT, MainFragment.class)
                        .setActionId(R.id.settingWrapperFragment)
                        .setBundle(bundle)
                        .forPadOrJ18())
                .append(new IDActionNavigateNode(HandlerHost.RIGHT, MainFragment.class)
                        .setActionId(isOnly?R.id.accountSettingWrapperFragment:R.id.accountReceiveSettingFragment)
                        .setBundle(bundle))
                .setActivityActionCallback(new ActionInitCallback<HomeActivity>() {
                    @Override
                    public void onCreate(HomeActivity activity) {
                        ViewModelProvider provider = new ViewModelProvider(activity);
                        AppViewModel appViewModel = provider.get(AppViewModel.class);
                        // The observer is bound to the activity's lifecycle, so every new account
                        // list repeats the search and rewrites the flag.
                        appViewModel.getAccounts().observe(activity,accounts -> restoreAccountFlag(intent,appViewModel,accounts));
                    }
                    private static void restoreAccountFlag(Intent intent, AppViewModel appViewModel, List<Account2> list) {
                        if (list == null)return;
                        // A missing skip_email reads as null, which matches no address, so no flag
                        // is set; with duplicate addresses the first match wins.
                        String email = intent.getExtras().getString("skip_email");
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).getEmailAddress().equals(email)) {
                                appViewModel.getSavedStateHandle().set("account_id_flag", list.get(i).getId());
                                return;
                            }
                        }
                    }
                });
    }
}
