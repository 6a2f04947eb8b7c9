package com.android.email.browse;

import androidx.core.text.BidiFormatter;

import com.android.email.FormattedDateBuilder;

/**
 * The items of the conversation view: a header per message and the attachment list under it.
 * The adapter holds what the items' views share, such as the bidi formatter of sender names.
 */
public class ConversationViewAdapter {
    private final BidiFormatter bidiFormatter;

    public ConversationViewAdapter(BidiFormatter bidiFormatter) {
        this.bidiFormatter = bidiFormatter;
    }

    public BidiFormatter getBidiFormatter() {
        return bidiFormatter;
    }

    public static MessageHeaderItem newMessageHeaderItem(ConversationViewAdapter adapter,
            FormattedDateBuilder dateBuilder, ConversationMessage message, boolean expanded,
            boolean showImages) {
        return new MessageHeaderItem(adapter, dateBuilder, message, expanded, showImages);
    }

    /** The header of one message: its sender, recipients and date, expanded or collapsed. */
    public static class MessageHeaderItem extends ConversationOverlayItem {
        private final ConversationViewAdapter adapter;
        private final FormattedDateBuilder dateBuilder;
        private final ConversationMessage message;
        private boolean expanded;
        public boolean showImages;
        /** The recipients' line as the header last wrote it. */
        public CharSequence recipientSummaryText;
        private CharSequence dateText;

        MessageHeaderItem(ConversationViewAdapter adapter, FormattedDateBuilder dateBuilder,
                ConversationMessage message, boolean expanded, boolean showImages) {
            this.adapter = adapter;
            this.dateBuilder = dateBuilder;
            this.message = message;
            this.expanded = expanded;
            this.showImages = showImages;
        }

        public ConversationViewAdapter getAdapter() {
            return adapter;
        }

        public ConversationMessage getMessage() {
            return message;
        }

        /** The message's date as the header shows it, formatted once. */
        public CharSequence getDateText() {
            if (dateText == null && dateBuilder != null && message != null) {
                dateText = dateBuilder.formatShortSmart(message.dateMillis);
            }
            return dateText;
        }

        public boolean isExpanded() {
            return expanded;
        }

        public void setExpanded(boolean expanded) {
            this.expanded = expanded;
        }
    }

    /** The header of the conversation above its messages. */
    public static class ConversationHeaderItem extends ConversationOverlayItem {
    }

    /** The attachment list under one message. */
    public static class AttachmentItem extends ConversationOverlayItem {
        public final ConversationMessage message;

        public AttachmentItem(ConversationMessage message) {
            this.message = message;
        }
    }
}
