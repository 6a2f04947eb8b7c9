package com.android.email.providers;

import android.net.Uri;

/**
 * The columns and codes of the UI's content: the accounts that MailAppProvider lists and the
 * folders, conversations, messages and attachments that EmailProvider serves under its ui paths.
 */
public final class UIProvider {

    private UIProvider() {
    }

    /** An account's quick responses (Account.quickResponseUri): each row's uri is its QuickResponse row's. */
    public static final String[] QUICK_RESPONSE_PROJECTION = {"_id", "quickResponse", "uri"};

    public static final String[] ACCOUNTS_PROJECTION = {"_id", "name", "senderName",
            "accountManagerName", "accountId", "type", "accountUri", "capabilities", "folderListUri",
            "fullFolderListUri", "recentFolderListUri", "manualSyncUri", "undoUri", "updateDraftUri",
            "syncStatus", "securityHold", "emailAddress", "protocol", "syncInterval",
            "accountFromAddresses", "listDisplayMode", "listIconMode", "listIconStyle",
            "listPreviewMode", "inboxUri"};

    public static final int ACCOUNT_ID_COLUMN = 0;
    public static final int ACCOUNT_NAME_COLUMN = 1;
    public static final int ACCOUNT_SENDER_NAME_COLUMN = 2;
    public static final int ACCOUNT_MANAGER_NAME_COLUMN = 3;
    public static final int ACCOUNT_ACCOUNT_ID_COLUMN = 4;
    public static final int ACCOUNT_TYPE_COLUMN = 5;
    public static final int ACCOUNT_URI_COLUMN = 6;
    public static final int ACCOUNT_CAPABILITIES_COLUMN = 7;
    public static final int ACCOUNT_FOLDER_LIST_URI_COLUMN = 8;
    public static final int ACCOUNT_FULL_FOLDER_LIST_URI_COLUMN = 9;
    public static final int ACCOUNT_RECENT_FOLDER_LIST_URI_COLUMN = 10;
    public static final int ACCOUNT_MANUAL_SYNC_URI_COLUMN = 11;
    public static final int ACCOUNT_UNDO_URI_COLUMN = 12;
    public static final int ACCOUNT_UPDATE_DRAFT_URI_COLUMN = 13;
    public static final int ACCOUNT_SYNC_STATUS_COLUMN = 14;
    public static final int ACCOUNT_SECURITY_HOLD_COLUMN = 15;
    public static final int ACCOUNT_EMAIL_ADDRESS_COLUMN = 16;
    public static final int ACCOUNT_PROTOCOL_COLUMN = 17;
    public static final int ACCOUNT_SYNC_INTERVAL_COLUMN = 18;
    public static final int ACCOUNT_REPLY_FROMS_COLUMN = 19;
    public static final int ACCOUNT_LIST_DISPLAY_MODE_COLUMN = 20;
    public static final int ACCOUNT_LIST_ICON_MODE_COLUMN = 21;
    public static final int ACCOUNT_LIST_ICON_STYLE_COLUMN = 22;
    public static final int ACCOUNT_LIST_PREVIEW_MODE_COLUMN = 23;
    public static final int ACCOUNT_INBOX_URI_COLUMN = 24;

    /** The folder columns, in the order that Folder and the folder filters read by index. */
    public static final String[] FOLDERS_PROJECTION = {"_id", "persistentId", "folderUri", "name",
            "hasChildren", "capabilities", "syncWindow", "conversationListUri",
            "childFoldersListUri", "unseenCount", "unreadCount", "totalCount", "refreshUri",
            "syncStatus", "lastSyncResult", "type", "iconResId", "notificationIconResId", "bgColor",
            "fgColor", "loadMoreUri", "hierarchicalDesc", "lastMessageTimestamp", "parentUri",
            "accountKey"};

    public static final String[] COLUMNS = FOLDERS_PROJECTION;

    public static final String[] CONVERSATION_PROJECTION = Conversation.COLUMNS;

    public static final String[] ATTACHMENT_PROJECTION = {"_id", "_display_name", "_size", "uri",
            "contentType", "state", "contentUri", "cachedFileUri", "flags", "contentId",
            "downloadedSize", "destination"};

    public static final String[] MESSAGE_PROJECTION = Message.COLUMNS;

    /** The conversations that an undo brings back. */
    public static final String[] UNDO_PROJECTION = {"conversationUri"};

    /** A last-sync value holds the result in its low four bits, a connection error above. */
    public static int getLastSyncResult(int value) {
        return value & 0x0f;
    }

    public static int getConnectionErrorCode(int value) {
        return value >> 4;
    }

    /** Status bits that a conversation cursor's extras carry under "cursor_status". */
    public static final class CursorStatus {
        public static final int LOADING = 1;
        public static final int LOADED = 2;
        public static final int ERROR = 4;
        public static final int COMPLETE = 8;

        public static boolean isLoading(int status) {
            return (status & LOADING) != 0;
        }
    }

    static Uri toUri(String value) {
        return value == null ? null : Uri.parse(value);
    }

    static String toString(Uri uri) {
        return uri == null ? null : uri.toString();
    }
}
