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
import navigation.FragmentDestination;
import navigation.NavigationChain;
import viewmodel.AppViewModel;

import java.util.List;

/**
 * Opens settings on the left, and account settings or receive settings on the right.
 */
public class ReceiveSettingActionBuilder implements OnActionBuilder{
    @Override
    public void build(Intent intent, String action, NavigationChain chain) {
        // true picks accountSettingWrapperFragment, false accountReceiveSettingFragment.
        boolean isOnly = intent.getBooleanExtra("delete_email_account", false);
        Bundle bundle = new Bundle();
        // Both destinations get this bundle, not the intent extras.
        bundle.putBoolean("is_from_calendar", true);
        chain.setAnimated(true)
                .add(new FragmentDestination(HandlerHost.LEFT, MainFragment.class)
                        .setDestinationId(R.id.settingWrapperFragment)
                        .setArguments(bundle)
                        .build())
                .add(new FragmentDestination(HandlerHost.RIGHT, MainFragment.class)
                        .setDestinationId(isOnly?R.id.accountSettingWrapperFragment:R.id.accountReceiveSettingFragment)
                        .setArguments(bundle))
                .setInitCallback(new ActionInitCallback<HomeActivity>() {
                    @Override
                    public void onCreate(HomeActivity activity) {
                        ViewModelProvider provider = new ViewModelProvider(activity);
                        AppViewModel appViewModel = provider.get(AppViewModel.class);
                        // Runs on every accounts emission while the activity lives, so the flag
                        // can be written again.
                        appViewModel.getAccounts().observe(activity,accounts -> restoreAccountFlag(intent,appViewModel,accounts));
                    }
                    private static void restoreAccountFlag(Intent intent, AppViewModel appViewModel, List<Account2> list) {
                        if (list == null)return;
                        String email = intent.getExtras().getString("skip_email");
                        for (int i = 0; i < list.size(); i++) {
                            // The first account whose address equals skip_email wins. With no
                            // match the flag stays unchanged.
                            if (list.get(i).getEmailAddress().equals(email)) {
                                appViewModel.getPrefs().putLong("account_id_flag", list.get(i).getId());
                                return;
                            }
                        }
                    }
                });
    }
}
