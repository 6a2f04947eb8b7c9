/*
 * Collects recipient-resolution records in a list, each storing string values by key in a
 * PackedString.Builder that toPackedString turns into its string form. addData appends in call
 * order, and getData returns the same list object held in mDatas, so changes made through either
 * are seen by both.
 */
package com.velberia.exchange.provider;

import com.android.emailcommon.mail.PackedString;

import java.util.ArrayList;

public class ResolveRecipientsResult {
    public ArrayList<ResolveRecipientsData> mDatas = new ArrayList<ResolveRecipientsData>();

    public static class ResolveRecipientsData
    {
        /**
         * These are the key names meant for get and put, but neither method checks that only these
         * keys are used.
         */
        public static final String TO = "to";
        public static final String DISPLAY_NAME = "displayName";
        public static final String EMAIL_ADDRESS = "emailAddress";
        public static final String RECIPIENTS_STATUS = "recipientsStatus";
        public static final String CERTIFICATE = "certificate";

        PackedString.Builder builder = new PackedString.Builder();
        public String get(String key)
        {
            return builder.get(key);
        }
        public void put(String key, String value)
        {
            builder.put(key, value);
        }

        public String toPackedString()
        {
            return builder.toString();
        }

    }
    public void addData(ResolveRecipientsData data) {
        mDatas.add(data);
    }

    public ArrayList<ResolveRecipientsData> getData()
    {
        return mDatas;
    }

}
