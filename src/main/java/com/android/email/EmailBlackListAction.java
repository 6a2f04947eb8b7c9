package com.android.email;

import android.content.Context;
import android.database.Cursor;

import com.android.emailcommon.provider.BlackList;
import com.android.emailcommon.provider.EmailContent;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The Meizu screens' sender black list (the BlackList rows of type 1, which the black list screen shows): senders
 * are put on it or taken off, and the mail that came from them is deleted.
 */
public final class EmailBlackListAction {

    /** The type of the rows the user's own black list holds. */
    public static final int TYPE_SENDER = 1;

    private EmailBlackListAction() {
    }

    public static void addToBlackList(String[] addresses, Context context) {
        for (String address : addresses) {
            if (BlackList.findByAddress(context, address, TYPE_SENDER) == null) {
                BlackList entry = new BlackList();
                entry.address = address;
                entry.type = TYPE_SENDER;
                entry.save(context);
            }
        }
    }

    public static void removeFromBlackList(String[] addresses, Context context) {
        for (String address : addresses) {
            context.getContentResolver().delete(BlackList.contentUri, "address=? AND type=?",
                    new String[] {address, String.valueOf(TYPE_SENDER)});
        }
    }

    /** Deletes the messages whose sender is one of the addresses. */
    public static void deleteMatchingMessages(Context context, Controller controller, String[] addresses) {
        ArrayList<Long> ids = new ArrayList<>();
        for (String address : addresses) {
            try (Cursor c = context.getContentResolver().query(EmailContent.Message.CONTENT_URI,
                    new String[] {EmailContent.ID_PROJECTION[0], EmailContent.MessageColumns.FROM_LIST},
                    EmailContent.MessageColumns.FROM_LIST + " LIKE ?",
                    new String[] {"%" + address + "%"}, null)) {
                while (c != null && c.moveToNext()) {
                    if (containsAddress(c.getString(1), address)) {
                        ids.add(c.getLong(0));
                    }
                }
            }
        }
        long[] messageIds = new long[ids.size()];
        for (int i = 0; i < messageIds.length; i++) {
            messageIds[i] = ids.get(i);
        }
        controller.deleteMessages(messageIds);
    }

    /** Whether the address occurs in the list as a whole address, not as part of a longer one. */
    private static boolean containsAddress(String list, String address) {
        if (list == null || address.isEmpty()) {
            return false;
        }
        String l = list.toLowerCase(Locale.ROOT);
        String a = address.toLowerCase(Locale.ROOT);
        for (int i = l.indexOf(a); i >= 0; i = l.indexOf(a, i + 1)) {
            int end = i + a.length();
            if ((i == 0 || !isAddressChar(l.charAt(i - 1)))
                    && (end == l.length() || !isAddressChar(l.charAt(end)))) {
                return true;
            }
        }
        return false;
    }

    private static boolean isAddressChar(char ch) {
        return Character.isLetterOrDigit(ch) || "!#$%&'*+-/=?^_`{|}~.@".indexOf(ch) >= 0;
    }

    /** The card list's name for {@link #deleteMatchingMessages}. */
    public static void deleteMessages(Context context, Controller controller, String[] addresses) {
        deleteMatchingMessages(context, controller, addresses);
    }
}
