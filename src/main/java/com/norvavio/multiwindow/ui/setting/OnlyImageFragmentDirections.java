/*
 * Forwards each navigation request made from this settings screen to the matching global action in
 * NavGraphDirections, so callers in this package get NavDirections objects without reaching into
 * the graph class. The class holds no state. Every method is a static one-line delegate, and the
 * caller hands the returned directions to a NavController.
 */
package com.norvavio.multiwindow.ui.setting;

import androidx.navigation.NavDirections;

import com.android.email.NavGraphDirections;
import com.norvavio.multiwindow.bean.ComposeMessageInfo;

public class OnlyImageFragmentDirections {
    /**
     * Private, so the class is used only through its static methods and is never instantiated.
     */
    private OnlyImageFragmentDirections() {
    }

    public static NavDirections actionSplashToAccountAdd() {
        return NavGraphDirections.actionSplashToAccountAdd();
    }

    public static NavDirections privacyHelpToOnlyWeb() {
        return NavGraphDirections.privacyHelpToOnlyWeb();
    }

    public static NavDirections actionSplashToMain() {
        return NavGraphDirections.actionSplashToMain();
    }

    /**
     * Unlike the no-argument actions, this returns the typed compose action, which carries the
     * given ComposeMessageInfo to the destination.
     */
    public static NavGraphDirections.SplashToCompose splashToCompose(
            ComposeMessageInfo arg
    ) {
        return NavGraphDirections.splashToCompose(arg);
    }

    public static NavDirections toPreAccountOptions() {
        return NavGraphDirections.toPreAccountOptions();
    }

    public static NavDirections conversationToNotifyList() {
        return NavGraphDirections.conversationToNotifyList();
    }

    public static NavDirections userPrivacyToWeb() {
        return NavGraphDirections.userPrivacyToWeb();
    }

    public static NavDirections accountOptionToMain() {
        return NavGraphDirections.accountOptionToMain();
    }

    public static NavDirections accountOptionToEditSignature() {
        return NavGraphDirections.accountOptionToEditSignature();
    }

    public static NavDirections accountSendToSignature() {
        return NavGraphDirections.accountSendToSignature();
    }

    public static NavDirections accountOptionToOnlyImage() {
        return NavGraphDirections.accountOptionToOnlyImage();
    }

    public static NavDirections accountOptionToMailboxSync() {
        return NavGraphDirections.accountOptionToMailboxSync();
    }

    public static NavDirections mailboxSyncToMailboxSet() {
        return NavGraphDirections.mailboxSyncToMailboxSet();
    }
}
