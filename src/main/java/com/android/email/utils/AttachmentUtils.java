package com.android.email.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.android.email.R;
import com.android.email.preferences.AccountPreferences;
import com.android.email.providers.Attachment;
import com.android.email.providers.AttachmentBean;
import com.android.email.ui.attachment.SortType;

import java.util.Collection;
import java.util.Locale;
import java.util.Set;

/**
 * Helpers of the attachment screens.
 */
public final class AttachmentUtils {
    /** Below this share of a volume left free, its storage counts as low. */
    private static final double LOW_STORAGE_SHARE = 0.1;
    /** MimeTypeHelper's flag of an unknown file type. */
    private static final int UNKNOWN_TYPE_FLAG = 0x00000001;
    /**
     * The attachment flags of the downloads the program starts by itself: 2 for a forward's
     * attachments, 4 for those autoLoadAttachments marks; both go once the file is in place.
     */
    private static final int AUTO_DOWNLOAD_FLAGS = 2 | 4;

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

    /** The attachment's kind as the list shows it, by its mime type. */
    public static String getDisplayType(Context context, Attachment attachment) {
        final String contentType = attachment.getContentType();
        final String type = contentType == null ? null : contentType.toLowerCase(Locale.ROOT);
        final int resId;
        if (type == null) {
            resId = R.string.attachment_info_unknown;
        } else if (type.startsWith("image/")) {
            resId = R.string.attachment_image;
        } else if (type.startsWith("audio/")) {
            resId = R.string.attachment_audio;
        } else if (type.startsWith("video/")) {
            resId = R.string.attachment_video;
        } else if (type.startsWith("text/")) {
            resId = R.string.attachment_text;
        } else if (type.equals("application/pdf")) {
            resId = R.string.attachment_application_pdf;
        } else if (type.equals("application/msword")) {
            resId = R.string.attachment_application_msword;
        } else if (type.equals("application/vnd.ms-excel")) {
            resId = R.string.attachment_application_vnd_ms_excel;
        } else if (type.equals("application/vnd.ms-powerpoint")) {
            resId = R.string.attachment_application_vnd_ms_powerpoint;
        } else {
            resId = R.string.attachment_info_unknown;
        }
        return context.getString(resId);
    }

    /** The file-type icon of an attachment: by its name's extension, else by its mime type. */
    public static int getIconResource(String name, String contentType) {
        final int dot = name == null ? -1 : name.lastIndexOf('.');
        int flag = MimeTypeHelper.flagOrDefault(dot < 0 ? null : name.substring(dot + 1));
        if (flag == UNKNOWN_TYPE_FLAG && contentType != null) {
            flag = MimeTypeHelper.flagForMimeType(contentType);
        }
        return MimeTypeIconMapperKt.iconResForFlag(flag);
    }

    public static boolean isImageIcon(int iconResId) {
        return iconResId == R.drawable.attachment_icon_type_image;
    }

    /**
     * Whether the program downloads this attachment by itself (for a forward) rather than for the
     * user: an attachment with a file name whose flags carry an automatic download.
     */
    public static boolean isAutoDownload(int flags, String fileName) {
        return !TextUtils.isEmpty(fileName) && (flags & AUTO_DOWNLOAD_FLAGS) != 0;
    }

    /** Whether the account loads inline images in full on a mobile network too (its setting). */
    public static boolean isAutoDownloadEnabled(Context context, String accountKey) {
        return accountKey != null
                && AccountPreferences.get(context, accountKey).getFullLoadInlineImage() == 1;
    }

    /**
     * The attachment manager's item of the cursor's row, or null for a row that is no file (one
     * without a file name, such as a message body kept as an attachment).
     */
    public static AttachmentBean createAttachmentBean(Cursor cursor, Context context) {
        AttachmentBean bean = new AttachmentBean(cursor, context);
        return TextUtils.isEmpty(bean.getName()) ? null : bean;
    }
}
