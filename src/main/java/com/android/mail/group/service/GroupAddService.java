/*
 * Adds a batch of email addresses to one contact group from a background IntentService.
 * onHandleIntent checks and lowercases the incoming addresses, then setGroupMember runs a
 * GroupContactsLoader whose cursor merges three sources: email rows of contacts already in the
 * group, matching contacts outside it, and placeholder rows with negative ids for addresses that
 * no contact holds. The worker thread blocks on a latch until the load listener turns that cursor
 * into Member objects and hands them to saveToDatabase. callDatabaseOperation then sorts the
 * members into a removal pass, new membership rows for existing raw contacts, and brand-new
 * contacts that carry the address and the group membership. State passes between these steps
 * through instance fields that are set before the load starts.
 */
package com.android.mail.group.service;

import android.app.IntentService;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Log;

import com.android.baseutils.LogUtils;
import com.huawei.emailcommon.utility.HwUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

/**
 * IntentService handles queued intents one at a time on its worker thread. The fields below are
 * reset for each intent and later read from the loader's background thread and from the load
 * listener, so the latch in setGroupMember keeps one intent's load from overlapping the next.
 */
public class GroupAddService extends IntentService {
    /**
     * Target group row id. Only values above zero get past the check in onHandleIntent.
     */
    private long mGroupId;
    /**
     * Requested addresses, lowercased with Locale.US and kept in intent order. Its indexes line up
     * with mEmailDisplayNameList, which createNewContactWithGroup depends on.
     */
    private ArrayList<String> mEmailList = new ArrayList<String>();
    /**
     * Display names parallel to the raw email list, one per address. Replaced by each intent.
     */
    private ArrayList<String> mEmailDisplayNameList = null;
    /**
     * Members built by the load listener from the merged cursor and passed to saveToDatabase.
     * Cleared for each intent.
     */
    private ArrayList<Member> mEmailMembersList = new ArrayList<Member>();

    /**
     * Columns requested from the Data table. Phone.NUMBER resolves to the generic data1 column,
     * which is also the address column of email rows, so the Email.DATA1 lookups below find it.
     */
    private final String[] CONTACT_PROJECTION_EMAIL_ADD_GROUP =
        {Data.CONTACT_ID, Contacts.DISPLAY_NAME, Contacts.CONTACT_PRESENCE,
                Contacts.CONTACT_STATUS, Contacts.PHOTO_ID, Contacts.PHOTO_THUMBNAIL_URI,
                Contacts.LOOKUP_KEY, Contacts.SORT_KEY_PRIMARY, "name_raw_contact_id",
                Contacts.TIMES_CONTACTED, Phone.NUMBER, Data.RAW_CONTACT_ID,
                Contacts.STARRED};

    /**
     * The same columns in the same order, plus is_present_in_group. Index i of a query row
     * therefore maps to index i of a merged row for every column except the last.
     */
    private String[] CONTACT_PROJECTION_EMAIL_ADD_GROUP_MATRIX = { Data.CONTACT_ID,
        Contacts.DISPLAY_NAME, Contacts.CONTACT_PRESENCE, Contacts.CONTACT_STATUS,
        Contacts.PHOTO_ID, Contacts.PHOTO_THUMBNAIL_URI, Contacts.LOOKUP_KEY,
        Contacts.SORT_KEY_PRIMARY, "name_raw_contact_id",
        Contacts.TIMES_CONTACTED, Phone.NUMBER, Data.RAW_CONTACT_ID,
        Contacts.STARRED, "is_present_in_group"

    };

    public GroupAddService() {
        super("AddGroupService");
        // Makes the system redeliver the intent if the process dies before onHandleIntent returns,
        // so the group update is attempted again.
        setIntentRedelivery(true);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The -1 default fails the check below when the extra is missing.
        mGroupId = intent.getLongExtra("extra_group_id", -1);
       ArrayList<String> emaillist = intent.getStringArrayListExtra("email_list");
       mEmailDisplayNameList = intent.getStringArrayListExtra("email_displayname_list");

       // Both lists must be non-null, non-empty and of equal length, because a display name is
       // later looked up by the index of its address.
       if (mGroupId <= 0 || emaillist == null || emaillist.size() <= 0 ||
               mEmailDisplayNameList == null || (emaillist.size()
                       != mEmailDisplayNameList.size() )) {
           LogUtils.w("AddGroupService", "GroupId <= 0 or emaillist.size < 0 or " +
                   "emaillist.size != mEmailDisplayNameList.size, return" );
           return ;
       }

        // Clears state left from an earlier intent, since the same service instance handles every
        // queued intent.
        mEmailList.clear();
        mEmailMembersList.clear();
        int size = emaillist.size();
        for (int i = 0; i < size; i++) {
            // Lowercasing makes matching case-insensitive, both against lower(...) in the
            // selection and against the lowercased cursor values. A mixed-case address is stored
            // only in its lowercase form.
            mEmailList.add(emaillist.get(i).toLowerCase(Locale.US));
        }
        setGroupMember();
    }

    /**
     * Runs on the worker thread. It configures a fresh loader, starts it and waits; the listener
     * does the saving.
     */
    private void setGroupMember() {
        GroupContactsLoader loader = (new GroupContactsLoader(getApplicationContext()));

        configureUri(loader);
        configureProjection(loader);
        setSelectionAndSelectionArgs(loader);

        // Count of one. It is released once, at the end of the listener, after the save has run.
        final CountDownLatch loadDone = new CountDownLatch(1);
        // The load result arrives asynchronously through this callback, which is why the worker
        // waits on the latch below.
        loader.registerListener(1, new Loader.OnLoadCompleteListener<Cursor>() {
            @Override
            public void onLoadComplete(Loader<Cursor> loader, Cursor cursor) {
                // A null or empty result still reaches the save step below, with an empty member
                // list.
                if (null != cursor && cursor.moveToFirst() ){
                    try {
                        do {
                            // For placeholder rows this column holds a negative number (-1000,
                            // -1001, ...), which callDatabaseOperation treats as a contact still
                            // to be created.
                            long contactId = cursor.getLong(cursor
                                   .getColumnIndex(Data.CONTACT_ID));
                            String realName = cursor.getString(cursor
                             .getColumnIndex(Contacts.DISPLAY_NAME));
                               // The merged cursor stores a Boolean here. getString yields its
                               // text, "true" or "false", and parseBoolean turns that back into
                               // the flag.
                               String strIsPresentInGroup =cursor.getString(cursor
                                     .getColumnIndex("is_present_in_group"));

                            boolean bIsPresentInGroup =Boolean.parseBoolean(strIsPresentInGroup);
                            Member member = new Member(contactId, bIsPresentInGroup, realName);
                            mEmailMembersList.add(member);
                        } while (cursor.moveToNext());
                   } finally {
                       cursor.close();
                   }

                }
                // Runs even when the cursor was empty. With an empty list, nothing is removed,
                // inserted or created.
                saveToDatabase(getApplicationContext(), mGroupId, mEmailMembersList);
                // Drops any foreground state before the toast is shown.
                onCompleteOfEmailAddedInGroup();
                HwUtils.showToastShort(getApplicationContext(), com.android.email.R.string.group_add_service_0333);
                // Releases the waiting worker thread. It must come last so that onHandleIntent
                // returns only after the save has finished.
                loadDone.countDown();
            }
        });
        // Starts the asynchronous query. The merged cursor is built in loadInBackground.
        loader.startLoading();
        // Held until the load is handled; IntentService then stops with this intent's start id.
        try {
            loadDone.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag. The method then returns without waiting for the
            // listener to finish.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Adds group-aware post-processing to the Data query that the outer class configures. It reads
     * the outer fields mEmailList and mGroupId, so it must be started only after onHandleIntent
     * has set them.
     */
    public class GroupContactsLoader extends CursorLoader {
        public GroupContactsLoader(Context context) {
            super(context);
        }

        /**
         * super.loadInBackground runs the configured query, which returns matching addresses on
         * contacts outside the group. Its result is reshaped into the merged cursor, and
         * getAddEmailGroupCursor closes that base cursor.
         */
        @Override
        public Cursor loadInBackground() {
            Cursor aCursor = super.loadInBackground();
            Cursor newCursor = getAddEmailGroupCursor(getContext(), aCursor);
            return newCursor;
        }

        /**
         * Merges three sources in this order: email rows of contacts already in the group (flag
         * true); matching rows from aCursor for contacts outside it (flag false, skipped when the
         * address was already seen); and one placeholder row for each requested address found in
         * neither. For example, requests a and b, with a held by a group member and b held by
         * nobody, give a true row for a and a placeholder for b whose contact id is -1000.
         */
        public Cursor getAddEmailGroupCursor(Context context, Cursor aCursor) {
            Cursor cursor = null;
            StringBuilder aSelectionBuilder = new StringBuilder();
            ArrayList<String> aSelectionArgs = new ArrayList<String>();
            // Working copy. Each address seen in either cursor is removed once, and whatever is
            // left needs a new contact.
            ArrayList<String> emails = (ArrayList<String>) mEmailList.clone();
            // Lowercased addresses already emitted. The first row for an address wins, so group
            // members take precedence over outside contacts.
            HashSet<String> setToAvoidDuplicate = new HashSet<String>();

            // Selects email rows in the local phone account whose contact belongs to mGroupId.
            // Arguments are added in the same order as their placeholders.
            aSelectionBuilder.append(RawContacts.ACCOUNT_NAME +"=? AND ");
            aSelectionBuilder.append(RawContacts.ACCOUNT_TYPE +"=? AND ");
            aSelectionArgs.add("Phone");
            aSelectionArgs.add("com.android.huawei.phone");
            aSelectionBuilder.append(RawContacts.DATA_SET +" IS NULL" + " AND ");
            aSelectionBuilder.append(Data.MIMETYPE +"=?");
            aSelectionArgs.add(CommonDataKinds.Email.CONTENT_ITEM_TYPE);
            aSelectionBuilder.append(" AND ");
            aSelectionBuilder.append(Data.CONTACT_ID +" IN (");
            aSelectionBuilder.append("SELECT ");
            aSelectionBuilder.append(CommonDataKinds.GroupMembership.CONTACT_ID);
            aSelectionBuilder.append(" FROM view_data" + " WHERE ");
            aSelectionBuilder.append(Data.MIMETYPE +"=? AND ");
            aSelectionBuilder.append(Data.DATA1 +"=?)");
            aSelectionArgs.add(CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);
            aSelectionArgs.add(String.valueOf(mGroupId));

            // Orders the rows by data row id, newest first, so the latest data row for a repeated
            // address is the one kept.
            cursor = context.getContentResolver().query(
                    Data.CONTENT_URI,
                    CONTACT_PROJECTION_EMAIL_ADD_GROUP,
                    aSelectionBuilder.toString(),
                    aSelectionArgs.toArray(new String[0]),
                    Data._ID + " DESC");
            // Output cursor, whose columns follow the matrix projection.
            MatrixCursor newCursor = new MatrixCursor(CONTACT_PROJECTION_EMAIL_ADD_GROUP_MATRIX);
            // One array is refilled for every row, and each slot is written before each addRow.
            Object[] row = new Object[CONTACT_PROJECTION_EMAIL_ADD_GROUP_MATRIX.length];

            if (cursor != null && cursor.moveToFirst()) {
                try {
                  do{
                     // data1 holds the address on email rows.
                     int emailColIndex = cursor.getColumnIndex(CommonDataKinds.Email.DATA1);
                     String email = cursor.getString(emailColIndex).toLowerCase(Locale.US);
                     // remove(Object) drops only the first occurrence. If the request contains the
                     // same address twice and one contact holds it, one copy still reaches the
                     // placeholder step.
                     if (emails.contains(email)) {
                         emails.remove(email);
                     }
                     for (int i = 0; i < row.length; i++) {
                         if ("is_present_in_group".equals(
                                 CONTACT_PROJECTION_EMAIL_ADD_GROUP_MATRIX[i])) {
                             // Marks the row as a current group member. callDatabaseOperation
                             // neither removes nor re-inserts the membership of such a row.
                             row[i] = true;
                         } else if ("is_user_profile".equals(
                                 CONTACT_PROJECTION_EMAIL_ADD_GROUP_MATRIX[i])) {
                             row[i] = -1;
                         } else {
                             // Reading by index works because the first thirteen matrix columns
                             // mirror the query projection one for one.
                             row[i] = cursor.getString(i);
                         }
                     }
                     newCursor.addRow(row);
                     setToAvoidDuplicate.add(email);
                  } while (cursor.moveToNext());
                } finally {
                    cursor.close();
                }
            }
            // aCursor is the base query result, which is limited to contacts not yet in the group,
            // so every row added from it is flagged false.
            if (aCursor != null && aCursor.moveToFirst()) {
                try {
                    do {
                        int emailColIndex = aCursor.getColumnIndex(CommonDataKinds.Email.DATA1);
                        String email = aCursor.getString(emailColIndex).toLowerCase(Locale.US);
                        if (emails.contains(email)) {
                            emails.remove(email);
                        }
                        // Skips an address that the group query or an earlier row of this cursor
                        // has already emitted.
                        if (!setToAvoidDuplicate.contains(email)) {
                            for (int i = 0; i < row.length; i++) {
                                if ("is_present_in_group".equals(
                                        CONTACT_PROJECTION_EMAIL_ADD_GROUP_MATRIX[i])){
                                    row[i] = false;
                                } else if ("is_user_profile".equals(
                                        CONTACT_PROJECTION_EMAIL_ADD_GROUP_MATRIX[i])){
                                    row[i] = -1;
                                } else {
                                    // aCursor uses the same thirteen-column projection set by
                                    // configureProjection, so the index mapping holds here too.
                                    row[i] = aCursor.getString(i);
                                }
                            }
                            newCursor.addRow(row);
                        }
                        setToAvoidDuplicate.add(email);
                    } while (aCursor.moveToNext());
                } finally {
                    aCursor.close();
                }
            }
            // Placeholder ids count down from -1000, so each unmatched address gets its own
            // negative id. Three leftovers, for example, get -1000, -1001 and -1002.
            long aRawContactId = -1000;
            for (int j = 0, length = emails.size(); j < length; j++) {
                String email = emails.get(j);
                    for (int i = 0; i < row.length; i++) {
                        if ("display_name".equals(
                                CONTACT_PROJECTION_EMAIL_ADD_GROUP_MATRIX[i])){
                            // The address doubles as the display name. callDatabaseOperation
                            // passes it to createNewContactWithGroup, which uses it as the key
                            // into mEmailList.
                            row[i] = email;
                        } else if ("contact_status".equals(
                                CONTACT_PROJECTION_EMAIL_ADD_GROUP_MATRIX[i])){
                            row[i] = "";
                        } else if ("is_present_in_group".equals(
                                CONTACT_PROJECTION_EMAIL_ADD_GROUP_MATRIX[i])){
                            row[i] = false;
                        } else {
                            // Every other column, including contact_id and raw_contact_id, carries
                            // the negative placeholder id.
                            row[i] = aRawContactId;
                        }
                    }
                aRawContactId--;
                newCursor.addRow(row);
            }
            setToAvoidDuplicate.clear();
            return newCursor;
        }
    }

    /**
     * Data.CONTENT_URI returns one row per data item, so a contact with several matching addresses
     * yields several rows.
     */
    public void configureUri(CursorLoader loader) {
        loader.setUri(Data.CONTENT_URI);
    }

    /**
     * The merged cursor's index mapping depends on this exact projection.
     */
    public void configureProjection(CursorLoader loader) {
        loader.setProjection(CONTACT_PROJECTION_EMAIL_ADD_GROUP);
    }

    /**
     * Base selection for the loader. It picks email rows of non-deleted contacts whose lowercased
     * address is among the requests and whose contact is not yet in mGroupId.
     */
    public void setSelectionAndSelectionArgs(CursorLoader loader) {
        if (mEmailList == null) {
            LogUtils.w("AddGroupService", "setSelectionAndSelectionArgs mEmailList is null");
            return;
        }
        StringBuilder aSelectionBuilder = new StringBuilder();
        ArrayList<String> aSelectionArgs = new ArrayList<String>();
        if (TextUtils.isEmpty("Phone")
                || TextUtils.isEmpty("com.android.huawei.phone")) {
            aSelectionBuilder.append("1 == 0");
        } else {
           // Keeps only contacts that have at least one raw contact not marked deleted.
           aSelectionBuilder.append(Data.CONTACT_ID).append(" IN (").append("SELECT ")
            .append(RawContacts.CONTACT_ID).append(" FROM view_raw_contacts")
            .append(" WHERE ").append(RawContacts.DELETED).append("=0 ").append(")");
            // One placeholder per requested address; three addresses, for example, give "?,?,?".
            String emailsINStatement = TextUtils.join(",", Collections.nCopies(mEmailList.size(),
            "?"));
            // mGroupId is always positive when this method is reached from onHandleIntent.
            if (0 != mGroupId) {
                aSelectionBuilder.append(" AND ");
                aSelectionBuilder.append("lower(").append(CommonDataKinds.Email.DATA).append(")")
                .append(" IN(").append(emailsINStatement).append(")");
                aSelectionBuilder.append(" AND ").append(Data.MIMETYPE).append("=?");
                aSelectionBuilder.append(" AND ").append(Data.CONTACT_ID).append(" NOT IN (")
                .append("SELECT ").append(CommonDataKinds.GroupMembership.CONTACT_ID)
                .append(" FROM view_data" + " WHERE ").append(Data.MIMETYPE).append("=? ")
                .append("AND ").append(Data.DATA1).append("=?)");
                // Argument order must follow the placeholders: the addresses, the email type, the
                // membership type and the group id, then the three values for the count subquery.
                aSelectionArgs.addAll(mEmailList);
                aSelectionArgs.add(CommonDataKinds.Email.CONTENT_ITEM_TYPE);
                aSelectionArgs.add(CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);
                aSelectionArgs.add(String.valueOf(mGroupId));

                // The count subquery does not refer to the outer row. It holds whenever any data
                // row in view_data matches the account, the type, the MIME type and a null data
                // set.
                aSelectionBuilder.append(" AND ");
                //add constrain to get contact under specific account
                aSelectionBuilder.append("(select count(*) from view_data a where "
                        + "a." + RawContacts.ACCOUNT_NAME +"=? AND a." + RawContacts.ACCOUNT_TYPE
                        +"=? AND a." +Data.MIMETYPE+"=? AND " + RawContacts.DATA_SET +" IS NULL"
                        +") > 0");
                aSelectionArgs.add("Phone");
                aSelectionArgs.add("com.android.huawei.phone");
                aSelectionArgs.add(Email.CONTENT_ITEM_TYPE);
            }
             loader.setSelection(aSelectionBuilder.toString());
             loader.setSelectionArgs(aSelectionArgs.toArray(new String[0]));
        }
    }

    /**
     * One merged-cursor row, reduced to what the save step needs. A negative mContactId marks an
     * address with no contact, and in that case mDisplayName holds the address itself.
     */
    public static class Member {
        public long mContactId;
        public boolean mIsPresentInGroup;
        public String mDisplayName;

        public Member(long contactId, boolean isPresentInGroup, String displayName) {
            mContactId = contactId;
            mIsPresentInGroup = isPresentInGroup;
            mDisplayName = displayName;
        }
    }

    /**
     * Builds the intent that onHandleIntent expects, using the same extra keys. Returns null when
     * context is null, and the service ignores the intent unless both lists are the same length.
     */
    public static Intent createGroupAddedByEmailServiceIntent(final Context context,
            final long currentGroup, final ArrayList<String> emailIdList,
            final ArrayList<String> displayNameList) {
        Intent lIntent = null;
        if (null != context) {
            lIntent = new Intent(context, GroupAddService.class);
            lIntent.putExtra("extra_group_id", currentGroup);
            lIntent.putStringArrayListExtra("email_list", emailIdList);
            lIntent.putStringArrayListExtra("email_displayname_list", displayNameList);
        }
        return lIntent;
    }

    /**
     * Skips the save when the list or the context is null.
     */
    private void saveToDatabase(Context aContext, long aGroupId, ArrayList<Member> aEmailList) {
        if (null == aEmailList || aContext == null) {
            return;
        }
        callDatabaseOperation(aContext, aEmailList, aGroupId);
    }

    /**
     * Splits the members three ways. Negative ids become new contacts, members already in the
     * group are taken out of the removal copy, and every other existing contact gets a new
     * membership row.
     */
    private void callDatabaseOperation(Context context,
            ArrayList<Member> emailList, long currentGroup) {
        ArrayList<String> newEmailList = null;
        ArrayList<Member> existEmailList = null;
        // Shallow copy, so remove(aMember) below matches the very same objects by identity.
        ArrayList<Member> removeEmailList = (ArrayList<Member>) emailList.clone();

        for (int index = 0, length = emailList.size(); index < length; index++) {
            Member aMember = emailList.get(index);
            long contactId = aMember.mContactId;
            boolean isPresentInGroup = aMember.mIsPresentInGroup;

            // Only placeholder rows have negative contact ids.
            if (contactId < 0) {
                if (newEmailList == null) {
                    newEmailList = new ArrayList<String>();
                }
                newEmailList.add(aMember.mDisplayName);
            } else if (isPresentInGroup) {
                removeEmailList.remove(aMember);
            } else {
                if (existEmailList == null) {
                    existEmailList = new ArrayList<Member>();
                }
                existEmailList.add(aMember);
            }
        }

        // Runs removal, then insertion into existing contacts, then creation of new contacts. Each
        // step logs its own provider errors, so a failure in one does not stop the next.
        removeGroupToExistingContact(removeEmailList, currentGroup, context);
        addGroupToExistingContact(existEmailList, currentGroup, context);
        createNewContactWithGroup(newEmailList, currentGroup, context);
    }

    /**
     * For each address, inserts a raw contact in the local phone account plus name, email and
     * membership rows linked to it by back-reference. The operations are applied in batches.
     */
    private void createNewContactWithGroup(ArrayList<String> emailList, long selectedGroupId,
            Context aContext) {
        if ((null == emailList) || (aContext == null)) {
            return;
        }
        try {
            ArrayList<ContentProviderOperation> lOperation =
                    new ArrayList<ContentProviderOperation>();
            for (int i = 0, aLength = emailList.size(); i < aLength; i++) {
                String email = emailList.get(i);
                // emailList holds lowercased addresses taken from mEmailList, so indexOf finds the
                // position whose display name arrived with that address.
                int index = mEmailList.indexOf(email);
                String displayName = mEmailDisplayNameList.get(index);
                // When the caller supplied the address itself as the name, the part before the @
                // is used instead; a name equal to "user@host" becomes "user".
                if (displayName.equals(email)) {
                    displayName = displayName.substring(0, displayName.indexOf("@"));
                }
                // Index of this contact's raw-contact insert within the current batch. The next
                // three operations take the id that this insert generates.
                int backReference = lOperation.size();

                ContentProviderOperation.Builder lBuilder =
                        ContentProviderOperation.newInsert(RawContacts.CONTENT_URI);
                lBuilder.withValue(RawContacts.ACCOUNT_NAME, "Phone");
                lBuilder.withValue(RawContacts.ACCOUNT_TYPE, "com.android.huawei.phone");
                lOperation.add(lBuilder.build());

                lBuilder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
                lBuilder.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
                lBuilder.withValue(StructuredName.DISPLAY_NAME, displayName);
                lBuilder.withValue(StructuredName.GIVEN_NAME, displayName);
                // Links the row to the raw contact inserted at backReference in the same
                // applyBatch call.
                lBuilder.withValueBackReference(Data.RAW_CONTACT_ID, backReference);
                lOperation.add(lBuilder.build());

                lBuilder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
                lBuilder.withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
                lBuilder.withValue(Email.DATA, email);
                lBuilder.withValue(Email.TYPE, Email.TYPE_HOME);
                lBuilder.withValueBackReference(Data.RAW_CONTACT_ID, backReference);
                lOperation.add(lBuilder.build());

                lBuilder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
                lBuilder.withValue(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
                lBuilder.withValue(GroupMembership.GROUP_ROW_ID, selectedGroupId);
                lBuilder.withValueBackReference(Data.RAW_CONTACT_ID, backReference);
                lOperation.add(lBuilder.build());

                // Each address adds four operations, so a batch is applied after every 13
                // addresses. Because 52 is a multiple of four, one address's operations never span
                // two batches, and every back-reference stays within its own batch; the 14th
                // address starts again at backReference 0.
                if (lOperation.size() % 52 == 0) {
                    aContext.getContentResolver().applyBatch(ContactsContract.AUTHORITY,
                            lOperation);
                    lOperation.clear();
                }
            }

            // Applies whatever is left. Thirty addresses, for example, flush 52 operations twice
            // and leave 16 operations here.
            if (lOperation.size() > 0) {
                aContext.getContentResolver()
                        .applyBatch(ContactsContract.AUTHORITY, lOperation);
            }
        } catch (RemoteException e) {
            Log.e("AddGroupService", "RemoteException in createNewContactWithGroup::"
                    + e.getMessage());
        } catch (OperationApplicationException ex) {
            Log.e("AddGroupService", "OperationApplicationException in"
                    + " createNewContactWithGroup::" + ex.getMessage());
        }

        return;
    }

    /**
     * Maps aggregate contact ids to the raw contact ids of the local phone account that are not
     * deleted. With aIsBuildType true, only members flagged as present in the group are included;
     * with false, every member is.
     */
    private ArrayList<Long> getRawContactList(ArrayList<Member> existingEmailRawContactIdList,
            boolean aIsBuildType) {
        Cursor cursor = null;
        ArrayList<Long> requireRawContactIdList = new ArrayList<Long>();
        try {
            ArrayList<String> aSelectionArgs = new ArrayList<String>();
            StringBuilder aSelectionBuilder = new StringBuilder();
            aSelectionBuilder.append(RawContacts.CONTACT_ID).append(" IN (");
            for (int i = 0, length = existingEmailRawContactIdList.size(); i < length; i++) {
                Member member = existingEmailRawContactIdList.get(i);
                if (aIsBuildType) {
                    if (member.mIsPresentInGroup) {
                        aSelectionBuilder.append(member.mContactId).append(",");
                    }
                } else {
                    aSelectionBuilder.append(member.mContactId).append(",");
                }
            }
            // Drops the trailing comma. When no member qualifies, the list is left empty as "IN
            // ()".
            if (aSelectionBuilder.charAt(aSelectionBuilder.length() - 1) == ',') {
                aSelectionBuilder.setLength(aSelectionBuilder.length() - 1);
            }
            aSelectionBuilder.append(")");
            // These filters limit the result to raw contacts of the local phone account whose data
            // set is null.
            aSelectionBuilder.append(" AND ").append(RawContacts.DELETED).append("=0 AND ");
            aSelectionBuilder.append(RawContacts.ACCOUNT_NAME +"=?").append(" AND ")
            .append(RawContacts.ACCOUNT_TYPE +"=? AND ");
            aSelectionArgs.add("Phone");
            aSelectionArgs.add("com.android.huawei.phone");
            aSelectionBuilder.append(RawContacts.DATA_SET +" IS NULL");
            // Only _ID is projected, and it is read below as column 0.
            cursor = getContentResolver().query(RawContacts.CONTENT_URI,
                    new String[]{RawContacts._ID},
                    aSelectionBuilder.toString(),
                    aSelectionArgs.toArray(new String[0]),
                    null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        long rawContactId = cursor.getLong(0);
                        requireRawContactIdList.add(rawContactId);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            // Any failure is logged, and the ids gathered so far are returned.
            Log.e("AddGroupService", "exception in getContactListToAddInGroup::"
                    + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return requireRawContactIdList;
    }

    /**
     * Adds one membership row for each raw contact of the given members. Each insert is one
     * operation, so a batch holds 52 raw contacts.
     */
    private void addGroupToExistingContact(ArrayList<Member> existingEmailRawContactIdList,
            long aGroupId, Context aContext) {
        if ((null == existingEmailRawContactIdList) || (aContext == null)) {
            return;
        }

        try {
            // false means every member's contact is looked up, not only the members flagged as
            // present.
            boolean bIsBuildType = false;
            ArrayList<Long> requireExistingEmailRawContactIdList = getRawContactList(
                    existingEmailRawContactIdList, bIsBuildType);
            ArrayList<ContentProviderOperation> lOperation =
                    new ArrayList<ContentProviderOperation>();

            for (int i = 0, length = requireExistingEmailRawContactIdList.size(); i < length; i++) {
                long rawContactId = requireExistingEmailRawContactIdList.get(i);

                ContentProviderOperation.Builder lBuilder = ContentProviderOperation
                        .newInsert(Data.CONTENT_URI);
                lBuilder.withValue(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
                lBuilder.withValue(GroupMembership.GROUP_ROW_ID, aGroupId);
                lBuilder.withValue(Data.RAW_CONTACT_ID, rawContactId);
                lOperation.add(lBuilder.build());

                // Applies and clears the list after every 52 inserts. There are no back-references
                // here, so any batch boundary works.
                if (lOperation.size() % 52 == 0) {
                    aContext.getContentResolver().applyBatch(ContactsContract.AUTHORITY,
                            lOperation);
                    lOperation.clear();
                }
            }

            if (lOperation.size() > 0) {
                aContext.getContentResolver()
                        .applyBatch(ContactsContract.AUTHORITY, lOperation);
            }
        } catch (Exception e) {
            Log.e("AddGroupService", "exception in addGroupToExistingContact::"
                    + e.getMessage());
        }
        return;
    }

    /**
     * Deletes this group's membership rows for the raw contacts of those given members that are
     * flagged as present.
     */
    private void removeGroupToExistingContact(ArrayList<Member> existingEmailContactIdList,
            long aGroupId, Context aContext) {
        if ((null == existingEmailContactIdList) || (aContext == null)) {
            return;
        }
        boolean bIsBuildType = true;
        ArrayList<Long> requireExistingEmailContactIdList = getRawContactList(
                existingEmailContactIdList, bIsBuildType);
         // Returns when there is nothing to delete, which also keeps the IN list below from being
         // empty.
         if (requireExistingEmailContactIdList.size() == 0) {
             return ;
         }
        StringBuilder aSelectionBuilder = new StringBuilder();
        ArrayList<String> aSelectionArgs = new ArrayList<String>();

        aSelectionBuilder.append(Data.RAW_CONTACT_ID).append(" IN (");
        for (int i = 0, length = requireExistingEmailContactIdList.size(); i < length; i++) {
            long contactId = requireExistingEmailContactIdList.get(i);
            aSelectionBuilder.append(contactId).append(",");
        }
        // The list holds at least one id, so a trailing comma is always there to remove.
        aSelectionBuilder.setLength(aSelectionBuilder.length() - 1);
        aSelectionBuilder.append(")");
        aSelectionBuilder.append(" AND ").append(RawContacts.ACCOUNT_NAME +"=?");
        aSelectionBuilder.append(" AND ").append(RawContacts.ACCOUNT_TYPE +"=? AND ");
        aSelectionArgs.add("Phone");
        aSelectionArgs.add("com.android.huawei.phone");
        // The Data URI exposes the account columns, so the delete is limited to rows of the local
        // phone account.
        aSelectionBuilder.append(RawContacts.DATA_SET +" IS NULL ");
        aSelectionBuilder.append(" AND ").append(Data.MIMETYPE +"=? AND ");
        // Matches only membership rows of this group, so memberships in other groups are kept.
        aSelectionBuilder.append(GroupMembership.GROUP_ROW_ID +"=?");
        aSelectionArgs.add(GroupMembership.CONTENT_ITEM_TYPE);
        aSelectionArgs.add(String.valueOf(aGroupId));
        try {
            // Provider errors are logged and not passed on.
            aContext.getContentResolver().delete(Data.CONTENT_URI,
                    aSelectionBuilder.toString(),
                    aSelectionArgs.toArray(new String[0]));
        }
        catch (RuntimeException e) {
            Log.e("AddGroupService", "exception in removeGroupToExistingContact ::"
                    + e.getMessage());
          }
        return;
    }

    /**
     * stopForeground(true) also removes the foreground notification, if one is showing.
     */
    private void onCompleteOfEmailAddedInGroup() {
        stopForeground(true);
    }

}
