package com.norvavio.multiwindow.action.builder;

import android.content.Intent;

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

/**
 * Opens the conversation list on the left with the intent extras and selects the account.
 */
public class SendFailedActionBuilder implements OnActionBuilder{
    @Override
    public void build(Intent intent, String action, NavigationChain chain) {
        chain.setAnimated(true)
                .add(new FragmentDestination(HandlerHost.LEFT, MainFragment.class)
                        .setDestinationId(R.id.conversationListFragment)
                        .setArguments(intent.getExtras()))
                .setInitCallback(new ActionInitCallback<HomeActivity>() {
                    @Override
                    public void onCreate(HomeActivity activity) {
                        // Without an account extra, the view model is left unchanged.
                        if(intent.getExtras() == null || intent.getExtras().getParcelable("account") == null)return;
                        ViewModelProvider provider = new ViewModelProvider(activity);
                        AppViewModel appViewModel = provider.get(AppViewModel.class);
                        appViewModel.setAccount((Account2) intent.getExtras().getParcelable("account"));
                        com.email.sdk.api.Folder2 folder = intent.getParcelableExtra("folder");
                        // Keeps the current folder when none is passed.
                        if(folder!=null){
                            appViewModel.setFolder(folder);
                        }
                    }
                });
    }
}
