/*
 * Lets the user pick a contact group and adds every recipient address passed in by the calling
 * Intent to that group, creating a contact first for any address not already in the contacts
 * provider. init loads the group titles into a single-choice list; tapping a row stores the chosen
 * name and enables the okay menu item, which then runs the save either inline or in
 * SaveToContactTask. Each address is processed in a fixed order: isExistContact or insertContact
 * sets mSelectedContactId, then saveGroups inserts a membership row for that id. Titles are shown
 * in localized form and converted back to their raw English titles before saving.
 */
package com.android.email.messageview;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.ProviderStatus;
import android.provider.ContactsContract.RawContacts;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.email.Log;
import com.android.email.R;
import com.android.email.util.EmailFeature;
import com.android.email.util.EmailToast;
import com.android.emailcommon.utility.RuntimePermission;

import java.util.ArrayList;

/**
 * Activity that is also the list's item-click listener, so onItemClick checks that the click came
 * from mList before reading the position.
 */
public class SelectGroup extends Activity implements AdapterView.OnItemClickListener {
    private ActionBar mActionBar = null;
    private Context mContext = null;
    private GroupListAdapter mGroupListAdapter;
    private ArrayList<String> mGroupNameList;
    private ListView mList;
    /**
     * Shared between isExistContact, insertContact and saveGroups: each address first sets this
     * id, and the membership insert that follows reads it, so the two calls must stay in that
     * order for every address.
     */
    private long mSelectedContactId;  // column: contact_id
    /**
     * Null until a row is tapped; while null, onPrepareOptionsMenu keeps the okay item disabled.
     */
    private String mSelectedGroupName = null;
    private SaveToContactTask mSaveToContactTask;
    /**
     * Set from bit 0x100 of the MessageType extra; when set, addresses are parsed for a phone
     * number and new contacts get a mobile phone row instead of an email row.
     */
    private boolean bIsSMS = false;
    /**
     * Counts saved addresses for the progress dialog; it is advanced only in SaveToContactTask.
     */
    private int mProgress = 0;
    private Toast mToast;
    private ArrayList<String> rpPersonalList;
    private ArrayList<String> rpAddressList;

    /**
     * Group title that groupListFromContact leaves out of the selectable list.
     */
    private final String emergencyGroup = "ICE";
    private AlertDialog mAddGoupDialog = null; // Add group name dialog
    /**
     * New group names are checked against this length; the text watcher passes one less than it to
     * the toast helper.
     */
    private int MAX_EDITTEXT_LENGTH = 50; // Used to limit the maximum length of group name
    /**
     * 0 means init was put off until a permission result arrives; -1 means no request is pending.
     */
    private int mTypeOfPermission = -1;

    /**
     * Builds the screen only when permission 1 is already held; otherwise it records the pending
     * state and asks, and onRequestPermissionsResult calls init once the request is granted.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        if (!RuntimePermission.hasSelfPermission(1, mContext)) {
            mTypeOfPermission = 0;
            RuntimePermission.requestPermission(1, this);
        } else {
            init();
        }
    }

    /**
     * The theme must be set before setContentView so the white style applies to the inflated
     * layout.
     */
    private void init() {
        if (!EmailFeature.IsBlackTheme()) {
            setTheme(R.style.emailWhiteTheme);
        }
        setContentView(R.layout.message_view_selectgroup);

        setTitle(R.string.message_view_contact_group_list);

        // Show back button(action bar)
        mActionBar = getActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayShowHomeEnabled(false);
            mActionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Must run before the adapter is built, because the adapter is given mGroupNameList itself
        // and later additions in createGroup are made to that same list.
        groupListFromContact();

        mGroupListAdapter = new GroupListAdapter(this, R.layout.group_list_item,
                mGroupNameList);

        mList = (ListView) findViewById(R.id.select_group_list);
        mList.setAdapter(mGroupListAdapter);
        // Single choice mode lets the list check one GroupItemView at a time through its Checkable
        // methods.
        mList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mList.setOnItemClickListener(this);

        final Intent intent = getIntent();
        rpPersonalList = intent.getStringArrayListExtra("rpPersonalList");
        rpAddressList = intent.getStringArrayListExtra("rpAddressList");

        // Only bit 0x100 is tested; a missing extra defaults to 0, so the email path is used.
        int msgType = intent.getIntExtra("MessageType", 0x00);
        bIsSMS = ((msgType & 0x100) == 0x100);

    }

    /**
     * Leaves the screen with a toast when permission 1 is held and the contacts provider reports
     * status 3, since group data cannot be read in that state.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.e("SelectGroup", "onResume() ");
        showSoftKeyboard(true);
        if (RuntimePermission.hasSelfPermission(1, mContext)
                && getContactProviderStatus() == 3) {
            Toast.makeText(mContext, R.string.locale_change_in_progress, Toast.LENGTH_SHORT)
                    .show();
            onBackPressed();
            Log.e("SelectGroup", "locale_change onResume() ");
        }
    }

    /**
     * Acts only when the focused view is an EditText; the showkeyboard argument is forced to false
     * while a hardware keyboard is attached.
     */
    public void showSoftKeyboard(boolean showkeyboard) {
        View currentFocus = getCurrentFocus();
        // The instanceof test already rejects null, so this branch runs only for a focused text
        // field.
        if (currentFocus != null && currentFocus instanceof EditText) {

            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            int mKeyboard = 0;
            if (inputMethodManager != null) {
                // The accessory keyboard state is the platform's hardware keyboard state: 1 when one is attached
                mKeyboard = getResources().getConfiguration().hardKeyboardHidden
                        == Configuration.HARDKEYBOARDHIDDEN_NO ? 1 : 0;
            }
            // Do not show the soft keyboard while an accessory keyboard state is set.
            if ((mKeyboard & 1) == 1 || (mKeyboard & 2) == 2) {
                showkeyboard = false;
            }
            // Focus is read again here because it may have changed since the first check.
            if (inputMethodManager != null && getCurrentFocus() != null) {
                if (showkeyboard) {
                    inputMethodManager.showSoftInputUnchecked(0, null);
                } else {
                    // 0 when hide
                    inputMethodManager.hideSoftInputFromWindow(
                            (getCurrentFocus()).getWindowToken(), 0);
                }
            }
        }
    }

    /**
     * Rebuilding the options menu reapplies the okay item's enabled state after a configuration
     * change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        invalidateOptionsMenu();
    }

    /**
     * Returns the STATUS column from the first row, or STATUS_NORMAL when the query returns null
     * or has no rows.
     */
    public int getContactProviderStatus() {
        int providerStatus = ProviderStatus.STATUS_NORMAL;
        Cursor cursor = mContext.getContentResolver().query(ProviderStatus.CONTENT_URI,
                new String[] {
                    ProviderStatus.STATUS
                },
                null, null, null);

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    providerStatus = cursor.getInt(0);
                }
            } finally {
                cursor.close();
            }
        }
        return providerStatus;
    }

    /**
     * Fills mGroupNameList with the localized title of each group row whose account type matches
     * the given pattern, in cursor order, leaving out the emergency group.
     */
    private void groupListFromContact() {
        Cursor groupCursor = getContentResolver().query(
                Groups.CONTENT_URI, new String[] {
                        Groups._ID,
                        Groups.TITLE,
                        Groups.ACCOUNT_TYPE
                }, Groups.ACCOUNT_TYPE + " like \'vnd.sec.contact.phone\'", null, null);

        groupCursor.moveToFirst();
        mGroupNameList = new ArrayList<String>();
        int groupCount = groupCursor.getCount();

        // The loop runs getCount times and advances with moveToNext, so every row is read exactly
        // once.
        for (int i = 0; i < groupCount; i++) {
            String temp = groupCursor.getString(groupCursor.getColumnIndex(Groups.TITLE));
            temp = getGroupTitle(temp);
            // The comparison is made after getGroupTitle, so only a title that is not Family,
            // Friends or Coworkers can match the emergency name.
            if (!temp.equals(emergencyGroup))
                mGroupNameList.add(temp);
            groupCursor.moveToNext();
        }

        groupCursor.close();
    }

    /**
     * Maps the three built-in English titles to their localized strings and returns any other
     * title unchanged; saveToContact and SaveToContactTask.onPreExecute apply the reverse mapping.
     */
    private String getGroupTitle(String groupTitle) {
        String resultGroupTitle = groupTitle;
        if ("Family".equals(groupTitle)) {
            resultGroupTitle = getString(R.string.message_compose_group_name_family);
        } else if ("Friends".equals(groupTitle)) {
            resultGroupTitle = getString(R.string.message_compose_group_name_friends);
        } else if ("Coworkers".equals(groupTitle)) {
            resultGroupTitle = getString(R.string.message_compose_group_name_co_workers);
        }
        return resultGroupTitle;
    }

    /**
     * The position indexes mGroupNameList directly, since that list backs the adapter in the same
     * order.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        if (parent == mList) {
            mSelectedGroupName = mGroupNameList.get(pos);
            invalidateOptionsMenu();
        }
    }

    /**
     * Runs on the calling thread, so onOptionsItemSelected uses it only for lists of 20 addresses
     * or fewer.
     */
    private void saveToContact() {
        // Convert mSelectedGroupName to default (english).
        if (getString(R.string.message_compose_group_name_family).equals(mSelectedGroupName)) {
            mSelectedGroupName = "Family";
        } else if (getString(R.string.message_compose_group_name_friends).equals(
                mSelectedGroupName)) {
            mSelectedGroupName = "Friends";
        } else if (getString(R.string.message_compose_group_name_co_workers).equals(
                mSelectedGroupName)) {
            mSelectedGroupName = "Coworkers";
        }

        // rpPersonalList is read at the same index as rpAddressList, so the two extras are
        // expected to line up entry by entry.
        int size = rpAddressList.size();
        for (int i = 0; i < size; i++) {
            String address = rpAddressList.get(i);
            if (bIsSMS == true) {
                address = parsePhoneNumberFromAddress(address);
            }
            if (address != null && address.equals("") == false) {
                // An existing contact sets mSelectedContactId inside isExistContact; a new one
                // sets it inside insertContact, so saveGroups below always reads the id just found
                // or created.
                if (isExistContact(address) == -1) {
                    // Only the part before the first '@' is used as the display name, so an entry
                    // of "abc@def" yields "abc" and an entry without '@' is used whole.
                    if (rpPersonalList != null && rpPersonalList.get(i) != null) {
                        insertContact(address, rpPersonalList.get(i).split("@")[0]);
                    } else {
                        insertContact(address, null);
                    }
                }
                // Runs for existing and new contacts alike, so a contact already in contacts still
                // gets a membership row.
                saveGroups(mSelectedGroupName);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.select_group_option_white, menu);
        return true;
    }

    /**
     * Enables the okay item only after a group is chosen; clearing the list choices when none is
     * chosen keeps every radio button unchecked.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        int size = menu.size();

        for (int i = 0; i < size; i++) {
            if (menu.getItem(i).getItemId() == R.id.okay_button) {
                if (mSelectedGroupName == null) {
                    menu.getItem(i).setEnabled(false);
                    if (mList != null)
                        mList.clearChoices();
                } else {
                    menu.getItem(i).setEnabled(true);
                }
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.create_button:
                showAddGoupDialog();
                break;
            // More than 20 addresses go to SaveToContactTask, which shows progress and finishes
            // the activity itself; 20 or fewer are saved inline and the screen is left at once.
            case R.id.okay_button:
                // Large recipient lists are saved on a background thread
                if (rpAddressList.size() > 20) {
                    mSaveToContactTask = new SaveToContactTask();
                    mSaveToContactTask.execute();
                } else {
                    saveToContact();
                    onBackPressed();
                }
                break;
        }
        // Returns false for every item, including the ones handled above.
        return false;
    }

    /**
     * True means the name is free. Only groups not marked deleted are
     * compared. Rows with a system id compare using getGroupTitle of that id, and the input is
     * trimmed before comparing.
     */
    private boolean isTitleFree(String group_name) {
        // Returns true if title does not exist else false
        boolean ret = true;
        String where = "deleted=0";
        Cursor groupCursor = getContentResolver().query(
                Groups.CONTENT_URI, new String[] {
                        Groups.TITLE, Groups.SYSTEM_ID
                }, where,
                null, null);

        try {

            if (groupCursor.moveToFirst()) {
                do {
                    String systemId = groupCursor.getString(groupCursor
                            .getColumnIndex(Groups.SYSTEM_ID));
                    String title = groupCursor.getString(groupCursor
                            .getColumnIndex(Groups.TITLE));
                    // A row with a system id is compared by getGroupTitle of that id, so the
                    // system id "Friends" compares as the localized friends title and a user
                    // cannot create a group whose name matches it.
                    if (!TextUtils.isEmpty(systemId)) {
                        title = getGroupTitle(systemId);
                    }
                    if (group_name != null && title != null &&
                            title.equals(group_name.trim())) {
                        ret = false;
                        break;
                    }
                } while (groupCursor.moveToNext());
            }

        } finally {
            groupCursor.close();
        }
        return ret;
    }

    /**
     * Posts the work to the UI thread because it changes the adapter's list and notifies the
     * adapter.
     */
    private void createGroup(final String groupName) {
        // The title is trimmed and checked again against non-deleted groups, escaped with
        // sqlEscapeString, before inserting, so a name taken since isTitleFree ran is not inserted
        // twice.
        runOnUiThread(new Runnable() {
            public void run() {
                String title = groupName.trim();
                Cursor group_Cursor = getContentResolver().query(
                        Groups.CONTENT_URI, new String[] {
                            Groups._ID
                        }, "deleted=0 AND " +
                        Groups.TITLE + "=" + DatabaseUtils.sqlEscapeString(title), null, null);

                // The query may return null, so check before use.
                if (group_Cursor != null) {
                    // Only when no non-deleted group has this exact title is the row inserted and
                    // the list updated; otherwise nothing changes.
                    if (group_Cursor.getCount() == 0) {
                        ContentValues values = new ContentValues();
                        values.put(Groups.TITLE, title);
                        // Make this group visible.
                        values.put(Groups.GROUP_VISIBLE, 1);
                        // The new row gets no account values here, and the title is shown in the
                        // list as typed, without the localized mapping.
                        getContentResolver().insert(Groups.CONTENT_URI, values);
                        // Add group to the list
                        mGroupNameList.add(title);
                        // Notify changes of list
                        mGroupListAdapter.notifyDataSetChanged();
                    }

                    group_Cursor.close();
                }
            }
        });
    }

    /**
     * Builds the add-group dialog whose okay button stays disabled until the trimmed name is
     * non-empty; a name already in use shows an error toast, and a free one goes to createGroup.
     */
    private void showAddGoupDialog() {
        // Inflate layout of group name textbox and link it to a view
        final LayoutInflater layoutInflater = LayoutInflater.from(this);
        final View view = layoutInflater.inflate(R.layout.folder_name, null);
        final EditText groupNameText = (EditText) view.findViewById(R.id.folder_name_text);
        final InputFilter[] emojiInputFilter = {
                new EmojiInputFilter(this)
        };
        groupNameText.setFilters(emojiInputFilter);

        // Create alert dialog with add group name editbox.
        mAddGoupDialog = new AlertDialog.Builder(this)
                .setView(view)
                .setTitle(mContext.getString(R.string.SS_ADD_GROUP))
                .setPositiveButton(getString(R.string.okay_action),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // Button Click Processing
                                String group = groupNameText.getText().toString().trim();
                                // The text is already trimmed and non-null, so only the emptiness
                                // test decides here.
                                if (group != null && !TextUtils.isEmpty(group)) {
                                    if (!isTitleFree(group)) {

                                        Toast.makeText(mContext, R.string.message_view_group_name_err_message,
                                                Toast.LENGTH_SHORT).show();

                                    } else {
                                        // Creating group in contacts and adding into
                                        // list
                                        createGroup(group);
                                    }
                                }
                            }
                        })
                .setNegativeButton(getString(R.string.cancel_action),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }).create();
        // Clearing the field on dismiss means the next call starts with an empty name, since the
        // dialog object is rebuilt each time.
        mAddGoupDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                groupNameText.setText(""); // Delete Edittext Text
            }
        });
        TextWatcher groupNameWatcher = new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                    int before, int count) {

                String temp;
                temp = s.toString().trim();

                // A name of only spaces counts as empty, so the okay button is disabled for it.
                if (temp.length() == 0) {
                    mAddGoupDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                            .setEnabled(false);

                } else if (temp.length() > 0) {
                    mAddGoupDialog
                            .getButton(DialogInterface.BUTTON_POSITIVE)
                            .setEnabled(true);

                    // The previous toast is cancelled before a new one is built, so at most one
                    // length toast shows at a time.
                    if (mToast != null) {
                        mToast.cancel();
                    }
                    // MAX_EDITTEXT_LENGTH - 1, that is 49, is passed as the limit; a toast is
                    // shown only when the helper returns one.
                    mToast = EmailToast.maxTextToastPopup(s, start, before, count,
                            MAX_EDITTEXT_LENGTH - 1, groupNameText, mContext);

                    if (mToast != null) {
                        mToast.show();
                    }
                }

            }
        };

        groupNameText.addTextChangedListener(groupNameWatcher);
        mAddGoupDialog.show();

        // Set the soft keyboard type.
        // WINDOW_SOFT_INPUT_STATE_ALWAYS_VISIBLE setting tells system that
        // soft keyboards should be displayed when normal navigation would
        // bring focus to EditText object.

        mAddGoupDialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        // Bring up keyboard forcefully
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.showSoftInput(groupNameText, InputMethodManager.SHOW_FORCED);

        // The button exists only after show, so it is disabled here rather than in the builder.
        Button button = mAddGoupDialog.getButton(DialogInterface.BUTTON_POSITIVE);

        button.setEnabled(false);
    }

    /**
     * Inserts a single group membership row for mSelectedContactId in one batch; a RemoteException
     * or OperationApplicationException is printed and the address is left out of the group.
     */
    private void saveGroups(String GroupName) {
        // do save with group Name
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        Builder builder = ContentProviderOperation.newInsert(Uri.withAppendedPath(
                ContactsContract.Data.CONTENT_URI, "group_membership"));

        // The membership is keyed by the contact id and the group title, not a group row id, which
        // is why the localized title was converted back to its raw form first.
        ContentValues values = getInsertValue(mSelectedContactId, GroupName);
        builder.withValues(values);
        operations.add(builder.build());

        try {
            getContentResolver().applyBatch("com.android.contacts", operations);

        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException o) {
            o.printStackTrace();
        }
    }

    /**
     * The rawID argument is stored in the CONTACT_ID column, so callers pass the aggregated
     * contact id held in mSelectedContactId.
     */
    private ContentValues getInsertValue(long rawID, String title) {
        ContentValues values = new ContentValues();
        values.put(Groups.ACCOUNT_NAME, "vnd.sec.contact.agg.account_name");
        values.put(Groups.ACCOUNT_TYPE, "vnd.sec.contact.agg.account_type");
        values.put(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
        values.put(Groups.TITLE, title);
        values.put(GroupMembership.CONTACT_ID, rawID);
        values.put(GroupMembership.DATA1, -1); // if -1, not insert into group
                                               // array.

        return values;
    }

    /**
     * Returns the contact id of the first Data row whose data1 equals the given text, or -1 when
     * none matches, and also stores a found id in mSelectedContactId.
     */
    private long isExistContact(String emailData) {
        // The filter uses the generic data1 column without a mimetype, so a phone number row
        // matches as well as an email row; that is why the SMS path can use this check too.
        String where = Email.DATA1 + "=" + DatabaseUtils.sqlEscapeString(emailData);
        long contact_id = -1;
        Cursor cursor = getContentResolver().query(
                ContactsContract.Data.CONTENT_URI, new String[] {
                        ContactsContract.Data.CONTACT_ID, ContactsContract.Data.DATA1
                },
                where, null, null);
        cursor.moveToFirst();

        try {
            // A count of zero leaves contact_id at -1 and mSelectedContactId unchanged, so the
            // caller then creates a contact.
            if (cursor.getCount() > 0) {
                contact_id = cursor.getLong(cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));
                mSelectedContactId = contact_id;
            }
        } catch (Exception e) {
            Log.e("Email/SelectGroup isExistContact", e.toString());
        } finally {
            cursor.close();
        }

        return contact_id;
    }

    /**
     * Returns the text between "[MOBILE:" and the next "]", or null when the address is null or
     * has no "[MOBILE:" marker; for "Jo [MOBILE:12345]" the marker starts at 3, the number at 3 +
     * 8 = 11 and the "]" is at 16, giving "12345".
     */
    public String parsePhoneNumberFromAddress(String address) {
        String phoneNumber = null;
        if (address == null) {
            return phoneNumber;
        }
        String delimiter = "[MOBILE:";
        int delimiterLength = delimiter.length();
        int state = address.indexOf(delimiter);
        if (state < 0) {
            return phoneNumber;
        }

        String endFlag = "]";
        // The search for "]" starts after the marker, so a "]" earlier in the text is not taken as
        // the end.
        int endFlagState = address.indexOf(endFlag, state + delimiterLength);

        phoneNumber = address.substring(state + delimiterLength, endFlagState);

        return phoneNumber;
    }

    /**
     * Creates a raw contact plus an optional phone or email row and an optional name row in one
     * batch, then looks up the aggregated contact id of the new raw contact and stores it in
     * mSelectedContactId for saveGroups.
     */
    private void insertContact(String emailAddr, String emailName) {
        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
        StringBuilder stringBuilder = new StringBuilder();
        int rawContactIdIndex = 0;
        String rawContactId = null;
        String[] selectionArgs = null;

        // Create a new raw contact first.
        rawContactIdIndex = operationList.size();

        Builder builder = ContentProviderOperation.newInsert(RawContacts.CONTENT_URI);
        builder.withValue(RawContacts.ACCOUNT_NAME, "vnd.sec.contact.phone");
        builder.withValue(RawContacts.ACCOUNT_TYPE, "vnd.sec.contact.phone");
        operationList.add(builder.build());

        // add email or phone data
        if (!TextUtils.isEmpty(emailAddr)) {
            builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
            // The back reference to index 0 fills in the raw contact id from the first operation's
            // result, since the id is not known until the batch runs.
            builder.withValueBackReference(
                    StructuredName.RAW_CONTACT_ID, rawContactIdIndex);
            if (bIsSMS == true) {
                builder.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
                builder.withValue(Phone.TYPE, Phone.TYPE_MOBILE);
                builder.withValue(Phone.DATA1, emailAddr);
            } else {
                builder.withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
                builder.withValue(Email.TYPE, Email.TYPE_HOME);
                builder.withValue(Email.DATA1, emailAddr);
            }

            operationList.add(builder.build());
        }

        if (emailName != null) {
            // add display name
            builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);

            builder.withValueBackReference(
                    StructuredName.RAW_CONTACT_ID, rawContactIdIndex);
            builder.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
            builder.withValue(StructuredName.DISPLAY_NAME, emailName);

            operationList.add(builder.build());
        }
        try {
            ContentProviderResult[] mResult = getContentResolver().applyBatch(
                    "com.android.contacts", operationList);
            // The raw contact insert is at index 0, so its result URI carries the new raw contact
            // id, which becomes the single selection argument.
            rawContactId = String.valueOf(ContentUris
                    .parseId(mResult[rawContactIdIndex].uri));
            selectionArgs = new String[] {
                    rawContactId
            };

        } catch (RemoteException e) {
            Log.e("insertContact", String.format("%s: %s", e.toString(), e.getMessage()));
        } catch (OperationApplicationException e) {
            Log.e("insertContact", String.format("%s: %s", e.toString(), e.getMessage()));
        }

        stringBuilder.setLength(0);
        stringBuilder.append("_id IN(");

        // One '?' is added per selection argument, so a single id gives "_id IN(?)".
        if (selectionArgs != null) {
            for (int i = 0; i < selectionArgs.length; i++) {
                if (i != 0)
                    stringBuilder.append(',');

                stringBuilder.append('?');
            }
        }

        stringBuilder.append(')');

        // The raw contact row gives its CONTACT_ID, the aggregated contact that isExistContact and
        // the membership insert also work with.
        Cursor cursor = getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
                new String[] {
                        RawContacts.CONTACT_ID
                }, stringBuilder.toString(), selectionArgs, null);
        try {
            cursor.moveToFirst();
            mSelectedContactId = cursor.getLong(0);
        } finally {
            cursor.close();
        }
    }

    /**
     * A dialog still showing is dismissed before the activity is torn down, so it does not outlive
     * its window.
     */
    @Override
    public void onDestroy() {
        if (mAddGoupDialog != null && mAddGoupDialog.isShowing()) {
            mAddGoupDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Any denied entry counts the whole request as denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        boolean granted = true;

        for (int i=0; i<grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                granted = false;
                break;
            }
        }

        Log.d("SelectGroup", "onRequestPermissionsResult - requestCode, granted" + requestCode + granted);

        switch (requestCode) {
            case 1: {
                if (granted) {
                    // init runs only if onCreate deferred it, so a grant at any other time does
                    // not rebuild the screen twice.
                    if (mTypeOfPermission == 0) {
                        init();
                    }
                    mTypeOfPermission = -1;
                } else {
                    Log.d("SelectGroup", "onRequestPermissionsResult - permissions were denied");
                    finish();
                    mTypeOfPermission = -1;
                }
                return;
            }
        }
    }

    /**
     * Row layout that makes the list's single choice mode drive the row's radio button; each
     * Checkable call is passed to the RadioButton with id group_item_btn, and without one the row
     * reports unchecked and ignores changes.
     */
    public static class GroupItemView
            extends RelativeLayout
            implements Checkable
    {
        public GroupItemView(final Context context, final AttributeSet attrs)
        {
            super(context, attrs);
        }

        public boolean isChecked()
        {
            RadioButton check = findRadioButton();
            return (check != null) ? check.isChecked() : false;
        }

        public void setChecked(final boolean isChecked)
        {
            RadioButton check = findRadioButton();
            if (check != null) {
                check.setChecked(isChecked);
            }
        }

        public void toggle()
        {
            RadioButton check = findRadioButton();
            if (check != null) {
                check.toggle();
            }
        }

        /**
         * Returns null when the view with that id is missing or is not a RadioButton.
         */
        private RadioButton findRadioButton()
        {
            View check = findViewById(R.id.group_item_btn);
            if ((check != null) && check instanceof RadioButton) {
                check = (RadioButton) check;
            } else {
                check = null;
            }

            return (RadioButton) check;
        }
    }

    /**
     * Holds the same list object that SelectGroup changes, so notifyDataSetChanged after an add is
     * enough to show the new row.
     */
    private class GroupListAdapter extends ArrayAdapter<String> {

        private ArrayList<String> items;

        public GroupListAdapter(Context context, int textViewResourceId,
                ArrayList<String> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        /**
         * Reuses convertView when given and inflates group_list_item otherwise; a null title
         * leaves a reused row showing its old text.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.group_list_item, null);
            }
            String gp = items.get(position);
            if (gp != null) {
                TextView groupName = (TextView) v.findViewById(R.id.group_item_title);
                if (!EmailFeature.IsBlackTheme()) {
                    groupName.setTextColor(Color.BLACK);
                }
                RadioButton check = (RadioButton) v.findViewById(R.id.group_item_btn);
                if (groupName != null) {
                    groupName.setText(gp);
                }
                // The radio button is made non-clickable so a tap goes to the row, letting the
                // list run onItemClick and manage the checked state.
                if (check != null) {
                    check.setClickable(false);
                }
            }
            return v;
        }
    }

    /**
     * Saves large recipient lists off the UI thread: onPreExecute converts the chosen title and
     * shows a progress dialog, doInBackground runs the same per-address steps as saveToContact,
     * and onPostExecute finishes the activity on success.
     */
    private class SaveToContactTask extends AsyncTask<Void, Void, Boolean> {
        ProgressDialog mDialog;

        public SaveToContactTask() {
        }

        /**
         * Runs on the UI thread before doInBackground, so the title is converted to its raw
         * English form before any membership row is written.
         */
        @Override
        protected void onPreExecute() {
            // Convert mSelectedGroupName to default (english).
            if (getString(R.string.message_compose_group_name_family).equals(mSelectedGroupName)) {
                mSelectedGroupName = "Family";
            } else if (getString(R.string.message_compose_group_name_friends).equals(
                    mSelectedGroupName)) {
                mSelectedGroupName = "Friends";
            } else if (getString(R.string.message_compose_group_name_co_workers).equals(
                    mSelectedGroupName)) {
                mSelectedGroupName = "Coworkers";
            }
            mDialog = new ProgressDialog(mContext);
            mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mDialog.setMessage(mContext.getString(R.string.mailbox_popup_body));
            mDialog.show();
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            // The maximum is the total address count, while progress advances only for addresses
            // that are non-null and non-empty.
            mDialog.setMax(rpAddressList.size());
        }

        /**
         * Any exception stops the loop and returns false, so addresses after the failing one are
         * not saved.
         */
        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                int size = rpAddressList.size();
                for (int i = 0; i < size; i++) {
                    String address = rpAddressList.get(i);
                    if (bIsSMS == true) {
                        address = parsePhoneNumberFromAddress(address);
                    }
                    if (address != null && address.equals("") == false) {
                        if (isExistContact(address) == -1) {
                            if (rpPersonalList != null && rpPersonalList.get(i) != null) {
                                insertContact(address, rpPersonalList.get(i).split("@")[0]);
                            } else {
                                insertContact(address, null);
                            }
                        }
                        saveGroups(mSelectedGroupName);
                        // The count advances once per saved address, after its membership insert.
                        if (mDialog != null) {
                            mDialog.setProgress(++mProgress);
                        }
                    }
                }
                return true;
            } catch (Exception e) {
                Log.e("SelectGroup", "SaveToContactTask error");
                e.printStackTrace();
            }
            return false;

        }

        /**
         * On false the activity stays open with the group list; the dialog is dismissed in both
         * cases.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            try {
                if (result) {
                    finish();
                }
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
