/*
 * Turns taps and long presses on links in a message web view into a dialog of actions for a phone
 * number, an e-mail address or a web site, then runs the item the user picks. Phone and e-mail
 * targets first need the contacts permission. With it, a thread-pool job scans the contacts data
 * table for an equal value, and the contact id it finds (or null) goes back to the main thread to
 * choose the item list. Without it, the step to resume is saved in pendingAction and the owner is
 * asked through the permission listener, and onContactPermissionGranted picks the step up again.
 * contactAddress and contactId carry the current target across these asynchronous steps, so each
 * new link overwrites them.
 */
package com.android.email.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.email.R;
import com.android.email.compose.ComposeActivity;
import com.android.email.permissions.EmailPermissions;
import com.android.email.permissions.callback.OnContactPermissionCallback;
import com.android.email.permissions.listener.OnContactPermissionRequestListener;
import com.android.email.providers.Account;
import com.android.email.threadpool.Future;
import com.android.email.threadpool.ThreadPool;
import com.android.email.utils.ActExtends;
import com.android.email.utils.ClickEventUtils;
import com.android.email.utils.ContactsUtils;
import com.android.email.utils.LogUtils;
import com.android.email.utils.ResourcesUtils;
import com.android.email.utils.Utils;
import com.android.email.utils.dcs.DcsUtils;
import com.android.email.utils.uiconfig.UIConfigMonitor;
import com.android.email.widget.EmailAlertDialogBuilder;

import java.lang.reflect.Field;

public class ConversationContextClickOperation implements OnContactPermissionCallback {
    private static final String TAG = "ConversationContextClickOperation";

    /**
     * The dialog last shown by showContextOperationDialog. closeDialog and the next dialog dismiss
     * it and reset it to null.
     */
    public Dialog dialog;

    private Activity activity;
    private Account account;
    /**
     * The phone number or e-mail address of the current link. It is set before the permission
     * check so that steps resumed after a grant still know their target.
     */
    private String contactAddress;
    /**
     * The id of the contact matched to the current text, or empty when none matched. It decides
     * between insert and edit actions and between the default and exist item lists.
     */
    private String contactId;

    /**
     * The step to resume once the contacts permission is granted. Codes 1 and 2 rerun the e-mail
     * or phone lookup, and codes 3 to 6 run one of the contact insert or edit steps.
     */
    private int pendingAction;
    /**
     * The running contact lookup. cancelPendingLookup cancels it and onContactLookupDone clears
     * it.
     */
    private Future<Object> pendingLookup;

    OnContactPermissionRequestListener permissionListener;

    private final int optionCount = 5;
    /**
     * Item indexes within the dialog lists. Values repeat because each constant belongs to a
     * different list: e-mail, web site or phone.
     */
    private final int composeOption = 0;
    private final int addContactOption = 1;
    private final int editContactOption = 2;
    private final int openUrlOption = 0;
    private final int openUrlNewWindowOption = 1;
    private final int copyTextOption = 2;
    private final int copyOption = 3;
    private final int dialOption = 0;
    private final int createContactOption = 1;
    private final int addToContactOption = 2;
    private final int emailItemsOption = 1;
    private final int emailExistOption = 2;
    private final int telItemsOption = 3;
    private final int telExistOption = 4;
    private final int telDefaultWithoutDialOption = 5;
    private final int telExistWithoutDialOption = 6;

    public ConversationContextClickOperation(Activity activity, Account account) {
        this.activity = activity;
        this.account = account;
    }

    public void setPermissionListener(OnContactPermissionRequestListener permissionListener) {
        this.permissionListener = permissionListener;
    }

    /**
     * Entry point for a link hit in the web view; empty text does nothing. A long press relies on
     * the WebView hit-test type, whose text has no scheme prefix. A normal tap reads the scheme
     * from the URL instead and strips any tel: or mailto: prefix by its fixed length. Both paths
     * end in a lookup or a permission request for phones and e-mail, and go straight to the dialog
     * for web links.
     */
    public void handleUrlLoading(String url, int hitTestType, boolean isLongClick) {
        if (TextUtils.isEmpty(url)) {
            LogUtils.debug(TAG, "shouldUrlLoading content is null type: %d longClick: %b", hitTestType, isLongClick);
            return;
        }
        LogUtils.debug(TAG, "shouldUrlLoading type: %d longClick: %b", hitTestType, isLongClick);

        if (isLongClick) {
            switch (hitTestType) {
                case WebView.HitTestResult.EMAIL_TYPE:
                    contactAddress = url;
                    if (hasContactsPermission()) {
                        // Lookup type 1 is e-mail, and request code 1 resumes this same lookup
                        // after a grant.
                        lookupContactAndRun(url, 1);
                    } else {
                        requestContactPermission(1);
                    }
                    break;
                case WebView.HitTestResult.PHONE_TYPE:
                    contactAddress = url;
                    if (hasContactsPermission()) {
                        // Lookup type 0 is phone, and request code 2 resumes the phone lookup.
                        lookupContactAndRun(url, 0);
                    } else {
                        requestContactPermission(2);
                    }
                    break;
                case WebView.HitTestResult.SRC_ANCHOR_TYPE:
                    // Web anchors need no contact, so the dialog opens at once with no contact id.
                    showContextOperationDialog(url, 2, null);
                    break;
            }
        } else {
            // A tap that arrives too soon after the previous one is dropped.
            if (ClickEventUtils.isRapidClick()) {
                LogUtils.debug(TAG, "shouldUrlLoading isFastClick");
                return;
            }

            // The scheme of the normalized URI picks the action. A missing scheme, or any scheme
            // other than tel, mailto, http and https, does nothing.
            String scheme = Utils.normalizeUri(Uri.parse(url)).getScheme();
            if (!TextUtils.isEmpty(scheme)) {
                String address;
                switch (scheme) {
                    case "tel":
                        // substring(4) drops the "tel:" prefix, so "tel:5551234" gives "5551234".
                        // An empty result is only logged here; showContextOperationDialog later
                        // refuses empty text.
                        address = url.substring(4);
                        if (TextUtils.isEmpty(address)) {
                            LogUtils.debug(TAG, "shouldUrlLoading phoneNumber is null content: %s", url);
                        }
                        contactAddress = address;
                        if (hasContactsPermission()) {
                            lookupContactAndRun(contactAddress, 0);
                        } else {
                            requestContactPermission(2);
                        }
                        break;
                    case "mailto":
                        address = url.substring(7);
                        if (TextUtils.isEmpty(address)) {
                            LogUtils.debug(TAG, "shouldUrlLoading address is null content: %s", url);
                        }
                        contactAddress = address;
                        if (hasContactsPermission()) {
                            lookupContactAndRun(contactAddress, 1);
                        } else {
                            requestContactPermission(1);
                        }
                        break;
                    case "http":
                    case "https":
                        showContextOperationDialog(url, 2, null);
                        break;
                }
            }
        }
    }

    /**
     * Resumes the step that requestContactPermission saved, using the contactAddress left by that
     * earlier click. Any other code, including the initial 0, does nothing. The code is not
     * cleared, so a later grant repeats the same step.
     */
    @Override
    public void onContactPermissionGranted() {
        LogUtils.info(TAG, "onContactPermissionGranted requestCode: %d", pendingAction);
        switch (pendingAction) {
            case 3:
                addContactOrEdit();
                break;
            case 4:
                insertContactByPhone();
                break;
            case 5:
                insertContactOrEdit();
                break;
            case 6:
                insertContactByEmail();
                break;
            case 2:
                lookupContactAndRun(contactAddress, 0);
                break;
            case 1:
                lookupContactAndRun(contactAddress, 1);
                break;
        }
    }

    /**
     * A dialog that is no longer showing is left referenced until the next dialog replaces it.
     */
    public void closeDialog() {
        if (dialog != null && dialog.isShowing()) {
            LogUtils.debug(TAG, "closeDialog");
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Stops an in-flight lookup and drops the listener. After this, permission requests reach no
     * one until setPermissionListener is called again.
     */
    public void cancelPendingLookup() {
        if (pendingLookup != null) {
            pendingLookup.cancel();
            pendingLookup = null;
        }
        permissionListener = null;
    }

    /**
     * Records the step first, so the grant callback can find it. Without a listener the request is
     * only recorded and nothing is asked.
     */
    private void requestContactPermission(int requestCode) {
        this.pendingAction = requestCode;
        if (permissionListener != null) {
            permissionListener.onRequestContactPermission();
        }
    }

    private boolean hasContactsPermission() {
        return EmailPermissions.hasPermissions(activity, Manifest.permission.READ_CONTACTS);
    }

    // optionType: 0 looks the text up as a phone number, otherwise as an e-mail address
    @SuppressLint("Range")
    private void lookupContactAndRun(String operationContext, int optionType) {
        // Phone text is matched against the phone data table, and anything else against the e-mail
        // table.
        Uri uri = optionType == 0
                ? ContactsContract.CommonDataKinds.Phone.CONTENT_URI
                : ContactsContract.CommonDataKinds.Email.CONTENT_URI;
        // The scan runs on the thread pool, and its result goes to onContactLookupDone. The future
        // is kept so that cancelPendingLookup can stop it.
        pendingLookup = ThreadPool.getInstance().submit(jc -> queryContactField(uri, "data1", "contact_id", operationContext, jc),
                future -> onContactLookupDone(operationContext, optionType, future),
                "ConversationContextClickOperation-clickOperation", true);
    }

    /**
     * Walks every row of the data table, reading the value column and the contact-id column, and
     * returns the contact id of the first row whose value equals the text. Matching is plain
     * string equality, so "555-1234" does not match "5551234". Returns null when the cursor is
     * null, when no row matches or when reading throws; the cursor is closed in every case once it
     * was opened.
     */
    private static String queryContactField(Uri path, String column, String condition, String operationContext, ThreadPool.JobContext jc) {
        Cursor c = ResourcesUtils.INSTANCE.getContentResolver().query(path, new String[]{column, condition}, null, null, null);
        if (c == null) {
            return null;
        }
        try {
            while (c.moveToNext()) {
                String contactId = c.getString(c.getColumnIndex(condition));
                String phoneNumber = c.getString(c.getColumnIndex(column));
                if (TextUtils.equals(phoneNumber, operationContext)) {
                    return contactId;
                }
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "get contact failed", e.getMessage());
        } finally {
            c.close();
        }
        return null;
    }

    // optionType: 0 phone number, 1 e-mail address, 2 web site
    private void onOperationSelected(int optionType, String operationContext, DialogInterface dialogInterface, int which) {
        // Repeated quick taps on an item are dropped.
        if (ClickEventUtils.isRapidClick()) {
            return;
        }

        // The which index is the position within the item list that showContextOperationDialog
        // chose for this optionType.
        switch (optionType) {
            case 0:
                handlePhoneOperation(which, operationContext);
                break;
            case 2:
                handleUrlOperation(which, operationContext);
                break;
            case 1:
                handleEmailOperation(which, operationContext);
                break;
        }
    }

    /**
     * Handles the e-mail item lists: compose, add contact, the item at index 2, and copy. When no
     * contact matched, index 2 opens the insert-or-edit contact picker; when one did, it copies
     * the address. Request codes 5 and 6 resume the two contact steps after a grant.
     */
    private void handleEmailOperation(int which, String operationContext){
        switch (which) {
            case composeOption:
                DcsUtils.trackEvent("Compose", "compose_create_new_mail", null);
                // Opens the composer on the current account with the address as the "to" extra.
                Intent intent = new Intent(activity, ComposeActivity.class);
                intent.putExtra("fromemail", true);
                intent.putExtra("action", -1);
                intent.putExtra("account", account);
                intent.putExtra("to", operationContext);
                activity.startActivity(intent);
                break;
            case addContactOption:
                if (hasContactsPermission()) {
                    insertContactOrEdit();
                } else {
                    requestContactPermission(5);
                }
                break;
            case editContactOption:
                if (TextUtils.isEmpty(contactId)) {
                    if (hasContactsPermission()) {
                        insertContactByEmail();
                    } else {
                        requestContactPermission(6);
                    }
                } else {
                    Utils.copyText(operationContext, activity);
                }
                break;
            case copyOption:
                Utils.copyText(operationContext, activity);
                break;
        }
    }

    /**
     * Handles the phone item lists; request codes 3 and 4 resume the contact steps after a grant.
     * Shifting the index lets one set of constants serve both lists. For example, on a device that
     * cannot dial, tapping item 0 becomes 1, which is add contact.
     */
    private void handlePhoneOperation(int optionIndex, String operationContext) {
        // Without dialing support the first item is missing from the list
        if (!ActExtends.isDialSupported(this.activity)) {
            optionIndex++;
        }
        switch (optionIndex) {
            case dialOption:
                // ACTION_DIAL opens the dialer with the number filled in; it does not place the
                // call.
                Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + operationContext));
                ActExtends.startOutActivity(activity, dial);
                break;
            case addContactOption:
                if (hasContactsPermission()) {
                    addContactOrEdit();
                } else {
                    requestContactPermission(3);
                }
                break;
            case editContactOption:
                if (TextUtils.isEmpty(contactId)) {
                    if (hasContactsPermission()) {
                        insertContactByPhone();
                    } else {
                        requestContactPermission(4);
                    }
                } else {
                    Utils.copyText(operationContext, this.activity);
                }
                break;
            case copyOption:
                Utils.copyText(operationContext, this.activity);
                break;
        }
    }

    /**
     * Handles the web-site item lists. Index 1 opens a zoom window only when zoom windows are
     * enabled, which is when the zoom list was chosen; otherwise index 1 copies the text.
     */
    private void handleUrlOperation(int optionIndex, String operationContext) {
        switch (optionIndex) {
            case openUrlOption:
                openUrl(false, operationContext);
                break;
            case openUrlNewWindowOption:
                if (UIConfigMonitor.isZoomWindowEnabled()) {
                    openUrl(true, operationContext);
                } else {
                    Utils.copyText(operationContext, this.activity);
                }
                break;
            case copyTextOption:
                Utils.copyText(operationContext, this.activity);
                break;
        }
    }

    /**
     * Starts a viewer for the URL. For the zoom case it adds NEW_TASK and sets a windowingMode
     * value in the launch options bundle.
     */
    private void openUrl(boolean isZoom, String url) {
        Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        Bundle bundle = new Bundle();
        if (isZoom) {
            openUrlIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            bundle.putInt("android.activity.windowingMode", 100);
        }
        ActExtends.startOutActivity(activity, openUrlIntent, bundle);
    }

    /**
     * Add-contact step for an e-mail address, also run by request code 5. With no matching contact
     * it hands the address to ContactsUtils for an insert; with one, it opens that contact's edit
     * screen by id.
     */
    private void insertContactOrEdit() {
        if (TextUtils.isEmpty(contactId)) {
            ContactsUtils.startContactIntent(Intent.ACTION_INSERT, contactAddress, 1,
                    activity, "");
        } else {
            Intent intent = new Intent(Intent.ACTION_EDIT,
                    Uri.parse("content://com.android.contacts/contacts/" + contactId));
            ActExtends.startOutActivity(activity, intent);
        }
    }

    /**
     * Add-contact step for a phone number, also run by request code 3. With no matching contact it
     * hands the number to ContactsUtils; with one, it opens that contact's edit screen.
     */
    private void addContactOrEdit() {
        if (TextUtils.isEmpty(contactId)) {
            ContactsUtils.addPhoneContact(activity, contactAddress);
        } else {
            Intent intent = new Intent(Intent.ACTION_EDIT,
                    Uri.parse("content://com.android.contacts/contacts/" + contactId));
            ActExtends.startOutActivity(activity, intent);
        }
    }

    /**
     * ACTION_INSERT_OR_EDIT on the contact item type lets the user choose an existing contact or a
     * new one, with the number prefilled. Request code 4 runs it after a grant.
     */
    private void insertContactByPhone() {
        Intent insertIntent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        insertIntent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        insertIntent.putExtra("phone", contactAddress);
        ActExtends.startOutActivity(activity, insertIntent);
    }

    /**
     * The e-mail counterpart of insertContactByPhone, resumed by request code 6.
     */
    private void insertContactByEmail() {
        Intent insertIntent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        insertIntent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        insertIntent.putExtra("email", contactAddress);
        ActExtends.startOutActivity(activity, insertIntent);
    }

    /**
     * future.get supplies the contact id found by queryContactField, or null. The dialog is posted
     * to the main thread, and pendingLookup is cleared before that posted work runs.
     */
    private void onContactLookupDone(String operationContext, int optionType, Future<?> future) {
        final String contactId = (String) future.get();
        ThreadPool.runOnMainThread(() -> showResolvedDialog(operationContext, optionType, contactId));
        pendingLookup = null;
    }

    private void showResolvedDialog(String operationContext, int optionType, String contactId) {
        showContextOperationDialog(operationContext, optionType, contactId);
    }

    /**
     * Chooses the item list, replaces any dialog that is showing, and shows the text with its
     * items. The list depends on the target kind and on whether a contact matched, whether the
     * device can dial and whether zoom windows are enabled. contactId is stored on the instance
     * because the item handlers read it later. Empty text or a finishing activity shows no dialog.
     */
    private void showContextOperationDialog(String contextText, int optionType, String contactId) {
        if (TextUtils.isEmpty(contextText)) {
            LogUtils.info(TAG, "showContextOperationDialog contextText is null");
            return;
        }
        this.contactId = contactId;
        // An unknown optionType leaves the list as 0.
        int items = 0;
        switch (optionType) {
            case 0:
                if (ActExtends.isDialSupported(this.activity)) {
                    items = TextUtils.isEmpty(this.contactId)
                            ? R.array.tel_default_operation_items
                            : R.array.tel_exist_operation_items;
                } else {
                    items = TextUtils.isEmpty(this.contactId)
                            ? R.array.tel_default_operation_items_without_dial
                            : R.array.tel_exist_operation_items_without_dial;
                }
                break;
            case 2:
                items = UIConfigMonitor.isZoomWindowEnabled()
                        ? R.array.website_operation_items_support_zoom
                        : R.array.website_operation_items;
                break;
            case 1:
                items = TextUtils.isEmpty(this.contactId)
                        ? R.array.email_default_operation_items
                        : R.array.email_exist_operation_items;
                break;
        }
        // Only one dialog is kept at a time.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        // No dialog is shown on a finishing activity; any earlier dialog is already dismissed at
        // this point.
        if (activity.isFinishing()) {
            LogUtils.info(TAG, "showContextOperationDialog activity is finishing");
            return;
        }
        final int finalItems = items;
        final String temContextText = contextText;
        EmailAlertDialogBuilder builder = new EmailAlertDialogBuilder(activity,
                com.oplus.sauaar.R.style.COUIAlertDialog_Bottom);
        // Only the shown message is shortened; the items act on the full text
        if (contextText.length() > 350) {
            // For example, a 500-character URL shows its first 350 characters.
            contextText = contextText.substring(0, 350);
        }
        builder.setMessage(contextText)
                .setItems(finalItems, (DialogInterface dialogInterface, int i)
                        -> onOperationSelected(optionType, temContextText, dialogInterface, i))
                .setNegativeButton(R.string.cancel, null);
        dialog = builder.show();
        // Reaches the AppCompat dialog's private message view by reflection. It caps the message
        // at five lines and makes links inside it clickable. If a field is missing, the dialog
        // stays as shown and only a debug line is logged.
        try {
            Field mAlert = AlertDialog.class.getDeclaredField("mAlert");
            mAlert.setAccessible(true);
            Object mAlertController = mAlert.get(dialog);
            if (mAlertController != null) {
                Field mMessage = mAlertController.getClass().getDeclaredField("mMessageView");
                mMessage.setAccessible(true);
                TextView miuiContentView = (TextView) mMessage.get(mAlertController);
                if (miuiContentView != null) {
                    miuiContentView.setMaxLines(5);
                    miuiContentView.setMovementMethod(LinkMovementMethod.getInstance());
                }
            }
        } catch (IllegalAccessException | NoSuchFieldException e) {
            LogUtils.debug(TAG, "showContextOperationDialog exception: %s", e.getMessage());
        }
    }
}
