/*
 * Keeps per-account MDM policy flags in one private SharedPreferences file per account: whether
 * MDM added the account, forwarding, HTML display, screen capture, sync values, the account id,
 * the adding client and stored login records. A static map caches one wrapper per file name. init
 * fills the map from existing files in the app's shared_prefs directory, and get adds entries on
 * demand. Static readers such as hasLimitForwardPolicy, hasMdmAccount and isAllowScreenCapture
 * scan only the cached wrappers. setAllowScreenCapture, clear(String, String) and
 * deleteRedundantFiles each end by pushing the combined screen-capture result to MdmPolicyManager.
 */
package com.huawei.emailmdm;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.google.common.collect.Maps;
import com.huawei.emailcommon.utility.HwUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

public class MdmAccountPolicyPreferences {

    /**
     * This is a concurrent map. get and clear(String, String) synchronize on the class, but init,
     * deleteRedundantFiles and the static readers do not.
     */
    private static Map<String, MdmAccountPolicyPreferences> mInstances = Maps.newConcurrentMap();
    /**
     * Each wrapper is bound to one preference file and reuses a single editor for every write;
     * setters use apply, while clear() uses commit.
     */
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    /**
     * Load all existing MDM account preference files.
     *
     * @param context Context
     */
    public static void init(Context context) {
        if (context == null) {
            LogUtils.w("HwEmailMDM->MdmAccountPolicyPreferences->",
                    "init->context is null,return!");
            return;
        }
        // The shared_prefs directory is found as a sibling of the files directory, through the
        // parent of getFilesDir.
        File sharedPreferencesDirectory = new File(context.getFilesDir().getParent() +
                "/shared_prefs/");
        if (sharedPreferencesDirectory.isDirectory()) {
            String[] preferencesFileNames = sharedPreferencesDirectory.list();
            if (preferencesFileNames != null) {
                for (String fileName : preferencesFileNames) {
                    // A name such as MDM_Account_A_B.xml becomes the key MDM_Account_A_B, with the
                    // text cut at the last ".xml"; this matches the key form that
                    // buildSharedPrefsName produces.
                    if (fileName.startsWith("MDM_Account")
                            && fileName.lastIndexOf(".xml") != -1) {
                        String sharedPreferencesName = fileName.substring(0, fileName
                                .lastIndexOf(".xml"));
                        // Each matching file gets a fresh wrapper on the application context,
                        // which replaces any cached wrapper under the same key, so calling init
                        // again swaps out earlier wrappers.
                        mInstances.put(sharedPreferencesName,
                                new MdmAccountPolicyPreferences(HwUtils.getAppContext(),
                                sharedPreferencesName));
                    }
                }
                LogUtils.d("HwEmailMDM->MdmAccountPolicyPreferences->", "static-->mInstances.size()" +
                        " = " + mInstances.size());
            }
        }
    }

    /**
     * Key names used inside each account file, plus the file-name prefix used by
     * buildSharedPrefsName; the constants are private, so only the enclosing class reads them.
     */
    public static final class PreferenceKeys {
        private static final String ACCOUNT_ADDED_BY_MDM = "account_added_by_mdm";

        private static final String EMAIL_CALENDAR_SYNC = "email_calendar_sync";

        private static final String EMAIL_CONTACTS_SYNC = "email_contacts_sync";

        private static final String ALLOW_EMAIL_FORWARDING = "allow_email_forwarding";

        private static final String ALLOW_HTML_DISPLAY = "allow_html_display";

        private static final String ALLOW_SCREEN_CAPTURE = "allow_screen_capture";

        private static final String ACCOUNT_ID = "account_id";

        private static final String ADD_ACCOUNT_MDM_CLIENT = "add_account_mdm_client";

        private static final String EMAIL_FORWARD_BY_MDM = "email_forward_by_mdm";

        private static final String SP_NAME_MDM_ACCOUNT = "MDM_Account_";
    }

    /**
     * delete the preference files of the accounts added by the given MDM client
     *
     * @param context
     * @param mdmClientName, name of the MDM client
     */
    public static void deleteRedundantFiles(Context context, String mdmClientName) {
        if (context == null || TextUtils.isEmpty(mdmClientName)) {
            LogUtils.i("HwEmailMDM->MdmAccountPolicyPreferences->",
                    "deleteRedundantFiles: context or mdmClientName is null!");
            return;
        }
        // get all mdm account preference files
        ArrayList<String> preferencesFileNames = new ArrayList<String>();
        File sharedPreferencesDirectory = new File(context.getFilesDir().getParent() +
                "/shared_prefs/");
        if (sharedPreferencesDirectory.isDirectory()) {
            String[] mdmPreferencesFileNames = sharedPreferencesDirectory.list();
            if (mdmPreferencesFileNames != null) {
                for (String fileName : mdmPreferencesFileNames) {
                    if (fileName.startsWith("MDM_Account")
                            && fileName.lastIndexOf(".xml") != -1) {
                        preferencesFileNames.add(fileName);
                    }
                }
            }
        }
        // get deprecated preference files
        ArrayList<String> deprecatedFileNames = new ArrayList<String>();
        // Each candidate file is opened as a new wrapper rather than taken from the cache, and its
        // stored client name is compared. Matching files are wiped with a synchronous commit and
        // queued for deletion.
        for (int i = 0, length = preferencesFileNames.size(); i < length; i++) {
            String fileName = preferencesFileNames.get(i);
            MdmAccountPolicyPreferences mdmAccountPreferences = new MdmAccountPolicyPreferences(
                    context, fileName.replace(".xml", ""));
            if (mdmClientName.equals(mdmAccountPreferences.getAddAccountMdmClient())) {
                mdmAccountPreferences.clear();
                deprecatedFileNames.add(fileName);
            }
        }
        preferencesFileNames.clear();
        // wait 1 second before deleting the files
        try {
            // The one-second pause sits between wiping the contents and deleting the files; an
            // interruption is only logged, and deletion goes ahead.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            LogUtils.w("HwEmailMDM->MdmAccountPolicyPreferences->", "deleteRedundantFiles " +
                    "e: " + e.getMessage());
        }
        // delete deprecated preference files
        for (String deprecatedFileName : deprecatedFileNames) {
            File deprecatedFile = new File(context.getFilesDir().getParent() +
                    "/shared_prefs/" + deprecatedFileName);
            if (deprecatedFile.isFile()) {
                boolean result = deprecatedFile.delete();
                LogUtils.i("HwEmailMDM->MdmAccountPolicyPreferences->", "deleteRedundantFiles " +
                        "file result: " + result);
            }
            // The cache key is the file name without ".xml", the same form init and get use, so
            // the static scans stop seeing the removed account.
            mInstances.remove(deprecatedFileName.replace(".xml", ""));
            LogUtils.d("HwEmailMDM->MdmAccountPolicyPreferences->", "deleteRedundantFiles " +
                    "mInstances.size: " + mInstances.size());
        }
        // Screen capture is recomputed over the remaining cached wrappers and pushed even when no
        // file matched.
        MdmPolicyManager.getInstance().setAllowScreenCapture(isAllowScreenCapture());
    }

    /**
     * Wipes every key in this file, login records included, and commits synchronously, so the file
     * is empty when the call returns.
     */
    private void clear() {
        mEditor.clear().commit();
    }

    /**
     * get MdmAccountPolicyPreferences according to specified email address.
     *
     * @param context      Context
     * @param emailAddress the email address of the account
     * @param protocol     the account protocol
     * @return MdmAccountPolicyPreferences
     */
    public static synchronized MdmAccountPolicyPreferences get(Context context, String
            emailAddress, String protocol) {
        // Lookup and insertion both run under the class lock, so concurrent callers asking for the
        // same account receive the same wrapper.
        String sharedPreferencesName = buildSharedPrefsName(emailAddress, protocol);
        MdmAccountPolicyPreferences mdmAccountPreferences = mInstances
                .get(sharedPreferencesName);
        // On a miss the wrapper is built with the caller's context and cached, which makes the
        // account visible to the static scans from then on.
        if (mdmAccountPreferences == null) {
            mdmAccountPreferences = new MdmAccountPolicyPreferences(context,
                    sharedPreferencesName);
            mInstances.put(sharedPreferencesName, mdmAccountPreferences);
            LogUtils.d("HwEmailMDM->MdmAccountPolicyPreferences->", "get-->mInstances.put: " +
                    HwUtils.convertAddress(sharedPreferencesName) + " mInstances.size() = " +
                    mInstances.size());
        }
        return mdmAccountPreferences;
    }

    /**
     * clear Mdm account preference information according to specified email address.
     */
    public static synchronized void clear(String emailAddress, String protocol)
    {
        String sharedPreferencesName = buildSharedPrefsName(emailAddress, protocol);
        // An empty name, which results from a missing address or protocol, skips all clearing, but
        // the screen-capture push at the end still runs.
        if (mInstances != null && !TextUtils.isEmpty(sharedPreferencesName)) {
            MdmAccountPolicyPreferences mdmAccountPreferences = new MdmAccountPolicyPreferences
                    (HwUtils.getAppContext(), sharedPreferencesName);
            if (mdmAccountPreferences.isAccountAddedByMDM()) {
                LogUtils.i("HwEmailMDM->MdmAccountPolicyPreferences->", "clear isAccountAddedByMDM" +
                        " true.");
                String recordJson = null;
                boolean isLogining = MDMUtils.isAccountLoginingByMdm(emailAddress, protocol);
                LogUtils.i("HwEmailMDM->MdmAccountPolicyPreferences->", "clear isAccountLogining =" +
                        isLogining);
                // The login record key is the address followed directly by the protocol, with no
                // separator. During an MDM login, its JSON is read before the wipe so it can be
                // written back afterwards.
                StringBuffer keyBuffer = new StringBuffer(emailAddress);
                keyBuffer.append(protocol);
                if (isLogining) {
                    recordJson = mdmAccountPreferences.getRecordJson(keyBuffer.toString());
                }
                // When forwarding was set by MDM, the file is wiped but the client name, the
                // forward-by-MDM flag and the forwarding permission are restored. The added-by-MDM
                // flag is not restored, and the wrapper stays cached, so hasLimitForwardPolicy
                // still counts it.
                if (mdmAccountPreferences.isEmailForwardByMdm()) {
                    LogUtils.i("HwEmailMDM->MdmAccountPolicyPreferences->", "clear " +
                            "isEmailForwardByMdm true.");
                    String mdmClient = mdmAccountPreferences.getAddAccountMdmClient();
                    boolean isAllowEmailForward = mdmAccountPreferences.isAllowEmailForwarding();
                    mdmAccountPreferences.clear();
                    mdmAccountPreferences.setAddAccountMdmClient(mdmClient);
                    mdmAccountPreferences.setEmailForwardByMdm(true);
                    mdmAccountPreferences.setAllowEmailForwarding(isAllowEmailForward);
                } else {
                    // Otherwise the account leaves the cache before its file is wiped, so the
                    // static scans no longer count it.
                    mInstances.remove(sharedPreferencesName);
                    mdmAccountPreferences.clear();
                    // delay 1 second
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        LogUtils.w("HwEmailMDM->MdmAccountPolicyPreferences->", "clear e: " +
                                e.getMessage());
                    }
                    LogUtils.d("HwEmailMDM->MdmAccountPolicyPreferences->", "clear-->" +
                            "mInstances.remove: " + HwUtils.convertAddress(sharedPreferencesName) +
                            " mInstances.size() = " + mInstances.size());
                    // The file itself is deleted only when no MDM login is running for this
                    // account; during a login it is kept so the record can be written back below.
                    if (!isLogining) {
                        File sharedPreferencesFile = new File(HwUtils.getAppContext().getFilesDir()
                                .getParent() + "/shared_prefs/" + sharedPreferencesName + ".xml");
                        if (sharedPreferencesFile.isFile()) {     // delete the shared preferences
                            // file if not logining
                            boolean result = sharedPreferencesFile.delete();
                            LogUtils.d("HwEmailMDM->MdmAccountPolicyPreferences->", "clear " +
                                    "delete result: " + result);
                        }
                    }
                }
                // Writes the saved record back into the wiped file under the same key, in both
                // branches.
                if (isLogining) {
                    mdmAccountPreferences.saveRecordJson(keyBuffer.toString(), recordJson);
                }
            }
        }
        MdmPolicyManager.getInstance().setAllowScreenCapture(isAllowScreenCapture());
    }

    /**
     * Get the ids of all accounts which were added by the given MDM client.
     */
    public static ArrayList<Long> getAccountIdBySpecailMdmClient(String mdmClientName) {
        ArrayList<Long> accountIds = new ArrayList<Long>();
        if (TextUtils.isEmpty(mdmClientName)) {
            LogUtils.w("HwEmailMDM->MdmAccountPolicyPreferences->", "getAccountAddedBySpecailMdmCli" +
                    "ent-->mdmClientName is null!");
            return accountIds;
        }
        // Only cached wrappers are scanned; an account whose id was never stored contributes -1.
        for (MdmAccountPolicyPreferences mdmAccountPreferences : mInstances.values()) {
            if (mdmClientName.equals(mdmAccountPreferences.getAddAccountMdmClient())) {
                accountIds.add(mdmAccountPreferences.getAccountId());
            }
        }
        LogUtils.i("HwEmailMDM->MdmAccountPolicyPreferences->", "getAccountIdBySpecailMdmClient" +
                "-->accountIds: " + accountIds.toString());
        return accountIds;
    }

    /**
     * Check whether any account does not allow email forwarding.
     *
     * @return true if forwarding is limited for some account
     */
    public static boolean hasLimitForwardPolicy() {
        // Forwarding defaults to allowed, so only an explicitly stored false counts; an empty
        // cache yields false.
        for (MdmAccountPolicyPreferences mdmAccountPreferences : mInstances.values()) {
            if (!mdmAccountPreferences.isAllowEmailForwarding()) {
                return true;
            }
        }
        return false;
    }

    private MdmAccountPolicyPreferences(Context context, String sharedPreferencesName) {
        mSharedPreferences = context.getSharedPreferences(sharedPreferencesName, Context
                .MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();
    }

    private static String buildSharedPrefsName(String emailAddress, String protocol) {
        // The name is the prefix, the hash of the lower-cased address, an underscore and the hash
        // of the protocol. Lower-casing with Locale.US makes addresses that differ only in case
        // share a file, and a negative hashCode adds a minus sign to the name.
        if (!TextUtils.isEmpty(emailAddress) && !TextUtils.isEmpty(protocol)) {
            return PreferenceKeys.SP_NAME_MDM_ACCOUNT +
                    emailAddress.toLowerCase(Locale.US).hashCode()
                    + "_" + protocol.hashCode();
        }
        LogUtils.w("HwEmailMDM->MdmAccountPolicyPreferences->", "buildSharedPrefsName->emailAddress" +
                " or protocol is null.");
        // clear(String, String) checks for this empty result and then skips its clearing work.
        return "";
    }

    /**
     * Set whether the account is created by MDM.
     *
     * @param isAccountAddedByMDM If is true, that indicates account is created by MDM.
     */
    public void setAccountAddedByMDM(boolean isAccountAddedByMDM) {
        mEditor.putBoolean(PreferenceKeys.ACCOUNT_ADDED_BY_MDM, isAccountAddedByMDM).apply();
    }

    /**
     * Check whether the account is created by MDM.
     */
    public boolean isAccountAddedByMDM() {
        return mSharedPreferences.getBoolean(PreferenceKeys.ACCOUNT_ADDED_BY_MDM, false);
    }

    /**
     * Check whether the HTML display is allowed.
     *
     * @return isAllow
     */
    public boolean isAllowHtmlDisplay() {
        // Defaults to true when nothing has been stored for the account.
        return mSharedPreferences.getBoolean(PreferenceKeys.ALLOW_HTML_DISPLAY, true);
    }

    /**
     * Sets whether the HTML display is allowed.
     *
     * @param isAllow true for allowing, false for not allowing.
     */
    public void setAllowHtmlDisplay(boolean isAllow) {
        mEditor.putBoolean(PreferenceKeys.ALLOW_HTML_DISPLAY, isAllow).apply();
    }

    /**
     * Check whether the email forwarding is allowed.
     *
     * @return isAllow
     */
    public boolean isAllowEmailForwarding() {
        // Defaults to true, so an account without a stored value never limits forwarding.
        return mSharedPreferences.getBoolean(PreferenceKeys.ALLOW_EMAIL_FORWARDING, true);
    }

    /**
     * Sets whether the email forwarding is allowed.
     *
     * @param isAllow true for allowing, false for not allowing.
     */
    public void setAllowEmailForwarding(boolean isAllow) {
        mEditor.putBoolean(PreferenceKeys.ALLOW_EMAIL_FORWARDING, isAllow).apply();
    }

    public int getCalendarSyncValue() {
        // Defaults to 1 when no value has been stored.
        return mSharedPreferences.getInt(PreferenceKeys.EMAIL_CALENDAR_SYNC, 1);
    }

    public void setCalendarSyncValue(int syncValue) {
        mEditor.putInt(PreferenceKeys.EMAIL_CALENDAR_SYNC, syncValue).apply();
    }

    public int getContactsSyncValue() {
        // Defaults to 1 when no value has been stored.
        return mSharedPreferences.getInt(PreferenceKeys.EMAIL_CONTACTS_SYNC, 1);
    }

    public void setContactsSyncValue(int syncValue) {
        mEditor.putInt(PreferenceKeys.EMAIL_CONTACTS_SYNC, syncValue).apply();
    }

    /**
     * Set whether the account had enabled the forward policy when it created by
     * MDM.
     */
    public void setEmailForwardByMdm(boolean isEmailForward) {
        mEditor.putBoolean(PreferenceKeys.EMAIL_FORWARD_BY_MDM, isEmailForward).apply();
    }

    /**
     * Check whether the account had enabled the forward policy when it created
     * by MDM.
     *
     * @return isAllow
     */
    public boolean isEmailForwardByMdm() {
        return mSharedPreferences.getBoolean(PreferenceKeys.EMAIL_FORWARD_BY_MDM, false);
    }

    private static boolean isAllowScreenCapture() {
        // Capture is allowed only if every cached account allows it. The first explicit false ends
        // the scan, and an empty cache yields true.
        boolean isAllowScreenCapture = true;
        for (MdmAccountPolicyPreferences mdmAccountPreferences : mInstances.values()) {
            if (!mdmAccountPreferences.mSharedPreferences.getBoolean(
                    PreferenceKeys.ALLOW_SCREEN_CAPTURE, true)) {
                isAllowScreenCapture = false;
                break;
            }
        }
        return isAllowScreenCapture;
    }

    /**
     * Sets whether screen capture is allowed.
     *
     * @param isAllow true for allowing, false for not allowing.
     */
    public void setAllowScreenCapture(boolean isAllow) {
        mEditor.putBoolean(PreferenceKeys.ALLOW_SCREEN_CAPTURE, isAllow).apply();
        // Recomputes the combined flag over the cached wrappers and pushes it; a wrapper that is
        // not in the cache does not affect the result.
        MdmPolicyManager.getInstance().setAllowScreenCapture(isAllowScreenCapture());
    }

    public long getAccountId() {
        // Returns -1 when no id has been stored.
        return mSharedPreferences.getLong(PreferenceKeys.ACCOUNT_ID, -1);
    }

    public void setAccountId(long accountId) {
        mEditor.putLong(PreferenceKeys.ACCOUNT_ID, accountId).apply();
    }

    /**
     * Get the MDM client which added the account.
     *
     * @return
     */
    public synchronized String getAddAccountMdmClient() {
        // Returns the empty string when no client was stored, so comparisons with a non-empty
        // client name fail for such accounts.
        String mdmClientName = mSharedPreferences.getString(PreferenceKeys.ADD_ACCOUNT_MDM_CLIENT,
                "");
        return mdmClientName;
    }

    /**
     * Set the MDM client which added the account.
     *
     * @param newClientName add account client
     */
    public synchronized void  setAddAccountMdmClient(String newClientName) {
        mEditor.putString(PreferenceKeys.ADD_ACCOUNT_MDM_CLIENT,
                newClientName).apply();
    }

    /**
     * Check whether is exist a MDM account, which is created by MDM.
     *
     * @return bExist
     */
    public static boolean hasMdmAccount() {
        // True whenever any wrapper is cached, including wrappers created by get for accounts not
        // marked as added by MDM.
        boolean bExist =  !mInstances.isEmpty();
        LogUtils.i("HwEmailMDM->MdmAccountPolicyPreferences->", "hasMdmAccount: " + bExist);
        return bExist;
    }

    public void saveRecordJson(Context context, LoginRecord record) {
        // Stores the record's JSON under its keyCode, the same key that isSameAccountLogin looks
        // up in every cached file.
        mEditor.putString(record.keyCode(), record.toJson(context)).apply();
    }

    public static boolean isSameAccountLogin(Context context, LoginRecord newRecord) {
        if (newRecord == null) {
            LogUtils.w("HwEmailMDM->MdmAccountPolicyPreferences->", "isSameAccountLogin->newRecord" +
                    " is null!");
            return false;
        }
        // Searches every cached file for a record stored under the new record's key; a match needs
        // the account to be marked as added by MDM and the stored record to equal the new one.
        for (MdmAccountPolicyPreferences mdmAccountPreferences : mInstances.values()) {
            String value = mdmAccountPreferences.mSharedPreferences.getString(newRecord.keyCode(),
                    "");
            if (!TextUtils.isEmpty(value)) {
                LoginRecord oldRecord = LoginRecord.fromJson(value, context);
                // A stored value that fails to parse ends the whole search with false instead of
                // moving on to the remaining files.
                if (oldRecord == null) {
                    LogUtils.w("HwEmailMDM->MdmAccountPolicyPreferences->", "isSameAccountLogin-" +
                            ">there's no exist record!");
                    return false;
                }
                if (mdmAccountPreferences.isAccountAddedByMDM()) {
                    if (oldRecord.equals(newRecord)) {
                        LogUtils.i("HwEmailMDM->MdmAccountPolicyPreferences->", "isSameAccountLog" +
                                "in-> same account");
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void saveRecordJson(String key, String value) {
        mEditor.putString(key, value).apply();
    }

    private String getRecordJson(String key) {
        // Returns the empty string when no record is stored under the key.
        return mSharedPreferences.getString(key, "");
    }
}
