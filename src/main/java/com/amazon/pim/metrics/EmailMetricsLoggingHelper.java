/*
 * Defines the metric names the email app reports and a few lookups that choose a counter for an
 * account, a folder, a setup attempt or a label change. Each enum or counter class wraps a fixed
 * string, and getString hands that string to the MetricsManager interfaces, so the string rather
 * than the constant's name is what gets logged. Account lookups go through getTopProviderCounter,
 * which loads a static list of provider domains once, from a cached setting or else from an app
 * resource array, and matches an address against it. Setup counters are read from per-scheme
 * service info and are null when the scheme has no service. The class holds only static members
 * and cannot be instantiated.
 */
package com.amazon.pim.metrics;

import android.content.Context;

import com.amazon.pim.platform.api.MetricsManager;
import com.amazon.pim.utils.SettingsCacheHelper;
import com.android.email.R;
import com.android.email.service.EmailServiceUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;

import java.util.HashMap;
import java.util.Map;

/**
 * Extends PimMetricsLoggingHelper to reuse its AccountDomains counters and OTHER_ACCOUNTDOMAIN,
 * which getAccountCounter and getTopProviderCounter return alongside this class's own counters.
 */
public class EmailMetricsLoggingHelper extends PimMetricsLoggingHelper {

    private static final String TOP_PROVIDER_SEPARATOR = "@";

    /**
     * Key looked up in SettingsCacheHelper to read the top provider list, which takes precedence
     * over the bundled resource array.
     */
    private static final String TOP_PROVIDER_KEY = "pimTopProviders";

    /**
     * Static cache of provider domains, filled on the first getTopProviderCounter call and reused
     * afterwards, so later changes to the setting are not seen until the process restarts.
     */
    private static String[] sTopProviders;

    /**
     * Both inbox counters are resolved by name from AccountDomains when the class is initialized,
     * so the strings "CombinedInbox" and "VipInbox" must match constants there.
     */
    private static final PimMetricsLoggingHelper.AccountDomains COMBINED_INBOX = PimMetricsLoggingHelper.AccountDomains.valueOf("CombinedInbox");

    private static final PimMetricsLoggingHelper.AccountDomains VIP_INBOX = PimMetricsLoggingHelper.AccountDomains.valueOf("VipInbox");


    /**
     * Used both as the default for the settings lookup and as the marker that no setting exists,
     * so an explicitly empty setting falls back to the resource array just like a missing one.
     */
    public static final String EMPTY_STRING = "";

    private EmailMetricsLoggingHelper () {
        // Hidden constructor - no instantiation of this class
    }

    /**
     * Top-level components that events are grouped under; the string in parentheses is the value
     * getString returns to the metrics layer.
     */
    public enum Components implements MetricsManager.Component {
        EMAIL_APP("EmailApp"),
        EMAIL_SEARCH("EmailSearch"),
        EMAIL_ATTACHMENTS("EmailAttachments"),
        ACCOUNT_SETUP("AccountSetup"),
        EMAIL_MESSAGE_DETAILS("MessageDetails"),
        SMART_FILTERS("Filters"),
        EMAIL_COMPOSE("Compose"),
        MAILBOX("Mailbox"),
        EMAIL_SETTINGS("EmailSettings"),
        ACCOUNT_SETTINGS("AccountSettings"),
        FRAGMENT("Fragments"),
        EMAIL_TUTORIAL("EmailTutorial"),
        EMAIL_LEFT_PANEL("EmailLeftPanel"),
        EMAIL_OUT_OF_OFFICE("OutOfOffice"),
        MEETING_RESPONSE("MeetingResponse");

        private String mValue;

        Components(String value) {
            mValue = value;
        }
        /**
         * Returns the logged name; renaming a constant leaves the metric unchanged, while editing
         * this string changes what is recorded.
         */
        public String getString() {
            return mValue;
        }
    }

    /**
     * Child counters telling whether a meeting request was answered from the calendar or from the
     * email view.
     */
    public enum MeetingRequstRespondSource implements MetricsManager.ChildCounter {
        RESPOND_FROM_CALENDAR("RespondFromCalendar"),
        RESPOND_FROM_EMAIL("RespondFromEmail");


        private String mValue;

        MeetingRequstRespondSource(String value) {
            mValue = value;
        }
        public String getString() {
            return mValue;
        }
    }

    /**
     * Counter whose name is not fixed here but comes from the EmailServiceInfo of an account
     * scheme, so each protocol can report its setup results under its own metric name.
     */
    public static class AccountSetupSchemeCounter implements MetricsManager.ChildCounter {
        private String mValue;

        private AccountSetupSchemeCounter(String value){
            mValue = value;
        }

        public String getString(){
            return mValue;
        }

        /**
         * Looks up the service info for the scheme and wraps its automatic-setup success name;
         * returns null for a scheme with no registered service, so callers must check before
         * logging.
         */
        public static AccountSetupSchemeCounter getAutomaticSetupSuccessCounter(Context context, String scheme) {
            final EmailServiceUtils.EmailServiceInfo serviceInfo = EmailServiceUtils.getServiceInfo(context, scheme);
            if (serviceInfo != null) {
                return new AccountSetupSchemeCounter(serviceInfo.automaticSetupSuccessCounter);
            } else {
                return null;
            }
        }

        /**
         * Same lookup as the success factory, but wraps the automatic-setup failure name; null
         * when the scheme has no service info.
         */
        public static AccountSetupSchemeCounter getAutomaticSetupFailedCounter(Context context, String scheme) {
            final EmailServiceUtils.EmailServiceInfo serviceInfo = EmailServiceUtils.getServiceInfo(context, scheme);
            if (serviceInfo != null) {
                return new AccountSetupSchemeCounter(serviceInfo.automaticSetupFailedCounter);
            } else {
                return null;
            }
        }

        /**
         * Picks between two counter names from the service info by knownDomain, e.g. true gives
         * the known-provider success name and false the unknown-provider one; null if the scheme
         * has no service.
         */
        public static AccountSetupSchemeCounter getAdvancedSetupSuccessCounter(Context context, String scheme, boolean knownDomain) {
            final EmailServiceUtils.EmailServiceInfo serviceInfo = EmailServiceUtils.getServiceInfo(context, scheme);
            if (serviceInfo != null) {
                return new AccountSetupSchemeCounter(knownDomain ? serviceInfo.advancedSetupSuccessKnownProviderCounter :
                        serviceInfo.advancedSetupSuccessUnknownProviderCounter);
            } else {
                return null;
            }
        }

        /**
         * Mirror of the advanced success factory for failures: knownDomain chooses the
         * known-provider or unknown-provider failure name, and an unknown scheme yields null.
         */
        public static AccountSetupSchemeCounter getAdvancedSetupFailedCounter(Context context, String scheme, boolean knownDomain) {
            final EmailServiceUtils.EmailServiceInfo serviceInfo = EmailServiceUtils.getServiceInfo(context, scheme);
            if (serviceInfo != null) {
                return new AccountSetupSchemeCounter(knownDomain ? serviceInfo.advancedSetupFailedKnownProviderCounter :
                        serviceInfo.advancedSetupFailedUnknownProviderCounter);
            } else {
                return null;
            }
        }
    }


    /**
     * Event names across every component. Several constants share one string, e.g. OPEN,
     * MAILBOX_OPEN, OPENED_EMAIL_SETTINGS and OPEN_ACCOUNT_SETTINGS all return "Open", so the
     * constant, not its string, tells them apart.
     */
    public enum Events implements MetricsManager.Event {
        DATABASE_CORRUPTED("DatabaseCorrupted"),
        MESSAGE_OPENED("MessageOpened"),
        MESSAGE_DELETED("MessageDeleted"),
        MESSAGE_MOVED("MessageMoved"),
        UNDO_OPERATION("UndoOperation"),
        MESSAGE_FLAGGED("MessageFlagged"),

        /**
         * Dotted names such as "MessageDeleted.List" pair a base event with a variant like the
         * count or the place the action came from.
         */
        OPEN("Open"),
        LIST_OPEN("Open.List"),
        MESSAGE_DELETED_COUNT("MessageDeleted.Count"),
        MESSAGE_DELETED_LIST("MessageDeleted.List"),
        MESSAGE_DELETED_NOTIFICATION("MessageDeleted.Notification"),
        MESSAGE_DELETED_HEROWIDGET("MessageDeleted.HeroWidget"),
        MESSAGE_MOVED_COUNT("MessageMoved.Count"),
        MESSAGE_FLAGGED_COUNT("MessageFlagged.Count"),


        /**
         * Message details actions; the Older and Latest variants separate replies to an earlier
         * message in a conversation from replies to the newest one.
         */
        MESSAGE_REPLY_OLDER("MessageDetailsReplyOlder"),
        MESSAGE_REPLY_LATEST("MessageDetailsReplyLatest"),
        MESSAGE_REPLY_ALL_OLDER("MessageDetailsReplyAllOlder"),
        MESSAGE_REPLY_ALL_LATEST("MessageDetailsReplyAllLatest"),
        MESSAGE_DELETE("MessageDetailsDelete"),
        MESSAGE_DELETE_ALL("MessageDetailsDeleteAll"),
        MESSAGE_READ_UNREAD("MessageDetailsReadUnRead"),
        MESSAGE_FLAG("MessageDetailsFlag"),
        MESSAGE_FORWARD("MessageDetailsForward"),
        MESSAGE_MOVE("MessageDetailsMove"),
        MESSAGE_MOVE_ALL("MessageDetailsMoveAll"),
        MESSAGE_SHOW_QUOTED_TEXT("MessageDetailsShowQuoted"),
        MESSAGE_HIDE_QUOTED_TEXT("MessageDetailsHideQuoted"),
        MESSAGE_DETAILS_COLLAPSE_MESSAGE("MessageDetailsCollapseMessage"),
        MESSAGE_DETAILS_CONVERSATION_ONE_MESSAGE("MessageDetailsOneMessage"),
        /**
         * The conversation-size events form buckets of one, under five, under twenty and twenty or
         * more messages.
         */
        MESSAGE_DETAILS_CONVERSATION_LESS_THAN_FIVE_MESSAGE("MessageDetailsLessThanFive"),
        MESSAGE_DETAILS_CONVERSATION_LESS_THAN_TWENTY_MESSAGE("MessageDetailsLessThanTwenty"),
        MESSAGE_DETAILS_CONVERSATION_TWENTY_PLUS_MESSAGE("MessageDetailsTwentyPlus"),
        MESSAGE_DETAILS_UNREAD_EXPANDED("MessageDetailsUnreadExpanded"),
        MESSAGE_DETAILS_READ_EXPANDED("MessageDetailsReadExpanded"),
        MESSAGE_LOAD_FULL_MESSAGE("LoadFullMessage"),
        MESSAGE_DETAILS_SHOW_DETAILS("ShowDetails"),
        MESSAGE_DETAILS_HAS_INLINE_ATTACHMENT("Attachments.HasInline"),
        MESSAGE_DETAILS_HAS_ATTACHMENT("Attachments.HasNonInline"),
        MESSAGE_CONTENTS_LONG_PRESS("MessageContentsLongPress"),

        MESSAGE_LABELED("MessageLabeled"),
        MESSAGE_ARCHIVED("MessageArchived"),

        SEARCH_START("SearchStart"),
        SEARCH_CANCEL("SearchCancel"),
        SEARCH_BACK("SearchBack"),
        SEARCH_CLEAR_TEXT("SearchClear"),
        SEARCH_BULK("SearchBulk"),
        SEARCH_BUTTON_CLICKED("SearchButtonClicked"),
        SERVER_SEARCH_CLICKED("ServerSearchClicked"),
        LOCAL_SEARCHFIELD_CHANGED("LocalSearchFieldChanged"),
        SERVER_SEARCHFIELD_CHANGED("ServerSearchFieldChanged"),

        ATTACHMENTS_OPENED("AttachmentsOpened"),
        ATTACHMENTS_SAVED("AttachmentsSaved"),
        ATTACHMENTS_ATTACHED("AttachmentsAttached"),
        ATTACHMENTS_DOWNLOADED("AttachmentsDownloaded"),

        NEW_USER("NewUser"),

        /**
         * Account setup lifecycle events, from start through success, failure or abandonment, plus
         * timing and top-provider events.
         */
        ACCOUNT_SETUP_STARTED("AccountSetupStarted"),
        ACCOUNT_SETUP_SUCCESS("AccountSetupSuccess"),
        ACCOUNT_SETUP_FAILED("AccountSetupFailed"),
        ACCOUNT_SETUP_ABANDONED("AccountSetupAbandoned"),
        ACCOUNT_SETUP_ADVANCED("AccountSetupAdvanced"),
        ACCOUNT_SETUP_TOP_PROVIDER("AccountSetupTopProvider"),
        ACCOUNT_SETUP_TIME("AccountSetupTime"),
        ALL_ACCOUNTS_REMOVED("AllAccountsRemoved"),
        EXCHANGE_SETUP_WITH_EMAIL_USERNAME("ExchangeSetupWithEmailUsername"),
        AUTODISCOVERY_WIFI_TIME("AutodiscoveryOverWifi"),
        AUTODISCOVERY_WAN_TIME("AutodiscoveryOverWan"),
        ACCOUNT_SETUP_NO_ACCOUNT_TYPE("AccountSetupNullAccountType"),

        NAVIGATE_TO_VIP("NavigatedToVip"),
        NAVIGATE_TO_UNREAD("NavigatedToUnread"),
        ATTACHMENT_FILTER_USED("AttachmentFilterUsed"),
        PRIORITY_FILTER_USED("PriorityFilterUsed"),
        STARRED_FILTER_USED("StarredFilterUsed"),
        INVITES_FILTER_USED("InvitesFilterUsed"),

        /**
         * Compose events use dotted names for the action taken, the attachment size checks, the
         * screen compose was entered from and the kind of message written.
         */
        COMPOSE_SEND("Action.Send"),
        COMPOSE_DISCARD("Action.Discard"),
        COMPOSE_SAVE("Action.Save"),
        COMPOSE_CANCEL("Action.Cancel"),
        COMPOSE_ATTACHMENT_TOTAL_SIZE("Attachment.TotalSize"),
        COMPOSE_ATTACHMENT_FILE_SIZE_EXCEED("Attachment.FileExceededLimit"),
        COMPOSE_ATTACHMENT_TOTAL_SIZE_EXCEED("Attachment.TotalExceededLimit"),
        COMPOSE_ENTRY_MENU("Source.Compose"),
        COMPOSE_ENTRY_MESSAGE("Source.MessageAction"),
        COMPOSE_ENTRY_NOTIFICATION("Source.Notification"),
        COMPOSE_TYPE_NEW("Type.New"),
        COMPOSE_TYPE_REPLY("Type.Reply"),
        COMPOSE_TYPE_REPLY_ALL("Type.ReplyAll"),
        COMPOSE_TYPE_FORWARD("Type.Forward"),
        COMPOSE_TYPE_DRAFT("Type.Draft"),

        /**
         * Mailbox events; MAILBOX_OPEN returns the same "Open" string as OPEN.
         */
        MAILBOX_OPEN("Open"),
        MAILBOX_OPEN_PER_DAY("OpenPerDay"),
        MAILBOX_LOAD_MORE("LoadMore"),
        MAILBOX_ACCOUNT_CHANGED("AccountChanged"),
        MAILBOX_FOLDER_CHANGED("FolderChanged"),
        MAILBOX_EMPTY_TRASH("EmptyTrash"),

        /**
         * Settings events covering the global email settings and the per-account settings screens;
         * both open events return "Open".
         */
        OPENED_EMAIL_SETTINGS("Open"),
        MESSAGE_SETTINGS("MessageSettings"),
        CARD_SETTINGS("CardSettings"),
        TEXT_SIZE("TextSize"),
        SHOW_EMBEDDED_IMAGE("ShowEmbeddedImages"),
        AUTO_DOWNLOAD_ATTACHMENTS("AutoDownloadAttachments"),
        INCLUDE_ORIGINAL("IncludeOriginal"),
        NOTIFICATION_SOUND("NotificationSound"),
        SHOW_CONVERSATION("ShowConversation"),
        CONVERSATION_INCLUDE_SENT_DRAFTS("ConversationIncludeSentDrafts"),
        AUTO_ADVANCE("AutoAdvance"),
        OPEN_ACCOUNT_SETTINGS("Open"),
        NAME("Name"),
        DESCRIPTION("Description"),
        INBOX_CHECK_FREQUENCY("CheckFrequency"),
        STORE_WINDOW("SyncWindow"),
        SIGNATURE_SETUP("Signature"),
        OPENED_INCOMING_SETTINGS("IncomingSettingsOpened"),
        SAVED_INCOMING_SETTINGS("IncomingSettingsSaved"),
        OPENED_OUTGOING_SETTINGS("OutgoingSettingsOpened"),
        SAVED_OUTGOING_SETTINGS("OutgoingSettingsSaved"),

        FRAGMENT_INVALID("InvalidFragmentFound"),

        TUTORIAL_SKIP_PRESSED("TutorialSkipPressed"),
        TUTORIAL_FINISH_PRESSED("TutorialFinishPressed"),
        TUTORIAL_SCREEN_INTRO_ENTERED("TutorialScreenIntroEntered"),
        TUTORIAL_SCREEN_SWIPE_ENTERED("TutorialScreenSwipeEntered"),
        TUTORIAL_SCREEN_BULK_EDIT_ENTERED("TutorialScreenBulkEditEntered"),
        TUTORIAL_SCREEN_PULL_TO_REFRESH_ENTERED("TutorialScreenPullToRefreshEntered"),
        LEFT_PANEL_ADD_ACCOUNT("AddAccount"),

        OUT_OF_OFFICE_SETTING_CLICKED("OutOfOfficeClicked"),
        OUT_OF_OFFICE_SET_ON("OutOfOfficeSetOn"),
        OUT_OF_OFFICE_SET_OFF("OutOfOfficeSetOff"),
        OUT_OF_OFFICE_SET_SCHEDULE("OutOfOfficeSetSchedule"),
        OUT_OF_OFFICE_SET_REPLY_MSG_FOR_EXTERNAL("OutOfOfficeSetReplyForExternal"),
        OUT_OF_OFFICE_SAVED("OutOfOfficeSaved"),
        OUT_OF_OFFICE_CANCELLED("OutOfOfficeCancelled"),

        RESPOND("Respond"),
        RESPOND_WITH_COMMENTS("RespondWithComments");

        private String mValue;

        Events(String value) {
            mValue = value;
        }
        public String getString() {
            return mValue;
        }
    }

    /**
     * Child counters for where account setup began and at which stage it was abandoned: basic, or
     * advanced for a known or unknown provider.
     */
    public enum AccountSetupCounters implements MetricsManager.ChildCounter {
        SETUP_FROM_EMAIL("AccountSetupStartedFromEmail"),
        SETUP_FROM_SYSTEM_SETTINGS("AccountSetupFromSystemSettings"),
        SETUP_FROM_OOBE("AccountSetupFromOOBE"),
        SETUP_ABANDONED_BASIC("AccountSetupBasicAbandoned"),
        SETUP_ABANDONED_KNOWN_ADVANCED("AccountSetupKnownAdvancedAbandoned"),
        SETUP_ABANDONED_UNKNOWN_ADVANCED("AccountSetupUnknownAdvancedAbandoned");

        private String mValue;

        AccountSetupCounters(String value) {
            mValue = value;
        }

        public String getString() {
            return mValue;
        }

    }


    /**
     * Label counters whose name is any label string passed in, so the set of names is open rather
     * than fixed like the enums.
     */
    public static class MessageLabelCounter implements MetricsManager.ChildCounter {
        private String mValue;

        private MessageLabelCounter(String value){
            mValue = value;
        }

        public String getString(){
            return mValue;
        }

        /**
         * Wraps the given label name unchanged; the name becomes the counter string.
         */
        public static MessageLabelCounter getMessageLabelCounter(String labelName) {
            return new MessageLabelCounter(labelName);
        }

        /**
         * Builds a three-entry map for a label change. Example: BULK_MODE, noChange false,
         * oldLabelCount 2, newLabelCount 3 gives {"BulkMode":1, "OLD":2, "NEW":3}; with noChange
         * true the mode entry is 0.
         */
        public static Map<String, Integer> getMessageLabelCounter(MessageOperationMode mode,
                boolean noChange, int oldLabelCount, int newLabelCount) {
            final Map<String,Integer> messageLabelCounter = new HashMap<String,Integer>(3);
            messageLabelCounter.put(mode.getString(), noChange ? 0 : 1);
            // The keys use the enum name via toString, so they are the upper-case "OLD" and "NEW",
            // unlike the mixed-case strings of the other counters.
            messageLabelCounter.put(MessageLabelCounter.Type.OLD.toString(), oldLabelCount);
            messageLabelCounter.put(MessageLabelCounter.Type.NEW.toString(), newLabelCount);
            return messageLabelCounter;
        }

        /**
         * Supplies the map keys for the label counts before and after the change.
         */
        public static enum Type {
            OLD,
            NEW;
        }
    }


    /**
     * Folder child counters chosen by getFolderCounter from a mailbox type value.
     */
    public enum FolderCounters implements MetricsManager.ChildCounter {
        INBOX("Inbox"),
        DRAFTS("Drafts"),
        OUTBOX("Outbox"),
        SENT("Sent"),
        TRASH("Trash"),
        JUNK("Junk"),
        SEARCH("Search"),
        FAVORITE("Favorite"),
        ALLMAIL("AllMail"),
        IMPORTANT("Important"),
        UNREAD("Unread"),
        USER_FOLDER("UserFolder");

        private String mValue;

        private FolderCounters(String value) {
            mValue = value;
        }

        public String getString() {
            return mValue;
        }
    }

    // Maps a mailbox type value to its folder counter
    public static MetricsManager.ChildCounter getFolderCounter(int type) {
        FolderCounters folderCounters;
        // Unlisted values, including 2, fall through to USER_FOLDER, so every input yields a
        // non-null counter; value 1 also maps to USER_FOLDER explicitly.
        switch (type) {
            case 0:
                folderCounters = FolderCounters.INBOX;
                break;
            case 1:
                folderCounters = FolderCounters.USER_FOLDER;
                break;
            case 3:
                folderCounters = FolderCounters.DRAFTS;
                break;
            case 4:
                folderCounters = FolderCounters.OUTBOX;
                break;
            case 5:
                folderCounters = FolderCounters.SENT;
                break;
            case 6:
                folderCounters = FolderCounters.TRASH;
                break;
            case 7:
                folderCounters = FolderCounters.JUNK;
                break;
            case 8:
                folderCounters = FolderCounters.SEARCH;
                break;
            case 9:
                folderCounters = FolderCounters.FAVORITE;
                break;
            case 10:
                folderCounters = FolderCounters.ALLMAIL;
                break;
            case 11:
                folderCounters = FolderCounters.IMPORTANT;
                break;
            case 12:
                folderCounters = FolderCounters.UNREAD;
                break;
            default:
                folderCounters = FolderCounters.USER_FOLDER;
                break;
        }

        return folderCounters;
    }

    /**
     * Returns null when accountId is -1 or no account row exists for the id; for a stored account
     * it matches the receive host address and falls back to the other-domain counter.
     */
    public static MetricsManager.ChildCounter getAccountCounter(Context context, long accountId) {
        MetricsManager.ChildCounter counter = null;
        // -1 means no account; the two large ids are the combined and VIP inbox views
        if (accountId != -1L) {
            if (1152921504606846976L == accountId) {
                counter = COMBINED_INBOX;
            } else if (1152921504606846977L == accountId) {
                counter = VIP_INBOX;
            } else {
                // Loads the account from the provider; a deleted or unknown id gives null and
                // leaves the counter null.
                Account account = Account.restoreAccountWithId(context, accountId);
                if (account != null) {
                    HostAuth hostAuth = account.getOrCreateHostAuthRecv(context);
                    // Passes true so a real account whose receive address matches no top provider
                    // is still counted under OTHER_ACCOUNTDOMAIN rather than dropped.
                    counter = getTopProviderCounter(context, hostAuth.mAddress, true);
                }
            }
        }
        return counter;
    }
    /**
     * Convenience form that returns null, not the other-domain counter, when the address matches
     * no provider.
     */
    public static MetricsManager.ChildCounter getTopProviderCounter(Context context, String address) {
        return getTopProviderCounter(context, address, false);
    }

    public static MetricsManager.ChildCounter getTopProviderCounter(Context context, String address, boolean defaultToOther) {
        // Loads the domain list on first use only; every later call reads the same static array.
        if (sTopProviders == null) {
            sTopProviders = getTopProviders(context);
        }
        if (sTopProviders != null && address != null) {
            for (final String topProviderDomain : sTopProviders) {
                if (address.toLowerCase().contains(topProviderDomain)) {
                    // The matched domain string is used directly as an AccountDomains constant
                    // name, so each entry in the setting or the resource array must be a name that
                    // valueOf accepts.
                    return AccountDomains.valueOf(topProviderDomain);
                }
            }
        }
        // Reached for a null address, a null list or no match; defaultToOther selects
        // OTHER_ACCOUNTDOMAIN, otherwise the result is null.
        if (defaultToOther) {
            return OTHER_ACCOUNTDOMAIN;
        }
        return null;
    }

    /**
     * Prefers the settings value and falls back to the bundled resource array when the setting is
     * empty or splits into nothing.
     */
    private static String[] getTopProviders(Context context) {
        String[] topEmailProviders = null;
        final String topProvidersFromSettings =
                SettingsCacheHelper.getInstance().getValue(TOP_PROVIDER_KEY, EMPTY_STRING);
        if (!EMPTY_STRING.equals(topProvidersFromSettings)) {
            topEmailProviders = topProvidersFromSettings.split(TOP_PROVIDER_SEPARATOR);
        }
        // The length check covers settings made only of separators: "@@" splits to an empty array
        // because split drops trailing empty strings, so the resource array is used instead.
        if (topEmailProviders == null || topEmailProviders.length == 0) {
            topEmailProviders =  context.getResources().getStringArray(R.array.top_email_provider_domains);
        }
        
        return topEmailProviders;
    }


    /**
     * Attachment type child counters; the strings for the image, audio and document types are
     * lower-case file extensions, while OFFICE and OTHER are words.
     */
    public enum AttachmentTypes implements MetricsManager.ChildCounter {
        JPG("jpg"),
        PNG("png"),
        MP3("mp3"),
        PDF("pdf"),
        OFFICE("Office"),
        OTHER("OTHER");

        private String mValue;

        private AttachmentTypes(String value) {
            mValue = value;
        }

        public String getString() {
            return mValue;
        }
    }

    /**
     * Child counters for where a message action started, such as the list, a swipe, the nav
     * buttons, the hero widget or a notification.
     */
    public enum Source implements MetricsManager.ChildCounter {
        LIST("List"),
        NAVBUTTONS("NavButtons"),
        SWIPE("Swipe"),
        HERO_WIDGET("HeroWidget"),
        NOTIFICATION("Notification");

        private final String mValue;

        Source(String value) {
            mValue = value;
        }

        @Override
        public String getString() {
            return mValue;
        }

        /**
         * Matches against the logged string, not the constant name: "HeroWidget" returns
         * HERO_WIDGET, while "HERO_WIDGET", an unknown string or null return null.
         */
        public static Source fromString(String rawSource) {
            if (rawSource != null) {
                for (Source source : Source.values()) {
                    if (source.mValue.equals(rawSource)) {
                        return source;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Sub-counters attached to events for sizes, values, screen orientation and compose details
     * like message length and address or attachment counts.
     */
    public enum SubCounters implements MetricsManager.ChildCounter {
        SIZE("Size"),
        VALUE("Value"),
        ORIENTATION_PORTRAIT("Orientation.Portrait"),
        ORIENTATION_LANDSCAPE("Orientation.Landscape"),
        TEXT_LENGTH("MessageLength"),
        TO_ADDRESS_COUNT("AddressCount.To"),
        CC_ADDRESS_COUNT("AddressCount.CC"),
        BCC_ADDRESS_COUNT("AddressCount.BCC"),
        ATTACHMENT_COUNT("Attachment.Count");

        private String mValue;

        private SubCounters(String value) {
            mValue = value;
        }

        public String getString() {
            return mValue;
        }
    }

    /**
     * Tells whether a filter was applied from the mailbox view or from search results.
     */
    public enum FilterCounters implements MetricsManager.ChildCounter {
        MAILBOX_FILTER("FilteredFromMailbox"),
        SEARCH_FILTER("FilteredFromSearch");

        private String mValue;

        private FilterCounters(String value) {
            mValue = value;
        }

        public String getString() {
            return mValue;
        }
    }

    /**
     * Search child counters covering the field searched, screen orientation, account type and the
     * mailbox being searched, each with an unknown or other fallback value.
     */
    public enum SearchCounters implements MetricsManager.ChildCounter {
        FTS_FIELD("FtsField"),
        FROM_FIELD("FromField"),
        TO_FIELD("ToField"),
        SUBJECT_FIELD("SubjectField"),
        ALL_FIELD("AllField"),
        UNKNOWN_FIELD("UnknownField"),
        PORTRAIT_ORIENTATION("PortraitOrientation"),
        LANDSCAPE_ORIENTATION("LandscapeOrientation"),
        IMAP_TYPE("ImapType"),
        POP3_TYPE("Pop3Type"),
        EAS_TYPE("EasType"),
        GOOGLE_TYPE("GoogleType"),
        YAHOO_TYPE("YahooType"),
        UNKNOWN_TYPE("UnknownType"),
        VIP_TYPE("VipType"),
        COMBINED_TYPE("CombinedType"),
        INBOX_MAILBOX("InboxMailbox"),
        UNREAD_MAILBOX("UnreadMailbox"),
        SENT_MAILBOX("SentMailbox"),
        DRAFTS_MAILBOX("DraftsMailbox"),
        OTHER_MAILBOX("OtherMailbox");

        private String mValue;

        private SearchCounters(String value) {
            mValue = value;
        }

        public String getString() {
            return mValue;
        }
    }

    /**
     * Long-press targets inside message content: an attached image, a remote image, or an image
     * that is neither.
     */
    public enum MessageContentLongPress implements MetricsManager.ChildCounter {
        LONG_PRESS_TARGET_ATTACHED_IMAGE("LongPressOnAttachedImage"),
        LONG_PRESS_TARGET_UNKNOWN_IMAGE("LongPressUnknownImage"),
        LONG_PRESS_TARGET_REMOTE_IMAGE("LongPressOnRemoteImage");

        private String mValue;

        private MessageContentLongPress(String value) {
            mValue = value;
        }

        public String getString(){
            return mValue;
        }
    }

    /**
     * Bulk versus single message operation; getMessageLabelCounter uses its string as the key of
     * the changed entry.
     */
    public enum MessageOperationMode implements MetricsManager.ChildCounter {
        BULK_MODE("BulkMode"),
        NON_BULK_MODE("NonBulkMode");

        private String mValue;

        private MessageOperationMode(String value) {
            mValue = value;
        }

        public String getString(){
            return mValue;
        }
    }

    /**
     * Child counters recording whether the user has any VIP contacts.
     */
    public enum VIPCounters implements MetricsManager.ChildCounter {

        HAS_VIP_CONTACTS("HasVIPContacts"),
        HAS_NO_VIP_CONTACTS("HasNoVIPContacts");

        private String mValue;
        private VIPCounters(String value){
            mValue = value;
        }

        @Override
        public String getString() {
            return mValue;
        }
    }
}
