/*
 * Turns email app usage events and settings into short brace-wrapped KEY:value strings and passes
 * each one, with a numeric event ID, to the private report method. That method wraps Reporter.e
 * and turns any exception into a false result. Methods that take a Context pass it straight
 * through. The others use the static sAppContext, so setAppContext has to run before they are
 * called. reportBodyDBSizeAboveWeek also keeps a timestamp in shared preferences so that the body
 * database size is reported no sooner than a week after its previous report.
 */
package com.huawei.emailcommon.report;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BadParcelableException;

import com.android.baseutils.LogUtils;
import com.huawei.bd.Reporter;
import com.huawei.emailcommon.utility.HwUtility;

import java.io.File;
import java.util.Locale;

/**
 * Every member is static, so callers never create an instance. Each formatted message uses
 * Locale.US so that %d always prints ASCII digits, whatever locale the device uses.
 */
public class EmailBigDataReport {
    /**
     * Null until setAppContext runs. It is read by reportData, reportWithoutData,
     * reportItemSelected, reportItemSelectedLongClick, reportAddAccountFromDrawer,
     * reportFolderExpanderChanged, reportClickEditFolder, reportSyncEmailCountOnce,
     * reportVipNotifyLockScreen and reportFolderMove, and by reportWidgetClick through reportData.
     */
    private static Context sAppContext;

    // the major report API
    private static boolean report(Context context, int eventID, String eventMsg) {
        // Catches Exception but not Error, so a failure inside the reporter reaches the caller
        // only as a false return value and never as a throw.
        try {
            // The boolean from Reporter.e is returned unchanged, so it becomes the result of every
            // public method that returns report's value.
            return Reporter.e(context, eventID, eventMsg);
        } catch (Exception e) {
            LogUtils.e("EmailBigDataReport", "report->LauncherReporter got exception"
                    + e.getMessage()
                    + "->-bigdatacollection-");
            return false;
        }
    }

    // setup APIs
    public static boolean reportEmailType(Context context, String emailType, String protocol, int port,
            int securityType, String servAddress, int loginType, int outPort, int outSecurityType,
            String authenticatedType, String outServAddress) {
        // String.format prints a null String argument as the text null. For example, emailType
        // "imap" with a null servAddress produces TYPE:imap,...,SERVICE_ADDRESS:null.
        String result = String
                .format(Locale.US,
                        "{TYPE:%s,PROTOCOL:%s,PORT:%d,SECURITY_TYPE:%d,SERVICE_ADDRESS:%s,LOGIN_TYPE:%d,OUT_PORT:%d,OUT_SECURITY_TYPE:%d,IS_AUTHENTICATED:%s,OUT_SERVICE_ADDRESS:%s}",
                        emailType, protocol, port, securityType, servAddress, loginType, outPort,
                        outSecurityType, authenticatedType, outServAddress);
        LogUtils.v("EmailBigDataReport", "reportEmailType->" + result + "->-bigdatacollection-");
        // The same string that was just logged is sent, so the verbose log line matches the
        // reported payload exactly.
        return report(context, Constants.REPORT_TYPE_EMAIL, result);
    }

    public static boolean reportVipNum(Context context, int vipNum) {
        String result = String.format(Locale.US, "{NUM_VIP:%d}", vipNum);
        LogUtils.v("EmailBigDataReport", "reportVipNum->" + result + "->-bigdatacollection-");
        return report(context, Constants.REPORT_TYPE_VIP, result);
    }

    public static boolean reportSyncFrequency(Context context, int frequency,
            boolean autoSyncInWifi) {
        // This call shares REPORT_TYPE_SYNC_POINT with reportSyncAmount, so the two events can be
        // told apart only by the SYNC_FREQUENCY or SYNC_AMOUNT key.
        String result = String.format(Locale.US, "{SYNC_FREQUENCY:%d}", frequency);
        LogUtils.v("EmailBigDataReport", "reportSyncFrequency->" + result + "->-bigdatacollection-");
        return report(context, Constants.REPORT_TYPE_SYNC_POINT, result);
    }

    public static boolean reportSyncAmount(Context context, int num) {
        String result = String.format(Locale.US, "{SYNC_AMOUNT:%d}", num);
        return report(context, Constants.REPORT_TYPE_SYNC_POINT, result);
    }

    public static boolean reportSetupFailed(Context context, int setupFailedDlgType,
            String setupFailedEmailType, int loginType) {
        // Each %d must receive an int or long. A wrong argument type here would throw an
        // IllegalFormatException before report's try block is reached.
        String result = String
                .format(Locale.US,
                        "{SF_DLG_TYPE:%d,SF_EMAIL_TYPE:%s,LOGIN_TYPE:%d}",
                        setupFailedDlgType, setupFailedEmailType, loginType);
        LogUtils.v("EmailBigDataReport", "reportSetupFailed->" + result + "->-bigdatacollection-");
        return report(context, Constants.REPORT_TYPE_SETUP_FAILED, result);
    }

    // send email APIs
    public static boolean reportSendEmailSuccess(Context context, String emailType,
            String protocol, int amount) {
        String result = String.format(Locale.US, "{TYPE:%s,PROTOCOL:%s,SEND_SUCCESS:%d}", emailType,
                protocol, amount);
        LogUtils.v("EmailBigDataReport", "reportSendSuccess->" + result + "->-bigdatacollection-");
        return report(context, Constants.REPORT_TYPE_EMAIL_RESULT, result);
    }

    // email list APIs
    public static boolean reportPullRefresh(Context context) {
        boolean ret = false;
        LogUtils.v("EmailBigDataReport",
                "reportPullRefresh->PULL_TO_REFRESH_DONE->-bigdatacollection-");
        // The message is an empty string, so the event ID by itself identifies the pull-to-refresh
        // action.
        ret = report(context, Constants.REPORT_TYPE_PULL_REFRESH, "");
        return ret;
    }

    public static boolean reportSwpipeOutOptionsView(Context context) {
        boolean ret = false;
        LogUtils.v("EmailBigDataReport",
                "reportSwpipeOutOptionsView->SWIPE_OUT_OPTIONS_VIEW->-bigdatacollection-");
        ret = report(context, Constants.REPORT_TYPE_SWIPE_OPTION, "");
        return ret;
    }

    public static boolean reportClickOptionView(Context context, int viewType) {
        String result = String.format(Locale.US, "{OPTION_VIEW_TYPE:%d}", viewType);
        LogUtils.v("EmailBigDataReport", "reportClickOptionView->" + result
                + "->-bigdatacollection-");
        return report(context, Constants.REPORT_TYPE_CLICK_OPTION_VIEW, result);
    }

    public static boolean reportClickActionMenu(Context context, int optionMenuType) {
        boolean ret = false;
        // The menu type is sent as a number under MENU_TITLE. No title text is looked up.
        String result = String.format(Locale.US, "{MENU_TITLE:%d}", optionMenuType);
        LogUtils.v("EmailBigDataReport", "reportClickActionMenu->" + result
                + "->-bigdatacollection-");
        ret = report(context, Constants.REPORT_TYPE_CLICK_ACTION_MENU, result);
        return ret;
    }

    public static boolean reportEmailProviderBodyDBSize(Context context, long DBSize) {
        boolean ret = false;
        // %d accepts the long directly, so sizes larger than the int range are still printed in
        // full.
        String result = String.format(Locale.US, "{EPB_DB_SIZE:%d}", DBSize);
        LogUtils.v("EmailBigDataReport", "reportEmailProviderBodyDBSize->" + result
                + "->-bigdatacollection-");
        ret = report(context, Constants.REPORT_TYPE_EMAIL_BODY_DB_SIZE, result);
        return ret;
    }

    /**
     * Reports the body database size in bytes when the database file exists and either no
     * timestamp has been stored yet or at least a week has passed since the stored timestamp. The
     * timestamp is updated only when a report is made.
     */
    public static void reportBodyDBSizeAboveWeek(Context context) {
        boolean isDBFile = false;
        boolean isFirstUsed = false;
        long lastTime = 0L;
        long currentTime = System.currentTimeMillis();
        SharedPreferences preferences = context.getSharedPreferences(
                "com.android.email_preferences", Context.MODE_PRIVATE);
        // The constant name starts with a slash. java.io.File collapses the resulting double
        // separator, so the path still points at a file inside the databases directory.
        File dbFile = new File("data/data/com.android.email/databases/",
                EmailBigDataReport.Constants.EMAIL_BODY_DB_NAME);
        // 0 is the default when the key is absent, and the code below treats it as first use.
        lastTime = preferences.getLong("email_last_used_time", 0);

        // Requiring isFile means a directory with the same name does not count as the database.
        if (dbFile.exists() && dbFile.isFile()) {
            isDBFile = true;
        } else {
            isDBFile = false;
        }

        if (lastTime == 0)
            isFirstUsed = true;
        else
            isFirstUsed = false;
        LogUtils.d("EmailBigDataReport", "reportBodyDBSizeAboveWeek->isFirstUsed: " + isFirstUsed
                + " isDBFile: " + isDBFile);

        // On first use with the file present, the method reports and stores the time, then returns
        // at once so the week check below does not run.
        if (isFirstUsed && isDBFile) {
            reportEmailProviderBodyDBSize(context, dbFile.length());
            // apply writes asynchronously. Because the time is stored only when a report is made,
            // the interval is measured from the last report and not from the last call.
            preferences.edit().putLong("email_last_used_time", currentTime)
                    .apply();
            return;
        }

        // one week in milliseconds
        boolean isAboveWeek = (currentTime - lastTime) >= 604800000L;
        LogUtils.d("EmailBigDataReport", "reportBodyDBSizeAboveWeek->isAboveWeek between two startup:"
                + isAboveWeek);

        // Worked example: if lastTime is 1000000000000 and currentTime is 1000604800000, the
        // difference is 604800000, which equals 7*24*60*60*1000, so a report is made. If the clock
        // has moved back, the difference is negative and no report is made.
        if (isAboveWeek && isDBFile) {
            reportEmailProviderBodyDBSize(context, dbFile.length());
            preferences.edit().putLong("email_last_used_time", currentTime)
                    .apply();
        }
    }

    public static boolean reportAccountName(Context context) {
        boolean ret = false;
        LogUtils.v("EmailBigDataReport", "reportAccountName->ACCOUNT_NAME->-bigdatacollection-");
        ret = report(context, Constants.REPORT_TYPE_ACCOUNT_NAME, "");
        return ret;
    }

    public static boolean reportYourName(Context context) {
        boolean ret = false;
        LogUtils.v("EmailBigDataReport", "reportYourName->YOUR_NAME->-bigdatacollection-");
        ret = report(context, Constants.REPORT_TYPE_YOUR_NAME, "");
        return ret;
    }

    public static boolean reportSignature(Context context) {
        boolean ret = false;
        LogUtils.v("EmailBigDataReport", "reportSignature->SIGNATURE->-bigdatacollection-");
        ret = report(context, Constants.REPORT_TYPE_SIGNATURE, "");
        return ret;
    }

    public static boolean reportDefaultAccount(Context context, boolean isDefaultAccount) {
        boolean ret = false;
        // Boolean settings are encoded as 1 for true and 0 for false, here and in the similar
        // methods below.
        String result = String.format(Locale.US, "{DEFAULT_ACCOUNT:%d}",
                isDefaultAccount ? 1 : 0);
        LogUtils.v("EmailBigDataReport", "reportDefaultAccount->" + result
                + "->-bigdatacollection-");
        ret = report(context, Constants.REPORT_TYPE_DEFAULT_ACCOUNT, result);
        return ret;
    }

    public static boolean reportSyncEmail(Context context, boolean isSyncEmail) {
        boolean ret = false;
        String result = String.format(Locale.US, "{SYNC_EMAIL:%d}", isSyncEmail ? 1 : 0);
        LogUtils.v("EmailBigDataReport", "reportSyncEmail->" + result + "->-bigdatacollection-");
        ret = report(context, Constants.REPORT_TYPE_SYNC_EMAIL, result);
        return ret;
    }

    public static boolean reportDownloadAttachments(Context context, boolean isDownloadAttachment) {
        boolean ret = false;
        String result = String.format(Locale.US, "{DOWNLOAD_ATTACHMENTS:%d}",
                isDownloadAttachment ? 1 : 0);
        LogUtils.v("EmailBigDataReport", "reportDownloadAttachments->" + result
                + "->-bigdatacollection-");
        ret = report(context, Constants.REPORT_TYPE_DOWNLOAD_ATTACHMENTS, result);
        return ret;
    }

    public static boolean reportEmailNotifications(Context context, boolean isNotifyEmail) {
        boolean ret = false;
        // Same 1/0 encoding as the other boolean settings, sent under
        // REPORT_TYPE_EMAIL_NOTIFICATIONS.
        String result = String.format(Locale.US, "{EMAIL_NOTIFICATIONS:%d}", isNotifyEmail ? 1 : 0);
        LogUtils.v("EmailBigDataReport", "reportEmailNotifications->" + result
                + "->-bigdatacollection-");
        ret = report(context, Constants.REPORT_TYPE_EMAIL_NOTIFICATIONS, result);
        return ret;
    }

    public static boolean reportVibrate(Context context, boolean isVibrate) {
        boolean ret = false;
        String result = String.format(Locale.US, "{VIBRATE:%d}", isVibrate ? 1 : 0);
        LogUtils.v("EmailBigDataReport", "reportVibrate->" + result + "->-bigdatacollection-");
        ret = report(context, Constants.REPORT_TYPE_VIBRATE, result);
        return ret;
    }

    public static boolean reportSyncContacts(Context context, boolean isSyncContacts) {
        boolean ret = false;
        String result = String.format(Locale.US, "{SYNC_CONTACTS:%d}", isSyncContacts ? 1 : 0);
        LogUtils.v("EmailBigDataReport", "reportSyncContacts->" + result + "->-bigdatacollection-");
        ret = report(context, Constants.REPORT_TYPE_SYNC_CONTACTS, result);
        return ret;
    }

    public static boolean reportSyncCalendar(Context context, boolean isSyncCalendar) {
        boolean ret = false;
        String result = String.format(Locale.US, "{SYNC_CALENDAR:%d}", isSyncCalendar ? 1 : 0);
        LogUtils.v("EmailBigDataReport", "reportSyncCalendar->" + result + "->-bigdatacollection-");
        ret = report(context, Constants.REPORT_TYPE_SYNC_CALENDAR, result);
        return ret;
    }

    public static boolean reportSyncTasks(Context context, boolean isSyncTasks) {
        boolean ret = false;
        String result = String.format(Locale.US, "{SYNC_TASKS:%d}", isSyncTasks ? 1 : 0);
        LogUtils.v("EmailBigDataReport", "reportSyncTasks->" + result + "->-bigdatacollection-");
        ret = report(context, Constants.REPORT_TYPE_SYNC_TASKS, result);
        return ret;
    }

    public static boolean reportSettingRingtone(Context context) {
        boolean ret = false;
        LogUtils.v("EmailBigDataReport",
                "reportSettingRingtone->SETTING_RINGTONE->-bigdatacollection-");
        ret = report(context, Constants.REPORT_TYPE_SETTING_RINGTONE, "");
        return ret;
    }

    public static boolean reportIncomingSettings(Context context, boolean isDone) {
        boolean ret = false;
        // isDone is sent as 1 or 0. The same pattern is used for the outgoing settings and delete
        // account events.
        String result = String.format(Locale.US, "{INCOMING_SETTINGS:%d}", isDone ? 1 : 0);
        LogUtils.v("EmailBigDataReport", "reportIncomingSettings->" + result
                + "->-bigdatacollection-");
        ret = report(context, Constants.REPORT_TYPE_INCOMING_SETTINGS, result);
        return ret;
    }

    public static boolean reportOutgoingSettings(Context context, boolean isDone) {
        boolean ret = false;
        String result = String.format(Locale.US, "{OUTGOING_SETTINGS:%d}", isDone ? 1 : 0);
        LogUtils.v("EmailBigDataReport", "reportOutgoingSettings->" + result
                + "->-bigdatacollection-");
        ret = report(context, Constants.REPORT_TYPE_OUTGOING_SETTINGS, result);
        return ret;
    }

    public static boolean reportDeleteAccount(Context context, boolean isDone) {
        boolean ret = false;
        String result = String.format(Locale.US, "{DELETE_ACCOUNT:%d}", isDone ? 1 : 0);
        LogUtils.v("EmailBigDataReport", "reportDeleteAccount->" + result + "->-bigdatacollection-");
        ret = report(context, Constants.REPORT_TYPE_DELETE_ACCOUNT, result);
        return ret;
    }

    public static boolean reportSyncFrequencyCancel(Context context) {
        boolean ret = false;
        LogUtils.v("EmailBigDataReport",
                "reportSyncFrequencyCancel->SYNC_FREQUENCY_CANCEL->-bigdatacollection-");
        ret = report(context, Constants.REPORT_TYPE_SYNC_FREQUENCY_CANCEL, "");
        return ret;
    }

    public static boolean reportCreatCalendarEvent(Context context) {
        boolean ret = false;
        LogUtils.v("EmailBigDataReport",
                "reportCreatCalendarEvent->CREAT_EVENT->-bigdatacollection-");
        ret = report(context, Constants.REPORT_TYPE_CREAT_EVENT, "");
        return ret;
    }

    /**
     * Formats the caller's pattern and sends it through sAppContext. String.format runs outside
     * report's try block, so a pattern that does not match args throws to the caller.
     */
    public static boolean reportData(int eventID, String format, Object... args) {
        String eventMsg = String.format(Locale.US, format, args);
        return report(sAppContext, eventID, eventMsg);
    }

    public static boolean reportWithoutData(int eventID) {
        // Sends an empty message with sAppContext, so the event ID carries all the meaning.
        return report(sAppContext, eventID, "");
    }

    public static boolean reportWidgetClick(Intent intent) {
        // A null intent returns false without reporting anything.
        if (intent == null) {
            return false;
        }
        // Reading an extra can unparcel the intent's extras. The BadParcelableException that can
        // come from that is caught below and returned as false.
        try {
            int action = intent.getIntExtra("widget_enter_action", -1);
            // -1 is the default that means the extra is absent. In that case nothing is reported,
            // but the method still returns true.
            if (action != -1) {
                reportData(1051, "{WIDGET_ACTION_MODE:%d}", action);
            }
        } catch (BadParcelableException e) {
            LogUtils.e("EmailBigDataReport",
                    "reportWidgetClick->getIntExtra->BadParcelableException: " + e.toString());
            return false;
        }
        return true;
    }

    public static boolean reportSetupOptionsState(Context context,
            int accountDefault, int accountNotify, int accountSyncTasks,
            int accountSyncContacts, int accountSyncCalendar, int accountSyncEmail,
            int autoLoadAttachmentsInWifi, int accountAutoSyncInWifi) {
        String eventInfo;
        // When HwUtility.isEnableTask() returns false, the ACCOUNT_SYNC_TASKS key is left out and
        // accountSyncTasks is not used.
        if (HwUtility.isEnableTask()) {
            eventInfo = String.format(Locale.US, "{"
                    + "ACCOUNT_DEFAULT:%d,"
                    + "ACCOUNT_NOTIFY:%d,"
                    + "ACCOUNT_SYNC_TASKS:%d,"
                    + "ACCOUNT_SYNC_CONTACTS:%d,"
                    + "ACCOUNT_SYNC_CALENDAR:%d,"
                    + "ACCOUNT_SYNC_EMAIL:%d,"
                    + "AUTO_LOAD_ATTACHMENTS_IN_WIFI:%d,"
                    + "ACCOUNT_AUTO_SYNC_IN_WIFI:%d}",
                    accountDefault, accountNotify, accountSyncTasks, accountSyncContacts,
                    accountSyncCalendar, accountSyncEmail, autoLoadAttachmentsInWifi,
                    accountAutoSyncInWifi);
        } else {
            eventInfo = String.format(Locale.US, "{"
                    + "ACCOUNT_DEFAULT:%d,"
                    + "ACCOUNT_NOTIFY:%d,"
                    + "ACCOUNT_SYNC_CONTACTS:%d,"
                    + "ACCOUNT_SYNC_CALENDAR:%d,"
                    + "ACCOUNT_SYNC_EMAIL:%d,"
                    + "AUTO_LOAD_ATTACHMENTS_IN_WIFI:%d,"
                    + "ACCOUNT_AUTO_SYNC_IN_WIFI:%d}",
                    accountDefault, accountNotify, accountSyncContacts,
                    accountSyncCalendar, accountSyncEmail, autoLoadAttachmentsInWifi,
                    accountAutoSyncInWifi);
        }
        // The boolean from report is not used here, so this method returns true whenever
        // formatting completes.
        report(context, 1066, eventInfo);
        return true;
    }

    public static boolean reportItemSelected(boolean isSelected) {
        // Shares event ID 1055 with reportItemSelectedLongClick. The two are told apart only by
        // the CLICK and LONG_CLICK key names.
        String eventInfo = String.format(Locale.US,
                "{CONVERSATION_ITEM_SELECTED_CLICK:%d}", isSelected ? 1 : 0);
        return report(sAppContext, 1055, eventInfo);
    }

    public static boolean reportItemSelectedLongClick(boolean isSelected) {
        String eventInfo = String.format(Locale.US,
                "{CONVERSATION_ITEM_SELECTED_LONG_CLICK:%d}", isSelected ? 1 : 0);
        return report(sAppContext, 1055, eventInfo);
    }

    public static boolean reportAddAccountFromDrawer() {
        return report(sAppContext, 1085, "");
    }

    public static boolean reportFolderExpanderChanged(int type, boolean expand) {
        // The expand flag becomes 1 or 0 after the folder type. Note the space after the comma in
        // this payload.
        String eventInfo = String.format(
                Locale.US,
                "{FOLDER_TYPE:%d, EXPANDER_STATUS:%d}",
                type, expand ? 1 : 0);
        return report(sAppContext, 1087, eventInfo);
    }

    public static boolean reportClickEditFolder() {
        return report(sAppContext, 1088, "");
    }

    public static boolean reportSyncLookback(Context context, int syncLookback) {
        String result = String.format(Locale.US, "{SYNC_LOOK_BACK:%d}", syncLookback);
        LogUtils.v("EmailBigDataReport", "reportSyncLookback->" + result
                + "->-bigdatacollection-");
        return report(context, 1098, result);
    }

    public static boolean reportSyncEmailCountOnce(int number) {
        // Counts of zero or less are logged and dropped, and the method returns false without
        // reporting.
        if (number <= 0) {
            LogUtils.v("EmailBigDataReport", "no eamil synced->-bigdatacollection-");
            return false;
        }
        String eventInfo = String.format(
                Locale.US,
                "{SYNC_EMAIL_COUNT_ONCE:%d}", number);
        return report(sAppContext, 1100, eventInfo);
    }

    public static boolean reportVipNotifyLockScreen(boolean isLockScreen) {
        String eventInfo = String.format(
                Locale.US,
                "{VIP_NOTIFY_LOCK_SCREEN:%d}", isLockScreen ? 1 : 0);
        return report(sAppContext, 1109, eventInfo);
    }

    public static void setAppContext(Context context) {
        // Stores the reference exactly as given. Every method without a Context parameter uses it
        // until this is called again.
        sAppContext = context;
    }

    public static boolean reportFolderMove(int targetFolderType) {
        LogUtils.i("EmailBigDataReport", "reportFolderMove->" + targetFolderType);
        // The SUCCESS field is fixed at 1 for every call, and targetFolderType fills the FROM_TYPE
        // key.
        String eventInfo = String
                .format(Locale.US, "{FROM_TYPE:%d, SUCCESS:%d}",
                        targetFolderType, 1);
        return report(sAppContext, 1036, eventInfo);
    }

    /**
     * Holds the database file name and the event IDs passed to report. Some methods use these
     * named IDs, while others pass numeric literals directly.
     */
    public static class Constants {
        /**
         * Joined to the databases directory in reportBodyDBSizeAboveWeek. The leading slash is
         * absorbed by java.io.File path normalization.
         */
        public static final String EMAIL_BODY_DB_NAME = "/EmailProviderBody.db";

        public static final int REPORT_TYPE_EMAIL = 1001;

        public static final int REPORT_TYPE_VIP = 1002;

        /**
         * Used by both reportSyncFrequency and reportSyncAmount.
         */
        public static final int REPORT_TYPE_SYNC_POINT = 1003;

        public static final int REPORT_TYPE_SETUP_FAILED = 1004;

        public static final int REPORT_TYPE_EMAIL_RESULT = 1005;

        public static final int REPORT_TYPE_PULL_REFRESH = 1006;

        public static final int REPORT_TYPE_SWIPE_OPTION = 1007;

        public static final int REPORT_TYPE_CLICK_OPTION_VIEW = 1008;

        public static final int REPORT_TYPE_CLICK_ACTION_MENU = 1009;

        public static final int REPORT_TYPE_EMAIL_BODY_DB_SIZE = 1010;

        public static final int REPORT_TYPE_ACCOUNT_NAME = 901;

        public static final int REPORT_TYPE_YOUR_NAME = 902;

        public static final int REPORT_TYPE_SIGNATURE = 903;

        public static final int REPORT_TYPE_DEFAULT_ACCOUNT = 904;

        public static final int REPORT_TYPE_SYNC_EMAIL = 905;

        public static final int REPORT_TYPE_SYNC_CONTACTS = 906;

        public static final int REPORT_TYPE_SYNC_CALENDAR = 907;

        public static final int REPORT_TYPE_DOWNLOAD_ATTACHMENTS = 908;

        public static final int REPORT_TYPE_EMAIL_NOTIFICATIONS = 909;

        /**
         * Declared after 910 even though its value is higher. Only the values matter to report.
         */
        public static final int REPORT_TYPE_VIBRATE = 911;

        public static final int REPORT_TYPE_SETTING_RINGTONE = 910;

        public static final int REPORT_TYPE_INCOMING_SETTINGS = 912;

        public static final int REPORT_TYPE_OUTGOING_SETTINGS = 913;

        public static final int REPORT_TYPE_DELETE_ACCOUNT = 914;

        public static final int REPORT_TYPE_SYNC_FREQUENCY_CANCEL = 915;

        public static final int REPORT_TYPE_CREAT_EVENT = 1099;

        public static final int REPORT_TYPE_SYNC_TASKS = 1111;

    }
}
