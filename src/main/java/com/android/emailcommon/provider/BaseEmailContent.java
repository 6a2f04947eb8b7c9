/*
 * Holds the shared vocabulary callers use to talk to the email content provider: authority
 * strings, base content URIs built from them, SQL column names grouped per table, projections with
 * matching column index constants, message flag bit layouts and URI path patterns. Apart from
 * building one URI with a limit parameter, nothing here queries or stores data. The rule that ties
 * these parts together is positional. Each projection array must stay in the same order as its
 * index constants, because cursor readers fetch columns by those indices. Inserting or reordering
 * one entry shifts every later index.
 */
package com.android.emailcommon.provider;

import android.net.Uri;

/**
 * Declared abstract with a protected constructor, so it serves as a base for subclasses and as a
 * namespace for static constants. Fields in the nested interfaces are implicitly public, static
 * and final, including the ones written without any modifier.
 */
public abstract class BaseEmailContent {
    /** The authority associated with the EmailProvider */
    public static final String AUTHORITY = "com.android.email.provider";

    /** The authority used in non-protected UI related requests (local only) */
    public static final String LOCAL_AUTHORITY = "com.android.email.provider.local";

    /** The authority used when notifying for changes to mailboxes and accounts */
    public static final String NOTIFIER_AUTHORITY = "com.android.email.notifier";

    /** The permission string for generic access to the Provider */
    public static final String PROVIDER_PERMISSION = "com.android.email.permission.ACCESS_PROVIDER";

    // Every record has a unique "_id" column
    public static final String RECORD_ID = "_id";

    /**
     * Selection clause for matching one row by primary key. The single ? placeholder must be bound
     * with exactly one selection argument; for example new String[] {"42"} selects the row whose
     * _id is 42.
     */
    public static final String ID_SELECTION = RECORD_ID + " =?";

    /**
     * Comma delimiter. BaseConversation declares an identical SEPARATOR_CACT, so both references
     * give the same string.
     */
    public static final String SEPARATOR_CACT = ",";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
    public static final Uri LOCAL_CHANGE_URI = Uri.parse("content://" + LOCAL_AUTHORITY);
    public static final Uri CONTENT_NOTIFIER_URI = Uri.parse("content://" + NOTIFIER_AUTHORITY);

    /**
     * Generic uri limit parameter.
     */
    public static final String PARAMETER_LIMIT = "limit";

    /**
     * Returns the uri with the limit query parameter appended.
     */
    public static Uri uriWithLimit(Uri uri, int limit) {
        // buildUpon starts a new builder from the given URI, so the argument itself is not
        // changed, and the limit is written as its decimal string. For example, .../message with
        // 20 becomes .../message?limit=20. An existing limit parameter is not replaced, because
        // appendQueryParameter adds a second one. Zero and negative values are appended as given,
        // since no range is checked here.
        return uri.buildUpon().appendQueryParameter(PARAMETER_LIMIT,
                Integer.toString(limit)).build();
    }

    /**
     * Protected so that only subclasses can invoke it; the class holds no instance state of its
     * own.
     */
    protected BaseEmailContent() {}

    /**
     * Base mailbox types.
     */
    public interface BaseMailbox {
        /**
         * Sentinel of -1 in place of a mailbox id. NO_ACCOUNT, NO_MESSAGE and NO_CONVERSATION use
         * the same value.
         */
        static final long NO_MAILBOX = -1;
    }

    /**
     * Base account types.
     */
    public interface BaseAccount {
        /**
         * Sentinel -1. The two view ids below are set apart from it and from each other:
         * 0x1000000000000000 is 2^60 and the VIP id is that value plus one. A plain long
         * comparison therefore tells the combined view, the VIP view and -1 apart.
         */
        static final long NO_ACCOUNT = -1;
        // Convenience choice for "Combined" view, which is a single view with all inboxes.
        static final long ACCOUNT_ID_COMBINED_VIEW = 0x1000000000000000L;
        // Convenience choice for "VIP" view, which is a single view with all VIP messages.
        static final long ACCOUNT_ID_VIP_VIEW = 0x1000000000000001L;

        Uri NOTIFIER_URI = Uri.parse(BaseEmailContent.CONTENT_NOTIFIER_URI + "/account");
        Uri WIDGET_NOTIFIER_URI = Uri.parse(BaseEmailContent.CONTENT_NOTIFIER_URI + "/widget/account");
    }

    /** Base message **/
    public interface BaseMessage {
        static final long NO_MESSAGE = -1;

        /**
         * Order-by clause that expands to syncServerTimeStamp DESC, putting the largest server
         * timestamp first.
         */
        static final String SORT_BY_DATE_RECEIVED_DESC = SyncColumns.SERVER_TIMESTAMP + " DESC";

        Uri NOTIFIER_URI = Uri.parse(BaseEmailContent.CONTENT_NOTIFIER_URI + "/message");

        // offsets for the columns returned by MESSAGE_PROJECTION
        static final int MESSAGE_COLUMN_ID = 0;
        /**
         * Each offset equals the position of its column in MESSAGE_PROJECTION. For example,
         * MESSAGE_COLUMN_DATE is 5 because the sixth projection entry is
         * SyncColumns.SERVER_TIMESTAMP. The date is therefore read from syncServerTimeStamp, not
         * from MessageColumns.TIMESTAMP (timeStamp).
         */
        static final int MESSAGE_COLUMN_MAILBOX_KEY = 1;
        static final int MESSAGE_COLUMN_ACCOUNT_KEY = 2;
        static final int MESSAGE_COLUMN_DISPLAY_NAME = 3;
        static final int MESSAGE_COLUMN_SUBJECT = 4;
        static final int MESSAGE_COLUMN_DATE = 5;
        static final int MESSAGE_COLUMN_READ = 6;
        static final int MESSAGE_COLUMN_FAVORITE = 7;
        static final int MESSAGE_COLUMN_ATTACHMENTS = 8;
        static final int MESSAGE_COLUMN_FLAGS = 9;
        static final int MESSAGE_COLUMN_SNIPPET = 10;
        static final int MESSAGE_COLUMN_PRIORITY = 11;
        static final int MESSAGE_COLUMN_SERVER_ID = 12;
        static final int MESSAGE_COLUMN_TO_LIST = 13;
        static final int MESSAGE_COLUMN_CC_LIST = 14;
        static final int MESSAGE_COLUMN_CONVERSATION_HASH = 15;
        static final int MESSAGE_COLUMN_FROM_LIST = 16;
        static final int MESSAGE_COLUMN_SENDER_EMAIL = 17;

        /**
         * Eighteen entries, one per offset from 0 to 17 above, mixing names from MessageColumns
         * and SyncColumns. Any insertion here must renumber every later offset, or cursor reads
         * return the wrong column.
         */
        static final String[] MESSAGE_PROJECTION = new String[] {
            RECORD_ID, MessageColumns.MAILBOX_KEY, MessageColumns.ACCOUNT_KEY,
            MessageColumns.DISPLAY_NAME, MessageColumns.SUBJECT,
            SyncColumns.SERVER_TIMESTAMP, MessageColumns.FLAG_READ, MessageColumns.FLAG_FAVORITE,
            MessageColumns.FLAG_ATTACHMENT, MessageColumns.FLAGS,
            MessageColumns.SNIPPET, MessageColumns.PRIORITY, SyncColumns.SERVER_ID,
            MessageColumns.TO_LIST, MessageColumns.CC_LIST, MessageColumns.CONVERSATION_HASH,
            MessageColumns.FROM_LIST, MessageColumns.SENDER_EMAIL
        };

        /**
         * The low two bits hold one of three type values, not independent flags, so the type is
         * found by masking and comparing. For example, flags 0x0005 gives 0x0005 & 0x03 = 1, a
         * reply, while the separate 0x0004 bit marks an incoming meeting invite.
         */
        static final int FLAG_TYPE_MASK = 0x03;
        static final int FLAG_TYPE_ORIGINAL = 0x00;
        static final int FLAG_TYPE_REPLY = 0x01;
        static final int FLAG_TYPE_FORWARD = 0x02;
        static final int FLAG_INCOMING_MEETING_INVITE = 0x0004;
        static final int FLAG_INCOMING_MEETING_CANCEL = 0x0008;
        /**
         * 0x0004 | 0x0008 = 0x000C covers both incoming meeting bits, so a nonzero flags & mask
         * means at least one of them is set.
         */
        static final int FLAG_INCOMING_MEETING_MASK = 0x000C;
        static final int FLAG_OUTGOING_MEETING_CANCEL = 0x0020;
        static final int FLAG_OUTGOING_MEETING_INVITE = 0x0010;
        static final int FLAG_OUTGOING_MEETING_ACCEPT = 0x0040;
        static final int FLAG_OUTGOING_MEETING_DECLINE = 0x0080;
        static final int FLAG_OUTGOING_MEETING_TENTATIVE = 0x0100;
        static final int FLAG_OUTGOING_MEETING_FORWARD = 0x0200;
        static final int FLAG_OUTGOING_APPOINTMENT_FORWARD = 0x0400;
        /**
         * REPLIED_TO, FORWARDED and NOT_INCLUDE_QUOTED_TEXT occupy bits 18, 19 and 17. They are
         * independent markers that can be set alongside the type value held in the low two bits.
         */
        static final int FLAG_REPLIED_TO = 0x040000;
        static final int FLAG_FORWARDED = 0x080000;
        static final int FLAG_NOT_INCLUDE_QUOTED_TEXT = 0x020000;
        /**
         * The shift of 9 and the 0xFF mask give 0xFF << 9 = 0x1FE00, an eight-bit field in bits 9
         * through 16. A value from 0 to 255 is stored shifted left by 9 and recovered by masking
         * with FLAG_SYNC_ADAPTER_MASK and shifting right by 9. For example, 3 is stored as 0x600.
         */
        static final int FLAG_SYNC_ADAPTER_SHIFT = 9;
        static final int FLAG_SYNC_ADAPTER_MASK = 0x00FF << FLAG_SYNC_ADAPTER_SHIFT;
        //Reached the WAN WARN LIMIT.
        static final int FLAG_WAN_WARN_LIMIT = 0x00200000;
        //Used to indicate that response will be appended as inline in the quoted message
        static final int FLAG_TYPE_RESPONSE_INLINE = 0x00400000;

        // Combined mask representing all outgoing meeting flags
        static final int FLAG_OUTGOING_MEETING_MASK =
            BaseMessage.FLAG_OUTGOING_MEETING_INVITE | BaseMessage.FLAG_OUTGOING_MEETING_CANCEL |
            BaseMessage.FLAG_OUTGOING_MEETING_ACCEPT | BaseMessage.FLAG_OUTGOING_MEETING_DECLINE |
            BaseMessage.FLAG_OUTGOING_MEETING_TENTATIVE |
            BaseMessage.FLAG_OUTGOING_MEETING_FORWARD;

        // Combined mask representing all outgoing meeting request flags
        static final int FLAG_OUTGOING_MEETING_REQUEST_MASK =
            BaseMessage.FLAG_OUTGOING_MEETING_INVITE | BaseMessage.FLAG_OUTGOING_MEETING_CANCEL |
            BaseMessage.FLAG_OUTGOING_MEETING_FORWARD;

        // Indicates that this message could not be sent
        public static final int FLAG_SEND_FAILED = 1<<24;

        // Indicates that this message is excluded from a conversation.
        public static final int FLAG_TYPE_CONVERSATION_EXCLUDED = 1<<23;

        /**
         * Values stored in the read flag column: 1 for read and 0 for unread.
         */
        static final int READ = 1;

        static final int UNREAD = 0;

        /** 10 seconds */
        static final long SWIPE_TO_DELETE_TIMER = 10 * 1000;
    }

    /** Base Conversation. **/
    public interface BaseConversation {
        // offsets for the columns returned by VIEW_PROJECTION
        static final int VIEW_ID_COLUMN = 0;
        /**
         * Indices 0 to 23 match the positions in VIEW_PROJECTION. For example,
         * VIEW_MESSAGE_COUNT_COLUMN is 14 because ConversationColumns.MESSAGE_COUNT is the
         * fifteenth entry, so reordering the array requires renumbering these constants.
         */
        static final int VIEW_ACCOUNT_ID_COLUMN = 1;
        static final int VIEW_MAILBOX_ID_COLUMN = 2;
        static final int VIEW_MESSAGE_ID_COLUMN = 3;
        static final int VIEW_TIMESTAMP_COLUMN = 4;
        static final int VIEW_SUBJECT_COLUMN = 5;
        static final int VIEW_DISPLAY_NAME_COLUMN = 6;
        static final int VIEW_SNIPPET_COLUMN = 7;
        static final int VIEW_TO_LIST_COLUMN = 8;
        static final int VIEW_FLAGS_COLUMN = 9;
        static final int VIEW_FLAG_READ_COLUMN = 10;
        static final int VIEW_FLAG_FAVORITE_COLUMN = 11;
        static final int VIEW_FLAG_ATTACHMENT_COLUMN = 12;
        static final int VIEW_PRIORITY_COLUMN = 13;
        static final int VIEW_MESSAGE_COUNT_COLUMN = 14;
        static final int VIEW_READ_COUNT_COLUMN = 15;
        static final int VIEW_CONVERSATION_HASH_COLUMN = 16;
        static final int VIEW_LABELS_COLUMN = 17;
        static final int VIEW_SERVER_ID_COLUMN = 18;
        static final int VIEW_SENDER_EMAIL_COLUMN = 19;
        static final int VIEW_FROM_LIST_COLUMN = 20;
        static final int VIEW_COLUMN_SENDER_LIST = 21;
        static final int VIEW_COLUMN_SENDER_READ_LIST  = 22;
        static final int VIEW_COLUMN_SENDER_TIMESTAMP = 23;
        static final int VIEW_FTS_SNIPPET_COLUMN = 24;

        static final long NO_CONVERSATION = -1;
        static final String SEPARATOR_CACT = ",";

        /**
         * Twenty-four entries, several of which resolve to the same strings as MessageColumns. For
         * example, CONVERSATION_READ is flagRead and TIMESTAMP is syncServerTimeStamp.
         */
        static final String VIEW_PROJECTION[] = {
            RECORD_ID, ConversationColumns.ACCOUNT_KEY, ConversationColumns.MAILBOX_KEY,
            ConversationColumns.MESSAGE_ID,
            ConversationColumns.TIMESTAMP,
            ConversationColumns.SUBJECT,
            ConversationColumns.DISPLAY_NAME,
            ConversationColumns.SNIPPET, ConversationColumns.TO_LIST,
            ConversationColumns.FLAGS,
            ConversationColumns.CONVERSATION_READ,
            ConversationColumns.CONVERSATION_FAVORITE,
            ConversationColumns.CONVERSATION_ATTACHMENT,
            ConversationColumns.CONVERSATION_PRIORITY,
            ConversationColumns.MESSAGE_COUNT, ConversationColumns.READ_COUNT,
            ConversationColumns.CONVERSATION_HASH,
            ConversationColumns.LABELS, SyncColumns.SERVER_ID,
            ConversationColumns.SENDER_EMAIL, ConversationColumns.FROM_LIST,
            ConversationColumns.CONVERSATION_SENDER_LIST,
            ConversationColumns.CONVERSATION_SENDER_READ_LIST,
            ConversationColumns.CONVERSATION_SENDER_TIMESTAMP,
        };
    }

    /** Base ConversationColumns. **/
    public interface ConversationColumns {

        /**
         * Some constants are aliases with identical values, so either name selects the same
         * column. FLAG_READ and CONVERSATION_READ are both flagRead, FLAG_FAVORITE and
         * CONVERSATION_FAVORITE are both flagFavorite, CONVERSATION_ATTACHMENT and FLAG_ATTACHMENT
         * are both flagAttachment, and CONVERSATION_PRIORITY and PRIORITY are both priority.
         */
        public static final String ID = "_id";
        public static final String ACCOUNT_KEY = "accountKey";
        public static final String MAILBOX_KEY = "mailboxKey";
        public static final String MESSAGE_ID = "messageId";
        public static final String CONVERSATION_HASH = "conversationHash";
        public static final String CONVERSATION_ATTACHMENT = "flagAttachment";
        public static final String CONVERSATION_PRIORITY = "priority";
        public static final String SUBJECT = "subject";
        public static final String DISPLAY_NAME = "displayName";
        /**
         * Resolves to syncServerTimeStamp, the same string as SyncColumns.SERVER_TIMESTAMP, and
         * not to the timeStamp value of MessageColumns.TIMESTAMP. Conversation time values
         * therefore come from the server timestamp column.
         */
        public static final String TIMESTAMP = "syncServerTimeStamp";
        public static final String SNIPPET = "snippet";
        public static final String TO_LIST = "toList";
        public static final String CC_LIST = "ccList";
        public static final String CONVERSATION_TO_LIST = "groupTo";
        public static final String CONVERSATION_CC_LIST = "groupCC";
        public static final String FLAGS = "flags";
        public static final String FLAG_READ = "flagRead";
        public static final String CONVERSATION_READ = "flagRead";
        public static final String FLAG_FAVORITE = "flagFavorite";
        public static final String CONVERSATION_FAVORITE = "flagFavorite";
        public static final String FLAG_ATTACHMENT = "flagAttachment";
        public static final String FROM_LIST = "fromList";
        public static final String CONVERSATION_SENDER_LIST = "groupFrom";
        public static final String CONVERSATION_SENDER_READ_LIST = "groupFlag";
        public static final String CONVERSATION_SENDER_TIMESTAMP = "groupTimestamp";
        public static final String MESSAGE_COUNT = "count";
        public static final String READ_COUNT = "readCount";
        public static final String LABELS = "labels";
        public static final String PRIORITY = "priority";

        public static final String FTS_SNIPPET = "ftsSnippet";

        public static final String CLICK_MAILBOX_ID = "clickMailboxId";
        public static final String CLICK_MSG_ID = "clickMsgId";
        public static final String HAS_VIP = "hasVip";
        public static final String HAS_SENDER = "hasSender";
        public static final String SENDER_EMAIL = "senderEmail";
    }

    /** Meta Message Columns **/
    public interface MessageColumns {
        public static final String ID = "_id";
        // Basic columns used in message list presentation
        public static final String DISPLAY_NAME = "displayName";
        public static final String TIMESTAMP = "timeStamp";
        public static final String SUBJECT = "subject";
        public static final String FLAG_READ = "flagRead";
        public static final String FLAG_LOADED = "flagLoaded";
        public static final String FLAG_ATTACHMENT = "flagAttachment";
        public static final String FLAG_FAVORITE = "flagFavorite";
        // Message meta-data
        public static final String MAILBOX_KEY = "mailboxKey";
        public static final String ACCOUNT_KEY = "accountKey";
        public static final String FROM_LIST = "fromList";
        public static final String TO_LIST = "toList";
        public static final String CC_LIST = "ccList";
        public static final String REPLY_TO_LIST = "replyToList";

        public static final String MESSAGE_ID = "messageId";

        public static final String SYNC_DATA = "syncData";
        public static final String FLAGS = "flags";

        public static final String SNIPPET = "snippet";
        public static final String SENDER_EMAIL = "senderEmail";

        public static final String CLIENT_ID = "clientId";
        public static final String QUOTED_TEXT_INDEX = "quotedTextIndex";
        public static final String PRIORITY = "priority";
        public static final String MEETING_INFO = "meetingInfo";
        public static final String LABELS = "labels";
        public static final String METRICS = "metrics";
        public static final String CONVERSATION_HASH = "conversationHash";
        public static final String MESSAGE_SIGNATURE = "signature";
        public static final String PROTOCOL_SEARCH_INFO = "protocolSearchInfo";
        public static final String BCC_LIST = "bccList";
    }

    /** Meta Body Columns **/
    public interface BodyColumns {
        public static final String ID = "_id";
        // The main payload text of the body
        public static final String TEXT_CONTENT = "textContent";
        // The html version of the text of the body
        public static final String HTML_CONTENT = "htmlContent";

        // The text to be used when we're forwarding or replying
        public static final String TEXT_REPLY = "textReply";
        public static final String HTML_REPLY = "htmlReply";

        // The text attribution value to use as appropriate in the textReply
        public static final String INTRO_TEXT = "introText";

        public static final String INTRO_TEXT_HTML = "introTextHtml";
        /**
         * messageKey and sourceMessageKey are separate columns. AttachmentColumns.MESSAGE_KEY uses
         * the same messageKey string.
         */
        public static final String MESSAGE_KEY = "messageKey";
        public static final String SOURCE_MESSAGE_KEY = "sourceMessageKey";
    }

    /** Meta Attachment Columns **/
    public interface AttachmentColumns {
        public static final String ID = "_id";

        public static final String FILENAME = "fileName";
        public static final String MIME_TYPE = "mimeType";

        public static final String SIZE = "size";
        public static final String MESSAGE_KEY = "messageKey";
        public static final String LOCATION = "location";
        public static final String ENCODING = "encoding";

        public static final String CONTENT = "content";
        /**
         * Two distinct columns, content and content_bytes. The second uses an underscore rather
         * than the camelCase of the other names, so it must be written exactly as given.
         */
        public static final String CONTENT_BYTES = "content_bytes";
        public static final String ACCOUNT_KEY = "accountKey";
        public static final String CONTENT_ID = "contentId";
        public static final String CONTENT_URI = "contentUri";
        public static final String FLAGS = "flags";
    }

    /** Meta Sync Columns **/
    public interface SyncColumns {
        public static final String ID = "_id";
        /**
         * The value is syncServerId, while MailboxColumns.SERVER_ID is serverId. The two constants
         * share a Java name but not a column name, so taking it from the wrong interface selects a
         * different column.
         */
        public static final String SERVER_ID = "syncServerId";

        public static final String SERVER_TIMESTAMP = "syncServerTimeStamp";

        public static final String UPDATE_REF_COUNT = "syncServerTimeStamp";
    }

    /** Meta Mailbox Columns **/
    public interface MailboxColumns {
        public static final String ID = "_id";
        public static final String DISPLAY_NAME = "displayName";
        public static final String SERVER_ID = "serverId";
        public static final String PARENT_SERVER_ID = "parentServerId";
        public static final String PARENT_KEY = "parentKey";
        public static final String ACCOUNT_KEY = "accountKey";
        public static final String TYPE = "type";
        public static final String DELIMITER = "delimiter";
        public static final String SYNC_KEY = "syncKey";
        public static final String SYNC_LOOKBACK = "syncLookback";
        public static final String SYNC_INTERVAL = "syncInterval";
        public static final String SYNC_TIME = "syncTime";
        public static final String UNREAD_COUNT = "unreadCount";
        public static final String FLAG_VISIBLE = "flagVisible";
        public static final String FLAGS = "flags";
        public static final String VISIBLE_LIMIT = "visibleLimit";
        public static final String SYNC_STATUS = "syncStatus";
        public static final String MESSAGE_COUNT = "messageCount";
        public static final String LAST_TOUCHED_TIME = "lastTouchedTime";
        public static final String LAST_SEEN_MESSAGE_KEY = "lastSeenMessageKey";
    }

    /** Meta Host Authentication Columns **/
    public interface HostAuthColumns {
        public static final String ID = "_id";
        public static final String PROTOCOL = "protocol";
        public static final String ADDRESS = "address";
        public static final String PORT = "port";
        public static final String FLAGS = "flags";
        public static final String LOGIN = "login";
        public static final String PASSWORD = "password";
        public static final String DOMAIN = "domain";
        public static final String ACCOUNT_KEY = "accountKey";
        public static final String CLIENT_CERT_ALIAS = "certAlias";
        public static final String SERVER_CERT = "serverCert";
        public static final String MAX_MESSAGE_SIZE = "maxMessageSize";
    }

    /** Meta Policy Columns **/
    public interface PolicyColumns {
        public static final String ID = "_id";
        public static final String PASSWORD_MODE = "passwordMode";
        public static final String PASSWORD_MIN_LENGTH = "passwordMinLength";
        public static final String PASSWORD_EXPIRATION_DAYS = "passwordExpirationDays";
        public static final String PASSWORD_HISTORY = "passwordHistory";
        public static final String PASSWORD_COMPLEX_CHARS = "passwordComplexChars";
        public static final String PASSWORD_MAX_FAILS = "passwordMaxFails";
        public static final String MAX_SCREEN_LOCK_TIME = "maxScreenLockTime";
        public static final String REQUIRE_REMOTE_WIPE = "requireRemoteWipe";
        public static final String REQUIRE_ENCRYPTION = "requireEncryption";
        public static final String REQUIRE_ENCRYPTION_EXTERNAL = "requireEncryptionExternal";
        public static final String REQUIRE_MANUAL_SYNC_WHEN_ROAMING = "requireManualSyncRoaming";
        public static final String DONT_ALLOW_CAMERA = "dontAllowCamera";
        public static final String DONT_ALLOW_ATTACHMENTS = "dontAllowAttachments";
        public static final String DONT_ALLOW_HTML = "dontAllowHtml";
        public static final String MAX_ATTACHMENT_SIZE = "maxAttachmentSize";
        public static final String MAX_TEXT_TRUNCATION_SIZE = "maxTextTruncationSize";
        public static final String MAX_HTML_TRUNCATION_SIZE = "maxHTMLTruncationSize";
        public static final String MAX_EMAIL_LOOKBACK = "maxEmailLookback";
        public static final String MAX_CALENDAR_LOOKBACK = "maxCalendarLookback";
        public static final String PASSWORD_RECOVERY_ENABLED = "passwordRecoveryEnabled";

        // Whether simple device passwords are allowed
        public static final String ALLOW_SIMPLE_DEVICE_PASSWORD = "allowSimpleDevicePassword";
    }

    /** Meta Account Columns **/
    public interface AccountColumns {
        public static final String ID = "_id";
        public static final String DISPLAY_NAME = "displayName";
        public static final String EMAIL_ADDRESS = "emailAddress";
        public static final String SYNC_KEY = "syncKey";
        public static final String SYNC_LOOKBACK = "syncLookback";
        public static final String SYNC_INTERVAL = "syncInterval";
        public static final String HOST_AUTH_KEY_RECV = "hostAuthKeyRecv";
        public static final String HOST_AUTH_KEY_SEND = "hostAuthKeySend";
        public static final String FLAGS = "flags";
        // Bits defining security flags
        @Deprecated
        public static final String SECURITY_FLAGS = "securityFlags";
        public static final String SECURITY_SYNC_KEY = "securitySyncKey";
        public static final String SIGNATURE = "signature";
        public static final String PROTOCOL_VERSION = "protocolVersion";
        public static final String NEW_MESSAGE_COUNT = "newMessageCount";
        public static final String SENDER_NAME = "senderName";
        public static final String RINGTONE_URI = "ringtoneUri";
        public static final String NOTIFIED_MESSAGE_ID = "notifiedMessageId";
        public static final String NOTIFIED_MESSAGE_COUNT = "notifiedMessageCount";
        @Deprecated
        public static final String COMPATIBILITY_UUID = "compatibilityUuid";
        // The policy key for this account
        public static final String POLICY_KEY = "policyKey";
        public static final String EXCEPTION_TYPE = "exceptionType";
        public static final String SERVICE_TYPE = "serviceType";
        public static final String IS_DEFAULT = "isDefault";
        public static final String CALENDAR_COLORS = "calendarColors";
        /**
         * The Java name ACCOUNT_COLOR maps to the column named color.
         */
        public static final String ACCOUNT_COLOR = "color";
        public static final String OUT_OF_OFFICE_KEY = "outOfOfficeKey";
    }

    /** Meta Out of Office Columns **/
    public interface OutOfOfficeColumns {
        public static final String ID = "_id";
        public static final String OOF_STATUS = "outOfOfficeStatus";
        public static final String OOF_START_DATE = "outOfOfficeStartDate";
        public static final String OOF_END_DATE = "outOfOfficeEndDate";
        public static final String OOF_INTERNAL_MESSAGE = "outOfOfficeInternalMessage";
        public static final String OOF_EXTERNAL_MESSAGE = "outOfOfficeExternalMessage";
        /**
         * The KNOWN and UNKNOWN reply constants map to outOfOfficeExternalKnown and
         * outOfOfficeExternalUnknown, so raw SQL must use these string values rather than the Java
         * names.
         */
        public static final String OOF_SHOULD_REPLY_TO_KNOWN = "outOfOfficeExternalKnown";
        public static final String OOF_SHOULD_REPLY_TO_UNKNOWN = "outOfOfficeExternalUnknown";
    }

    public interface QuickResponseColumns {
        /**
         * The response text lives in a column named quickResponse, and ACCOUNT_KEY links each row
         * to an account through accountKey.
         */
        public static final String TEXT = "quickResponse";
        public static final String ACCOUNT_KEY = "accountKey";
    }

    /**
     * This projection is used for setting up inbox widgets
     */
    public static final String[] WIDGET_INBOX_PROJECTION = new String[] {
        WidgetInboxColumns.FOLDER_ID, WidgetInboxColumns.FOLDER_DISPLAY_NAME, WidgetInboxColumns.ACCOUNT_ID,
        WidgetInboxColumns.ACCOUNT_DISPLAY_NAME, WidgetInboxColumns.UNREAD_MESSAGE_COUNT,
        WidgetInboxColumns.DETAIL_URI, WidgetInboxColumns.CONVERSATION_DETAIL_URI,
        WidgetInboxColumns.OPEN_INTENT, WidgetInboxColumns.ACCOUNT_EMAIL_ADDRESS
    };

    /**
     * FOLDER_ID is _id, so the folder id doubles as the standard row id column of the widget inbox
     * cursor. WIDGET_INBOX_PROJECTION lists these nine names in the order fixed by
     * WidgetInboxProjectionPositions.
     */
    public interface WidgetInboxColumns {
        public static final String FOLDER_ID = "_id";
        public static final String FOLDER_DISPLAY_NAME = "folder_display_name";
        public static final String ACCOUNT_ID = "account_id";
        public static final String ACCOUNT_DISPLAY_NAME = "account_display_name";
        public static final String UNREAD_MESSAGE_COUNT = "unread_message_count";
        public static final String DETAIL_URI = "detail_uri";
        public static final String CONVERSATION_DETAIL_URI = "conversation_detail_uri";
        public static final String OPEN_INTENT = "open_intent";
        public static final String ACCOUNT_EMAIL_ADDRESS = "account_email_address";
    }

    /**
     * Positions 0 to 8 match the order of WIDGET_INBOX_PROJECTION. For example,
     * UNREAD_MESSAGE_COUNT is 4 because it is the fifth name in that array, so changing only one
     * side breaks index-based reads.
     */
    public interface WidgetInboxProjectionPositions {
        public static final int FOLDER_ID = 0;
        public static final int FOLDER_DISPLAY_NAME = 1;
        public static final int ACCOUNT_ID = 2;
        public static final int ACCOUNT_DISPLAY_NAME = 3;
        public static final int UNREAD_MESSAGE_COUNT = 4;
        public static final int DETAIL_URI = 5;
        public static final int CONVERSATION_DETAIL_URI = 6;
        public static final int OPEN_INTENT = 7;
        public static final int ACCOUNT_EMAIL_ADDRESS = 8;
    }

    /**
     * Relative paths under a provider authority. Several are nested prefixes of one another, such
     * as message/view and message/view/#.
     */
    public interface UriPaths {
        public static final String WIDGET_MESSAGE_VIEW = "message/view";
        /**
         * In UriMatcher path syntax a trailing # matches one numeric segment. message/view/12 fits
         * this pattern, while plain message/view fits WIDGET_MESSAGE_VIEW.
         */
        public static final String WIDGET_MESSAGE_VIEW_ID = "message/view/#";
        public static final String WIDGET_MESSAGE_VIEW_COMBINED = "message/combined_view";
        public static final String WIDGET_INBOX_LIST = "widget/inbox_list";
        // Paths for VIP views.
        public static final String CONVERSATION_VIEW_VIP = "conversation/vip_view";
        public static final String MESSAGE_VIEW_VIP = "message/vip_view";
        // Paths for the conversation list UI
        public static final String CONVERSATION_VIEW = "conversation/view";
        public static final String CONVERSATION_VIEW_COMBINED = "conversation/combined_view";
        public static final String CONVERSATION_VIEW_ID = "conversation/view/#";
        public static final String WIDGET_DELETE_CONVERSATION = "widget/delete/conversation";
        // Path for widget control
        public static final String WIDGET_DELETE_MESSAGE = "widget/delete/message";
    }
}
