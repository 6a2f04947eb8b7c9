/*
 * Lazily created singleton that stores bank-bill state in one private SharedPreferences file: last
 * refresh time, the cached bank sender set, the set of bills waiting for server parsing, and three
 * boolean switches. Every setter writes through one shared Editor and calls apply(). apply()
 * updates the in-memory values at once and writes to disk in the background. Getters return
 * defaults (0, false or null) for keys that were never written.
 */
package com.velberia.bankbill;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class BankBillsPreference {
    private static BankBillsPreference sInstance;
    private final Context mContext;
    private final SharedPreferences mSharedPreferences;
    private final SharedPreferences.Editor mEditor;

    private static final String sName = "BankBillsPreference";

    private BankBillsPreference(Context context) {
        // Keeps the application context, so the singleton does not hold on to an Activity passed
        // in by the first caller.
        mContext = context.getApplicationContext();
        mSharedPreferences = mContext.getSharedPreferences(sName, Context.MODE_PRIVATE);
        // A single Editor is created once and reused by every setter rather than calling edit()
        // each time.
        mEditor = mSharedPreferences.edit();
    }

    public static BankBillsPreference get(Context context) {
        if (sInstance == null) {
            sInstance = new BankBillsPreference(context);
        }
        return sInstance;
    }

    public void setLastRefreshTime(long currentTime) {
        mEditor.putLong(PreferenceKeys.LAST_REFRESH_TIME, currentTime).apply();
    }

    public long getLastRefreshTime() {
        // Returns 0 until setLastRefreshTime has been called at least once.
        return mSharedPreferences.getLong(PreferenceKeys.LAST_REFRESH_TIME, 0);
    }

    /**
     * 缓存银行发送人名单
     */
    public void cacheBankSenderSet(Set<String> senderSet) {
        // Under the SharedPreferences contract, sets returned by getStringSet must not be modified
        // in place. Callers should copy a set before editing it and caching it again.
        mEditor.putStringSet(PreferenceKeys.BANK_SENDER_SET, senderSet).apply();
    }

    /**
     * 获取银行发送人名单
     */
    public Set<String> getBankSenderSet() {
        // Returns null, not an empty set, when nothing has been cached yet, so callers can tell
        // "never fetched" from "fetched but empty".
        return mSharedPreferences.getStringSet(PreferenceKeys.BANK_SENDER_SET, null);
    }

    /**
     * 缓存待服务端解析的账单结果名单
     */
    public void cacheWaitParseResultSet(Set<String> resultSet) {
        mEditor.putStringSet(PreferenceKeys.WAIT_PARSE_RESULT_SET, resultSet).apply();
    }

    /**
     * 获取待服务端解析的账单结果名单
     */
    public Set<String> getWaitParseResultSet() {
        return mSharedPreferences.getStringSet(PreferenceKeys.WAIT_PARSE_RESULT_SET, null);
    }

    /**
     * 设置是否账单开关发生改变
     */
    public void setBindSwitchChanged(boolean bindChanged) {
        mEditor.putBoolean(PreferenceKeys.BIND_SWITCH_CHANGED, bindChanged).apply();
    }

    /**
     * 是否账单开关发生改变
     */
    public boolean isBindSwitchChanged() {
        return mSharedPreferences.getBoolean(PreferenceKeys.BIND_SWITCH_CHANGED, false);
    }

    /**
     * 是否自动提醒到期还款日设置
     * @return  true自动提醒到期还款日，false不执行此操作
     */
    public boolean isAutoRemind() {
        return mSharedPreferences.getBoolean(PreferenceKeys.AUTO_REMIND, false);
    }

    /**
     * 设置是否自动提醒到期还款日设置
     * @param autoRemind    是否自动提醒到期还款日，true自动提醒，false不执行此操作
     */
    public void setAutoRemind(boolean autoRemind) {
        mEditor.putBoolean(PreferenceKeys.AUTO_REMIND, autoRemind).apply();
    }

    public void setProtocolChecked(boolean isChecked) {
        mEditor.putBoolean(PreferenceKeys.CHECK_PROTOCOL, isChecked).apply();
    }

    public boolean isProtocolChecked() {
        return mSharedPreferences.getBoolean(PreferenceKeys.CHECK_PROTOCOL, false);
    }

    private static final class PreferenceKeys {
        private static final String LAST_REFRESH_TIME = "last_refresh_time";
        private static final String BANK_SENDER_SET = "bank_sender_set";
        private static final String WAIT_PARSE_RESULT_SET = "wait_parse_result_set";
        private static final String BIND_SWITCH_CHANGED = "bind_switch_changed";
        private static final String AUTO_REMIND = "auto_remind";
        private static final String CHECK_PROTOCOL = "check_protocol";
    }

}
