/*
 * Holds shared constants for a login flow with three mail domains and maps a user's address to the
 * matching smart.mail login page.
 */
package com.velberia.email.activity.setup.ntes;

import com.velberia.mail.utils.Utils;

public class NtesLoginHelper {

    public static final String TAG = "NTESLogin";
    public static final String BASE_URL = "https://config.mail.%s/";
    public static final String DOMAIN_126 = "126.com";
    public static final String DOMAIN_163 = "163.com";
    public static final String DOMAIN_YEAH = "yeah.net";

    public static final String PROVIDER = "provider";
    public static final String DEFAULT_PROVIDER = "default_provider";
    public static final String EMAIL = "email";
    public static final String COOKIE = "cookie";
    public static final String CODE_SID = "code_sid";

    public static final String USER_AGENT = "Mozilla/5.0 (X11; Ubuntu; Linux x86_64; rv:52.0) Gecko/20100101 Firefox/52.0";

    /**
     * Picks the login page by the domain Utils.getDomain extracts from username; any domain other
     * than the three constants falls through to an empty string.
     */
    public static String getLoginUrl(String username){
        switch(Utils.getDomain(username)){
            case DOMAIN_126:
                return "https://smart.mail.126.com/login.htm";
            case DOMAIN_163:
                return "https://smart.mail.163.com/login.htm";
            case DOMAIN_YEAH:
                return "https://smart.mail.yeah.net/login.htm";
        }
        return "";
    }
}
