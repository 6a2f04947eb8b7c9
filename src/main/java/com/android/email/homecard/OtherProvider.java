/*
 * Exposes a read-only slice of the mail database to other apps and lets them register for
 * new-message broadcasts. Queries are routed by sURIMatcher. Header queries filter messages by
 * sender addresses, and body queries first run a header query and then read the bodies of those
 * messages. Fetch loads a message's content through Controller and waits for its callback. Insert
 * and delete on the broadcast path change the registration count in OtherPreferences, and insert
 * also starts OtherBroadCaster. Most failures inside query are printed and turn into a null
 * cursor.
 */
package com.android.email.homecard;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ConditionVariable;
import android.text.TextUtils;

import com.android.email.Controller;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.EmailContent;

import java.util.ArrayList;

public class OtherProvider extends ContentProvider {

    private static final String AUTHORITY = "com.samsung.android.email.otherprovider";

    private static final int QUERY_HEADERS = 1;

    private static final int QUERY_HEADERS_WITH_ID = 2;

    private static final int QUERY_BODYS = 3;

    private static final int QUERY_BODYS_WITH_ID = 4;

    private static final int QUERY_FETCH = 5;

    private static final int QUERY_BROADCAST = 6;

    /**
     * Unknown URIs match UriMatcher.NO_MATCH, which is -1, and the # segments accept only digits,
     * so the id read later from path segment 1 is numeric.
     */
    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sURIMatcher.addURI(AUTHORITY, "header", QUERY_HEADERS);
        sURIMatcher.addURI(AUTHORITY, "header/#", QUERY_HEADERS_WITH_ID);
        sURIMatcher.addURI(AUTHORITY, "body", QUERY_BODYS);
        sURIMatcher.addURI(AUTHORITY, "body/#", QUERY_BODYS_WITH_ID);
        sURIMatcher.addURI(AUTHORITY, "fetchcontent/#", QUERY_FETCH);
        sURIMatcher.addURI(AUTHORITY, "broadcast", QUERY_BROADCAST);
    }

    /**
     * Turns a miss into an IllegalArgumentException so each caller handles only known codes.
     */
    private static int findMatch(Uri uri, String methodName) throws IllegalArgumentException {
        final int match = sURIMatcher.match(uri);
        if (match < 0) {
            throw new IllegalArgumentException("Unknown uri: " + uri);
        }
        return match;
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    private String getSelectionParsed(String selection) {
        String[] froms = selection.split(",");
        ArrayList<String> fromAddress = new ArrayList<String>();
        for (String fr : froms) {
            if (fr != null) {
                String tr = fr.trim();
                if (!TextUtils.isEmpty(tr)) {
                    if (tr.contains("@")) {
                        fromAddress.add(tr);
                    }
                }
            }
        }

        if (fromAddress.size() == 0) {
            throw new IllegalArgumentException();
        }

        StringBuilder sb = new StringBuilder();
        for (String addr : fromAddress) {
            if (sb.length() > 0) {
                sb.append(" OR ");
            }
            sb.append('(');
            sb.append("fromList");
            sb.append(" like '%");
            // escape quotes so the address stays inside the SQL literal
            sb.append(addr.replace("'", "''"));
            sb.append("%')");
        }

        return sb.toString();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Cursor result = null;
        try {
            final int qid = findMatch(uri, "query");
            // Here selection is a sender list rather than SQL, selectionArgs is ignored, and the
            // caller's projection is replaced by three fixed columns.
            if (qid == QUERY_HEADERS) {
                String[] newProj = new String[] {
                                "timeStamp", "subject", "_id"
                        };

                if (selection == null) {
                    throw new IllegalArgumentException("email address must be included into selection");
                }
                selection = getSelectionParsed(selection);

                // LIMIT rides on the sort clause, so at most the 10 newest matching messages come
                // back; _id is column 2, which the body branch relies on.
                String so = "timeStamp" + " COLLATE NOCASE DESC  " + "LIMIT "
                        + 10;
                try {
                    result = getContext().getContentResolver().query(EmailContent.Message.CONTENT_URI, newProj,
                            selection, null, so);
                    return result;
                } catch (Exception e) {
                    // if fail, return Cursor(null)
                    e.printStackTrace();
                }
            } else if (qid == QUERY_HEADERS_WITH_ID) {
                String[] newProj = new String[] {
                        "timeStamp", "subject", "_id"
                };
                // Segment 0 is "header" and segment 1 the numeric id, which is passed as a bound
                // argument.
                String id = uri.getPathSegments().get(1);
                selection = "_id" + "=?";
                try {
                    result = getContext().getContentResolver().query(EmailContent.Message.CONTENT_URI, newProj,
                            selection, new String[] {
                                id
                            }, null);
                    return result;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (qid == QUERY_BODYS) {
                // content://providerUri/body/
                // bodies of the messages matched by the header query
                String[] newProj = new String[] {
                        "htmlContent", "textContent", "messageKey"
                };
                // Reuses the header branch through a nested call so the same sender filter and
                // 10-row cap apply. If that call fails, for example on a null selection, it
                // returns null, and this branch yields an empty cursor instead of null.
                Cursor headerCursor = null;
                ArrayList<Long> msgIds = new ArrayList<Long>();
                try {
                    headerCursor = query(Uri.parse("content://" + AUTHORITY + "/"
                            + "header"),
                            projection, selection, selectionArgs, sortOrder);
                    while (headerCursor != null && headerCursor.moveToNext()) {
                        msgIds.add(headerCursor.getLong(2));
                    }
                    // cursor(2) is message id
                } finally {
                    // Closed here because only the ids are kept.
                    if (headerCursor != null && !headerCursor.isClosed()) {
                        headerCursor.close();
                    }
                }

                // An empty MatrixCursor with the body columns tells callers there is nothing to
                // show, without returning null.
                if (msgIds.size() == 0) {
                    result = new MatrixCursor(newProj);
                    return result;
                }

                // has the id array, make selection and selectionArgs
                String[] args = new String[msgIds.size()];
                // One placeholder per id: ids 5 and 9 give messageKey IN (?, ?) with arguments "5"
                // and "9".
                StringBuilder sbp = new StringBuilder();
                for (int i = 0; i < msgIds.size(); i++) {
                    if (sbp.length() > 0) {
                        sbp.append(", ");
                    }
                    sbp.append('?');
                    args[i] = String.valueOf(msgIds.get(i));
                }
                selection = "messageKey" + " IN (" + sbp + ")";
                try {
                    result = getContext().getContentResolver().query(EmailContent.Body.CONTENT_URI, newProj,
                            selection, args, null);
                    return result;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (qid == QUERY_BODYS_WITH_ID) {
                String id = uri.getPathSegments().get(1);
                result = getBodyContent(id);
                return result;
            } else if (qid == QUERY_FETCH) {
                // loads the message content and waits for it, up to the timeout given in selection
                Context context = getContext();
                Long id = Long.parseLong(uri.getPathSegments().get(1));
                EmailContent.Message msg = EmailContent.Message.restoreMessageWithId(context, id);
                // Wait limit in milliseconds for ConditionVariable.block, so 180000 is three
                // minutes. A selection holding a number overrides it, and an unparsable one is
                // printed and ignored.
                long timeOut = 180000L;
                if (!TextUtils.isEmpty(selection)) {
                    try {
                        timeOut = Long.parseLong(selection);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                // A missing message becomes a null result through the outer catch.
                if (msg == null) {
                    throw new IllegalArgumentException("no message with id " + id);
                }
                final Controller controller = Controller.getInstance(context);
                // Accounts that are neither legacy nor Exchange skip the fetch and fall through to
                // a null result.
                if (Controller.isLegacy(msg.mAccountKey)
                        || Controller.isExchange(msg.mAccountKey)) {
                    final ConditionVariable lock = new ConditionVariable();
                    FetchResult fetchResult = new FetchResult(lock);
                    fetchResult.mMessageId = id;
                    // The callback is registered before the load thread starts, so a result that
                    // arrives quickly is not missed.
                    controller.addResultCallback(fetchResult);
                    if (Controller.isLegacy(msg.mAccountKey)) {
                        // The load runs on its own thread because this call blocks below until the
                        // callback fires or the timeout passes.
                        Thread fetchThread = new Thread(new Runnable() {

                            @Override
                            public void run() {
                                // fetch legacy
                                controller.loadMessageForView(id);
                            }
                        });
                        fetchThread.start();
                    } else if (Controller.isExchange(msg.mAccountKey)) {
                        Thread fetchThread = new Thread(new Runnable() {

                            @Override
                            public void run() {
                                // fetch exchange
                                controller.loadMore(id);
                            }
                        });
                        fetchThread.start();
                    }

                    // Returns at once if the callback already fired. On timeout mSuccess stays
                    // false, and the body row, if any, is still returned.
                    fetchResult.block(timeOut);
                    // Removed after the wait so callbacks for later loads no longer reach this
                    // object.
                    Controller.getInstance(getContext()).removeResultCallback(fetchResult);

                    result = getBodyContent(String.valueOf(id), fetchResult.mSuccess);
                    return result;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the body rows whose messageKey is the given id; here _id is the body row's own id.
     * The caller owns and closes the cursor, and a failure gives null.
     */
    private Cursor getBodyContent(String id) {
        String[] newProj = new String[] {
                "htmlContent", "textContent", "_id"
        };
        String selection = "messageKey" + "=?";
        Cursor result = null;
        try {
            result = getContext().getContentResolver().query(EmailContent.Body.CONTENT_URI, newProj, selection,
                    new String[] {
                        id
                    }, null);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Copies at most the first body row into a MatrixCursor and adds Success as 1 or 0 from the
     * fetch outcome. When no body row exists the returned cursor has no rows. The database cursor
     * is closed before returning in every case.
     */
    private Cursor getBodyContent(String id, boolean success) {
        String[] newProj1 = new String[] {
                "htmlContent", "textContent", "_id"
        };
        String selection = "messageKey" + "=?";
        Cursor dbCursor = null;
        String[] newProj2 = new String[] {
                "htmlContent", "textContent", "_id", "Success", "fromList"
        };
        MatrixCursor result = new MatrixCursor(newProj2);
        MatrixCursor.RowBuilder rb;
        try {
            dbCursor = getContext().getContentResolver().query(EmailContent.Body.CONTENT_URI, newProj1,
                    selection, new String[] {
                        id
                    }, null);
            if (dbCursor != null && dbCursor.moveToFirst()) {
                rb = result.newRow();
                rb.add(dbCursor.getString(0));
                rb.add(dbCursor.getString(1));
                rb.add(dbCursor.getLong(2));
                rb.add(success ? 1 : 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dbCursor != null && !dbCursor.isClosed()) {
                dbCursor.close();
            }
        }

        return result;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Registration requires a non-empty package_name value. Any failure here, including an empty
     * name, is printed and ends in the IllegalArgumentException below, as does any other URI. On
     * success it returns null rather than a row URI.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        try {
            // Controller.getInstance is called before the listener is set up, as the boot path in
            // OtherBroadCaster also does.
            Controller.getInstance(getContext());
            int match = findMatch(uri, "query");
            if (match == QUERY_BROADCAST) {
                // insert only - as register
                String packageName = values.getAsString("package_name");
                if (TextUtils.isEmpty(packageName)) {
                    throw new IllegalArgumentException(
                            "value package_name is empty");
                }
                // init acts only on its first call, so each later registration only raises the
                // count.
                OtherBroadCaster.init(getContext());
                OtherPreferences.peek(getContext())
                        .addRequestingPackage(packageName);
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        throw new IllegalArgumentException("Unsupported URI");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        try {
            int match = findMatch(uri, "query");
            if (match == QUERY_BROADCAST) {
                // delete only - as unregister
                String packageName = selection;
                // The package name arrives as the selection string. As with insert, an empty name
                // or another URI ends in IllegalArgumentException, and success reports 0 rows.
                if (TextUtils.isEmpty(packageName)) {
                    throw new IllegalArgumentException(
                            "value package_name is empty");
                }
                OtherPreferences.peek(getContext())
                        .removeRequestingPackage(packageName);
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        throw new IllegalArgumentException("Unsupported URI");
    }

    /**
     * Only reads, registration and unregistration are offered.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    /**
     * Waits for Controller to report on one message. A load that reaches progress 100 without
     * error sets mSuccess, an error ends the wait without it, and lower progress is ignored.
     * Callbacks for other message ids are dropped.
     */
    private static class FetchResult extends Controller.Result {

        private final ConditionVariable mLock;

        private boolean mSuccess = false;

        /**
         * Set by query before the callback is registered; until then -1 matches no real id.
         */
        private long mMessageId = -1;

        /**
         * block checks this first, and an opened ConditionVariable also returns at once, so either
         * one covers a callback that fires before block.
         */
        private boolean mFinished = false;

        public FetchResult(ConditionVariable lock) {
            mLock = lock;
        }

        @Override
        public void loadMessageForViewCallback(MessagingException result, long accountId,
                long messageId, int progress) {
            if (messageId != mMessageId) {
                return;
            }
            if (result == null && progress == 100) {
                mSuccess = true;
                finished();
            } else if (result != null) {
                finished();
            }
            mMessageId = messageId;
        }

        @Override
        public void loadMoreCallback(MessagingException result, long messageId, int progress) {
            if (messageId != mMessageId) {
                return;
            }
            if (result == null && progress == 100) {
                mSuccess = true;
                finished();
            } else if (result != null) {
                finished();
            }
            mMessageId = messageId;
        }

        private void finished() {
            mFinished = true;
            mLock.open();
        }

        public void block(long timeOut) {
            if (!mFinished) {
                mLock.block(timeOut);
            }
        }
    }

}
