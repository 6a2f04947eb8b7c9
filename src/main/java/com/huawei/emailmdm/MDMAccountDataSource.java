package com.huawei.emailmdm;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.huawei.emailcommon.utility.HwUtils;

import java.util.ArrayList;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

/**
 * The store for MDM-related accounts in MDM, will implement add, delete, modify, query operations.
 *
 */
public class MDMAccountDataSource {
    interface Callback {
        void onChange();
    }

    private static final String TAG = "HwEmailMDM->MDMAccountDataSource->";

    private SharedPreferences.Editor mEditor;

    private SharedPreferences mSharedPreferences;

    private Context mContext;

    private Callback mCallback;

    /**
     * Requires a context and the callback instance.
     * @param context
     */
    public MDMAccountDataSource(Context context, Callback cb) {
        mContext = context;
        mSharedPreferences = context.getSharedPreferences("MdmAccounts",
                Context.MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();
        mCallback = cb;
        resetLoginStatus();
    }

    /**
     * Determine whether the new account Login is repeated.
     *
     * @param loginRecord
     * @return True if the new account repeat login,return false if not repeat login.
     */
    private boolean hasRepeatAccount(LoginRecord loginRecord) {
        if (loginRecord != null) {
            String newKey = loginRecord.keyCode();
            LogUtils.d(TAG, "cacheAccount->newKey: " + HwUtils.convertAddress(newKey));
            return mSharedPreferences.contains(newKey);
        }
        return false;
    }

    /**
     * confirm if all the MDM accounts have been added.
     *
     * @return True:Add the success/false:Add the failure.
     */
    public boolean isAllSuccess() {
        Map<String, ?> preferences = mSharedPreferences.getAll();
        if (preferences != null) {
            for (Entry<String, ?> entry : preferences.entrySet()) {
                String value = (String) entry.getValue();
                LoginRecord record = LoginRecord.fromJson(value, mContext);
                if (record.getStatus() != LoginRecord.LOGIN_SUCCESS) {
                    LogUtils.i(TAG, "isAllSuccess->There are accounts unlogined.");
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * return the first account in NOT_YET_LOGIN state.
     * @return LoginRecord of NOT_YET_LOGIN state
     */
    public LoginRecord getFirstUnLoginAccount() {
        Map<String, LoginRecord> sortedMap = getOrderedMap();
        for (Entry<String,  LoginRecord> entry : sortedMap.entrySet()) {
            LoginRecord record = entry.getValue();
            if (record != null && record.getStatus() == LoginRecord.NOT_YET_LOGIN) {
                LogUtils.i(TAG, "getFirstUnLoginAccount->record: " + record.toString());
                return record;
            }
        }
        return null;
    }

    /**
     * obtain the entire MDM account lists.
     *
     */
    public ArrayList<LoginRecord> getAccountList() {
        LogUtils.d(TAG, "getAccountList start.");
        ArrayList<LoginRecord> list = new ArrayList<LoginRecord>();
        Map<String, LoginRecord> sortedMap = getOrderedMap();
        for (Entry<String, LoginRecord> entry : sortedMap.entrySet()) {
            LoginRecord record = entry.getValue();
            list.add(record);
            LogUtils.d(TAG, "getAccountList->record: " + record.toString());
        }
        return list;
    }

    /**
     * update a local MDM account.
     *
     * @param record
     * @param needNotifyChange if notify Listener update UI
     */
    public void updateAccount(LoginRecord record, boolean needNotifyChange) {
        if (record == null) {
            LogUtils.w(TAG, "updateAccount->record is null!");
            return;
        }
        LogUtils.d(TAG, "updateAccount.");
        mEditor.putString(record.keyCode(), record.toJson(mContext));
        mEditor.apply();
        if (needNotifyChange) {
            LogUtils.i(TAG, "updateAccount->notify Adapter change.");
            mCallback.onChange();
        }
    }

    /**
     * update the status of a local MDM account and store it again.
     *
     * @param old account to be updated
     * @param status new status
     */
    public void updateAccountStatus(LoginRecord old, int status) {
        if (old == null || status == old.getStatus()) {
            LogUtils.w(TAG, "updateAccountStatus->status is the same as old, return!");
            return;
        }
        old.setStatus(status);
        updateAccount(old, true);
    }

    /**
     * Before updating, the account is compared with the old one, and if there is any difference,
     * update the account information.
     */
    public void updateAccountInfo(LoginRecord matchRecord, String newEmailAddress,
            String newEasUser, String newPassword) {
        if (matchRecord == null) {
            return;
        }

        boolean changeFlag = false;
        if (!TextUtils.equals(newEmailAddress, matchRecord.getAccountName())) {
            matchRecord.setEmailAddress(newEmailAddress);
            changeFlag = true;
        }
        if (!TextUtils.equals(newEasUser, matchRecord.getEasUser())) {
            matchRecord.setEasUser(newEasUser);
            changeFlag = true;
        }
        if (!TextUtils.equals(newPassword, matchRecord.getPassword())) {
            matchRecord.setPassword(newPassword);
            changeFlag = true;
        }

        if (changeFlag) {
            updateAccount(matchRecord, true);
        }
    }

    /**
     * Whether a local MDM account is in the process of login; false is returned when the account
     * list is empty.
     */
    public boolean hasAccountLogining() {
        LogUtils.d(TAG, "hasAccountLogining start.");
        Map<String, ?> preferences = mSharedPreferences.getAll();
        if (preferences != null) {
            for (Entry<String, ?> entry : preferences.entrySet()) {
                String value = (String) entry.getValue();
                LoginRecord record = LoginRecord.fromJson(value, mContext);
                if (record.isLogining()) {
                    LogUtils.i(TAG, "find repeat account, return true." + "record: "
                            + record.toString());
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Get the local MDM account log in data.
     *
     * @param myKeyCode local MDM accounts stored in key_code
     * @return LoginRecord.
     * @see LoginRecord#keyCode()
     */
    private LoginRecord getLoginRecord(String myKeyCode) {
        String value = mSharedPreferences.getString(myKeyCode, "");
        LoginRecord record = LoginRecord.fromJson(value, mContext);
        return record;
    }

    /**
     * Writes the MDM account to SharedPreferences, handling an already stored account with the
     * same key.
     */
    public void cacheAccount(LoginRecord record) {
        if (record == null) {
            LogUtils.i(TAG, "LoginRecord is null, return!");
            return;
        }

        LogUtils.i(TAG, "cacheAccount->new record: " + record.toString());
        if (hasRepeatAccount(record)) {
            LogUtils.i(TAG, "contains key.");
            processRepeatAccount(record);
        } else {
            LogUtils.i(TAG, "not contains key.");
            updateAccount(record, true);
        }
    }

    /**
     * Handling repeated accounts.
     *
     * @param newLoginRecord new MDM account needs to add
     */
    private void processRepeatAccount(LoginRecord newLoginRecord) {
        if (newLoginRecord == null) {
            return;
        }

        LogUtils.i(TAG, "processRepeatAccount");
        LoginRecord oldRecord = getLoginRecord(newLoginRecord.keyCode());
        if (oldRecord == null) {
            LogUtils.i(TAG, "processRepeatAccount->there's no exist record!");
            return;
        }
        if (oldRecord.equals(newLoginRecord)) {
            LogUtils.i(TAG, "processRepeatAccount-> same account");
            // If the old and new MDM account is Exactly the same, then directly return
            return;
        }
        LogUtils.d(TAG, "old record: " + oldRecord.toString());

        switch (oldRecord.getStatus()) {
            case LoginRecord.NOT_YET_LOGIN: {
                LogUtils.i(TAG, "NOT_YET_LOGIN");
                updateAccount(newLoginRecord, true);
                break;
            }
            case LoginRecord.LOGINING: {
                LogUtils.d(TAG, "LOGINING");
                if (newLoginRecord.hasSameLoginParams(oldRecord)) {
                    LogUtils.d(TAG, "LOGINING->hasSameLogin");
                    newLoginRecord.setStatus(oldRecord.getStatus());
                    updateAccount(newLoginRecord, false);
                } else {
                    LogUtils.i(TAG, "LOGINING->!hasSameLogin");
                    updateAccount(newLoginRecord, true);
                }
                break;
            }
            case LoginRecord.LOGIN_SUCCESS: {
                LogUtils.d(TAG, "LOGIN_SUCCESS");
                if (newLoginRecord.hasSameLoginParams(oldRecord)) {
                    newLoginRecord.setStatus(oldRecord.getStatus());
                    updateAccount(newLoginRecord, false);
                    newLoginRecord.setAccountParams(newLoginRecord, mContext);
                } else {
                    updateAccount(newLoginRecord, true);
                }
                break;
            }
            // login failure states
            case 4:
            case 5:
            case 6: {
                LogUtils.i(TAG, "LOGIN_FAILURE");
                if (newLoginRecord.hasSameLoginParams(oldRecord)) {
                    LogUtils.i(TAG, "LOGIN_FAILURE->hasSameLogin");
                    newLoginRecord.setStatus(oldRecord.getStatus());
                    updateAccount(newLoginRecord, false);
                } else {
                    LogUtils.i(TAG, "LOGIN_FAILURE->!hasSameLogin");
                    updateAccount(newLoginRecord, true);
                }
                break;
            }
            default:
                LogUtils.i(TAG, "processRepeatAccount->login status exception!");
                break;
        }
    }

    /**
     * delete the MDM account of all the local data.
     */
    public void clearAccountList() {
        mEditor.clear().apply();
    }

    /**
     * Resets accounts from LOGINING to NOT_YET_LOGIN without notifying the callback.
     */
    public final void resetLoginStatus() {
        this.resetLoginStatus(false);
    }

    /**
     * Reset account login state, from LOGINING to NOT_YET_LOGIN.
     *
     * @param needNotifyChange true : need update list.
     */
    public final void resetLoginStatus(boolean needNotifyChange) {
        Map<String, ?> preferences = mSharedPreferences.getAll();
        if (preferences != null) {
            for (Entry<String, ?> entry : preferences.entrySet()) {
                String value = (String) entry.getValue();
                LoginRecord record = LoginRecord.fromJson(value, mContext);
                LogUtils.d(TAG, "resetLoginStatus: " + record);
                if (record.getStatus() == LoginRecord.LOGINING) {
                    record.setStatus(LoginRecord.NOT_YET_LOGIN);
                    updateAccount(record, needNotifyChange);
                }
            }
        }
    }

    /**
     * Delete all MDM accounts whose mdmClient matches the given name.
     *
     * @param context
     * @param mdmClientName The mdmClient name of the accounts to delete
     */
    public void removeAccountsByMdmClient(Context context, String mdmClientName) {
        LogUtils.d(TAG, "removeAccountsByMdmClient->mdmClient: " + mdmClientName);
        if (context == null || TextUtils.isEmpty(mdmClientName)) {
            LogUtils.w(TAG, "removeAccountsByMdmClient->mdmClient is null!");
            return;
        }
        Map<String, ?> preferences = mSharedPreferences.getAll();
        if (preferences == null) {
            LogUtils.w(TAG, "removeAccountsByMdmClient->preferences is null, return!");
            return;
        }

        ArrayList<LoginRecord> removeLists = new ArrayList<LoginRecord>();
        for (Entry<String, ?> entry : preferences.entrySet()) {
            String value = (String) entry.getValue();
            LoginRecord record = LoginRecord.fromJson(value, context);
            if (mdmClientName.equals(record.getMdmClientName())) {
                LogUtils.i(TAG,
                        "removeAccountsByMdmClient record.getMdmClientName matches mdmClient: "
                                + record.toString());
                removeLists.add(record);
            }
        }

        int size = removeLists.size();
        for (int i = 0; i < size; i++) {
            LoginRecord myRecord = removeLists.get(i);
            mEditor.remove(myRecord.keyCode()).apply();
        }

        if (!removeLists.isEmpty()) {
            LogUtils.i(TAG, "removeAccountsByMdmClient->notify listview change.");
            mCallback.onChange();
        }
    }

    /**
     * Put the data in a TreeMap ordered by key code.
     *
     * @return the ordered TreeMap
     */
    private Map<String, LoginRecord> getOrderedMap() {
        Map<String, LoginRecord> orderedMap = new TreeMap<String, LoginRecord>();
        Map<String, ?> preferences = mSharedPreferences.getAll();
        if (preferences != null) {
            for (Entry<String, ?> entry : preferences.entrySet()) {
                String value = (String) entry.getValue();
                LoginRecord record = LoginRecord.fromJson(value, mContext);
                orderedMap.put(record.keyCode(), record);
            }
        }
        return orderedMap;
    }

    /**
     * From all the current account information to check the number was not signed
     *
     * @see LoginRecord#NOT_YET_LOGIN
     */
    public int getUnLoginCount() {
        int count = 0;
        Map<String, ?> preferences = mSharedPreferences.getAll();
        for (Entry<String, ?> entry : preferences.entrySet()) {
            String value = (String) entry.getValue();
            LoginRecord record = LoginRecord.fromJson(value, mContext);
            LogUtils.i(TAG, "resetLoginStatus: " + record);
            if (record.getStatus() == LoginRecord.NOT_YET_LOGIN) {
                count++;
            }
        }
        return count;
    }

}
