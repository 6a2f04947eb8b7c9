package com.norvavio.multiwindow.main.ui.list;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.util.Pair;

import com.android.email.R;
import com.email.sdk.api.Account2;
import com.email.sdk.api.Contact2;
import com.email.sdk.api.Conversation;
import com.email.sdk.api.Folder2;
import com.email.sdk.customUtil.sdk.Uri2;
import com.google.common.collect.Lists;
import com.velberia.email.statistics.event.PageClickEvent;
import com.velberia.mail.browse.BodyPartHeader;
import com.velberia.mail.browse.ConversationContactView;
import com.velberia.mail.browse.ConversationRenderer;
import com.velberia.mail.browse.conv.IAnimationExecutor;
import com.velberia.mail.browse.conv.ReadAnimationExecutor;
import com.velberia.mail.mutiadapter.ISelectionTracker;
import com.velberia.mail.mutiadapter.MutiAdapter;
import com.velberia.mail.photomanager.PhotoManager;
import com.velberia.mail.ui.DividedImageCanvas;
import com.norvavio.multiwindow.main.ui.watcher.ViewProviderHost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import statistics.StatisticsTracker;

import names.NameUtils;

import common.ActionBinder;
import common.FolderTitleFormatter;

import checks.FragmentChecks;

import support.FragmentSupportUtils;

import icons.IconResolver;

/**
 * One row in the conversation list, bound through setConversation. setProviderHost must be called
 * first, because updateSelectedState reads the host without a null check.
 */
public class ConversationItemView extends FrameLayout {
    public BodyPartHeader conversationState;
    ImageView chatView;
    private ImageView checkView;
    TextView dateView;
    ImageView starView;
    ImageView attachmentView;
    TextView senderView;
    TextView subjectView;
    TextView snippetView;
    View unreadView;
    private Conversation conversation;
    private DividedImageCanvas avatarCanvas;
    int contactImageSize;
    View unreadAvatarView;
    private ISelectionTracker selectionTracker;
    private CharSequence displayName;
    public static PhotoManager photoManager;
    ImageView replyForwardView;
    private ViewProviderHost providerHost;
    private final Context context;
    private ConversationContactView contactImageView;
    private ImageView accountTypeView;
    private ViewGroup rootView;

    private IAnimationExecutor animationExecutor;
    /**
     * Passed to ReadAnimationExecutor as its follow-up step. It clears this conversation's pending
     * entry and shows the chosen unread dot again unless the conversation is hidden.
     */
    private Runnable readRunnable = new Runnable() {
        @Override
        public void run() {
            pendingReadStates.remove(getConversation().getId());
            // Same view choice as bindConversation: the avatar dot in tablet layout with an active
            // item, the plain dot otherwise.
            View view = FragmentChecks.isTabletLayout() && isItemSelected() ? unreadAvatarView : unreadView;
            if (view != null) {
                view.setVisibility(getConversation().isHidden() ? View.GONE : View.VISIBLE);
            }
        }
    };
    /**
     * Static, so entries outlive recycled rows. Maps a conversation id to the Pair(event, state)
     * set by recordStateChange. While an id is present, updateUnreadVisibility leaves the dots
     * alone.
     */
    private static Map pendingReadStates = new HashMap();

    public ConversationItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
        setWillNotDraw(false);


        // Passed as method references, so the current selection state is read at each call.
        ActionBinder.INSTANCE.bind(this, true, this::isInSelectionMode, this::isChecked);
    }

    /**
     * setAdapter must run first, because selectionTracker is not null-checked here.
     */
    private Boolean isChecked() {
        return selectionTracker.isSelected(conversation.getItemId());
    }

    private void updateContactImageVisibility() {
        if (isItemSelected()) {
            contactImageView.setVisibility(View.VISIBLE);
        } else {
            contactImageView.setVisibility(View.GONE);
        }
    }

    private void updateDate() {
        if (null != this.dateView) {
            this.dateView.setText(DateUtils.getRelativeTimeSpanString(getContext(), this.conversationState.conversation.getDate()));
        }
    }

    private void updateUnreadVisibility() {
        // Skipped while a read change is pending, so the dots keep their current state until
        // readRunnable removes the entry.
        if (!pendingReadStates.containsKey(getConversation().getId())) {
            if (!conversationState.isRead()) {
                if (FragmentChecks.isTabletLayout() && isItemSelected()) {
                    this.unreadView.setVisibility(View.GONE);
                    this.unreadAvatarView.setVisibility(View.VISIBLE);
                } else {
                    this.unreadView.setVisibility(View.VISIBLE);
                    this.unreadAvatarView.setVisibility(View.GONE);
                }
            } else {
                this.unreadView.setVisibility(View.GONE);
                this.unreadAvatarView.setVisibility(View.GONE);
            }
        }
    }

    private void updateCheckbox() {
        if (isInSelectionMode()) {
            if (this.selectionTracker
                .isSelected(this.conversation.getItemId())) {
                this.checkView.setImageResource(R.drawable.ic_checkbox_select);
            } else {
                this.checkView.setImageResource(R.drawable.ic_checkbox_normal);
            }
        }
    }

    private void updateSender(CharSequence displayName) {
        if (senderView != null) {
            senderView.setEnabled(!conversationState.isRead());
            senderView.setText(displayName);
        }

    }

    private void updateSnippet() {
        if (null != this.snippetView) {
            this.snippetView.setText(FolderTitleFormatter.INSTANCE.formatTitle(this.conversationState.conversation, true));
        }
    }

    private void updateSubject() {
        if (this.subjectView != null) {
            this.subjectView.setEnabled(!this.conversationState.isRead());
            String subject = this.conversationState.conversation.getSubject();
            this.subjectView.setText(FolderTitleFormatter.INSTANCE.formatAddress(subject, true));
        }
    }


    private Account2 getAccount() {
        if (null == this.providerHost) {
            return null;
        }
        return this.providerHost.getAccount();
    }

    private Folder2 getFolder() {
        if (providerHost == null) {
            return null;
        }
        return providerHost.getFolder();
    }


    /**
     * Numeric id taken from the conversation URI. Returns -1 when the URI or its id is null or not
     * a number. For example, "42" gives 42 and "abc" gives -1.
     */
    private long parseConversationId(Conversation conversation) {
        Uri2 uri = conversation.getUri();
        if (uri != null) {
            String id = uri.getId();
            if (id != null) {
                try {
                    return Long.parseLong(id);
                } catch (Exception e) {
                    // not a numeric id
                }
            }
        }
        return -1;
    }

    private void initViews() {
        this.contactImageSize = getResources().getDimensionPixelOffset(R.dimen.contact_image_normal_size);
        rootView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.conversation_item_view_refactor, this, true);
        this.unreadView = this.rootView.findViewById(R.id.unread);
        this.unreadAvatarView = this.rootView.findViewById(R.id.unreadavater);
        this.senderView = this.rootView.findViewById(R.id.sender);
        this.subjectView = this.rootView.findViewById(R.id.subject);
        this.snippetView = this.rootView.findViewById(R.id.snippet);
        this.dateView = this.rootView.findViewById(R.id.tvDate);
        this.starView = this.rootView.findViewById(R.id.ivStar);
        this.attachmentView = this.rootView.findViewById(R.id.ivAttachment);
        this.checkView = this.rootView.findViewById(R.id.check);
        this.replyForwardView = this.rootView.findViewById(R.id.ivReplyOrForward);
        this.contactImageView = this.rootView.findViewById(R.id.contact_image);
        this.accountTypeView = this.rootView.findViewById(R.id.account_type_image);
        this.chatView = this.rootView.findViewById(R.id.ivChat);
        // photoManager is static and shared by all rows. It is created only on the first inflate.
        if (photoManager == null) {
            photoManager = PhotoManager.getInstance(context);
        }
        // On invalidate, the canvas is set on the contact view again so the view redraws. Does
        // nothing while contactImageView is null.
        this.avatarCanvas = new DividedImageCanvas(this.context, new DividedImageCanvas.InvalidateCallback() {

            @Override
            public void invalidate() {
                if (contactImageView == null) {
                    return;
                }
                contactImageView.setDividedCanvas(avatarCanvas);
            }
        });

    }

    /**
     * Type 2 counts as circular mail when choosing the display name.
     */
    private boolean isCircular(int type) {
        return (type == 2);
    }

    /**
     * True only when the first sender address equals the merged ad sender address.
     */
    private boolean isFromAdSender() {
        return conversationState.senderAddresses != null &&
            !conversationState.senderAddresses.isEmpty() &&
            TextUtils.equals(conversationState.senderAddresses.get(0),
                "merged_ad_sender@norvavio.cn");
    }

    private boolean isInSelectionMode() {
        return selectionTracker != null && selectionTracker.isSelectionMode();
    }

    /**
     * A null tracker counts as not active. isInSelectionMode treats null the same way.
     */
    private boolean isItemSelected() {
        return this.selectionTracker != null && this.selectionTracker.isActive();
    }

    private Boolean isFlagged() {
        return FragmentSupportUtils.isSelectable(context);
    }

    /**
     * Runs only for an active item. Uses the smaller of the address and name counts, capped at 4
     * contacts. For example, 5 addresses and 3 names give 3 contacts.
     */
    private void updateAvatar() {
        if (!isItemSelected()) return;
        int senderSize = conversationState.senderAddresses == null ? 0 : conversationState.senderAddresses.size();
        int recipients = Math.min(senderSize, conversationState.senderNames == null ? 0 : conversationState.senderNames.size());
        if (this.contactImageView != null && recipients > 0) {
            List<PhotoManager.ContactInfo> contactInfos = Lists.newArrayListWithCapacity(recipients);
            for (int i = 0; i < 4; i++) {
                if (i < recipients) {
                    String mNameAddress = conversationState.senderNames.get(i);
                    String address = conversationState.senderAddresses.get(i);
                    PhotoManager.ContactInfo contactInfo = PhotoManager.ContactInfo.of(mNameAddress, address);
                    contactInfos.add(contactInfo);
                }
            }
            this.avatarCanvas.setDimensions(this.contactImageSize, this.contactImageSize);
            this.avatarCanvas.setContacts(contactInfos);
            for (int i = 0; i < 4; i++) {
                if (i < recipients) {
                    String sortKey;
                    String senderNameSpaceBar = conversationState.senderLabel.toString();
                    String senderAddress = conversationState.senderAddresses.get(i).toLowerCase();
                    sortKey = NameUtils.toSortKey(senderAddress);
                    PhotoManager.ContactInfo par = new PhotoManager.ContactInfo(conversationState.senderNames.get(i), senderAddress, senderNameSpaceBar, i, sortKey);
                    Drawable drawable = contactImageView.getForeground();
                    // Swaps any non-color foreground, such as the unknown-header icon, for a
                    // transparent one before the photo loads.
                    if (!(drawable instanceof ColorDrawable)) {
                        contactImageView.setForeground(new ColorDrawable(Color.TRANSPARENT));
                    }
                    photoManager.loadPhoto(par, this.avatarCanvas);

                }
            }
        } else {
            // With no sender info, the unknown-header icon is shown instead.
            if (contactImageView != null) {
                contactImageView.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.unkown_header_icon, null));
            }
        }
    }

    /**
     * Starts the animation only for a pending entry whose event is 2, passing the stored state (2
     * for read, 1 for unread).
     */
    private void applyPendingReadAnimation() {
        if (pendingReadStates.containsKey(getConversation().getId())) {
            Pair pendingRead = (Pair) pendingReadStates.get(getConversation().getId());
            if (pendingRead != null && animationExecutor != null) {
                if (((Integer) pendingRead.first) == 2) {
                    animationExecutor.startAnimation(((Integer) pendingRead.second));
                }
            }
        }
    }

    /**
     * Order matters. The executor is rebuilt first, so applyPendingReadAnimation uses the view
     * chosen for the current layout. prepareConversationState fills displayName and the sender
     * lists that updateSender and updateAvatar read.
     */
    private void bindConversation(Conversation conversation) {
        final View actionView = FragmentChecks.isTabletLayout() && isItemSelected() ?
            unreadAvatarView : unreadView;
        animationExecutor = new ReadAnimationExecutor(actionView, readRunnable);
        applyPendingReadAnimation();
        prepareConversationState();
        updateContactImageVisibility();
        updateSender(this.displayName);
        updateSubject();
        updateSnippet();
        updateDate();
        updateAccountTypeIcon(conversation);
        this.attachmentView.setVisibility(
            this.conversationState.conversation.hasAttachments() ? VISIBLE : GONE);

        // The star appears only for grouped conversations in a folder that exists and is not
        // special.
        if (conversationState.isGroup()) {
            if (getFolder() != null && !getFolder().isSpecial()) {
                starView.setVisibility(View.VISIBLE);
            } else {
                starView.setVisibility(View.GONE);
            }
        } else {
            starView.setVisibility(View.GONE);
        }
        updateUnreadVisibility();
        // When both flag bits are set, the reply icon wins over the forward icon.
        if ((conversationState.conversation.getFlags() & 4) != 0) {
            replyForwardView.setImageResource(R.drawable.conversation_reply);
            replyForwardView.setVisibility(VISIBLE);
        } else if ((conversationState.conversation.getFlags() & 8) != 0) {
            replyForwardView.setImageResource(R.drawable.conversation_forward);
            replyForwardView.setVisibility(VISIBLE);
        } else {
            replyForwardView.setVisibility(GONE);
        }
        updateAvatar();
        // The chat icon appears only for type 0 conversations with more than one message, and
        // never in selection mode.
        if (conversationState.conversation.getMessageCount() > 1 && conversation.getType() == 0 && !isInSelectionMode()) {
            this.chatView.setVisibility(VISIBLE);
        } else {
            this.chatView.setVisibility(GONE);
        }
        if (isInSelectionMode()) {
            checkView.setVisibility(VISIBLE);
        } else {
            checkView.setVisibility(GONE);
        }
        updateSelectedState();
    }

    private void updateSelectedState() {
        if (rootView == null || conversation == null) return;
        // Selected only when this is the host's current conversation and the flag check passes.
        final boolean selected = conversation.equals(providerHost.getConversation())
            && FragmentChecks.checkCondition(() -> isFlagged());
        // setSelected is called only on an actual change.
        if (selected != rootView.isSelected()) {
            rootView.setSelected(selected);
        }
    }

    private boolean isCurrentFolderFlagged() {
        final Folder2 folder = getFolder();
        return folder != null && folder.supportsFlags();
    }

    /**
     * Shown only when the host account asks for it. The icon depends on the sender label and the
     * numeric conversation id.
     */
    private void updateAccountTypeIcon(Conversation conversation) {
        Account2 account2 = getAccount();
        if (account2 != null && account2.isDisplayAccountType()) {
            this.accountTypeView.setVisibility(VISIBLE);
            this.accountTypeView.setImageResource(IconResolver.getAccountTypeIcon(
                this.conversationState.senderLabel.toString(), parseConversationId(conversation))
            );
        } else {
            this.accountTypeView.setVisibility(GONE);
        }
    }


    public Conversation getConversation() {
        return this.conversationState.conversation;
    }

    /**
     * Event 3 logs a start click, separately for grouped and single conversations. Event 2 logs
     * read or unread and queues Pair(2, state), which applyPendingReadAnimation replays later.
     * Other events are ignored.
     */
    public void recordStateChange(int event) {
        if (3 == event) {
            if (conversationState.isGroup()) {
                StatisticsTracker.getInstance().track(new PageClickEvent("mail_list", "cstart"));
            } else {
                StatisticsTracker.getInstance().track(new PageClickEvent("mail_list", "start"));
            }
        } else if (2 == event) {
            int state = conversationState.isRead() ? 2 : 1;
            if (conversationState.isRead()) {
                StatisticsTracker.getInstance().track(new PageClickEvent("mail_list", "read"));
            } else {
                StatisticsTracker.getInstance().track(new PageClickEvent("mail_list", "unread"));
            }
            pendingReadStates.put(getConversation().getId(), new Pair(event, state));
        }
    }

    public boolean isRead() {
        if (conversationState != null) {
            return conversationState.isRead();
        }
        return false;
    }


    /**
     * Rebuilds the row state from the conversation, then rebinds every view and the checkbox.
     */
    public void setConversation(Conversation conversation) {
        final BodyPartHeader oldState = this.conversationState;
        this.conversationState = BodyPartHeader.fromConversation(conversation);
        this.conversation = conversation;
        if (oldState != null && oldState.conversation.getId() != conversation.getId()) {
            ArrayList<PhotoManager.ContactInfo> oldContactsInfos = this.avatarCanvas.getContacts();
            if (null != oldContactsInfos) {
                this.avatarCanvas.clear();
                for (int i = 0; i < oldContactsInfos.size(); i++) {
                    photoManager.submitRequest(PhotoManager.createRequest(this.avatarCanvas, i, oldContactsInfos.get(i)));
                }
            }
        }
        bindConversation(conversation);
        updateCheckbox();
    }

    /**
     * Labelled conversations get fresh sender lists filled by bindSummary. Others get lists parsed
     * from the From header, where an empty name falls back to the address.
     */
    protected void prepareConversationState() {
        // Cleared first, so a null spannables list leaves no text from an earlier bind.
        this.conversationState.displayText = null;
        final Context context = getContext();
        if (this.conversationState.conversation.getLabels() != null) {
            this.conversationState.senderAddresses = new ArrayList<>();
            this.conversationState.senderNames = new ArrayList<>();
            this.conversationState.spannables = new ArrayList<>();
            this.conversationState.senderLabel = new StringBuffer();
            ConversationRenderer.bindSummary(context, this.conversationState, isCurrentFolderFlagged());
        } else {
            ConversationRenderer.bindSenders(this.conversationState, getContext(), true);
            if (!TextUtils.isEmpty(this.conversationState.conversation.getFrom())) {
                this.conversationState.senderAddresses = new ArrayList<>();
                this.conversationState.senderNames = new ArrayList<>();
                Rfc822Token[] sender = Rfc822Tokenizer.tokenize(this.conversationState.conversation.getFrom());
                for (Rfc822Token rfc822Token : sender) {
                    String name = Contact2.NAME_UTIL.normalize(rfc822Token.getName());
                    String address = rfc822Token.getAddress();
                    this.conversationState.senderAddresses.add(address);
                    this.conversationState.senderNames.add(TextUtils.isEmpty(name) ? address : name);
                }
            }
        }
        ArrayList<SpannableString> spannables = this.conversationState.spannables;
        if (spannables != null) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            for (SpannableString spannable : spannables) {
                // Null entries are skipped, and displayLength is the length of the joined text.
                if (spannable == null) {
                    continue;
                }
                builder.append(spannable);
            }
            this.conversationState.displayLength = builder.length();
            this.conversationState.displayText = builder;
        }

        // The ad or circular label replaces the sender text only when the first sender is the
        // merged ad sender.
        if (this.conversationState.conversation.getType() == 1 && isFromAdSender()) {
            this.displayName = this.context.getResources().getString(R.string.mailbox_name_display_ad);
        } else if (isCircular(this.conversationState.conversation.getType()) && isFromAdSender()) {
            this.displayName = this.context.getResources().getString(R.string.mailbox_name_display_circular);
        } else {
            this.displayName = this.conversationState.displayText;
        }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts a read animation for a row that is re-attached while its entry is still
        // pending.
        applyPendingReadAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The pending entry is kept here, so onAttachedToWindow can start the animation again.
        if (this.animationExecutor != null) {
            this.animationExecutor.reset();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setAdapter(MutiAdapter adapter) {
        selectionTracker = adapter.getSelectionTracker();
    }

    public void setProviderHost(ViewProviderHost providerHost) {
        this.providerHost = providerHost;
    }

    @Override
    public String toString() {
        // Prints null for the conversation before any has been set.
        return Integer.toHexString(hashCode()) + ": " + (conversationState != null ? getConversation() : null);
    }

    /**
     * Acts only when no animation is running. Sets the unread dot's width and height back to wrap
     * content.
     */
    public void resetAnimationLayout() {
        if (this.animationExecutor != null && !this.animationExecutor.isRunning()) {
            ViewGroup.LayoutParams lp = this.unreadView.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }

}
