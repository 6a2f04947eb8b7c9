/*
 * Passes each static call straight to the method of the same name on NavGraphMobileDirections and
 * returns that result unchanged, so this class offers the shared graph's navigation actions under
 * its own name. It keeps no fields and cannot be instantiated, so no call depends on another or on
 * call order. Nearly all methods take no arguments and return a NavDirections; splashToCompose and
 * launchCompose take a ComposeMessageInfo and return the graph's typed action.
 */
package com.norvavio.multiwindow.ui.setting;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.android.email.NavGraphMobileDirections;
import com.norvavio.multiwindow.bean.ComposeMessageInfo;

public class PrivacySettingWrapperDirections {
    /**
     * The constructor is private and empty; the class holds only static forwarders.
     */
    private PrivacySettingWrapperDirections() {
    }

    /**
     * NonNull here restates the graph method's promise, because the value is returned without
     * being looked at.
     */
    @NonNull
    public static NavDirections actionSplashToAccountAdd() {
        // The returned NavDirections carries the action id and any arguments; the caller can hand
        // it to a NavController to navigate.
        return NavGraphMobileDirections.actionSplashToAccountAdd();
    }

    @NonNull
    public static NavDirections actionSplashToMain() {
        return NavGraphMobileDirections.actionSplashToMain();
    }

    @NonNull
    public static NavGraphMobileDirections.SplashToCompose splashToCompose(
            @NonNull ComposeMessageInfo composeMessageInfo) {
        // The annotation on the argument is not enforced here; whatever the caller passes, null
        // included, goes to the graph method.
        return NavGraphMobileDirections.splashToCompose(composeMessageInfo);
    }

    @NonNull
    public static NavDirections actionConversationListToSearch() {
        return NavGraphMobileDirections.actionConversationListToSearch();
    }

    @NonNull
    public static NavGraphMobileDirections.LaunchCompose launchCompose(
            @NonNull ComposeMessageInfo composeMessageInfo) {
        // Same pass-through as splashToCompose, with the argument forwarded untouched.
        return NavGraphMobileDirections.launchCompose(composeMessageInfo);
    }

    @NonNull
    public static NavDirections actionSidebarToAccountList() {
        return NavGraphMobileDirections.actionSidebarToAccountList();
    }

    @NonNull
    public static NavDirections actionSidebarToContactList() {
        return NavGraphMobileDirections.actionSidebarToContactList();
    }

    /**
     * No-argument forwarders like this one cache nothing, so each call asks the graph method
     * again.
     */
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

    /**
     * Reaches server settings from account settings; actionSettingsToServerSetup below is a
     * separate graph method for another route there.
     */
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

    /**
     * This and smimeSetToServerSet cover the two directions between the same pair of screens as
     * separate methods.
     */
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

    /**
     * The privacy help actions are forwarded like every other; the class adds no logic beyond the
     * call.
     */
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
        // Renaming or removing an action on the graph class makes the matching forwarder here fail
        // to compile, so both must change together.
        return NavGraphMobileDirections.privacyToUserPrivacy();
    }
}
