package com.velberia.email.activity.setup;

import android.content.Context;
import android.text.TextUtils;

import com.android.email.R;
import com.android.email.EmailApplication;
import com.android.email.preferences.AccountPreferences;
import com.velberia.mail.preferences.MailPrefs;
import com.velberia.mail.utils.Utils;

public class AccountIconUtil {
     /**
      * Each domain is preceded by the digit of its row in sIcons and separated by "-"; all Yahoo
      * domains share row 9.
      */
     public static String specialEmail =
             "0126.com-1qq.com-2163.com-3gmail.com-4outlook.com-5icloud.com-6139.com-7aol.com-8hotmail.com-9yahoo.com-9ymail.com-9yahoo.co.id" +
                     "-9yahoo.com.tw-9yahoo.com.vn-9yahoo.in-9yahoo.com.ph";

    /**
     * Rows 0-9 match the digits in specialEmail, row 10 is Exchange, row 11 is everything else.
     */
    private static int[][] sIcons = new int[][] {
            { R.drawable.ic_head_126 }, { R.drawable.ic_head_qq },
            { R.drawable.ic_head_163 }, { R.drawable.ic_head_gmail },
            { R.drawable.ic_head_outlook }, { R.drawable.ic_head_icloud },
            { R.drawable.ic_head_139 }, { R.drawable.ic_head_aol },
            { R.drawable.ic_head_hotmail }, { R.drawable.ic_head_yahoo },
            { R.drawable.ic_head_exchange },
            { R.drawable.ic_head_other }
    };

    public static int getAccountIcon(final String accountEmail, final String accountType) {
        return getAccountIcon(accountEmail, accountType, "");
    }


    public static int getAccountIcon2(final String accountEmail, final String serverAddr) {
        return getAccountIcon(accountEmail, null, serverAddr);
    }

    /**
     * Reuses a stored icon; otherwise picks one by domain and stores it. serverAddr must be
     * non-null.
     */
    private static int getAccountIcon(final String accountEmail, final String accountType, final String serverAddr) {
        EmailApplication app = EmailApplication.getInstance();
        if (null == app) {
            return 0;
        }

        int idIdea = getAccountTypeIconID(accountEmail, app);

        if (R.drawable.ic_head_other != idIdea) {
            return idIdea;
        }
        MailPrefs mailPrefs = MailPrefs.get(app);
        final String domain = Utils.getDomain(accountEmail);
        int specialIndex = getSpecialIndex(domain);
        if (specialIndex < 0) {
            // A non-empty server address alone marks the account as Exchange.
            boolean isExchange = (serverAddr.length() > 0);
            if(!isExchange) {
                isExchange = null != accountType && ((accountType.indexOf("exchange") > 0 || TextUtils.equals("eas", accountType)));
            }
            if (isExchange) {
                specialIndex = 10;//exchange
            }
            else {
                specialIndex = 11;
            }
        }
        int randomIndex = mailPrefs.getSpecialDomainIconIndex(domain, sIcons[specialIndex].length);
        if (randomIndex < 0) {
            randomIndex = 0;
        }
         idIdea = sIcons[specialIndex][randomIndex];
         AccountPreferences ap = AccountPreferences.get(app, accountEmail);
         // Stored as row * 100 + variant, e.g. Exchange variant 0 is stored as 1000.
         ap.setHeadIconNumber(specialIndex * 100 + randomIndex);
         return idIdea;
    }


    private static int getSpecialIndex(final String domain) {
        // The character before the first match is the row digit, e.g. "qq.com" is found at 10 and
        // position 9 holds '1'. A non-digit there gives -1.
        int index = specialEmail.indexOf(domain);
        --index;
        if (index < 0) {
            return -1;
        }

        char cIndex = specialEmail.charAt(index);
        final  String indexStr = "0123456789";
        return indexStr.indexOf(cIndex);
    }

    public static int getAccountTypeIconID(final String account, final Context context) {
        AccountPreferences ap = AccountPreferences.get(context, account);
        int idIdea;
        int random = ap.getHeadIconNumber();
        // A negative number means nothing stored yet, so the caller picks a new icon.
        if (random >= 0) {
            // stored number is icon group * 100 + variant within the group
            int ran1 = random / 100;
            int ran2 = random % 100;
            // Wraps the variant into the row's length, so 1003 maps to variant 0.
            ran2 = (ran2 % sIcons[ran1].length);
            idIdea = sIcons[ran1][ran2];
        }
        else {
            idIdea = R.drawable.ic_head_other;
        }
        return idIdea;
    }
}
