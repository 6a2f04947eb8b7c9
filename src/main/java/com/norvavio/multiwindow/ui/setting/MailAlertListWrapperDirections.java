/*
 * Supplies the navigation actions this screen can pass to a NavController as static factory
 * methods. Each method forwards to the same-named method on NavGraphMobileDirections and changes
 * nothing. Most return a plain NavDirections. The two compose methods take a ComposeMessageInfo
 * and return the generated typed direction instead. No state is kept, so the methods can be called
 * in any order and from any screen that has a NavController.
 */
package com.norvavio.multiwindow.ui.setting;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.android.email.NavGraphMobileDirections;
import com.norvavio.multiwindow.bean.ComposeMessageInfo;

/**
 * Static-only holder; callers never create an instance and reach every action through the class
 * name.
 */
public class MailAlertListWrapperDirections {
    /**
     * Private so the class cannot be instantiated, because it has no instance members to use.
     */
    private MailAlertListWrapperDirections() {
    }

    /**
     * CheckResult makes lint warn when the returned direction is dropped. Building a direction
     * does not navigate; the caller must pass it to navigate for anything to happen.
     */
    @NonNull
    @CheckResult
    public static NavDirections actionSplashToAccountAdd() {
        return NavGraphMobileDirections.actionSplashToAccountAdd();
    }

    @NonNull
    @CheckResult
    public static NavDirections actionSplashToMain() {
        return NavGraphMobileDirections.actionSplashToMain();
    }

    /**
     * The message info is required and is handed straight through. The return type is the
     * generated SplashToCompose class rather than NavDirections, so callers keep its exact type.
     */
    @NonNull
    @CheckResult
    public static NavGraphMobileDirections.SplashToCompose splashToCompose(
            @NonNull ComposeMessageInfo composeMessageInfo) {
        return NavGraphMobileDirections.splashToCompose(composeMessageInfo);
    }

    @NonNull
    @CheckResult
    public static NavDirections actionConversationListToSearch() {
        return NavGraphMobileDirections.actionConversationListToSearch();
    }

    /**
     * Same pass-through as splashToCompose, but for the launch-compose action. The
     * ComposeMessageInfo must not be null.
     */
    @NonNull
    @CheckResult
    public static NavGraphMobileDirections.LaunchCompose launchCompose(
            @NonNull ComposeMessageInfo composeMessageInfo) {
        return NavGraphMobileDirections.launchCompose(composeMessageInfo);
    }

    /**
     * The sidebar actions take no arguments. Any destination options or back-stack behaviour come
     * from the graph action, not from this wrapper.
     */
    @NonNull
    @CheckResult
    public static NavDirections actionSidebarToAccountList() {
        return NavGraphMobileDirections.actionSidebarToAccountList();
    }

    @NonNull
    @CheckResult
    public static NavDirections actionSidebarToContactList() {
        return NavGraphMobileDirections.actionSidebarToContactList();
    }

    @NonNull
    @CheckResult
    public static NavDirections toPreAccountOptions() {
        return NavGraphMobileDirections.toPreAccountOptions();
    }

    @NonNull
    @CheckResult
    public static NavDirections actionMainToAccountAdd() {
        return NavGraphMobileDirections.actionMainToAccountAdd();
    }

    @NonNull
    @CheckResult
    public static NavDirections conversationToNotifyList() {
        return NavGraphMobileDirections.conversationToNotifyList();
    }

    @NonNull
    @CheckResult
    public static NavDirections settingToAddAccount() {
        return NavGraphMobileDirections.settingToAddAccount();
    }

    @NonNull
    @CheckResult
    public static NavDirections userPrivacyToWeb() {
        return NavGraphMobileDirections.userPrivacyToWeb();
    }

    /**
     * The account-option actions forward unchanged. Adding a new one means adding the matching
     * action to the graph so that NavGraphMobileDirections generates it.
     */
    @NonNull
    @CheckResult
    public static NavDirections accountOptionToMain() {
        return NavGraphMobileDirections.accountOptionToMain();
    }

    @NonNull
    @CheckResult
    public static NavDirections accountOptionToEditSignature() {
        return NavGraphMobileDirections.accountOptionToEditSignature();
    }

    @NonNull
    @CheckResult
    public static NavDirections accountOptionToOnlyImage() {
        return NavGraphMobileDirections.accountOptionToOnlyImage();
    }

    @NonNull
    @CheckResult
    public static NavDirections accountOptionToMailboxSync() {
        return NavGraphMobileDirections.accountOptionToMailboxSync();
    }

    /**
     * The account-settings group forwards with no arguments. Whatever a destination needs must
     * reach it some other way, such as shared view-model state.
     */
    @NonNull
    @CheckResult
    public static NavDirections accountSetToSend() {
        return NavGraphMobileDirections.accountSetToSend();
    }

    @NonNull
    @CheckResult
    public static NavDirections accountSetToReceive() {
        return NavGraphMobileDirections.accountSetToReceive();
    }

    @NonNull
    @CheckResult
    public static NavDirections accountSetToMailProcess() {
        return NavGraphMobileDirections.accountSetToMailProcess();
    }

    /**
     * This is a separate factory from actionSettingsToServerSetup further down. Each wraps its own
     * graph action, so changing one leaves the other unaffected.
     */
    @NonNull
    @CheckResult
    public static NavDirections accountSetToServerSet() {
        return NavGraphMobileDirections.accountSetToServerSet();
    }

    @NonNull
    @CheckResult
    public static NavDirections accountSetToOnlyWeb() {
        return NavGraphMobileDirections.accountSetToOnlyWeb();
    }

    @NonNull
    @CheckResult
    public static NavDirections accountSetToServiceWeb() {
        return NavGraphMobileDirections.accountSetToServiceWeb();
    }

    @NonNull
    @CheckResult
    public static NavDirections accountSendToSignature() {
        return NavGraphMobileDirections.accountSendToSignature();
    }

    /**
     * The signature actions forward the generated results untouched. None of them adds arguments
     * or validation.
     */
    @NonNull
    @CheckResult
    public static NavDirections editSignatureToSend() {
        return NavGraphMobileDirections.editSignatureToSend();
    }

    @NonNull
    @CheckResult
    public static NavDirections editSignatureToAccountOption() {
        return NavGraphMobileDirections.editSignatureToAccountOption();
    }

    @NonNull
    @CheckResult
    public static NavDirections accountReceiveToMailboxSync() {
        return NavGraphMobileDirections.accountReceiveToMailboxSync();
    }

    @NonNull
    @CheckResult
    public static NavDirections accountEmailFilter() {
        return NavGraphMobileDirections.accountEmailFilter();
    }

    @NonNull
    @CheckResult
    public static NavDirections accountEmailFilterCreate() {
        return NavGraphMobileDirections.accountEmailFilterCreate();
    }

    @NonNull
    @CheckResult
    public static NavDirections localFolderCreate() {
        return NavGraphMobileDirections.localFolderCreate();
    }

    @NonNull
    @CheckResult
    public static NavDirections mailboxSyncToMailboxSet() {
        return NavGraphMobileDirections.mailboxSyncToMailboxSet();
    }

    /**
     * This action and smimeSetToServerSet further down are separate wrappers around two graph
     * actions with opposite names.
     */
    @NonNull
    @CheckResult
    public static NavDirections serverSetToSmimeSet() {
        return NavGraphMobileDirections.serverSetToSmimeSet();
    }

    @NonNull
    @CheckResult
    public static NavDirections actionSettingsToServerSetup() {
        return NavGraphMobileDirections.actionSettingsToServerSetup();
    }

    @NonNull
    @CheckResult
    public static NavDirections smimeSetToServerSet() {
        return NavGraphMobileDirections.smimeSetToServerSet();
    }

    /**
     * The alert-list actions take no arguments, so nothing about the selected account travels with
     * them.
     */
    @NonNull
    @CheckResult
    public static NavDirections notificationToAlertList() {
        return NavGraphMobileDirections.notificationToAlertList();
    }

    @NonNull
    @CheckResult
    public static NavDirections alertListToSetting() {
        return NavGraphMobileDirections.alertListToSetting();
    }

    /**
     * The privacy-help and privacy actions end the list. Like every other method here, each one
     * only delegates.
     */
    @NonNull
    @CheckResult
    public static NavDirections privacyHelpToPrivacy() {
        return NavGraphMobileDirections.privacyHelpToPrivacy();
    }

    @NonNull
    @CheckResult
    public static NavDirections privacyHelpToOnlyWeb() {
        return NavGraphMobileDirections.privacyHelpToOnlyWeb();
    }

    @NonNull
    @CheckResult
    public static NavDirections privacyHelpToAbout() {
        return NavGraphMobileDirections.privacyHelpToAbout();
    }

    @NonNull
    @CheckResult
    public static NavDirections privacyToOnlyWeb() {
        return NavGraphMobileDirections.privacyToOnlyWeb();
    }

    @NonNull
    @CheckResult
    public static NavDirections privacyToUserPrivacy() {
        return NavGraphMobileDirections.privacyToUserPrivacy();
    }
}
