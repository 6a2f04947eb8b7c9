/*
 * Serves the mail app's contact data from a SQLite database handed in at construction, covering
 * contact_table, nick_table, crowdsourcing and a join of contact_table with Account, each reached
 * through a URI code that init registers on a shared UriMatcher. init must run before any query,
 * insert, update or delete, because all of them dispatch through that matcher. The insert and
 * update paths for contacts call refreshNickName, which writes name and pinyin into the values and
 * rebuilds the nick_table lookup rows for the address before contact_table is written; observers
 * of CONTENT_URI are then notified. The combination query copies matching contacts into in-memory
 * cursors bucketed by sort key, can merge in the device phone book's email entries in sort-key
 * order, and returns them as one MergeCursor.
 */
package com.velberia.email.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;

import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.mail.Address;
import com.velberia.mail.photomanager.LetterUtil;
import com.velberia.mail.utils.ContactHelper;
import com.velberia.mail.utils.HanZiToPinYin;

import java.util.HashMap;
import java.util.HashSet;

public class ContactProvider extends ContentProvider {
    private static final boolean DEBUG = false;

    private static final String TAG = "ContactProvider";

    /**
     * Match codes handed to the UriMatcher; they start at 0xC000 and each following code is one
     * higher, so they stay distinct.
     */
    public static final int COMBINATION_ID = 0xC000;
    public static final int CONTACT = COMBINATION_ID + 1;
    public static final int CONTACT_ID = CONTACT + 1;

    public static final int CONTACT_BY_ACCOUNT_ID = CONTACT_ID + 1;

    public static final int NICK_ID = CONTACT_BY_ACCOUNT_ID + 1;
    public static final int CROWDSOURCING_ID = NICK_ID + 1;

    public static final String ACCOUNT = "contact_account";
    public static final String PB_ACCOUNT = "PB";
    public static final String QUERY_PARAM_EMAIL = "email";
    public static final String CALLER_IS_FROM_CLOUD = "caller_is_from_cloud";
    private static final String SQL = "sql";
    private static final String CONTACT_PATH = "contact";
    private static final String COMBINATION = "contact/combination";
    private static final String NICK = "nick";
    private static final String CROWDSOURCING = "crowdsourcing";
    public static final String QUERY_PHONE_CONTACT = "query_phone_contact";
    public static final String SEARCH_CONTENT = "search_content";

    /**
     * Stays null until init runs, and init uses that null check to register its URIs only once.
     */
    public static String AUTHORITY = null;
    public static Uri CONTENT_SQL = null;
    public static Uri CONTENT_URI;
    public static Uri COMBINATION_CONTACT_URI;

    public static Uri CROWDSOURCING_URI;
    public static Uri CONTENT_NICK_URI;

    public static Uri CONTENT_CONTACT_MAP_URI;

    private static final String MARK = " by hua";
    /**
     * Set by init; every CRUD method calls match on it, so it must be set before any of them runs.
     */
    private static UriMatcher uriMatcher = null;
    private SQLiteDatabase mDatabase;

    private Context mContext;

    public static final void showLog(Object obj) {
    }

    public static final void showLog(String log) {
    }

    /**
     * Column positions in contact rows that addRow reads by index. They must agree with the source
     * cursor's column order.
     */
    static final int INDEX_ID = 0;
    static final int INDEX_NAME = 1;
    static final int INDEX_ADDRESS = 2;
    static final int INDEX_SORT = 3;
    /**
     * Appended to the selection string rather than passed as a groupBy argument, so it ends up
     * after the WHERE conditions in the generated SQL.
     */
    public static final String GROUP_BY = " group by name , email";
    /**
     * Builds the public content URIs once, guarded by CONTENT_SQL being null. All of them use
     * EmailContent.AUTHORITY followed by one path.
     */
    public static void initUri(){
        if (CONTENT_SQL == null) {
            CONTENT_SQL = Uri.parse("content://" + EmailContent.AUTHORITY + "/" + SQL);
            CONTENT_URI = Uri.parse("content://" + EmailContent.AUTHORITY + "/" + CONTACT_PATH);
            COMBINATION_CONTACT_URI = Uri.parse("content://" + EmailContent.AUTHORITY + "/" + COMBINATION);
            CONTENT_NICK_URI = Uri.parse("content://" + EmailContent.AUTHORITY + "/" + NICK);
            CROWDSOURCING_URI = Uri.parse("content://" + EmailContent.AUTHORITY + "/" + CROWDSOURCING);
            CONTENT_CONTACT_MAP_URI = Uri.parse("content://" + EmailContent.AUTHORITY + "/" + ACCOUNT);

        }
    }
    /**
     * Registers the provider's paths on the caller's matcher and keeps that matcher for later
     * dispatch. The AUTHORITY null check makes repeated calls do nothing.
     */
    public static void init(UriMatcher uri) {
        if(AUTHORITY==null){
            AUTHORITY = "com.android.email.provider";
            initUri();
            uriMatcher = uri;
            uriMatcher.addURI(AUTHORITY, CONTACT_PATH, CONTACT);
            uriMatcher.addURI(AUTHORITY, CONTACT_PATH + "/#", CONTACT_ID);
            uriMatcher.addURI(AUTHORITY, NICK, NICK_ID); 

            // Both the bare path and the path with a numeric id map to the same code; query tells
            // them apart by counting path segments.
            uriMatcher.addURI(AUTHORITY, ACCOUNT, CONTACT_BY_ACCOUNT_ID);
            uriMatcher.addURI(AUTHORITY, ACCOUNT + "/#", CONTACT_BY_ACCOUNT_ID);

            uriMatcher.addURI(AUTHORITY, COMBINATION, COMBINATION_ID);

            uriMatcher.addURI(AUTHORITY, CROWDSOURCING, CROWDSOURCING_ID);
        }
    }

    public interface Views {
        static final String CONTACT_NICK = "view_contact_nick";
    }

    /**
     * The context and database come only from this constructor; onCreate assigns neither.
     */
    public ContactProvider(Context context, SQLiteDatabase db) {
        this.mContext = context;
        this.mDatabase = db;
    }

    public static Uri uiUri(String type, long id) {
        return Uri.parse(uiUriString(type, id));
    }

    public static String uiUriString(String type, long id) {
        return "content://" + AUTHORITY + "/" + type
                + ((id == -1) ? "" : ("/" + id));
    }

    /**
     * Returns the number of deleted rows, or 0 for a URI that matches no case.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;

        switch (uriMatcher.match(uri)) {
            case COMBINATION_ID: {

                count = mDatabase.delete("contact_table", selection, selectionArgs);
            }
                break;
            case CONTACT: {

                count = mDatabase.delete("contact_table", selection, selectionArgs);
                // Removes nick_table rows whose email no longer appears in contact_table, so
                // lookup keys do not outlive their contacts.
                mDatabase.execSQL("delete from nick_table where nick_table.email not in ( select email from contact_table)");

            }
                break;
            case CROWDSOURCING_ID: {

                count = mDatabase.delete("crowdsourcing", selection, selectionArgs);
            }
                break;
            default:
                break;
        }

        return count;
    }

    /**
     * Returns null when the URI matches no case or when the CONTACT branch throws.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String orderBy) {

        Cursor cursor = null;
        switch (uriMatcher.match(uri)) {
            case COMBINATION_ID: {
                String myEmail = uri.getQueryParameter("myemail");

                String mSearchContent = uri.getQueryParameter(SEARCH_CONTENT);
                mSearchContent = Utilities.preProcessSql(mSearchContent);
                String isqueryPhone = uri.getQueryParameter(QUERY_PHONE_CONTACT);
                // Phone contacts are included only when the parameter is exactly the lowercase
                // string "true".
                boolean queryPhone = Boolean.TRUE.toString().equals(isqueryPhone);
                cursor = queryCombinationContacts(myEmail,
                        mSearchContent, queryPhone);

            }
                break;

            case CONTACT_BY_ACCOUNT_ID: {

                // Joins each contact with the account whose address equals the contact's myemail.
                // For contact_account/5?email=X it adds b._id = 5 and compares a.email with the
                // lowercased result of preProcessSql applied to X.
                StringBuffer sql = new StringBuffer();
                sql.append("select a.* from contact_table a,Account b");
                sql.append(" where ");
                sql.append("b.emailAddress = a.myemail");
                if (uri.getPathSegments().size() > 1) {
                    sql.append(" and b._id = ");
                    sql.append(uri.getLastPathSegment());
                }
                String contactEmail = uri.getQueryParameter("email");
                if (!TextUtils.isEmpty(contactEmail)) {
                    sql.append(" and a.");
                    sql.append("email");
                    sql.append("=");
                    sql.append("'");
                    sql.append(Utilities.preProcessSql(contactEmail).toLowerCase());
                    sql.append("'");
                }
                cursor = mDatabase.rawQuery(sql.toString(), null);
            }
                break;
            case NICK_ID:
                cursor = mDatabase.query("nick_table", projection, selection, selectionArgs, null,
                        null, null);
                break;
            case CONTACT:


                // A single selection argument is read as an email address, and its domain drives
                // the default ordering.
                if (selectionArgs != null && selectionArgs.length == 1) {
                    try {
                        String str = selectionArgs[0];
                        String[] parts = str.split("@");
                        String domain = parts.length > 1 ? parts[1].trim() : null;

                        // Contacts outside the queried address's domain sort last
                        if(orderBy == null && domain != null){
                            // For "x.com" the clause becomes email not like '%x.com' , name desc.
                            // The condition is 0 for same-domain addresses, so those rows come
                            // first, then each group is ordered by name descending.
                            orderBy = "email not like " + DatabaseUtils.sqlEscapeString("%" + domain)
                                    + " , name desc";
                        }
                        cursor = mDatabase.query("contact_table", projection, selection,
                                selectionArgs, null, null, orderBy);
                    } catch (Exception ex) {
                        ex.printStackTrace();

                    }

                } else {


                    // When a myemail parameter is present, it replaces the caller's selection with
                    // a case-insensitive match on the account.
                    String contactAccount = uri.getQueryParameter("myemail");
                    if (!TextUtils.isEmpty(contactAccount)) {
                        selection = "myemail =? COLLATE NOCASE ";
                        selectionArgs = new String[] {
                            contactAccount
                        };
                    }

                    cursor = mDatabase.query("contact_table", projection, selection, selectionArgs, null,
                            null, orderBy);
                }
                break;
            case CONTACT_ID:
                // The "#" pattern matches only a numeric segment, so the second path segment holds
                // one numeric row id.
                String ids = uri.getPathSegments().get(1);
                cursor = mDatabase.query("contact_table", projection, "_id in(" + ids + ")", null, null, null, null);
                break;

            case CROWDSOURCING_ID:
                cursor = mDatabase.query("crowdsourcing", projection, selection,
                        selectionArgs, null, null, orderBy);

                break;
            default:
        }
        return cursor;
    }

    /**
     * Contacts with no lastTimestamp are excluded. The rows are copied out of the database cursor
     * into MatrixCursors, so the database cursor can be closed in finally.
     */
    private Cursor queryCombinationContacts(String myEmail,
                                            String mSearchContent, boolean queryPhone) {
        // The PB account returns only the phone book's email entries, with no search filter and no
        // local contacts.
        if (!TextUtils.isEmpty(myEmail) && PB_ACCOUNT.equals(myEmail)) {
            Cursor[] localContactsCursor = getPhoneBookContacts(mContext, null, null);
            return new MergeCursor(localContactsCursor);
        }

        boolean isSearchContent = !TextUtils.isEmpty(mSearchContent);
        Cursor cursor = null;
        StringBuilder sb = new StringBuilder();
        HashSet<String> localContacts = new HashSet<String>();
        try {

            MatrixCursor categoryCursor = new MatrixCursor(ContactContent.ContactColumns.CONTACT_PROJECTION);
            MatrixCursor specialFirstLetterCursor = new MatrixCursor(
                    ContactContent.ContactColumns.CONTACT_PROJECTION);
            MatrixCursor firstLetterCursor = new MatrixCursor(ContactContent.ContactColumns.CONTACT_PROJECTION);
            MatrixCursor directCursor = new MatrixCursor(ContactContent.ContactColumns.CONTACT_PROJECTION);

            // The account is lowercased and quoted with sqlEscapeString before it goes into the
            // selection.
            if (!TextUtils.isEmpty(myEmail)) {
                sb.append("myemail=" + DatabaseUtils.sqlEscapeString(myEmail.toLowerCase()));
                sb.append(" and ");
            }
            sb.append("_id not in(");
            sb.append(")");
            sb.append(" and lastTimestamp is not null ");
            // The search text matches either email or name as a substring, with '/' declared as
            // the LIKE escape character.
            if (isSearchContent) {
                sb.append(" and (email like '%%"
                        + mSearchContent.toLowerCase()
                        + "%%' escape '/' ");
                sb.append(" or name like '%%"
                        + mSearchContent.toLowerCase()
                        + "%%' escape '/') ");
            }

            // Rows are grouped by name and email only when no account is given.
            if (TextUtils.isEmpty(myEmail)) {
                sb.append(GROUP_BY);
            }

            // Rows are ordered by pinyin. The bucket loop below keeps that order within each
            // bucket.
            cursor = mDatabase.query("contact_table", null, sb.toString(), null, null,
                    null, "pinyin");
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String key = cursor.getString(7);
                    if ((cursor.getInt(3) & (ContactContent.ContactValue.BLACK_FROM | ContactContent.ContactValue.BLACK_RECIPIENT)) != 0) {
                        addRow(specialFirstLetterCursor, cursor, "\u2205");
                    } else if (!TextUtils.isEmpty(key)
                            && key.substring(0, 1).matches("[a-zA-Z]")) {
                        addRow(firstLetterCursor, cursor, cursor.getString(7));
                    } else {
                        addRow(directCursor, cursor, "#");
                    }
                    // Collects each local address in lowercase and passes the set on to
                    // getPhoneBookContacts.
                    localContacts.add(cursor.getString(2).toLowerCase());

                }
            }
            // Index 0 of the phone-book result holds letter-keyed rows and index 1 holds "#" rows,
            // so each is merged with the matching local bucket; blacklisted rows still come last.
            if (queryPhone) {
                Cursor[] localContactsCursor = getPhoneBookContacts(mContext, mSearchContent,
                        localContacts);

                return new MergeCursor(new Cursor[] {
                        categoryCursor,
                        mergeSortCursor(
                                localContactsCursor[0],
                                firstLetterCursor),
                        mergeSortCursor(
                                localContactsCursor[1],
                                directCursor),
                        specialFirstLetterCursor

                });
            }

            return new MergeCursor(new Cursor[] {
                    categoryCursor,
                    firstLetterCursor,
                    directCursor,
                    specialFirstLetterCursor

            });

        } finally {
            // Closing here is needed because every returned row is already a copy held in a
            // MatrixCursor.
            closeCursor(cursor);
        }
    }

    // Merges two cursors that are each sorted by key (column 7) into one sorted cursor
    private Cursor mergeSortCursor(Cursor pbCursor, Cursor firstLetterCursor) {
        // If either input is null or empty, the other input is returned unchanged; the empty one
        // is closed if it exists.
        if (pbCursor == null || !pbCursor.moveToFirst()) {
            closeCursor(pbCursor);
            return firstLetterCursor;
        }

        if (firstLetterCursor == null || !firstLetterCursor.moveToFirst()) {
            closeCursor(firstLetterCursor);
            return pbCursor;
        }

        MatrixCursor cursor = new MatrixCursor(
                ContactContent.ContactColumns.CONTACT_PROJECTION);
        // Keys are compared ignoring case, and an empty phone-book key goes first. On equal keys
        // the smaller name wins, with the phone-book row first when its name is empty. Example:
        // phone-book keys a, c and contact key b give a (a<b), then b (c>b); the contact input is
        // then exhausted.
        while (!pbCursor.isAfterLast() && !firstLetterCursor.isAfterLast()) {

            String pbKey = pbCursor.getString(7);
            String contactKey = firstLetterCursor.getString(7);

            if (TextUtils.isEmpty(pbKey) || pbKey.compareToIgnoreCase(contactKey) < 0) {
                addRow(cursor, pbCursor, pbCursor.getString(7));
                pbCursor.moveToNext();
            } else if (pbKey.compareToIgnoreCase(contactKey) == 0) {
                String pbName = pbCursor.getString(1);
                String contactName = firstLetterCursor.getString(1);
                if (TextUtils.isEmpty(pbName) || pbName.compareToIgnoreCase(contactName) < 0) {
                    addRow(cursor, pbCursor, pbCursor.getString(7));
                    pbCursor.moveToNext();
                } else {
                    addRow(cursor, firstLetterCursor,
                            firstLetterCursor.getString(7));
                    firstLetterCursor.moveToNext();
                }
            } else {
                addRow(cursor, firstLetterCursor,
                        firstLetterCursor.getString(7));
                firstLetterCursor.moveToNext();
            }
        }

        // Copies whatever is left of the input that is not yet exhausted; in the example this
        // appends c.
        Cursor other = pbCursor.isAfterLast() ? firstLetterCursor : pbCursor;
        while (!other.isAfterLast()) {
            addRow(cursor, other, other.getString(7));
            other.moveToNext();
        }
        // Both inputs are closed because their rows now live in the new cursor.
        closeCursor(pbCursor);
        closeCursor(firstLetterCursor);

        return cursor;
    }

    private void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Copies all 19 columns of one contact row by position and replaces column 7 with the given
     * key. The source must use the same column layout as CONTACT_PROJECTION.
     */
    private void addRow(MatrixCursor cursor, Cursor rawCursor, String key) {

        cursor.addRow(new Object[] {
                rawCursor.getInt(INDEX_ID),
                rawCursor.getString(INDEX_NAME),
                rawCursor.getString(INDEX_ADDRESS),
                rawCursor.getInt(INDEX_SORT),
                rawCursor.getInt(4), rawCursor.getLong(5),
                rawCursor.getString(6), key,
                rawCursor.getString(8), rawCursor.getInt(9),
                rawCursor.getString(10), rawCursor.getString(11),
                rawCursor.getInt(12), rawCursor.getString(13),
                rawCursor.getString(14), rawCursor.getString(15),
                rawCursor.getString(16), rawCursor.getString(17),
                rawCursor.getInt(18)

        });
    }

    /**
     * Only CONTACT and CROWDSOURCING_ID update anything; any other URI returns 0.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {

        boolean isFromCloud = readBooleanQueryParameter(uri, CALLER_IS_FROM_CLOUD, false);
        int count = 0;
        switch (uriMatcher.match(uri)) {
            case CONTACT: {
                // Local edits mark the row dirty unless the caller sets dirty itself; updates
                // marked as from the cloud leave it alone.
                if (!isFromCloud) {
                    if (!values.containsKey("dirty")) {
                        values.put("dirty", 1);
                    }
                }
                // A cloud update cannot lower a weight. It compares the new value with the first
                // matching row's stored weight and keeps the larger; for example, incoming 3
                // against stored 5 writes 5.
                if (isFromCloud && values.containsKey("weight")) {
                    Cursor c = null;
                    try {
                        c = mDatabase
                                .query("contact_table",
                                        new String[] {
                                            "weight"
                                        }, selection,
                                        selectionArgs, null, null, null);
                        if (c != null && c.moveToNext()) {
                            long nweight = values.getAsLong("weight");
                            long oweight = c.getLong(0);
                            values.put("weight", nweight > oweight ? nweight : oweight);
                        }
                    } finally {
                        if (c != null) {
                            c.close();
                        }
                    }

                }
                // Runs before the table update so that the name and pinyin it puts into values are
                // stored with the row.
                refreshNickName(values, selection, selectionArgs, true);
                count = mDatabase.update("contact_table", values, selection, selectionArgs);
                notifyChange(isFromCloud);
            }
                break;

            case CROWDSOURCING_ID: {
                try {
                    count = mDatabase.update("crowdsourcing", values, selection, selectionArgs);
                } catch(Exception e){
                    e.printStackTrace();
                }
            }
                break;
            default:
                return 0;
        }
        return count;
    }

    /**
     * The returned URI ends in the row id. It ends in 0 for a failed nick or crowdsourcing insert
     * or an unmatched URI, and null is returned only for a negative id.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {

        boolean isFromCloud = readBooleanQueryParameter(uri, CALLER_IS_FROM_CLOUD, false);

        long rowId = 0;
        switch (uriMatcher.match(uri)) {
            case CONTACT: {

                String email = values.getAsString("email");
                // If the crowd map has this email with source type 0, the row is first written
                // with the part before '@' as its name, replacing any conflicting row.
                HashMap<String, CrowdSourcingObject> tmpMap = ContactHelper.getCrowdMap(mContext);
                if (tmpMap != null && tmpMap.size() > 0) {
                    CrowdSourcingObject result = tmpMap.get(email);
                    if (result != null && result.getSourceTypeId() == 0) {
                        values.put("name", email.substring(0, email.indexOf('@')));
                        mDatabase.insertWithOnConflict("contact_table", null, values,
                                SQLiteDatabase.CONFLICT_REPLACE);
                    }
                }
                String myEmail = values.getAsString("myemail");
                // Looks for an existing contact with the same email and account, ignoring case, to
                // choose between insert and update.
                Cursor cursor = mDatabase.query("contact_table", new String[] {
                    "isenable", "weight", "_id"
                }, "email=? " + " COLLATE NOCASE and "
                        + "myemail"
                        + "=? COLLATE NOCASE", new String[] {
                            email, myEmail
                        }, null, null, null, null);
                cursor.moveToFirst();
                // Non-cloud writes are marked dirty unless the caller already supplied dirty.
                if (!isFromCloud && !values.containsKey("dirty")) {
                    values.put("dirty", 1);
                }
                // A new contact is inserted enabled, after refreshNickName has added name and
                // pinyin and created its nick rows.
                if (cursor.getCount() <= 0) {
                    values.put("isenable", "1");

                    refreshNickName(values, null, null, false);
                    rowId = mDatabase.insert("contact_table", "_id", values);
                } else {
                    // An existing contact is re-enabled and its weight goes up by one (stored 4
                    // becomes 5). Its existing _id is reported back, and its nick rows are
                    // rebuilt.
                    values.put("isenable", "1");
                    values.put("weight", cursor.getLong(1) + 1);
                    rowId = cursor.getLong(2);

                    refreshNickName(values, null, null, true);
                    mDatabase.update("contact_table", values, "email="
                            + "? COLLATE NOCASE and "
                            + "myemail"
                            + "=? COLLATE NOCASE", new String[] {
                                email, myEmail
                            });

                }
                cursor.close();
                notifyChange(isFromCloud);

            }
                break;
            case NICK_ID: {
                try {
                    rowId = mDatabase.insertOrThrow("nick_table", null, values);
                } catch (Exception ex) {
                    // a failed insert is reported with row id 0
                    rowId = 0;
                }
            }
                break;
            case CROWDSOURCING_ID: {
                try {
                    rowId = mDatabase.insertOrThrow("crowdsourcing", null, values);
                } catch (Exception ex) {
                    // a failed insert is reported with row id 0
                    rowId = 0;
                }
            }
                break;
            default:
        }

        // SQLiteDatabase.insert returns -1 on failure, which is mapped to a null URI.
        if (rowId < 0) {
            return null;
        }

        return ContentUris.withAppendedId(uri, rowId);
    }

    // Sets the name and pinyin columns and rebuilds the nick_table lookup keys for the address
    private void refreshNickName(ContentValues values, String selection, String[] selectionArgs,
                                 boolean isReplace) {
        // On a replace without a name there is nothing to rebuild, so values and nick_table stay
        // as they are.
        if (!values.containsKey("name") && isReplace) {
            return;
        }

        String keyName = values.getAsString("name");
        String keyEmail = values.getAsString("email");
        // When replacing with no email in values, the contact email is taken from the selection
        // arguments that ContactHelper.isValid accepts. If the selection has no "email" text, the
        // method returns.
        if (isReplace && TextUtils.isEmpty(keyEmail) && selection != null) {
            int lastIndex = selection.indexOf("email");
            if (lastIndex >= 0) {
                int createtimeIndex = selection.indexOf("myemail");
                if (selectionArgs != null) {
                    String myaccount = null;
                    for (String str : selectionArgs) {

                        if (ContactHelper.isValid(str)) {
                            // If email comes before myemail, the first valid argument is the
                            // contact. For "email=? and myemail=?" with (you@y, me@x) that is
                            // you@y. For "myemail=? and email=?" the first valid argument is the
                            // account and a later one is the contact.
                            if (createtimeIndex < 0 || lastIndex < createtimeIndex) {
                                keyEmail = str.toLowerCase();
                                break;
                            } else if (TextUtils.isEmpty(myaccount)) {
                                myaccount = str.toLowerCase();
                            } else {
                                keyEmail = str.toLowerCase();
                            }
                        }
                    }
                }

                String sql = selection.substring(selection.indexOf("email"));
                int i = sql.indexOf(",");

            } else {
                return;
            }

        }
        // Nothing is written when both name and email are empty.
        if (!TextUtils.isEmpty(keyName) || !TextUtils.isEmpty(keyEmail)) {

            // A replace first drops all nick rows for the email so that stale keys do not remain.
            if (isReplace) {
                mDatabase.delete("nick_table", "email=?",
                        new String[] {
                            keyEmail
                        });
            }

            // A missing name is filled by ContactHelper.getFrendlyName from the email before it is
            // stored.
            if (TextUtils.isEmpty(keyName)) {
                keyName = ContactHelper.getFrendlyName(keyName, keyEmail);
            }
            values.put("name", keyName);

            // The lowercased pinyin is saved into values, so the contact_table write that follows
            // stores it.
            String pinyin = HanZiToPinYin.toPinYin(keyName).toLowerCase();
            values.put("pinyin", pinyin);

            String shortPinyin = HanZiToPinYin.getFirstHanyuPinyin(keyName);
            ContentValues nickValues = new ContentValues();

            // The name row records the name's length in len, whereas the pinyin and email rows
            // below always use 1.
            nickValues.put("key", keyName);
            nickValues.put("email", keyEmail);
            nickValues.put("len", keyName.length());
            mDatabase.insert("nick_table", null, nickValues);

            // Pinyin keys are added only when the pinyin differs from the name: the full pinyin
            // and the result of getFirstHanyuPinyin, each followed by the email. An address gets
            // four nick rows in that case and two otherwise.
            if (!pinyin.equals(keyName)) {
                nickValues.clear();

                nickValues.put("key", pinyin + keyEmail);
                nickValues.put("email", keyEmail);
                nickValues.put("len", 1);
                mDatabase.insert("nick_table", null, nickValues);

                nickValues.clear();
                nickValues.put("key", shortPinyin + keyEmail);
                nickValues.put("email", keyEmail);
                nickValues.put("len", 1);
                mDatabase.insert("nick_table", null, nickValues);
            }

            // The bare email is always added as a key of its own.
            nickValues.clear();
            nickValues.put("key", keyEmail);
            nickValues.put("email", keyEmail);
            nickValues.put("len", 1);
            mDatabase.insert("nick_table", null, nickValues);
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Returns the default when the query or the parameter is absent. Otherwise the result is false
     * only for =0 or =false (any case) followed by '&' or the end, so caller_is_from_cloud=1 is
     * true and caller_is_from_cloud=FALSE&x=1 is false.
     */
    private boolean readBooleanQueryParameter(Uri uri, String parameter, boolean defaultValue) {

        final String query = uri.getEncodedQuery();
        if (query == null) {
            return defaultValue;
        }

        final int index = query.indexOf(parameter);
        if (index == -1) {
            return defaultValue;
        }

        final int length = parameter.length();
        // Matching starts right after the first occurrence of the parameter name in the encoded
        // query.
        return !matchQueryParameter(query, index + length, "=0", false) &&
                !matchQueryParameter(query, index + length, "=false", true);
    }

    /**
     * For query "a=0&b", index 1 and value "=0", the region matches and the next character is '&',
     * so this returns true.
     */
    private boolean matchQueryParameter(final String query, final int index,
                                        final String value, final boolean ignoreCase) {
        final int length = value.length();
        return query.regionMatches(ignoreCase, index, value, 0, length) && (query.length() == index +
                length || query.charAt(index + length) == '&');
    }

    /**
     * Nothing is set up here, because the constructor supplies the context and database.
     */
    @Override
    public boolean onCreate() {

        return true;
    }

    /**
     * Notifies CONTENT_URI observers whenever a context is present.
     */
    private void notifyChange(boolean incoming) {
        if (mContext != null) {

            ContentResolver cr = mContext.getContentResolver();
            cr.notifyChange(CONTENT_URI, null);

        }

    }

    /**
     * getPhoneBookContacts reads these columns by position 0 to 3, so their order matters.
     */
    static String[] phoneBookProjection = {
        Phone.CONTACT_ID,
        Phone.DISPLAY_NAME,
        Phone.DATA,
        Phone.SORT_KEY_PRIMARY

    };

    /**
     * Returns two cursors in the contact layout: letter-keyed phone-book entries first, then
     * entries with the "#" key. Both are empty when the query fails or finds nothing.
     */
    private static Cursor[] getPhoneBookContacts(Context context, String search,
                                                 HashSet<String> localContacts) {
        // A non-empty search goes through the email filter URI with the text URI-encoded;
        // otherwise every email entry is listed, ordered by the primary sort key.
        Uri uri = TextUtils.isEmpty(search) ? Email.CONTENT_URI : Uri.withAppendedPath(
                Email.CONTENT_FILTER_URI, Uri.encode(search));

        Cursor c = null;
        try {
            c = context.getContentResolver().query(uri, phoneBookProjection, null, null,
                    Email.SORT_KEY_PRIMARY + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A query that throws leaves c null, which gives a count of 0.
        int count = c == null ? 0 : c.getCount();

        MatrixCursor otherCursor = new MatrixCursor(
                ContactContent.ContactColumns.CONTACT_PROJECTION);
        MatrixCursor specialFirstLetterCursor = new MatrixCursor(
                ContactContent.ContactColumns.CONTACT_PROJECTION);

        String lastName = "";
        String lastAddress = "";
        for (int i = 0; i < count; i++) {
            try {
                c.moveToPosition(i);
                String name = c.getString(1);
                String address = c.getString(2);
                if (!TextUtils.isEmpty(address) && Address.isValidAddress(address)) {

                    // An empty display name falls back to the part of the address before '@'.
                    name = TextUtils.isEmpty(name) ? address.substring(0, address.indexOf("@"))
                            : name;
                    String key = LetterUtil.getHeaderName(name);
                    // When LetterUtil.getHeaderName returns null, the first character of the
                    // trimmed address is used as the header instead; the color is chosen from that
                    // header.
                    String displayKey = key == null ? address.trim().substring(0, 1) : key;
                    int color = LetterUtil.getColorByHeaderName(displayKey);

                    String firstT = c.getString(3);
                    // A sort key that is empty or does not start with an ASCII letter becomes "#".
                    // That is the value mergeSortCursor compares in column 7.
                    if (TextUtils.isEmpty(firstT) || !firstT.substring(0, 1).matches("[a-zA-Z]")) {
                        firstT = "#";
                    }

                    // skip consecutive duplicates of the same name and address
                    if (!lastName.equals(name) || !lastAddress.equals(address)) {
                        // The row follows CONTACT_PROJECTION's 19 columns. The account column
                        // holds PB_ACCOUNT, so these rows can be told apart from local contacts.
                        Object[] datas = new Object[] {
                                c.getInt(0),
                                name,
                                address,
                                0, 1, 0, "",
                                firstT,
                                displayKey,
                                1,
                                PB_ACCOUNT, "", 0, "", color,
                                0, 0, 0, 0
                        };
                        // "#" rows go to otherCursor and letter-keyed rows go to
                        // specialFirstLetterCursor.
                        if (firstT.equals("#")) {
                            otherCursor.addRow(datas);
                        } else {
                            specialFirstLetterCursor.addRow(datas);
                        }

                        lastName = name;

                        lastAddress = address;

                    }
                }

            } catch (Throwable e) {
                // On any failure the phone-book cursor is closed before the error is rethrown.
                if (c != null) {
                    c.close();
                }
                throw e;
            }
        }
        if (c != null) {
            c.close();
        }
        // The order matches how queryCombinationContacts reads the result: index 0 pairs with
        // local letter-keyed contacts and index 1 with local "#" contacts.
        return new Cursor[] {
                specialFirstLetterCursor,
                otherCursor
        };
    }
}
