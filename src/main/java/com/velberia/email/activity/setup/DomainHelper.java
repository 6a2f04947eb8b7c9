/*
 * Constants and static checks that classify an email domain or address. Several families sit side
 * by side: DOMAIN_* integer codes with matching S_* strings that begin with '@', TYPE_* codes
 * returned by getMailType, and the DOMAIN_FLAG key. getDomainType and getDomain convert between a
 * suffix and a code. The is* and isContain* checks test a string for an exact or substring match,
 * and domainTypeToProviderType and getLoginEventType map a code to request and event strings.
 */
package com.velberia.email.activity.setup;

import android.text.TextUtils;

import com.velberia.emailcommon.utility.Utility;
import com.velberia.mail.utils.Utils;

public class DomainHelper  {

    /**
     * Only static members, so no instance is ever made.
     */
    private DomainHelper() { }

    /**
     * DOMAIN_OFFICE, DOMAIN_OFFICE_21VIANET, DOMAIN_OFFICE_EXCHANGE and OFFICE_GRAPH have no S_
     * string, and getDomain gives "others" for them.
     */
    public static final int DOMAIN_OTHERS = 0;
    public static final int DOMAIN_163 = 1;
    public static final int DOMAIN_126 = 2;
    public static final int DOMAIN_139 = 3;
    public static final int DOMAIN_GMAIL = 4;
    public static final int DOMAIN_QQ = 5;
    public static final int DOMAIN_OUTLOOK = 6;
    public static final int DOMAIN_HOTMAIL = 7;
    public static final int DOMAIN_YAHOO = 8;
    public static final int DOMAIN_MAILRU = 9;
    public static final int DOMAIN_YANDEX = 10;
    public static final int DOMAIN_REDIFF = 11;
    public static final int DOMAIN_VSNL = 12;
    public static final int DOMAIN_SANCHARNET = 13;
    public static final int DOMAIN_EXCHANGE = 14;
    public static final int DOMAIN_OFFICE = 15; //office 365
    public static final int DOMAIN_OFFICE_21VIANET = 16; //office 365 21vianet
    public static final int DOMAIN_OFFICE_EXCHANGE = 17;//office exchange
    public static final int OFFICE_GRAPH = 18; //graphAPI
    public static final int DOMAIN_ICLOUD = 19;//icloud

    public static final String DOMAIN_FLAG = "domain_flag";

    /**
     * S_EXCHANGE and S_OTHERS are not address suffixes; they are what getDomain returns for
     * DOMAIN_EXCHANGE and for unmapped codes.
     */
    public static final String S_EXCHANGE = "EXCHANGE";
    public static final String S_OTHERS = "others";
    public static final String S_163 = "@163.com";
    public static final String S_126 = "@126.com";
    public static final String S_139 = "@139.com";
    public static final String S_GMAIL = "@gmail.com";
    public static final String S_QQ = "@qq.com";
    public static final String S_OUTLOOK = "@outlook.com";
    public static final String S_HOTMAIL = "@hotmail.com";
    public static final String S_YAHOO = "@yahoo.com";
    public static final String S_MAILRU = "@mail.ru";
    public static final String S_YANDEX = "@yandex.com";
    public static final String S_REDIFF = "@rediffmail.com";
    public static final String S_VSNL = "@vsnl.com";
    public static final String S_SANCHARNET = "@sancharnet.in";
    private static final String S_188 = "@188.com";
    private static final String S_SINA = "@sina.com";
    private static final String S_VIP_163 = "@vip.163.com";
    private static final String S_VIP_126 = "@vip.126.com";
    public static final String S_YEAHNET = "@yeah.net";
    private static final String S_VIP_QQ = "@vip.qq.com";
    private static final String S_FOXMAIL = "@foxmail.com";
    private static final String S_VIP_SINA = "@vip.sina.com";
    private static final String S_A = "@";
    private static final String S_ICLOUD = "@icloud.com";

    /**
     * Starting at 40 keeps these codes apart from the DOMAIN_* range of 0 to 19; only getMailType
     * returns them.
     */
    public static final int TYPE_GMAIL = 40;
    public static final int TYPE_OUTLOOK = 41;
    public static final int TYPE_NTES = 42;
    public static final int TYPE_QQ = 43;
    public static final int TYPE_MI = 44;
    public static final int TYPE_ICLOUD = 45;

    public static int getDomainType(String domain) {

        if (S_163.equals(domain)) {
            return DOMAIN_163;
        } else if (S_126.equals(domain)) {
            return DOMAIN_126;
        } else if (S_139.equals(domain)) {
            return DOMAIN_139;
        } else if (S_GMAIL.equals(domain)) {
            return DOMAIN_GMAIL;
        } else if (S_QQ.equals(domain)) {
            return DOMAIN_QQ;
        } else if (S_OUTLOOK.equals(domain)) {
            return DOMAIN_OUTLOOK;
        } else if (S_HOTMAIL.equals(domain)) {
            return DOMAIN_HOTMAIL;
        } else if (S_YAHOO.equals(domain)) {
            return DOMAIN_YAHOO;
        } else if (S_MAILRU.equals(domain)) {
            return DOMAIN_MAILRU;
        } else if (S_YANDEX.equals(domain)) {
            return DOMAIN_YANDEX;
        } else if (S_REDIFF.equals(domain)) {
            return DOMAIN_REDIFF;
        } else if (S_VSNL.equals(domain)) {
            return DOMAIN_VSNL;
        } else if (S_SANCHARNET.equals(domain)) {
            return DOMAIN_SANCHARNET;
        } else if (S_ICLOUD.equals(domain)) {
            return DOMAIN_ICLOUD;
        } else {
            return DOMAIN_OTHERS;
        }
    }

    /**
     * True for "others" or "EXCHANGE", the strings getDomain produces for unmapped codes and
     * DOMAIN_EXCHANGE.
     */
    public static boolean isDomainOthers(String domain) {
        return S_OTHERS.equals(domain) || S_EXCHANGE.equals(domain);
    }

    public static boolean isDomainQQ(String domain) {
        return S_QQ.equals(domain);
    }

    public static boolean isDomainIcloud(String domain) {
        return S_ICLOUD.equals(domain);
    }


    public static boolean isContainsQQ(String domain){
        if(domain != null){
            return domain.contains(S_QQ);
        }
        return false;
    }

    public static boolean isContainNetEase(String domain) {
        if (domain != null) {
            return domain.contains(S_163) || domain.contains(S_126) || domain.contains(S_YEAHNET) || domain.contains(S_VIP_163) || domain.contains(S_VIP_126) || domain.contains(S_188);
        }
        return false;
    }

    public static boolean isContainTencent(String domain) {
        if (domain != null) {
            return domain.contains(S_QQ) || domain.contains(S_VIP_QQ) || domain.contains(S_FOXMAIL);
        }
        return false;
    }

    public static boolean isContainNetEase2(String domain) {
        if (domain != null) {
            // Without the '@' these match bare domains and any text that contains them, so
            // "163.com", "mail.163.com" and "x163.com" all return true.
            return domain.contains("163.com") || domain.contains("126.com") || domain.contains("yeah.net") || domain.contains("vip.163.com") || domain.contains("vip.126.com") || domain.contains("188.com");
        }
        return false;
    }

    public static boolean isContainQQ2(String domain){
        if(domain != null){
            return domain.contains("qq.com");
        }
        return false;
    }

    public static boolean isContainsDomain(String domain){
        // True for any string holding an '@', even "@" alone.
        return domain != null && domain.contains(S_A);
    }

    public static int getMailType(String domain){
        // The checks run in this fixed order and the first match wins, so a domain accepted by two
        // helpers gets the earlier code; -1 means none matched.
        if(Utils.isGmail(domain)){
            return TYPE_GMAIL;
        }else if(Utils.isOutlookDomainsMail(domain)){
            return TYPE_OUTLOOK;
        }else if(Utils.isNTESDomainsMail(domain)){
            return TYPE_NTES;
        }else if(Utils.isQQDomainsMail(domain)){
            return TYPE_QQ;
        }else if(Utility.isXiaoMiServer(domain)){
            return TYPE_MI;
        }else if (Utils.isIcloud(domain)) {
            return TYPE_ICLOUD;
        }
        else {
            return -1;
        }
    }

    public static boolean shouldShowLoginTips(String domain) {
        if (domain != null) {
            // Exact matches only, against four '@' suffixes.
            return S_QQ.equals(domain) || S_163.equals(domain) || S_126.equals(domain) || S_OUTLOOK.equals(domain);
        }
        return false;
    }

    public static boolean isOutlook(String domain) {
        if (domain != null) {
            return S_OUTLOOK.equals(domain);
        }
        return false;
    }

    public static String getDomainNoAt(String email) {
        String domain = "";
        if (TextUtils.isEmpty(email)){
            return domain;
        }
        if (email.contains("@")) {
            int index = email.lastIndexOf("@");
            if (index < 0) {
                return domain;
            }
            String substring = null;
            if (email.length() > (index + 1))
                substring = email.substring(index + 1);
            if (TextUtils.isEmpty(substring)) { // 输入邮箱格式有异常
                return domain;
            }
            domain = substring;
        } else {
            domain = email;
        }
        return domain;
    }

    public static boolean isHotDomain(String domain){
        if(domain != null){
            // Substring tests against eight '@' suffixes, so any full address ending in one of
            // them matches.
            return domain.contains(S_QQ)
                    || domain.contains(S_VIP_QQ)
                    || domain.contains(S_163)
                    || domain.contains(S_VIP_163)
                    || domain.contains(S_126)
                    || domain.contains(S_VIP_126)
                    || domain.contains(S_SINA)
                    || domain.contains(S_VIP_SINA);
        }
        return false;
    }

    /**
     * Seven codes map to six strings, with DOMAIN_OFFICE and DOMAIN_OFFICE_EXCHANGE sharing one;
     * every other code, DOMAIN_HOTMAIL included, gives "0". AutoGetDomainSetupData sends the
     * result as providerIds.
     */
    public static String domainTypeToProviderType(int domainType){
        switch (domainType) {
            case DomainHelper.DOMAIN_OUTLOOK:
                return "9";
            case DomainHelper.DOMAIN_OFFICE:
            case DomainHelper.DOMAIN_OFFICE_EXCHANGE:
                return "10";
            case DomainHelper.DOMAIN_163:
                return "12";
            case DomainHelper.DOMAIN_126:
                return "13";
            case DomainHelper.DOMAIN_QQ:
                return "11";
            case DomainHelper.DOMAIN_GMAIL:
                return "8";
        }
        return "0";
    }

    /**
     * The inverse of getDomainType for codes 1 to 13 and 19, so getDomainType(getDomain(n))
     * returns n for those.
     */
    public static String getDomain(int domainType) {
        switch (domainType) {
            case DOMAIN_163:
                return S_163;
            case DOMAIN_126:
                return S_126;
            case DOMAIN_139:
                return S_139;
            case DOMAIN_GMAIL:
                return S_GMAIL;
            case DOMAIN_QQ:
                return S_QQ;
            case DOMAIN_OUTLOOK:
                return S_OUTLOOK;
            case DOMAIN_HOTMAIL:
                return S_HOTMAIL;
            case DOMAIN_YAHOO:
                return S_YAHOO;
            case DOMAIN_MAILRU:
                return S_MAILRU;
            case DOMAIN_YANDEX:
                return S_YANDEX;
            case DOMAIN_REDIFF:
                return S_REDIFF;
            case DOMAIN_VSNL:
                return S_VSNL;
            case DOMAIN_SANCHARNET:
                return S_SANCHARNET;
            case DOMAIN_EXCHANGE:
                return S_EXCHANGE;
            case DOMAIN_ICLOUD:
                return S_ICLOUD;
            default:
                return S_OTHERS;
        }
    }

    /**
     * isauth changes the result only for DOMAIN_163, DOMAIN_126 and DOMAIN_QQ; for example,
     * DOMAIN_QQ gives the string ending in _10 when isauth is true and the one ending in _13 when
     * it is false. Unlisted codes give the one ending in _00.
     */
    public static String getLoginEventType(int domainType, boolean isauth) {
        switch (domainType) {
            case DOMAIN_163:
            case DOMAIN_126:
                return isauth ? "WPSMAIL_EXCEPTION_12" : "WPSMAIL_EXCEPTION_14";
            case DOMAIN_GMAIL:
                return "WPSMAIL_EXCEPTION_0C";
            case DOMAIN_QQ:
                return isauth ? "WPSMAIL_EXCEPTION_10" : "WPSMAIL_EXCEPTION_13";
            case DOMAIN_OUTLOOK:
            case DOMAIN_HOTMAIL:
                return "WPSMAIL_EXCEPTION_0B";
            case DOMAIN_OFFICE:
            case DOMAIN_OFFICE_EXCHANGE:
                return "WPSMAIL_EXCEPTION_0E";
            default:
                return "WPSMAIL_EXCEPTION_00";
        }
    }

    /**
     * Unlike the String overload, this one is false for DOMAIN_EXCHANGE and for unmapped codes
     * such as 99, even though getDomain turns those into "EXCHANGE" and "others".
     */
    public static boolean isDomainOthers(int domainType) {
        return domainType == DOMAIN_OTHERS;
    }


    public static boolean isOffice365Series(int type){
        // DOMAIN_OFFICE_21VIANET and OFFICE_GRAPH are not counted here.
        if(DOMAIN_OFFICE==type||DOMAIN_OFFICE_EXCHANGE==type){
            return true ;
        }
        return false ;

    }

    /** A domain that the account setup's domain spinner lists, shown by its text. */
    public static class CustomDomain {
        /**
         * Stored as given, with no '@' added or checked, and returned as the display text.
         */
        private final String domain;

        public CustomDomain(String domain) {
            this.domain = domain;
        }

        @Override
        public String toString() {
            return domain;
        }
    }
}
