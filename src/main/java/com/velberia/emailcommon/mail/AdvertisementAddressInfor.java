/*
 * Holds one advertisement address record: restoreFromJson fills the fields from a JSON object
 * keyed by the short constants below, and toValues maps them onto generic data columns in
 * ContentValues. The timestamp is not read from JSON, so callers set it through setTimeStamp
 * before toValues, otherwise it is written as 0.
 */
package com.velberia.emailcommon.mail;

import android.content.ContentValues;
import android.text.TextUtils;

import java.util.Locale;

import org.json.JSONObject;

public class AdvertisementAddressInfor {
    
    public static final String EMAIL = "e";
    public static final String GROUPID = "g";
    public static final String CATEGORY = "c";
    public static final String STATUS = "s";
    public static final String DISPLAY_ID = "d";
    public static final String IMG = "i";
    public static final String TIMESTAMP = "timestamp";
    
    public static final int STATUS_VALUE_CHECK = 1;
    public static final int STATUS_VALUE_PUBLISH = 0;
    public static final int STATUS_VALUE_DELETEED = 2;     // delete but don't publish 
    
    public String mEmail;
    public String mImg = null;
    public int mDisplayId;
    public int mGroupId;
    public int mCategory;
    public int mWeight;
    public int mStatus;
    public int mType;
    public long mTimeStamp;
    
    public void restoreFromJson(JSONObject json){
        // optString yields an empty string for a missing key, so after restore mEmail is never
        // null.
        mEmail = json.optString(EMAIL).toLowerCase(Locale.US);
        mGroupId = json.optInt(GROUPID);
        mCategory = json.optInt(CATEGORY);
        mStatus = json.optInt(STATUS);
        mDisplayId = json.optInt(DISPLAY_ID);
        // The current mImg is the fallback, so an image set earlier survives when the JSON has no
        // image key.
        mImg = json.optString(IMG, mImg);
        // Type is derived from the group, so group 0 gives type 1.
        mType = mGroupId + 1;
    }
    
    public ContentValues toValues() {
        ContentValues values = new ContentValues();
        // Without an email the returned ContentValues is empty.
        if (!TextUtils.isEmpty(mEmail)) {
            values.put("data1", mEmail.toLowerCase());
            // A null image becomes an empty string, so data3 is always written and mImg itself is
            // changed.
            if (mImg == null){
                mImg = new String();
            }
            values.put("data3", mImg);
            values.put("data4", String.valueOf(mTimeStamp));
            values.put("data2", String.valueOf(mGroupId));
            values.put("data6", String.valueOf(mCategory));
            values.put("data8", mDisplayId);
            values.put("source_type_id", mType);
        }
        return values;
    }
    
    public String getPhotoUri(){
        return mImg;
    }
    
    public long getTimeStamp(){
        return mTimeStamp;
    }
    
    public void setTimeStamp(long timeStamp){
        mTimeStamp = timeStamp;
    }
    
    public int getCategory(){
        return mCategory;
    }

    public void setImg(String mImg) {
        this.mImg = mImg;
    }

}
