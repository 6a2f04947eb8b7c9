/*
 * Shows the conversation list of the current folder and connects it to the shared view models:
 * folder, account, relay-link and list LiveData drive the search header, pull-to-refresh and
 * navigation. Watchers are created once in onCreate, bound to each new view in onViewCreated
 * through setupSelection, and unbound in onDestroyView, so they outlive any one view. The list
 * watcher's selection tracker feeds the action bar watcher, which switches compose and search off
 * while items are selected. The rating, auto-start and Gmail prompts are each gated by a stored
 * preference flag that is cleared once its dialog is shown.
 */
package com.norvavio.multiwindow.main.ui.list;

import com.android.email.databinding.ConversationListBinding;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.NavOptions;

import com.android.email.R;
import com.email.sdk.api.Account2;
import com.email.sdk.api.Folder2;
import com.email.sdk.customUtil.sdk.Uri2;
import com.email.sdk.provider.EmailContent;
import com.email.sdk.provider.Mailbox;
import com.velberia.email.retrofit.NetworkUtils;
import com.velberia.mail.mutiadapter.ISelectionTracker;
import com.velberia.mail.utils.ActionBarUtils;
import com.velberia.mail.utils.AsyncExecutors;
import com.norvavio.mail.core.startup.InflateTask;
import com.norvavio.mail.serialize.SerializeHelperKt;
import com.norvavio.multiwindow.compose.ComposeDirectionsBuilder;
import com.norvavio.multiwindow.detailcontent.viewmodel.ChatViewModel;
import com.norvavio.multiwindow.main.ui.selection.SelectionListener;
import com.norvavio.multiwindow.main.ui.toast.ToastHelper;
import com.norvavio.multiwindow.main.ui.watcher.WatcherFactory;
import com.norvavio.multiwindow.main.ui.watcher.SyncStatusWatcher;
import com.norvavio.multiwindow.main.ui.watcher.actionbar.MiuixActionBarWatcher;
import com.norvavio.multiwindow.main.ui.watcher.actionbar.ActionBarWatcher;
import com.norvavio.multiwindow.main.ui.watcher.list.ListSync;
import com.norvavio.multiwindow.main.ui.watcher.list.ListWatcher;
import com.norvavio.multiwindow.ui.BaseFragment;
import com.norvavio.multiwindow.ui.login.BaseOwner;

import java.util.ArrayList;
import java.util.List;

import miuix.appcompat.app.WpsAlertDialog;
import miuix.internal.util.ViewUtils;

import viewmodel.AppViewModel;
import com.norvavio.multiwindow.main.viewmode.ConversationViewMode;
import com.norvavio.multiwindow.main.viewmode.ListViewMode;

import setup.AccountSetupLauncher;
import logging.Logger2;
import com.velberia.email.permissons.PermissionUtil;
import prefs.AccountPrefs;
import com.android.email.preferences.AccountPreferences;
import com.velberia.mail.preferences.SharePreferenceUtil;
import com.velberia.mail.preferences.MailPrefs;
import com.norvavio.multiwindow.utils.NavigationUtils;
import drag.FileDropListener;
import refresh.ViewModelRefresher;
import com.velberia.email.activity.ActivityHelper;
import loading.LoadingViewModel;

/**
 * Implements BaseOwner, turns off the fragment's own action bar (useActionBar false) and uses the
 * system one instead (useSystemActionBar true).
 */
public class ConversationListFragment extends BaseFragment implements BaseOwner {

    private static final String TAG = "ConversationListFragment";

    /**
     * These three are activity-scoped and shared with other panes; fragmentViewModel alone is
     * scoped to this fragment and supplies the header-pending flag.
     */
    private AppViewModel mainViewModel;
    /**
     * Fetched lazily in handleRelayUri and null until a relay link gets that far.
     */
    private ChatViewModel chatViewModel;
    private ListViewMode fragmentViewModel;
    private ConversationViewMode listViewModel;

    ConversationListBinding binding;

    /**
     * Read from the watch_type argument before any watcher is built and 0 without arguments; only
     * WATCH_TYPE_NORMAL shows the search bar and records the rating start time.
     */
    private int watchType = 0;

    private SyncStatusWatcher viewWatcher;
    private ListWatcher conversationListWatcher;

    private LoadingViewModel loadingViewModel;
    private MiuixActionBarWatcher actionBarWatcher;

    /**
     * Last folder delivered by getCurrentFolder; null until the first emission, and while null
     * onRefresh only ends the refresh.
     */
    private Folder2 folder;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NetworkUtils.registerNetworkListener();
        // Must run before createListWatcher, which receives watchType.
        readWatchType();
        setThemeRes(R.style.Theme_ConversationListFragment);
        mainViewModel = getActivityViewModel(AppViewModel.class);
        listViewModel = getActivityViewModel(ConversationViewMode.class);
        fragmentViewModel = getFragmentViewModel(ListViewMode.class);
        conversationListWatcher = WatcherFactory.createListWatcher(this, watchType);
        actionBarWatcher = WatcherFactory.createWatcher(this, MiuixActionBarWatcher.class);
        viewWatcher = WatcherFactory.createWatcher(this, SyncStatusWatcher.class);
        if (watchType == ActionBarWatcher.WATCH_TYPE_NORMAL) {
            // The preferences are read off the main thread, and the result goes into the volatile
            // appraiseEligible so that onResume on the main thread sees it.
            AsyncExecutors.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    appraiseEligible = SharePreferenceUtil.isAppraiseNeedShow();
                    // The start time is written only once, the first time an account exists while
                    // the rating is still eligible; shouldShowAppraise later checks
                    // hasAppraiseRecord7Days.
                    if (getAccount() != null && appraiseEligible && !SharePreferenceUtil.hasAppraiseStartTime()) {
                        SharePreferenceUtil.recordAppraiseStartTime(System.currentTimeMillis());
                    }
                }
            });
        }
        loadingViewModel = getActivityViewModel(LoadingViewModel.class);
    }

    @Override
    protected boolean useActionBar() {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.conversation_list_actionbar, menu);
        if (actionBarWatcher != null) {
            actionBarWatcher.onCreateOptionsMenu(menu);
        }
        return true;
    }

    @Override
    public void onContentInsetChanged(Rect rect) {
        super.onContentInsetChanged(rect);
        // The header follows the top inset, and the layout params are set again only when the
        // margin actually changes, which avoids a needless relayout.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) binding.headerLayout.getLayoutParams();
        if (layoutParams.topMargin != rect.top) {
            layoutParams.topMargin = rect.top;
            binding.headerLayout.setLayoutParams(layoutParams);
        }
        ViewUtils.k(binding.conversationList, rect.bottom);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the watch calls made in setupSelection; the watcher objects stay until the
        // fragment is destroyed and are reused for the next view.
        actionBarWatcher.unwatch();
        viewWatcher.unwatch();
        conversationListWatcher.unwatch();
    }

    @Override
    public View onInflateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses a view that InflateTask inflated ahead of time when it has one, and inflates now
        // otherwise; both paths produce the same binding type.
        View contentView = InflateTask.INSTANCE.obtainView(R.layout.conversation_list);
        if (contentView == null) {
            binding = ConversationListBinding.inflate(inflater, container, false);
        } else {
            binding = ConversationListBinding.bind(contentView);
        }
        return binding.getRoot();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // On pad or J18 the home button moves the left pane to the sidebar, and a navigate
            // call that throws, for example because the action is not valid from the current
            // destination, is only printed. On other devices it opens the drawer.
            if (isPadOrJ18()) {
                try {
                    getLeftNavController().navigate(R.id.action_conversation_list_to_sidebar);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                openDrawer(true);
            }
            return true;
        }
        // Menu items the action bar watcher handles stop here; everything else goes to the
        // superclass.
        if (actionBarWatcher != null && actionBarWatcher.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        ViewModelRefresher.refresh(mainViewModel);
        // Needs both shouldShowAppraise and needsPermissionPrompt. After the dialog is shown, both
        // the in-memory flag and the stored flag are cleared, so it appears at most once.
        if (shouldShowAppraise() && needsPermissionPrompt()) {
            showAppraiseDialog();
            appraiseEligible = false;
            SharePreferenceUtil.setAppraiseNeedShow(false);
        }
        // Called on every resume; the method returns early unless its stored pending flag is set.
        showAutoStartDialog();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Tracker state is saved only when a tracker exists and the selection passes the size
        // check in isSelectionOverLimit.
        if (conversationListWatcher != null &&
                conversationListWatcher.getTracker() != null && !isSelectionOverLimit()) {
            conversationListWatcher.getTracker().onSaveInstanceState(outState);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (actionBarWatcher != null) {
            actionBarWatcher.dismiss();
        }
    }

    View composeButton;
    private long lastClickTime;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The observers are tied to the view lifecycle, so they detach with the view and are
        // registered again for each new view.
        mainViewModel.getFolders().observe(getViewLifecycleOwner(), this::onFoldersChanged);
        mainViewModel.getRelayUri().observe(getViewLifecycleOwner(), this::handleRelayUri);
        mainViewModel.getCurrentFolder().observe(getViewLifecycleOwner(), this::onFolderChanged);
        listViewModel.list().observe(getViewLifecycleOwner(), this::onListUpdated);

        setupViews();
        setTitleResizable();
        setupSelection();
        new AccountSetupLauncher(this);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Passes the bundle on unchanged; it is null when there is no saved state.
        if (conversationListWatcher != null && conversationListWatcher.getTracker() != null) {
            conversationListWatcher.getTracker().onRestoreInstanceState(savedInstanceState);
        }
    }

    private void setupViews() {
        binding.refreshLayout.setOnRefreshListener(this::onRefresh);
        binding.searchView.setOnClickListener(this::onSearchClick);
        composeButton = binding.composeFab;
        composeButton.setOnClickListener(this::onComposeClick);
        // Lets rows draw into the list's padding area instead of being clipped at it.
        binding.conversationList.setClipToPadding(false);
        setupDragListener();
        // Each time loading ends (false), the first accessibility bar is shown again.
        loadingViewModel.getLoadingState().observe(getViewLifecycleOwner(), this::onRefreshStateChanged);
    }

    /**
     * Written on the executor thread in onCreate and cleared on the main thread in onResume;
     * volatile makes each write visible across threads.
     */
    private volatile boolean appraiseEligible = false;

    private void setupSelection() {
        // The action bar watcher receives the list watcher's tracker, adapter and mail operation,
        // so actions taken from the bar apply to this list's selection.
        conversationListWatcher.watch(binding.conversationList);
        actionBarWatcher.attachSelectionTracker(conversationListWatcher.getTracker());
        actionBarWatcher.attachSelectable(conversationListWatcher.getAdapter());
        actionBarWatcher.setMailOperation(conversationListWatcher.getMailOperation());
        actionBarWatcher.watch(getActionBar());
        setActionBarBackground();
        viewWatcher.watch(binding);
        conversationListWatcher.addSelectionListener(new SelectionListener() {
            @Override
            public void onEnterSelectMode(ISelectionTracker tracker) {
                if (composeButton != null) {
                    composeButton.setVisibility(View.GONE);
                }
                binding.searchView.setEnabled(false);
                startActionMode(actionBarWatcher);
                actionBarWatcher.onEnterSelectMode(tracker);
            }

            @Override
            public void onExitSelectMode(ISelectionTracker tracker) {
                if (composeButton != null) {
                    composeButton.setVisibility(View.VISIBLE);
                }
                binding.searchView.setEnabled(true);
                actionBarWatcher.onExitSelectMode(tracker);
            }
            @Override
            public void onSelectionChanged(ISelectionTracker tracker) {
                SelectionListener.super.onSelectionChanged(tracker);
                actionBarWatcher.onSelectionChanged(tracker);
            }
        });
        actionBarWatcher.initToastWatcher(binding.toastContainer);
    }

    // Selections larger than 200 items are not saved into the instance state.
    private boolean isSelectionOverLimit() {
        // The cast requires the tracker's selection to be an ArrayList; a null selection counts as
        // within the limit.
        java.util.ArrayList<?> selectedItems =
                (java.util.ArrayList<?>) conversationListWatcher.getTracker().getSelection();
        return selectedItems != null && selectedItems.size() > 200;
    }

    private boolean shouldShowAppraise() {
        // True only with a current account, the eligibility read in onCreate, and a positive
        // hasAppraiseRecord7Days check.
        return getAccount() != null && appraiseEligible && SharePreferenceUtil.hasAppraiseRecord7Days();
    }

    private void onRefreshStateChanged(Boolean refreshing) {
        if (!refreshing) {
            showFirstAccessibilityBar();
        }
    }

    @Override
    protected boolean isRightNav() {
        return true;
    }

    /**
     * Pull-to-refresh handler. A sync is requested only when there is a network, a known folder, a
     * current account, and bit 0x10000 of that account's flags is clear. Every other path calls
     * refreshCompleted so the spinner stops. Example: flags 0x10001 masked give 0x10000, which
     * equals 65536, so a status toast is sent instead of a sync. A null account also takes that
     * branch.
     */
    private void onRefresh() {
        Folder2 folder = getFolder();
        if (NetworkUtils.isNetworkAvailable() && folder != null) {
            Account2 account = getAccount();
            if (account != null && (account.getFlags() & 0x10000) != 65536) {
                ListSync.requestSync(folder, false);
            } else {
                ToastHelper.sendToastBarStatusBroadcast(false, 64, folder.getAccountId());
                binding.refreshLayout.refreshCompleted();
            }
        } else {
            binding.refreshLayout.refreshCompleted();
        }
    }

    /**
     * Uses the link's account address, mailbox and message server ids and timestamp to switch to
     * that account and open the message; each missing or unknown part is logged and ends the
     * method. The account switch happens before the message checks, so a later early return leaves
     * the new account selected.
     */
    private void handleRelayUri(Uri2 uri) {
        if (uri == null || !uri.isValid()) {
            return;
        }
        String accountAddress = Uri.decode(uri.getQueryParameter("accountAddress"));
        if (TextUtils.isEmpty(accountAddress)) {
            Logger2.warn(TAG, "relayUri address is null");
            return;
        }
        Account2 localAccount = mainViewModel.findAccountByAddress(accountAddress);
        if (localAccount == null) {
            Logger2.warn(TAG, "relayUri localAccount is null");
            return;
        }
        Account2 account = getAccount();
        if (account == null) {
            Logger2.warn(TAG, "relayUri account is null");
            return;
        }
        // isExchange comes from the current account's protocol, read before any switch.
        boolean isEqualAccount = localAccount.getEmailAddress().equals(account.getEmailAddress());
        boolean isExchange = "eas".equals(account.getProtocol());
        Logger2.warn(TAG, "relayUri isEqualAccount:" + isEqualAccount + ", isExchange:" + isExchange);
        if (!isEqualAccount) {
            mainViewModel.setAccount(localAccount);
        }
        String messageServerId = Uri.decode(uri.getQueryParameter("messageServerId"));
        String mailBoxServerId = Uri.decode(uri.getQueryParameter("mailboxServerId"));
        long messageTimestamp;
        try {
            // A missing parameter reaches parseLong as null, which also throws
            // NumberFormatException and ends the method here.
            messageTimestamp = Long.parseLong(uri.getQueryParameter("messageTimestamp"));
        } catch (NumberFormatException e) {
            Logger2.warn(TAG, "relayUri messageTimestamp is invalid");
            return;
        }
        if (TextUtils.isEmpty(messageServerId) || TextUtils.isEmpty(mailBoxServerId)) {
            Logger2.warn(TAG, "relayUri messageServerId or mailBoxServerId is null");
            return;
        }
        EmailContent mailbox;
        // Exchange accounts whose address passes isOutlookDomainsMail use a separate lookup by
        // server id.
        if (isExchange && com.velberia.mail.utils.Utils.isOutlookDomainsMail(localAccount.getEmailAddress())) {
            Logger2.warn(TAG, "relayUri is outlook exchange");
            mailbox = Mailbox.Companion.findExchangeByServerId(localAccount.getDisplayName(), mailBoxServerId);
        } else {
            mailbox = Mailbox.Companion.findByServerId(localAccount.getDisplayName(), mailBoxServerId);
        }
        if (mailbox == null) {
            Logger2.warn(TAG, "relayUri mailbox is null");
            return;
        }
        // The folder changes only when the account stayed the same and the mailbox maps to a
        // folder with a different key.
        if (isEqualAccount) {
            Folder2 newFolder = mainViewModel.findFolderById(mailbox.getId());
            Folder2 oldFolder = getFolder();
            if (newFolder != null && oldFolder != null && newFolder.getKey() != oldFolder.getKey()) {
                mainViewModel.setFolder(newFolder);
            }
        }
        if (chatViewModel == null) {
            chatViewModel = getActivityViewModel(ChatViewModel.class);
        }
        chatViewModel.updateChatConversationDataForMailboxId(mailbox.getId(), messageServerId,
                isExchange, messageTimestamp);
        openSecureConversationDetail();
        // Clearing the relay URI makes the observer receive null, which returns at once, so the
        // same link is not handled twice.
        mainViewModel.setRelayUri(null);
    }

    /**
     * attachmentUris must be an ArrayList; the cast throws for any other List type.
     */
    private void openDragDialog(List<? extends Parcelable> attachmentUris) {
        final Bundle args = new Bundle();
        args.putParcelable("account", SerializeHelperKt.wrapAccount(getAccount()));
        args.putParcelableArrayList(
                "attachmentUris", (ArrayList<? extends Parcelable>) attachmentUris);
        getLeftNavController().navigate(R.id.conversation_drag_dialog, args);
    }

    /**
     * A null folder counts as not normal. The result decides whether the search bar is shown.
     */
    public static boolean isNormalFolder(Folder2 folder) {
        return folder != null && !folder.isDrafts() && !folder.isOutbox() && !folder.isSent()
                && !folder.isTrash() && !folder.isSpam() && !folder.isArchive();
    }

    private void openOauthLogin() {
        // The Intent is used only to build the extras bundle that becomes the navigation
        // arguments.
        Intent intent = new Intent();
        intent.putExtra("loginType", 4);
        intent.putExtra("email_address", "");
        intent.putExtra("provider", "Gmail");
        intent.putExtra("from_add_account", false);
        getActivityNavController().navigate(R.id.oauth_login, intent.getExtras(), NavigationUtils.getNavOptions().build());
    }

    // Ignores repeated taps within 500 ms.
    private void onComposeClick(View view) {
        long currentTimeMillis = System.currentTimeMillis();
        // lastClickTime moves on every tap, ignored ones included. Example: taps at T, T+300 and
        // T+900 ms: the first interval is measured from 0, so it is large and opens compose; T+300
        // gives 300 and is ignored; T+900 gives 600 and opens compose again.
        long interval = currentTimeMillis - lastClickTime;
        lastClickTime = currentTimeMillis;
        if (interval > 500L) {
            getActivityNavController().navigate(ComposeDirectionsBuilder.compose().buildMailDirections(),
                    NavigationUtils.getNavOptions().build());
        }
    }

    private void onSearchClick(View view) {
        getLeftNavController().navigate(R.id.action_conversation_list_to_search);
    }

    private void onInvalidGmailConfirmed(DialogInterface dialog, int which) {
        openOauthLogin();
    }

    private void confirmInvalidGmail() {
        new WpsAlertDialog.Builder(thisActivity)
                .setTitle(R.string.gmail_invalid_tip_title)
                .setMessage(R.string.gmail_invalid_tip_message)
                .setPositiveButton(R.string.gmail_invalid_tip_confirm, this::onInvalidGmailConfirmed)
                .setNegativeButton(R.string.gmail_invalid_tip_cancel, null)
                .show();
    }

    private void checkGmailInvalid() {
        // Runs only while the stored flag is set; the flag is cleared before the dialog is shown,
        // so the dialog appears at most once.
        MailPrefs mailPrefs = MailPrefs.get(thisActivity);
        if (mailPrefs.isCheckGmailInvalidShow()) {
            // The account list may not be loaded yet, and a null value means nothing is shown.
            List<Account2> accountList = mainViewModel.getAccounts().getValue();
            boolean hasInvalidGmail = false;
            if (accountList != null) {
                for (Account2 account2 : accountList) {
                    // The first account whose address passes isGmailAccount is enough to show the
                    // dialog, and the loop stops there.
                    if (ActionBarUtils.isGmailAccount(account2.getEmailAddress())) {
                        hasInvalidGmail = true;
                        break;
                    }
                }
            }
            if (hasInvalidGmail) {
                mailPrefs.setCheckGmailInvalidShow(false);
                confirmInvalidGmail();
            }
        }
    }

    /**
     * Continues only if at least one non-null folder has capability 1, and then runs the Gmail
     * check for an account whose protocol is set and does not contain pop3.
     */
    private void onFoldersChanged(List<Folder2> folders) {
        boolean hasSpecialMail = false;
        for (int i = 0; i < folders.size(); i++) {
            if (folders.get(i) != null && folders.get(i).hasCapability(1)) {
                hasSpecialMail = true;
                break;
            }
        }
        if (!hasSpecialMail) {
            return;
        }
        Account2 account = getAccount();
        if (account != null && !TextUtils.isEmpty(account.getProtocol()) && !account.getProtocol().contains("pop3")) {
            checkGmailInvalid();
        }
    }

    private void onFolderChanged(Folder2 folder) {
        this.folder = folder;
        // Pull-to-refresh is turned off in trash, search, spam and drafts folders.
        binding.refreshLayout.setPullEnabled(!folder.isTrash()
                && !folder.isSearchFolder() && !folder.isSpam() && !folder.isDrafts());
        if (isNormalFolder(folder) && watchType == ActionBarWatcher.WATCH_TYPE_NORMAL) {
            binding.searchView.setVisibility(View.VISIBLE);
        } else {
            binding.searchView.setVisibility(View.GONE);
        }

        Account2 account = getAccount();
        // For syncable IMAP accounts, a syncing folder sends status 242 with false when the folder
        // is empty but its mailbox has synced before, and with true otherwise, including when no
        // mailbox is found.
        if (account != null && !TextUtils.isEmpty(account.getProtocol()) && account.getProtocol().contains("imap")) {
            if (ActionBarUtils.isImapSyncable(account.getEmailAddress())) {
                Mailbox mailbox = Mailbox.Companion.restoreMailboxWithId(folder.getId());
                if (folder.isSyncing()) {
                    if (folder.getTotalCount() == 0 && mailbox != null && mailbox.getSyncTime() != 0) {
                        ToastHelper.sendToastBarStatusBroadcast(false, 242, account.getId());
                    } else {
                        ToastHelper.sendToastBarStatusBroadcast(true, 242, account.getId());
                    }
                }
            }
        }
    }

    public void onListUpdated(List<?> data) {
        // Moves the search view into the header once. The search view must be visible, the header
        // still pending and the list non-empty. The view is first laid out at top 0 with its
        // current height, then attached, and the pending flag is cleared so that later list
        // updates skip this step.
        if (binding.searchView.getVisibility() == View.VISIBLE && fragmentViewModel.isHeaderPending()
                && data != null && !data.isEmpty()) {
            binding.searchView.layout(binding.searchView.getLeft(), 0,
                    binding.searchView.getRight(), binding.searchView.getHeight());
            binding.headerLayout.attachHeader(binding.searchView);
            fragmentViewModel.setHeaderPending(false);
        }
    }

    private Account2 getAccount() {
        // The current LiveData value, which is null when no account has been set.
        return mainViewModel.getCurrentAccount().getValue();
    }

    private Folder2 getFolder() {
        return folder;
    }

    private boolean needsPermissionPrompt() {
        Account2 account = getAccount();
        if (account == null) {
            return false;
        }
        Context context = getApplicationContext();
        AccountPreferences settings = AccountPreferences.get(context,
                getAccount().getEmailAddress());
        // True when setup is incomplete, sync is off, or new-mail notification is off; false when
        // there is no account.
        return account.isSetupIncomplete() ||
                !account.isSyncEnabled() || !settings.isNewEmailNotify();
    }

    public void showAppraiseDialog() {
        // Returns without building anything when the activity is dying.
        if (ActivityHelper.isActivityDead(getActivity())) {
            Logger2.warn(TAG, "The activity is dying, ignore it!");
            return;
        }

        final Context activity = getActivity();
        WpsAlertDialog.Builder builder = new WpsAlertDialog.Builder(activity);
        // The positive button opens the store page, the neutral one opens compose with the current
        // account, and the negative one only dismisses; a touch outside does not cancel the
        // dialog.
        Dialog dialog = builder.setTitle(R.string.appraise_des)
                .setPositiveButton(R.string.appraise_good, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openMarketForRating(activity);
                    }
                }).setNeutralButton(R.string.appraise_negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ComposeDirectionsBuilder navBuilder = ComposeDirectionsBuilder.compose();
                        navBuilder.setAccount(getAccount());
                        getActivityNavController().navigate(navBuilder.buildMailDirections(), NavigationUtils.getNavOptions().build());
                    }
                }).setNegativeButton(R.string.appraise_ignore, null).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void openMarketForRating(Context context) {
        // A market-scheme URI that uses this app's package name as the id.
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);
    }

    public void showAutoStartDialog() {
        AccountPrefs accountPrefs = AccountPrefs.getInstance(thisActivity);
        // The pending flag is cleared once the dialog is shown, whatever button is pressed, so
        // each pending request shows the dialog only once.
        boolean isAutoStartPending = accountPrefs.isAutoStartPending();
        Logger2.debug("PermissionUtil", "showOpenAutoStartDialog isShow");
        if (!isAutoStartPending) {
            return;
        }
        WpsAlertDialog.Builder builder = new WpsAlertDialog.Builder(thisActivity);
        Dialog mFeatureAlertDialog = builder.setTitle(R.string.prompt_title).setMessage(R.string.auto_start_open_prompt)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Logger2.debug("PermissionUtil", "showOpenAutoStartDialog confirm click");
                        PermissionUtil.setAutoStart(thisActivity, true);
                    }
                }).create();
        mFeatureAlertDialog.setCanceledOnTouchOutside(false);
        mFeatureAlertDialog.show();
        accountPrefs.setAutoStartPending(false);
    }

    private void setupDragListener() {
        if (binding == null) {
            return;
        }
        // Drops that carry non-empty text data are declined by returning false; otherwise the
        // dropped URIs open the drag dialog.
        binding.getRoot().setOnDragListener(new FileDropListener(false, getActivity()) {
            @Override
            public boolean onDragDrop(View view, DragEvent event, String data, List uriList) {
                if (!TextUtils.isEmpty(data)) {
                    return false;
                }
                openDragDialog(uriList);
                return true;
            }
        });
    }

    @Override
    protected void focusFirstAccessibilityView() {
        super.focusFirstAccessibilityView();
        // On pad or J18 the bar is always shown. Otherwise it is shown only when the drawer layout
        // exists and its start drawer is closed.
        if (isPadOrJ18()) {
            showFirstAccessibilityBar();
            return;
        }
        DrawerLayout drawerLayout = (DrawerLayout) thisActivity.findViewById(R.id.drawer_layout);
        if (drawerLayout != null) {
            if (!drawerLayout.isDrawerOpen(Gravity.START)) {
                showFirstAccessibilityBar();
            }
        }
    }

    public void showFirstAccessibilityBar() {
        setFirstAccessibilityActionBar(thisActivity);
    }

    @Override
    public int getActionBarBackgroundDrawableResID() {
        return R.drawable.action_bar_bg_surface;
    }

    @Override
    protected boolean useSystemActionBar() {
        return true;
    }

    private void readWatchType() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // A missing argument bundle or key leaves watchType at 0.
            watchType = arguments.getInt("watch_type", 0);
        }
    }

    private void openSecureConversationDetail() {
        // Opens the message prepared in ChatViewModel, passing account, folder, position 0 and
        // source type 8.
        Bundle args = new Bundle();
        args.putParcelable("account", SerializeHelperKt.wrapAccount(getAccount()));
        args.putParcelable("folder", SerializeHelperKt.wrapFolder(getFolder()));
        args.putInt("conversationPosition", 0);
        args.putInt("conversationsourceType", 8);
        // Single top keeps one detail instance on top, and the right stack is popped back to
        // welcomeFragment, which is kept, before navigating.
        NavOptions navOptions = NavigationUtils.getNavOptions()
                .setLaunchSingleTop(true)
                .setPopUpTo(R.id.welcomeFragment, false)
                .build();
        getRightNavController().navigate(R.id.secureConversationDetailFragment, args, navOptions);
    }
}
