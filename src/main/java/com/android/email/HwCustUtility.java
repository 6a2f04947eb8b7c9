/*
 * Default customization hooks reached through the getInstance singleton, which obtains its
 * instance from HwCustUtils.createObj. Each hook is neutral: boolean checks return false except
 * isPhoneNumber, which returns true; string and intent hooks return their input; and void hooks do
 * nothing.
 */
package com.android.email;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.HostAuth;
import com.huawei.cust.HwCustUtils;

/**
 * @hide
 */
public class HwCustUtility {
    /**
     * Set lazily by getInstance and never reset here, so later calls reuse the same instance.
     */
    private static HwCustUtility mUtility = null;

    public static final int MESSAGE_FLAG = 1;
    public static final int CONVERSATION_FLAG = 2;

    /**
     * The method is already synchronized on HwCustUtility.class, so the inner block takes the same
     * monitor again; createObj is called at most once while it returns non-null, and its result is
     * cast, so any other type throws ClassCastException.
     */
    public static synchronized HwCustUtility getInstance() {
        if (null == mUtility) {
            synchronized (HwCustUtility.class) {
                if (null == mUtility) {
                    mUtility = (HwCustUtility) HwCustUtils
                            .createObj(HwCustUtility.class,
                                    new Object[] {});
                }
            }
        }
        return mUtility;
    }

    public boolean isShowPaddingorColor(Resources resources) {
        return false;
    }

    public boolean isClearMenu(Resources resources) {
        return false;
    }

    /**
     * Returns the empty string for every mode, MESSAGE_FLAG and CONVERSATION_FLAG included.
     */
    public String getMailFlags(int mode) {
        return "";
    }

    public void setAuthSecureFlags(HostAuth hostAuth, int security) {
    }

    public boolean isCancelRespond(int bodyLength) {
        return false;
    }

    public boolean isMsgFlagConvert(EmailContent.Message conversation) {
        return false;
    }

    public boolean checkRichFormatTextFlagSupported() {
        return false;
    }

    public boolean isActionContainsEmlString(final String sAction, final String sContent){
        return false;
    }

    /**
     * Returns action unchanged and ignores the other two arguments.
     */
    public String getActualActionString(String action,String isEmlForwardOrReply,boolean isEmlReplyForward){
        return action;
    }

    public Intent getCustCreateAccountIntent(Context context, String accountManagerType,
            Intent customIntent) {
        return customIntent;
    }

    public boolean needForceCreatAccout(Context context, String emailAddress) {
        return false;
    }

    public Intent forceCreateAccount(Intent intent, Context context, String emailAddress) {
        return intent;
    }

    /**
     * Passes originResult straight through, so the caller's own decision stands.
     */
    public boolean showInlineAsAtt(boolean originResult) {
        return originResult;
    }

    public void checkIfneedDoInitialSync(Context context, boolean loadMore,
                    boolean progress, Account account) {
    }

    public void setDefaultValueToFalse(SharedPreferences prefs) {
    }

    public void setUserSelectFlag(SharedPreferences prefs) {
    }

    public String customLinkBody(String body) {
        return body;
    }

    public String customLinkDate(String body) {
        return body;
    }

    /**
     * Treats every input as a phone number, including null and empty strings.
     */
    public boolean isPhoneNumber(String number) {
        return true;
    }
}
