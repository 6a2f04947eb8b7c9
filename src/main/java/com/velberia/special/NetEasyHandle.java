/*
 * Recognizes addresses on a fixed list of three mail domains and keeps one error-state object per
 * address in a static map. getInstance creates these objects on demand and removeBean drops them.
 * dealWithErr joins an exception's message with its stack trace and writes the text to the file
 * log only in debug mode.
 */
package com.velberia.special;

import android.content.Context;
import android.text.TextUtils;

import com.android.emailcommon.provider.Account;
import com.velberia.email.statistics.URLMap;
import com.velberia.emailcommon.mail.MessagingException;
import com.android.emailcommon.utility.FileLogger;

import java.util.ArrayList;
import java.util.HashMap;

public class NetEasyHandle {

    private static ArrayList<String> netEasyDomains = new ArrayList<String>();


    public static boolean fromNetEasy(String emailAddress) {
        if (TextUtils.isEmpty(emailAddress)) {
            return false;
        }
        String domain = emailAddress;
        if (emailAddress.contains("@")) {
            domain = emailAddress.substring(emailAddress.indexOf("@") + 1);
        }
        return netEasyDomains.indexOf(domain)>=0;
    }

    /**
     * Keyed by the exact address string; the same key returns the same object until removeBean
     * removes it.
     */
    private static HashMap<String, NetEasyHandle> instanceMap = new HashMap<String, NetEasyHandle>();

    static {
        // ensure is lower case
        netEasyDomains.add("126.com");
        netEasyDomains.add("163.com");
        netEasyDomains.add("yeah.net");
    }

    private static final String TAG = "debug model";

    public static NetEasyHandle getInstance(String email) {
        NetEasyHandle itemNetEasyHandle = instanceMap.get(email);
        if (itemNetEasyHandle != null) {
            return itemNetEasyHandle;
        } else {
            itemNetEasyHandle = new NetEasyHandle();
            instanceMap.put(email, itemNetEasyHandle);
            return itemNetEasyHandle;
        }
    }

    public void setFirst(){
        errTimes = FIRST_TIME;
    }

    public static void removeBean(String email) {
        instanceMap.remove(email);
    }


    public static final int FIRST_TIME = 1;
    public static final int FINAL_TIME = 2;
    public static final int DURNING_TIMES = 6100;


    /**
     * Although initialized to 1, every instance starts at FINAL_TIME (2) because the constructor
     * overwrites it; setFirst lowers it to FIRST_TIME (1).
     */
    private int errTimes = 1;

    public int getTimes() {
        return errTimes;
    }

    private NetEasyHandle() {
        errTimes = FINAL_TIME;
    }

    /**
     * Each stack frame is appended on its own tab-indented line after the message, and string
     * concatenation turns a null message into the text null. Any exception is caught and printed.
     */
    public static void dealWithErr(Context context, MessagingException e, Account acc) {
        try {
            String upMsg = e.getMessage();
            StringBuffer contentBuffer = new StringBuffer();
            for (StackTraceElement error : e.getStackTrace()) {
                contentBuffer.append("\n\t").append(error);
            }
            upMsg = upMsg + "\n" + contentBuffer;

            fromNetEasy(acc.getEmailAddress());

            if (URLMap.isDebug(context)) {
                FileLogger.log(TAG, upMsg);
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

}
