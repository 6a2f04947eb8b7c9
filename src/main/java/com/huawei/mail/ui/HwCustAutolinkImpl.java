/*
 * Handles links tapped in a conversation's WebView, each kind behind its own flag: mailto links
 * open a contact dialog, geo links offer to open a map or save the address to a contact, and
 * content-scheme links offer to create a calendar event or copy the date text. Flags are read once
 * at class load, and shouldOverrideUrlLoading tries mailto, then geo, then content, stopping at
 * the first prefix that matches. Date text comes from the link's last path segment and becomes a
 * time via TMRManagerProxy. The event title comes from setSubject, and only the date dialog is
 * kept for cancelAlertDialog.
 */
package com.huawei.mail.ui;

import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.email.HwCustUtilityImpl;
import com.android.email.view.kk.AbstractConversationWebViewClient;
import com.android.baseutils.LogUtils;
import com.huawei.emailcommon.utility.HwUtility;
import com.huawei.mail.utils.CommonHelper;
import com.huawei.tmr.util.TMRManagerProxy;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Date;
import java.util.List;

public class HwCustAutolinkImpl extends HwCustAutolink {
    private static final String TAG = "HwCustAutolinkImpl";
    /**
     * Read once at class load; the property counts as on only when its value equals true ignoring
     * case, and it defaults to false.
     */
    private static final boolean SUPPORT_EMAILADDR = "true".equalsIgnoreCase((String) HwUtility
            .operateSystemPropertiesString("ro.config.hw_email_hyperlink", "false", "get"));
    private static final String PHYSICAL_ADDRESS_SCHEME = "geo";//address adapter scheme
    /**
     * Unlike the flag above, this comparison is case-sensitive, so only the exact lowercase value
     * true turns date links on.
     */
    private static final boolean IS_SUPPORT_DATE_LINKIFY = "true".equals(HwUtility
            .operateSystemPropertiesString("ro.config.email_date_linkify", "false", "get"));
    /**
     * Name and type together form the Account that saveToContacts passes as the target account of
     * the new contact entry.
     */
    private static final String PHONE_ACCOUNT_TYPE = "com.android.huawei.phone";
    private static final String PHONE_ACCOUNT_NAME = "Phone";
    /**
     * Holds only the most recent date dialog; each createEventOrCopyDate call overwrites it, and
     * the address dialog is never stored here.
     */
    private AlertDialog alertDialog;
    /**
     * Title for calendar events; it stays null, so no title extra is sent, until setSubject is
     * called.
     */
    private String subject;

    public void setSubject(String sub) {
        subject = sub;
    }

    /**
     * Returns true when the link was handled here and false to leave it to the caller. Each branch
     * also needs a non-empty URL, and prefixes are matched case-sensitively, so a link written
     * MAILTO: is not taken by the first branch.
     */
    @Override
    public boolean shouldOverrideUrlLoading(AbstractConversationWebViewClient object, WebView view, String url, Activity
            activity) {
        if (SUPPORT_EMAILADDR) {
            if (!TextUtils.isEmpty(url)) {
                if (url.startsWith("mailto")) {
                    Uri uri = Uri.parse(url);
                    Activity activityEx = activity;
                    // The contact dialog is attached to the root view of the activity's content
                    // area.
                    ViewGroup mContainer = (ViewGroup) activityEx.findViewById(android.R.id.content).getRootView();
                    // The scheme-specific part of mailto:x is x, which is passed as both of the
                    // first two string arguments.
                    CommonHelper.createContactDialog(activityEx, mContainer, uri.getSchemeSpecificPart(),
                            uri.getSchemeSpecificPart(), null, true);
                    return true;
                }
            }
        }
        // Geo handling is switched by a flag held in HwCustUtilityImpl, not by a property read in
        // this class.
        if (HwCustUtilityImpl.SUPPORT_PHYSICAL_ADDRESS) {
            if (!TextUtils.isEmpty(url)) {
                if (url.startsWith(PHYSICAL_ADDRESS_SCHEME)) {
                    openOrSaveAddress(object, view, url, activity);
                    return true;
                }
            }
        }
        if (IS_SUPPORT_DATE_LINKIFY) {
            if (!TextUtils.isEmpty(url)) {
                // The scheme of Contacts.CONTENT_URI is content, so any link starting with content
                // that the earlier branches did not take is treated as a date link.
                if (url.startsWith(ContactsContract.Contacts.CONTENT_URI.getScheme())) {
                    createEventOrCopyDate(activity, url);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Open a Dialog to save the physical address to contacts or open a map application
     * to show the address.
     *
     * @param url a geo url holding the physical address
     * @param activity the activity showing the dialog
     */
    private void openOrSaveAddress(AbstractConversationWebViewClient object, WebView view, String url, Activity activity) {
        final Activity mActivity = activity;
        String OPEN = mActivity.getResources().getString(R.string.physical_address_open);
        String SAVE = mActivity.getResources().getString(R.string.physical_address_save);
        String ACTION_CHOOSE = mActivity.getResources().getString(R.string.physical_address_choose);
        String CANCEL = mActivity.getResources()
                .getString(R.string.button_cancel);
        // The array order fixes the indexes used in the listener below: index 0 opens a map, index
        // 1 saves to contacts.
        final String[] items = {OPEN, SAVE};
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(ACTION_CHOOSE);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        openMapApplication(url, mActivity);
                        break;
                    case 1:
                        saveToContacts(url, mActivity);
                        break;
                    default:
                        LogUtils.d(TAG, "No option selected");
                        break;
                }
            }
        });
        // A null listener means the cancel button only closes the dialog.
        builder.setNegativeButton(CANCEL, null); // do nothing.
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Save the physical address to contacts
     *
     * @param url a geo url holding the physical address
     * @param activity the activity launching the contacts editor
     */
    private void saveToContacts(String url, Activity activity) {
        String addr = null;
        Uri uri = Uri.parse(url);
        Activity mActivity = activity;
        if (uri == null) {
            return;
        }
        addr = uri.getQuery();
        //We didn't get a search query. Reject the intent
        if (TextUtils.isEmpty(addr)) {
            return;
        }
        // The query must hold q= followed by at least one character; everything after the first q=
        // becomes the address, including any later parameters. Example: a query q=1 Main St gives
        // 1 Main St, while q= alone or a query without q= returns without launching anything.
        int qindex = addr.indexOf("q=");

        if (qindex < 0 || addr.length() <= qindex + 2) {
            return;
        }
        addr = addr.substring((qindex + 2));
        // The contact is inserted or edited under the local phone account built from the two
        // constants, with the address stored as an other-type postal entry.
        Account account = new Account(PHONE_ACCOUNT_NAME, PHONE_ACCOUNT_TYPE);
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType(Contacts.CONTENT_ITEM_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.EXTRA_ACCOUNT, account);
        intent.putExtra(ContactsContract.Intents.Insert.POSTAL, addr);
        intent.putExtra(ContactsContract.Intents.Insert.POSTAL_TYPE, StructuredPostal.TYPE_OTHER);
        // The contacts editor opens as a separate document task in recents; setFlags replaces any
        // flags already on the intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        // When no activity can take the intent, the failure is only logged.
        try {
            mActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.e(TAG, "Exception while launching activity");
        }
    }

    /**
     * Open a map application to show the physical address
     *
     * @param url a geo url holding the physical address
     * @param mActivity the activity launching the map application
     */
    public void openMapApplication(String url, Activity mActivity) {
        Uri uri = Uri.parse(url);
        if (uri == null) {
            return;
        }
        // The geo URI is passed on unchanged as the data of a view intent.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // If the package manager cannot be obtained, pm stays null and the intent is sent without
        // a target class.
        PackageManager pm = null;
        try {
            pm = mActivity.getPackageManager();
        } catch (UnsupportedOperationException e) {
            LogUtils.e(TAG, "Exception while getting package manager");
        }
        if (pm != null) {
            // Only activities matching the default category are listed; if one belongs to this
            // app's own package, the intent is pinned to that activity so it opens there rather
            // than in another map app.
            List<ResolveInfo> info = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            String packageName = mActivity.getPackageName();

            for (ResolveInfo resolveInfo : info) {
                ActivityInfo activityInfo = resolveInfo.activityInfo;
                if (packageName.equals(activityInfo.packageName)) {
                    intent.setClassName(activityInfo.packageName, activityInfo.name);
                    break;
                }
            }
        }
        // An intent that nothing resolves throws ActivityNotFoundException, which is logged and
        // otherwise ignored.
        try {
            mActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.e(TAG, "Exception while launching activity");
        }
    }

    /**
     * Display a dialog when a calendar link shows in a mail content.
     */
    private void createEventOrCopyDate(Activity activity, String url) {
        if (activity == null) {
            return;
        }
        String lCreateReminder = activity.getResources().getString(R.string.click_to_create_reminder);
        String lCopyToClipBoard = activity.getResources().getString(R.string.copy_to_clipboard);
        // The decoded date text is both the dialog title and the text the second item copies.
        final String lDateString = getTimeStringfromUrl(url);
        // Index 0 creates a reminder event, index 1 copies the date text.
        String[] items = {lCreateReminder, lCopyToClipBoard};
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(lDateString);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        createCalendarEvent(activity, url);
                        break;
                    case 1:
                        copyToClipBoard(activity, lDateString);
                        break;
                    default:
                        LogUtils.d(TAG, "No option selected");
                        break;
                }
            }
        });
        // Stored so cancelAlertDialog can dismiss it later.
        alertDialog = builder.create();
        alertDialog.show();
    }

    private void createCalendarEvent(Activity activity, String url) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setType("vnd.android.cursor.item/event");
        // The intent names the calendar editor activity explicitly, so it throws
        // ActivityNotFoundException when that package or class is absent.
        intent.setClassName("com.android.calendar", "com.android.calendar.EditEventActivity");
        if (!TextUtils.isEmpty(subject)) {
            intent.putExtra("title", subject);
        }
        try {
            // beginTime is the start time in milliseconds from getTimes, or -1 when no date could
            // be parsed.
            intent.putExtra("beginTime", getTimes(getTimeStringfromUrl(url)));
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.e(TAG, "Exception while launching activity");
        } catch (NumberFormatException e) {
            LogUtils.e(TAG, "Exception while parsing date");
        }
    }

    private String getTimeStringfromUrl(String url) {
        String dateSubstr = url.replaceFirst(".*/([^/?]+).*", "$1");
        if (!TextUtils.isEmpty(dateSubstr)) {
            if (dateSubstr.contains("\\")) {
                dateSubstr = dateSubstr.replace("\\", "/");
            }
        }
        try {
            // Percent escapes and plus signs are decoded, so X%20Y becomes X Y; a malformed escape
            // such as a trailing % makes decode throw IllegalArgumentException, and the undecoded
            // segment is returned.
            dateSubstr = URLDecoder.decode(dateSubstr, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LogUtils.e(TAG, "Exception while UTF-8 decoding");
        } catch (IllegalArgumentException e) {
            LogUtils.e(TAG, "Exception while UTF-8 decoding");
        }
        return dateSubstr;
    }

    /**
     * Asks TMRManagerProxy for dates in the text relative to the current time and returns the
     * first in epoch milliseconds, or -1 when none is found or the call throws. NoSuchMethodError
     * needs its own catch because it is an Error, not an Exception.
     */
    private long getTimes(final String msgSubstr) {
        Date[] date = null;
        try {
            //call the function in TMRManagerProxy directly
            date = TMRManagerProxy.convertDate(msgSubstr, System.currentTimeMillis());
        } catch (Exception e) {
            LogUtils.e(TAG, "Convert Date error.");
        } catch (java.lang.NoSuchMethodError e) {
            LogUtils.e(TAG, "lib error >>> ");
        }
        if (date != null && date.length != 0) {
            return date[0].getTime();
        } else {
            return -1;
        }
    }

    private void copyToClipBoard(Activity activity, String clipData) {
        // A null activity or empty text leaves the clipboard untouched.
        if (activity == null || TextUtils.isEmpty(clipData)) {
            return;
        }
        // The plain-text clip is labelled text and replaces the current primary clip.
        ClipboardManager myClipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData myClip = ClipData.newPlainText("text", clipData);
        myClipboard.setPrimaryClip(myClip);
    }

    /**
     * Dismisses only the date dialog kept in alertDialog, and only while it is showing; with no
     * dialog created it does nothing.
     */
    public void cancelAlertDialog() {
        if (alertDialog != null) {
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        }
    }
}
