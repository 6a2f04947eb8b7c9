/*
 * Shows and saves per-contact settings: two black-list checkboxes, one for mail from the contact
 * and one for mail to the contact, plus an entry that opens the contact's card. After the activity
 * is created, initData either queries the stored row by id or, for a negative id, resolves the
 * owning account's address. Both paths run a LocalTask in the background, then call setViewData,
 * which fills the checkboxes and keeps two ContactUnit snapshots. In onStop, saveContact rebuilds
 * the black-list bits from the checkboxes and runs an insert or update task, which also passes the
 * old and new bits to ContactHelper.filterBlackMessage.
 */
package com.velberia.mail.compose;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import com.android.email.R;
import com.android.email.activity.setup.AccountSettingsUtils;
import com.android.emailcommon.provider.Account;
import com.velberia.email.provider.ContactContent;
import com.velberia.email.provider.ContactProvider;
import com.velberia.email.statistics.KingsoftAgent;
import com.velberia.log.utils.LogUtils;
import com.android.email.ContactInfo;
import com.android.email.browse.ConversationCursor;
import com.android.email.ui.ContactLoaderCallbacks;
import com.velberia.mail.ui.CustomQuickContactBadge;
import com.android.email.utils.AccountUtils;
import com.velberia.mail.utils.ContactHelper;
import com.norvavio.mail.appcompat.app.PreferenceFragment;

import java.util.ArrayList;

public class ContactEditFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    private static final boolean USE_VIP = false;
    private CheckBoxPreference mUnreadTopPreference;
    private CheckBoxPreference mSetVipPreference;
    private CheckBoxPreference mPopupTipsPreference;
    private CheckBoxPreference mBlackListFromPreference;
    private CheckBoxPreference mBlackListReceivePreference;

    private int mContactId;
    private boolean mIsCombine = false;
    private long mAccountID = -1L;
    private String mContactName;
    private String mEmailAddress;

    private int mUnread2Top;
    private int mPop;
    private int mBlackList;
    private String mAccountEmail;
    /**
     * Set by the QUERY_ACCOUNT task from mAccountID; null when no account with that id is found.
     */
    private Account mFromAccount ;

    /**
     * Account address passed by the caller, used when the account lookup returns nothing.
     */
    private String mRealAccountStr ;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts here, after onCreatePreferences has created the checkboxes, because
        // setViewData writes to them.
        initData();
    }


    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);
        setPreferencesFromResource(R.xml.contact_edit, rootKey);
        // The casts require the XML to declare these keys as CheckBoxPreference and
        // PreferenceScreen; any other type throws ClassCastException.
        mBlackListFromPreference = (CheckBoxPreference) findPreference(ContactEditActivity.CONTACT_EDIT_BLACK_LIST_FROM);
        mBlackListReceivePreference = (CheckBoxPreference) findPreference(ContactEditActivity.CONTACT_EDIT_BLACK_LIST_RECEIVE);
        mBlackListFromPreference.setOnPreferenceChangeListener(this);
        mBlackListReceivePreference.setOnPreferenceChangeListener(this);
        PreferenceScreen set_phone_contact_pre = (PreferenceScreen) findPreference(ContactEditActivity.CONTACT_SET_PHONE_CONTACT);
        set_phone_contact_pre.setOnPreferenceClickListener(this);
    }


    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        final String key = preference.getKey();
        boolean value = (Boolean) newValue;
        if (ContactEditActivity.CONTACT_EDIT_BLACK_LIST_FROM.equals(key) ||ContactEditActivity.CONTACT_EDIT_BLACK_LIST_RECEIVE.equals(key) ) {
            return true;
        }
        return false;
    }

    private void initData() {
        Bundle bundle = getArguments();
        mContactId = bundle.getInt("_id", -1);
        mIsCombine = bundle.getBoolean(ContactEditActivity.IS_COMBINE, false);
        // A negative id means there is no stored row, so there is nothing to query by id.
        if (mContactId < 0) {
            createTheNewContactInfo(bundle);
            return;
        }
        LocalTask localTask = new LocalTask(getContext(), LocalTask.QUERY_TASK);
        localTask.execute();
    }

    private void createTheNewContactInfo(Bundle bundle) {
        mEmailAddress = bundle.getString("email");
        mAccountID = bundle.getLong(ContactEditActivity.ACCOUNT_ID, -1L);
        // Without an account id the new contact cannot be tied to an account address, so the
        // screen closes.
        if (mAccountID == -1L) {
            getActivity().finish();
            return;
        }
        mContactName = bundle.getString("name");
        if (TextUtils.isEmpty(mContactName) ) {
            mContactName = AccountSettingsUtils.getUsername(mEmailAddress);
        }
        mRealAccountStr = bundle.getString(ContactEditActivity.REAL_ACCOUNT_STR) ;
        //由account_id查询到真实的邮箱地址
        new LocalTask(getContext(), LocalTask.QUERY_ACCOUNT).execute();
    }

    /**
     * onStop also runs when the app goes to the background, so edits are written then too, not
     * only when the screen closes.
     */
    @Override
    public void onStop() {
        saveContact();
        super.onStop();
    }

    private void saveContact( ) {
        // mNewContact is null until setViewData has run, so stopping before the background load
        // finishes saves nothing.
        if (mNewContact == null)
            return;
        // The value is rebuilt from NORMAL on each save. For example, with both boxes checked it
        // becomes NORMAL | BLACK_FROM | BLACK_RECIPIENT, and with none checked it stays NORMAL.
        mNewContact.setBlackList(ContactContent.ContactValue.NORMAL);
        if (mBlackListFromPreference.isChecked()) {
            mNewContact.setBlackList(mNewContact.getBlackList() | ContactContent.ContactValue.BLACK_FROM);
        }
        if (mBlackListReceivePreference.isChecked()) {
            mNewContact.setBlackList(mNewContact.getBlackList() | ContactContent.ContactValue.BLACK_RECIPIENT);
        }

        // A stored contact whose settings did not change is not written, while an id of -1 always
        // leads to an insert.
        if (mContactId != -1 && mOldContact.equals(mNewContact)) {
            return;
        }

        // After a successful insert the task sets mContactId to the new row id, so later stops
        // update that row.
        int task = mContactId == -1 ? LocalTask.INSERT_TASK : LocalTask.UPDATE_TASK;
        new LocalTask(getContext(), task).execute();

    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        final String key = preference.getKey();
        if (ContactEditActivity.CONTACT_SET_PHONE_CONTACT.equals(key)) {
            // A statistics event is recorded before the card opens.
            KingsoftAgent.onEventHappened("WPSMAIL_MC06");
            showQuickContact();
            return true;
        }
        return false;
    }

    private void showQuickContact() {
        View view = getView() ;
        if ( view == null){
            return;
        }
        // The badge lives in the fragment's layout and is used only to open the card, by clicking
        // it from code.
        CustomQuickContactBadge badge = (CustomQuickContactBadge) view.findViewById(R.id.contact_edit_contact_badge);
        if (badge == null) {
            LogUtils.w(LogUtils.TAG, "find view quick contact badge is null`");
            return;
        }
        ContactLoaderCallbacks contactLoaderCallbacks = new ContactLoaderCallbacks(getContext());
        // Uses the phone contact's URI when one is found for the address; otherwise the badge is
        // given the address itself.
        ContactInfo info = contactLoaderCallbacks.getContactInfo(mEmailAddress);
        Uri uri = null;
        if (info != null)
            uri = info.uri;
        if (uri == null) {
            badge.assignContactFromEmail(mEmailAddress, true);
        } else {
            badge.assignContactUri(uri);
        }
        badge.performClick();
    }

    private void setViewData(ContactUnit contact, String contactName, String contactEmail, String account_email){
        mContactName = contactName;
        mEmailAddress = contactEmail;
        mAccountEmail = account_email;
        // When the contact is the account's own address, ignoring case, both black-list boxes are
        // disabled.
        if (mAccountEmail.equalsIgnoreCase(mEmailAddress)) {
            mBlackListFromPreference.setEnabled(false);
            mBlackListReceivePreference.setEnabled(false);
        }
        // Two separate objects, so changing mNewContact in saveContact leaves the loaded state in
        // mOldContact for comparison.
        mOldContact = new ContactUnit(contact.mUnread2Top, contact.mSetPop, contact.mSetBlackList);
        mNewContact = new ContactUnit(contact.mUnread2Top, contact.mSetPop, contact.mSetBlackList);
        if (getActivity() instanceof ContactEditActivity){
            ContactEditActivity activity = (ContactEditActivity) getActivity() ;
            activity.setTitle(mContactName + " " + mEmailAddress );
        }
        // The switch matches whole values, so any combination not listed falls to default and
        // unchecks both boxes. A from-only entry for the account's own address is shown unchecked.
        switch (contact.mSetBlackList) {
            case ContactContent.ContactValue.BLACK_FROM:
                if (mAccountEmail.equalsIgnoreCase(mEmailAddress)) {
                    mBlackListFromPreference.setChecked(false);
                } else
                    mBlackListFromPreference.setChecked(true);
                mBlackListReceivePreference.setChecked(false);
                break;

            case ContactContent.ContactValue.BLACK_RECIPIENT:
                mBlackListFromPreference.setChecked(false);
                mBlackListReceivePreference.setChecked(true);
                break;
            case ContactContent.ContactValue.BLACK_FROM | ContactContent.ContactValue.BLACK_RECIPIENT:
                mBlackListFromPreference.setChecked(true);
                mBlackListReceivePreference.setChecked(true);
                break;
            // This case sets only the from box and leaves the receive box as it was.
            case 4:
                mBlackListFromPreference.setChecked(false);
                break;
            case ContactContent.ContactValue.NORMAL:
            default:
                mBlackListFromPreference.setChecked(false);
                mBlackListReceivePreference.setChecked(false);
                break;

        }
    }


    /**
     * mOldContact holds the last loaded or saved settings, and mNewContact holds the ones being
     * edited.
     */
    private ContactUnit mOldContact;
    private ContactUnit mNewContact;

    /**
     * Each instance does one job chosen by mType: the provider work runs in doInBackground, and
     * the UI follow-up runs in onPostExecute on the main thread. Only QUERY_TASK returns a cursor;
     * the other jobs return null.
     */
    private class LocalTask extends AsyncTask<Void, Void, Cursor>{
        private static final int QUERY_TASK = 0;
        private static final int UPDATE_TASK = 1;
        private static final int INSERT_TASK = 2;

        private static final int QUERY_ACCOUNT = 3 ;


        private Context mContext;
        private int mType;

        public LocalTask(Context context, int type){
            mContext = context;
            mType = type;
        }

        @Override
        protected Cursor doInBackground(Void... params) {
            ContentResolver cr;
            switch (mType) {
                case QUERY_TASK:
                    cr = mContext.getContentResolver();
                    // The open cursor is handed to onPostExecute, which closes it.
                    Cursor cursor = cr.query(ContactProvider.CONTENT_URI, ContactContent.ContactColumns.CONTACT_PROJECTION, "_id=" +mContactId, null, null);
                    return cursor;
                case INSERT_TASK:
                    ArrayList<ContentProviderOperation> insertList = new ArrayList<ContentProviderOperation>();
                    ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactProvider.CONTENT_URI);
                    // The new row holds the edited settings, the contact and account addresses in
                    // lower case, the name, and the current time in both timestamp columns.
                    ContentValues values = mNewContact.toValues();
                    values.put("email", mEmailAddress.toLowerCase());
                    values.put("name", mContactName);
                    values.put("myemail", mAccountEmail.toLowerCase());
                    long time = System.currentTimeMillis();
                    values.put("lastTimestamp", time);
                    values.put("timeStamp", time);
                    builder.withValues(values);
                    insertList.add(builder.build());
                    if (!insertList.isEmpty()) {
                        try {
                            cr = mContext.getContentResolver();
                            // If the batch throws, updateBlackStatus and the id assignment are
                            // skipped, so mContactId stays -1 and the next save tries another
                            // insert.
                            ContentProviderResult[] results = cr.applyBatch(ContactProvider.AUTHORITY, insertList);
                            updateBlackStatus();
                            mContactId = (int) ContentUris.parseId(results[0].uri);
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                        insertList.clear();
                    }
                    return null;

                case UPDATE_TASK:
                    String where = "_id=" + mContactId;
                    String[] whereArgs = null;
                    // In combined mode the update targets every row with the same name, not one
                    // id, and the name is bound as an argument.
                    if (mIsCombine){
                        where = "name= ?" ;
                        whereArgs = new String[]{String.valueOf(mContactName)};
                    }
                    cr = mContext.getContentResolver();
                    cr.update(ContactProvider.CONTENT_URI, mNewContact.toValues(), where, whereArgs);

                    // Statistics events fire only when the black-list value changed: one event
                    // when it returns to NORMAL, and otherwise one for each bit newly turned on.
                    if (mNewContact.mSetBlackList != mOldContact.mSetBlackList) {
                        if (mNewContact.mSetBlackList == ContactContent.ContactValue.NORMAL) {
                            KingsoftAgent.onEventHappened("WPSMAIL_MC0D");
                        } else {
                            if ((mOldContact.mSetBlackList & ContactContent.ContactValue.BLACK_FROM) == 0 && (mNewContact.mSetBlackList & ContactContent.ContactValue.BLACK_FROM) != 0) {
                                KingsoftAgent.onEventHappened("WPSMAIL_MC0C");
                            }
                            if ((mOldContact.mSetBlackList & ContactContent.ContactValue.BLACK_RECIPIENT) == 0 && (mNewContact.mSetBlackList & ContactContent.ContactValue.BLACK_RECIPIENT) != 0) {
                                KingsoftAgent.onEventHappened("WPSMAIL_MC10");
                            }
                        }
                    }
                    updateBlackStatus();
                    return null;

                case QUERY_ACCOUNT:
                    // Loaded on the background thread; onPostExecute reads the result.
                    mFromAccount = Account.restoreAccountWithId(mContext, mAccountID) ;
                    return null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Cursor cursor) {
            switch (mType){
                case QUERY_TASK:
                    // Only the first row is used, and its columns are read by position, so these
                    // indexes must follow the order of CONTACT_PROJECTION.
                    if (cursor != null && cursor.moveToNext()) {
                        int unread2top = cursor.getInt(15);
                        int pop = cursor.getInt(16);
                        int blackList = cursor.getInt(3);
                        ContactUnit contact = new ContactUnit(unread2top, pop, blackList);
                        String contact_name = cursor.getString(1);
                        String contact_email = cursor.getString(2);
                        String account = cursor.getString(10);
                        ContactEditFragment.this.setViewData(contact, contact_name, contact_email, account);
                    }
                    break;
                case QUERY_ACCOUNT: {
                    String accountEmail;
                    // Falls back to the caller's account string, and closes the screen when
                    // neither source gives an address.
                    if (mFromAccount == null) {
                        if (TextUtils.isEmpty(mRealAccountStr)) {
                            getActivity().finish();
                            return;
                        }
                        accountEmail = mRealAccountStr;
                    } else {
                        accountEmail = mFromAccount.getEmailAddress();
                    }
                    // A contact that is not yet stored starts with every setting at zero.
                    ContactEditFragment.this.setViewData(new ContactUnit(0,0,0), mContactName, mEmailAddress, accountEmail);
                    break;
                }
                case UPDATE_TASK:
                case INSERT_TASK:
                    // The new state becomes the baseline, so the next onStop writes only if
                    // something changed again.
                    mOldContact = new ContactUnit(mNewContact.mUnread2Top, mNewContact.mSetPop, mNewContact.mSetBlackList);
                    break;
            }
            if (cursor != null)
                cursor.close();
            // Listeners are notified after every task type, including plain queries.
            ConversationCursor.notifyAllListenerDataChanged();
        }


        /**
         * Builds at most one operation per account through ContactHelper.filterBlackMessage, from
         * the contact address and the old and new black-list bits, skipping null results. In
         * combined mode it walks the accounts from index 1 onward; otherwise it uses this
         * account's address. A failed batch is only logged.
         */
        private void updateBlackStatus(){
            ArrayList<ContentProviderOperation> operationList = new ArrayList<>() ;
            ContentResolver resolver = mContext.getContentResolver();
            if (mIsCombine){
                com.android.email.providers.Account[] accounts = AccountUtils.getAccounts(mContext);
                for ( int i = 1 ; i < accounts.length ;i++){
                    com.android.email.providers.Account account = accounts[i];
                    String localAccount = account.getAccountManagerAccount().name;
                    ContentProviderOperation operation = ContactHelper.filterBlackMessage(mContext, mEmailAddress,localAccount,mOldContact.mSetBlackList,mNewContact.mSetBlackList) ;
                    if (operation != null){
                        operationList.add(operation) ;
                    }
                }
            } else{
                ContentProviderOperation operation = ContactHelper.filterBlackMessage(mContext, mEmailAddress,mAccountEmail,mOldContact.mSetBlackList,mNewContact.mSetBlackList) ;
                if (operation != null){
                    operationList.add(operation) ;
                }
            }
            if (!operationList.isEmpty()) {
                try {
                    resolver.applyBatch(ContactProvider.AUTHORITY, operationList);
                } catch (Exception e) {
                    LogUtils.w(LogUtils.TAG, "UPDATE_TASK error and mIsCombine is " + mIsCombine);
                }
                operationList.clear();
            }
        }
    }

    /**
     * Snapshot of the three stored settings, used to detect changes and to build update values.
     */
    private class ContactUnit {

        private int mUnread2Top;
        private int mSetPop;
        private int mSetBlackList;

        public ContactUnit(int unread2Top, int setPop, int setBlackList) {
            mUnread2Top = unread2Top;
            mSetPop = setPop;
            mSetBlackList = setBlackList;
        }

        public void setUnread2Top(int unread2Top) {
            mUnread2Top = unread2Top;
        }

        public void setPop(int pop) {
            mSetPop = pop;
        }

        public void setBlackList(int blackList) {
            mSetBlackList = blackList;
        }
        public int getBlackList(){
            return mSetBlackList ;
        }

        /**
         * Takes a ContactUnit parameter, so it overloads Object.equals rather than overriding it,
         * and compares the three fields one by one.
         */
        public boolean equals(ContactUnit newContact) {
            if (newContact == null)
                return false;
            if (this.mUnread2Top != newContact.mUnread2Top)
                return false;
            if (this.mSetPop != newContact.mSetPop)
                return false;
            if (this.mSetBlackList != newContact.mSetBlackList)
                return false;
            return true;
        }

        /**
         * Column names written on both insert and update.
         */
        ContentValues toValues() {
            ContentValues values = new ContentValues();
            values.put("unread2top", mUnread2Top);
            values.put("pop", mSetPop);
            values.put("blacklist", mSetBlackList);
            return values;
        }
    }
}
