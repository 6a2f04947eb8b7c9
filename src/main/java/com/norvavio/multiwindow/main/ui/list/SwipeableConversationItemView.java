/*
 * Wraps a ConversationItemView in a constraint layout, together with mark-read, star and delete
 * views used for swipe actions. The children are looked up once in onFinishInflate, so every
 * getter returns null before inflation finishes. Binding first resets the row's animation,
 * horizontal offset and layout params, then hands the conversation to the inner view. A
 * provider-row conversation is copied field by field into a new SDK conversation before it is
 * bound.
 */
package com.norvavio.multiwindow.main.ui.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.email.R;
import com.email.sdk.api.Conversation;
import com.email.sdk.customUtil.sdk.Uri2;

public class SwipeableConversationItemView extends ConstraintLayout {

    private ConversationItemView conversationItemView;
    private ImageView markReadView;
    private ImageView markStarView;
    private ImageView tvMarkDelete;
    private FrameLayout markStarViewBack;
    private View markDeleteView;
    private View backgroundView;

    public SwipeableConversationItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindConversation(Conversation conversation) {
        // Clears any offset or animation left by an earlier swipe, because the same row can be
        // bound again with a different conversation.
        resetItemState();
        conversationItemView.setConversation(conversation);
    }
    /** Binds a conversation of the WPS list (the provider's row) as the SDK conversation the row shows. */
    public void bind(com.android.email.providers.Conversation listConversation) {
        bindConversation(toSdkConversation(listConversation));
    }

    /** The SDK conversation that shows a conversation of the WPS list (the provider's row). */
    public static Conversation toSdkConversation(com.android.email.providers.Conversation listConversation) {
        // A null provider URI stays null; any other URI is parsed again from its string form.
        Conversation conversation = new Conversation(listConversation.id,
                listConversation.uri == null ? null : Uri2.Companion.parse(listConversation.uri.toString()));
        conversation.setSubject(listConversation.subject);
        conversation.setSnippet(listConversation.snippet);
        conversation.setDateMs(listConversation.dateMs);
        conversation.setRead(listConversation.read);
        conversation.setStarred(listConversation.starred);
        conversation.setHasAttachments(listConversation.hasAttachments);
        conversation.setNumMessages(listConversation.messageCount);
        conversation.setFlags(listConversation.flags);
        conversation.setMailboxId(listConversation.mailboxKey);
        // The account URI and senders stay unset when the provider row has none.
        if (listConversation.accountUri != null) {
            conversation.setAccountUri(Uri2.Companion.parse(listConversation.accountUri.toString()));
        }
        if (listConversation.conversationInfo != null) {
            conversation.setSenders(listConversation.conversationInfo.senders);
        }
        return conversation;
    }

    public View getBackgroundView() {
        return backgroundView;
    }

    public Conversation getConversation() {
        return conversationItemView.getConversation();
    }

    public ConversationItemView getConversationItemView() {
        return conversationItemView;
    }

    public View getMarkDeleteView() {
        return markDeleteView;
    }

    public ImageView getMarkReadView() {
        return markReadView;
    }

    public ImageView getMarkStarView() {
        return markStarView;
    }

    public View getMarkStarViewBack() {
        return markStarViewBack;
    }

    /**
     * Returns the same view as getConversationItemView.
     */
    public ConversationItemView getSwipeableItemView() {
        return conversationItemView;
    }

    public ImageView getTvMarkDelete() {
        return tvMarkDelete;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The row itself serves as the background view.
        backgroundView = this;
        conversationItemView = findViewById(R.id.conversationItemView);
        markDeleteView = findViewById(R.id.delete_image);
        markReadView = findViewById(R.id.iv_mark_read);
        markStarView = findViewById(R.id.tv_mark_star);
        tvMarkDelete = findViewById(R.id.tv_mark_delete);
        markStarViewBack = findViewById(R.id.fg_mark_star);
        markReadView.setFocusable(false);
        markReadView.clearFocus();
        ConstraintLayout.LayoutParams layoutParams = (LayoutParams) markStarViewBack.getLayoutParams();
        layoutParams.height = this.getMeasuredHeight();
        markStarViewBack.setLayoutParams(layoutParams);

        ConstraintLayout.LayoutParams layoutDeleteParam = (LayoutParams) markDeleteView.getLayoutParams();
        layoutDeleteParam.height = this.getMeasuredHeight();
        markDeleteView.setLayoutParams(layoutDeleteParam);
    }

    public void resetItemState() {
        conversationItemView.resetAnimationLayout();
        if (conversationItemView.getTranslationX() != 0) {
            conversationItemView.setTranslationX(0);
        }
        // Replaces any existing layout params with full-width, content-height AbsListView params.
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
    }
}
