/*
 * Offers static helpers for an email address, phone number or link picked in the mail UI: item
 * dialogs whose rows start dialing, browsing, composing, copying, or inserting or editing a
 * contact. Which rows a menu shows depends on whether a contact lookup Uri is known, so each click
 * handler has to mirror the order in which its items were added. LookupUriQueryHandler resolves
 * that Uri off the main thread and hands it to an EmailAddressOperation, which a caller can pass
 * on to the menus. Content type 2 means a phone number and 7 a link; calls with other values are
 * treated as email.
 */
package com.velberia.mail.utils;

import android.accounts.Account;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Intents.Insert;

import androidx.navigation.NavController;
import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;

import com.android.email.R;
import com.email.sdk.api.Account2;
import com.email.sdk.api.Contact2;
import com.email.sdk.provider.ContactContent;
import com.email.sdk.utils.ContactHelper;
import com.norvavio.multiwindow.bean.ComposeMessageInfo;

import java.util.ArrayList;
import java.util.List;

import logging.Logger2;
import fragmentsupport.FragmentSupportUtils;
import miuix.appcompat.app.WpsAlertDialog;
import com.norvavio.multiwindow.utils.NavigationUtils;
import fragmentchecks.FragmentChecks;
import com.velberia.email.activity.ActivityHelper;
import com.velberia.emailcommon.utility.Utility;

public abstract class PhoneContactUtility {
    /**
     * Runs a query through the ContentResolver's worker thread and, on completion, builds a
     * contact lookup Uri from the first row. Column 0 must hold the contact id and column 1 the
     * lookup key, so the caller's projection for startQuery has to use that order.
     */
    public static class LookupUriQueryHandler extends AsyncQueryHandler {

        /**
         * Must be set before the query completes. If it is still null, the resolved Uri is
         * dropped, but the cursor is still closed.
         */
        private EmailAddressOperation operation;

        public LookupUriQueryHandler(ContentResolver cr) {
            super(cr);
        }

        public void setOperation(EmailAddressOperation operation) {
            this.operation = operation;
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            try {
                Uri uri = null;
                // A null or empty cursor leaves uri null, and the operation is still called.
                // Callers then take their "not yet a contact" branch.
                if (cursor != null && cursor.moveToFirst()) {
                    uri = Contacts.getLookupUri(cursor.getLong(0), cursor.getString(1));
                }
                if (operation != null) {
                    operation.onUriResolved(uri);
                }
            } finally {
                // Runs in finally, so the cursor is closed even when the callback throws.
                if (cursor != null) cursor.close();
            }
        }
    }

    public static interface EmailAddressOperation {
        public void onUriResolved(Uri uri);
    }

    /**
     * Copies first and then shows the "copied" toast, so the toast appears only when copy returns
     * normally.
     */
    public static void copyToClipboard(final Context context, final String text) {
        ClipboardUtils.copy(text);
        Utility.showToast(context.getString(R.string.copied));
    }

    /**
     * A contentType of 2 fills the phone extras with the mobile type. Any other value fills the
     * email extras with the work type. When no activity can handle the insert intent, the failure
     * is logged and not rethrown.
     */
    public static void openContactInsert(final Context context, final String content,
            final int contentType) {
        try {
            final Intent intent = new Intent(Intent.ACTION_INSERT, Contacts.CONTENT_URI);
            if (2 == contentType) {
                intent.putExtra(Insert.PHONE, content);
                intent.putExtra(Insert.PHONE_TYPE, Phone.TYPE_MOBILE);
            } else {
                intent.putExtra(Insert.EMAIL, content);
                intent.putExtra(Insert.EMAIL_TYPE, Email.TYPE_WORK);
            }
            context.startActivity(intent);
        } catch (final ActivityNotFoundException e) {
            Logger2.error("PhoneContactUtility", e, "createToContacts(),No application available open this intent!");
        }
    }


    /**
     * Reports whether automatic sync of the contacts provider authority is switched on for this
     * account.
     */
    public static boolean isContactSyncEnabled(Account account) {
        // check if account is enabled to sync contacts
        return ContentResolver.getSyncAutomatically(account, ContactsContract.AUTHORITY);
    }

    /**
     * Maps row indexes when showContactOptions left out the Call row. With a uri the rows are Edit
     * and Copy. Without one they are Create, Add and Copy, so index 2 only occurs in the no-uri
     * layout.
     */
    private static void dispatchMenuLegacy(String contact, Context context, Uri uri, int index) {
        switch (index) {
        case 0:
            if (uri != null) {
                PhoneContactUtility.openContactEdit(context, uri);
            } else {
                PhoneContactUtility.openContactInsert(context, contact, 2);
            }
            break;
        case 1:
            if (uri != null) {
                PhoneContactUtility.copyToClipboard(context, contact);
            } else {
                PhoneContactUtility.saveToContacts2(context, contact, 2);
            }
            break;
        case 2:
            PhoneContactUtility.copyToClipboard(context, contact);
            break;
        default:
            break;
        }
    }

    /**
     * Same mapping as dispatchMenuLegacy, shifted by one because Call sits at index 0. For
     * example, with a uri the rows are Call, Edit and Copy, so index 2 copies. Without a uri the
     * rows are Call, Create, Add and Copy, so index 2 opens saveToContacts2.
     */
    private static void dispatchMenuAction(String contact, Context context, Uri uri, int index) {
        switch (index) {
        case 0:
            PhoneContactUtility.launchIntent(contact, 2, context);
            break;
        case 1:
            if (uri != null) {
                PhoneContactUtility.openContactEdit(context, uri);
            } else {
                PhoneContactUtility.openContactInsert(context, contact, 2);
            }
            break;
        case 2:
            if (uri != null) {
                PhoneContactUtility.copyToClipboard(context, contact);
            } else {
                PhoneContactUtility.saveToContacts2(context, contact, 2);
            }
            break;
        case 3:
            PhoneContactUtility.copyToClipboard(context, contact);
            break;
        default:
            break;
        }
    }

    /**
     * Builds a titled item dialog for an email address. Its rows are Compose, then either Edit
     * plus the settings-titled row or Create, Add plus that row, then Copy. Clicks are decoded
     * against that same order.
     */
    public static void showContactMenu(final Context context, final Account2 account, final Uri uri,
            final String contact, int index, final String realAccount) {
        final String title = contact;
        // Parsed from the address only to supply the display name that the contact editor
        // receives.
        final Contact2 contactId = Contact2.Companion.fromAddress(contact);
        // Sized to the rows added below: 1+3+1 = 5 without a uri, 1+2+1 = 4 with one. Adding a row
        // means changing this size and the click switch together.
        final String[] items = new String[uri == null ? 4 + 1 : 4];
        int next = 0;
        items[next++] = context.getString(R.string.menu_compose);
        if (uri != null) {
            items[next++] = context.getString(R.string.contextmenu_edit);
            items[next++] = context.getString(R.string.settings_activity_title);
        } else {
            items[next++] = context.getString(R.string.contextmenu_create);
            items[next++] = context.getString(R.string.contextmenu_add);
            items[next++] = context.getString(R.string.settings_activity_title);
        }
        items[next++] = context.getString(R.string.contextmenu_copy);

        // skip the dialog when the activity cannot host it
        if (context instanceof Activity && ActivityHelper.isActivityDead((Activity) context)) {
            // Returns before the builder is created, so a finishing or destroyed activity never
            // gets a dialog.
            return;
        }

        new WpsAlertDialog.Builder(context).setTitle(title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With a uri: 0 compose, 1 edit, 2 editor, 3 copy. Without one: 0 compose,
                        // 1 insert, 2 insert-or-edit, 3 editor, 4 copy. Content type 4 routes both
                        // inserts to the email extras.
                        switch (which) {
                        case 0://compose
                            // Casts context to Activity, so compose works only when the menu was
                            // opened from an activity that hosts nav_host_fragment.
                            NavController navController = Navigation.findNavController((Activity) context, R.id.nav_host_fragment);
                            Bundle args = new Bundle();
                            ComposeMessageInfo composeMessageInfo = new ComposeMessageInfo();
                            // The action is set to -1 and the account and recipient are prefilled.
                            // The info travels under the "compose_info" key, which the compose
                            // destination reads.
                            composeMessageInfo.setAction(-1);
                            composeMessageInfo.setAccount(account);
                            composeMessageInfo.setTo(contact);
                            args.putParcelable("compose_info", composeMessageInfo);
                            navController.navigate(R.id.compose_fragment, args, NavigationUtils.getNavOptions().build());
                            break;
                        case 1:
                            if (uri != null) {
                                PhoneContactUtility.openContactEdit(context, uri);
                            } else {
                                PhoneContactUtility.openContactInsert(context, contact, 4);
                            }
                            break;
                        case 2:
                            if (uri != null) {
                                PhoneContactUtility.openContactEditor(context, account.getEmailAddress(), contact, contactId.getDisplayName(), account.getId(), realAccount);
                            } else {
                                PhoneContactUtility.saveToContacts2(context, contact, 4);
                            }
                            break;
                        case 3:
                            if (uri != null) {
                                PhoneContactUtility.copyToClipboard(context, contact);
                            } else {
                                PhoneContactUtility.openContactEditor(context, account.getEmailAddress(), contact, contactId.getDisplayName(), account.getId(), realAccount);
                            }
                            break;
                        case 4:
                            PhoneContactUtility.copyToClipboard(context, contact);
                            break;
                        default:
                            break;
                        }
                    }
                }).setNegativeButton(android.R.string.cancel, null).show();
    }

    /**
     * Two-row dialog for a link. Open passes the text to launchIntent with type 7, which views it
     * as a parsed Uri. Copy puts it on the clipboard.
     */
    public static void showOpenCopyMenu(final Context context, final String url) {
        final String title = url;
        final String[] items = { context.getString(R.string.contextmenu_open), context.getString(R.string.contextmenu_copy) };

        new WpsAlertDialog.Builder(context).setTitle(title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                        case 0:
                            launchIntent(url, 7, context);
                            break;
                        case 1://copy
                            copyToClipboard(context, url);
                            break;
                        default:
                            break;
                        }
                    }
                }).setNegativeButton(android.R.string.cancel, null).show();
    }

    /**
     * The Call row is added unless the device is a tablet that cannot make calls. The click
     * handler repeats that test to choose the dispatcher, so the two conditions must stay exact
     * opposites or every index will be off by one.
     */
    public static void showContactOptions(final Context context, final Uri uri, final String contact) {
        final String title = contact;
        final List<String> menuspec = new ArrayList<String>();
        if (!FragmentChecks.isTabletDevice() || FragmentChecks.canMakeCalls()) {
            menuspec.add(context.getString(R.string.contextmenu_call));
        }
        if (uri != null) {
            menuspec.add(context.getString(R.string.contextmenu_edit));
        } else {
            menuspec.add(context.getString(R.string.contextmenu_create));
            menuspec.add(context.getString(R.string.contextmenu_add));
        }
        menuspec.add(context.getString(R.string.contextmenu_copy));
        new WpsAlertDialog.Builder(context)
                .setTitle(title)
                .setItems(menuspec.toArray(new CharSequence[0]),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Tablet without calling means no Call row was added, so the
                                // legacy dispatcher and its unshifted indexes apply.
                                if (FragmentChecks.isTabletDevice() && !FragmentChecks.canMakeCalls()) {
                                    dispatchMenuLegacy(contact, context, uri, which);
                                } else {
                                    dispatchMenuAction(contact, context, uri, which);
                                }
                            }
                        }).setNegativeButton(android.R.string.cancel, null).show();
    }

    /**
     * Type 7 views the string as a Uri and tags it with this app's package as the browser
     * application id. Type 2 dials it: "12345" becomes tel:12345. Any other type becomes a mailto:
     * intent limited to this package, so only this app's own handlers can receive it.
     */
    public static void launchIntent(final String phonenumber, final int type, final Context context) {
        final Intent intent = new Intent();
        if (7 == type) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(phonenumber));
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
        } else if (2 == type) {
            intent.setAction(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + phonenumber));
        } else {
            intent.setAction(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:" + phonenumber));
            intent.setPackage(context.getPackageName());
        }
        // setFlags replaces any flags set before, leaving only the clear-when-task-reset flag.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        try {
            // When nothing resolves the intent, the failure is only logged and the user sees no
            // message.
            context.startActivity(intent);
        } catch (final ActivityNotFoundException e) {
            Logger2.log(Logger2.TAG, "No application available open this intent!");
        }
    }

    /**
     * setDataAndType replaces the CONTENT_URI given to the constructor. The editor therefore opens
     * the single contact named by the lookup uri, typed as a contact item.
     */
    public static void openContactEdit(final Context context, final Uri uri) {
        try {
            final Intent intent = new Intent(Intent.ACTION_EDIT, Contacts.CONTENT_URI);
            intent.setDataAndType(uri, ContactsContract.Contacts.CONTENT_ITEM_TYPE);
            intent.putExtra(Insert.EMAIL_TYPE, Email.TYPE_WORK);
            context.startActivity(intent);
        } catch (final ActivityNotFoundException e) {
            Logger2.error("PhoneContactUtility", e, "editToContacts(),No application available open this intent!");
        }
    }

    /**
     * INSERT_OR_EDIT with the person item type lets the contacts app choose between an existing
     * contact and a new one. The phone or email extras are chosen the same way as in
     * openContactInsert.
     */
    public static void saveToContacts2(final Context context, final String content, final int contentType) {
        try {
            final Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
            intent.setType("vnd.android.cursor.item/person");
            if (2 == contentType) {
                intent.putExtra(Insert.PHONE, content);
                intent.putExtra(Insert.PHONE_TYPE, Phone.TYPE_MOBILE);
            } else {
                intent.putExtra(Insert.EMAIL, content);
                intent.putExtra(Insert.EMAIL_TYPE, Email.TYPE_WORK);
            }
            context.startActivity(intent);
        } catch (final ActivityNotFoundException e) {
            //app can not deal with this kind of intent
            Logger2.error("PhoneContactUtility", e, "saveToContacts()," +
                    "No application available open this intent!");
        }
    }

    /**
     * Opens this app's own contact edit destination instead of the system contacts app. Any
     * exception, including one from a null display name or a context that is not an Activity, is
     * caught and logged.
     */
    public static void openContactEditor(final Context context, final String account,
                                         final String emailAddress, final String displayName, long accountId, String realAccount) {
        String compound_name = displayName;

        try {
            // Uses the part before the first "@" as the name. For example, "ann@host" becomes
            // "ann".
            if (compound_name.contains("@")) {
                compound_name = compound_name.substring(0, compound_name.indexOf("@"));
            }
            Bundle args = new Bundle();
            // 268435456L is the combined account id
            ContactContent contactContent = ContactHelper.INSTANCE.findContact(emailAddress, accountId == 268435456L ? "" : account, compound_name);
            // With no match, the editor receives _id -1 plus the email, account id and trimmed
            // name. With a match, it receives only the contact id, cast to int, and a combine flag
            // when the account is the combined one.
            if (contactContent == null) {
                args.putInt("_id", -1);
                args.putString("email", emailAddress);
                args.putLong("account_id", accountId);
                args.putString("name", compound_name);
            } else {
                args.putInt("_id", (int) contactContent.getContactId());
                if (accountId == 268435456L){
                    args.putBoolean("combine", true);
                }
            }
            args.putString("real_account_str", realAccount);
            // In split screen, navigation goes through the miuix_content host using right-pane
            // options. When a right pane exists, it launches single-top and pops back to nav_right
            // inclusive, so repeated opens do not stack. Otherwise it uses the regular host with
            // default options.
            if (FragmentChecks.isSplitScreen()) {
                NavController navController = Navigation.findNavController((Activity) context, R.id.miuix_content);
                NavOptions navOptions;
                if (FragmentSupportUtils.hasRightPane(context)) {
                    navOptions = NavigationUtils.getRightNavOptions().setLaunchSingleTop(true).setPopUpTo(R.id.nav_right, true).build();
                } else {
                    navOptions = NavigationUtils.getRightNavOptions().build();
                }
                navController.navigate(R.id.contactEditWrapper, args, navOptions);
            } else {
                NavController navController = Navigation.findNavController((Activity) context, R.id.nav_host_fragment);
                navController.navigate(R.id.contactEditWrapper, args, NavigationUtils.getNavOptions().build());
            }
        } catch (Exception e) {
            Logger2.error("EmailAddressSpan", e, "goto ContactEditActivity Failed");
        }
    }
}
