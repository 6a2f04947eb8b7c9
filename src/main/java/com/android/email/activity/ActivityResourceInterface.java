/*
 * Static helpers that turn mailbox types, mailbox ids and MessagingException types into localized
 * strings or string resource ids. They also build recipient summaries from packed To, Cc and Bcc
 * lists, and hand out fixed resource ids, setup activity classes and setup intents. init stores a
 * Context and caches the message-decode error string. getFolderProperties_getDisplayName reads
 * that stored Context, so init has to run before it, and getMessageDecodeErrorString returns an
 * empty string until then. The other methods take a Context on each call or need none.
 */
package com.android.email.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import com.android.email.ContactInfoCache;
import com.android.email.Email;
import com.android.email.EmailConnectivityManager;
import com.android.email.EmailUtility;
import com.android.email.R;
import com.android.email.activity.setup.AccountSettingsXL;
import com.android.email.activity.setup.AccountSetupBasics;
import com.android.email.activity.setup.AccountSetupExchange;
import com.android.email.activity.setup.AccountSetupIncoming;
import com.android.email.activity.setup.AccountSetupOutgoing;
import com.android.email.activity.setup.LDAPClientSettings;
import com.android.email.activity.setup.snc.AccountSetupWizard;
import com.android.email.activity.utils.ProgressTracker;
import com.android.email.widget.WidgetManager;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.mail.MessagingException;

/**
 * Covers the deprecated Resources.getDrawable(int) calls in the folder-icon getters below.
 */
@SuppressWarnings("deprecation")
public class ActivityResourceInterface {

    public static boolean FEATURE_DISABLE_3G = false;

    /**
     * Maps a mailbox type to a localized display name through a string-resource switch. -1 marks
     * no match, so a type with no case, for example 1 or 2, yields an empty string and no resource
     * lookup is made.
     */
    public static String getMailboxDisplayName(Context ctx, int mailboxtype) {
        int id = -1;
        switch (mailboxtype) {
            case 0:
                id = R.string.mailbox_name_display_inbox;
                break;
            case 3:
                id = R.string.mailbox_name_display_drafts;
                break;
            case 4:
                id = R.string.mailbox_name_display_outbox;
                break;
            case 5:
                id = R.string.mailbox_name_display_sent;
                break;
            case 6:
                id = R.string.mailbox_name_display_trash;
                break;
            case 7:
                id = R.string.mailbox_name_display_junk;
                break;
            case 8:
                id = R.string.mailbox_name_display_search_results;
                break;
            case 9:
                id = R.string.mailbox_name_display_scheduled_outbox;
                break;
            case 98:
                id = R.string.document_name_display_search_results;
                break;
            default:
                break;
        }

        return (id != -1) ? ctx.getString(id) : "";
    }

    /**
     * Same switch shape as getMailboxDisplayName, but it picks server-name resources where the
     * cases have them. Unmatched types also return an empty string, never null.
     */
    public static String getMailboxServerName(Context ctx, int mailboxtype) {
        int id = -1;
        switch (mailboxtype) {
            case 0:
                id = R.string.mailbox_name_server_inbox;
                break;
            case 3:
                id = R.string.mailbox_name_server_drafts;
                break;
            case 4:
                id = R.string.mailbox_name_server_outbox;
                break;
            case 5:
                id = R.string.mailbox_name_server_sent;
                break;
            case 6:
                id = R.string.mailbox_name_server_trash;
                break;
            case 7:
                id = R.string.mailbox_name_server_junk;
                break;
            case 8:
                id = R.string.mailbox_name_display_search_results;
                break;
            case 9:
                id = R.string.mailbox_name_display_scheduled_outbox;
                break;
            case 98:
                id = R.string.document_name_display_search_results;
                break;
            default:
                break;
        }

        return (id != -1) ? ctx.getString(id) : "";
    }

    /**
     * Cached in init so the text can be read without a Context; it stays null until init runs.
     */
    private static String sMessageDecodeErrorString;

    /**
     * Returns an empty string rather than null when init has not yet cached the resource.
     */
    public static String getMessageDecodeErrorString() {
        return (sMessageDecodeErrorString != null) ? sMessageDecodeErrorString : "";
    }

    /**
     * Context kept by init and read by getFolderProperties_getDisplayName, which takes no Context
     * parameter. Calling that method with a matching id before init throws a NullPointerException.
     */
    private static Context mCtx;

    /**
     * Must run before getFolderProperties_getDisplayName, and before getMessageDecodeErrorString
     * is expected to return text. The ProgressTracker instance returned here is not kept.
     */
    public static void init(Context ctx) {
        mCtx = ctx;
        ProgressTracker.getInstance(ctx);

        // Resource Cache
        sMessageDecodeErrorString = ctx.getString(R.string.message_decode_error);
    }

    /**
     * Builds a short recipient summary: the friendly form of the first address found, followed by
     * a count of the others when there is more than one. Example: two To addresses and one Cc give
     * recipients 3, so message_compose_display_name is formatted with the first To name and 2. An
     * empty To with a single Cc address gives just that address's friendly form.
     */
    public static String makeDisplayName(Context context, String toList, String ccList,
            String bccList) {
        Address first = null;
        int recipients = 0;

        // Lists are scanned in To, Cc, Bcc order, so first comes from the earliest list that
        // unpacks to at least one address.
        for (String addressList : new String[]{
                toList, ccList, bccList
        }) {
            Address[] addresses = Address.unpack(addressList);
            recipients += addresses.length;
            if (first == null && addresses.length > 0) {
                first = addresses[0];
            }
        }

        String displayName = "";
        if (recipients == 0) {
            // no recipient? should not occur, just in case
            displayName = "";
        } else {
            if (first != null) {
                displayName = first.toFriendly();
            }

            // Exactly one recipient skips the formatted string and keeps the bare friendly name.
            if (recipients != 1) {
                displayName = context.getString(R.string.message_compose_display_name, displayName,
                        recipients - 1);
            }
        }

        return displayName;
    }

    /**
     * Builds a comma-separated list of recipient names, preferring contact names from the cache.
     */
    public static String makeAddressName(Context context, String toList, String ccList,
            String bccList, int capa) {
        Address first = null;
        int recipients = 0;
        ContactInfoCache cache = ContactInfoCache.getInstance();

        // Initializes the contact cache with the application's email context on first use, so the
        // lookups below never run against a null cache.
        if (cache == null) {
            ContactInfoCache.init(Email.getEmailContext());
            cache = ContactInfoCache.getInstance();
        }

        StringBuilder displayName = new StringBuilder();
        boolean isFirstAddress = true;
        for (String addressList : new String[]{
                toList, ccList, bccList
        }) {
            // capa is passed through to Address.unpack unchanged.
            Address[] addresses = Address.unpack(addressList, capa);
            recipients += addresses.length;
            if (first == null && addresses.length > 0) {
                first = addresses[0];
            }

            // Each address is named by the cached contact name if there is one, else by its
            // personal part, else by the raw address, and the names are joined with a comma and a
            // space. Example: a To entry with cached contact Ann and a Cc entry with personal Bob
            // give "Ann, Bob".
            for (Address address : addresses) {
                if (address == null) {
                    continue;
                }
                ContactInfoCache.CacheEntry entry = cache.getContactInfoForEmailAddress(address
                        .getAddress(), null, true);
                // isFirstAddress suppresses only the separator before the first appended name, so
                // skipped null entries never leave a leading comma.
                if (isFirstAddress) {
                    isFirstAddress = false;
                } else {
                    displayName.append(',').append(' ');
                }
                if (entry != null && entry.name != null) {
                    displayName.append(entry.name);
                } else if (address != null && address.getPersonal() != null) {
                    displayName.append(address.getPersonal());
                } else {
                    displayName.append(address.getAddress());
                }

            }
        }

        String namesStr = displayName.toString();
        String recipientsStr = "";
        if (recipients == 0) {
            // no recipient? should not occur, just in case
            recipientsStr = "";
        } else {
            // If addresses were counted but no name was appended, the friendly form of the first
            // address is used. With no recipients at all the result is an empty string.
            if (first != null && namesStr.equals("")) {
                displayName.append(first.toFriendly());
            }
            recipientsStr = displayName.toString();
        }
        return recipientsStr;
    }

    /**
     * The getId_ methods return fixed R ids and never touch a Context; callers inflate or parse
     * them with their own.
     */
    public static int getId_senders_product() {
        return R.xml.senders_product;
    }

    public static int getId_senders() {
        return R.xml.senders;
    }

    public static int getId_stores_product() {
        return R.xml.stores_product;
    }

    public static int getId_stores() {
        return R.xml.stores;
    }

    public static int getId_recipient_dropdown_item() {
        return R.layout.recipient_dropdown_item_white;
    }

    public static int getId_recipient_dropdown_item_loading() {
        return R.layout.recipient_dropdown_item_loading;
    }

    /**
     * Returns -1, which is not a resource id, instead of an array resource.
     */
    public static int getId_combined_view_account_colors() {
        return -1;
    }

    public static int getId_notification_caller_id() {
        return R.array.notification_caller_id;
    }

    public static int getId_account_colors() {
        return R.array.account_colors;
    }

    /**
     * These return activity classes rather than intents; the caller builds the intent itself.
     */
    public static Class<? extends Activity> getOutgoingSettingActivityClass() {
        return AccountSetupOutgoing.class;
    }

    public static Class<? extends Activity> getIncomingSettingActivityClass() {
        return AccountSetupIncoming.class;
    }

    public static Class<? extends Activity> getExchangeSettingActivityClass() {
        return AccountSetupExchange.class;
    }

    public static void openDebugSettingScreen(Context ctx) {
        AccountSettingsXL.actionSettingsWithDebug(ctx);
    }

    /**
     * The setup getters below leave intent construction to static builders on the setup
     * activities.
     */
    public static Intent getSetupPopImapSetupIntent(Context ctx) {
        return AccountSetupBasics.actionSetupPopImapIntent(ctx);
    }

    public static Intent getSetupLdapSetupIntent(Context ctx) {
        return LDAPClientSettings.actionLDAPClientSettings(ctx);
    }

    public static Intent getSetupSncSetupIntent(Context ctx) {
        return AccountSetupWizard.actionSetupSncIntent(ctx);
    }

    public static String[] getFolderProperties_mailbox_display_names(Context context) {
        return context.getResources().getStringArray(R.array.mailbox_display_names);
    }

    /**
     * The TypedArray comes from obtainTypedArray, so the caller has to recycle it after reading
     * the icons.
     */
    public static TypedArray getFolderProperties_mailbox_display_icons(Context context) {
        return context.getResources().obtainTypedArray(R.array.mailbox_display_icons);
    }

    /**
     * Each folder-icon getter picks the _tft drawable only when Email.BUILD_CARRIER equals one
     * fixed carrier string. Calling equals on the literal means a null BUILD_CARRIER does not
     * throw and selects the default drawable.
     */
    public static Drawable getFolderProperties_email_folder_starred(Context context) {
        return context.getResources().getDrawable(
                "jactivelteuc".equals(Email.BUILD_CARRIER) ?
                        R.drawable.email_folder_starred_tft : R.drawable.email_folder_starred);
    }
    
    public static Drawable getFolderProperties_email_folder_vip(Context context) {
        return context.getResources().getDrawable(
                "jactivelteuc".equals(Email.BUILD_CARRIER) ?
                        R.drawable.email_folder_vip_tft : R.drawable.email_folder_vip);
    }
    
    public static Drawable getFolderProperties_email_left_icon_inbox(Context context) {
        return context.getResources().getDrawable(
                "jactivelteuc".equals(Email.BUILD_CARRIER) ?
                        R.drawable.email_folder_inbox_tft : R.drawable.email_folder_inbox);
    }
    
    public static Drawable getFolderProperties_email_folder_recently(Context context) {
        return context.getResources().getDrawable(
                "jactivelteuc".equals(Email.BUILD_CARRIER) ?
                        R.drawable.email_folder_read_tft : R.drawable.email_folder_read);
    }
    
    public static Drawable getFolderProperties_email_folder_saved(Context context) {
        return context.getResources().getDrawable(
                "jactivelteuc".equals(Email.BUILD_CARRIER) ?
                        R.drawable.email_folder_save_tft : R.drawable.email_folder_save);
    }
    
    public static Drawable getFolderProperties_email_folder_filter(Context context) {
        return context.getResources().getDrawable(
                "jactivelteuc".equals(Email.BUILD_CARRIER) ?
                        R.drawable.email_folder_filter_tft : R.drawable.email_folder_filter);
    }

    /**
     * Maps fixed negative mailbox ids to string resources. 0 marks no match and yields null,
     * unlike the mailbox-type methods above, which yield an empty string. The lookup goes through
     * the Context stored by init.
     */
    public static String getFolderProperties_getDisplayName(int position, long mailBoxId) {
        int id = 0;

        if (mailBoxId == -2L) {
            id = R.string.account_folder_list_summary_inbox;
        } else if (mailBoxId == -4L) {
            id = R.string.account_folder_list_summary_starred;
        } else if (mailBoxId == -12L) {
            id = R.string.account_folder_list_summary_starred_flagged;
        } else if (mailBoxId == -13L) {
            id = R.string.follow_up_flag_option_title;
        } else if (mailBoxId == -8L) {
            id = R.string.mailbox_name_display_sent;
        } else if (mailBoxId == -5L) {
            id = R.string.account_folder_list_summary_drafts;
        } else if (mailBoxId == -6L) {
            id = R.string.account_folder_list_summary_outbox;
        } else if (mailBoxId == -7L) {
            id = R.string.mailbox_name_display_trash;
        } else if (mailBoxId == -9L) {
            id = R.string.general_preferences_item_key_senders;
        } else if (mailBoxId == -11L) {
            id = R.string.mailbox_name_display_saved_email;
        } else if (mailBoxId == -14L) {
            id = R.string.mailbox_name_display_scheduled_outbox;
        }

        return (id != 0) ? mCtx.getString(id) : null;
    }

    /**
     * Chooses an error message resource for a MessagingException, which must not be null. An I/O
     * error while the network is down is reported as airplane mode or no network, without looking
     * at the exception type. Otherwise the type picks the message, and unlisted types fall back to
     * status_network_error. Example: an I/O error with the network up reaches the switch and gets
     * account_setup_failed_ioerror only if its type is 1.
     */
    public static int getMessagingExceptionErrorStringResourceId(MessagingException me) {
        // Default that survives for the two security types, whose case only breaks.
        int resId = R.string.account_setup_failed_security;

        if (me.isIoError() && !EmailUtility.isNetworkConnected()) {
            if (EmailConnectivityManager.isAirPlaneModeOn()) {
                resId = R.string.airplane_mode_cannot_be_processed;
            } else {
                resId = R.string.error_no_network;
            }
        } else {
            switch (me.getExceptionType()) {
                case 1:
                    resId = R.string.account_setup_failed_ioerror;
                    break;
                case MessagingException.TLS_REQUIRED:
                    resId = R.string.account_setup_failed_tls_required;
                    break;
                case MessagingException.AUTH_REQUIRED:
                    resId = R.string.account_setup_failed_auth_required;
                    break;
                case MessagingException.GENERAL_SECURITY:
                case MessagingException.SECURITY_POLICIES_REQUIRED:
                    // keeps the security failure message
                    break;
                case MessagingException.AUTHENTICATION_FAILED:
                    resId = R.string.account_setup_failed_dlg_auth_message;
                    break;
                case 13:
                    resId = R.string.email_sync_disabled;
                    break;
                case 48:
                case 86:
                    resId = R.string.server_error_5xx;
                    break;
                case 73:
                    // Call a POP3 server exception because it has 15 minutes limit on the server
                    resId = R.string.pop3_server_15min_restriction;
                    break;
                case 74:
                    resId = R.string.account_setup_failed_dlg_certificate_message;
                    break;
                case 85: //when empty trash folder(in exchange) timeout occurs
                    resId = R.string.account_settings_mail_empty_trash_timeout;
                    break;
                case 88:
                    resId = R.string.server_not_found;
                    break;
                case 89:
                    resId = R.string.server_not_responding;
                    break;
                case 112:
                    resId = R.string.snc_sim_card_absent_error;
                    break;
                case 117:
                    resId = R.string.not_enough_device_memory_to_sync;
                    break;
                case 327681:
                    resId = R.string.irm_feature_disabled_exception;
                    break;
                case 327682:
                    resId = R.string.irm_transient_error_exception;
                    break;
                case 327683:
                    resId = R.string.irm_permanent_error_exception;
                    break;
                case 327684:
                    resId = R.string.irm_invalid_templateid_exception;
                    break;
                case 327685:
                    resId = R.string.irm_operatoin_not_supported_exception;
                    break;
                default:
                    resId = R.string.status_network_error;
                    break;
            }
        }
        return resId;
    }

    /**
     * Delegates to the WidgetManager singleton to refresh its widgets.
     */
    public static void updateAllWidgets() {
        WidgetManager.getInstance().updateAllWidgets();
    }

}
