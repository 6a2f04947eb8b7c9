/*
 * Writes peak schedules to the email provider. One commitSettings saves or updates a given
 * PeakSchedule, then triggers an account backup and a service refresh. The other replaces an
 * account's schedule with defaults built by initPeakSchedule from the account's sync interval.
 */
package com.android.email.activity.setup;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.android.email.Email;
import com.android.email.provider.AccountBackupRestore;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.PeakSchedule;

/**
 * Utility methods used in peak schedule settings.
 */
public class PeakScheduleSettingsUtils {
    public static final Uri CONTENT_URI = Uri.parse(EmailContent.CONTENT_URI + "/peakschedule");

    public static void commitSettings(final Context context, final PeakSchedule peak) {
        // A schedule not yet saved is inserted; otherwise all of its values are written back over
        // the existing row.
        if (!peak.isSaved()) {
            peak.save(context);
        } else {
            ContentValues cv = getAccountContentValues(peak);
            peak.update(context, cv);
        }
        // Backup and service refresh run after the row is written, so they see the new values.
        AccountBackupRestore.backup(context);
        Email.setServicesEnabledAsync(context);
    }

    public static void commitSettings(final Context context, Account account) {
        ContentResolver resolver = context.getContentResolver();

        Cursor peakCursor = resolver.query(PeakSchedule.CONTENT_URI, null, "account_key = "
                + account.mId, null, null);
        // Any existing schedule for the account is overwritten with these defaults rather than
        // merged, and both intervals take the account's current mSyncInterval.
        ContentValues values = initPeakSchedule(account.mId, account.mSyncInterval);
        // The condition reduces to a non-null cursor with at least one row; a null cursor or zero
        // rows leads to an insert instead.
        if (peakCursor != null && (peakCursor == null || peakCursor.getCount() != 0))
            resolver.update(CONTENT_URI, values, "account_key=?",
                    new String[] {String.valueOf(account.mId)});
        else {
            resolver.insert(CONTENT_URI, values);
        }
        if (peakCursor != null) {
            peakCursor.close();
        }
    }

    public static ContentValues getAccountContentValues(PeakSchedule peak){
        return peak.toContentValues();
    }

    /**
     * Defaults are peak days 1 to 5, which under the receiver's 0-for-Sunday indexing are Monday
     * to Friday, and a window of 800 to 1800 in HHMM form, i.e. 08:00–18:00. Peak and off-peak
     * intervals are equal, so crossing a boundary changes nothing until one of them is edited.
     */
    public static ContentValues initPeakSchedule(long acct_id, int interval) {
        PeakSchedule mPeakSchedule = new PeakSchedule();
        mPeakSchedule.mAccountKey = acct_id;
        mPeakSchedule.mPeakSyncInterval = interval;
        mPeakSchedule.mOffPeakSyncInterval = interval;
        mPeakSchedule.mPeakDays.add(1);
        mPeakSchedule.mPeakDays.add(2);
        mPeakSchedule.mPeakDays.add(3);
        mPeakSchedule.mPeakDays.add(4);
        mPeakSchedule.mPeakDays.add(5);
        mPeakSchedule.mStartTime = 800;
        mPeakSchedule.mEndTime = 1800;
        return mPeakSchedule.toContentValues();
    }
}
