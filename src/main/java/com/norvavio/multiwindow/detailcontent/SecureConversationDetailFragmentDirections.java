package com.norvavio.multiwindow.detailcontent;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.norvavio.multiwindow.bean.ComposeMessageInfo;

import directions.NavActions;

/**
 * Navigation entry points for this screen. Each method forwards to the NavActions method of the
 * same name and adds no arguments or options of its own.
 */
public class SecureConversationDetailFragmentDirections {
    /**
     * Holds only static methods; the private constructor prevents instances.
     */
    private SecureConversationDetailFragmentDirections() {
    }

    /**
     * All the plain actions return NavDirections and take no arguments, so callers can pass the
     * result straight to a NavController.
     */
    @NonNull
    public static NavDirections accountEmailFilter() {
        return NavActions.accountEmailFilter();
    }

    @NonNull
    public static NavDirections accountEmailFilterCreate() {
        return NavActions.accountEmailFilterCreate();
    }

    @NonNull
    public static NavDirections accountOptionToEditSignature() {
        return NavActions.accountOptionToEditSignature();
    }

    @NonNull
    public static NavDirections accountOptionToMailboxSync() {
        return NavActions.accountOptionToMailboxSync();
    }

    @NonNull
    public static NavDirections accountOptionToMain() {
        return NavActions.accountOptionToMain();
    }

    @NonNull
    public static NavDirections accountOptionToOnlyImage() {
        return NavActions.accountOptionToOnlyImage();
    }

    @NonNull
    public static NavDirections accountReceiveToMailboxSync() {
        return NavActions.accountReceiveToMailboxSync();
    }

    @NonNull
    public static NavDirections accountSendToSignature() {
        return NavActions.accountSendToSignature();
    }

    @NonNull
    public static NavDirections accountSetToMailProcess() {
        return NavActions.accountSetToMailProcess();
    }

    @NonNull
    public static NavDirections accountSetToOnlyWeb() {
        return NavActions.accountSetToOnlyWeb();
    }

    @NonNull
    public static NavDirections accountSetToReceive() {
        return NavActions.accountSetToReceive();
    }

    @NonNull
    public static NavDirections accountSetToSend() {
        return NavActions.accountSetToSend();
    }

    @NonNull
    public static NavDirections accountSetToServerSet() {
        return NavActions.accountSetToServerSet();
    }

    @NonNull
    public static NavDirections accountSetToServiceWeb() {
        return NavActions.accountSetToServiceWeb();
    }

    @NonNull
    public static NavDirections actionConversationListToSearch() {
        return NavActions.actionConversationListToSearch();
    }

    @NonNull
    public static NavDirections actionMainToAccountAdd() {
        return NavActions.actionMainToAccountAdd();
    }

    @NonNull
    public static NavDirections actionSettingsToServerSetup() {
        return NavActions.actionSettingsToServerSetup();
    }

    @NonNull
    public static NavDirections actionSidebarToAccountList() {
        return NavActions.actionSidebarToAccountList();
    }

    @NonNull
    public static NavDirections actionSidebarToContactList() {
        return NavActions.actionSidebarToContactList();
    }

    @NonNull
    public static NavDirections actionSplashToAccountAdd() {
        return NavActions.actionSplashToAccountAdd();
    }

    @NonNull
    public static NavDirections actionSplashToMain() {
        return NavActions.actionSplashToMain();
    }

    @NonNull
    public static NavDirections alertListToSetting() {
        return NavActions.alertListToSetting();
    }

    @NonNull
    public static NavDirections conversationToNotifyList() {
        return NavActions.conversationToNotifyList();
    }

    @NonNull
    public static NavDirections editSignatureToAccountOption() {
        return NavActions.editSignatureToAccountOption();
    }

    @NonNull
    public static NavDirections editSignatureToSend() {
        return NavActions.editSignatureToSend();
    }

    /**
     * Unlike the plain actions, this one takes the message to compose and returns the
     * ComposeAction type rather than plain NavDirections.
     */
    @NonNull
    public static NavActions.ComposeAction launchCompose(@NonNull ComposeMessageInfo composeMsg) {
        return NavActions.launchCompose(composeMsg);
    }

    @NonNull
    public static NavDirections localFolderCreate() {
        return NavActions.localFolderCreate();
    }

    @NonNull
    public static NavDirections mailboxSyncToMailboxSet() {
        return NavActions.mailboxSyncToMailboxSet();
    }

    @NonNull
    public static NavDirections notificationToAlertList() {
        return NavActions.notificationToAlertList();
    }

    @NonNull
    public static NavDirections privacyHelpToAbout() {
        return NavActions.privacyHelpToAbout();
    }

    @NonNull
    public static NavDirections privacyHelpToOnlyWeb() {
        return NavActions.privacyHelpToOnlyWeb();
    }

    @NonNull
    public static NavDirections privacyHelpToPrivacy() {
        return NavActions.privacyHelpToPrivacy();
    }

    @NonNull
    public static NavDirections privacyToOnlyWeb() {
        return NavActions.privacyToOnlyWeb();
    }

    @NonNull
    public static NavDirections privacyToUserPrivacy() {
        return NavActions.privacyToUserPrivacy();
    }

    @NonNull
    public static NavDirections serverSetToSmimeSet() {
        return NavActions.serverSetToSmimeSet();
    }

    @NonNull
    public static NavDirections settingToAddAccount() {
        return NavActions.settingToAddAccount();
    }

    @NonNull
    public static NavDirections smimeSetToServerSet() {
        return NavActions.smimeSetToServerSet();
    }

    /**
     * Takes the message info like launchCompose, but returns the separate SplashComposeAction type
     * from NavActions.
     */
    @NonNull
    public static NavActions.SplashComposeAction splashToCompose(@NonNull ComposeMessageInfo composeMsg) {
        return NavActions.splashToCompose(composeMsg);
    }

    @NonNull
    public static NavDirections toPreAccountOptions() {
        return NavActions.toPreAccountOptions();
    }

    @NonNull
    public static NavDirections userPrivacyToWeb() {
        return NavActions.userPrivacyToWeb();
    }
}
