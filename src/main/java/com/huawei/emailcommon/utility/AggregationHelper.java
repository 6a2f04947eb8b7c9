/*
 * Builds content-provider URIs and operations for grouped message lists under the email provider's
 * uiaggregation path, and derives the text messages are grouped by. Queries go to the base URI
 * with a global key appended. Delete and update operations target a fixed child path that carries
 * a seq query parameter. Observers of the base URI are notified when changes occur.
 */
package com.huawei.emailcommon.utility;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;

public class AggregationHelper {
    private final static Uri AGGREGATION_BASE_URI = Uri.parse("content://com.android.email.provider/"
            + "uiaggregation/");

    public static Cursor queryAggregationMember(ContentResolver contentResolver,
            String[] selectionColumns, String globalkey, String[] selectionArgs) {
        // The key is appended directly after the base URI's trailing slash, forming its last path
        // segment.
        return contentResolver.query(Uri.parse(AGGREGATION_BASE_URI + globalkey),
                selectionColumns, null, selectionArgs, null);
    }

    public static ContentProviderOperation getDeleteAggregationGroupOperation(
            String aggregationMembers, int seq) {
        // The selection is null and the member string is the only argument, so the provider
        // decides how that argument is matched.
        return ContentProviderOperation
                .newDelete(constructAggregationOpUri(seq))
                .withSelection(null, new String[] { aggregationMembers }).build();
    }

    public static ContentProviderOperation getUpdateAggregationGroupOperation(
            String aggregationMembers, int seq, ContentValues values) {
        return ContentProviderOperation
                .newUpdate(constructAggregationOpUri(seq))
                .withSelection(null, new String[] { aggregationMembers })
                .withValues(values).build();
    }

    private static Uri constructAggregationOpUri(int seq) {
        // For seq 5 this yields the uiaggregation/0 path with the query seq=5.
        return Uri.parse("content://com.android.email.provider/" + "uiaggregation/0").buildUpon()
                .appendQueryParameter("seq", Integer.toString(seq)).build();
    }

    public static String getAggregationSubject(String subject) {
        if (TextUtils.isEmpty(subject)) {
            LogUtils.d("AggregationHelper", "getAggregationSubject->" + "isEmpty(subject)");
            return null;
        }
        // Splits on an ASCII or full-width colon with any surrounding spaces. For example, "Re:
        // Fwd : Lunch" gives ["Re", "Fwd", "Lunch"].
        String[] result = subject.split("\\s*[:\uff1a]\\s*"); // split subject with ": "
                                                    // or the Chinese colon
        if (result.length == 0) {
            LogUtils.d("AggregationHelper", "getAggregationSubject->"
                    + "subject only contains ': ' ");
            return null;
        }
        String aggregationSubject = result[result.length - 1]; // get the last
                                                               // subject, for
                                                               // example
        // "a: b: c", the last is "c"
        if (aggregationSubject.equalsIgnoreCase(")") || aggregationSubject.equalsIgnoreCase("\uff09")) {
            LogUtils.w("AggregationHelper", "getAggregationSubject --> "
                    + "only contain the Chinese or English Right bracket");
            return subject;
        }

        return aggregationSubject;
    }

    public static void notifyAggregationRelatedList(Context context) {
        ContentResolver resolver = context.getContentResolver();
        resolver.notifyChange(AGGREGATION_BASE_URI, null);
    }

    public static Uri getAggregationBaseUri() {
        return AGGREGATION_BASE_URI;
    }

    /**
     * get the top parent from references.
     */
    public static String getRootFromReferences(String references) {
        // Empty members, which come from leading or repeated separators, are skipped. For example,
        // " <a> <b>" returns "<a>".
        if (!TextUtils.isEmpty(references)) {
            for (String member : getMembersFromReferences(references)) {
                if (!TextUtils.isEmpty(member)) {
                    return member;
                }
            }
        }
        return null;
    }

    /**
     * Splits the References header into its members, using both whitespace
     * and comma as separators.
     */
    private static String[] getMembersFromReferences(String references) {
        if (TextUtils.isEmpty(references)) {
            return new String[0];
        }
        // Each single whitespace character or comma is its own separator, so runs of them produce
        // empty entries rather than being merged.
        return references.split("(\\s|,)");
    }

}
