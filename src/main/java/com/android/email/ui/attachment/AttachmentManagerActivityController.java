/*
 * Runs an attachment manager screen that switches one content pane between an attachment list and
 * a pager showing the conversation an attachment came from. Opening an attachment first resolves
 * its mailbox with a folder loader (id 2), but only when that mailbox differs from the current
 * folder. It then starts a conversation list loader (id 1), whose URI carries the attachment's
 * message id, together with an account protocol loader (id 3). The first loaded conversation is
 * shown in conversation mode. Leaving that mode stops loaders 1 and 3 and clears the pending
 * attachment and current conversation.
 */
package com.android.email.ui.attachment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.android.email.EmailApplication;
import com.android.email.R;
import com.android.email.browse.ConversationCursor;
import com.android.email.content.CursorCreator;
import com.android.email.content.ObjectCursor;
import com.android.email.content.ObjectCursorLoader;
import com.android.email.event.KeyEventController;
import com.android.email.event.KeyEventObservable;
import com.android.email.provider.EmailProvider;
import com.android.email.providers.Account;
import com.android.email.providers.AttachmentBean;
import com.android.email.providers.Conversation;
import com.android.email.providers.Folder;
import com.android.email.providers.UIProvider;
import com.android.email.ui.BaseActivityController;
import com.android.email.ui.ColorSearchController;
import com.android.email.ui.ConversationCursorLoader;
import com.android.email.ui.ConversationListFragment;
import com.android.email.ui.ConversationPagerFragment;
import com.android.email.ui.DestructiveAction;
import com.android.email.MailAsyncTaskLoader;
import com.android.email.ui.ViewMode;
import com.android.email.utils.KeyboardUtils;
import com.android.email.utils.LogUtils;

import java.util.Collection;

public class AttachmentManagerActivityController extends BaseActivityController {
    private final String TAG = "AMAC";
    /**
     * Written inside the protocol loader's loadInBackground and read by getProtocol, so volatile
     * makes the background write visible to other threads; it stays null until a load succeeds or
     * a saved value is restored.
     */
    private volatile String protocol;
    private final KeyEventObservable keyEventObservable = new KeyEventObservable();
    private final AccountProtocolLoadsCallbacks accountProtocolCallbacks = new AccountProtocolLoadsCallbacks();
    private final ConversationListLoaderCallbacks conversationListCallbacks = new ConversationListLoaderCallbacks();
    private final FolderLoaderCallback folderCallback = new FolderLoaderCallback();
    /**
     * Attachment whose conversation is being loaded or shown; it is saved across recreation only
     * while in conversation mode and reset to null whenever the mode leaves conversation mode.
     */
    private AttachmentBean pendingAttachment;

    public AttachmentManagerActivityController(AttachmentManagerActivity attachmentManagerActivity, ViewMode viewMode) {
        super(attachmentManagerActivity, viewMode);
    }

    /**
     * A fragment counts as usable only when it exists, is attached to an activity and has a
     * created view; otherwise the lookup methods return null.
     */
    private boolean isFragmentValid(Fragment fragment) {
        return (fragment == null || fragment.getActivity() == null || fragment.getView() == null) ? false : true;
    }

    /** The undo bar belongs to the attachment list, so it waits while a conversation shows. */
    private boolean canShowToastBar() {
        return this.mViewMode.isListMode();
    }

    /**
     * Invoked from the delayed runnable in onBackPressed to fall back to the attachment list.
     */
    private void clearViewMode() {
        this.mViewMode.enterListMode();
    }

    /**
     * Points the folder at the attachment's message and restarts the conversation list and
     * protocol loaders with it; synchronized so overlapping callers do not interleave the destroy
     * and init calls.
     */
    private synchronized void restartConversationLoad(@NonNull Folder folder, @NonNull AttachmentBean attachmentBean) {
        LoaderManager loaderManager = LoaderManager.getInstance(this.mActivity.getActivity());
        // The folder loader is torn down here because the folder is now known, and so does not
        // linger once loadConversationForAttachment takes the reuse path.
        if (loaderManager.getLoader(2) != null && loaderManager.getLoader(2).isStarted()) {
            loaderManager.destroyLoader(2);
        }
        // With no account neither loader can build its query, so nothing more starts; the folder
        // loader has already been stopped.
        if (this.mAccount == null) {
            LogUtils.debug(this.TAG, "Stop loading conversation list by invalid params.", new Object[0]);
            return;
        }
        LogUtils.debug(this.TAG, "start load conversation list for att[id: %d, mailboxId: %d, msgId: %d]", Long.valueOf(attachmentBean.id), Long.valueOf(attachmentBean.getMailboxId()), Long.valueOf(attachmentBean.getMessageId()));
        Uri uri = folder.conversationListUri;
        // The query is cleared before appending, so a reused folder never gathers repeated
        // parameters: a URI ending in ?messageId=5 becomes ?messageId=9 for an attachment whose
        // message id is 9. This mutates the passed folder, which becomes mFolder.
        folder.conversationListUri = uri.buildUpon().clearQuery().appendQueryParameter("messageId", String.valueOf(attachmentBean.getMessageId())).build();
        this.mFolder = folder;
        Bundle bundle = new Bundle(2);
        bundle.putParcelable("account", this.mAccount);
        bundle.putParcelable("folder", this.mFolder);
        // initLoader reuses an existing loader with the same id and ignores the new bundle, so a
        // started loader is destroyed first to force onCreateLoader to see the new folder.
        if (loaderManager.getLoader(1) != null && loaderManager.getLoader(1).isStarted()) {
            loaderManager.destroyLoader(1);
        }
        loaderManager.initLoader(1, bundle, this.conversationListCallbacks);
        if (loaderManager.getLoader(3) != null && loaderManager.getLoader(3).isStarted()) {
            loaderManager.destroyLoader(3);
        }
        // The protocol loader gets the same account and folder bundle and runs alongside the
        // conversation list load.
        loaderManager.initLoader(3, bundle, this.accountProtocolCallbacks);
    }

    /**
     * Makes the attachment list visible, either by revealing the existing tagged fragment or by
     * creating one with the current account and folder.
     */
    private void showAttachmentFragment() {
        FragmentManager supportFragmentManager = this.mActivity.getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        Fragment fragment = supportFragmentManager.findFragmentByTag("tag-attachment-manager");
        // An existing list fragment is reused, and any conversation pager is removed in the same
        // transaction so the two do not share the pane.
        if (fragment != null) {
            ConversationPagerFragment conversationPagerFragment = getConversationPagerFragment();
            if (conversationPagerFragment != null) {
                transaction.remove(conversationPagerFragment);
            }
            transaction.show(fragment);
        } else {
            // First display: the new fragment receives the account and folder as arguments and
            // replaces whatever occupies the content pane.
            Bundle bundle = new Bundle();
            bundle.putParcelable("account", this.mAccount);
            bundle.putParcelable("folder", this.mFolder);
            transaction.replace(R.id.attachment_manager_content_pane, AttachmentManagerFragment.newInstance(bundle), "tag-attachment-manager");
        }
        transaction.commitAllowingStateLoss();
        // Running the transaction immediately lets onViewModeChanged find the fragment right after
        // this returns, instead of seeing a pending one.
        supportFragmentManager.executePendingTransactions();
        LogUtils.debug(this.TAG, "showFragment(tag: %s)", "tag-attachment-manager");
    }

    /**
     * Destroys loader 3 only when it exists and has started; the two methods below apply the same
     * check to loaders 1 and 2.
     */
    private void stopAccountProtocolLoader() {
        LoaderManager loaderManager = LoaderManager.getInstance(this.mActivity.getActivity());
        if (loaderManager.getLoader(3) != null && loaderManager.getLoader(3).isStarted()) {
            loaderManager.destroyLoader(3);
        }
    }

    private void stopConversationListLoader() {
        LoaderManager loaderManager = LoaderManager.getInstance(this.mActivity.getActivity());
        if (loaderManager.getLoader(1) != null && loaderManager.getLoader(1).isStarted()) {
            loaderManager.destroyLoader(1);
        }
    }

    private void stopFolderLoader() {
        LoaderManager loaderManager = LoaderManager.getInstance(this.mActivity.getActivity());
        if (loaderManager.getLoader(2) != null && loaderManager.getLoader(2).isStarted()) {
            loaderManager.destroyLoader(2);
        }
    }

    /**
     * Keeps fragments and loaders in step with the mode: entering list mode shows the list,
     * leaving conversation mode stops its loaders, and the new mode is always passed to the list
     * fragment when it is usable.
     */
    @Override
    public void onViewModeChanged(int oldMode, int newMode) {
        super.onViewModeChanged(oldMode, newMode);
        if (ViewMode.isListMode(newMode)) {
            showAttachmentFragment();
        }
        // The conversation list and protocol loaders only serve the conversation view, so they
        // stop once it is left; the folder loader is not touched here.
        if (ViewMode.isConversationMode(oldMode)) {
            stopConversationListLoader();
            stopAccountProtocolLoader();
        }
        // Outside conversation mode nothing is pending, so onSaveInstanceState will not store an
        // attachment.
        if (!ViewMode.isConversationMode(newMode)) {
            setCurrentConversation(null);
            this.pendingAttachment = null;
        }
        AttachmentManagerFragment attachmentManagerFragment = getAttachmentManagerFragment();
        if (attachmentManagerFragment != null) {
            attachmentManagerFragment.setViewMode(newMode);
        }
    }

    /**
     * This controller always reports attachment mode.
     */
    public boolean isAttachmentMode() {
        return true;
    }

    /**
     * Returns null when the tagged pager is absent, detached or has no view yet.
     */
    public ConversationPagerFragment getConversationPagerFragment() {
        Fragment fragment = this.mActivity.getSupportFragmentManager().findFragmentByTag("tag-conversation-pager");
        if (isFragmentValid(fragment)) {
            return (ConversationPagerFragment) fragment;
        }
        LogUtils.debug(this.TAG, "getConversationPagerFragment fragment is not valid", new Object[0]);
        return null;
    }

    /**
     * Entry point for opening an attachment's conversation; a null attachment is logged and
     * ignored without changing pendingAttachment.
     */
    public void loadConversationForAttachment(AttachmentBean attachmentBean) {
        if (attachmentBean == null) {
            LogUtils.debug(this.TAG, "load attachment conversation: attachment is null", new Object[0]);
            return;
        }
        this.pendingAttachment = attachmentBean;
        LogUtils.debug(this.TAG, "Start load conversation for att[id: %d, mailboxId: %d, msgId: %d]", Long.valueOf(attachmentBean.id), Long.valueOf(attachmentBean.getMailboxId()), Long.valueOf(attachmentBean.getMessageId()));
        Folder folder = this.mFolder;
        // A folder with id 4 and an attachment in mailbox 7 start the folder loader, and
        // FolderLoaderCallback later calls restartConversationLoad; matching ids skip the folder
        // query and restart at once.
        if (folder == null || folder.id != attachmentBean.getMailboxId()) {
            Bundle bundle = new Bundle(1);
            bundle.putParcelable("attachment", attachmentBean);
            LoaderManager loaderManager = LoaderManager.getInstance(this.mActivity.getActivity());
            if (loaderManager.getLoader(2) != null && loaderManager.getLoader(2).isStarted()) {
                loaderManager.destroyLoader(2);
            }
            loaderManager.initLoader(2, bundle, this.folderCallback);
            return;
        }
        LogUtils.debug(this.TAG, "reuse last folder.", new Object[0]);
        restartConversationLoad(folder, attachmentBean);
    }

    @Override
    public void onDataSetChanged() {
        super.onDataSetChanged();
        LogUtils.debug(this.TAG, "onDataSetChanged", new Object[0]);
        // Tells registered conversation list observers that the data changed, after the base
        // handling has run.
        this.mConversationListObservable.notifyChanged();
    }

    @Override
    protected String getLogTag() {
        return this.TAG;
    }

    @Override
    public void onRefreshRequired() {
        super.onRefreshRequired();
        LogUtils.debug(this.TAG, "onRefreshRequired", new Object[0]);
        // The cursor is refreshed only when it reports that a refresh is required; with no cursor
        // loaded, nothing happens.
        ConversationCursor conversationCursor = this.mConversationListCursor;
        if (conversationCursor != null && conversationCursor.isRefreshRequired()) {
            this.mConversationListCursor.refresh();
        }
    }

    @Override
    protected boolean handleUpPress() {
        // Up is always consumed: back handling runs first, and the activity finishes only when
        // nothing took the back press.
        if (!onBackPressed()) {
            this.mActivity.finish();
        }
        return true;
    }

    @Override
    public ColorSearchController getColorSearchController() {
        // This screen has no color search controller, so callers get null.
        return null;
    }

    @Override
    public ConversationListFragment getConversationListFragment() {
        // No conversation list fragment exists here; conversations are reached only through the
        // attachment list.
        return null;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // A queued toast bar operation is shown only in scroll state 0, in list mode, and while
        // the list fragment is usable; otherwise it stays queued for a later call.
        if (state != 0 || this.mToastBarOperation == null || !canShowToastBar()) {
            return;
        }
        AttachmentManagerFragment attachmentManagerFragment = getAttachmentManagerFragment();
        if (attachmentManagerFragment == null) {
            return;
        }
        attachmentManagerFragment.showToastBar(this.mToastBarOperation);
        // Cleared after handing it to the fragment, so each operation is shown once.
        this.mToastBarOperation = null;
    }

    @Override
    public void performAction(int actionId, Collection<Conversation> collection, DestructiveAction destructiveAction, boolean isBatch) {
        // The action id, collection and batch flag are only logged; the action runs, and then the
        // shown conversation is cleared.
        LogUtils.debug(this.TAG, "actionId=%d, performAction", Integer.valueOf(actionId));
        destructiveAction.execute();
        showConversation(null);
    }

    /**
     * Folder changes need no handling here, because the folder comes from the attachment's mailbox
     * lookup.
     */
    @Override
    protected void onFolderChanged(Folder folder, boolean isInitial, boolean isRefresh, boolean isForced) {
    }

    @Override
    public void onRefreshReady() {
        super.onRefreshReady();
        LogUtils.debug(this.TAG, "onRefreshReady", new Object[0]);
        ConversationCursor conversationCursor = this.mConversationListCursor;
        if (conversationCursor != null) {
            // Syncs the conversation cursor once a refresh is ready, if one is loaded.
            conversationCursor.sync();
        }
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // Content changes reload the attachment list when its fragment is usable.
        AttachmentManagerFragment attachmentManagerFragment = getAttachmentManagerFragment();
        if (attachmentManagerFragment != null) {
            attachmentManagerFragment.reloadAttachments();
        }
    }

    @Override
    public KeyEventController getKeyEventController() {
        // The same observable receives key downs from onKeyDown.
        return this.keyEventObservable;
    }

    @Override
    public String getProtocol() {
        return this.protocol;
    }

    @Override
    public void onCursorUpdated() {
        super.onCursorUpdated();
        LogUtils.debug(this.TAG, "refresh attachment list when conversation cursor update.", new Object[0]);
        AttachmentManagerFragment attachmentManagerFragment = getAttachmentManagerFragment();
        // The attachment list is reloaded whenever the conversation cursor updates, so it follows
        // changes made in the conversation view.
        if (attachmentManagerFragment != null) {
            attachmentManagerFragment.reloadAttachments();
        }
    }

    /**
     * A null conversation returns to list mode. Otherwise the mode switches first, then a new
     * pager for the account, folder and conversation replaces the pane with slide animations.
     */
    @Override
    protected void displayConversation(Conversation conversation, boolean animate) {
        if (conversation == null) {
            this.mViewMode.enterListMode();
            return;
        }
        this.mViewMode.enterConversationMode();
        setCurrentConversation(conversation);
        // The old pager is fetched before the new one is added, so the remove targets only the
        // previous instance.
        ConversationPagerFragment conversationPagerFragment = getConversationPagerFragment();
        ConversationPagerFragment pagerFragment = ConversationPagerFragment.newInstance(this.mAccount, this.mFolder, conversation);
        FragmentManager supportFragmentManager = this.mActivity.getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        transaction.setCustomAnimations(com.oplus.sauaar.R.anim.coui_open_slide_enter, com.oplus.sauaar.R.anim.coui_open_slide_exit);
        if (conversationPagerFragment != null) {
            transaction.remove(conversationPagerFragment);
        }
        transaction.replace(R.id.attachment_manager_content_pane, pagerFragment, "tag-conversation-pager");
        transaction.commitAllowingStateLoss();
        // Executing at once makes the new pager findable by tag as soon as this returns.
        supportFragmentManager.executePendingTransactions();
        LogUtils.debug(this.TAG, "showConversation tag: %s conversation: %s", "tag-conversation-pager", conversation.toString());
    }

    @Override
    public boolean onBackPressed() {
        LogUtils.debug(this.TAG, "onBackPressed(), ViewMode: %s", this.mViewMode.getModeString());
        AttachmentManagerFragment attachmentManagerFragment = getAttachmentManagerFragment();
        // In conversation mode, back reloads the list and switches to list mode after 150 ms; back
        // is always consumed in this branch.
        if (this.mViewMode.isInConversationMode()) {
            if (attachmentManagerFragment != null) {
                attachmentManagerFragment.reloadAttachments();
            }
            this.mHandler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    AttachmentManagerActivityController.this.clearViewMode();
                }
            }, 150L);
            return true;
        } else if (attachmentManagerFragment == null || !attachmentManagerFragment.onBackPressed()) {
            // Outside conversation mode the list fragment may consume back; false when it is
            // missing or declines lets handleUpPress finish the activity.
            return false;
        } else {
            return true;
        }
    }

    /**
     * A restored bundle takes precedence over intent extras, and each saved key is applied only
     * when present. A fresh launch takes account and folder from the extras and enters list mode.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intent intent = this.mActivity.getIntent();
        if (bundle != null) {
            if (bundle.containsKey("saved-conversation")) {
                this.mCurrentConversation = (Conversation) bundle.getParcelable("saved-conversation");
            }
            if (bundle.containsKey("saved-attachment")) {
                // Restoring a saved attachment restarts its loads, so the conversation that was
                // open is shown again once the loaders finish.
                loadConversationForAttachment((AttachmentBean) bundle.getParcelable("saved-attachment"));
            }
            if (bundle.containsKey("saved-account")) {
                this.mAccount = (Account) bundle.getParcelable("saved-account");
            }
            if (bundle.containsKey("saved-folder")) {
                this.mFolder = (Folder) bundle.getParcelable("saved-folder");
            }
            if (bundle.containsKey("saved-protocol")) {
                this.protocol = bundle.getString("saved-protocol");
            }
            this.mViewMode.handleRestore(bundle);
        } else if (intent != null && intent.getExtras() != null) {
            // Fresh launch: the account and folder come from the launching intent's extras.
            this.mAccount = (Account) intent.getExtras().getParcelable("account");
            this.mFolder = (Folder) intent.getExtras().getParcelable("folder");
            this.mViewMode.enterListMode();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // All three loaders are stopped after the base teardown so no callback arrives later.
        super.onDestroy();
        stopFolderLoader();
        stopConversationListLoader();
        stopAccountProtocolLoader();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Key downs go only to the key event observable, and its result is returned unchanged.
        return this.keyEventObservable.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The attachment and protocol are saved only while a conversation is open for a pending
        // attachment; in list mode nothing extra is stored.
        if (this.mViewMode.isInConversationMode() && this.pendingAttachment != null) {
            bundle.putParcelable("saved-attachment", this.pendingAttachment);
            bundle.putString("saved-protocol", this.protocol);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void setCurrentConversation(Conversation conversation) {
        super.setCurrentConversation(conversation);
        // The field is also assigned here, after the base call, and the options menu is rebuilt
        // only for a non-null conversation.
        this.mCurrentConversation = conversation;
        if (conversation != null) {
            this.mActivity.getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public void refreshActionBar() {
    }

    /**
     * Returns null when the list fragment is absent, detached or lacks a view, so every caller
     * checks for null.
     */
    public AttachmentManagerFragment getAttachmentManagerFragment() {
        Fragment fragment = this.mActivity.getSupportFragmentManager().findFragmentByTag("tag-attachment-manager");
        if (isFragmentValid(fragment)) {
            return (AttachmentManagerFragment) fragment;
        }
        LogUtils.debug(this.TAG, "getAttachmentManagerFragment fragment is not valid", new Object[0]);
        return null;
    }

    /**
     * Resolves the attachment's mailbox into a Folder and then hands off to
     * restartConversationLoad.
     */
    private class FolderLoaderCallback implements LoaderManager.LoaderCallbacks<ObjectCursor<Folder>> {
        /**
         * Attachment from the most recent onCreateLoader bundle, read again when the folder result
         * arrives.
         */
        private AttachmentBean attachment;

        private FolderLoaderCallback() {
        }

        @Override
        public void onLoadFinished(@NonNull Loader<ObjectCursor<Folder>> loader, ObjectCursor<Folder> objectCursor) {
            // Results that arrive after the activity is destroyed are dropped.
            if (AttachmentManagerActivityController.this.mActivity.getActivity().isDestroyed()) {
                return;
            }
            if (objectCursor == null || objectCursor.getCount() == 0) {
                LogUtils.debug(AttachmentManagerActivityController.this.TAG, "failed load folder by invalid data.", new Object[0]);
                return;
            }
            // The query is for one mailbox id, so only the first row is used.
            objectCursor.moveToFirst();
            Folder folder = objectCursor.getModel();
            if (folder != null && this.attachment != null) {
                LogUtils.debug(AttachmentManagerActivityController.this.TAG, "finish load folder: %s", folder.toString());
                AttachmentManagerActivityController.this.restartConversationLoad(folder, this.attachment);
                return;
            }
            LogUtils.debug(AttachmentManagerActivityController.this.TAG, "failed load folder by null value.", new Object[0]);
        }

        @Override
        public Loader<ObjectCursor<Folder>> onCreateLoader(int id, @Nullable Bundle bundle) {
            AttachmentBean attachmentBean;
            if (bundle != null) {
                attachmentBean = (AttachmentBean) bundle.getParcelable("attachment");
            } else {
                attachmentBean = null;
            }
            this.attachment = attachmentBean;
            if (attachmentBean == null) {
                LogUtils.debug(AttachmentManagerActivityController.this.TAG, "Stop create folder loader by invalid params", new Object[0]);
                return null;
            }
            Uri uri = EmailProvider.uiUri("uifolder", attachmentBean.getMailboxId());
            LogUtils.debug(AttachmentManagerActivityController.this.TAG, "start folder loader, uri: %s", uri);
            return new ObjectCursorLoader<>(AttachmentManagerActivityController.this.mContext, uri, UIProvider.FOLDERS_PROJECTION, Folder.FACTORY);
        }

        @Override
        public void onLoaderReset(@NonNull Loader<ObjectCursor<Folder>> loader) {
        }
    }

    private class ConversationListLoaderCallbacks implements LoaderManager.LoaderCallbacks<ConversationCursor> {
        /**
         * Loads the conversation list for the folder, shows its first conversation and keeps the
         * cursor as mConversationListCursor.
         */
        @Override
        public Loader<ConversationCursor> onCreateLoader(int id, @Nullable Bundle bundle) {
            Account account;
            Folder folder = null;
            if (bundle != null) {
                account = (Account) bundle.getParcelable("account");
            } else {
                account = null;
            }
            if (bundle != null) {
                folder = (Folder) bundle.getParcelable("folder");
            }
            // Both the account and the folder are required, as passed by restartConversationLoad;
            // null is returned otherwise.
            if (account == null || folder == null) {
                LogUtils.debug(AttachmentManagerActivityController.this.TAG, "Stop create conversation list loader by invalid params.", new Object[0]);
                return null;
            }
            LogUtils.debug(AttachmentManagerActivityController.this.TAG, "start conversation list loader, uri: %s", folder.conversationListUri);
            return new ConversationCursorLoader(AttachmentManagerActivityController.this.mActivity.getActivity(), account, folder, true, false);
        }

        @Override
        public void onLoadFinished(@NonNull Loader<ConversationCursor> loader, ConversationCursor conversationCursor) {
            if (AttachmentManagerActivityController.this.mActivity.getActivity().isDestroyed()) {
                LogUtils.debug(AttachmentManagerActivityController.this.TAG, "onLoadFinished activity is finishing", new Object[0]);
            } else if (conversationCursor == null || conversationCursor.getCount() == 0) {
                LogUtils.debug(AttachmentManagerActivityController.this.TAG, "failed load conversation list by invalid data.", new Object[0]);
            } else {
                LogUtils.debug(AttachmentManagerActivityController.this.TAG, "finish load conversation list, data.count: %d", Integer.valueOf(conversationCursor.getCount()));
                // The soft keyboard is hidden before the conversation view appears.
                KeyboardUtils.hideSoftInput(AttachmentManagerActivityController.this.mActivity.getWindow().getDecorView());
                AttachmentManagerActivityController.this.mConversationListCursor = conversationCursor;
                // The activity controller listens to the cursor until onLoaderReset removes it.
                AttachmentManagerActivityController.this.mConversationListCursor.addListener(AttachmentManagerActivityController.this.mActivity.getActivityController());
                AttachmentManagerActivityController.this.mConversationListCursor.moveToPosition(0);
                Conversation conversation = AttachmentManagerActivityController.this.mConversationListCursor.getConversation();
                // Showing is skipped when the first row equals the current conversation, so a
                // cursor reload does not rebuild the same pager.
                if (!conversation.equals(AttachmentManagerActivityController.this.mCurrentConversation)) {
                    AttachmentManagerActivityController.this.showConversation(conversation);
                }
            }
        }

        @Override
        public void onLoaderReset(@NonNull Loader<ConversationCursor> loader) {
            // Detaches the listener and drops the cursor reference when the loader resets.
            if (AttachmentManagerActivityController.this.mConversationListCursor != null) {
                AttachmentManagerActivityController.this.mConversationListCursor.removeListener(AttachmentManagerActivityController.this.mActivity.getActivityController());
                AttachmentManagerActivityController.this.mConversationListCursor = null;
            }
        }
    }

    /**
     * Loads the account's protocol into the protocol field as a side effect; the loader's result
     * is always null.
     */
    private class AccountProtocolLoadsCallbacks implements LoaderManager.LoaderCallbacks<ObjectCursor<Account>> {
        final String[] projection;
        final CursorCreator<Account> cursorCreator = Account.FACTORY;

        private AccountProtocolLoadsCallbacks() {
            this.projection = UIProvider.ACCOUNTS_PROJECTION;
        }

        @Override
        @Nullable
        public Loader<ObjectCursor<Account>> onCreateLoader(int id, Bundle bundle) {
            Folder folder = null;
            Account account = bundle != null ? (Account) bundle.getParcelable("account") : null;
            if (bundle != null) {
                folder = (Folder) bundle.getParcelable("folder");
            }
            if (account == null || folder == null) {
                LogUtils.debug(AttachmentManagerActivityController.this.TAG, "Stop create account protocol loader by invalid params.", new Object[0]);
                return null;
            } else if (id != 3) {
                LogUtils.debug(AttachmentManagerActivityController.this.TAG, "Got an id  (%d) that I cannot create!", Integer.valueOf(id));
                return null;
            } else {
                LogUtils.debug(AttachmentManagerActivityController.this.TAG, "LOADER_ACCOUNT_PROTOCOL created", new Object[0]);
                final Account uiAccount = account;
                return new MailAsyncTaskLoader<ObjectCursor<Account>>(AttachmentManagerActivityController.this.mContext) {

                    @Override
                    protected void releaseResult(ObjectCursor<Account> objectCursor) {
                    }

                    @Override
                    public ObjectCursor<Account> loadInBackground() {
                        if (uiAccount == null || AttachmentManagerActivityController.this.mContext == null) {
                            LogUtils.debug(AttachmentManagerActivityController.this.TAG, "mAccount or mContext is null when load protocol.", new Object[0]);
                            return null;
                        }
                        try {
                            // The stored account record is looked up by the account key; when none
                            // is found, protocol keeps its previous value.
                            com.android.emailcommon.provider.Account dbAccount = com.android.emailcommon.provider.Account.restoreAccountWithId(EmailApplication.getAppContext(), uiAccount.accountKey());
                            if (dbAccount == null) {
                                LogUtils.debug(AttachmentManagerActivityController.this.TAG, "error happen when load protocol.", new Object[0]);
                                return null;
                            }
                            AttachmentManagerActivityController.this.protocol = dbAccount.getProtocol(EmailApplication.getAppContext());
                            LogUtils.debug(AttachmentManagerActivityController.this.TAG, "dbAccount  mProtocol %s.", AttachmentManagerActivityController.this.protocol);
                            return null;
                        } catch (Exception e) {
                            LogUtils.error(AttachmentManagerActivityController.this.TAG, "exception happen when load protocol.", e.getMessage());
                            return null;
                        }
                    }
                };
            }
        }

        @Override
        public void onLoadFinished(@NonNull Loader<ObjectCursor<Account>> loader, ObjectCursor<Account> objectCursor) {
        }

        @Override
        public void onLoaderReset(@NonNull Loader<ObjectCursor<Account>> loader) {
        }
    }
}
