/*
 * Keeps one device-wide recovery password and the list of accounts using it in Preferences, and
 * sets SecurityPolicy's recovery-password flag to match. Account ids are stored as a single string
 * with each id followed by "|", such as "3|7|", and lookups and removals put "|" in front so that
 * each id is matched whole. Activation adds the account, stores the password, turns the flag on
 * and hands the password to SecurityPolicy. Deactivating one account removes its id and turns the
 * flag off once no password remains.
 */
package com.android.exchange.controller;

import android.content.Context;

import com.android.email.Preferences;
import com.android.email.SecurityPolicy;

public class RecoveryPasswordController {
    boolean mLockPatternChecked = false;

    boolean mLockPatternCompleted = false;

    static RecoveryPasswordController mInstance = null;

    /**
     * Creates one shared instance on the first call and returns it after that.
     */
    public static RecoveryPasswordController getInstance() {
        if (mInstance == null) {
            mInstance = new RecoveryPasswordController();
        }
        return mInstance;
    }


    public String getRecovreryPasswordAccounts(Context context){
        String result = Preferences.getPreferences(context).getRecoveryPasswordAccounts();
        return result;
    }
    

    public void setRecoveryPasswordAccount(Context context,long accountId){
        String result = Preferences.getPreferences(context).getRecoveryPasswordAccounts();
        
        // For example, with "3|7|" and id 7, "|3|7|" contains "|7|", so nothing is added; with id
        // 37, "|37|" is not found and "37|" is appended.
        if(!("|"+result).contains("|"+Long.toString(accountId)+"|")){
            result +=Long.toString(accountId)+"|";
            Preferences.getPreferences(context).setRecoveryPasswordAccounts( result);
        }        
    }
    
    public void removeRecoveryPasswordAccount(Context context,long accountId){
        String result = Preferences.getPreferences(context).getRecoveryPasswordAccounts();
        // For example, removing 7 from "3|7|" turns "|3|7|" into "|3|", and substring(1) gives
        // "3|".
        result = ("|"+result).replace("|"+Long.toString(accountId)+"|","|").substring(1);
        Preferences.getPreferences(context).setRecoveryPasswordAccounts( result);
        
        // Clearing the password once no account is left is what lets
        // deactiveAccountRecoveryPassword turn the flag off.
        if(result.length() <= 0){
            Preferences.getPreferences(context).setRecoveryPassword( "");
        }
    }
    
    public String getRecoveryPassword(Context context){
        String entropy = Preferences.getPreferences(context).getRecoveryPassword();
        return entropy;
    }
    
    public void setRecoveryPassword(Context context,String entropy){
        Preferences.getPreferences(context).setRecoveryPassword( entropy);
    }

    
    /**
     * The account and password are saved first, then the flag is turned on if needed, and then
     * SecurityPolicy receives the password.
     */
    public void activeRecoveryParrword(Context ctx,long accountId,String password){
        setRecoveryPasswordAccount(ctx,accountId);
        setRecoveryPassword(ctx,password);
        boolean recoveryPasswordEnabled = SecurityPolicy.getInstance(ctx)
                .getRecoveryPasswordEnable(ctx);
        if (!recoveryPasswordEnabled) {
            SecurityPolicy.getInstance(ctx).setRecoveryPasswordEnable(ctx,true);
        }
        
        SecurityPolicy.getInstance(ctx).saveRecoveryPassword(ctx,password);
        
    }
    
    private boolean judgeHaveMethodInLockPatternUtils() {
        boolean have = false;
        mLockPatternChecked = true;
        return have;
    }

    public void deactiveAccountRecoveryPassword(Context ctx,long accountId){
        removeRecoveryPasswordAccount(ctx, accountId);
        String password = getRecoveryPassword(ctx);
        // The password is empty here when this removal emptied the list or when none was ever set,
        // and only then is the flag turned off.
        if(password==null || password.length()<=0){
            SecurityPolicy.getInstance(ctx).setRecoveryPasswordEnable(ctx,false);
        }
    }
    
    /**
     * Clears the password and the list for every account at once, and disables the flag whatever
     * state it was in.
     */
    public void deactiveAccountRecoveryPassword(Context ctx){
        Preferences.getPreferences(ctx).setRecoveryPassword( "");
        Preferences.getPreferences(ctx).setRecoveryPasswordAccounts("");
        SecurityPolicy.getInstance(ctx).setRecoveryPasswordEnable(ctx, false);
    }
}
