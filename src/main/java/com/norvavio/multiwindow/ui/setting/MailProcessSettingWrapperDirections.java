/*
 * Exposes navigation actions as static methods, each returning the NavDirections object built by
 * the same-named method of the generated NavGraphMobileDirections class. Nothing is stored and no
 * method depends on another, so any direction can be requested at any time and in any order, then
 * passed to a NavController. Two methods take a ComposeMessageInfo and return the typed direction
 * classes that carry it. Every other method takes no arguments and returns the plain NavDirections
 * interface. Because each method is a one-line pass-through, a destination renamed or removed in
 * the navigation graph has to be changed or removed here too, or this class stops compiling.
 */
package com.norvavio.multiwindow.ui.setting;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.android.email.NavGraphMobileDirections;
import com.norvavio.multiwindow.bean.ComposeMessageInfo;

/**
 * Every member is static and forwards to the same-named generated method, returning its result
 * without change, so the action id and arguments are exactly those the generated class produces.
 */
public class MailProcessSettingWrapperDirections {
    /**
     * Private and empty so the holder cannot be instantiated; there is no instance state to
     * initialise.
     */
    private MailProcessSettingWrapperDirections() {
    }

    /**
     * Takes no input, so the returned direction carries only what the generated method builds,
     * with nothing added by this call.
     */
    @NonNull
    public static NavDirections actionSplashToAccountAdd() {
        return NavGraphMobileDirections.actionSplashToAccountAdd();
    }

    @NonNull
    public static NavDirections actionSplashToMain() {
        return NavGraphMobileDirections.actionSplashToMain();
    }

    /**
     * Keeps the concrete SplashToCompose return type instead of widening it to NavDirections, so
     * callers get the same class the generated code declares. The info object is handed through
     * unchanged, and the NonNull annotation marks a null argument as a caller error.
     */
    @NonNull
    public static NavGraphMobileDirections.SplashToCompose splashToCompose(
            @NonNull ComposeMessageInfo info) {
        return NavGraphMobileDirections.splashToCompose(info);
    }

    @NonNull
    public static NavDirections actionConversationListToSearch() {
        return NavGraphMobileDirections.actionConversationListToSearch();
    }

    /**
     * Same pattern as splashToCompose: the message info goes straight to the generated method, and
     * the LaunchCompose type is preserved for the caller.
     */
    @NonNull
    public static NavGraphMobileDirections.LaunchCompose launchCompose(
            @NonNull ComposeMessageInfo composeMessageInfo) {
        return NavGraphMobileDirections.launchCompose(composeMessageInfo);
    }

    /**
     * The no-argument methods from here on all follow one shape, a single call to the generated
     * method of the same name, so adding one means copying that shape with the matching generated
     * name.
     */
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

    /**
     * None of the account-settings actions below take arguments, so data a target screen needs
     * travels another way, such as the saved-state values that MailboxSettingFragment reads from
     * the shared ApplicationViewModel.
     */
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

    /**
     * The one method with the actionSettings prefix; it delegates like the rest, and only the
     * generated name decides which action id it yields.
     */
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
