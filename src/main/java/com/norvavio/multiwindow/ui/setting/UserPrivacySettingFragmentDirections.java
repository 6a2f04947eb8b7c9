/*
 * Static factory methods for navigation directions that forward each call to the method of the
 * same name on NavGraphDirections. This is a smaller set than the mobile wrapper in the same
 * package.
 */
package com.norvavio.multiwindow.ui.setting;

import androidx.navigation.NavDirections;

import com.android.email.NavGraphDirections;
import com.norvavio.multiwindow.bean.ComposeMessageInfo;

public class UserPrivacySettingFragmentDirections {
    /**
     * Private so no instance is ever made.
     */
    private UserPrivacySettingFragmentDirections() {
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
     * The only method here that returns a typed directions class, built from the given
     * ComposeMessageInfo.
     */
    public static NavGraphDirections.SplashToCompose splashToCompose(ComposeMessageInfo composeMessageInfo) {
        return NavGraphDirections.splashToCompose(composeMessageInfo);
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

    /**
     * Like every method here, it returns the NavGraphDirections result unchanged.
     */
    public static NavDirections mailboxSyncToMailboxSet() {
        return NavGraphDirections.mailboxSyncToMailboxSet();
    }
}
