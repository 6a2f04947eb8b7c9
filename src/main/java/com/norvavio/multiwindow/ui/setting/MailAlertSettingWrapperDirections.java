/*
 * Gives one screen static factories for navigation actions by forwarding each call to the
 * same-named method on NavGraphDirections, the non-mobile graph. It covers only a subset of
 * actions: splash, privacy, account option, signature and mailbox sync. Nothing is stored and the
 * results are returned unchanged.
 */
package com.norvavio.multiwindow.ui.setting;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.android.email.NavGraphDirections;
import com.norvavio.multiwindow.bean.ComposeMessageInfo;

/**
 * Used only through its static methods; it holds no state that calls could share.
 */
public class MailAlertSettingWrapperDirections {
    /**
     * Private constructor so no instance can be made.
     */
    private MailAlertSettingWrapperDirections() {
    }

    /**
     * The returned direction does nothing until it is passed to a NavController's navigate.
     * CheckResult lets lint flag a call whose result is ignored.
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
     * The ComposeMessageInfo is required and passed through unchanged. The typed SplashToCompose
     * result keeps the generated class visible to callers.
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

    @NonNull
    @CheckResult
    public static NavDirections accountOptionToMailboxSync() {
        return NavGraphDirections.accountOptionToMailboxSync();
    }

    /**
     * Last action here. It forwards with no arguments, so a selected folder has to reach the
     * destination some other way.
     */
    @NonNull
    @CheckResult
    public static NavDirections mailboxSyncToMailboxSet() {
        return NavGraphDirections.mailboxSyncToMailboxSet();
    }
}
