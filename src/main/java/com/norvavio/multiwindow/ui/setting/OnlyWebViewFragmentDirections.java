/*
 * Exposes the global actions of NavGraphDirections to this web-view settings screen as static
 * methods, each returning the directions object the graph class builds for that action. Nothing is
 * stored or computed here. The set of actions matches the one in OnlyImageFragmentDirections, only
 * listed in another order, and a caller passes the result to its NavController.
 */
package com.norvavio.multiwindow.ui.setting;

import androidx.navigation.NavDirections;

import com.android.email.NavGraphDirections;
import com.norvavio.multiwindow.bean.ComposeMessageInfo;

public class OnlyWebViewFragmentDirections {
    /**
     * Blocks instantiation, since the class is only a namespace for the static delegates.
     */
    private OnlyWebViewFragmentDirections() {
    }

    public static NavDirections actionSplashToMain() {
        return NavGraphDirections.actionSplashToMain();
    }
    /**
     * Passes arg through to the compose action so the compose destination receives the message
     * info as its navigation argument.
     */
    public static NavGraphDirections.SplashToCompose splashToCompose(
            ComposeMessageInfo arg
    ) {
        return NavGraphDirections.splashToCompose(arg);
    }
    public static NavDirections conversationToNotifyList() {
        return NavGraphDirections.conversationToNotifyList();
    }

    public static NavDirections accountOptionToMain() {
        return NavGraphDirections.accountOptionToMain();
    }

    public static NavDirections accountOptionToEditSignature() {
        return NavGraphDirections.accountOptionToEditSignature();
    }

    public static NavDirections accountOptionToOnlyImage() {
        return NavGraphDirections.accountOptionToOnlyImage();
    }

    public static NavDirections toPreAccountOptions() {
        return NavGraphDirections.toPreAccountOptions();
    }
    public static NavDirections accountOptionToMailboxSync() {
        return NavGraphDirections.accountOptionToMailboxSync();
    }

    public static NavDirections userPrivacyToWeb() {
        return NavGraphDirections.userPrivacyToWeb();
    }

    public static NavDirections actionSplashToAccountAdd() {
        return NavGraphDirections.actionSplashToAccountAdd();
    }

    public static NavDirections privacyHelpToOnlyWeb() {
        return NavGraphDirections.privacyHelpToOnlyWeb();
    }
    public static NavDirections accountSendToSignature() {
        return NavGraphDirections.accountSendToSignature();
    }
    public static NavDirections mailboxSyncToMailboxSet() {
        return NavGraphDirections.mailboxSyncToMailboxSet();
    }
}
