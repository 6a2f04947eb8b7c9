/*
 * Builds Android list preferences for Exchange account settings that offer only the choices the
 * account's stored Policy allows, and preselects the current value after capping it to the largest
 * allowed one. Message download size is handled by static methods over numeric codes 0 to 9, and
 * these methods may lower the account's mEmailSize in memory. Email and calendar sync windows go
 * through SyncLookback, whose makeSyncLookback filters a resource value array against a policy
 * limit. It hands the allowance test, the index lookup, the titles and a last correction of the
 * chosen value to EmailSyncLookback or CalendarSyncLookback. Separate helpers parse a protocol
 * version string to gate features on version 12.0 or above.
 */
package com.android.email.activity.eas;

import android.content.Context;
import android.preference.ListPreference;

import com.android.email.R;
import com.android.email.activity.ListSettingPreference;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.provider.Policy;

import java.util.ArrayList;

public class EasUtils {
    /**
     * Each code's position equals its value, so setupTruncationSize pairs code i with label i of
     * download_size_entries, and checkTruncateValue returns the code itself for 0 to 9.
     */
    public static final int[] DOWNLOAD_SIZE_ARRAY = { 0, 1, 2, 3, 4, 5, 6, 7, 8,
            9 };
    /**
     * Maps a download size code to a threshold and compares it with maxtruncate, which
     * setupTruncationSize has already multiplied by 1024; codes outside 0 to 9 are refused. For
     * example, maxtruncate 5120 lets codes 0 to 4 pass, while code 5 (10240) fails.
     */
    public static boolean isAbleTruncateSize(int size, int maxtruncate) {
        int truncateSizeKb;

        switch (size) {
            case 0:
                truncateSizeKb = 0;
                break;
            case 1:
                truncateSizeKb = 512;
                break;
            case 2:
                truncateSizeKb = 1024;
                break;
            case 3:
                truncateSizeKb = 2048;
                break;
            case 4:
                truncateSizeKb = 5 * 1024;
                break;
            case 5:
                truncateSizeKb = 10 * 1024;
                break;
            case 6:
                truncateSizeKb = 20 * 1024;
                break;
            case 7:
                truncateSizeKb = 50 * 1024;
                break;
            case 8:
                truncateSizeKb = 100 * 1024;
                break;
            case 9:
                truncateSizeKb = 9;
                break;
            default:
                return false;
        }

        // A limit of -1 means no limit, so every known code passes, including code 9.
        if (maxtruncate == -1) {
            return true;
        } else {
            // Under any limit, code 9 is refused whatever its threshold; the thresholds for 0 to 8
            // ascend, so the allowed codes form a gapless run starting at 0, which is empty if
            // maxtruncate is below 0.
            if (maxtruncate != -1 && size == 9) {
                return false;
            } else {
                return (maxtruncate >= truncateSizeKb);
            }
        }
    }

    /**
     * Returns the position of value in DOWNLOAD_SIZE_ARRAY; a value not found there gives the
     * fallback index 7.
     */
    public static int checkTruncateValue(int value) {
        int stringArrayResourceValue = 7;
        for (int i = 0, count = DOWNLOAD_SIZE_ARRAY.length; i < count; i++) {
            if (DOWNLOAD_SIZE_ARRAY[i] == value) {
                stringArrayResourceValue = i;
                break;
            }
        }

        return stringArrayResourceValue;
    }

    /**
     * Creates a new preference and fills it through setupTruncationSize, so the given account's
     * mEmailSize may be lowered as a side effect.
     */
    public static ListSettingPreference initializeDownloadSizePreference(Context context,
            Account account, int type) {
        ListSettingPreference prefs = new ListSettingPreference(context);
        setupTruncationSize(prefs, context, account, type);

        return prefs;
    }

    /**
     * Offers only the sizes the account's policy allows. It also lowers
     * account.mEmailSize (the body truncation code) in memory when that size exceeds the largest allowed code. The
     * account is not saved here.
     */
    public static void setupTruncationSize(ListSettingPreference truncttionPrefs,
            Context context, Account account, int type) {
        int sArray[] = DOWNLOAD_SIZE_ARRAY;
        int defaultValue = account.mEmailSize;

        // Labels are read by code position, so this resource must hold one label per code in the
        // same order as DOWNLOAD_SIZE_ARRAY.
        String entries[] = context.getResources().getStringArray(R.array.download_size_entries);
        ArrayList<String> entriesValue = new ArrayList<String>();
        ArrayList<String> tmpEntries = new ArrayList<String>();

        Policy policy = Policy.restorePolicyWithId(context, account.mPolicyKey);
        int maxTrun = policy.mMaxTextTruncationSize;
        // Scales the policy limit by 1024 to match the thresholds in isAbleTruncateSize, so a
        // policy value of 5 becomes 5120; -1 is kept unchanged as the no-limit marker.
        if (maxTrun != -1)
            maxTrun = maxTrun * 1024;
        for (int i = 0; i < sArray.length; i++) {

            if (isAbleTruncateSize(sArray[i], maxTrun)) {
                tmpEntries.add(entries[i]);
                entriesValue.add(String.valueOf(sArray[i]));
            }
        }

        String[] temp = entriesValue.toArray(new String[0]);

        truncttionPrefs.setEntries(tmpEntries.toArray(new String[0]));
        truncttionPrefs.setEntryValues(entriesValue.toArray(new String[0]));
        truncttionPrefs.setTitle(R.string.settings_eas_download_size_def);
        truncttionPrefs.setDialogTitle(R.string.settings_eas_download_size_def);
        // When no code is allowed, the preference keeps empty entries, no value is selected, and
        // the account is left unchanged.
        if (temp == null || temp.length == 0) {
            return;
        } else {
            // Because the allowed codes are a gapless run from 0, the last entry is the largest
            // allowed code. For example, with policy 5 and an account code of 7, the last entry is
            // 4, and 4 < 7 lowers defaultValue to 4.
            int temp_i = Integer.valueOf(temp[temp.length - 1]);
            if (temp_i < defaultValue) {
                defaultValue = Integer.valueOf(temp[temp.length - 1]);
            }

            if (account.mEmailSize != defaultValue) {
                // The stored value is either the clamped code or the account's own unchanged
                // value.
                account.mEmailSize = (byte) defaultValue;
            }

            // For codes 0 to 9 the index equals the code, and because the filtered list starts at
            // 0 with no gaps, it also equals the code's position among the entries set above.
            int selectIndex = checkTruncateValue(defaultValue);
            truncttionPrefs.setValueIndex(selectIndex);
            truncttionPrefs.setSummary(entries[selectIndex]);
        }

    }

    /**
     * Delegates to overExchange2007, so "12.0" and "14.1" give true, and "2.5", null or
     * non-numeric text give false.
     */
    public static boolean isSupportHTMLFetch(String protocol) {
        return (overExchange2007(protocol));
    }

    /**
     * Uses the same version test as isSupportHTMLFetch.
     */
    public static boolean isSupportOOF(String protocol) {
        return (overExchange2007(protocol));
    }

    /**
     * Returns <code>true</code> if the version parameter is Exchange 2007
     * or later, i.e. protocol version 12.0 or above.
     * 
     * @param version protocol version string
     * @return <code>true</code> if Exchange 2007 or later; <code>false</code> otherwise
     */
    public static boolean overExchange2007(String version) {
        boolean isExchange2007 = false;
        double eval = 0;

        // A null version skips parsing and leaves the result false; Double.valueOf accepts
        // surrounding whitespace, so " 12.0 " counts as 12.0.
        if (version != null) {
            try {
                eval = Double.valueOf(version);
                if (eval >= 12.0) {
                    isExchange2007 = true;
                }
            } catch (NumberFormatException e) {
                // A format exception here should just return false.
            }
        }

        return isExchange2007;
    }
    
    /**
     * Builds the account's email sync window preference limited by the policy,
     * or returns null if no sync window is allowed.
     */
    public static ListSettingPreference initializeEmailSyncWindowPreference(
            Context context, Account account, ListSettingPreference prefs) {
        // Passes null, so SyncLookback creates a new preference; that preference is returned only
        // when makeSyncLookback kept at least one allowed entry.
        EmailSyncLookback lookback = EmailSyncLookback.createAcccountSyncLookback(context, account, null);
        return lookback.makeSyncLookback() ? lookback.getPref() : null;
    }

    public static ListSettingPreference initializeCalendarSyncWindowPreference(Context context,
            Account account) {
        // Same flow for the calendar: the current value comes from account.mCalendarLookback and
        // the limit from the policy's mMaxCalendarLookback.
        CalendarSyncLookback lookback = new CalendarSyncLookback(context, account, null);
        return lookback.makeSyncLookback() ? lookback.getPref() : null;
    }

    /**
     * Supplies email sync window data: the resource arrays, the policy's mMaxEmailLookback as the
     * limit, and the current lookback. It is built only through the two factories, which differ in
     * which arrays they use and in whether the current value comes from the account or the
     * mailbox; the policy always comes from the account.
     */
    public static class EmailSyncLookback extends SyncLookback {
        private final int[] mEmailSyncWindowValueArray;
        private final String[] mEmailSyncWindowStringArray;
        private final Policy mPolicy;
        private final int mCurrenceSyncLookback;

        /**
         * Both resource arrays and the policy are read once here, so each later hook call returns
         * these stored values.
         */
        private EmailSyncLookback(Context context, long policyKey, int currenctSyncWindow,
                ListSettingPreference prefs, int syncWindowValueId, int syncWindowStringId) {
            super(context, prefs);
            mEmailSyncWindowValueArray = context.getResources().getIntArray(syncWindowValueId);
            mEmailSyncWindowStringArray = context.getResources().getStringArray(syncWindowStringId);
            mPolicy = Policy.restorePolicyWithId(context, policyKey);
            mCurrenceSyncLookback = currenctSyncWindow;
        }

        public static EmailSyncLookback createAcccountSyncLookback(Context context,
                Account account, ListSettingPreference prefs) {
            return new EmailSyncLookback(context, account.mPolicyKey, account.mSyncLookback,
                    prefs, R.array.account_settings_mail_window_entryvalues,
                    R.array.account_settings_mail_window_entries);
        }

        public static EmailSyncLookback createMailboxSyncLookback(Context context,
                Account account, Mailbox mailbox, ListSettingPreference prefs) {
            return new EmailSyncLookback(context, account.mPolicyKey, mailbox.mSyncLookback,
                    prefs, R.array.mailbox_settings_mail_window_entryvalues,
                    R.array.mailbox_settings_mail_window_entries);
        }

        /**
         * For email, the capped choice is never overridden, so a current value of 0 stays selected
         * if 0 is offered.
         */
        @Override
        protected boolean isLookbackLastIndexError(int currentSyncWindow, int lastEntryValue) {
            return false;
        }

        @Override
        protected int[] getSyncWindowValueArray() {
            return mEmailSyncWindowValueArray;
        }

        @Override
        protected String[] getSyncWindowStringArray() {
            return mEmailSyncWindowStringArray;
        }

        @Override
        protected int getMaxLookback() {
            return mPolicy.mMaxEmailLookback;
        }

        @Override
        protected int getCurrentLookback() {
            return mCurrenceSyncLookback;
        }

        @Override
        protected void setTitle(ListPreference prefs) {
            prefs.setTitle(R.string.account_setup_options_mail_window_label);
            prefs.setDialogTitle(R.string.account_setup_options_mail_window_label);
        }

        @Override
        protected int checkSyncWindowValue(int value) {
            // A value not found in the array falls back to index 0.
            int stringArrayResourceValue = 0;
            for (int i = 0, count = mEmailSyncWindowValueArray.length; i < count; i++) {
                if (mEmailSyncWindowValueArray[i] == value) {
                    stringArrayResourceValue = i;
                    break;
                }
            }
            return stringArrayResourceValue;
        }

        @Override
        protected boolean isAbleSyncWindow(int size, int maxtruncate) {
            // The values -2, -1 and 0 are offered under any policy limit.
            if (size == -2 || size == -1 || size == 0) {
                return true;
            }

            int truncateValue = convertSyncWindowToEAS(size);

            // A limit of 0 means no limit, so every value passes.
            if (maxtruncate == 0) {
                return true;
            } else {
                // Value 6 converts to 0 and is refused under any nonzero limit. For example, with
                // limit 3, values 1, 2 and 3 pass, while 4, 5 and 6 fail.
                if (maxtruncate != 0 && truncateValue == 0) {
                    return false;
                } else {
                    return maxtruncate >= truncateValue;
                }
            }
        }

        // Maps an account sync window value to the EAS filter value.
        private int convertSyncWindowToEAS(int accountSyncWindow) {
            // The default of 2 covers value 2 and any value not listed below.
            int easSyncWindow = 2;
            switch (accountSyncWindow) {
                case 1:
                    easSyncWindow = 1;
                    break;
                case 3:
                    easSyncWindow = 3;
                    break;
                case 4:
                    easSyncWindow = 4;
                    break;
                case 5:
                    easSyncWindow = 5;
                    break;
                case 6:
                    easSyncWindow = 0;
                    break;
            }
            return easSyncWindow;
        }
    }

    /**
     * Supplies calendar sync window data and compares the raw resource values directly with the
     * policy limit, without any conversion step.
     */
    public static class CalendarSyncLookback extends SyncLookback {
        private final int[] mCalendarSyncWindowValueArray;
        private final String[] mCalendarSyncWindowStringArray;
        private final Policy mPolicy;
        private final int mCurrenceSyncLookback;

        public CalendarSyncLookback(Context context, Account account, ListSettingPreference prefs) {
            super(context, prefs);
            mCalendarSyncWindowValueArray = context.getResources().getIntArray(R.array.account_settings_calendar_window_entryvalues);
            mCalendarSyncWindowStringArray = context.getResources().getStringArray(R.array.account_settings_calendar_window_entries);
            mPolicy = Policy.restorePolicyWithId(context, account.mPolicyKey);
            mCurrenceSyncLookback = account.mCalendarLookback;
        }

        @Override
        protected boolean isLookbackLastIndexError(int currentSyncWindow, int lastEntryValue) {
            // When the current value is 0 and the last allowed value is positive, the base cap in
            // makeSyncLookback does not fire; this hook makes it select the last allowed value
            // instead, because a nonzero limit drops 0 from the list.
            return currentSyncWindow == 0 && lastEntryValue > 0;
        }

        @Override
        protected int[] getSyncWindowValueArray() {
            return mCalendarSyncWindowValueArray;
        }

        @Override
        protected String[] getSyncWindowStringArray() {
            return mCalendarSyncWindowStringArray;
        }

        @Override
        protected int getMaxLookback() {
            return mPolicy.mMaxCalendarLookback;
        }

        @Override
        protected int getCurrentLookback() {
            return mCurrenceSyncLookback;
        }

        @Override
        protected void setTitle(ListPreference prefs) {
            prefs.setTitle(R.string.account_setup_options_calendar_window_label);
            prefs.setDialogTitle(R.string.account_setup_options_calendar_dialog_title);
        }

        @Override
        protected boolean isAbleSyncWindow(int size, int maxtruncate) {
            // Limit 0 allows every value; otherwise 0 is refused and the rest must not exceed the
            // limit. For example, with limit 4, value 0 is refused, 1 to 4 pass, and 5 fails.
            if (maxtruncate == 0) {
                return true;
            } else {
                if (maxtruncate != 0 && size == 0) {
                    return false;
                } else {
                    return maxtruncate >= size;
                }
            }
        }

        @Override
        protected int checkSyncWindowValue(int value) {
            int stringArrayResourceValue = 0;
            for (int i = 0, count = mCalendarSyncWindowValueArray.length; i < count; i++) {
                if (mCalendarSyncWindowValueArray[i] == value) {
                    stringArrayResourceValue = i;
                    break;
                }
            }

            return stringArrayResourceValue;
        }
    }

    /**
     * Owns the preference and runs the shared filter-and-select steps, while subclasses supply the
     * arrays, the limit, the current value and the rules through the abstract hooks.
     */
    abstract static class SyncLookback {
        private final ListSettingPreference mPrefs;

        public SyncLookback(Context context, ListSettingPreference prefs) {
            // A null prefs argument makes this instance create and own a new preference.
            mPrefs = prefs == null ? new ListSettingPreference(context) : prefs;
        }

        /**
         * Sets the title, fills the preference with the allowed entries, then selects the capped
         * current value and returns true; if nothing is allowed, it returns false and selects
         * nothing. No account or mailbox field is changed here.
         */
        public boolean makeSyncLookback() {
            int[] syncWindowValueArray = getSyncWindowValueArray();
            String[] syncWindowStringArray = getSyncWindowStringArray();
            int maxLookback = getMaxLookback();
            int oldSyncWindow = getCurrentLookback();
            int currenctSyncWindow = oldSyncWindow;

            setTitle(mPrefs);
            ArrayList<String> entriesValue = new ArrayList<String>();
            ArrayList<String> tmpEntries = new ArrayList<String>();
            // Labels are paired with values by position, so both arrays must have the same length
            // and order.
            for (int i = 0; i < syncWindowValueArray.length; i++) {
                if (isAbleSyncWindow(syncWindowValueArray[i], maxLookback)) {
                    tmpEntries.add(syncWindowStringArray[i]);
                    entriesValue.add(String.valueOf(syncWindowValueArray[i]));
                }
            }

            String[] temp = entriesValue.toArray(new String[0]);
            mPrefs.setEntries(tmpEntries.toArray(new String[0]));
            mPrefs.setEntryValues(entriesValue.toArray(new String[0]));

            if (temp == null || temp.length == 0) {
                return false;
            } else {
                int lastSyncWindow = Integer.valueOf(temp[temp.length - 1]);
                // Caps the current value to the last allowed one only when that value is nonzero
                // and smaller. For example, if the last allowed value is 3 and the current one is
                // 5, 3 is selected; a last value of 0 never caps.
                if (lastSyncWindow != 0 && lastSyncWindow < currenctSyncWindow) {
                    currenctSyncWindow = lastSyncWindow;
                }
                // The subclass hook runs after the cap, so it sees the already capped value.
                if (isLookbackLastIndexError(currenctSyncWindow, lastSyncWindow)) {
                    currenctSyncWindow = lastSyncWindow;
                }
                // The index is looked up in the full value array, and the summary label comes from
                // the full string array at that same index.
                int selectIndex = checkSyncWindowValue(currenctSyncWindow);
                mPrefs.setValueIndex(selectIndex);
                mPrefs.setSummary(syncWindowStringArray[selectIndex]);
            }
            return true;
        }

        public final ListSettingPreference getPref() {
            return mPrefs;
        }

        protected abstract boolean isAbleSyncWindow(int size, int maxtruncate);

        protected abstract int checkSyncWindowValue(int value);

        protected abstract int getCurrentLookback();

        protected abstract int getMaxLookback();

        protected abstract String[] getSyncWindowStringArray();

        protected abstract int[] getSyncWindowValueArray();

        protected abstract void setTitle(ListPreference prefs);

        protected abstract boolean isLookbackLastIndexError(int currentSyncWindow, int lastEntryValue);
    }
}
