/*
 * Exposes the activity, arguments, account, folder and navigation-controller owner that an
 * attached view provider reads from its host; only the conversation has a default, which returns
 * null unless overridden.
 */
package com.norvavio.multiwindow.main.ui.watcher;

import android.app.Activity;
import android.os.Bundle;

import com.email.sdk.api.Account2;
import com.email.sdk.api.Conversation;
import com.email.sdk.api.Folder2;
import com.norvavio.multiwindow.navcontroller.INavControllerOwner;

/**
 * This interface defines the "host" fragment that ViewProvider can attach to.
 */
public interface ViewProviderHost {
    Activity getActivity();

    Bundle getArguments();

    Account2 getAccount();

    Folder2 getFolder();

    INavControllerOwner getNavControllerOwner();

    default Conversation getConversation() { return null; }
}
