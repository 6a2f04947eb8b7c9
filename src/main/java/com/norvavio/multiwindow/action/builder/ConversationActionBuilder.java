/*
 * Builds the chain that opens a secure conversation in the RIGHT host. It first goes to the
 * welcome fragment under forPadOrJ18, or to the main fragment under forPhone. It then goes to the
 * secure conversation detail with the intent's extras. When HomeActivity is created, the
 * "conversationUri" parcel goes to ChatViewModel, and the "account" and optional "folder" extras
 * go to AppViewModel.
 */
package com.norvavio.multiwindow.action.builder;

import android.content.Intent;

import androidx.lifecycle.ViewModelProvider;

import com.android.email.R;
import com.email.sdk.api.Conversation;
import com.email.sdk.api.Account2;
import com.norvavio.multiwindow.action.chain.HandlerHost;
import com.norvavio.multiwindow.action.init.ActionInitCallback;
import com.norvavio.multiwindow.detailcontent.viewmodel.ChatViewModel;
import com.norvavio.multiwindow.main.HomeActivity;
import com.norvavio.multiwindow.main.MainFragment;
import com.norvavio.multiwindow.action.chain.IDActionNavigateNode;
import com.norvavio.multiwindow.action.chain.ActionChain;
import viewmodel.AppViewModel;

public class ConversationActionBuilder implements OnActionBuilder{
    @Override
    public void onBuild(Intent intent, String action, ActionChain chain) {
        chain.setNeedAccountAvailable(true)
                .append(new IDActionNavigateNode(HandlerHost.RIGHT, MainFragment.class).setActionId(R.id.welcomeFragment).forPadOrJ18())
                .append(new IDActionNavigateNode(HandlerHost.RIGHT, MainFragment.class).setActionId(R.id.mainfragment).forPhone())
                .append(new IDActionNavigateNode(HandlerHost.RIGHT, MainFragment.class)
                        .setActionId(R.id.secureConversationDetailFragment)
                        .setBundle(intent.getExtras()))
                .setActivityActionCallback(new ActionInitCallback<HomeActivity>() {
                    @Override
                    public void onCreate(HomeActivity activity) {
                        // Only the presence of the conversation parcel is checked; account and
                        // folder are read without such a guard.
                        if(intent.getExtras() == null || intent.getExtras().getParcelable("conversationUri") == null)return;
                        ViewModelProvider provider = new ViewModelProvider(activity);
                        ChatViewModel chatViewModel = provider.get(ChatViewModel.class);
                        AppViewModel appViewModel = provider.get(AppViewModel.class);
                        // The "conversationUri" extra is cast straight to Conversation.
                        chatViewModel.updateChatConversationData((Conversation) intent.getExtras().getParcelable("conversationUri"));
                        appViewModel.setAccount((Account2) intent.getExtras().getParcelable("account"));
                        com.email.sdk.api.Folder2 folder = intent.getParcelableExtra("folder");
                        if(folder!=null){
                            appViewModel.setFolder(folder);
                        }
                    }
                });
    }
}
