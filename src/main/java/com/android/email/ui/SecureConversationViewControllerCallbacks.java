/*
 * Declares what a host supplies to a controller through this interface: the fragment, a Handler, a
 * web view client, a contact source, the account name, an address map, and the loading and web
 * view readiness flags. It also has hooks to attach the toolbar, message and conversation headers,
 * to start the message loader and to tear down the view.
 */
package com.android.email.ui;

import android.os.Handler;

import androidx.fragment.app.Fragment;

import com.android.email.ContactInfoSource;
import com.android.email.browse.ConversationViewHeader;
import com.android.email.browse.MessageHeaderView;
import com.android.email.view.kk.AbstractConversationWebViewClient;
import com.android.emailcommon.mail.Address;
import com.garberex.appcompat.toolbar.COUIToolbar;

import java.util.Map;

public interface SecureConversationViewControllerCallbacks {
    Fragment getFragment();
    Handler getHandler();
    AbstractConversationWebViewClient getWebViewClient();
    ContactInfoSource getContactInfoSource();

    String getAccountName();
    Map<String, Address> getAddressMap();
    boolean isLoading();
    boolean isWebViewReady();
    void setToolbar(COUIToolbar toolbar);
    void addMessageHeader(MessageHeaderView view);
    void addConversationHeader(ConversationViewHeader headerView);

    void startMessageLoader();
    void onDestroyView();
}
