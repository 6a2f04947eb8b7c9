/*
 * Static factories that return NavDirections objects, each pairing an action id with its
 * arguments, for navigating away from the conversation detail screen. The action ids all belong to
 * the shared mobile graph, so the same actions resolve from any screen in that graph. Most
 * factories take no input and return the plain NavDirections interface. The two compose entries
 * take a ComposeMessageInfo and return NavGraphMobileDirections' own concrete types, so callers
 * can reach their typed arguments.
 */
package com.norvavio.multiwindow.detailcontent;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.norvavio.multiwindow.bean.ComposeMessageInfo;

import com.android.email.NavGraphMobileDirections;

/**
 * Navigation entry points for this screen. Each method forwards to the NavGraphMobileDirections method of the
 * same name and adds no arguments or options of its own.
 */
public class SecureConversationDetailFragmentDirections {
    /**
     * Private and empty, so the class only serves as a holder of static factories and is never
     * instantiated.
     */
    private SecureConversationDetailFragmentDirections() {
    }

    @NonNull
    public static NavDirections accountEmailFilter() {
        // The returned object carries no arguments; the action's destination and options come
        // entirely from the graph definition.
        return NavGraphMobileDirections.accountEmailFilter();
    }

    @NonNull
    public static NavDirections accountEmailFilterCreate() {
        return NavGraphMobileDirections.accountEmailFilterCreate();
    }

    @NonNull
    public static NavDirections accountOptionToEditSignature() {
        return NavGraphMobileDirections.accountOptionToEditSignature();
    }

    @NonNull
    public static NavDirections accountOptionToMailboxSync() {
        return NavGraphMobileDirections.accountOptionToMailboxSync();
    }

    @NonNull
    public static NavDirections accountOptionToMain() {
        // Like the other account entries, it adds nothing to what the shared graph already
        // declares for this action.
        return NavGraphMobileDirections.accountOptionToMain();
    }

    @NonNull
    public static NavDirections accountOptionToOnlyImage() {
        return NavGraphMobileDirections.accountOptionToOnlyImage();
    }

    @NonNull
    public static NavDirections accountReceiveToMailboxSync() {
        return NavGraphMobileDirections.accountReceiveToMailboxSync();
    }

    @NonNull
    public static NavDirections accountSendToSignature() {
        return NavGraphMobileDirections.accountSendToSignature();
    }

    @NonNull
    public static NavDirections accountSetToMailProcess() {
        return NavGraphMobileDirections.accountSetToMailProcess();
    }

    @NonNull
    public static NavDirections accountSetToOnlyWeb() {
        return NavGraphMobileDirections.accountSetToOnlyWeb();
    }

    @NonNull
    public static NavDirections accountSetToReceive() {
        return NavGraphMobileDirections.accountSetToReceive();
    }

    @NonNull
    public static NavDirections accountSetToSend() {
        return NavGraphMobileDirections.accountSetToSend();
    }

    @NonNull
    public static NavDirections accountSetToServerSet() {
        return NavGraphMobileDirections.accountSetToServerSet();
    }

    @NonNull
    public static NavDirections accountSetToServiceWeb() {
        return NavGraphMobileDirections.accountSetToServiceWeb();
    }

    @NonNull
    public static NavDirections actionConversationListToSearch() {
        return NavGraphMobileDirections.actionConversationListToSearch();
    }

    @NonNull
    public static NavDirections actionMainToAccountAdd() {
        return NavGraphMobileDirections.actionMainToAccountAdd();
    }

    @NonNull
    public static NavDirections actionSettingsToServerSetup() {
        return NavGraphMobileDirections.actionSettingsToServerSetup();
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
    public static NavDirections actionSplashToAccountAdd() {
        return NavGraphMobileDirections.actionSplashToAccountAdd();
    }

    @NonNull
    public static NavDirections actionSplashToMain() {
        return NavGraphMobileDirections.actionSplashToMain();
    }

    @NonNull
    public static NavDirections alertListToSetting() {
        return NavGraphMobileDirections.alertListToSetting();
    }

    @NonNull
    public static NavDirections conversationToNotifyList() {
        return NavGraphMobileDirections.conversationToNotifyList();
    }

    @NonNull
    public static NavDirections editSignatureToAccountOption() {
        return NavGraphMobileDirections.editSignatureToAccountOption();
    }

    @NonNull
    public static NavDirections editSignatureToSend() {
        return NavGraphMobileDirections.editSignatureToSend();
    }

    /**
     * composeMsg is annotated non-null and passed unchanged. The concrete LaunchCompose return
     * type keeps the message argument reachable for callers.
     */
    @NonNull
    public static NavGraphMobileDirections.LaunchCompose launchCompose(@NonNull ComposeMessageInfo composeMsg) {
        return NavGraphMobileDirections.launchCompose(composeMsg);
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
    public static NavDirections notificationToAlertList() {
        return NavGraphMobileDirections.notificationToAlertList();
    }

    @NonNull
    public static NavDirections privacyHelpToAbout() {
        return NavGraphMobileDirections.privacyHelpToAbout();
    }

    @NonNull
    public static NavDirections privacyHelpToOnlyWeb() {
        return NavGraphMobileDirections.privacyHelpToOnlyWeb();
    }

    @NonNull
    public static NavDirections privacyHelpToPrivacy() {
        return NavGraphMobileDirections.privacyHelpToPrivacy();
    }

    @NonNull
    public static NavDirections privacyToOnlyWeb() {
        return NavGraphMobileDirections.privacyToOnlyWeb();
    }

    @NonNull
    public static NavDirections privacyToUserPrivacy() {
        return NavGraphMobileDirections.privacyToUserPrivacy();
    }

    @NonNull
    public static NavDirections serverSetToSmimeSet() {
        return NavGraphMobileDirections.serverSetToSmimeSet();
    }

    @NonNull
    public static NavDirections settingToAddAccount() {
        return NavGraphMobileDirections.settingToAddAccount();
    }

    @NonNull
    public static NavDirections smimeSetToServerSet() {
        return NavGraphMobileDirections.smimeSetToServerSet();
    }

    /**
     * Takes the message info like launchCompose, but returns the separate SplashComposeAction type
     * from NavGraphMobileDirections.
     */
    @NonNull
    public static NavGraphMobileDirections.SplashToCompose splashToCompose(@NonNull ComposeMessageInfo composeMsg) {
        // composeMsg is passed unchanged, so the same message info can start compose from either
        // entry.
        return NavGraphMobileDirections.splashToCompose(composeMsg);
    }

    @NonNull
    public static NavDirections toPreAccountOptions() {
        // Returns the shared graph's directions unchanged, with no arguments added.
        return NavGraphMobileDirections.toPreAccountOptions();
    }

    @NonNull
    public static NavDirections userPrivacyToWeb() {
        // Like every factory here, it returns a fresh directions object from the shared graph and
        // keeps no state in this class.
        return NavGraphMobileDirections.userPrivacyToWeb();
    }
}
