package com.android.email.utils;

import android.content.Context;
import android.database.DatabaseUtils;

import com.android.email.R;
import com.android.email.providers.Attachment;
import com.android.email.ui.attachment.SortType;

import java.util.Collection;
import java.util.Set;

/**
 * Helpers of the attachment screens.
 */
public final class AttachmentUtils {
    /** Below this share of a volume left free, its storage counts as low. */
    private static final double LOW_STORAGE_SHARE = 0.1;

    private AttachmentUtils() {
    }

    /** Whether less than a tenth of the volume (total and usable bytes) is left free. */
    public static boolean isStorageLow(long totalSpace, long usableSpace) {
        return usableSpace < totalSpace * LOW_STORAGE_SHARE;
    }

    /** The attachments of the list: those of the account, or of all accounts when it is null. */
    public static String getListSelection(String accountKey) {
        return accountKey == null ? null
                : "Attachment.accountKey=" + DatabaseUtils.sqlEscapeString(accountKey);
    }

    /** The attachments of the list whose file name holds the text (already escaped for LIKE). */
    public static String getSearchSelection(String accountKey, String escapedText) {
        final String nameLike = "Attachment.fileName LIKE "
                + DatabaseUtils.sqlEscapeString("%" + (escapedText == null ? "" : escapedText) + "%")
                + " ESCAPE '\\'";
        final String account = getListSelection(accountKey);
        return account == null ? nameLike : account + " AND " + nameLike;
    }

    /** Types and senders are sorted A to Z, the last opened and the newest come first. */
    public static String getSortOrder(SortType sortType) {
        final boolean ascending = sortType == SortType.TYPE || sortType == SortType.SENDER;
        return sortType.getColumn() + (ascending ? " ASC" : " DESC");
    }

    /** The title of the sort order, as the sort menu names it. */
    public static String getSortTypeTitle(Context context, SortType sortType) {
        switch (sortType) {
            case TYPE:
                return context.getString(R.string.att_mgr_title_order_mime);
            case SENDER:
                return context.getString(R.string.att_mgr_title_order_sender);
            case DATE:
                return context.getString(R.string.att_mgr_title_order_rev_date);
            default:
                return context.getString(R.string.menu_att_mgr_order_default);
        }
    }

    /** Whether every attachment is in one of the states (true for none). */
    public static boolean allInStates(Collection<Attachment> attachments, Set<Integer> states) {
        if (attachments != null) {
            for (Attachment attachment : attachments) {
                if (!states.contains(attachment.state)) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean isImageIcon(int iconResId) {
        return iconResId == R.drawable.attachment_icon_type_image;
    }
}
