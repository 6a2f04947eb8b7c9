/*
 * Keeps an in-memory map from account id to email address and bill switch, loads bill-mail subject
 * rules once, tags matching messages, and tells the wallet package by broadcast which accounts
 * gained bill mail or changed their switch. onColdBoot fills the map from the account table and
 * loads rules through the first switched-on account. onAddNewAccount, onInnerUpdate and
 * onOuterUpdate keep the map in step with switch changes and start worker threads that load rules,
 * scan an account with oneFullFilter and broadcast. isBillEmail reports false until both rule sets
 * exist. Account ids collected by addToFilteResult wait in mFilteResultSet until
 * broadcastFilteResult sends their addresses and empties it.
 */
package com.velberia.email.special;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDiskIOException;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.email.R;
import com.android.email.preferences.AccountPreferences;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.email.EmailApplication;
import com.velberia.email.statistics.KingsoftAgent;
import com.velberia.log.utils.LogUtils;
import com.norlatix.billsdk.NorlatixBill;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import miuix.appcompat.app.WpsAlertDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton that keeps each account's address and bill switch, holds subject rules
 * fetched from NorlatixBill, marks matching messages as bill mail, and notifies the wallet package by
 * broadcast.
 */
public class BillEmailManager{
    /**
     * Values for the BROADCAST_TYPE extra: 1 is sent by broadcastFilteResult with an address list,
     * 2 by broadcastMiBillChanged with one address and its switch.
     */
    public static final int BROADCAST_TYPE_PARSE_COMPLETE = 1;
    public static final int BROADCAST_TYPE_MIBILL_CHANGED = 2;
    public static final String BROADCAST_PACKAGE = "com.norlatix.wallet";
    public static final String BROADCAST_ACTION =
        "com.android.email.action.MIBILL_STATUS_CHANGE";
    public static final String BROADCAST_TYPE = "miBillStatus";
    public static final String BROADCAST_ARG_ADDRESS = "mailAddress";
    public  static final String BROADCAST_ARG_SWITCCH = "allowParseMiBill";
    public static final String BROADCAST_ARG_ADDRESSLIST = "mailAddressList";
    /**
     * JSON keys read by parseJson: filterRuleList entries hold an exclusion regex under name,
     * billRuleList entries pair a mailSender with a mailSubject regex.
     */
    private static final String FilterRuleList = "filterRuleList";
    private static final String FilterRuleItem_k = "name";
    private static final String BillRuleList = "billRuleList";
    private static final String BillRuleItem_k1 = "mailSender";
    private static final String BillRuleItem_k2 = "mailSubject";

    private static final String TAG = "BillEmailManager";
    private static BillEmailManager mInstance = null;
    //Map<指定发信人,账单邮件规则>
    private volatile HashMap<String, Pattern> mMiBillRules = null;
    /**
     * Exclusion regexes; a subject matching any of them is not bill mail. Both rule fields are set
     * one after the other at the end of parseJson, and every reader checks both for null.
     */
    private volatile ArrayList<Pattern> mMiBillFilters = null;
    /**
     * Replaced wholesale by onColdBoot when a load succeeds, and changed in place by the update
     * handlers, including from worker threads.
     */
    private HashMap<Integer, AccountHold> mAccountMap = new HashMap<>();
    /**
     * Account ids waiting to be announced; addToFilteResult and broadcastFilteResult lock on this
     * set itself.
     */
    private HashSet<Integer> mFilteResultSet = new HashSet<>();

    /**
     * Cached account entry: the address as stored in the account table and whether bill parsing is
     * allowed for it.
     */
    private class AccountHold{
        public String emailAddr = null;
        public boolean  miBillSwitch = false;
    }

    /**
     * Synchronized so that concurrent first calls share one instance.
     */
    public static synchronized BillEmailManager getInstance(){
        if (mInstance == null){
            mInstance = new BillEmailManager();
        }
        return mInstance;
    }

    private BillEmailManager() {
    }

    /**
     * Reads every account's id and address and looks up each address's bill switch in
     * AccountPreferences. Returns null when there is no cursor, no rows or a disk I/O error, so
     * callers treat null and empty alike; the cursor is closed in every case.
     */
    private synchronized HashMap<Integer, AccountHold> loadAllAccount(final Context context){
        HashMap<Integer, AccountHold> lMap = null;
        Cursor c = null;

        try{
            c =  context.getContentResolver().query(Account.CONTENT_URI,
                new String[]{ "_id", "emailAddress" },
                null, null, null);
            if (c == null)
                return lMap;
            if (c != null && c.getCount() > 0 ){
                lMap = new HashMap<Integer, AccountHold>();

                while (c.moveToNext()){
                    int acctKey = c.getInt(0);
                    AccountHold o = new AccountHold();
                    o.emailAddr = c.getString(1);
                    o.miBillSwitch = AccountPreferences.get(context, o.emailAddr).isBillSwitchOn();
                    lMap.put(acctKey, o);
                }
            }
        }
        catch(SQLiteDiskIOException e){
            LogUtils.w(TAG, "loadAllAccount Exception : " + e.getMessage());
        }
        finally{
            if (c != null) c.close();
        }
        return lMap;
    }

    /**
     * Loads rules at most once per process: it returns at once if either rule field is set, and
     * stops silently when the account is unknown, the bundle is missing, errCode is not 0, or the
     * returned mailAddress differs. Synchronized so parallel worker threads do not fetch twice.
     */
    private synchronized void loadRegular(final Context context, int acctKey){
        if ( mMiBillRules != null || mMiBillFilters != null ) return;
        try{
            AccountHold o = mAccountMap.get(acctKey);
            if (o == null) return;
            //读取正则，应在线程内操作
            Bundle b = NorlatixBill.get(context).getMailRule(o.emailAddr);
            if (b == null) return;
            int code = b.getInt("errCode");
            if (code != 0) return;
            String mail = b.getString("mailAddress");
            if (!TextUtils.equals(o.emailAddr, mail))
                return;// 异常,正则对应的Account不一致
            String rules = b.getString("mailRule");
            if (null != rules) parseJson(rules);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds each rule set only if its field is still null, compiling every regex
     * case-insensitively, and assigns the fields only after both lists parse; a missing key
     * throws. Sender keys are lowercased to match the lookup in isBillEmail, and a repeated sender
     * replaces the earlier entry. Example: mailSender ABC with mailSubject statement becomes key
     * abc.
     */
    private void parseJson(String values) throws JSONException {
        JSONObject object = new JSONObject(values);
        ArrayList<Pattern> filters = mMiBillFilters;
        if (filters == null) {
            filters = new ArrayList<>();
            JSONArray arr_data = object.getJSONArray(FilterRuleList);
            for (int i = 0; i < arr_data.length(); i++) {
                JSONObject rule = arr_data.getJSONObject(i);
                String rex = rule.getString(FilterRuleItem_k);
                Pattern p = Pattern.compile(rex, Pattern.CASE_INSENSITIVE);
                filters.add(p);
            }
        }
        HashMap<String, Pattern> billRules = mMiBillRules;
        if (billRules == null){
            billRules = new HashMap<>();
            JSONArray arr_data2= object.getJSONArray(BillRuleList);
            for (int i = 0; i < arr_data2.length(); i++) {
                JSONObject rule = arr_data2.getJSONObject(i);
                String k = rule.getString(BillRuleItem_k1).toLowerCase();
                String subjectRegex = rule.getString(BillRuleItem_k2);
                Pattern p = Pattern.compile(subjectRegex, Pattern.CASE_INSENSITIVE);
                billRules.put(k, p);
            }
        }
        mMiBillRules = billRules;
        mMiBillFilters = filters;
    }

    /**
     * Scans this account's messages whose messageType is 0, collects the ids isBillEmail accepts,
     * then retags them all in one update. Does nothing until both rule sets are loaded. Every
     * match is retagged, but only matches with flagLoaded 1 queue the account for broadcast.
     */
    private void oneFullFilter(final Context context, int acctKey){
        if ( mMiBillRules == null || mMiBillFilters == null ) return;
        StringBuilder str = null;
        Cursor c = null;

        try {
            c = context.getContentResolver().query(EmailContent.Message.CONTENT_URI,
                new String[]{ "_id", "subject",
                              "fromAddress", "flagLoaded" },
                "accountKey=" + acctKey
                    + " AND messageType=0",
                null, null);
            if (c == null) return;
            if (c.getCount() > 0){
                str = new StringBuilder();
                while (c.moveToNext()) {
                    String subject = c.getString(1);
                    if (isBillEmail(c.getString(2), subject))  {
                        String ids = c.getLong(0) + ",";
                        str.append(ids);
                        // 邮件已完整加载
                        if (c.getInt(3) == 1) {
                            addToFilteResult(acctKey);// 是否应该优化为没有flag才添加
                        }
                    }
                }
            }
        }
        finally{
            if (c != null) c.close();
        }

        // No match leaves the table untouched; otherwise the trailing comma is cut, e.g. ids 5 and
        // 9 build "5,9," and the selection _id in(5,9).
        if (str == null || str.length() <= 0) return;
        String selection = "_id"
                + " in(" + str.substring(0, str.length() - 1) + ")";
        ContentValues values = new ContentValues(1);
        // 标记为账单邮件
        values.put("messageType", 999);
        context.getContentResolver().update(EmailContent.Message.CONTENT_URI,
                values, selection, null);
    }

    /**
     * Builds the bill-parsing privacy-policy consent dialog; LinkMovementMethod makes links in the
     * policy text clickable. The negative button only closes it.
     */
    public WpsAlertDialog createAlertDialog(Context context, DialogInterface.OnClickListener lis, DialogInterface.OnDismissListener dismissListener){
        View contentView = LayoutInflater.from(context).inflate(R.layout.mibill_privacy_policy, null);
        TextView tv = (TextView) contentView.findViewById(R.id.tv_mibill_privacy_policy);
        final CheckBox cb = contentView.findViewById(R.id.cb_mibill_privacy_policy);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        WpsAlertDialog.Builder  mDialogBuilder = new WpsAlertDialog.Builder(context);
        mDialogBuilder.setTitle(R.string.mibill_privacy_policy_title);
        mDialogBuilder.setView(contentView);
        mDialogBuilder.setNegativeButton(R.string.mibill_privacy_policy_button1, null);
        mDialogBuilder.setPositiveButton(R.string.mibill_privacy_policy_button2, lis);
        mDialogBuilder.setOnDismissListener(dismissListener);
        WpsAlertDialog dialog = mDialogBuilder.create();
        // Each checkbox change enables or disables the positive button to match, so lis runs only
        // while the box is ticked; the button is read when the box changes, after the dialog
        // exists.
        cb.setOnCheckedChangeListener((v, isChecked) -> {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(isChecked);
        });

        return dialog;
    }

    /**
     * Fills the account map if it is empty, then loads rules through the first switched-on account
     * in HashMap order. The account query and rule fetch run on the calling thread.
     */
    public void onColdBoot(final Context context){
        if (mAccountMap.size() <= 0){
            // Waits two seconds once for the provider URI and gives up if it is still null.
            if (Account.CONTENT_URI == null) {
                // 存在抢跑情况
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (Account.CONTENT_URI == null) return;
            }
            HashMap<Integer, AccountHold> lMap = loadAllAccount(context);
            // A null or empty result keeps the current map.
            if (lMap != null &&  lMap.size() > 0) {
                mAccountMap = lMap;
            }
        }

        if (mAccountMap.size() > 0) {
            Iterator iter = mAccountMap.keySet().iterator();
            while (iter.hasNext()) {
                int acctKey = (int) iter.next();
                if ( mAccountMap.get(acctKey).miBillSwitch ) {
                    loadRegular(context, acctKey);
                    // The rules are shared by all accounts, so loading through one account is
                    // enough.
                    break;
                }
            }
        }
    }

    /**
     * Records a new account; when its switch is on and no rules exist yet, fetches them on a new
     * thread. Existing messages are not scanned here.
     */
    public void onAddNewAccount(final Context context, final int acctKey, String mailAddr, boolean sw){
        if (sw) {
            KingsoftAgent.onEventHappened("WPSMAIL_MB_00");
        }
        AccountHold lAccount = new AccountHold();
        lAccount.emailAddr = mailAddr;
        lAccount.miBillSwitch = sw;
        mAccountMap.put(acctKey, lAccount);

        if (sw) {
            if ( mMiBillRules == null && mMiBillFilters == null ) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        loadRegular(context, acctKey);
                    }
                }).start();
            }
        }
    }

    /**
     * Handles a switch change made inside this app. An existing entry keeps its stored address;
     * mailAddr is used only for a new entry. When the switch is on, a worker thread loads rules if
     * needed, scans the account and broadcasts any results.
     */
    public void onInnerUpdate(final Context context, final int acctKey, String mailAddr, boolean sw){
        if (sw) {
            KingsoftAgent.onEventHappened("WPSMAIL_MB_01");
        }
        else{
            KingsoftAgent.onEventHappened("WPSMAIL_MB_02");
        }

        AccountHold lAccount = mAccountMap.get(acctKey);
        if ( lAccount == null ) {
            lAccount = new AccountHold();
            lAccount.emailAddr = mailAddr;
            mAccountMap.put(acctKey, lAccount);
        }
        lAccount.miBillSwitch = sw;


        if (sw) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if ( mMiBillRules == null && mMiBillFilters == null ) {
                        loadRegular(context, acctKey);
                    }
                    oneFullFilter(context, acctKey);
                    broadcastFilteResult();
                }
            }).start();
        }
        // Sent on the calling thread for both on and off.
        broadcastMiBillChanged(acctKey);
    }

    /**
     * Handles switch changes made outside this app by re-reading all accounts on a worker thread
     * and comparing with the map. An account is scanned only if it is new with its switch on, or
     * its switch went from off to on. Entries take the new switch values; accounts absent from the
     * new read stay in the map.
     */
    public void onOuterUpdate(final Context context){
        KingsoftAgent.onEventHappened("WPSMAIL_MB_03");

        LogUtils.i(TAG, "The miBill switch is changed.Start a new thread to analysis which accounts need to filter and filter.");
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<Integer, AccountHold> lMap = loadAllAccount(context);
                if (lMap == null || lMap.size() <= 0) return;

                ArrayList<Integer>  targets = new ArrayList<>();

                Iterator iter = lMap.keySet().iterator();
                while (iter.hasNext()) {
                    int key = (int) iter.next();
                    AccountHold v = lMap.get(key);
                    AccountHold va = mAccountMap.get(key);
                    if (va ==  null) {
                        if (v.miBillSwitch)
                            targets.add(key);
                        mAccountMap.put(key, v);
                    }
                    else{
                        if (!va.miBillSwitch && v.miBillSwitch)
                            targets.add(key);
                        va.miBillSwitch = v.miBillSwitch;
                    }
                }
                LogUtils.i(TAG, "There are "+ targets.size() + "accounts neet to filter.");
                if (targets.size() > 0) {
                    if ( mMiBillRules == null && mMiBillFilters == null ) {
                        LogUtils.i(TAG, "Haven't read into the filter rules! Began to read into the filtering rules.");
                        // Rules are fetched through the first target; if that fails, no target is
                        // scanned.
                        int acctKey = targets.get(0);
                        loadRegular(context, acctKey);
                    }
                    if (mMiBillRules != null && mMiBillFilters != null) {
                        for (int acctKey : targets) {
                            LogUtils.i(TAG, "Begin filter account who's acctkey == " + acctKey + ".");
                            oneFullFilter(context, acctKey);
                        }
                        broadcastFilteResult();
                    }
                    else {
                        LogUtils.i(TAG, "Failed to read the filter rules and returning");
                        return;
                    }
                }

                LogUtils.i(TAG, "Thread is coming to an end！");
            }
        }).start();
    }

    /**
     * Ids of this account still waiting in mFilteResultSet are later dropped, because
     * broadcastFilteResult finds no entry for them.
     */
    public void onDeleteAccount(int acctKey){
        mAccountMap.remove(acctKey);
    }

    /**
     * Unknown accounts count as switched off.
     */
    public boolean hasPermission(int acctKey){
        AccountHold a = mAccountMap.get(acctKey);
        if (a != null) return a.miBillSwitch;
        return false;
    }

    /**
     * The sender must equal a rule key once lowercased, not just contain it, and its subject regex
     * or a filter may match anywhere in the subject. Example: with rule abc to statement and
     * filter ad, sender ABC with subject Monthly Statement passes, while Statement ad fails on the
     * filter.
     */
    public boolean isBillEmail(String sender, String subject){
        if (mMiBillRules == null || mMiBillFilters ==  null) return false;
        if (TextUtils.isEmpty(sender) )  return false;
        if (TextUtils.isEmpty(subject)) return false;

        //1、判断发信人
        Pattern p = mMiBillRules.get(sender.toLowerCase());
        if (p == null) return false;

        //2、判断主题
        Matcher matcher = p.matcher(subject);
        if (!matcher.find()) return false;

        //3、命中任一过滤规则则不是账单邮件
        Iterator<Pattern> iter = mMiBillFilters.iterator();
        while(iter.hasNext()){
            Pattern filter = iter.next();
            if (filter.matcher(subject).find()) return false;
        }
        return true;
    }

    public void addToFilteResult(long acctKey){
        synchronized (mFilteResultSet){
            // The long is narrowed to int so it matches the int keys of mAccountMap.
            mFilteResultSet.add((int) acctKey);
        }
    }

    public void checkAndNotifyNorlatix(){
        // Lets callers flush ids gathered through addToFilteResult.
        if (mFilteResultSet.size() > 0) broadcastFilteResult();
    }

    /**
     * Every broadcast is limited to BROADCAST_PACKAGE and carries the type extra.
     */
    private Intent newBroadcastIntent(int type){
        Intent intent = new Intent();
        intent.setPackage(BillEmailManager.BROADCAST_PACKAGE);
        intent.setAction(BillEmailManager.BROADCAST_ACTION);
        intent.putExtra(BillEmailManager.BROADCAST_TYPE, type);

        return intent;
    }

    /**
     * Copies the addresses and clears the set while holding its lock, then sends outside the lock.
     * Ids with no map entry are cleared without being sent; nothing is sent when no address
     * remains. Uses the application context, so worker threads need no Context.
     */
    private void broadcastFilteResult(){
        ArrayList<String> targets = null;
        synchronized (mFilteResultSet){
            if (mFilteResultSet.size() > 0){
                targets = new ArrayList<String>();
                Iterator iter = mFilteResultSet.iterator();
                while (iter.hasNext()){
                    int acctKey = (int)iter.next();
                    AccountHold a = mAccountMap.get(acctKey);
                    if (a != null){
                        targets.add(a.emailAddr);
                    }
                }
                mFilteResultSet.clear();
            }
        }

        if  (targets != null && targets.size() > 0){
            LogUtils.i(TAG, "New billing messages, send broadcast notification Norlatix！");
            Intent intent = newBroadcastIntent(BillEmailManager.BROADCAST_TYPE_PARSE_COMPLETE);
            intent.putStringArrayListExtra(BillEmailManager.BROADCAST_ARG_ADDRESSLIST, targets);
            EmailApplication.getInstance().getBaseContext().sendBroadcast(intent);
        }
    }

    private void broadcastMiBillChanged(int acctKey){
        // Sends the account's address and current switch value; an unknown account sends nothing.
        AccountHold a = mAccountMap.get(acctKey);
        if (a == null) return;
        LogUtils.i(TAG, "User changes miBill switch, send broadcast notification Norlatix！");
        Intent intent = newBroadcastIntent(BillEmailManager.BROADCAST_TYPE_MIBILL_CHANGED);
        intent.putExtra(BillEmailManager.BROADCAST_ARG_ADDRESS, a.emailAddr);
        intent.putExtra(BillEmailManager.BROADCAST_ARG_SWITCCH, a.miBillSwitch);
        EmailApplication.getInstance().getBaseContext().sendBroadcast(intent);
    }
}
