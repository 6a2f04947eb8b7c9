/*
 * Builds account signatures from system settings and properties. Sources are an operator-keyed
 * list matched against the SIM's MCC/MNC, a product-name string with a model-based fallback, a
 * fixed resource string, and a global custom string that can follow the language. Placeholders
 * #mk, #mn, #pn and #bn become the marketing name and the build model, product and brand. A
 * private preferences file keeps a per-account flag recording whether the stored signature still
 * equals the global custom one, and updateGlobalSignature reads it to decide whether to rewrite
 * the signature. isCustSignatureByMccMnc must run before setSignatureByMccMnc because it fills the
 * shared custString field.
 */
package com.huawei.email.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.email.Preferences;
import com.android.email.R;
import com.android.emailcommon.provider.Account;
import com.android.baseutils.LogUtils;
import com.huawei.emailcommon.utility.HwUtility;

public class HwCustSignatureHelperImpl extends HwCustSignatureHelper {
    private static final String TAG = "HwCustSignatureHelperImpl";

    /**
     * Private SharedPreferences file holding one boolean per account, keyed by
     * constructSignatureGlobalFlagKey.
     */
    private final String ACCOUNT_SIGNATURE_FLAG_CONFIG = "AccountSignatureFlagConfig";
    /**
     * A global custom string that starts with this marker is treated as language-following; $LOGO$
     * may come next to mark a brand prefix.
     */
    private final String SIGNATURE_FLAG_FOLLOW_LANGUAGE = "$STR$";
    private final String SIGNATURE_FLAG_LOGO = "$LOGO$";
    Context mContext;
    /**
     * Set by isCustSignatureByMccMnc and read by setSignatureByMccMnc; it stays null until the
     * former runs.
     */
    String custString = null;
    /**
     * Read once per instance; empty when the property is unset, and then any #mk placeholder is
     * left in the text.
     */
    String MARKETINGNAME = (String) HwUtility.operateSystemPropertiesString(
            "ro.config.marketing_name", "", "get");

    public HwCustSignatureHelperImpl(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public boolean isCustSignatureByMccMnc() {
        custString = HwUtility.settingExGetString(mContext, "email_cust_signature");
        return !TextUtils.isEmpty(custString);
    }

    @Override
    public void setSignatureByMccMnc(Account account) {
        //get the value from preference
        String cust_signature = Preferences.getPreferences(mContext).getSharedPreferences()
                .getString("CUST_SIGNATURE", "");

        // A signature saved by an earlier call wins, so the operator list is parsed only until a
        // match has been stored.
        if (TextUtils.isEmpty(cust_signature)) {
            if (!TextUtils.isEmpty(custString)) {
                TelephonyManager tm = (TelephonyManager) mContext
                        .getSystemService(Context.TELEPHONY_SERVICE);
                // With no SIM operator no entry can match, so the account is left unchanged.
                String shortMccmncNum = tm.getSimOperator();
                if (TextUtils.isEmpty(shortMccmncNum)) {
                    return;
                }
                // Entries are separated by semicolons and each has the form prefix,signature; with
                // operator 00101, the entry 00101,Sent from #mn yields Sent from followed by the
                // device model.
                String[] strs = custString.split(";");
                for (String str : strs) {
                    // Matching is by prefix and the loop does not stop at a match, so a later
                    // matching entry overwrites both the saved preference and the account
                    // signature.
                    if (str.startsWith(shortMccmncNum)) {
                        // Without a comma, indexOf gives -1 and the whole entry becomes the
                        // signature.
                        String signa = str.substring((str.indexOf(',') + 1));
                        signa = signa.replaceAll("#mn", Build.MODEL)
                                .replaceAll("#pn", Build.PRODUCT).replaceAll("#bn",
                                        Build.BRAND);
                        if (!TextUtils.isEmpty(MARKETINGNAME)) {
                            signa = signa.replaceAll("#mk", MARKETINGNAME);
                        }
                        //save to shared preference
                        Preferences.getPreferences(mContext).getSharedPreferences().edit()
                                .putString("CUST_SIGNATURE", signa).apply();
                        account.setSignature(signa);
                    }
                }
            }
        } else {
            account.setSignature(cust_signature);
        }
    }

    @Override
    public boolean isCustSignatureWithProductName() {
        // Only the exact string true enables this.
        return "true".equals(HwUtility.settingExGetString(mContext,
                "email_signature_with_productname"));
    }

    @Override
    public void setSignatureWithProductName(Account account) {
        String custString = HwUtility.settingExGetString(mContext,
                "email_signature_cust_string");
        // A configured string takes precedence; otherwise the resource template is filled in with
        // ro.product.model.
        if (!TextUtils.isEmpty(custString)) {
            if (!TextUtils.isEmpty(MARKETINGNAME)) {
                custString = custString.replaceAll("#mk", MARKETINGNAME);
            }
            custString = custString.replaceAll("#mn", Build.MODEL).replaceAll("#pn",
                    Build.PRODUCT).replaceAll("#bn", Build.BRAND);
            account.setSignature(custString);
        } else {
            String HW_PRODUCT_MODEL = (String) HwUtility.operateSystemPropertiesString(
                    "ro.product.model", "", "get");
            custString =
                    mContext.getResources().getString(R.string.message_compose_signature_usemobile,
                            HW_PRODUCT_MODEL);
            account.setSignature(custString);
        }
    }

    @Override
    public void setSignatureWithCanada(Account account) {
        // A null account is ignored; otherwise the signature becomes the fixed
        // message_compose_signature resource.
        if (account != null) {
            LogUtils.i(TAG, "custSignature- setting bell customized signature");
            String signature = "";
            signature = mContext.getResources().getString(R.string.message_compose_signature);
            account.setSignature(signature);
        }
    }

    @Override
    public boolean isSignatureWithGlobalCustom() {
        String custString = HwUtility.settingExGetString(mContext,
                "email_signature_cust_string");
        return !TextUtils.isEmpty(custString) && custString.startsWith(SIGNATURE_FLAG_FOLLOW_LANGUAGE);
    }

    @Override
    public void setSignatureWithGlobalCustom(Account account) {
        String globalCustSignature = getSignatureWithGlobalCustom(account);
        // An empty result, from a null account or from a string without the marker, leaves the
        // signature as it was.
        if (!TextUtils.isEmpty(globalCustSignature)) {
            account.setSignature(globalCustSignature);
        }
    }

    private String getSignatureWithGlobalCustom(Account account) {
        String custString = HwUtility.settingExGetString(mContext, "email_signature_cust_string");

        if (account == null || TextUtils.isEmpty(custString) || !custString.startsWith(SIGNATURE_FLAG_FOLLOW_LANGUAGE)) {
            return "";
        }

        // Drops the marker plus the one separator character after it, so $STR$ $LOGO$Brand #mk
        // leaves $LOGO$Brand #mk.
        custString = custString.substring(SIGNATURE_FLAG_FOLLOW_LANGUAGE.length() + 1);
        if (custString.startsWith(SIGNATURE_FLAG_LOGO)) {
            custString = custString.substring(SIGNATURE_FLAG_LOGO.length());
            // The brand text ends one character before the first #: in Brand #mk the # is at index
            // 6, so emptyIdex is 5 and brandLogoStr is Brand.
            int emptyIdex = custString.indexOf("#") - 1;
            String brandLogoStr = custString.substring(0, emptyIdex);
            if (custString.contains("#mk")) {
                //drop the brand logo prefix when the marketing name already starts with it
                if (!TextUtils.isEmpty(MARKETINGNAME) && MARKETINGNAME.startsWith(brandLogoStr)) {
                    // With marketing name Brand X10 this leaves only #mk, giving Brand X10 rather
                    // than Brand Brand X10.
                    custString = custString.substring(emptyIdex + 1);
                }
            }
        }

        if (custString.contains("#mk")) {
            if (!TextUtils.isEmpty(MARKETINGNAME)) {
                custString = custString.replaceAll("#mk", MARKETINGNAME);
            }
        }

        // The final text is formatted into the message_compose_signature_content resource.
        return mContext.getResources().getString(R.string.message_compose_signature_content,
                custString);
    }

    private String constructSignatureGlobalFlagKey(long accountId, String emailAdress) {
        // Account 7 gives 7* followed by the address, so the same id with a different address gets
        // a separate flag.
        return accountId + "*" + emailAdress;
    }

    private boolean getGlobalSignatureFlag(Context context, long accountId, String emailAddress) {
        SharedPreferences prefs = context.getSharedPreferences(
                ACCOUNT_SIGNATURE_FLAG_CONFIG, Context.MODE_PRIVATE);
        return prefs.getBoolean(constructSignatureGlobalFlagKey(accountId, emailAddress), false);
    }

    private void setGlobalSignatureFlag(Context context, long accountId, String emailAddress, boolean globalFlag) {
        SharedPreferences prefs = context.getSharedPreferences(ACCOUNT_SIGNATURE_FLAG_CONFIG,
                Context.MODE_PRIVATE);
        // commit writes synchronously, so the flag is stored before the method returns.
        prefs.edit().putBoolean(constructSignatureGlobalFlagKey(accountId, emailAddress), globalFlag).commit();
    }

    @Override
    public void removeSignatureFlag(Context context, long accountId, String emailAddress) {
        // A null context or an empty address is logged and ignored; an absent key is left
        // untouched.
        if (context == null) {
            LogUtils.w(TAG, "removeSignatureFlag->context is null");
            return;
        }
        if (TextUtils.isEmpty(emailAddress)) {
            LogUtils.w(TAG, "removeSignatureFlag->emailAddress isEmpty");
            return;
        }
        LogUtils.d(TAG, "removeSignatureFlag->removeSignatureFlag ,accountId : " + accountId);
        SharedPreferences prefs = context.getSharedPreferences(ACCOUNT_SIGNATURE_FLAG_CONFIG, Context.MODE_PRIVATE);
        String key = constructSignatureGlobalFlagKey(accountId, emailAddress);
        if (prefs.contains(key)) {
            prefs.edit().remove(key).commit();
        }
    }

    @Override
    public void updateGlobalSignature(Context context, Account account, String defaultSignature,
                                      boolean isUpdateDatabase) {
        // An empty result also covers a null account, so account is used only after this check.
        String globalCustSignature = getSignatureWithGlobalCustom(account);

        //no global custom signature, nothing to update
        if (TextUtils.isEmpty(globalCustSignature)) {
            return;
        }

        boolean globalFlag = getGlobalSignatureFlag(context, account.getId(), account.getEmailAddress());

        // Rewrites the stored signature only when a database update is requested, the signature
        // differs from the default, and the flag shows it last matched the global text; after a
        // language change, for example, the old global text is replaced by the new one. A
        // signature the user edited no longer matches, so the flag turns false and later calls
        // leave it alone.
        if (isUpdateDatabase && !TextUtils.equals(account.getSignature(), defaultSignature) && globalFlag) {
            //if database signature follow the language ,set database key signature as globalCustSignature;
            ContentValues cv = new ContentValues();
            account.setSignature(globalCustSignature);
            cv.put("signature", globalCustSignature);
            account.update(context, cv);
        }

        //remember whether the account signature still follows the global custom signature
        setGlobalSignatureFlag(context, account.getId(), account.getEmailAddress(), TextUtils.equals(account.getSignature(), globalCustSignature));
    }

    @Override
    public int isEmailSignatureWithLanguage() {
        // Defaults to 0 when the setting is absent.
        return HwUtility.settingExGetInt(mContext, "email_signature_with_language", 0);
    }

}
