package com.android.email.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.loader.content.Loader;

import com.android.email.base.BaseFragment;
import com.android.email.browse.ConversationMessage;
import com.android.email.browse.ConversationViewHeader;
import com.android.email.browse.MessageCursor;
import com.android.email.content.ObjectCursor;
import com.android.email.providers.Account;
import com.android.email.providers.Conversation;
import com.android.email.providers.Folder;
import com.android.email.view.DrawerListener;
import com.android.emailcommon.provider.EmailContent;
import com.garberex.appcompat.toolbar.COUIToolbar;
import com.google.android.material.appbar.AppBarLayout;

import java.lang.ref.WeakReference;

/**
 * The base of the fragments that show one conversation: it holds the account and the
 * conversation from the arguments, and the hooks the reading screens fill in.
 */
public abstract class AbstractConversationViewFragment extends BaseFragment
        implements DrawerListener, ConversationViewHeader.ConversationViewHeaderCallbacks {
    protected static final String ARG_ACCOUNT = "account";
    protected static final String ARG_CONVERSATION = "conversation";
    protected static final String ARG_FOLDER = "folder";

    protected ControllableActivity activity;
    protected Account account;
    protected Conversation conversation;
    protected Folder folder;
    /** True while the conversation's messages load. */
    protected boolean mLoading;
    /** The screen's tool bar and the app bar that holds it, once the view is made. */
    protected COUIToolbar toolbar;
    protected AppBarLayout appBarLayout;
    /** Opens the links of the shown messages. */
    protected WebViewClient webViewClient;
    private MessageCursor messageCursor;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** Runs the fragment's loader event (flag) later, unless the fragment is gone by then. */
    public static class FragmentStateRunnable implements Runnable {
        private final int flag;
        private final WeakReference<AbstractConversationViewFragment> fragmentRef;
        private final Bundle extras;

        public FragmentStateRunnable(int flag, AbstractConversationViewFragment fragment) {
            this(flag, fragment, null);
        }

        public FragmentStateRunnable(int flag, AbstractConversationViewFragment fragment,
                Bundle extras) {
            this.flag = flag;
            this.fragmentRef = new WeakReference<>(fragment);
            this.extras = extras;
        }

        @Override
        public void run() {
            final AbstractConversationViewFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.isAdded()) {
                fragment.onLoaderEvent(flag, extras);
            }
        }
    }

    /** The arguments that every conversation fragment of the account starts from. */
    public static Bundle createArguments(Account account) {
        final Bundle args = new Bundle();
        args.putParcelable(ARG_ACCOUNT, account);
        return args;
    }

    public static Bundle makeBasicArgs(Account account) {
        return createArguments(account);
    }

    /** The reading screen of the conversation. */
    public static AbstractConversationViewFragment newInstance(Conversation conversation,
            Bundle basicArgs) {
        return ConversationViewFragment.newInstance(basicArgs, conversation);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof ControllableActivity) {
            activity = (ControllableActivity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        final Bundle args = getArguments();
        if (args != null) {
            account = args.getParcelable(ARG_ACCOUNT);
            conversation = args.getParcelable(ARG_CONVERSATION);
            folder = args.getParcelable(ARG_FOLDER);
        }
        // Made without a folder (the aggregation screen's), the fragment shows the current one.
        if (folder == null && activity != null && activity.getActivityController() != null) {
            folder = activity.getActivityController().getFolder();
        }
    }

    public Account getAccount() {
        return account;
    }

    public Conversation getConversation() {
        return conversation;
    }

    /** The context of the hosting activity, or the fragment's own before it is attached. */
    protected Context getActivityContext() {
        return activity != null ? activity.getActivityContext() : getContext();
    }

    /** The conversation's messages, once they are loaded. */
    protected MessageCursor getMessageCursor() {
        return messageCursor;
    }

    /** Keeps the newly loaded messages and hands both sets to {@link #onMessageCursorLoaded}. */
    protected void setMessageCursor(Loader<ObjectCursor<ConversationMessage>> loader,
            MessageCursor newSet) {
        final MessageCursor oldSet = messageCursor;
        messageCursor = newSet;
        onMessageCursorLoaded(loader, newSet, oldSet);
    }

    /** The messages were loaded again: newSet replaces oldSet (null on the first load). */
    protected void onMessageCursorLoaded(Loader<ObjectCursor<ConversationMessage>> loader,
            MessageCursor newSet, MessageCursor oldSet) {
    }

    /** The read state changed: the menus, whose read and unread items follow it, are redone. */
    protected void notifyReadStateChanged() {
        if (activity != null) {
            activity.supportInvalidateOptionsMenu();
        }
    }

    public Handler getHandler() {
        return handler;
    }

    /** Shows the conversation's messages again, as the provider has them now. */
    public Runnable getRefreshRunnable() {
        return this::refreshMessages;
    }

    protected void refreshMessages() {
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /** The uri of the conversation's messages in the folder. */
    public Uri buildMessageListUri(Conversation conversation) {
        if (account == null || folder == null || conversation == null) {
            return null;
        }
        return EmailContent.MESSAGE_LIST_URI.buildUpon()
                .appendPath(String.valueOf(conversation.id))
                .appendQueryParameter("accountKey", String.valueOf(account.getId()))
                .appendQueryParameter("folderId", folder.uri.getLastPathSegment())
                .appendQueryParameter("subjectId", String.valueOf(conversation.threadId))
                .build();
    }

    /** The uri the conversation's messages load from, or null without a conversation. */
    protected Uri getConversationUri() {
        return buildMessageListUri(conversation);
    }

    /** The view is made: the messages are loading until the loader reports. */
    protected void initConversationView() {
        mLoading = true;
    }

    protected boolean isLoading() {
        return mLoading;
    }

    /** The loader reported: nothing is loading any more. */
    protected void clearLoadState() {
        mLoading = false;
    }

    /** The view goes: the loaded messages and the load state are dropped. */
    protected void clearConversationState() {
        mLoading = false;
        messageCursor = null;
    }

    /** The list lets go of its adapter, so the adapter's rows do not outlive the view. */
    protected void detachRecyclerView(RecyclerView recyclerView) {
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
    }

    /** The app bar, the window or the panes changed size: the list is laid out again. */
    protected void adjustLayout(RecyclerView recyclerView) {
        if (recyclerView != null) {
            recyclerView.requestLayout();
        }
    }

    /** The drawer opened or closed beside the list: the list is laid out again. */
    protected void adjustDrawerLayout(RecyclerView recyclerView) {
        adjustLayout(recyclerView);
    }

    @Override
    public void onDeleteRequested() {
        onDeleteClicked();
    }

    @Override
    public void onMoveRequested(View anchor) {
        onMoveClicked(anchor);
    }

    /** The flags of the list the conversation was opened from. */
    public int getConversationFlags() {
        return 0;
    }

    /** Marks the conversation read (or, with starred, its star) once it shows. */
    protected void markConversationRead(boolean starred) {
        if (activity != null && activity.getConversationUpdater() != null && conversation != null
                && !starred) {
            activity.getConversationUpdater().markConversation(conversation,
                    getConversationFlags());
        }
    }

    /** A loader event (flag) of the fragment, posted through {@link FragmentStateRunnable}. */
    protected void onLoaderEvent(int actionId, Bundle data) {
    }

    /** True when the screen mode lets this fragment show. */
    protected boolean isModeValid(int mode) {
        return ViewMode.isConversationMode(mode);
    }

    boolean supportsMessageTransforms() {
        return false;
    }

    protected boolean shouldShowPrintInOverflow() {
        return false;
    }

    protected void printConversation() {
    }

    protected void handleReply() {
    }

    protected void handleReplyAll() {
    }

    protected void handleForward() {
    }

    protected void onActionMenuClosed() {
    }

    protected boolean performNavigationAction(int id, View anchor) {
        return false;
    }

    public void onMoveClicked(View anchor) {
    }

    public void onDeleteClicked() {
    }

    public void onUserVisibleHintChanged() {
    }

    public void onConversationOpened(Conversation conversation) {
    }

    public void onSenderClick(String name, String address) {
    }
}
