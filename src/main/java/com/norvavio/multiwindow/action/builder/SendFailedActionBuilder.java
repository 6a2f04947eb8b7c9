/*
 * Builds the chain that opens the conversation list in the LEFT host with the intent's extras,
 * with no pad or phone filter set on the node. When HomeActivity is created, the "account" extra
 * becomes AppViewModel's account, and an optional "folder" extra becomes its folder.
 */
package com.norvavio.multiwindow.action.builder;

import android.content.Intent;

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

public class SendFailedActionBuilder implements OnActionBuilder{
    @Override
    public void onBuild(Intent intent, String action, ActionChain chain) {
        chain.setNeedAccountAvailable(true)
                .append(new IDActionNavigateNode(HandlerHost.LEFT, MainFragment.class)
                        .setActionId(R.id.conversationListFragment)
                        .setBundle(intent.getExtras()))
                .setActivityActionCallback(new ActionInitCallback<HomeActivity>() {
                    @Override
                    public void onCreate(HomeActivity activity) {
                        // Without an account parcel nothing is set, even if a folder was passed.
                        if(intent.getExtras() == null || intent.getExtras().getParcelable("account") == null)return;
                        ViewModelProvider provider = new ViewModelProvider(activity);
                        AppViewModel appViewModel = provider.get(AppViewModel.class);
                        appViewModel.setAccount((Account2) intent.getExtras().getParcelable("account"));
                        com.email.sdk.api.Folder2 folder = intent.getParcelableExtra("folder");
                        if(folder!=null){
                            appViewModel.setFolder(folder);
                        }
                    }
                });
    }
}
