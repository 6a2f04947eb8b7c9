/*
 * Drives the email main screen. It decides which of three list fragments (message list, attachment
 * list or account selection) sits in the activity's content area, keeps the MessageListContext
 * that names the shown account and mailbox, and answers the list fragments' callbacks. Navigation
 * runs through switchAccount or openListAndMessage, which set the list context and then call
 * openMessageListContext; that picks a fragment and hands it to showFragment, which builds one
 * transaction and keeps the three fragment fields in step through onInstallFragment and
 * onUninstallFragment. Sync and send results arrive in onSyncError and onSendResult and become
 * dialogs, toasts or items in a top toast whose visibility is refreshed through a Handler. The
 * activity must call onActivityViewReady before onActivityCreated, because the latter uses the
 * action bar controller built by the former.
 */
package com.android.email.activity;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.email.Email;
import com.android.email.EmailDelayWork;
import com.android.email.MessageCardListContext;
import com.android.email.MessageListContext;
import com.android.email.MessagingExceptionStrings;
import com.android.email.MzUtility;
import com.android.email.Preferences;
import com.android.email.R;
import com.android.email.RefreshManager;
import com.android.email.RequireManualSyncDialog;
import com.android.email.activity.setup.AccountSecurity;
import com.android.email.activity.setup.CustomBlackLists;
import com.android.email.activity.setup.EmailSettings;
import com.android.email.activity.setup.OAuthAuthenticationActivity;
import com.android.email.view.TopToastView;
import com.android.emailcommon.Logging;
import com.android.emailcommon.mail.AuthenticationFailedException;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.status.AccountThreadManager;
import com.android.emailcommon.utility.EmailAsyncTask;
import com.android.emailcommon.utility.LogUtils;
import com.android.emailcommon.utility.UsageStatsManager;
import com.android.emailcommon.utility.Utility;
import com.google.common.base.Objects;

import flyme.support.v7.app.AlertDialog;
import flyme.support.v7.app.AppCompatActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Set;

import org.joor.Reflect;

/**
 * UI Controller for {@link EmailActivity}. It installs the list fragments, handles the options
 * menu and shows the error dialogs and the top toast.
 *
 * Use {@link #getInstalledFragment()} to access list fragments.
 */
public class UIController implements
        MessageListFragment.Callback, AttachmentListFragment.Callback {

    /**
     * Owning activity; used as the Context for every lookup, to start other activities and for the
     * reflective isResumed checks before dialogs and toasts.
     */
    final EmailActivity activity;

    /**
     * The activity's support fragment manager; every transaction and every tag lookup in this
     * class goes through it.
     */
    final FragmentManager fragmentManager;

    // Mailbox IDs of the message list fragments that are hidden.
    private ArrayList<Integer> hiddenFragmentIds = null;
    /**
     * Non-null only between installAttachmentListFragment and uninstallAttachmentList; while it is
     * set the top toast is kept hidden by the handler.
     */
    private AttachmentListFragment attachmentListFragment = null;
    /**
     * Non-null while the account selection pane is installed; getInstalledFragment checks it
     * first, so it takes precedence over the lists beneath it.
     */
    private AccountSelectionFragment accountSelectionFragment = null;
    // == null when MessageListFragment is not installed.
    private MessageListFragment messageListFragment = null;
    /**
     * Null until onActivityViewReady runs; the title setters and onRefreshing check for null,
     * onActivityCreated does not.
     */
    protected ActionBarController actionBarController = null;
    /**
     * Process-wide singleton; refreshListener is registered in onActivityCreated and must be
     * unregistered in onActivityDestroy because the manager outlives the activity.
     */
    final RefreshManager refreshManager;
    /**
     * Created in onActivityCreated; callers check for null because resume and account switches can
     * come before that.
     */
    private NfcHandler nfcHandler;

    /**
     * Account and mailbox currently shown; null means no account, for which getAccountId reports
     * -1. Written to and read from the saved instance state bundle.
     */
    protected MessageListContext listContext;
    /**
     * The menu item fields stay null until createOptionsMenu has run; setNormalMode uses them
     * without checks.
     */
    private MenuItem newMenuItem;
    private MenuItem vipMenuItem;
    private MenuItem editMenuItem;
    private MenuItem editDoneMenuItem;
    private MenuItem settingsMenuItem;
    private MenuItem blacklistMenuItem;

    // Tasks cancelled in onActivityDestroy.
    final EmailAsyncTask.Tracker tracker = new EmailAsyncTask.Tracker();

    /**
     * Created in onActivityCreated and cancelled in onActivityDestroy.
     */
    private EmailDelayWork delayWork;
    /**
     * The one dialog this controller tracks; the show methods check isShowing so a second dialog
     * is not stacked on it, and onActivityDestroy dismisses it.
     */
    protected AlertDialog dialog;
    /**
     * Account the tracked dialog was last opened for by showSendFailedDialog or
     * showAccountConfirmDialog: a repeat for the same account keeps the open dialog, another
     * account replaces it.
     */
    protected long dialogAccountId;
    /**
     * Set when the OAuth dialog is dismissed; showOauthFailedDialog will not reopen within 1200 ms
     * of it. Starts at 0, so the first request is never blocked by it.
     */
    private long mLastDialogDismissTime;
    /**
     * Created lazily by getTopToastView; read directly only in the handler after that call.
     */
    private TopToastView topToastView;
    /**
     * Built with the controller, so it is bound to the Looper of the thread that constructs it; it
     * holds the controller only weakly.
     */
    private UIControllerHandler handler = new UIControllerHandler(this);

    /**
     * Only stores references here; the action bar controller, NFC handler and delay work come
     * later from the lifecycle callbacks.
     */
    public UIController(EmailActivity activity) {
        this.activity = activity;
        fragmentManager = activity.getSupportFragmentManager();
        refreshManager = RefreshManager.getInstance();
        hiddenFragmentIds = new ArrayList<Integer>();
    }

    @Override
    public String toString() {
        // Used as the prefix of this class's log lines.
        return UIController.class.getSimpleName();
    }

    private void setAccountSelectionFragment(AccountSelectionFragment fragment) {
        accountSelectionFragment = fragment;
    }

    /**
     * Sets the list context to mailbox -7 of the current account, the same value
     * openMessageListContext maps to the attachment list, so context and fragment agree; an update
     * is scheduled because the top toast must hide while this list is installed.
     */
    private void installAttachmentListFragment(AttachmentListFragment fragment) {
        attachmentListFragment = fragment;
        fragment.setCallback(this);
        setListContext(MessageListContext.forMailbox(getAccountId(), -7L));
        handler.scheduleUpdate();
    }

    /**
     * Takes the context from the fragment itself so the controller's account and mailbox match
     * what the list shows.
     */
    protected void installMessageListFragment(MessageListFragment fragment) {
        messageListFragment = fragment;
        messageListFragment.setCallback(this);
        setListContext(messageListFragment.getListContext());
    }

    protected final boolean isAccountSelectionInstalled() {
        return accountSelectionFragment != null;
    }

    protected final AttachmentListFragment getAttachmentListFragment() {
        return attachmentListFragment;
    }

    protected final boolean isAttachmentListInstalled() {
        return attachmentListFragment != null;
    }

    protected final AccountSelectionFragment getAccountSelectionFragment() {
        return accountSelectionFragment;
    }

    protected final MessageListFragment getMessageListFragment() {
        return messageListFragment;
    }

    public boolean isMessageListPending() {
        // A list that is missing or hidden (for example under the account selection pane) counts
        // as not pending; otherwise the fragment answers.
        if (isMessageListInstalled()) {
            if (!getMessageListFragment().isHidden()) {
                return getMessageListFragment().isPending(activity);
            }
        }

        return false;
    }

    protected final boolean isMessageListInstalled() {
        return messageListFragment != null;
    }

    public boolean isMessageListEmptyShown() {
        // False when no message list is installed.
        return isMessageListInstalled() ?
                getMessageListFragment().isEmptyShown() : false;
    }

    public void setEditDoneVisible(boolean visible) {
        // Does nothing until createOptionsMenu has looked up the edit items.
        if (editMenuItem != null) {
            editDoneMenuItem.setVisible(visible);
        }
    }

    public void setEditVisible(boolean visible) {
        if (editMenuItem != null) {
            editMenuItem.setVisible(visible);
        }
    }

    // Return the current account ID, if we're on real account.
    public final long getAccountIdIfReal() {
        // Gives -1 both when no account is selected and for the special ID that hasRealAccount
        // rejects.
        return hasRealAccount() ? getAccountId() : -1;
    }

    public void onActivityCreated() {
        if (Logging.DEBUG_LIFECYCLE && Email.DEBUG) {
            Log.d("Email", this + " onActivityCreated");
        }
        // The listener just refreshes the activity's progress indicator on refresh start and
        // finish.
        refreshManager.registerListener(refreshListener);
        // Needs actionBarController, which onActivityViewReady creates.
        actionBarController.refreshTitle();
        nfcHandler = NfcHandler.create(this, activity);
        delayWork = new EmailDelayWork();
    }

    public void onActivityDestroy() {
        if (Logging.DEBUG_LIFECYCLE && Email.DEBUG) {
            Log.d("Email", this + " onActivityDestroy");
        }
        // A dialog left showing would stay attached to the destroyed activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The singleton manager would otherwise keep calling into this destroyed controller.
        refreshManager.unregisterListener(refreshListener);
        // Cancels the tasks registered with tracker.
        tracker.cancellAllInterrupt();

        if (delayWork != null) {
            delayWork.cancel();
        }
    }

    public void onActivityPause() {
        if (Logging.DEBUG_LIFECYCLE && Email.DEBUG) {
            Log.d("Email", this + " onActivityPause");
        }
    }

    public void onActivityResume() {
        if (Logging.DEBUG_LIFECYCLE && Email.DEBUG) {
            Log.d("Email", this + " onActivityResume");
        }
        // A pending restart wins over everything else; the context is cleared first so the
        // restarted screen does not reuse it.
        if (Email.needsRestart()) {
            setListContext(null);
            EmailActivity.restart(activity);
            return;
        }

        long id = getAccountId();
        // The shown account was removed elsewhere: switch to the fallback account if one exists,
        // and skip the remaining checks in either case.
        if (id == Email.getRemovedAccountId()) {
            if (Email.getFallbackAccountId() != -1) {
                switchAccount(Email.getFallbackAccountId(), true);
            }
            return;
        }
        // The order matters little here, but each step needs the account ID read above: account
        // count check, NFC address reload, then the manual sync prompt.
        checkHasAccounts();
        if (nfcHandler != null) {
            nfcHandler.loadAccountAddress();
        }
        checkManualSync(id);
    }

    public void onActivityStart() {
        if (Logging.DEBUG_LIFECYCLE && Email.DEBUG) {
            Log.d("Email", this + " onActivityStart");
        }
    }

    public void onActivityStop() {
        if (Logging.DEBUG_LIFECYCLE && Email.DEBUG) {
            Log.d("Email", this + " onActivityStop");
        }
    }

    public void onActivityViewReady() {
        if (Logging.DEBUG_LIFECYCLE && Email.DEBUG) {
            Log.d("Email", this + " onActivityViewReady");
        }
        // Must run before onActivityCreated, which calls refreshTitle on this controller.
        actionBarController = createActionBarController(activity);
    }

    /**
     * Handles {@link Activity#onBackPressed}.
     *
     * @return false if the activity should really go back.
     */
    public boolean handleBackPressed(boolean doubleTapToast) {
        // The account selection pane gets the first chance at back. If it does not consume it, it
        // is removed and uninstalled; if it carries another account than the one shown, that
        // account is opened, otherwise the fragment hidden under the pane is shown again.
        if (isAccountSelectionInstalled()) {
            if (getAccountSelectionFragment().onBackPressed()) {
                return true;
            }
            activity.closeAccountSelection();
            final FragmentTransaction ft = fragmentManager.beginTransaction();
            long containerId = getAccountSelectionFragment().accountId;
            ft.remove(getAccountSelectionFragment());
            onUninstallFragment(getAccountSelectionFragment());
            // After the uninstall above, getInstalledFragment reports the list that was hidden
            // under the pane.
            final Fragment nextFragment = getInstalledFragment();
            // The list beneath is uninstalled too so switchAccount starts from an empty state; the
            // removal is committed before switching so showFragment sees it already applied.
            if (getAccountId() != containerId) {
                if (nextFragment != null) {
                    onUninstallFragment(nextFragment);
                }
                commitTransaction(ft);
                switchAccount(containerId, true);
                return true;
            }
            if (nextFragment != null) {
                ft.show(nextFragment);
                // Notify the fragment that it was installed.  (So that it can update the action
                // bar.)
                onInstallFragment(nextFragment);
            }
            commitTransaction(ft);
            return true;
        }

        // The attachment list may veto back; true keeps the activity open.
        if (isAttachmentListInstalled() && !getAttachmentListFragment().isBackAllowed()) {
            return true;
        }

        if (isMessageListInstalled()) {
            // State is saved before the fragment handles back so it can be restored later.
            UiUtilities.saveFragmentState(activity, getInstalledFragment());
            getMessageListFragment().onBackPressed();
        }

        // A list is showing. If the message list is pending or empty the activity really goes
        // back, after moving to the default account. Otherwise back returns to the current
        // account's inbox fragment, found by tag, or rebuilds it through switchAccount when it is
        // gone.
        if (isAttachmentListInstalled() || isMessageListInstalled()) {
            if (isMessageListPending() || isMessageListEmptyShown()) {
                if (Email.DEBUG) {
                    Log.d("Email", this + " MzUtility setbackLookback really back");
                }
                // Returns false so the caller lets the activity finish or move back.
                long id = Account.getDefaultAccountId(activity);
                if (id != listContext.accountId) {
                    switchAccount(id, true);
                }
                MzUtility.setBackLookback(activity);
                return false;
            }
            long inboxId = Mailbox.findMailboxOfType(activity, listContext.accountId, Mailbox.TYPE_INBOX);
            // Message list fragments are added in showFragment with their mailbox ID as tag, so an
            // inbox with ID 12 is found under "12".
            String tag = "" + inboxId;
            Fragment nextInstalled = fragmentManager.findFragmentByTag(tag);
            if (nextInstalled != null) {
                final FragmentTransaction ft = fragmentManager.beginTransaction();
                Fragment inst = getInstalledFragment();
                // The inbox fragment becomes the installed one only when it differs from what is
                // shown now.
                if (inst != null && inst != nextInstalled) {
                    ft.remove(inst);
                    onInstallFragment(nextInstalled);
                }
                // Showing a fragment that is already visible changes nothing, so the fragment is
                // told directly that it is visible.
                if (nextInstalled.isAdded() && !nextInstalled.isHidden()) {
                    nextInstalled.onHiddenChanged(false);
                }
                ft.show(nextInstalled);
                // Integer.valueOf picks remove(Object): for inbox 3 it removes the value 3, not
                // the element at index 3.
                hiddenFragmentIds.remove(Integer.valueOf((int)inboxId));
                commitTransaction(ft);
            } else {
                // The tagged inbox fragment no longer exists, so it is built again.
                switchAccount(listContext.accountId, true);
            }
            return true;
        }
        if (Email.DEBUG) {
            Log.d("Email", this + " MzUtility setbackLookback really back");
        }
        // No list is installed: same exit path as a pending or empty list.
        long id = Account.getDefaultAccountId(activity);
        if (id != listContext.accountId) {
            switchAccount(id, true);
        }
        MzUtility.setBackLookback(activity);
        return false;
    }

    /**
     * Handle onNewMessage().
     */
    public void onNewMessageRequested() {
        composeNewMessage();
    }


    /**
     * Activity's onConfigurationChanged().
     */
    public void onConfigurationChanged2(Configuration previousConfig) {
        // The menu is rebuilt for the new configuration.
        activity.invalidateOptionsMenu();
    }

    /**
     * Activity's onPrepareOptionsMenu().
     */
    public boolean onPrepareOptionsMenuStub(MenuInflater inflater, Menu menu) {
        // Leaves the menu unchanged and keeps it displayed.
        return true;
    }

    /**
     * Activity's onCreateOptionsMenu().
     */
    public void createOptionsMenu(MenuInflater inflater, Menu menu) {
        // Cleared first so repeated calls do not duplicate items. Normal mode shows new, VIP,
        // settings and blacklist and hides edit; edit mode shows only edit. Edit-done is hidden in
        // normal mode and otherwise left as it is, so onMenuItemSelected can switch it on.
        menu.clear();
        inflater.inflate(R.menu.email_main_menu, menu);

        editMenuItem = menu.findItem(R.id.menu_action_edit);
        editDoneMenuItem = menu.findItem(R.id.menu_action_edit_done);
        newMenuItem = menu.findItem(R.id.menu_action_new);
        blacklistMenuItem = menu.findItem(R.id.action_blacklist);
        vipMenuItem = menu.findItem(R.id.action_vip_contacts);
        settingsMenuItem = menu.findItem(R.id.action_settings);

        blacklistMenuItem.setVisible(normalMode);
        vipMenuItem.setVisible(normalMode);
        settingsMenuItem.setVisible(normalMode);
        newMenuItem.setVisible(normalMode);
        editMenuItem.setVisible(!normalMode);
        if(normalMode) {
            editDoneMenuItem.setVisible(false);
        }
    }

    /**
     * Kept across menu rebuilds so createOptionsMenu reapplies the current mode.
     */
    private boolean normalMode = true;

    public void setNormalMode(boolean inNormalMode) {
        // createOptionsMenu must have run before this, since the menu item fields are used without
        // null checks.
        normalMode = inNormalMode;

        blacklistMenuItem.setVisible(normalMode);
        vipMenuItem.setVisible(normalMode);
        settingsMenuItem.setVisible(normalMode);
        newMenuItem.setVisible(normalMode);
        editMenuItem.setVisible(!normalMode);
        if (normalMode) {
            editDoneMenuItem.setVisible(false);
        }
    }

    /**
     * Remembers a newly installed {@link Fragment} and sets its callback.
     */
    public final void onInstallFragment(Fragment fragment) {
        // Dispatches on the fragment's type. Only the message list and attachment list get this
        // controller as callback; the account selection pane is just recorded, and any other type
        // is logged and ignored.
        if (Logging.DEBUG_LIFECYCLE && Email.DEBUG) {
            Log.d("Email", this + " onInstallFragment "
                    + " fragment=" + fragment);
        }
        if (fragment instanceof MessageListFragment) {
            installMessageListFragment((MessageListFragment) fragment);
        } else if (fragment instanceof AttachmentListFragment) {
            installAttachmentListFragment((AttachmentListFragment) fragment);
        } else if (fragment instanceof AccountSelectionFragment) {
            setAccountSelectionFragment((AccountSelectionFragment) fragment);
        } else {
            Log.e("Email", this + " error !! Tried to install unknown fragment! "
                    + " fragment=" + fragment);
        }
    }

    /**
     * Handle activity's {@link Activity#onOptionsItemSelected(MenuItem)}.
     */
    public boolean onMenuItemSelected(MenuItem item) {
        // Home goes through the back logic, so false means the activity should really go back; IDs
        // not handled here return false.
        switch (item.getItemId()) {
            case android.R.id.home:
                return handleBackPressed(false);
            case R.id.menu_action_new:
                onNewMessageRequested();
                return true;
            case R.id.menu_action_edit:
                // The two edit items swap only while the pane is added; enterEditMode is called either
                // way.
                if (accountSelectionFragment.isAdded()) {
                    // The edit and edit-done items swap here; setEditDoneVisible and setNormalMode
                    // can change them again later.
                    editMenuItem.setVisible(false);
                    editDoneMenuItem.setVisible(true);
                }
                accountSelectionFragment.enterEditMode();
                return true;
            case R.id.menu_action_edit_done:
                accountSelectionFragment.exitEditMode();
                return true;
            case R.id.action_vip_contacts:{
                Bundle bundle = new Bundle();
                // The VIP screen receives the shown account's ID in the bundle.
                bundle.putLong("com.android.VipManagerActivity.AccountId", listContext.accountId);
                VipManagerActivity.start(activity, bundle);
                return true;
            }
            case R.id.action_blacklist:
                CustomBlackLists.start(activity);
                return true;
            case R.id.action_settings:
                // A usage event is submitted before settings open.
                UsageStatsManager.getInstance().submitUsageIfEnabled("Clk_Settings",
                        String.valueOf(1));
                EmailSettings.start(activity);
                return true;
        }
        return false;
    }

    /**
     * Held in one field so unregisterListener receives the same object that registerListener got.
     */
    private final RefreshListener refreshListener = new RefreshListener();

    /**
     * Both events ignore the mailbox and refresh IDs and only ask the activity to update its
     * refresh progress.
     */
    private class RefreshListener implements RefreshManager.Listener {
        @Override
        public void onRefreshStarted(long mailboxId, long refreshId, String message) {
            activity.updateRefreshProgress();
        }

        @Override
        public void onRefreshFinished(long mailboxId, long refreshId) {
            activity.updateRefreshProgress();
        }
    }

    /**
     * @return the current mailbox ID, if there is a list context.  Otherwise -1.
     */
    public long getListMailboxId() {
        // The mailbox comes from the list context, not from the installed fragment.
        return listContext != null ? listContext.getMailboxId() : -1L;
    }

    /**
     * @return the selected message ID if there's one
     *
     * NOTE: If the list is not installed, it will return "no selection".
     */
    protected long getListSelectionId() {
        // Without an installed message list, -1 stands for no selection.
        return isMessageListInstalled()
                ? getMessageListFragment().getSelectedMessageId() : -1L;
    }

    /** Saves the current state to a {@link Bundle} on onSaveInstanceState(). */
    public void saveInstanceState(Bundle outState) {
        if (Logging.DEBUG_LIFECYCLE && Email.DEBUG) {
            Log.d("Email", this + " onSaveInstanceState");
        }
        // The context and the hidden mailbox IDs go into the bundle, and each hidden fragment
        // still in the manager is stored under the key prefix plus its ID; hidden IDs 4 and 9 give
        // keys ending in ".4" and ".9".
        outState.putParcelable("UIControllerBase.listContext", listContext);
        outState.putIntegerArrayList("UIController.HIDDEN_FRAGMENT.", hiddenFragmentIds);
        for(Integer mailboxId: hiddenFragmentIds){
            if(fragmentManager.findFragmentByTag(String.valueOf(mailboxId)) != null){
                fragmentManager.putFragment(outState,"UIController.HIDDEN_FRAGMENT."+mailboxId,
                    fragmentManager.findFragmentByTag(String.valueOf(mailboxId)));
            }
        }
    }

    /** Restores the current state from a {@link Bundle} on onCreate(). */
    public void restoreInstanceState(Bundle savedInstanceState) {
        if (Logging.DEBUG_LIFECYCLE && Email.DEBUG) {
            Log.d("Email", this + " restoreInstanceState");
        }
        // The context is assigned directly, bypassing setListContext's equality check and log.
        listContext = savedInstanceState.getParcelable(
                "UIControllerBase.listContext");
        hiddenFragmentIds = savedInstanceState.getIntegerArrayList("UIController.HIDDEN_FRAGMENT.");
        // Fragments saved as hidden are hidden again in one transaction; IDs whose fragment cannot
        // be found are skipped.
        if(hiddenFragmentIds != null){
            final FragmentTransaction ft = fragmentManager.beginTransaction();
            for(Integer fragmentId : hiddenFragmentIds){
                Fragment f = fragmentManager.getFragment(savedInstanceState,"UIController.HIDDEN_FRAGMENT."+fragmentId);
                if(f!=null){
                    ft.hide(f);
                }
            }
            commitTransaction(ft);
        }
    }

    protected void commitTransaction(FragmentTransaction ft) {
        // Empty transactions are not committed. commitAllowingStateLoss lets async callbacks
        // change fragments after state was saved, and executePendingTransactions applies the
        // change at once so getInstalledFragment and tag lookups see it immediately.
        if (!ft.isEmpty()) {
            ft.commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
    }

    /**
     * Open a mailbox as the list context.
     */
    protected final void openMailbox(long accountId, long mailboxId) {
        // -1 as message ID means only the list is opened.
        openListAndMessage(MessageListContext.forMailbox(accountId, mailboxId), -1);
    }

    /**
     * Open a {@link MessageListContext} and a message.
     */
    public final void openListAndMessage(MessageListContext listContext, long messageId) {
        // The field is set first because showFragment reads this.listContext for the inbox tag and
        // openMessage reads this.listContext.accountId.
        setListContext(listContext);
        openMessageListContext(listContext, messageId);
    }

    /**
     * Whether an error of the given type should be shown to the user.
     */
    private boolean shouldShowErrorDialog(int cases) {
        // Returns false for exception types 0, 1, 15 and 25 and true for every other type.
        if (cases == 0 || cases == 1) {
            return false;
        }
        if (cases == 25 || cases == 15) {
            return false;
        }
        return true;
    }

    private Fragment getInstalledFragment() {
        // Order is account selection, then attachment list, then message list; the selection pane
        // is layered over a hidden list, so back handling and showFragment act on the topmost
        // fragment.
        if (isAccountSelectionInstalled()) {
            return getAccountSelectionFragment();
        }
        if (isAttachmentListInstalled()) {
            return getAttachmentListFragment();
        }
        if (isMessageListInstalled()) {
            return getMessageListFragment();
        }
        return null;
    }

    private void checkManualSync(long accountId) {
        // -1 and accounts that no longer exist are skipped; otherwise the manual sync dialog is
        // shown when the preferences say the account needs it.
        if(accountId != -1){
            Account account = Account.restoreAccountWithId(activity,accountId);
            if(account!=null && Preferences.getPreferences(activity).isManualSyncRequired(activity,account)){
                new RequireManualSyncDialog(activity,account).show();
            }
        }
    }

    // Restarts the activity when no enabled account is left.
    private void checkHasAccounts() {
        // Counts enabled accounts (flagDisable null or 0) in the background. The count starts at 1
        // so a failing query never triggers a restart, while a null cursor counts as 0; the
        // activity restarts only when no enabled account is left but one is still shown.
        new EmailAsyncTask<Void, Void, Integer>(null) {
            @Override
            protected Integer doInBackground(Void... arg0) {
                int count = 1;
                Cursor cursor = null;
                try {
                    cursor = activity.getContentResolver().query(Account.CONTENT_URI,
                            new String[]{"_id"},
                            "flagDisable is null OR flagDisable= 0",
                            null, null);
                    count = (cursor == null) ? 0 : cursor.getCount();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return count;
            }

            @Override
            protected void onSuccess(Integer result) {
                if (result <= 0 && getAccountId() != -1) {
                    EmailActivity.restart(activity);
                }
            }
        }.executeParallel();
    }

    /**
     * Switch to an account.  (It can be a real account or combined account.)
     *
     * @param accountId ID of the account to switch to.  -1 is ignored.
     * @param force switch even if the account is already shown
     */
    public final void switchAccount(long accountId, boolean force) {
        // -1 is ignored before anything else. The security hold notice is shown even when the
        // account is already displayed and no switch follows.
        if (accountId == -1L) {
            return;
        }
        if (Account.isSecurityHold(activity, accountId)) {
            ActivityHelper.showSecurityHoldNotice(activity, accountId);
        }
        if (accountId == getAccountId() && !force) {
            return;
        }
        // This special ID opens mailbox -2 instead of an inbox; hasRealAccount treats the same ID
        // as not real.
        if (accountId == 1152921504606846976L) {
            openMailbox(accountId, -2L);
        } else {
            // Real account: open its inbox.
            long inboxId = Mailbox.findMailboxOfType(activity, accountId, Mailbox.TYPE_INBOX);
            if (inboxId == -1) {
                // Shouldn't happen
                Log.w("Email", "Account " + accountId
                        + " doesn't have Inbox. Redirecting to ALL_INBOXES.");
                // Without an inbox, the all-inboxes screen is opened instead and this controller's
                // context is left unchanged.
                EmailActivity.openAllInboxes(activity, accountId);
            } else {
                openMailbox(accountId, inboxId);
            }
        }
        // Runs after every switch that got this far, including the all-inboxes redirect.
        if (nfcHandler != null) {
            nfcHandler.loadAccountAddress();
        }
        checkManualSync(accountId);
    }

    /**
     * @return the currently shown account ID.  Returns special account IDs for combined view.
     */
    public long getAccountId() {
        // Comes from the list context, so it can be the special combined ID; -1 when there is no
        // context.
        return (listContext != null) ? listContext.accountId : -1L;
    }

    /**
     * @return {@code true} if the current account is a real account.
     */
    public final boolean hasRealAccount() {
        // True only for IDs that are neither -1 nor the special combined ID.
        return hasSelectedAccount() && getAccountId() != 1152921504606846976L;
    }

    /**
     * @return {@code true} if there's a currently selected account.
     */
    public final boolean hasSelectedAccount() {
        return getAccountId() != -1L;
    }

    /**
     * Launch the message composer with the current account.
     */
    private boolean composeNewMessage() {
        // For the special combined ID the composer receives -1 through getAccountIdIfReal.
        if (!hasSelectedAccount()) {
            return false; // Seems no account is defined.
        }
        MessageCompose.startNewMessage(activity, getAccountIdIfReal());
        return true;
    }

    /**
     * Show the list for the given {@link MessageListContext} and open the message, if one is
     * given.
     */
    public void openMessageListContext(MessageListContext listContext, long messageId) {
        // With a message ID, a message list is created only when no fragment is installed, so one
        // exists under the message screen, then the message opens. Without one, mailbox -7 shows
        // the attachment list, -100 the account selection pane for the current account, and any
        // other mailbox a message list.
        if (Email.DEBUG) {
            Log.i("Email", this + " open " + listContext + " messageId=" + messageId);
        }
        if (messageId != -1L) {
            if (getInstalledFragment() == null) {
                showFragment(MessageListFragment.newInstance(listContext));
            }
            openMessage(listContext, messageId);
        } else {
            if(listContext.getMailboxId() == -7L) {
                showFragment(AttachmentListFragment.newInstance(listContext.getAccountId()));
            } else if(listContext.getMailboxId() == -100L){
                // The pane receives the account from getAccountId, not from the context passed in.
                showFragment(AccountSelectionFragment.newInstance(getAccountId()));
            } else {
                showFragment(MessageListFragment.newInstance(listContext));
            }
        }
    }

    public void showAttachmentList(long accountId){
        showFragment(AttachmentListFragment.newInstance(accountId));
    }

    private void openMessage(MessageListContext listContext, long messageId) {
        SharedPreferences prefs = activity.getSharedPreferences("com.android.email_preferences", Context.MODE_PRIVATE);
        // The account comes from the field, while mailbox, search flag and position come from the
        // parameter; openListAndMessage makes the two the same.
        Account account = Account.restoreAccountWithId(activity,this.listContext.accountId);
        // Topic classification defaults to on. Outside search and with a known account the message
        // opens in the card list for its thread topic; if the message no longer exists nothing is
        // opened. Otherwise the message view pager opens it.
        if (prefs.getBoolean("topic_classification", true)
                && !listContext.isSearch() && account != null){
            long sentMailboxId = Mailbox.findMailboxOfType(activity, account.mId, 3);
            int position = Mailbox.getMailboxIndex(activity,listContext.accountId,listContext.getMailboxId());
            EmailContent.Message message = EmailContent.Message.restoreMessageWithId(activity,messageId);
            if(message != null){
                // Merge-sent mode defaults to on when unset.
                boolean mergeSent = prefs.getBoolean("merge_sent_mode",true);
                MessageCardListContext context = new MessageCardListContext(
                        account.mId, account.mDisplayName, account.getProtocol(activity),
                        listContext.getMailboxId(), position, sentMailboxId,
                        message.mThreadTopic, mergeSent);
                MessageCardListActivity.launch(activity,context);
            }
        } else{
            MessageViewPager.actionView(activity, listContext, messageId);
        }
        // Runs on every path so the next screen appears without a transition animation.
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Show the given fragment, hiding or removing the one installed before.
     */
    private void showFragment(Fragment newFragment) {
        // All changes below go into one transaction committed at the end.
        final FragmentTransaction ft = fragmentManager.beginTransaction();
        final Fragment currentFragment = getInstalledFragment();
        LogUtils.debugIfEnabled("Email", this + " showFragment " + " installed =" + currentFragment
                + " new fragment = " + newFragment);
        // The account selection pane is added over the current fragment, which is only hidden and
        // stays installed, so back can show it again.
        if (currentFragment != null && newFragment instanceof AccountSelectionFragment) {
            ft.hide(currentFragment);
            ft.add(android.R.id.content, newFragment, "-100");
            commitTransaction(ft);
            return;
        }
        // Leaving the account selection pane: it is removed and uninstalled so
        // getInstalledFragment now reports the list under it.
        if (currentFragment instanceof AccountSelectionFragment) {
            activity.closeAccountSelection();
            ft.remove(getAccountSelectionFragment());
            onUninstallFragment(getAccountSelectionFragment());
        }

        // True when the current message list is pending or showing its empty view; it is also told
        // it is being left.
        boolean isMessageList = false;
        final Fragment currentFrag = getInstalledFragment();
        if (currentFrag != null && currentFrag instanceof MessageListFragment) {
            isMessageList = ((MessageListFragment) currentFrag).isPending(activity)
                    || ((MessageListFragment) currentFrag).isEmptyShown();
            ((MessageListFragment) currentFrag).onLeave();
        }

        // Same pending or empty check, asked of the fragment about to be shown.
        boolean isNextMessageList = false;
        if (newFragment != null && newFragment instanceof MessageListFragment) {
            isNextMessageList = ((MessageListFragment) newFragment).isPending(activity)
                    || ((MessageListFragment) newFragment).isEmptyShown();
        }

        // When both lists are pending or empty, the new list's view is handed to keepListView.
        if (isMessageList && isNextMessageList) {
            UiUtilities.keepListView(activity,
                    ((MessageListFragment) newFragment).getListView());
        }
        final Fragment inst = getInstalledFragment();
        UiUtilities.saveFragmentState(activity, inst);

        // The tag is the current account's mailbox of type 0, or -2 when none is found; message
        // list fragments are added under this tag.
        long mailboxId = Mailbox.findMailboxOfTypeOrDefault(
                activity, listContext.accountId, 0, -2L);
        final Fragment nextInstalled = fragmentManager.findFragmentByTag("" + mailboxId);

        // Next is a pending or empty message list: the current fragment is removed, and the tagged
        // fragment is reused and shown again when it exists and differs from the current one;
        // otherwise the new fragment is added under the tag.
        if (isNextMessageList) {
            boolean sameFragment = true;
            if (inst != null && inst.isAdded()) {
                ft.remove(inst);
                if (inst != nextInstalled) {
                    onInstallFragment(nextInstalled);
                    sameFragment = false;
                }
            } else {
                sameFragment = false;
            }
            if (!sameFragment && nextInstalled != null && nextInstalled.isAdded()) {
                ft.show(nextInstalled);
                // A shown fragment is no longer hidden, so its ID leaves the list that
                // saveInstanceState uses.
                hiddenFragmentIds.remove(Integer.valueOf((int)mailboxId));
            } else {
                ft.add(android.R.id.content, newFragment, "" + mailboxId);
            }
        } else {
            // Any other fragment: the current one is removed unless it is a pending or empty
            // message list. A visible tagged fragment is hidden and its ID recorded, so opening
            // the attachment list over inbox 12 hides "12" and adds 12 to hiddenFragmentIds; the
            // new fragment is added without a tag.
            if (inst != null && inst.isAdded() && !isMessageList) {
                ft.remove(inst);
            }
            if (nextInstalled != null
                    && nextInstalled.isAdded() && !nextInstalled.isHidden()) {
                ft.hide(nextInstalled);
                hiddenFragmentIds.add((int)mailboxId);
            }
            ft.add(android.R.id.content, newFragment);
        }
        commitTransaction(ft);
    }

    /**
     * Protected so a subclass can supply another controller; the action bar comes from the support
     * library.
     */
    protected ActionBarController createActionBarController(AppCompatActivity activity) {
        return new ActionBarController(activity, activity.getSupportActionBar());
    }

    /**
     * Subroutine for uninstalling a fragment and notifying the fragment.
     */
    public final void onUninstallFragment(Fragment fragment) {
        if (Logging.DEBUG_LIFECYCLE && Email.DEBUG) {
            Log.d("Email", this + " onUninstallFragment "
                    + " fragment=" + fragment);
        }

        // Matches by identity against the three fields; a fragment matching none of them is
        // ignored.
        if (fragment == messageListFragment) {
            uninstallMessageList();
        } else if (fragment == attachmentListFragment) {
            uninstallAttachmentList();
        } else if (fragment == accountSelectionFragment) {
            uninstallAccountSelection();
        }
    }

    /**
     * Types 1 and 3 open the draft editor; type 3 also adds the draft to the top toast, but only
     * when the toast already has items. Other types open the message in the view pager with the
     * current list context and the copy IDs, after creating a list underneath when none is
     * installed.
     */
    @Override
    public void onMessageOpened(long messageId, long mailboxId, long accountId, int type, long[] copyIds) {
        if (type == 1 || type == 3) {
            MessageCompose.startEditDraft(activity, messageId);
            if (type == 3 && messageId != -1L
                    && getTopToastView().hasItems()) {
                getTopToastView().addItem(0, messageId,null);
                handler.scheduleUpdate();
            }
        } else {
            setListContext(listContext);
            if (messageId != -1L) {
                if (getInstalledFragment() == null) {
                    showFragment(MessageListFragment.newInstance(listContext));
                }
                MessageViewPager.actionViewMessages(activity, listContext, messageId, copyIds);
            }
        }
    }

    private TopToastView getTopToastView() {
        // Built on first use. Each listener action schedules an update so the toast's visibility
        // follows its items; the settings action opens the system settings screen.
        if (topToastView == null) {
            topToastView = new TopToastView(activity);
            topToastView.setListener(new TopToastView.Listener() {
                @Override
                public void onDraftClicked(long messageId) {
                    if (messageId != -1L) {
                        MessageCompose.startEditDraft(activity, messageId);
                        handler.scheduleUpdate();
                    }
                }

                @Override
                public void onDismissed() {
                    handler.scheduleUpdate();
                }

                @Override
                public void onSettingsClicked() {
                    if (activity != null) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                        activity.startActivity(intent);
                        handler.scheduleUpdate();
                    }
                }
            });
        }
        return topToastView;
    }

    protected void uninstallAccountSelection() {
        // The pane's menu is turned off before the reference is dropped.
        accountSelectionFragment.setMenuVisibility(false);
        accountSelectionFragment = null;
    }

    protected void setListContext(MessageListContext listContext) {
        // Equal contexts (including two nulls) change nothing and log nothing; null is accepted
        // and clears the account.
        if (Objects.equal(listContext, this.listContext)) {
            return;
        }

        if (Email.DEBUG && Logging.DEBUG_LIFECYCLE) {
            Log.i("Email", this + " setListContext: " + listContext);
        }
        this.listContext = listContext;
    }

    protected void setActionBarTitle(String title) {
        // Ignored before onActivityViewReady has created the controller.
        if (actionBarController != null) {
            actionBarController.setTitle(title);
        }
    }

    protected void setActionBarTitles(String title, String string) {
        // Same null guard as setActionBarTitle, setting title and count together.
        if (actionBarController != null) {
            actionBarController.setTitleAndCount(title, string);
        }
    }

    protected void uninstallAttachmentList() {
        attachmentListFragment = null;
        // With the attachment list gone, the top toast may show again.
        handler.scheduleUpdate();
    }

    protected void uninstallMessageList() {
        // The callback is cleared first so the detached fragment no longer calls back into this
        // controller.
        messageListFragment.setCallback(null);
        messageListFragment = null;
    }

    /**
     * Reports a sync error of the shown account to the user.
     */
    public void onSyncError(MessagingException ex, long id, int msgType) {
        // Errors for any account other than the shown one are dropped, as are errors with -1.
        if (id == -1 || id != getAccountId()) {
            return;
        }
        boolean needDialog = true;
        if (ex != null) {
            Account account = Account.restoreAccountWithId(activity, id);
            if (account == null) {
                return;
            }
            // Security policy errors open the security screen only when the account has a policy
            // key.
            if (ex.getExceptionType() == MessagingException.SECURITY_POLICIES_REQUIRED) {
                if (account.mPolicyKey != 0L) {
                    activity.startActivity(AccountSecurity.createSecurityIntent(activity,
                            account.mId, false));
                }
            } else {
                // Type 23 shows the send-failed dialog. Every other type needs a running thread
                // manager for the account and is dropped otherwise; type 15 is dropped as well.
                if (ex.getExceptionType() == 23) {
                    showSendFailedDialog(account);
                } else {
                    AccountThreadManager manager = AccountThreadManager.get(id);
                    if (manager == null || !manager.isRunning()) {
                        return;
                    }

                    if (ex.getExceptionType() == 15) {
                        return;
                    }

                    // Authentication failures: with no password and no credential key, the error
                    // toast is skipped. Then a credential key of 0 or less opens the password
                    // confirm dialog, and a positive key opens the OAuth dialog without a toast.
                    // Example: password set, key 0 gives the confirm dialog and may also toast;
                    // key 7 gives only the OAuth dialog.
                    if (ex instanceof AuthenticationFailedException) {
                        HostAuth hostAuth =
                                HostAuth.restoreHostAuthWithId(activity,account.mHostAuthKeyRecv);
                        if (hostAuth != null) {
                            if (hostAuth.mPassword == null || hostAuth.mPassword.isEmpty()) {
                                if (hostAuth.mCredentialKey <= 0L) {
                                    needDialog = false;
                                }
                            }
                        }
                        if (hostAuth != null) {
                            if (hostAuth.mCredentialKey <= 0L) {
                                showAccountConfirmDialog(account);
                            } else {
                                showOauthFailedDialog(account);
                                needDialog = false;
                            }
                        }
                    } else if (ex.getExceptionType() == 1) {
                        if (Utility.isNetworkAvailable()) {
                            getTopToastView().setNetworkAvailable(true);
                            handler.scheduleUpdate();
                        } else {
                            getTopToastView().setNetworkAvailable(false);
                            handler.scheduleUpdate();
                        }
                        needDialog = false;
                    }

                    if (needDialog) {
                        // isResumed is read through reflection. The toast is shown only while
                        // resumed, when the type passes shouldShowErrorDialog and no tracked
                        // dialog is on screen.
                        if(activity != null
                            && (Boolean) Reflect.on(activity).
                                    call("isResumed").get()){
                            String errorMessage = MessagingExceptionStrings.
                                    getErrorString(activity, ex);
                            if(shouldShowErrorDialog(ex.getExceptionType())){
                                if (dialog == null || !dialog.isShowing()) {
                                    Utility.showToast(activity, errorMessage);
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // No exception: a top toast that already has items is marked as online once the
            // network is back.
            if (getTopToastView().hasItems() && Utility.isNetworkAvailable()) {
                getTopToastView().setNetworkAvailable(true);
                handler.scheduleUpdate();
            }

        }
    }

    private void showOauthFailedDialog(final Account account) {
        // Refuses while a tracked dialog shows, while the activity is not resumed, or within 1200
        // ms of the last dismissal: dismissed at 10000 ms, a request at 10900 is ignored and one
        // at 11300 opens the dialog.
        if(dialog != null && dialog.isShowing()){
            return;
        }
        if (activity == null
                || !(Boolean) Reflect.on(activity).call("isResumed").get()) {
            return;
        }

        if (System.currentTimeMillis() - mLastDialogDismissTime < 1200) {
            return;
        }

        if (Email.DEBUG) {
            Log.d("Email", this + " showOauthAuthenticationFailedDialog account:" + account.mDisplayName);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.oauth_authentication_failed_tip);
        builder.setPositiveButton(R.string.okay_action,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The credential is read when the button is pressed; a missing host auth
                        // or credential passes a null provider ID to the OAuth screen.
                        HostAuth recv = HostAuth.restoreHostAuthWithId(activity, account.mHostAuthKeyRecv);
                        com.android.emailcommon.provider.Credential credential =
                                recv == null ? null : recv.getCredential(activity);
                        activity.startActivity(OAuthAuthenticationActivity.createIntent(activity,
                                credential == null ? null : credential.mProviderId, account.mEmailAddress));
                    }
                });
        builder.setNegativeButton(R.string.cancel_action, null);
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Feeds the 1200 ms reopen guard above.
                mLastDialogDismissTime = System.currentTimeMillis();
            }
        });
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Displays a dialog informing the user that the message could not be sent.
     */
    private void showSendFailedDialog(Account account) {
        // An open dialog for the same account is kept; one for another account is dismissed and
        // replaced.
        if (dialog != null && dialog.isShowing()) {
            if (dialogAccountId == account.mId) {
                return;
            } else {
                dialog.dismiss();
            }
        }

        if (Email.DEBUG) {
            Log.d("Email", this + " showSendFailedDialog account:" + account.mDisplayName);
        }
        // Recorded before the dialog is shown so later requests can compare against it.
        dialogAccountId = account.mId;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.send_failed_quota_exceeded);
        builder.setPositiveButton(R.string.okay_action, null);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Shows the result of sending a message in the top toast.
     */
    public void onSendResult(MessagingException ex, long accountId, long mailboxId, long messageId,
            int type, String subject) {
        String text = subject;
        // Nothing is added unless both account and message IDs are known. On failure a missing
        // subject is read from the database, empty when not found; type 23 adds an item of kind 3,
        // other failures kind 2, and success kind 0 with the subject as given.
        if (accountId != -1L && messageId != -1L) {
            if (ex != null) {
                if (subject == null) {
                    text = Utility.getFirstRowString(activity,
                            ContentUris.withAppendedId(EmailContent.Message.CONTENT_URI, messageId),
                            EmailContent.Message.SUBJECT_PROJECTION, null, null, null, 0, "");
                }
                if (ex.getExceptionType() == 23) {
                    getTopToastView().addItem(3, messageId, text);
                } else {
                    getTopToastView().addItem(2, messageId, text);
                }
                handler.scheduleUpdate();
            } else {
                getTopToastView().addItem(0, messageId, subject);
                handler.scheduleUpdate();
            }
        }
    }

    public void onListCountChanged(int count) {
        // The count is passed straight to the activity.
        activity.setMessageCount(count);
    }

    @Override
    public void onSelectionFinished() {
        activity.setSelectionMode(false);
    }

    @Override
    public void onSelectionStarted() {
        activity.setSelectionMode(true);
    }

    public void onAccountRequested(boolean inSecurityHold) {
        // inSecurityHold is not used: the shown account is opened again, or the activity restarts
        // when none is shown.
        long id = getAccountId();
        if (id != -1L) {
            activity.startActivity(EmailActivity.createOpenAccountIntent(activity, id));
        } else {
            EmailActivity.restart(activity);
        }
    }

    public void onMessagesQueued(long[] messageIds) {
        // Queued messages are added only when the top toast already has items, so a queue alone
        // does not bring the toast up.
        if (messageIds != null && messageIds.length > 0) {
            if (getTopToastView().hasItems()) {
                for (long messageId : messageIds) {
                    getTopToastView().addItem(0,
                            messageId, null);
                }
                handler.scheduleUpdate();
            }
        }
    }

    public void showLoading(boolean show) {
        // Works on the root view of the installed list; when both lists are installed the
        // attachment list's view wins because it is read last. Without a root view nothing
        // changes.
        MessageListFragment listFragment = null;
        View rootView = null;
        if (isMessageListInstalled()) {
            listFragment = getMessageListFragment();
            rootView = listFragment.getRootView();
        }

        if (isAttachmentListInstalled()) {
            rootView = getAttachmentListFragment().getRootView();
        }
        if (rootView == null) {
            Log.i("Email", "showLoading failed!");
            return;
        }
        View loadingView = rootView.findViewById(R.id.loading);
        View vipEmptyView = rootView.findViewById(R.id.vip_empty_layout);
        View emptyView = rootView.findViewById(R.id.list_empty);
        View errorEmptyView = rootView.findViewById(R.id.error_empty);
        View recyclerView = rootView.findViewById(R.id.recyclerview);
        View attachmentEmptyTipView = rootView.findViewById(R.id.attachment_empty_tip);
        View attachmentSearchEmptyTipView = rootView.findViewById(R.id.attachment_search_empty_tip);

        // Showing the loading view hides the empty views and the list; hiding it restores the list
        // and leaves the empty tips as they are.
        if (vipEmptyView != null && show) {
            vipEmptyView.setVisibility(View.GONE);
        }
        if (attachmentEmptyTipView != null && show) {
            attachmentEmptyTipView.setVisibility(View.GONE);
        }
        if (attachmentSearchEmptyTipView != null && show) {
            attachmentSearchEmptyTipView.setVisibility(View.GONE);
        }
        if (emptyView != null && show) {
            emptyView.setVisibility(View.GONE);
        }
        if (recyclerView != null) {
            recyclerView.setVisibility(!show ? View.VISIBLE : View.GONE);
        }
        if (loadingView != null) {
            loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
        }

        // After loading, the error view is shown only when the message list reports its empty
        // state.
        if(!show && errorEmptyView != null){
            if(listFragment != null && listFragment.isEmptyShown()){
                errorEmptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onMailboxSelected(long accountId, long mailboxId, boolean clearStack) {
        // Selections that ask to clear the stack are ignored.
        if (clearStack) {
            return; // ignore
        }
        openMailbox(accountId, mailboxId);
    }

    protected void showAccountConfirmDialog(final Account account) {
        // Same replace-or-keep rule as showSendFailedDialog, keyed by account ID.
        if (dialog != null && dialog.isShowing()) {
            if (dialogAccountId == account.mId) {
                return;
            } else {
                dialog.dismiss();
            }
        }
        dialogAccountId = account.mId;
        Utility.ClkDialogInterface clkDialogInterface
                = new Utility.ClkDialogInterface() {
            @Override
            public void onConfirm(ContentValues contentValues) {
                // Confirming requests a sync and reloads the message list if one is installed;
                // cancel and dismiss only end the loading state.
                Email.requestSync(activity);
                Fragment currentFragment = getInstalledFragment();
                if (currentFragment instanceof MessageListFragment) {
                    ((MessageListFragment) currentFragment).reload(true);
                }
            }

            @Override
            public void onCancel() {
                showLoading(false);
            }

            @Override
            public void onDismiss() {
                showLoading(false);
            }
        };
        dialog = Utility.showPasswordDialog(account, activity, clkDialogInterface);
    }

    @Override
    public void onRefreshing(boolean inProgress) {
        // Does nothing until onActivityViewReady has run; the flag itself is not read.
        if (actionBarController != null) {
            activity.updateRefreshProgress();
        }
    }

    public void onSelectionChanged(Set<Long> messageIds) {
    }

    /** The list found no mailbox to show (MailboxFinder's error): the account is opened again. */
    @Override
    public void onLoadStateChanged(boolean loadAll) {
        onAccountRequested(loadAll);
    }

    /** The list deletes and removes its own rows; the controller keeps nothing of them. */
    @Override
    public void onMessagesDeleted(long[] deleted) {
    }

    @Override
    public void onMessagesRemoving(Set<Long> remove) {
    }

    @Override
    public void onScrollChanged(int state) {
    }

    /**
     * Static with a weak reference so queued messages do not keep a destroyed controller alive.
     */
    private static class UIControllerHandler extends Handler {
        private final WeakReference<UIController> controllerRef;

        private UIControllerHandler(UIController controller) {
            super();
            controllerRef = new WeakReference<>(controller);
        }

        public void scheduleUpdate() {
            UIController controller = controllerRef.get();
            if (controller == null) {
                return;
            }
            // Pending updates are dropped first, so three calls before the Looper runs produce one
            // update.
            removeMessages(MSG_UPDATE_VIEW);
            sendEmptyMessage(MSG_UPDATE_VIEW);
        }

        @Override
        public void handleMessage(Message msg) {
            UIController controller = controllerRef.get();
            if (controller == null) {
                return;
            }

            switch (msg.what) {
                case MSG_UPDATE_VIEW:
                    // getTopToastView creates the toast view if it does not exist yet.
                    if (controller.getTopToastView() == null) {
                        break;
                    }
                    // Show the top toast only while it has items and no attachment list is shown.
                    boolean isOfflineMode = controller.topToastView.hasItems()
                            && !controller.isAttachmentListInstalled();
                    // show and hide are called only when the visibility actually has to change.
                    if (isOfflineMode && !controller.topToastView.isShowing()) {
                        controller.topToastView.show();
                    } else if (!isOfflineMode && controller.topToastView.isShowing()) {
                        controller.topToastView.hide();
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }

        private static final int MSG_UPDATE_VIEW = 1;
    }
}
