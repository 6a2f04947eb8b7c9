/*
 * Picks the default email signature for an account from the device build and returns it as a
 * string resource loaded through the stored Context. getSignatureByCarrier walks one long if/else
 * chain that tests Email.BUILD_CARRIER, the SecFeatureWrapper carrier id, product model and
 * network code, the Utility carrier flags, the ro.csc.sales_code property and the account's
 * address. Branches are tried top to bottom and the first one that matches wins, so the order of
 * the tests decides the result when a build fits several. The hltespr build goes through the
 * getSignatureHlteSpr helper. After the chain, an AccountSetupbyCSC object may replace the chosen
 * string.
 */
package com.android.email.util;

import android.content.Context;
import android.os.SystemProperties;

import com.android.email.Email;
import com.android.email.R;
import com.android.email.service.AccountSetupbyCSC;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.utility.SecFeatureWrapper;
import com.android.emailcommon.utility.Utility;

public class EmailSignature {
    /**
     * Every string resource lookup uses this context, and its application context is used to build
     * AccountSetupbyCSC, so it must be non-null before getSignatureByCarrier runs.
     */
    private Context mContext;
    /**
     * Overwritten at the start of each getSignatureByCarrier call and read only by the 189.cn
     * address test. It may be null, and that test checks for null before reading it.
     */
    private Account mAccount;
    /**
     * Only the context is taken here; the account arrives with each getSignatureByCarrier call.
     */
    public EmailSignature(Context context) {
        mContext = context;
    }
    /**
     * Picks the default signature for the build carrier, carrier id, product model
     * and sales code, then lets CSC data override it when present.
     */
    public String getSignatureByCarrier(Account account) {
        // Every branch below assigns a Resources.getString result, which is never null, and the
        // final else covers any build that no earlier test matched, so this holds a string when
        // the chain ends.
        String defaultSignature = null;
        mAccount = account;
        // Calling equals on the literal side is false for a null BUILD_CARRIER. The startsWith
        // tests further down dereference BUILD_CARRIER, though, so a null build carrier throws
        // NullPointerException once no exact-name branch has matched.
        if ("klteMetroPCS".equals(Email.BUILD_CARRIER) ||
            "klteMetroPCSfrp".equals(Email.BUILD_CARRIER) ||
            "afyonlteMetroPCS".equals(Email.BUILD_CARRIER)) {
                defaultSignature = mContext.getResources().getString(
                        R.string.account_settings_signature_kltemetropcs_default_value);
        } else if ("t0ltespr".equals(Email.BUILD_CARRIER)) {
            defaultSignature = mContext.getResources().getString(
                    R.string.account_settings_signature_t0spr_default_value);
        } else if ("t0lteatt".equals(Email.BUILD_CARRIER) || "t0lteuc".equals(Email.BUILD_CARRIER)) {
            defaultSignature = mContext.getResources().getString(
                    R.string.account_settings_signature_t0att_default_value);
        } else if ("hltespr".equals(Email.BUILD_CARRIER)) {
            // Chooses by carrier id in the same pattern as the jfltespr switch below, but with its
            // own hltespr resources.
            defaultSignature = getSignatureHlteSpr();
        } else if ("d2vzw".equals(Email.BUILD_CARRIER) || "jaspervzw".equals(Email.BUILD_CARRIER)) {
            defaultSignature = mContext.getResources().getString(
                    R.string.account_settings_signature_verizon_default_value);
        } else if ("d2uc".equals(Email.BUILD_CARRIER)) {
            defaultSignature = mContext.getResources().getString(
                    R.string.account_settings_signature_d2att_default_value);
        } else if ("d2spr".equals(Email.BUILD_CARRIER)) {
            defaultSignature = mContext.getResources().getString(
                    R.string.account_settings_signature_d2spr_default_value);
        } else if ("d2spi".equals(Email.BUILD_CARRIER)) {
            defaultSignature = mContext.getResources().getString(
                    R.string.account_settings_signature_d2spire_default_value);
        } else if ("d2cri".equals(Email.BUILD_CARRIER) || "jfltecri".equals(Email.BUILD_CARRIER)) {
            defaultSignature = mContext.getResources().getString(
                R.string.account_settings_signature_d2cricket_default_value);
        } else if ("jflteuc".equals(Email.BUILD_CARRIER)) {
            defaultSignature = mContext.getResources().getString(
                    R.string.account_settings_signature_jflteatt_default_value);
        } else if ("jflteaio".equals(Email.BUILD_CARRIER)) {
            defaultSignature = mContext.getResources().getString(
                    R.string.account_settings_signature_jflteaio_default_value);
        } else if ("jactivelteuc".equals(Email.BUILD_CARRIER)) {
            defaultSignature = mContext.getResources().getString(
                    R.string.account_settings_signature_jactivelteuc_default_value);
        } else if ("jfltespr".equals(Email.BUILD_CARRIER) ||
            "jflterefreshspr".equals(Email.BUILD_CARRIER)) {
            // Two build names share this switch, so the carrier id picks the string. Ids 4, 15 and
            // 20 each have their own resource, and any other id falls to wholesale_default_value.
            switch (SecFeatureWrapper.getCarrierId()) {
            case 4:
                defaultSignature = mContext.getResources().getString(
                        R.string.account_settings_signature_jfltespr_default_value);
                break;
            case 15:
                defaultSignature = mContext.getResources().getString(
                        R.string.account_settings_signature_jfltespr_virgin_value);
                break;
            case 20:
                defaultSignature = mContext.getResources().getString(
                        R.string.account_settings_signature_jfltespr_boost_value);
                break;
            default:
                defaultSignature = mContext.getResources().getString(
                        R.string.account_settings_signature_wholesale_default_value);
                break;
            }
        } else if ("jfltecsp".equals(Email.BUILD_CARRIER)) {
            defaultSignature = mContext.getResources().getString(
                    R.string.account_settings_signature_jfltecsp_default_value);
        }else if ("hlteuc".equals(Email.BUILD_CARRIER)) {
            defaultSignature = mContext.getResources().getString(
                    R.string.account_settings_signature_hlteatt_default_value);
        } else if ("u0ltexx".equals(Email.BUILD_CARRIER)) {
            defaultSignature = mContext.getResources().getString(
                   R.string.account_settings_signature_device_default_value);
        } else if ("goldenlteuc".equals(Email.BUILD_CARRIER)) {
            defaultSignature = mContext.getResources().getString(
                    R.string.account_settings_signature_goldenlteatt_default_value);
        } else if ("meliuslteuc".equals(Email.BUILD_CARRIER)) {
            defaultSignature = mContext.getResources().getString(
                    R.string.account_settings_signature_meliuslteatt_default_value);
        } else if ("meliuslteMetroPCS".equals(Email.BUILD_CARRIER) ||
                "d2lteMetroPCS".equals(Email.BUILD_CARRIER)) {
            defaultSignature = mContext.getResources().getString(
                    R.string.account_settings_signature_meliusltemtr_default_value);
        } else if ("mprojectlteuc".equals(Email.BUILD_CARRIER)) {
            defaultSignature = mContext.getResources().getString(
                    R.string.account_settings_signature_mprojectlteuc_default_value);
        } else if ("serranolteuc".equals(Email.BUILD_CARRIER)) {
            defaultSignature = mContext.getResources().getString(
                    R.string.account_settings_signature_serrano_att_default_value);
        } else if ("serranovolteuc".equals(Email.BUILD_CARRIER)) {
            // Reuses the serrano_att resource of the serranolteuc branch, so both builds show the
            // same signature.
            defaultSignature = mContext.getResources().getString(
                    R.string.account_settings_signature_serrano_att_default_value);
        } else if ("d2tmo".equals(Email.BUILD_CARRIER)) {
            defaultSignature = mContext.getResources().getString(
                    R.string.account_settings_signature_midas_d2_tmo_default_value);
        } else if (Email.BUILD_CARRIER.startsWith("gogh")) {
            if (SecFeatureWrapper.getCarrierId() == 4) {
                defaultSignature = mContext.getResources().getString(
                        R.string.account_settings_signature_L300_default_value);
            } else if (SecFeatureWrapper.getCarrierId() == 20) {
                defaultSignature = mContext.getResources().getString(
                        R.string.account_settings_signature_boost_default_value);
            } else if (SecFeatureWrapper.getCarrierId() == 15) {
                defaultSignature = mContext.getResources().getString(
                       R.string.account_settings_signature_vmu_default_value);
            } else {
                defaultSignature = mContext.getResources().getString(
                       R.string.account_settings_signature_wholesale_default_value);
            }
        } else if (Email.BUILD_CARRIER.startsWith("SC-04F") ||
                   Email.BUILD_CARRIER.startsWith("SCL23")) {
            // Both prefixes load the same klte_japan resource.
            defaultSignature = mContext.getResources().getString(
                                        R.string.account_settings_signature_klte_japan);
        }
        else if (SecFeatureWrapper.getProductModel().contains("iconvmu") ||
                SecFeatureWrapper.getProductModel().contains("sph-m950")) {
            // The product model tests come before the carrier-id and carrier-flag branches, so a
            // matching model overrides them. contains matches the text anywhere in the model
            // string.
            defaultSignature = mContext.getResources().getString(
                    R.string.account_settings_signature_M950_default_value);
        }
        // for USCC
        else if (SecFeatureWrapper.getCarrierId() == 14) {
            // This id test comes before the comancheuc, expressuc, gd1att and gd1ltevzw name
            // tests, so a build with carrier id 14 gets this string even if its build carrier is
            // one of those names.
            defaultSignature = mContext.getResources().getString(
                    R.string.account_settings_signature_default_value_USCC);
        }
        else if ("comancheuc".equals(Email.BUILD_CARRIER)) {
            defaultSignature = mContext.getResources().getString(
                    R.string.account_settings_signature_comanche_default_value);
        }
        else if ("expressuc".equals(Email.BUILD_CARRIER)) {
            defaultSignature = mContext.getResources().getString(
                    R.string.account_settings_signature_express_default_value);
        } else if ("gd1att".equals(Email.BUILD_CARRIER)) {
            defaultSignature = mContext.getResources().getString(
                    R.string.account_settings_signature_gd1att_default_value);
        } else if ("gd1ltevzw".equals(Email.BUILD_CARRIER)) {
            defaultSignature = mContext.getResources().getString(
                    R.string.account_settings_signature_gd1ltevzw_default_value);
        } else if (Utility.IS_CARRIER_VZW) {
                // The Utility carrier flags are tested only after every build-name test above has
                // failed, and in the order written. A build with several flags set takes the first
                // one, for example IS_CARRIER_VZW over IS_CARRIER_ATT. Within this flag, tablets
                // and phones get separate strings.
                if (Utility.isTabletModel()) {
                    defaultSignature = mContext.getResources().getString(
                            R.string.account_settings_signature_verizon_tablet_default_value);
                } else {
                    defaultSignature = mContext.getResources().getString(
                            R.string.account_settings_signature_verizon_phone_default_value);
                }
        } else if (Utility.IS_CARRIER_ATT) {
                // The prefixes are tested in order. klteattactive must stay before klte, because a
                // name starting with klteattactive also starts with klte and would otherwise get
                // the plain klteatt string. Any prefix not listed falls to att_default_value.
                if (Email.BUILD_CARRIER.startsWith("kmini")) {
                    defaultSignature = mContext.getResources().getString(
                            R.string.account_settings_signature_kminilteatt);
                } else if (Email.BUILD_CARRIER.startsWith("trlte")) {
                    defaultSignature = mContext.getResources().getString(
                            R.string.account_settings_signature_trlteatt_default_value);
                } else if (Email.BUILD_CARRIER.startsWith("tblte")) {
                    defaultSignature = mContext.getResources().getString(
                            R.string.account_settings_signature_tblteatt_default_value);
                } else if (Email.BUILD_CARRIER.startsWith("mega2lte")) {
                    defaultSignature = mContext.getResources().getString(
                            R.string.account_settings_signature_mega2lte_att_value);
                } else if (Email.BUILD_CARRIER.startsWith("klteattactive")) {
                    defaultSignature = mContext.getResources().getString(
                            R.string.account_settings_signature_klteattactive_default_value);
                } else if (Email.BUILD_CARRIER.startsWith("klte")) {
                    defaultSignature = mContext.getResources().getString(
                            R.string.account_settings_signature_klteatt_default_value);
                } else if (Email.BUILD_CARRIER.startsWith("slte")) {
                    defaultSignature = mContext.getResources().getString(
                            R.string.account_settings_signature_slte_att_default_value);
                } else {
                    defaultSignature = mContext.getResources().getString(
                            R.string.account_settings_signature_att_default_value);
                }
        } else if (Utility.IS_CARRIER_TMB) {
                // IS_CARRIER_TMB and IS_CARRIER_MTR each map to a single string with no split by
                // build.
                defaultSignature = mContext.getResources().getString(
                    R.string.account_settings_signature_default_value_TMO);
        } else if (Utility.IS_CARRIER_MTR) {
            defaultSignature = mContext.getResources().getString(
                R.string.account_settings_signature_mtr4g_default_value);
        } else if (Utility.IS_CARRIER_SPR) {
                // The IS_CARRIER_SPR, IS_CARRIER_BST and IS_CARRIER_VMU branches share one shape.
                // klte builds split on whether the name contains sports, serrano builds use
                // serrano_sprint_default_value, trlte has its own string, and any other build
                // takes the flag's generic default. For example, a klte name containing sports
                // under this flag loads klte_sports_sprint.
                if (Email.BUILD_CARRIER.startsWith("klte")) {
                    if (Email.BUILD_CARRIER.contains("sports")) {
                        defaultSignature = mContext.getResources().getString(
                                R.string.account_settings_signature_klte_sports_sprint);
                    } else {
                        defaultSignature = mContext.getResources().getString(
                                R.string.account_settings_signature_klte_sprint);
                    }
                } else if (Email.BUILD_CARRIER.startsWith("serrano")) {
                    defaultSignature = mContext.getResources().getString(
                            R.string.account_settings_signature_serrano_sprint_default_value);
                } else if (Email.BUILD_CARRIER.startsWith("trlte")) {
                    defaultSignature = mContext.getResources().getString(
                            R.string.account_settings_signature_trlte_sprint);
                } else {
                    defaultSignature = mContext.getResources().getString(
                            R.string.account_settings_signature_sprint_default_value);
                }
        } else if (Utility.IS_CARRIER_BST) {
                if (Email.BUILD_CARRIER.startsWith("klte")) {
                    if (Email.BUILD_CARRIER.contains("sports")) {
                        defaultSignature = mContext.getResources().getString(
                                R.string.account_settings_signature_klte_sports_boost);
                    } else {
                        defaultSignature = mContext.getResources().getString(
                                R.string.account_settings_signature_klte_boost);
                    }
                } else if (Email.BUILD_CARRIER.startsWith("serrano")) {
                    // serrano builds under this flag reuse the serrano resource of the
                    // IS_CARRIER_SPR branch.
                    defaultSignature = mContext.getResources().getString(
                            R.string.account_settings_signature_serrano_sprint_default_value);
                } else if (Email.BUILD_CARRIER.startsWith("trlte")) {
                    defaultSignature = mContext.getResources().getString(
                            R.string.account_settings_signature_trlte_bst);
                } else {
                    defaultSignature = mContext.getResources().getString(
                            R.string.account_settings_signature_boost_default_value);
                }
        } else if (Utility.IS_CARRIER_VMU) {
                if (Email.BUILD_CARRIER.startsWith("klte")) {
                    if (Email.BUILD_CARRIER.contains("sports")) {
                        defaultSignature = mContext.getResources().getString(
                                R.string.account_settings_signature_klte_sports_virgin);
                    } else {
                        defaultSignature = mContext.getResources().getString(
                                R.string.account_settings_signature_klte_virgin);
                    }
                } else if (Email.BUILD_CARRIER.startsWith("serrano")) {
                    // The same shared serrano resource as under the two flags above.
                    defaultSignature = mContext.getResources().getString(
                            R.string.account_settings_signature_serrano_sprint_default_value);
                } else if (Email.BUILD_CARRIER.startsWith("trlte")) {
                    defaultSignature = mContext.getResources().getString(
                            R.string.account_settings_signature_trlte_vmu);
                } else {
                    defaultSignature = mContext.getResources().getString(
                            R.string.account_settings_signature_vmu_default_value);
                }
        } else if (Utility.IS_CARRIER_AIO) {
                // Only the klte prefix gets its own string here. Every other build under
                // IS_CARRIER_AIO reuses the jflteaio resource that the exact jflteaio name test
                // also loads.
                if (Email.BUILD_CARRIER.startsWith("klte")) {
                    defaultSignature = mContext.getResources().getString(
                            R.string.account_settings_signature_klteaio_default_value);
                } else {
                    defaultSignature = mContext.getResources().getString(
                            R.string.account_settings_signature_jflteaio_default_value);
                }
        } else if (Utility.IS_CARRIER_BELL) {
                // Only sales code BMC or BMA selects the kltebell string. Whatever else the
                // property returns, unset or another code, falls back to the device default,
                // because the comparison is made on the literal side.
                String salesCode = SystemProperties.get("ro.csc.sales_code");
                if ("BMC".equals(salesCode) || "BMA".equals(salesCode)) {
                    defaultSignature = mContext.getResources().getString(
                            R.string.account_settings_signature_kltebell_default_value);
                } else {
                    defaultSignature = mContext.getResources().getString(
                            R.string.account_settings_signature_device_default_value);
                }
        } else if (Email.BUILD_CARRIER.startsWith("a7alte")) {
                // This prefix test comes after the carrier flags, so an a7alte build with any
                // earlier flag set never reaches it. Inside it, only sales code FTM changes the
                // string.
                String salesCode = SystemProperties.get("ro.csc.sales_code");
                if ("FTM".equals(salesCode)) {
                    defaultSignature = mContext.getResources().getString(
                        R.string.account_settings_signature_a7alte_default_value);
                } else {
                    defaultSignature = mContext.getResources().getString(
                            R.string.account_settings_signature_device_default_value);
                }
        } else if (Utility.IS_CARRIER_XAS) {
            // For every build family except serrano, the network code picks between two strings.
            // When it equals the literal, klte, klte sports, trlte and the fallback load the same
            // resource that the IS_CARRIER_SPR branch would, while tblte uses its own
            // tblte_sprint. Any other value, null included since the literal is compared first,
            // takes the xas or wholesale resource.
            if (Email.BUILD_CARRIER.startsWith("klte")) {
                if (Email.BUILD_CARRIER.contains("sports")) {
                    if ("312530".equals(SecFeatureWrapper.getNetworkCode())) {
                        defaultSignature = mContext.getResources().getString(
                                R.string.account_settings_signature_klte_sports_sprint);
                    } else {
                        defaultSignature = mContext.getResources().getString(
                                R.string.account_settings_signature_klte_sports_wholesale);
                    }
                } else {
                    if ("312530".equals(SecFeatureWrapper.getNetworkCode())) {
                        defaultSignature = mContext.getResources().getString(
                                R.string.account_settings_signature_klte_sprint);
                    } else {
                        defaultSignature = mContext.getResources().getString(
                                R.string.account_settings_signature_klte_wholesale);
                    }
                }
            } else if (Email.BUILD_CARRIER.startsWith("serrano")) {
                defaultSignature = mContext.getResources().getString(
                        R.string.account_settings_signature_serrano_sprint_default_value);
            } else if (Email.BUILD_CARRIER.startsWith("trlte")) {
                if ("312530".equals(SecFeatureWrapper.getNetworkCode())) {
                    defaultSignature = mContext.getResources().getString(
                            R.string.account_settings_signature_trlte_sprint);
                } else {
                    defaultSignature = mContext.getResources().getString(
                            R.string.account_settings_signature_trlte_xas);
                }
            } else if (Email.BUILD_CARRIER.startsWith("tblte")) {
                if ("312530".equals(SecFeatureWrapper.getNetworkCode())) {
                    defaultSignature = mContext.getResources().getString(
                            R.string.account_settings_signature_tblte_sprint);
                } else {
                    defaultSignature = mContext.getResources().getString(
                            R.string.account_settings_signature_tblte_xas);
                }
            } else {
                if ("312530".equals(SecFeatureWrapper.getNetworkCode())) {
                    defaultSignature = mContext.getResources().getString(
                        R.string.account_settings_signature_sprint_default_value);
                } else {
                    defaultSignature = mContext.getResources().getString(
                        R.string.account_settings_signature_wholesale_default_value);
                }
            }
        } else if (EmailFeature.isSetupChinaCTC189PredefinedAccount()
                && mAccount != null
                && mAccount.mEmailAddress != null
                && mAccount.mEmailAddress.endsWith("189.cn")) {
            // All three conditions must hold, and the null checks come first so mEmailAddress is
            // never read from a null account. For example, an address ending in 189.cn, on a build
            // where the feature flag is true and no earlier branch matched, gets the _189 string.
            defaultSignature = mContext.getResources().getString(
                    R.string.account_settings_signature_default_value_189);
        } else {
            // Reached by any build that no test above matched, including a 189.cn candidate whose
            // account or address is null.
            defaultSignature = mContext.getResources().getString(
                    R.string.account_settings_signature_device_default_value);
        }
        // A new object is built on the application context on every call. It runs after the whole
        // chain, so it can change the result of any branch.
        AccountSetupbyCSC mAccountSetupbyCSC = new AccountSetupbyCSC(
                    mContext.getApplicationContext());
        // When is_CSCDATA is false, the chain's choice is returned unchanged.
        if (mAccountSetupbyCSC.is_CSCDATA()) {
            String rcv_signature = defaultSignature;
            if (rcv_signature != null) {
                // The chain's choice is passed to get_Signature, and whatever that returns becomes
                // the method's result.
                defaultSignature  = mAccountSetupbyCSC.get_Signature(
                                                    rcv_signature);
            } else {
                defaultSignature = mAccountSetupbyCSC.get_Signature();
            }
        }
        return defaultSignature;
    }
    /**
     * Every path assigns a getString result, so the return value is never null. Carrier ids 4, 15
     * and 20 each get their own hltespr resource, and any other id gets hltespr_default_value.
     */
    private String getSignatureHlteSpr() {
        String defaultSignature;
        switch (SecFeatureWrapper.getCarrierId()) {
        case 4:
            defaultSignature = mContext.getResources().getString(
                    R.string.account_settings_signature_hltespr_spr_value);
            break;
        case 15:
            defaultSignature = mContext.getResources().getString(
                    R.string.account_settings_signature_hltespr_vmu_value);
            break;
        case 20:
            defaultSignature = mContext.getResources().getString(
                    R.string.account_settings_signature_hltespr_bst_value);
            break;
        default:
            defaultSignature = mContext.getResources().getString(
                    R.string.account_settings_signature_hltespr_default_value);
            break;
        }
        return defaultSignature;
    }
}
