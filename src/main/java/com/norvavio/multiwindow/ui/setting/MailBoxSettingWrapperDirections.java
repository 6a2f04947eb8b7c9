/*
 * Wraps a set of NavGraphDirections actions as static factories for the mailbox settings screen.
 * Every method simply delegates and returns the generated direction, either a plain NavDirections
 * or, for splashToCompose, the typed SplashToCompose. The class keeps no state, so calls are
 * independent of one another.
 */
package com.norvavio.multiwindow.ui.setting;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.android.email.NavGraphDirections;
import com.norvavio.multiwindow.bean.ComposeMessageInfo;

/**
 * A holder of static methods only; the private constructor below stops anyone instantiating it.
 */
public class MailBoxSettingWrapperDirections {
    /**
     * No instances are needed, since every member is static.
     */
    private MailBoxSettingWrapperDirections() {
    }

    /**
     * A direction on its own changes no screen. The caller must pass it to navigate, and
     * CheckResult lets lint catch a discarded result.
     */
    @NonNull
    @CheckResult
    public static NavDirections actionSplashToAccountAdd() {
        return NavGraphDirections.actionSplashToAccountAdd();
    }

    @NonNull
    @CheckResult
    public static NavDirections privacyHelpToOnlyWeb() {
        return NavGraphDirections.privacyHelpToOnlyWeb();
    }

    @NonNull
    @CheckResult
    public static NavDirections actionSplashToMain() {
        return NavGraphDirections.actionSplashToMain();
    }

    /**
     * The argument must be non-null and is handed straight through. The caller gets the generated
     * SplashToCompose type instead of the wider interface.
     */
    @NonNull
    @CheckResult
    public static NavGraphDirections.SplashToCompose splashToCompose(
            @NonNull ComposeMessageInfo composeMessageInfo) {
        return NavGraphDirections.splashToCompose(composeMessageInfo);
    }

    @NonNull
    @CheckResult
    public static NavDirections toPreAccountOptions() {
        return NavGraphDirections.toPreAccountOptions();
    }

    @NonNull
    @CheckResult
    public static NavDirections conversationToNotifyList() {
        return NavGraphDirections.conversationToNotifyList();
    }

    @NonNull
    @CheckResult
    public static NavDirections userPrivacyToWeb() {
        return NavGraphDirections.userPrivacyToWeb();
    }

    @NonNull
    @CheckResult
    public static NavDirections accountOptionToMain() {
        return NavGraphDirections.accountOptionToMain();
    }

    @NonNull
    @CheckResult
    public static NavDirections accountOptionToEditSignature() {
        return NavGraphDirections.accountOptionToEditSignature();
    }

    @NonNull
    @CheckResult
    public static NavDirections accountSendToSignature() {
        return NavGraphDirections.accountSendToSignature();
    }

    @NonNull
    @CheckResult
    public static NavDirections accountOptionToOnlyImage() {
        return NavGraphDirections.accountOptionToOnlyImage();
    }

    /**
     * Account-option actions take no arguments. The account in question must reach the destination
     * through other means.
     */
    @NonNull
    @CheckResult
    public static NavDirections accountOptionToMailboxSync() {
        return NavGraphDirections.accountOptionToMailboxSync();
    }

    /**
     * Delegates unchanged to the graph's mailbox-sync-to-set action, as every method above does.
     */
    @NonNull
    @CheckResult
    public static NavDirections mailboxSyncToMailboxSet() {
        return NavGraphDirections.mailboxSyncToMailboxSet();
    }
}
