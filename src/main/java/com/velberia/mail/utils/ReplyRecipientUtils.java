package com.velberia.mail.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.email.R;
import com.android.email.providers.Account;
import com.android.email.providers.Message;
import com.android.emailcommon.mail.Address;

import java.util.ArrayList;
import java.util.List;

/** The recipients of a quick reply to a message, and how the reply bar shows them. */
public class ReplyRecipientUtils {

    /**
     * Type 0 answers the sender: the Reply-To address, else the first From address. Type 1 answers everyone: that
     * address and the original To go to To, the original Cc to Cc; the account's own addresses and repeats are left
     * out. A message of the account's own (one in Sent) is answered to its original To.
     */
    public static void collectRecipients(Context context, Message msg, Account account, List<String> toAddresses,
            List<String> ccAddresses, int type) {
        String[] replyTo = msg.getReplyToAddresses();
        String[] from = msg.getFromAddresses();
        String sender = replyTo.length > 0 ? replyTo[0] : from.length > 0 ? from[0] : null;
        if (sender != null) {
            AddressUtils.addAddresses(account, toAddresses, new String[] {sender});
        }
        if (type == 1 || toAddresses.isEmpty()) {
            AddressUtils.addAddresses(account, toAddresses, msg.getToAddresses());
        }
        if (type == 1) {
            List<String> cc = new ArrayList<>();
            AddressUtils.addAddresses(account, cc, msg.getCcAddresses());
            for (String address : cc) {
                if (!AddressUtils.contains(toAddresses, address)) {
                    ccAddresses.add(address);
                }
            }
        }
    }

    /** Shows "To: names" or "Cc: names" in view; a Cc line with nobody on it is hidden. */
    public static void showRecipients(Context context, boolean isTo, List<String> addresses, TextView view,
            int type) {
        List<String> names = new ArrayList<>();
        for (String address : addresses) {
            for (Address a : Address.parse(address)) {
                names.add(TextUtils.isEmpty(a.getPersonal()) ? a.getAddress() : a.getPersonal());
            }
        }
        String label = context.getString(isTo ? R.string.to : R.string.cc) + context.getString(R.string.colon);
        view.setText(label + " " + TextUtils.join(", ", names));
        if (!isTo) {
            view.setVisibility(names.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }
}
