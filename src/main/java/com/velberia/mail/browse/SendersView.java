package com.velberia.mail.browse;

import android.content.Context;
import android.net.Uri;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.android.email.providers.ConversationInfo;
import com.android.emailcommon.provider.Account;

import java.util.ArrayList;

/**
 * The senders of a WPS conversation row (ConversationItemView): their names and addresses, the
 * styled line that shows them and the address of the row's account. Written from the row, its only
 * caller.
 */
public class SendersView {

    private static final String SENDERS_SEPARATOR = ", ";

    /**
     * Fills the row's sender addresses, names and styled names (one each, joined by commas) from
     * the conversation's participants, and its account address. The program's rows pack their
     * senders only, so a draft, sent or outbox list (showReceivers) shows them too.
     */
    public static void resolveDisplayableInfo(Context context, ConversationItemViewModel header,
            boolean showReceivers) {
        final ConversationInfo info = header.conversation.conversationInfo;
        for (ConversationInfo.ParticipantInfo participant : info.participantInfos) {
            final String name = TextUtils.isEmpty(participant.name) ? participant.email : participant.name;
            header.displayableSenderEmails.add(participant.email);
            header.displayableSenderNames.add(name);
            header.styledSenders.add(new SpannableString(
                    header.styledSenders.isEmpty() ? name : SENDERS_SEPARATOR + name));
        }
        header.mAccountEmail.setLength(0);
        header.mAccountEmail.append(accountEmail(context, header.conversation.accountUri));
    }

    /**
     * The row's sender line from its raw senders (no participant list): the packed addresses'
     * names, joined by commas, as its text.
     */
    public static void formatSenders(ConversationItemViewModel header, Context context,
            boolean resourceCachingRequired) {
        final String senders = header.conversation.senders;
        final SpannableStringBuilder text = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(senders)) {
            for (com.android.emailcommon.mail.Address address
                    : com.android.emailcommon.mail.Address.unpack(senders)) {
                if (text.length() > 0) {
                    text.append(SENDERS_SEPARATOR);
                }
                text.append(TextUtils.isEmpty(address.getPersonal()) ? address.getAddress()
                        : address.getPersonal());
            }
        }
        header.sendersText = text.toString();
        header.styledSenders = new ArrayList<>();
        header.styledSenders.add(new SpannableString(text));
    }

    /** The address of the account whose uri ends in its id, empty when there is none. */
    private static String accountEmail(Context context, Uri accountUri) {
        if (accountUri == null) {
            return "";
        }
        try {
            final Account account = Account.restoreAccountWithId(context,
                    Long.parseLong(accountUri.getLastPathSegment()));
            return account == null || account.getEmailAddress() == null ? "" : account.getEmailAddress();
        } catch (NumberFormatException e) {
            return "";
        }
    }
}
