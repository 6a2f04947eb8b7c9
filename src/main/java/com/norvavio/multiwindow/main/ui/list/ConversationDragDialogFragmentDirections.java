/*
 * Static factory for navigation actions used from the conversation drag dialog. Every method
 * forwards to the matching factory on NavGraphMobileDirections and returns its result unchanged,
 * so action ids and arguments are whatever the global navigation graph defines. Callers pass the
 * result to a NavController's navigate method. The two compose routes take a ComposeMessageInfo
 * and return the graph's typed directions carrying it, and every other method takes no arguments.
 */
package com.norvavio.multiwindow.main.ui.list;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.android.email.NavGraphMobileDirections;
import com.android.email.NavGraphMobileDirections.LaunchCompose;
import com.android.email.NavGraphMobileDirections.SplashToCompose;
import com.norvavio.multiwindow.bean.ComposeMessageInfo;

/**
 * ConversationListFragmentDirections exposes the same set of forwards, so an action added to the
 * graph is reachable through either class only once a method is added there.
 */
public class ConversationDragDialogFragmentDirections {
    /**
     * Private so the class is never instantiated and the static methods are its only entry points.
     */
    private ConversationDragDialogFragmentDirections() {
    }

    @NonNull
    public static NavDirections actionSplashToAccountAdd() {
        // Nothing is built here; changing where a no-argument route leads means changing the
        // navigation graph, not this method.
        return NavGraphMobileDirections.actionSplashToAccountAdd();
    }

    @NonNull
    public static NavDirections actionSplashToMain() {
        return NavGraphMobileDirections.actionSplashToMain();
    }

    @NonNull
    public static SplashToCompose splashToCompose(@NonNull ComposeMessageInfo info) {
        return NavGraphMobileDirections.splashToCompose(info);
    }

    @NonNull
    public static NavDirections actionConversationListToSearch() {
        return NavGraphMobileDirections.actionConversationListToSearch();
    }

    /**
     * Same pass-through as splashToCompose, but the graph returns its LaunchCompose type, so
     * callers get that class rather than plain NavDirections.
     */
    @NonNull
    public static LaunchCompose launchCompose(@NonNull ComposeMessageInfo info) {
        return NavGraphMobileDirections.launchCompose(info);
    }

    @NonNull
    public static NavDirections actionSidebarToAccountList() {
        return NavGraphMobileDirections.actionSidebarToAccountList();
    }

    @NonNull
    public static NavDirections actionSidebarToContactList() {
        return NavGraphMobileDirections.actionSidebarToContactList();
    }

    @NonNull
    public static NavDirections toPreAccountOptions() {
        return NavGraphMobileDirections.toPreAccountOptions();
    }

    @NonNull
    public static NavDirections actionMainToAccountAdd() {
        return NavGraphMobileDirections.actionMainToAccountAdd();
    }

    @NonNull
    public static NavDirections conversationToNotifyList() {
        return NavGraphMobileDirections.conversationToNotifyList();
    }

    @NonNull
    public static NavDirections settingToAddAccount() {
        return NavGraphMobileDirections.settingToAddAccount();
    }

    @NonNull
    public static NavDirections userPrivacyToWeb() {
        return NavGraphMobileDirections.userPrivacyToWeb();
    }

    @NonNull
    public static NavDirections accountOptionToMain() {
        return NavGraphMobileDirections.accountOptionToMain();
    }

    @NonNull
    public static NavDirections accountOptionToEditSignature() {
        return NavGraphMobileDirections.accountOptionToEditSignature();
    }

    @NonNull
    public static NavDirections accountOptionToOnlyImage() {
        return NavGraphMobileDirections.accountOptionToOnlyImage();
    }

    @NonNull
    public static NavDirections accountOptionToMailboxSync() {
        return NavGraphMobileDirections.accountOptionToMailboxSync();
    }

    @NonNull
    public static NavDirections accountSetToSend() {
        return NavGraphMobileDirections.accountSetToSend();
    }

    @NonNull
    public static NavDirections accountSetToReceive() {
        return NavGraphMobileDirections.accountSetToReceive();
    }

    @NonNull
    public static NavDirections accountSetToMailProcess() {
        return NavGraphMobileDirections.accountSetToMailProcess();
    }

    @NonNull
    public static NavDirections accountSetToServerSet() {
        return NavGraphMobileDirections.accountSetToServerSet();
    }

    @NonNull
    public static NavDirections accountSetToOnlyWeb() {
        return NavGraphMobileDirections.accountSetToOnlyWeb();
    }

    @NonNull
    public static NavDirections accountSetToServiceWeb() {
        return NavGraphMobileDirections.accountSetToServiceWeb();
    }

    @NonNull
    public static NavDirections accountSendToSignature() {
        return NavGraphMobileDirections.accountSendToSignature();
    }

    @NonNull
    public static NavDirections editSignatureToSend() {
        return NavGraphMobileDirections.editSignatureToSend();
    }

    @NonNull
    public static NavDirections editSignatureToAccountOption() {
        return NavGraphMobileDirections.editSignatureToAccountOption();
    }

    @NonNull
    public static NavDirections accountReceiveToMailboxSync() {
        return NavGraphMobileDirections.accountReceiveToMailboxSync();
    }

    @NonNull
    public static NavDirections accountEmailFilter() {
        return NavGraphMobileDirections.accountEmailFilter();
    }

    @NonNull
    public static NavDirections accountEmailFilterCreate() {
        return NavGraphMobileDirections.accountEmailFilterCreate();
    }

    @NonNull
    public static NavDirections localFolderCreate() {
        return NavGraphMobileDirections.localFolderCreate();
    }

    @NonNull
    public static NavDirections mailboxSyncToMailboxSet() {
        return NavGraphMobileDirections.mailboxSyncToMailboxSet();
    }

    @NonNull
    public static NavDirections serverSetToSmimeSet() {
        return NavGraphMobileDirections.serverSetToSmimeSet();
    }

    @NonNull
    public static NavDirections actionSettingsToServerSetup() {
        return NavGraphMobileDirections.actionSettingsToServerSetup();
    }

    @NonNull
    public static NavDirections smimeSetToServerSet() {
        return NavGraphMobileDirections.smimeSetToServerSet();
    }

    @NonNull
    public static NavDirections notificationToAlertList() {
        return NavGraphMobileDirections.notificationToAlertList();
    }

    @NonNull
    public static NavDirections alertListToSetting() {
        return NavGraphMobileDirections.alertListToSetting();
    }

    @NonNull
    public static NavDirections privacyHelpToPrivacy() {
        return NavGraphMobileDirections.privacyHelpToPrivacy();
    }

    @NonNull
    public static NavDirections privacyHelpToOnlyWeb() {
        return NavGraphMobileDirections.privacyHelpToOnlyWeb();
    }

    @NonNull
    public static NavDirections privacyHelpToAbout() {
        return NavGraphMobileDirections.privacyHelpToAbout();
    }

    @NonNull
    public static NavDirections privacyToOnlyWeb() {
        return NavGraphMobileDirections.privacyToOnlyWeb();
    }

    @NonNull
    public static NavDirections privacyToUserPrivacy() {
        return NavGraphMobileDirections.privacyToUserPrivacy();
    }
}
