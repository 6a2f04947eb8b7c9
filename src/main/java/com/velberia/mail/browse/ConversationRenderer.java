package com.velberia.mail.browse;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;

import com.email.sdk.api.Contact2;

import java.util.ArrayList;
import java.util.List;

/**
 * Works out the sender text of a conversation row.
 */
public class ConversationRenderer {

    private static final String SEPARATOR = ", ";

    /**
     * Fills the header's sender lists from the conversation's resolved senders (its labels), one
     * styled name each, separated by commas; an unread conversation's names are bold when
     * boldUnread is set.
     */
    public static void bindSummary(Context context, BodyPartHeader header, boolean boldUnread) {
        List<Contact2> contacts = header.conversation.getLabels();
        for (Contact2 contact : contacts) {
            String name = TextUtils.isEmpty(contact.getName()) ? contact.getAddress() : contact.getName();
            header.senderAddresses.add(contact.getAddress());
            header.senderNames.add(name);
            if (header.senderLabel.length() > 0) {
                header.senderLabel.append(' ');
            }
            header.senderLabel.append(contact.getAddress());
            String text = header.spannables.isEmpty() ? name : SEPARATOR + name;
            SpannableString spannable = new SpannableString(text);
            if (boldUnread && !header.isRead()) {
                spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            header.spannables.add(spannable);
        }
    }

    /**
     * Sets the header's styled names from the conversation's From header, the name of each sender
     * (its address when it has none), separated by commas; bold for an unread conversation when
     * boldUnread is set.
     */
    public static void bindSenders(BodyPartHeader header, Context context, boolean boldUnread) {
        String from = header.conversation.getFrom();
        if (TextUtils.isEmpty(from)) {
            return;
        }
        header.spannables = new ArrayList<>();
        for (Rfc822Token token : Rfc822Tokenizer.tokenize(from)) {
            String name = Contact2.NAME_UTIL.normalize(token.getName());
            if (TextUtils.isEmpty(name)) {
                name = token.getAddress();
            }
            String text = header.spannables.isEmpty() ? name : SEPARATOR + name;
            SpannableString spannable = new SpannableString(text);
            if (boldUnread && !header.isRead()) {
                spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            header.spannables.add(spannable);
        }
    }
}
