package com.android.email.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.android.email.FormattedDateBuilder;
import com.android.email.R;
import com.android.email.browse.AggregationConversationViewAdapter;
import com.android.email.browse.ConversationAccountController;
import com.android.email.browse.ConversationAttachmentView;
import com.android.email.browse.ConversationMessage;
import com.android.email.browse.ConversationViewAdapter;
import com.android.email.browse.ConversationViewHeader;
import com.android.email.browse.MessageHeaderView;
import com.android.email.browse.MessageCursor;
import com.android.email.browse.MessageInviteView;
import com.android.email.browse.ReadEmailBottomColorNavigationView;
import com.android.email.conversation.ConversationViewHelper;
import com.android.email.event.ConversationEventHandler;
import com.android.email.providers.Conversation;
import com.android.email.providers.UIProvider;
import com.android.email.util.MessageUtils;
import com.android.email.utils.ConversationUtils;
import com.android.email.utils.NavigationMenuExtensions;
import com.android.email.utils.ResourcesUtils;
import com.android.email.view.WebViewInterface;
import com.android.email.view.kk.AbstractConversationWebViewClient;
import com.android.email.view.kk.ConversationWebView;
import com.android.emailcommon.provider.EmailContent;
import com.garberex.appcompat.bottomfloatingtoolbar.COUIBottomFloatingToolbarItem;
import com.garberex.appcompat.bottomfloatingtoolbar.COUIBottomFloatingToolbarItemView;
import com.garberex.appcompat.panel.COUIBottomSheetDialogFragment;
import com.garberex.appcompat.poplist.COUIPopupListWindow;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The reading screen: the conversation's header and each of its messages, header, meeting
 * invitation, body and attachments, read from the conversation's message list. The conversation is marked read once
 * its messages show on the page the user sees.
 */
public class ConversationViewFragment extends AbstractConversationViewFragment
        implements LoaderManager.LoaderCallbacks<Cursor>, ConversationAccountController {
    private static final int LOADER_MESSAGES = 0;
    /** The name under which a body's script reaches {@link BodyBridge}. */
    private static final String BRIDGE = "EmailBody";
    /** Hands a tap on a date mark of the body (NLP's span, its date in the title) to the bridge. */
    private static final String EVENT_SCRIPT = "<script>document.addEventListener('click',"
            + "function(e){var mark=e.target.closest('.nlp-elements-email');if(mark){" + BRIDGE
            + ".onEventClick(mark.title,mark.textContent);}});</script>";

    private ConversationViewHeader mHeader;
    private LinearLayout mMessages;
    private SplitScreenHelper mSplitScreenHelper;
    private ReadEmailBottomColorNavigationView mNavigationBar;
    private ConversationViewHelper mViewHelper;
    private FormattedDateBuilder mDateBuilder;
    /** Which messages' attachment lists are expanded, kept as the messages show again. */
    private final AggregationConversationViewAdapter.AttachmentCallback mAttachmentCallback =
            new AggregationConversationViewAdapter.AttachmentCallback();

    public static ConversationViewFragment newInstance(Bundle basicArgs,
            Conversation conversation) {
        final ConversationViewFragment fragment = new ConversationViewFragment();
        final Bundle args = new Bundle(basicArgs);
        args.putParcelable(ARG_CONVERSATION, conversation);
        fragment.setArguments(args);
        return fragment;
    }

    /** The split screen of this window, when it shows the conversation beside another. */
    public SplitScreenHelper getSplitScreenHelper() {
        return mSplitScreenHelper;
    }

    public void setSplitScreenHelper(SplitScreenHelper helper) {
        mSplitScreenHelper = helper;
    }

    /** The activity that hosts this reading screen. */
    public ControllableActivity getControllableActivity() {
        return activity;
    }

    /** The view of the loaded messages, or null before they are shown. */
    public View getConversationContent() {
        return mMessages != null && mMessages.getChildCount() > 0 ? mMessages : null;
    }

    /** Leaves the aggregated view that shows this conversation; a plain reading screen has none. */
    public void dismissAggregation() {
    }

    /** Whether the floating tool bar under the messages shows. */
    public int getFloatingToolbarVisibility() {
        return View.VISIBLE;
    }

    /**
     * Handles a tap on a bar item that the screen leaves to its kind (delete and move); true when
     * it was handled, else the bar handles it.
     */
    public boolean onToolbarItemClick(int itemId, View view) {
        return false;
    }

    /**
     * The bar's items that every reading screen handles itself, before {@link
     * #onToolbarItemClick}: forward and share (through the bar), star, unread and remind-later.
     */
    private boolean onNavigationItemClick(COUIBottomFloatingToolbarItemView view) {
        final int itemId = view.getId();
        if (itemId == R.id.navigation_forward || itemId == R.id.navigation_share) {
            mNavigationBar.handleItemClick(view);
            return true;
        }
        if (itemId == R.id.navigation_reminder_later) {
            final RemindLaterPanelFragment panel = RemindLaterPanelFragment.Companion.newInstance();
            panel.bindData(requireContext(), getMessageCursor(), account);
            final COUIBottomSheetDialogFragment sheet = new COUIBottomSheetDialogFragment();
            sheet.setMainPanelFragment(panel);
            sheet.show(getChildFragmentManager(), RemindLaterPanelFragment.class.getSimpleName());
            return true;
        }
        final ConversationUpdater updater = activity == null ? null
                : activity.getConversationUpdater();
        if (updater == null || conversation == null) {
            return false;
        }
        final List<Conversation> target = Collections.singletonList(conversation);
        if (itemId == R.id.navigation_layout_star) {
            conversation.starred = !conversation.starred;
            updater.updateConversation(getConversationFlags(), target, "starred",
                    conversation.starred);
            bindToolbarItem(view);
            return true;
        }
        if (itemId == R.id.navigation_unread) {
            updater.markConversationsRead(getConversationFlags(), target, false, false);
            refreshReadState();
            leaveConversation();
            return true;
        }
        return false;
    }

    /** The conversation goes from the screen: the group's list shows again, or the folder's. */
    private void leaveConversation() {
        final ActivityController controller = activity.getActivityController();
        if (controller.isAggregating()) {
            dismissAggregation();
        } else {
            controller.onBackFromConversation();
        }
    }

    /** The bar's delete was confirmed: the conversation goes, as the list's delete does. */
    @Override
    public void onDeleteClicked() {
        final ActivityController controller = activity == null ? null
                : activity.getActivityController();
        if (controller == null || conversation == null) {
            return;
        }
        final List<Conversation> target = Collections.singletonList(conversation);
        controller.delete(R.id.delete, target,
                controller.getDestructiveAction(R.id.delete, target, false, null), false);
        leaveConversation();
    }

    /**
     * The bar's move: the account's folders in a list over the bar's move item (the anchor on a
     * large screen); the folder chosen takes the conversation, and the list shows again.
     */
    @Override
    public void onMoveClicked(View anchor) {
        if (activity == null || conversation == null) {
            return;
        }
        final View moveView = anchor != null ? anchor
                : mNavigationBar.findViewById(R.id.navigation_moving);
        final FolderSelectionManager[] manager = new FolderSelectionManager[1];
        manager[0] = ConversationUtils.createFolderSelectionManager(account, folder,
                Collections.singletonList(conversation), this, (items, folders) -> {
                    final COUIPopupListWindow chooser = new COUIPopupListWindow(requireContext());
                    chooser.setItemList(items);
                    chooser.setDismissTouchOutside(true);
                    chooser.setOnItemClickListener((parent, view, position, id) -> {
                        chooser.dismiss();
                        manager[0].moveConversationsToFolder(folders.get(position));
                        leaveConversation();
                    });
                    chooser.show(moveView);
                }, 0);
    }

    /** Shows the conversation's state (such as its star) on an item of the floating tool bar. */
    public void bindToolbarItem(COUIBottomFloatingToolbarItemView view) {
        if (view != null && view.getId() == R.id.navigation_layout_star && conversation != null) {
            view.getItem().setTitle(getString(conversation.starred ? R.string.remove_star
                    : R.string.navigation_menu_add_star));
            view.getItem().setIcon(ResourcesUtils.getDrawable(conversation.starred
                    ? R.drawable.conversation_list_navigation_tool_icon_star_selector
                    : R.drawable.unstar));
            view.setText(view.getItem().getTitle());
            view.setCompoundDrawablesWithIntrinsicBounds(null, view.getItem().getIcon(), null, null);
        }
    }

    /** The conversation was marked read (true) or unread (false). */
    public void onReadStateChanged(boolean isRead) {
    }

    /**
     * Shows the read state again after it changed while the messages are on screen (the
     * aggregated view leaves its detail for an unread message); loading them marks them read.
     */
    public void refreshReadState() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.conversation_view, container, false);
        mHeader = root.findViewById(R.id.conv_header);
        mMessages = root.findViewById(R.id.conversation_messages);
        // The bottom bar: the screen's own items come here, then delete and move to the hook of
        // the fragment's kind, else to the bar itself, which hands them back through
        // onDeleteRequested and onMoveRequested.
        mNavigationBar = root.findViewById(R.id.navigation_tool);
        mNavigationBar.setVisibility(getFloatingToolbarVisibility());
        mNavigationBar.setConversationViewHeaderCallbacks(this);
        mNavigationBar.registerItemClick(item -> {
            if (!onNavigationItemClick(item) && !onToolbarItemClick(item.getId(), item)) {
                mNavigationBar.handleItemClick(item);
            }
        });
        // The items where the folder, account and conversation allow them.
        final List<Integer> allowed = NavigationMenuExtensions.buildFilteredMenuIds(folder, null,
                account, account == null ? null : account.getProtocol(requireContext()),
                conversation);
        final Map<Integer, Boolean> menuStatus = new HashMap<>();
        for (COUIBottomFloatingToolbarItem item : mNavigationBar.itemList) {
            menuStatus.put(item.getId(), allowed.contains(item.getId()));
        }
        mNavigationBar.setMenuStatus(menuStatus);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (conversation == null) {
            return;
        }
        mViewHelper = new ConversationViewHelper(activity, this, LoaderManager.getInstance(this),
                new ContactLoaderCallbacks(requireContext()), activity.getConversationUpdater(),
                new HashMap<>());
        mViewHelper.setFragment(this);
        mViewHelper.setAttachmentViewCallbacks(mAttachmentCallback);
        mViewHelper.setConversationHeaderCallbacks(this);
        mViewHelper.bindConversationHeader(mHeader,
                new ConversationViewAdapter.ConversationHeaderItem(), conversation);
        mDateBuilder = new FormattedDateBuilder(requireContext());
        final AbstractConversationWebViewClient client =
                new AbstractConversationWebViewClient(account == null ? -1 : account.getId());
        client.setActivity(requireActivity());
        webViewClient = client;
        mLoading = true;
        LoaderManager.getInstance(this).initLoader(LOADER_MESSAGES, null, this);
    }

    @Override
    protected void refreshMessages() {
        if (isAdded() && conversation != null) {
            LoaderManager.getInstance(this).restartLoader(LOADER_MESSAGES, null, this);
        }
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        return new CursorLoader(requireContext(), buildMessageListUri(conversation),
                UIProvider.MESSAGE_PROJECTION, null, null, null);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        mLoading = false;
        clearMessages();
        setMessageCursor(null, new MessageCursor(cursor, this::getConversation));
        if (cursor == null || !cursor.moveToFirst()) {
            return;
        }
        // The newest message is the one the bar's forward and reply answer.
        ConversationMessage newest = null;
        do {
            final ConversationMessage message =
                    ConversationMessage.CREATOR.createFromCursor(cursor);
            if (newest == null || message.dateMillis > newest.dateMillis) {
                newest = message;
            }
            final MessageHeaderView header = (MessageHeaderView) getLayoutInflater().inflate(
                    R.layout.conversation_message_header, mMessages, false);
            mMessages.addView(header);
            mViewHelper.bindMessageHeaderView(header, ConversationViewAdapter.newMessageHeaderItem(
                    null, mDateBuilder, message, false, message.alwaysShowImages));
            if ((!TextUtils.isEmpty(message.meetingInfo) || message.isInvitation())
                    && folder != null) {
                final MessageInviteView invite = (MessageInviteView) getLayoutInflater().inflate(
                        R.layout.conversation_container_meeting, mMessages, false);
                mMessages.addView(invite);
                mViewHelper.bindInviteView(invite, message, folder);
            }
            final ConversationWebView body = new ConversationWebView(getActivityContext());
            new BodyBridge(body).loadHtml(bodyHtml(message));
            body.setWebViewClient(webViewClient);
            mMessages.addView(body);
            if (message.hasAttachments) {
                final ConversationAttachmentView attachments = (ConversationAttachmentView)
                        getLayoutInflater().inflate(R.layout.list_conversation_attachment_view,
                                mMessages, false);
                attachments.setExpand(mAttachmentCallback.isExpanded(message.id));
                mViewHelper.bindAttachmentView(attachments,
                        new ConversationViewAdapter.AttachmentItem(message));
                mMessages.addView(attachments);
            }
        } while (cursor.moveToNext());
        mNavigationBar.setNavigationData(new ReadEmailBottomColorNavigationView.NavigationData()
                .setAccount(account).setMessage2(newest));
        mNavigationBar.updateNavigationData(account, newest);
        bindToolbarItem((COUIBottomFloatingToolbarItemView) mNavigationBar.starItem.getView());
        onUserVisibleHintChanged();
    }

    /** The pager shows this page (true) or another one. */
    @SuppressWarnings("deprecation")
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        onUserVisibleHintChanged();
    }

    /** The conversation is marked read once its messages show on the page the user sees. */
    @SuppressWarnings("deprecation")
    @Override
    public void onUserVisibleHintChanged() {
        if (getUserVisibleHint() && getConversationContent() != null) {
            markConversationRead(false);
            onReadStateChanged(true);
        }
    }

    /**
     * The message's body as HTML (its text, escaped, when it has none), its inline images (cid:
     * references) pointing at their stored parts, and the script of its date marks.
     */
    private String bodyHtml(ConversationMessage message) {
        String html = !TextUtils.isEmpty(message.bodyHtml) ? message.bodyHtml
                : TextUtils.htmlEncode(message.bodyText == null ? "" : message.bodyText);
        // Inline parts alone don't set hasAttachments: each message's parts are looked up.
        for (EmailContent.Attachment attachment : EmailContent.Attachment
                .restoreAttachmentsWithMessageId(requireContext(), message.id)) {
            html = MessageUtils.processInlineImages(attachment, html, MessageUtils.NO_SCALE);
        }
        return html + EVENT_SCRIPT;
    }

    /**
     * A body's script bridge: links go to the screen's web view client, and a tap on a date mark
     * offers to add its event to the calendar or to copy it.
     */
    public final class BodyBridge extends WebViewInterface {
        BodyBridge(WebView body) {
            super(BRIDGE, body);
        }

        @Override
        protected void onZoomChanged(WebView view, float oldScale, float newScale) {
        }

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrl(WebView view, String url) {
            return webViewClient.shouldOverrideUrlLoading(view, url);
        }

        /** A date mark was tapped: time is its date and time (JSON), text the words marked. */
        @JavascriptInterface
        public void onEventClick(String time, String text) {
            getHandler().post(() -> new ConversationEventHandler(getActivityContext())
                    .showEventDialog(conversation.subject, time, text));
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        if (mMessages != null) {
            clearMessages();
        }
    }

    /** Removes the shown messages, destroying their bodies' web views. */
    private void clearMessages() {
        for (int i = mMessages.getChildCount() - 1; i >= 0; i--) {
            final View child = mMessages.getChildAt(i);
            mMessages.removeViewAt(i);
            if (child instanceof WebView) {
                ((WebView) child).destroy();
            }
        }
    }
}
