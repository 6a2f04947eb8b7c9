/*
 * Provides customization hooks for the email app, switched on by read-only system properties (read
 * when the class loads or an instance is created) and by settings strings read on each call. The
 * flags gate SQL fragments that map message flag bit 8 to 32, cancelled-meeting checks, forced
 * account creation from a preset address and password, and rewriting of HTML bodies. Street
 * addresses become geo: links, and detected dates become calendar content links. Date linking runs
 * customLinkDate, then getTimePosition (an external recognizer returning index triples), then
 * dateLinkString, which wraps each match unless isStrPhoneNumber judges it a phone number. When a
 * flag is off, most methods return their input or a neutral value.
 */
package com.android.email;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.TextUtils;
import android.webkit.WebView;

import com.android.email.activity.setup.AccountSetupFinal;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.utility.Utility;
import com.android.baseutils.LogUtils;
import com.huawei.email.activity.setup.AccountSetupGuide;
import com.huawei.emailcommon.utility.HwUtility;
import com.huawei.emailcommon.utility.HwUtils;
import com.huawei.mail.ui.HyperLinker;
import com.huawei.tmr.util.TMRManagerProxy;

import java.util.regex.Matcher;

public class HwCustUtilityImpl extends HwCustUtility {
    private static final String ATT_CRICKET_OPTB = "840";
    
    private static final String ATT_OPTA = "07";
    
    private static final String CRICKET_OPTA = "153";
    
    private static final int CONVERSATION_FLAG = 2;
    
    private static final String KEY_USER_SELECT_FLAG = "user_select_flag";
    
    public static final int LONG_PHONE_NO = 20;
    
    private static final int MESSAGE_FLAG = 1;
    
    public static final int SHORT_PHONE_NO = 7;
    
    private static final String TAG = "HwCustUtilityImpl";
    
    /**
     * Read once at class load. It gates getMailFlags, isCancelRespond and isMsgFlagConvert
     * together, so all three switch as one.
     */
    private static boolean SUPPORT_DELETE_CANCELED_MEETING = "true".equals(HwUtility
            .operateSystemPropertiesString("ro.config.calendar_cancel",
                    "false", "get"));
      /**
       * Gates needForceCreatAccout, and through it forceCreateAccount.
       */
      private static boolean SUPPORT_FORCE_CREATE_ACCOUNT = "true"
            .equals(HwUtility.operateSystemPropertiesString(
                    "ro.email.force_create_on", "false", "get"));
      
      private static boolean SUPPORT_CUST_CREATE_ACCOUNT_INTENT = "true" // default is false
              .equals(HwUtility.operateSystemPropertiesString(
                      "ro.email.cust_create_intent", "false", "get"));
      
      /**
       * Only reported by isUnencryptedPortCheckSupported; isUnencryptedPort does not consult it,
       * so callers must check both.
       */
      private static boolean UNENCRYPTED_PORT_CHECK_FLAG = "true" // default is false
              .equals(HwUtility.operateSystemPropertiesString(
                      "ro.config.chkEmailEncryptPort", "false", "get"));
    /**
     * True when ro.config.hw_opta equals either ATT_OPTA or CRICKET_OPTA and ro.config.hw_optb
     * equals ATT_CRICKET_OPTB; the opta property may be read twice.
     */
    public final static boolean IS_ATT_OR_CRICKET = (ATT_OPTA.equals(HwUtility.operateSystemPropertiesString(
                            "ro.config.hw_opta", "", "get")) || CRICKET_OPTA.equals(HwUtility.operateSystemPropertiesString(
                            "ro.config.hw_opta", "", "get"))) && ATT_CRICKET_OPTB.equals(HwUtility
                            .operateSystemPropertiesString("ro.config.hw_optb", "", "get"));
    /**
     * Narrower than IS_ATT_OR_CRICKET: only ATT_OPTA satisfies the opta half.
     */
    public final static boolean IS_ATT = ATT_OPTA.equals(HwUtility.operateSystemPropertiesString(
            "ro.config.hw_opta", "", "get")) && ATT_CRICKET_OPTB.equals(HwUtility
            .operateSystemPropertiesString("ro.config.hw_optb", "", "get"));
    /* Check if it is needed to support physical address. */
    public final static boolean SUPPORT_PHYSICAL_ADDRESS = "true"
            .equals((String) HwUtility.operateSystemPropertiesString("suport_physical_address", "false", "get"));
    
    /**
     * Gates both customLinkDate and isPhoneNumber.
     */
    private static final boolean IS_SUPPORT_DATE_LINKIFY = "true"
            .equals((String) HwUtility.operateSystemPropertiesString(
                    "ro.config.email_date_linkify", "false", "get"));
    
    /**
     * Unlike the static flags, this is read for each new instance.
     */
    private boolean RICH_FORMAT_TEXT = "true".equals(HwUtility.operateSystemPropertiesString(
            "ro.config.richFormatTxt", "false", "get"));
    
    @Override
    public String getMailFlags(int cacheType) {
        // MESSAGE_FLAG yields a bare WHEN clause, so the caller must place it inside its own CASE
        // expression. CONVERSATION_FLAG yields a complete CASE ... END followed by "+ ", so the
        // caller must append another term. Any other cacheType, or the flag being off, yields "",
        // which leaves the caller's SQL unchanged.
        switch (cacheType) {
            case MESSAGE_FLAG:
                if (SUPPORT_DELETE_CANCELED_MEETING) {
                    return " WHEN (flags&8) !=0 THEN 32";
                }
                break;
            case CONVERSATION_FLAG:
                if (SUPPORT_DELETE_CANCELED_MEETING) {
                    return "CASE WHEN (flags&8) !=0 THEN 32 ELSE 0 END + ";
                }
                break;
            default:
                break;
        }
        return "";
    }
    
    @Override
    public boolean isCancelRespond(int value) {
        if (SUPPORT_DELETE_CANCELED_MEETING) {
            // Only the value 4 counts as a cancel response, and only when the feature is on.
            return (value == 4) ? true : false;
        } else {
            return false;
        } 
    }
    
    @Override
    public boolean isMsgFlagConvert(EmailContent.Message msg) {
        if (SUPPORT_DELETE_CANCELED_MEETING) {
            // Tests the same bit 8 that the SQL in getMailFlags maps to 32.
            return ((msg.mFlags & 8) != 0) ? true : false;
        } else {
            return false;
        } 
    }
    
    @Override
    public void setAuthSecureFlags(HostAuth ha, int flags) {
        // Read from settings on every call rather than cached. Any value other than "true",
        // including null, leaves ha.mFlags untouched.
        boolean SUPPORT_SSL_DEFAULT = "true".equals(HwUtility
                .settingExGetString(HwUtils.getAppContext(),
                        "email_ssl_default"));
        
        if (SUPPORT_SSL_DEFAULT) {
            ha.mFlags |= flags;
        }
    }
    
    @Override
    public boolean checkRichFormatTextFlagSupported() {
        return RICH_FORMAT_TEXT;
    }
    
    @Override
    public Intent getCustCreateAccountIntent(Context context, String accountManagerType, Intent continueIntent) {
        // Applies only when the account type is exactly "com.android.email"; otherwise
        // continueIntent is passed through as given.
        if (SUPPORT_CUST_CREATE_ACCOUNT_INTENT
                && TextUtils.equals("com.android.email", accountManagerType)) {
            Intent tempIntent = new Intent(context, AccountSetupGuide.class);
            tempIntent.putExtra("display_home_as_up", false);
            return tempIntent;
        }
        return continueIntent;
    }
    
    @Override
    public boolean isActionContainsEmlString(String actionStr, String eml) {
        // A null or empty value on either side gives false rather than throwing.
        if (TextUtils.isEmpty(actionStr) || TextUtils.isEmpty(eml)) {
            return false;
        }
        return actionStr.contains(eml);
    }
    
    @Override
    public String getActualActionString(String action, String eml, boolean reqIsEml ) {
        if (!reqIsEml || TextUtils.isEmpty(action) || TextUtils.isEmpty(eml)) {
            return action;
        }
        if ((action.contains(eml))) {
            // Removes the last occurrence of eml, e.g. "view.eml" with ".eml" gives "view".
            int emlIndex = action.lastIndexOf(eml);
            return action.substring(0, emlIndex) + action.substring(emlIndex + eml.length());
        }
        return action;
    }
    
    @Override
    public boolean needForceCreatAccout(Context context, String address) {
        // Returns true only when the feature is on, the address equals the preset settings
        // address, and no account with it exists yet. For example, a matching address whose
        // account already exists gives false.
        if (!SUPPORT_FORCE_CREATE_ACCOUNT || TextUtils.isEmpty(address)) {
            return false;
        }
        /** if an account with this address already exists, no forced creation is needed. */
        if (address.equals(HwUtility.settingExGetString(context,
                "farceCreateEmailAddr")) && Utility.findExistingAccount(context, address, false) == null) {
            return true;
        }
        return false;
    }
    
    public static boolean isUnencryptedPortCheckSupported() {
        return UNENCRYPTED_PORT_CHECK_FLAG;
    }
    
    public static boolean isUnencryptedPort(int aPort, boolean aSecurityType) {
        // Port 587 counts only when aSecurityType is true; 110, 25, 143 and 80 count regardless.
        // For example, (587, false) gives false and (143, false) gives true.
        if (aPort == 587 && aSecurityType) {
            return true;
        } else {
            return (aPort == 110 || aPort == 25 || aPort == 143 || aPort == 80);
        }
    }
    
    @Override
    public Intent forceCreateAccount(Intent result, Context activity, String address) {
        // After needForceCreatAccout passes, the preset address and password are re-read. The
        // returned intent targets AccountSetupFinal with the FORCE_CREATE_ACCOUNT action and
        // EMAIL/PASSWORD extras. Every other path returns result unchanged.
        if (!needForceCreatAccout(activity, address)) {
            return result;
        }
        String emailAddr = HwUtility.settingExGetString(activity,
                "farceCreateEmailAddr");
        String emailPassword = HwUtility.settingExGetString(activity,
                "farceCreateEmailPwd");
        if (TextUtils.isEmpty(address) || !(emailAddr.equals(address))) {
            return result;
        }
        Intent intent = new Intent(activity, AccountSetupFinal.class);
        intent.setAction("com.android.email.FORCE_CREATE_ACCOUNT");
        intent.putExtra("EMAIL", emailAddr);
        intent.putExtra("PASSWORD", emailPassword);
        return intent;
    }
    
    @Override
    public boolean isClearMenu(Resources resources) {
        return resources.getBoolean(R.bool.cust_support_clear_menu);
    }
    
    @Override
    public boolean isShowPaddingorColor(Resources resources) {
        return resources.getBoolean(R.bool.config_action_bar_padding_color);
    }
    @Override
    public boolean showInlineAsAtt(boolean originValue) {
        // A settings value of "true" forces true; any other value, including null, falls back to
        // originValue.
        boolean SUPPORT_INLINE_PIC = "true".equals(HwUtility.settingExGetString(
                HwUtils.getAppContext(), "inline_as_att"));
        if (SUPPORT_INLINE_PIC) {
            return true;
        } else {
            return originValue;
        }
    }
    @Override
    public void setDefaultValueToFalse(SharedPreferences shared) {
        // Applies only until the user has chosen (KEY_USER_SELECT_FLAG is still false). The
        // setting is inverted when stored: "true" writes display_pictures false and "false" writes
        // true, while any other text leaves the preference alone.
        String SUPPORT_AUTO_DISPLAY_PICTURES = HwUtility.settingExGetString(
                HwUtils.getAppContext(), "em_display_pictures");
        if (shared == null || SUPPORT_AUTO_DISPLAY_PICTURES == null
                || TextUtils.isEmpty(SUPPORT_AUTO_DISPLAY_PICTURES)) {
            return ;
        }
        if (!shared.getBoolean(KEY_USER_SELECT_FLAG, false)) {
            if ("true".equals(SUPPORT_AUTO_DISPLAY_PICTURES)) {
                shared.edit().putBoolean("display_pictures", false).apply();
            } else if ("false".equals(SUPPORT_AUTO_DISPLAY_PICTURES)) {
                shared.edit().putBoolean("display_pictures", true).apply();
            }
        }
    }
    
    @Override
    public void setUserSelectFlag(SharedPreferences shared) {
        // Once set, this stops setDefaultValueToFalse from overriding the user's choice; shared
        // must be non-null here.
        if (!shared.getBoolean(KEY_USER_SELECT_FLAG, false)) {
            shared.edit().putBoolean(KEY_USER_SELECT_FLAG, true).apply();
        }
    }
    
    @Override
    public String customLinkBody(String htmlBody) {        
        /** if support phisical address, begin to do link. */
        if (SUPPORT_PHYSICAL_ADDRESS) {
            if (!TextUtils.isEmpty(htmlBody)) {
                htmlBody = gatherMapLinks(htmlBody);
            }
        }
        return htmlBody;
    }
    
    private String gatherMapLinks(String body) {
        String address;
        String tmpBody = body;
        // Angle brackets become spaces in a working copy so WebView.findAddress sees tag text as
        // plain words. Replacements are still applied to the original body.
        tmpBody = tmpBody.replace('>', ' ');
        tmpBody = tmpBody.replace('<', ' ');
        String addressHyperlinked = null;
        int addressStartIndex = 0;
        int addressEndIndex = 0;
        try {
            // Each pass cuts tmpBody just past the found address, so the next search resumes after
            // it. For example, an address found at index 10 with length 15 leaves
            // tmpBody.substring(25). The loop ends when findAddress returns null.
            while ((address = WebView.findAddress(tmpBody)) != null) {
                addressStartIndex = tmpBody.indexOf(address);
                
                if (addressStartIndex < 0) {
                    // The address is not a literal substring of the working copy, so the body is
                    // returned as rewritten so far.
                    return body;
                }
                addressEndIndex = addressStartIndex + address.length();
                tmpBody = tmpBody.substring(addressEndIndex);
                addressHyperlinked = String.format("<a href=\"geo:0,0?q=%s\">%s</a>", address,
                        address);
                // String.replace wraps every occurrence at once; the containment check stops a
                // repeated address from being wrapped twice.
                if (!body.contains(addressHyperlinked)) {
                    body = body.replace(address, addressHyperlinked);
                }
            }
            
            return body;
        } catch (UnsupportedOperationException e) {
            // Returns the body with whatever replacements were already made before the exception.
            return body;
        }
    }
    
    @Override
    public String customLinkDate(String body) {
        int[] tempRec = null;

        if (!IS_SUPPORT_DATE_LINKIFY || TextUtils.isEmpty(body)) {
            return body;
        }

        // A null result from getTimePosition makes dateLinkString return body unchanged.
        tempRec = getTimePosition(body);
        body = dateLinkString(body, tempRec);
        return body;
    }

    private int[] getTimePosition(String body) {
        int[] tempRec = null;
        try {
            // Catches NoSuchMethodError as well as Exception, so a library without getTime
            // degrades to no date links instead of crashing.
            tempRec = TMRManagerProxy.getTime(body);
        } catch (Exception e) {
            LogUtils.e(TAG, "Exception in getTime>>> ");
        } catch (NoSuchMethodError e) {
            LogUtils.e(TAG, "library error >>>");
        }
        return tempRec;
    }

    private String dateLinkString(final String body, int[] timeRec) {
        if(timeRec == null || timeRec.length < 2){
            return body;
        }
        // Layout: timeRec[0] is the match count n, and match i occupies indices 3i+1 to 3i+3.
        // Index 3i+2 is its start and 3i+3 its inclusive end. The array therefore needs at least
        // 3n+1 entries.
        int total = timeRec[0];
        int strLen = body.length();
        int currentIndex = 0;
        int currentLen = 0;
        if((total*3+1)>timeRec.length){
            return body;
        }
        // Text before the first match is copied as-is.
        StringBuffer bodyConverted = new StringBuffer(body.substring(0,timeRec[2]));
        for(int i=0;i<total;i++){
            currentIndex = timeRec[3*i+2];
            // Adding 1 turns the inclusive end into substring's exclusive end. For example, the
            // triple (_, 5, 14) selects body[5,15).
            currentLen = timeRec[3*i+3]+1;
            if(currentIndex<strLen&&currentLen<=strLen){
                String dateString = body.substring(currentIndex,currentLen);
                // Matches that look like phone numbers are copied without a link.
                if(isStrPhoneNumber(dateString)) {
                    bodyConverted.append(dateString);
                } else {
                    // formatString turns each "/" into "\" before building the calendar URI, so
                    // "a/b" becomes "a\b".
                    String urlString = "content://com.android.calendar/time/" +
                             formatString(dateString);
                    bodyConverted.append(String.format("<a href=\"%s\">%s</a>", urlString, dateString));
                }
                // Copies the gap up to the next match's start at index 3i+5; after the last match,
                // the rest of the body is copied instead.
                if((3*i+5)<timeRec.length){
                    bodyConverted.append(body.substring(currentLen,timeRec[3*i+5]));
                }else{
                    bodyConverted.append(body.substring(currentLen,strLen));
                }
            }
        }
        return bodyConverted.toString();
    }
    
    private boolean isStrPhoneNumber(String str) {
        // Empty text counts as a phone number, so an empty match is copied plain.
        if (TextUtils.isEmpty(str)) {
            return true;
        }
        Matcher match = HyperLinker.DATE_PATTERN.matcher(str);
        /* if 'str' matches DATE_PATTERN, return false */
        if (match.find()) {
            return false;
        }
        
        // Whitespace, dots and hyphens are stripped only for the length test. For example, "12
        // 34.56-78" becomes "12345678" (8 characters, within 7 to 20). WEB_PHONE must then match
        // the whole unstripped string.
        String strTemp = str.replaceAll("\\s+", "")
                            .replace(".", "")
                            .replace("-","");
        /*if the text is longer than LONG_PHONE_NO or shorter than SHORT_PHONE_NO,return false*/                    
        if ((strTemp.length() > LONG_PHONE_NO) || ((strTemp.length() < SHORT_PHONE_NO))){
            return false;
        }
        
        Matcher matcher =  HyperLinker.WEB_PHONE.matcher(str);
        return matcher.matches() ? true : false;
    }
    
    private String formatString(String symbolString) {
        String tempStr = symbolString;
        if(tempStr.contains("/")){
            tempStr = tempStr.replace("/", "\\");
        }            
        return tempStr;
    }
    @Override
    public boolean isPhoneNumber(String str) {
        // With the feature off or empty input this answers true; otherwise only the 7 to 20 length
        // rule applies, with no pattern check. For example, "12-34" strips to 4 characters and
        // gives false.
        if (!IS_SUPPORT_DATE_LINKIFY || TextUtils.isEmpty(str)) {
            return true;
        }
        String strTemp = str.replaceAll("\\s+", "")
                .replace(".", "")
                .replace("-","");                    
        
        /* a text longer than LONG_PHONE_NO or shorter than SHORT_PHONE_NO is not a phone number */
        if ((strTemp.length() > LONG_PHONE_NO) || ((strTemp.length() < SHORT_PHONE_NO))) {
            return false;
        }
        return true;
    }   
}
