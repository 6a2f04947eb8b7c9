/*
 * Hands each static call on to the method of the same name on NavGraphMobileDirections and returns
 * that method's result as is, making the shared graph's navigation actions reachable through this
 * class. With no fields and a private constructor, it has no instances and no state, so its
 * methods can be called in any order. All but the two compose methods are argument-free and return
 * NavDirections; splashToCompose and launchCompose accept a ComposeMessageInfo and return the
 * graph's typed action.
 */
package com.norvavio.multiwindow.ui.setting;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.android.email.NavGraphMobileDirections;
import com.norvavio.multiwindow.bean.ComposeMessageInfo;

public class ServiceWebViewFragmentDirections {
    /**
     * The private, empty constructor stops instantiation; only the static methods are meant for
     * use.
     */
    private ServiceWebViewFragmentDirections() {
    }

    /**
     * The NonNull return relies entirely on the graph method, since this method returns its value
     * unchecked.
     */
    @NonNull
    public static NavDirections actionSplashToAccountAdd() {
        // A NavDirections holds an action id plus an argument bundle, ready for a NavController to
        // act on.
        return NavGraphMobileDirections.actionSplashToAccountAdd();
    }

    @NonNull
    public static NavDirections actionSplashToMain() {
        return NavGraphMobileDirections.actionSplashToMain();
    }

    @NonNull
    public static NavGraphMobileDirections.SplashToCompose splashToCompose(
            @NonNull ComposeMessageInfo composeMessageInfo) {
        // Nothing here checks the argument despite the annotation; it reaches the graph method
        // exactly as passed.
        return NavGraphMobileDirections.splashToCompose(composeMessageInfo);
    }

    @NonNull
    public static NavDirections actionConversationListToSearch() {
        return NavGraphMobileDirections.actionConversationListToSearch();
    }

    @NonNull
    public static NavGraphMobileDirections.LaunchCompose launchCompose(
            @NonNull ComposeMessageInfo composeMessageInfo) {
        // Mirrors splashToCompose: the message info is forwarded without change.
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
     * Like every no-argument method here, this stores nothing and simply asks the graph method on
     * each call.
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
     * Server settings are also reached by actionSettingsToServerSetup further down, which calls a
     * different graph method.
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
     * Each direction between these two screens has its own method; smimeSetToServerSet is the
     * reverse.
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
     * The privacy help actions follow the same one-line forwarding as the rest of the class.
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
        // If the graph class renames or drops this action, this forwarder no longer compiles and
        // has to be updated to match.
        return NavGraphMobileDirections.privacyToUserPrivacy();
    }
}
