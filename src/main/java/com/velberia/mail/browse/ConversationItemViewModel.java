package com.velberia.mail.browse;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;

import com.google.common.collect.Lists;
import com.android.email.providers.Conversation;

import java.util.ArrayList;

/**
 * View model to hold display information about a conversation, including the styled sender
 * text, so that it can be reused when the view is laid out again.
 */
public class ConversationItemViewModel {

    /**
     * The conversation being modeled by this object.
     */
    public Conversation conversation;

    /**
     * The sender's of the conversation.
     */
    public ArrayList<String> displayableSenderNames;

    public String sendersText;

    /**
     * Flag keeping track of if the senders text is preserved.
     */
    public boolean preserveSendersText = false;

    public StringBuffer mAccountEmail = new StringBuffer();

    /**
     * The sender's email addresses of the conversation.
     */
    public ArrayList<String> displayableSenderEmails;

    /**
     * Flag keeping track if this view model represents a conversation that has any unread messages.
     */
    public boolean unread;

    /**
     * Flag keeping track if this view model represents a conversation that has been replied to.
     */
    public boolean hasBeenRepliedTo;

    /**
     * Flag keeping track if this view model represents a conversation that has been forwarded.
     */
    public boolean hasBeenForwarded;

    /**
     * Flag keeping track if this view model represents a conversation that is an invitation.
     */
    public boolean isInvite;

    /**
     * Stores the gadget view mode.
     */
    public int gadgetMode;

    @Deprecated
    public int standardScaledDimen;

    /**
     * The message id corresponding to the most recent message in the conversation
     */
    public long maxMessageId;

    /**
     * The position inside the styled message info string where the number of messages is
     * visible.
     */
    public int styledMessageInfoStringOffset;

    public ArrayList<SpannableString> styledSenders;
    public SpannableStringBuilder styledSendersString;

    /**
     * The number of messages in this conversation.
     */
    public int mergeCount;

    /**
     * The mailbox that this conversation belongs to.
     */
    public long mailboxKey;

    /**
     * The available width for this conversation item in the listView.
     */
    public int viewWidth;

    /** Whether the conversation holds a draft (a draft's row shows its account as sender). */
    public boolean hasDraftMessage;

    /** The account type's icon that a virtual account's rows show. */
    public android.graphics.Bitmap accountTypeImage;

    /**
     * Styled ranges of the sender text.
     */
    final ArrayList<SenderFragment> senderFragments = Lists.newArrayList();

    /**
     * One styled range of the sender text: the style applies from start to end.
     */
    static class SenderFragment {
        int start;
        int end;
        CharacterStyle style;
        boolean isFixed;

        SenderFragment(int start, int end, CharacterStyle style, boolean isFixed) {
            this.start = start;
            this.end = end;
            this.style = style;
            this.isFixed = isFixed;
        }
    }

    /**
     * Fragments are appended in call order, and duplicates or overlapping ranges are kept as
     * given.
     */
    void addSenderFragment(int start, int end, CharacterStyle style, boolean isFixed) {
        final SenderFragment fragment = new SenderFragment(start, end, style, isFixed);
        senderFragments.add(fragment);
    }
    /**
     * Copies the read state, counts and flags from conv. Sender text and styles stay unset here.
     */
    public static ConversationItemViewModel forConversation(Conversation conv) {
        final ConversationItemViewModel model = new ConversationItemViewModel();
        model.conversation = conv;
        // Stored inverted, so a read conversation gives unread false.
        model.unread = !conv.read;
        model.mergeCount = conv.mergeCount;
        model.mailboxKey = conv.mailboxKey;
        // convFlags bits: 4 is replied, 8 is forwarded and 0x10 (16) is invite. For example, flags
        // 12 sets both replied and forwarded but not invite.
        model.hasBeenForwarded = (conv.convFlags & 8) == 8;
        model.hasBeenRepliedTo = (conv.convFlags & 4) == 4;
        model.isInvite = (conv.convFlags & 0x10) == 16;
        return model;
    }

    /**
     * Delegates to conversation. This throws NullPointerException if conversation was never set,
     * as it is by forConversation.
     */
    public Boolean isStared() {
        return conversation.starred;
    }

    public Boolean isReaded() {
        return conversation.isRead();
    }
}
