/*
 * Holds app-wide mail settings through a lazily created singleton that passes the file name
 * "UnifiedEmail" to its VersionedPrefs base. Most accessors read through the base's
 * getSharedPreferences() and write through getEditor() followed by apply(). A few settings live in
 * separate files instead: the Bcc flag and getSharedPreferences(String) use files named "Account-"
 * plus an account-derived string, and the IDLE support flag uses a file named after the converted
 * account plus "_SUPPORT_IDEL". Several setters report statistics events before writing. Key
 * strings sit in the nested PreferenceKeys class, whose BACKUP_KEYS set decides what canBackup
 * admits to Android backup.
 */
package com.velberia.mail.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import com.android.email.R;
import com.android.email.preferences.VersionedPrefs;
import com.google.common.collect.ImmutableSet;
import com.velberia.email.statistics.KingsoftAgent;
import com.velberia.email.statistics.KsoStatProxy;
import com.velberia.email.statistics.event.PageClickEvent;
import com.velberia.emailcommon.utility.Utility;
import com.velberia.log.utils.LogUtils;
import com.android.email.providers.Account;

import java.io.File;
import java.util.Set;

import miui.os.Build;

/**
 * The application preferences.
 */
public class MailPrefs extends VersionedPrefs {

    /**
     * MailPrefs singleton of the application, created lazily on first access.
     */
    private static MailPrefs sInstance;

    /** Common application preferences */
    private static final String PREFS_NAME = "UnifiedEmail";

    /** Preference header for per account specific settings */
    private static final String HEADER = "Account-";

    /**
     * Suffix appended to the converted account string by setSupportIDEL and delSupportIDEL; the
     * joined string serves as both the preference file name and the key inside that file.
     */
    public static final String SUPPORT_IDEL = "_SUPPORT_IDEL";

    /**
     * @return MailPrefs singleton for the application
     */
    public static MailPrefs get(Context context) {
        // The instance is built on the first call only, so the Context passed on any later call is
        // ignored.
        if (sInstance == null) {
            sInstance = new MailPrefs(context);
        }
        return sInstance;
    }

    /**
     * Private so that get() is the only way to obtain an instance; the base is handed the shared
     * file name "UnifiedEmail".
     */
    private MailPrefs(Context context) {
        super(context, PREFS_NAME);
    }

    /**
     * Only a downgrade, where the stored version is above the running one, does anything: it logs
     * both versions and shows the get_database_exception toast. Equal or higher versions pass
     * through with no action.
     */
    @Override
    protected void performUpgrade(int oldVersion, int newVersion) {
        if (oldVersion > newVersion) {
            LogUtils.i(
                    "MAIL_PREFS",
                    "oldversion is " + (oldVersion + 10) + "  newVersion is "
                            + (newVersion + 10), new Object[0]);
            LogUtils.i(
                    LogUtils.TAG,
                    "You appear to have downgraded your app. Please clear app data.", new Object[0]);
            Utility.showToast(R.string.get_database_exception);
        }
    }

    /**
     * Given the preference key, should it be backed up to Android backup.
     * @param key
     * @return indicates whether preferences can be backed up or not.
     */
    @Override
    protected boolean canBackup(String key) {
        // Only REMOVAL_ACTION and LONG_PRESS_TO_SELECT_TIP_SHOWN are in BACKUP_KEYS, so every
        // other key written by this class stays out of backup.
        return PreferenceKeys.BACKUP_KEYS.contains(key);
    }

    /**
     * @param widgetId ID of the widget to check.
     * @return true if the specified widget is configured (i.e. has started configuration and stored
     *         the account used by the widget), false if the widget isn't configured.
     */
    public boolean isWidgetConfigured(int widgetId) {
        // The key's presence is enough, whatever its value: widget 12 counts as configured once
        // "widget-account-12" exists.
        return getSharedPreferences().contains(PreferenceKeys.WIDGET_ACCOUNT_PREFIX + widgetId);
    }

    /**
     * @param widgetId ID of the widget ot configure.
     * @param account account selected from the account chooser
     * @param folder folder selected from the folder chooser
     */
    public void configureWidget(int widgetId, Account account, String folder) {
        // A null account logs and returns, so nothing is stored and no statistics event is sent.
        if (account == null) {
            LogUtils.e(LOG_TAG,
                    "Cannot configure widget with null account", new Object[0]);
            return;
        }

        // Stored under the widget's own key; because the value is built by string concatenation, a
        // null folder ends up as the text "null" after the space.
        getEditor().putString(PreferenceKeys.WIDGET_ACCOUNT_PREFIX + widgetId,
                createWidgetPreferenceValue(account, folder)).apply();

        // Reported only after the configuration value has been queued for writing.
        KingsoftAgent.onEventHappened("WPSMAIL_widget_00");
    }

    public void configureDrawer(boolean sbool) {
        // DRAWER_ACCOUNT_PREFIX is used as a complete key with nothing appended, so there is a
        // single drawer flag shared by all callers.
        getEditor().putBoolean(PreferenceKeys.DRAWER_ACCOUNT_PREFIX, sbool).apply();
    }

    /**
     * @param widgetId ID of the widget to query.
     * @return the account name configured for the widget.
     */
    public String getWidgetConfiguration(int widgetId) {
        // Returns null for a widget that was never configured or whose key was removed by
        // clearWidgets.
        return getSharedPreferences().getString(
                PreferenceKeys.WIDGET_ACCOUNT_PREFIX + widgetId, null);
    }

    public Boolean getDrawerConfiguration() {
        // Defaults to false and is boxed from the primitive, so this never returns null.
        return getSharedPreferences().getBoolean(PreferenceKeys.DRAWER_ACCOUNT_PREFIX, false);
    }

    /**
     * @param account
     * @param folder
     * @return the configuration string for the widget given these parameters.
     */
    private static String createWidgetPreferenceValue(Account account, String folder) {
        // (account Uri) (folder URI)
        return account.uri.toString() + ' ' + folder;
    }

    /**
     * Delete the given widget IDs from the widget configuration.
     * @param widgetIds widget IDs to remove
     */
    public void clearWidgets(int[] widgetIds) {
        // Each ID removes its "widget-account-" key and reports one statistics event, so three IDs
        // send three events and an empty array sends none; a null array throws
        // NullPointerException.
        for (final int widgetId : widgetIds) {
            getEditor().remove(PreferenceKeys.WIDGET_ACCOUNT_PREFIX + widgetId);
            KingsoftAgent.onEventHappened("WPSMAIL_widget_03");
        }
        getEditor().apply();
    }

    public boolean getPushWpsOfficeCheckBoxState() {

        // False until setPushWpsOfficeCheckBoxState(true) is stored.
        return getSharedPreferences().getBoolean(PreferenceKeys.PUSH_WPS_APP_NOSHOW, false);
    }

    public void setPushWpsOfficeCheckBoxState(boolean isShow) {
        // Only checking the box (true) reports the "noprompt" click event; passing false writes
        // the flag without an event.
        if (isShow) {
            KsoStatProxy.getInstance().onEventHappened(new PageClickEvent("body", "noprompt"));
        }
        getEditor().putBoolean(PreferenceKeys.PUSH_WPS_APP_NOSHOW, isShow).apply();
    }

    public Set<String> getActiveNotificationSet() {
        // Returns null, not an empty set, when no set has been cached yet.
        return getSharedPreferences().getStringSet(PreferenceKeys.CACHED_ACTIVE_NOTIFICATION_SET,
                null);
    }

    public void cacheActiveNotificationSet(Set<String> activeNotificationSet) {
        // Replaces the whole cached set with the one given.
        getEditor().putStringSet(PreferenceKeys.CACHED_ACTIVE_NOTIFICATION_SET,
                activeNotificationSet).apply();
    }

    /**
     * @param showImages true to show sender images in ConversationListView, false to not
     */
    public void setShowSenderImages(boolean showImages) {
        getEditor().putBoolean(PreferenceKeys.SHOW_SENDER_IMAGES, showImages).apply();
    }

    /**
     * 设置密送自己
     * @param account
     * @param bcc
     */
    public void setBccToMyself(String account, boolean bcc) {
        //将'/'替换为'\'后转换为存储名
        account = EmailMapSp.mailToStamps(account.replaceAll("/","\\\\"));
        // Writes to a per-account file named "Account-" plus the converted account rather than the
        // shared file; a null account throws NullPointerException at replaceAll.
        mContext.getSharedPreferences(HEADER + account, Context.MODE_PRIVATE).edit().putBoolean(
                PreferenceKeys.BCC_TO_MYSELF, bcc).apply();
    }

    /**
     * 是否设置密送自己
     */
    public boolean getBccToMyself(String account) {
        //将'/'替换为'\'后转换为存储名
        account = EmailMapSp.mailToStamps(account.replaceAll("/","\\\\"));
        // The resource flag always_bcc_to_myself gates the feature: when it is false this returns
        // false even if true was stored for the account.
        if(!getContext().getApplicationContext().getResources().getBoolean(R.bool.always_bcc_to_myself)) {
            return false;
        }
        // Reads the same per-account file that setBccToMyself writes; false when nothing was
        // stored.
        return mContext.getSharedPreferences(HEADER + account, Context.MODE_PRIVATE)
                .getBoolean(PreferenceKeys.BCC_TO_MYSELF, false);
    }

    /**
     * 获取账户SharePreference
     */
    public SharedPreferences getSharedPreferences(String accountUri) {
        // A null uri skips the strip and, through string concatenation, opens the file
        // "Account-null".
        if (accountUri != null) {
            accountUri = accountUri.replace("/", "");
        }
        return mContext.getSharedPreferences(HEADER + accountUri, Context.MODE_PRIVATE);
    }

    /**
     * @return true if the ConversationListView should show sender images, false otherwise
     */
    public boolean getShowSenderImages() {
        // Defaults to true, so sender images show until set to false.
        return getSharedPreferences().getBoolean(PreferenceKeys.SHOW_SENDER_IMAGES, true);
    }

    /**
     * 设置附件发送失败发送是否toast提示空间不足
     * @param enable
     */
    public void setToastBarAttachmentFailedSpace(boolean enable) {
        getEditor().putBoolean(PreferenceKeys.ATTACHMENT_FAILED_SPACE_ENABLE, enable).apply();
    }
    /**
     * 获取 附件发送失败发送是否toast提示空间不足
     */
    public boolean getToastBarAttachmentFailedSpace() {
        // Defaults to true, so the low-space toast shows until turned off.
        return getSharedPreferences().getBoolean(PreferenceKeys.ATTACHMENT_FAILED_SPACE_ENABLE,
                true);
    }

    /**
     * 根据email地址从SharedPreferences中获取POP3客户端显示服务器邮件的排序方式
     * @param Email
     * @return
     */
    public  int getPop3SortType(String Email) {

        // Null or empty addresses return sort type 0 without reading storage; 0 is also the result
        // when nothing has been stored for the domain.
        if (TextUtils.isEmpty(Email)) {
            return 0;
        }

        if (Email.contains("@")) {
            Email = Email.toLowerCase().substring(Email.indexOf('@'));
        }

        return getSharedPreferences().getInt(PreferenceKeys.ACCOUNT_POP3_SERVER_SORT_TYPE
                + Email, 0);
    }

    /**
     * 将POP3客户端显示服务器邮件的排序方式保存到SharedPreferences中
     * @param Email
     * @param sortType
     */
    public void setPop3SortType(String Email, int sortType) {

        // Derives the key exactly as getPop3SortType does, so the two must change together; null
        // or empty addresses store nothing.
        if (TextUtils.isEmpty(Email)) {
            return;
        }

        if (Email.contains("@")) {
            Email = Email.toLowerCase().substring(Email.indexOf('@'));
        }

        getEditor().putInt(PreferenceKeys.ACCOUNT_POP3_SERVER_SORT_TYPE +  Email, sortType).apply();
    }

    /**
     * 是否开启话题合并
     */
    public boolean getIsTopicMergeEnabled() {
        // Topic merging defaults to on.
        return getSharedPreferences().getBoolean(PreferenceKeys.TOPIC_MERGE, true);
    }

    public void setIsTopicMergeEnabled(boolean value) {
        // Enabling sends GS00 and disabling sends GS01, each before the new value is written.
        if (value) {
            KingsoftAgent.onEventHappened("WPSMAIL_GS00");
        } else {
            KingsoftAgent.onEventHappened("WPSMAIL_GS01");
        }

        getEditor().putBoolean(PreferenceKeys.TOPIC_MERGE, value).apply();
    }

    public boolean getIsADMergeEnabled() {
        return true;
    }
    public void setIsADMergeEnabled(boolean value) {
        getEditor().putBoolean(PreferenceKeys.AD_MERGE, value).apply();
    }
    /**
     * 设置快捷回复方式
     * @param type
     */
    public void setQuickReplyType(int type) {
        getEditor().putInt(PreferenceKeys.QUICK_REPLY_TYPE, type).apply();
    }
    /**
     * 获取快捷回复方式
     * @return
     */
    public int getQuickReplyType() {
        // Reply type 1 is returned when none has been stored.
        return getSharedPreferences().getInt(PreferenceKeys.QUICK_REPLY_TYPE, 1);
    }
    /** Records whether the account's server supports IDLE (the key delSupportIDEL removes). */
    public static void setSupportIDEL(Context context, String account, boolean support) {
        // The converted account plus "_SUPPORT_IDEL" names both the preference file and the
        // boolean key inside it.
        account = EmailMapSp.mailToStamps(account) + SUPPORT_IDEL;
        context.getSharedPreferences(account, Context.MODE_PRIVATE).edit().putBoolean(account, support).apply();
    }

    /**
     * 删除该账户支持idel命令的记录
     * @param account
     */
    public static void delSupportIDEL(Context context, String account){
        account = EmailMapSp.mailToStamps(account) + SUPPORT_IDEL;
        // Rebuilds the same name as setSupportIDEL and removes only that key from that file.
        context.getSharedPreferences(account, Context.MODE_PRIVATE).edit().remove(account).apply();
    }

    /**
     * 是否自动翻译
     */
    public boolean isAutoTranslateOn(){
        // International builds always report auto-translate as off, whatever has been stored.
        if(Build.IS_INTERNATIONAL_BUILD){
            return false;
        }
        return getSharedPreferences().getBoolean(PreferenceKeys.AUTO_TRANSLATE, false);
    }

    /**
     * 设置自动翻译开关值
     */
    public void setAutoTranslateOn(boolean isOn){
        getEditor().putBoolean(PreferenceKeys.AUTO_TRANSLATE, isOn).apply();
    }

    /*
        设置qq自动登录开关值
     */
    public void setQQAutoLoginSwitch(boolean isOn){
        getEditor().putBoolean(PreferenceKeys.QQ_AUTH_LOGIN, isOn).apply();
    }

    /**
     *  获取qq自动登录开关
     */
    public boolean getQQAutoLoginSwitch(){
        return getSharedPreferences().getBoolean(PreferenceKeys.QQ_AUTH_LOGIN, false);
    }

    /*
            设置网易自动登录开关值
         */
    public void setNtesAutoLoginSwitch(boolean isOn){
        getEditor().putBoolean(PreferenceKeys.NTES_AUTH_LOGIN, isOn).apply();
    }

    /**
     *  获取网易自动登录开关
     */
    public boolean getNtesAutoLoginSwitch(){
        return getSharedPreferences().getBoolean(PreferenceKeys.NTES_AUTH_LOGIN, false);
    }

    /*
                    设置删除邮件时候是否提示，默认不提示
                 */
    public void setConfirmDeleteSwitch(boolean isOn){
        getEditor().putBoolean(PreferenceKeys.CONFIRM_DELETE, isOn).apply();
    }

    /**
     *  是否要提示删除邮件
     */
    public boolean getConfirmDeleteSwitch(){
        return getSharedPreferences().getBoolean(PreferenceKeys.CONFIRM_DELETE, false);
    }
    /** 设置 检查Gmail是否无效 是否显示 **/
    public void setCheckGmailInvalidShow(boolean isShow){
        getEditor().putBoolean(PreferenceKeys.GMAIL_INVALID_TIP, isShow).apply();
    }

    /** 检查Gmail是否无效 是否显示 **/
    public boolean isCheckGmailInvalidShow(){
        // Defaults to true, so the invalid-Gmail tip shows until set to false.
        return getSharedPreferences().getBoolean(PreferenceKeys.GMAIL_INVALID_TIP, true);
    }

    public boolean areNotificationsEnabled() {
        // A single switch for all accounts; notifications default to on.
        return getSharedPreferences().getBoolean(PreferenceKeys.ALL_ACCOUNT_NOTIFY_SWITCH, true);
    }

    public void setNotificationsEnabled(boolean enabled) {
        getEditor().putBoolean(PreferenceKeys.ALL_ACCOUNT_NOTIFY_SWITCH, enabled).apply();
    }

    public boolean isNotificationVibrateEnabled() {
        // Vibration defaults to off.
        return getSharedPreferences().getBoolean(PreferenceKeys.ALL_ACCOUNT_NOTIFICATION_VIBRATE,
            false);
    }

    /**
     * @return the do-not-disturb time
     */
    public int getDoNotDisturbTime() {
        // Returns the packed value written by setDoNotDisturbTime; when unset,
        // DEFAULT_SILENCE_PERIOD is returned, which unpacks to 23:00 through 07:00.
        return getSharedPreferences().getInt(PreferenceKeys.DO_NOT_DISTURB_TIME,
            PreferenceKeys.DEFAULT_SILENCE_PERIOD);
    }

    public void setDoNotDisturbTime(int stHour, int stMin, int endHour, int endMin) {
        // Packs the four parts one byte each, start hour highest: 22:30 to 06:15 gives
        // (22<<24)+(30<<16)+(6<<8)+15 = 0x161E060F. Each part must fit in 8 bits or it spills into
        // its neighbour.
        getEditor().putInt(PreferenceKeys.DO_NOT_DISTURB_TIME, (stHour<<24) + (stMin<<16) + (endHour<<8) + endMin)
            .apply();
    }

    /**
     * 设置免打扰的开关
     * @param checked
     */
    public void setDoNotDisturbSwitch(boolean checked) {
        getEditor().putBoolean(PreferenceKeys.DO_NOT_DISTURB_SWITCH, checked)
            .apply();
    }

    /**
     * @return whether do-not-disturb is checked
     */
    public boolean getDoNotDisturbSwitch() {
        // Defaults to true, so quiet hours apply until the switch is turned off.
        return getSharedPreferences().getBoolean(PreferenceKeys.DO_NOT_DISTURB_SWITCH, true);
    }

    public String getNotificationRingtoneUri() {
        // Falls back to the system default notification sound URI when no ringtone is stored.
        return getSharedPreferences().getString(
            PreferenceKeys.NOTIFICATION_RINGTONE,
            Settings.System.DEFAULT_NOTIFICATION_URI.toString()
                );
    }

    public void setNotificationRingtoneUri(String uri) {
        getEditor().putString(PreferenceKeys.NOTIFICATION_RINGTONE, uri).apply();
    }
    /**
     * get domain icon index
     * if domain name is xxx
     * image name is {xxx0, xxx1, xxx2...}
     * image number is bound
     *
     * @param domain domain Name
     * @param bound image number
     * @return icon index
     */
    public int getSpecialDomainIconIndex(String domain, int bound) {
        // Reads a per-domain counter whose key is the constant, a dash and the domain, e.g.
        // "domain_icon_index-example.com", starting at 0.
        int index = getSharedPreferences().getInt(PreferenceKeys.DOMAIN_ICON_INDEX + "-" + domain,
            0);
        // Every call advances the stored counter, so consecutive calls for one domain cycle
        // through its icons.
        getEditor()
            .putInt(PreferenceKeys.DOMAIN_ICON_INDEX + "-" + domain, index + 1)
            .apply();
        // Wraps the count read before the increment: stored 5 with bound 3 stores 6 and returns 2.
        // bound must be non-zero, or this throws ArithmeticException.
        index %= bound;
        return index;
    }
    /**
     *保存设备id 用于远程控制功能
     */
    public void setDeviceId(String value) {
        getEditor().putString(PreferenceKeys.EAS_DEVICE_ID, value).apply();

    }

    /**
     *获取设备id 用于远程控制功能
     */
    public String getDeviceId(){
        // Null until setDeviceId is called, and again after clearDeviceId.
        return  getSharedPreferences().getString(PreferenceKeys.EAS_DEVICE_ID,null);
    }

    /**
     *清除设备id 用于远程控制功能
     */
    public void clearDeviceId() {
        getSharedPreferences().edit().remove(PreferenceKeys.EAS_DEVICE_ID).apply();
    }

    public void setFileSavePath(String value) {
        getEditor().putString(PreferenceKeys.FILE_TYPE_PATH_EMAIL, value).apply();
    }

    public String getFileSavePath(){
        // The path is always the public Downloads directory plus "/email"; the directory tree is
        // created when absent, and the same path string is returned in either case.
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + "/email";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return  path;
    }

    public void setMOfficeWakeTime(long time) {
        getEditor().putLong(PreferenceKeys.MOFFICE_WAKE_TIME, time).apply();
    }

    public long getMOfficeWakeTime(){
        // 0 means no wake time has been recorded.
        return  getSharedPreferences().getLong(PreferenceKeys.MOFFICE_WAKE_TIME, 0l);

    }

    public boolean getKidsPrivacyHasSet() {
        // KIDS_PRIVACY holds -1 when unset, 0 for under 16 and 1 for 16 or over; any stored value
        // counts as set.
        return getSharedPreferences().getInt(PreferenceKeys.KIDS_PRIVACY, -1) != -1;
    }

    public boolean getKidsPrivacyOver16() {
        // Only the value 1 counts; both unset (-1) and 0 give false.
        return getSharedPreferences().getInt(PreferenceKeys.KIDS_PRIVACY, -1) == 1;
    }

    public boolean getNecessaryAuthorityAccessed() {
        return getSharedPreferences().getBoolean(PreferenceKeys.NECESSARY_AUTHORITY, false);
    }

    public void setNecessaryAuthorityAccessed(boolean isPermitted) {
        getSharedPreferences().edit().putBoolean(PreferenceKeys.NECESSARY_AUTHORITY, isPermitted).apply();
    }

    public void setKidsPrivicyOver16(boolean over16) {

        // Writes 1 or 0 and never -1, so after any call getKidsPrivacyHasSet returns true.
        if (over16) {
            getEditor().putInt(PreferenceKeys.KIDS_PRIVACY, 1).apply();
        } else {
            getEditor().putInt(PreferenceKeys.KIDS_PRIVACY, 0).apply();
        }
    }

    public boolean getChildPrivacyPolicy() {
        return getSharedPreferences().getBoolean(PreferenceKeys.CHILD_PRIVACY_POLICY, false);
    }

    public void setChildPrivacyPolicy(boolean check) {
        getEditor().putBoolean(PreferenceKeys.CHILD_PRIVACY_POLICY, check).apply();
    }


    public boolean getNotificationPermission() {
        return getSharedPreferences().getBoolean(PreferenceKeys.NOTIFICATION_PERMISSIONS, false);
    }

    public void setNotificationPermission(boolean granted) {
        getEditor().putBoolean(PreferenceKeys.NOTIFICATION_PERMISSIONS, granted).apply();
    }

    public boolean getPrivacyPolicy() {
        return getSharedPreferences().getBoolean(PreferenceKeys.PRIVACY_POLICY, false);
    }

    public void setPrivacyPolicy(boolean check) {
        getEditor().putBoolean(PreferenceKeys.PRIVACY_POLICY, check).apply();
    }

    /** Whether the statistics server lets the Gmail proxy be used (on until the server's switch turns it off). */
    public boolean getEnableServerGmailProxy() {
        return getSharedPreferences().getBoolean(PreferenceKeys.SERVER_GMAIL_PROXY, true);
    }

    public void setEnableServerGmailProxy(boolean enabled) {
        getEditor().putBoolean(PreferenceKeys.SERVER_GMAIL_PROXY, enabled).apply();
    }

    /** The user's own Gmail proxy switch (off until set). */
    public boolean getEnableGmailProxy() {
        return getSharedPreferences().getBoolean(PreferenceKeys.GMAIL_PROXY, false);
    }

    public void setEnableGmailProxy(boolean enabled) {
        getEditor().putBoolean(PreferenceKeys.GMAIL_PROXY, enabled).apply();
    }

    /** Whether the device holds a WPS VIP mail account; once found it stays so. */
    public boolean isVipDevice() {
        return getSharedPreferences().getBoolean(PreferenceKeys.VIP_DEVICE, false);
    }

    public void setVipDeviceTrue() {
        getEditor().putBoolean(PreferenceKeys.VIP_DEVICE, true).apply();
    }

    /** Whether a search looks in the messages on the device only (off until set). */
    public boolean getLocalSearch() {
        return getSharedPreferences().getBoolean(PreferenceKeys.LOCAL_SEARCH, false);
    }

    public void setLocalSearch(Boolean localSearch) {
        // Boolean.TRUE.equals turns a null argument into false instead of failing on unboxing.
        getEditor().putBoolean(PreferenceKeys.LOCAL_SEARCH, Boolean.TRUE.equals(localSearch)).apply();
    }

    public boolean hasInstallCert() {
        return getSharedPreferences().getBoolean(PreferenceKeys.SMIME_INSTALL_CERT, false);
    }

    public void setInstalledCert(boolean checked) {
        getEditor().putBoolean(PreferenceKeys.SMIME_INSTALL_CERT, checked).apply();
    }

    /**
     * 设置是否开启广告邮件分级分类
     * */
    public void setSpamClassify(boolean isCheck){
        getEditor().putBoolean(PreferenceKeys.SPAM_CLASSIFY, isCheck).apply();
    }
    /**
     * 获取广告邮件分级分类状态
     * */
    public boolean isSpamClassify(){
        // Spam classification stays off until setSpamClassify(true) is stored.
        return getSharedPreferences().getBoolean(PreferenceKeys.SPAM_CLASSIFY, false);
    }
    /**
     * 设置垃圾黑名单更新频率
     * */
    public void setSpamListFreq(int fre){
        getEditor().putInt(PreferenceKeys.SPAM_LIST_FREQ, fre).apply();
    }
    /**
     * 获取垃圾名单更新频率
     * */
    public int getSpamListFreq(){
        // An update frequency of 7 is returned when none has been stored.
        return getSharedPreferences().getInt(PreferenceKeys.SPAM_LIST_FREQ, 7);
    }

    public void setRelayAccountAddress(String address) {
        getEditor().putString(PreferenceKeys.RELAY_ACCOUNT_ADDRESS, address).apply();
    }

    public String getRelayAccountAddress() {
        // The relay getters return "" or 0 rather than null when nothing is stored.
        return getSharedPreferences().getString(PreferenceKeys.RELAY_ACCOUNT_ADDRESS, "");
    }

    public void setRelayMessageServerId(String messageServerId) {
        getEditor().putString(PreferenceKeys.RELAY_MESSAGE_SERVER_ID, messageServerId).apply();
    }

    public String getRelayMessageServerId() {
        return getSharedPreferences().getString(PreferenceKeys.RELAY_MESSAGE_SERVER_ID, "");
    }

    public void setRelayMailboxServerId(String mailboxServerId) {
        getEditor().putString(PreferenceKeys.RELAY_MAILBOX_SERVER_ID, mailboxServerId).apply();
    }

    public String getRelayMailboxServerId() {
        return getSharedPreferences().getString(PreferenceKeys.RELAY_MAILBOX_SERVER_ID, "");
    }

    public void setRelayMessageTimestamp(long messageTimestamp) {
        getEditor().putLong(PreferenceKeys.RELAY_MESSAGE_TIMESTAMP, messageTimestamp).apply();
    }

    public long getRelayMessageTimeStamp() {
        return getSharedPreferences().getLong(PreferenceKeys.RELAY_MESSAGE_TIMESTAMP, 0L);
    }

    public void setMessageContentWidth(int resType, int contentWidth) {
        // The key is the prefix plus the resource type number, e.g. resType 2 gives
        // "prefix_screen_width_2", so each type keeps its own width.
        getEditor().putInt(PreferenceKeys.PREFIX_SCREEN_WIDTH + resType, contentWidth).apply();
    }

    public void setMessageExpandContentWidth(int resType, int contentWidth) {
        getEditor().putInt(PreferenceKeys.PREFIX_EXPAND_SCREEN_WIDTH + resType, contentWidth).apply();
    }

    public int getMessageExpandContentWidth(int resType) {
        // 0 when no width has been stored for this type.
        return getSharedPreferences().getInt(PreferenceKeys.PREFIX_EXPAND_SCREEN_WIDTH + resType, 0);
    }

    public int getMessageContentWidth(int resType) {
        return getSharedPreferences().getInt(PreferenceKeys.PREFIX_SCREEN_WIDTH + resType, 0);
    }

    public void setScreenSizeWidth(int width) {
        getEditor().putInt(PreferenceKeys.SCREEN_DISPLAY_SIZE_WIDTH, width).apply();
    }

    public int getScreenSizeWidth() {
        // 0 means the screen size has not been recorded.
        return getSharedPreferences().getInt(PreferenceKeys.SCREEN_DISPLAY_SIZE_WIDTH, 0);
    }

    public void setScreenSizeHeight(int height) {
        getEditor().putInt(PreferenceKeys.SCREEN_DISPLAY_SIZE_HEIGHT, height).apply();
    }

    public int getScreenSizeHeight() {
        return getSharedPreferences().getInt(PreferenceKeys.SCREEN_DISPLAY_SIZE_HEIGHT, 0);
    }

    public void setLastAppVersionCode(int code) {
        getEditor().putInt(PreferenceKeys.LAST_APP_VERSION_CODE, code).apply();
    }

    public int getLastAppVersionCode() {
        // 0 when no version code has been stored yet.
        return getSharedPreferences().getInt(PreferenceKeys.LAST_APP_VERSION_CODE, 0);
    }

    /**
     * Constant definitions for preference keys.
     */
    public static final class PreferenceKeys {

        /**
         * This setting indicates if the current removal behavior should force an
         * ack/nack/error/etc. For example, with removal-action = ARCHIVE, if this is set
         * to true, archiving an email will also archive its entire conversation.
         */
        public static final String REMOVAL_ACTION = "removal-action";

        /**
         * If the user ever performs long-press to select a single message in conv list, or
         * swipe-to-delete/archive a single message; if this key exists, then we do not show
         * the tip onboarding.
         */
        public static final String LONG_PRESS_TO_SELECT_TIP_SHOWN =
                "long-press-to-select-tip-shown";

        public static final String TOPIC_MERGE="topic_merge";
        public static final String AD_MERGE="ad_merge";

        public static final String QUICK_REPLY_TYPE = "quick_reply_type";

        /**
         * A widget ID is appended to form each widget's own key.
         */
        public static final String WIDGET_ACCOUNT_PREFIX = "widget-account-";

        public static final String DRAWER_ACCOUNT_PREFIX = "drawer-account-";

        /**
         * Private, so only the enclosing MailPrefs can reach it.
         */
        private static final String PUSH_WPS_APP_NOSHOW = "push_wps_office_Dialog_noshow";

        private static final String CACHED_ACTIVE_NOTIFICATION_SET="cache-active-notification-set";

        /** Whether or not to show sender pictures in for the conversation list. */
        public static final String SHOW_SENDER_IMAGES = "conversation-list-sender-image";

        /** Whether or not to show a toast when an attachment fails for lack of space. */
        public static final String ATTACHMENT_FAILED_SPACE_ENABLE = "attachment_failed_space";

        public static final String ACCOUNT_POP3_SERVER_SORT_TYPE =
            "account_pop3_server_sort_type";

        public static final String FILE_TYPE_PATH = "file_type_path";

        public static final String FILE_TYPE_PATH_EMAIL = "file_type_path_email";

        public static final String QQ_AUTH_LOGIN = "QQ_auth_login";

        public static final String NTES_AUTH_LOGIN = "ntes_auth_login";

        public static final String AUTO_TRANSLATE = "auto_translate";

        private static final String CONFIRM_DELETE = "confirm_delete";

        public static final String LOCAL_SEARCH = "local-search";
        public static final String SERVER_GMAIL_PROXY = "server_gmail_proxy";
        public static final String GMAIL_PROXY = "gmail_proxy";
        public static final String VIP_DEVICE = "vip_device";

        public static final String GMAIL_INVALID_TIP = "gmail_invalid_tip";

        private static final String ALL_ACCOUNT_NOTIFY_SWITCH = "all_account_notify_switch";

        private static final String ALL_ACCOUNT_NOTIFICATION_VIBRATE =
            "all_account_notification_vibrate";

        /**
         * Holds the four-byte packed start and end times built by setDoNotDisturbTime.
         */
        public static final String DO_NOT_DISTURB_TIME = "do-not-disturb-time";
        public static final String DO_NOT_DISTURB_SWITCH = "do_not_disturb_switch";
        /**
         * Unpacked by the setDoNotDisturbTime layout its bytes are 0x17, 0x00, 0x07, 0x00, that is
         * 23:00 start and 07:00 end.
         */
        public static final int DEFAULT_SILENCE_PERIOD = 0x17000700;

        public static final String NOTIFICATION_RINGTONE = "notification-ringtone";

        /**
         * A dash and the domain are appended to form a per-domain counter key.
         */
        public static final String DOMAIN_ICON_INDEX = "domain_icon_index";

        public static final String EAS_DEVICE_ID = "eas_device_id";

        public static final String MOFFICE_WAKE_TIME = "moffice_wake_time";

        private static final String KIDS_PRIVACY = "kids_privacy";

        private static final String CHILD_PRIVACY_POLICY = "child_privacy_policy";

        private static final String NOTIFICATION_PERMISSIONS = "notification_permissions";

        private static final String NECESSARY_AUTHORITY = "necessary_authority";

        private static final String PRIVACY_POLICY = "privacy_policy";

        private static final String SMIME_INSTALL_CERT = "install_certificate";

        public static final String BCC_TO_MYSELF = "always-bcc-to-myself";

        private static final String SPAM_CLASSIFY = "spam_classify";

        private static final String SPAM_LIST_FREQ = "spam_list_freq_new";

        public static final String RELAY_ACCOUNT_ADDRESS = "relay_account_address";

        public static final String RELAY_MESSAGE_SERVER_ID = "relay_message_server_id";

        public static final String RELAY_MAILBOX_SERVER_ID = "relay_mailbox_server_id";

        public static final String RELAY_MESSAGE_TIMESTAMP = "relay_message_timestamp";

        /**
         * A resource type number is appended to form each key.
         */
        private static final String PREFIX_SCREEN_WIDTH = "prefix_screen_width_";

        private static final String PREFIX_EXPAND_SCREEN_WIDTH = "prefix_expand_screen_width_";

        private static final String SCREEN_DISPLAY_SIZE_WIDTH = "screen_display_size_width";

        private static final String SCREEN_DISPLAY_SIZE_HEIGHT = "screen_display_size_height";

        private static final String LAST_APP_VERSION_CODE = "last_app_version_code";

        /**
         * Set of keys that have to do with features that are sanctioned for backup.
         */
        public static final ImmutableSet<String> BACKUP_KEYS = new ImmutableSet.Builder<String>()
                .add(REMOVAL_ACTION)
                .add(LONG_PRESS_TO_SELECT_TIP_SHOWN)
                .build();
    }
}
