/*
 * Represents one row of the provider's uivipmember table and offers static helpers to read, count,
 * add and remove VIP rows. The address helpers lower-case the address with Locale.US first, so
 * lookups, inserts and deletes agree however the caller cased it. saveUiVipMember chains the
 * others: it checks the account's count against a cap of 50, refuses an address that
 * findUiVipMemberByAddress already finds, then inserts. Instances travel as Parcelables, written
 * and read field by field in a fixed order.
 */
package com.huawei.mail.providers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.email.utils.Utils;
import com.huawei.emailcommon.utility.HwUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class UiVipMember implements Parcelable {
    public static final Uri UI_CONTENT_URI = Uri
            .parse("content://com.android.email.provider/uivipmember");

    /**
     * The cursor constructor reads these columns by name, so a query with this projection supplies
     * all six.
     */
    static final String[] UI_VIP_MEMBER_PROJECTION = { "_id", "accountKey",
            "emailAddress", "displayName", "uri",
            "notify_uri"
    };

    public static final ClassLoaderCreator<UiVipMember> CREATOR = new ClassLoaderCreator<UiVipMember>() {
        @Override
        public UiVipMember createFromParcel(Parcel p, ClassLoader classLoader) {
            // Both variants build through the parcel constructor.
            return new UiVipMember(p, classLoader);
        }

        @Override
        public UiVipMember createFromParcel(Parcel p) {
            return new UiVipMember(p, null);
        }

        @Override
        public UiVipMember[] newArray(int size) {
            return new UiVipMember[size];
        }
    };

    private long mId;
    
    private long mAccountKey;

    private String mAddress;

    private String mDisplayName;
    
    public Uri mUri;
    
    private Uri mNotifyUri;

    public UiVipMember(Cursor cursor) {
        // Reads the cursor's current row, so the caller must position it first. A column missing
        // from the query makes getColumnIndex return -1 and the read fails.
        mId = cursor.getLong(cursor.getColumnIndex("_id"));
        mAccountKey = cursor.getLong(cursor.getColumnIndex("accountKey"));
        mAddress = cursor.getString(cursor.getColumnIndex("emailAddress"));
        mDisplayName = cursor.getString(cursor.getColumnIndex("displayName"));
        mUri = Utils.getValidUri(cursor.getString(cursor.getColumnIndex("uri")));
        mNotifyUri = Utils.getValidUri(cursor.getString(cursor.getColumnIndex("notify_uri")));
    }
    
    public UiVipMember(Parcel in, ClassLoader loader) {
        // The read order must match writeToParcel exactly: id, account key, address, display name,
        // uri, notify uri.
        mId = in.readLong();
        mAccountKey = in.readLong();
        mAddress = in.readString();
        mDisplayName = in.readString();
        mUri = in.readParcelable(null);
        mNotifyUri = in.readParcelable(null);
        
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any field added here must be read back at the same position in the parcel constructor.
        dest.writeLong(mId);
        dest.writeLong(mAccountKey);
        dest.writeString(mAddress);
        dest.writeString(mDisplayName);
        dest.writeParcelable(mUri, 0);
        dest.writeParcelable(mNotifyUri, 0);

    }

    /* Get UiVipMember from DB by address */
    public static UiVipMember findUiVipMemberByAddress(Context context, String address) {
        if (null == context || TextUtils.isEmpty(address)) {
            LogUtils.w("UiVipMember", "findUiVipMemberByAddress->param is null");
            return null;
        }
        address = address.toLowerCase(Locale.US);

        Cursor cursor = null;
        UiVipMember uiVipMember = null;
        try {
            cursor = context.getContentResolver().query(UiVipMember.UI_CONTENT_URI,
                    UiVipMember.UI_VIP_MEMBER_PROJECTION,
                    "emailAddress = ?", new String[] {
                            address
                    }, null);
            // Only the first matching row is used; no row and a provider error both give null.
            if (cursor != null && cursor.moveToFirst()) {
                uiVipMember = new UiVipMember(cursor);
            }
        } catch (RuntimeException re) {
            LogUtils.e("UiVipMember", "findUiVipMemberByAddress->ex", re);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return uiVipMember;
    }
    
    public static int deleteUiVipMemberByAddress(Context context, String address) {
        if (null == context || TextUtils.isEmpty(address)) {
            LogUtils.w("UiVipMember", "deleteUiVipMemberByAddress->param is null");
            return 0;
        }
        address = address.toLowerCase(Locale.US);
        
        try {
            LogUtils.d("UiVipMember", "deleteUiVipMemberByAddress->uivipmember delete, address:"+HwUtils.convertAddress(address));
            // Returns the number of rows removed; the result is 0 for empty input or on a
            // RuntimeException.
            return context.getContentResolver().delete(UiVipMember.UI_CONTENT_URI, "emailAddress = ?",
                    new String[] { address });
        } catch (RuntimeException e) {
            LogUtils.e("UiVipMember", "deleteUiVipMemberByAddress->ex", e);
        }
        
        return 0;
    }

    public static Uri saveUiVipMember(Context context,  String address, String displayName) {
        if(null == context || TextUtils.isEmpty(address)){
            LogUtils.w("UiVipMember", "saveUiVipMember->param is null");
            return null;
        }
        address = address.toLowerCase(Locale.US);
        // VIP members are stored under the combined account id
        long accountId = 1152921504606846976L;
        int count = getMembersCountByAccountId(context, accountId);
        // At exactly 50 members the toast is shown and nothing is inserted.
        if(count >= 50){
            // toast: VIP member limit reached
            HwUtils.showToastShort(context, com.android.email.R.string.ui_vip_member_0212);
            return null;
        }
       
        UiVipMember member = findUiVipMemberByAddress(context, address);
        // An existing row blocks a second insert. The caller gets null, as in the limit case, and
        // only the toast tells the two apart.
        if (member != null) {
            LogUtils.w("UiVipMember", "saveUiVipMember->vip member already has");
            return null;
        }

        ContentValues cv = new ContentValues();
        cv.put("accountKey", accountId);
        cv.put("emailAddress", address);
        cv.put("displayName", displayName);
        LogUtils.d("UiVipMember", "saveUiVipMember->vipmember insert, cv.size:"+cv.size());
        // Returns the new row's URI. Unlike the lookups, the insert is not wrapped, so a provider
        // RuntimeException reaches the caller.
        return context.getContentResolver().insert(UiVipMember.UI_CONTENT_URI, cv);
    }
    
    public static int getMembersCountByAccountId(Context context, long accountId){
        int count = 0;
        Cursor cursor = null;
        try{
            // A null context fails inside the try with a NullPointerException, which is caught,
            // logged, and gives 0.
            cursor = context.getContentResolver().query(UiVipMember.UI_CONTENT_URI, new String[]{"_id"}, "accountKey=?", new String[]{String.valueOf(accountId)}, null);
            if(cursor == null || cursor.getCount() == 0){
                LogUtils.w("UiVipMember", "getMembersCountByAccountId->no count");
            } else{
                count = cursor.getCount();
            }
        }catch(RuntimeException re){
            LogUtils.w("UiVipMember", "getMembersCountByAccountId->ex:", re);
        }finally{
            if(cursor != null){
                cursor.close();
            }
        }
        
        return count;
    }

    /**
     * *judge if a address is VIP contact or not 
     * @param context
     * @param addString
     * @return boolean
     */
    public static boolean isVipContact(Context context, String addString){
        if(TextUtils.isEmpty(addString)){
            return false;
        }
        
        // A null context is handled by findUiVipMemberByAddress, which returns null, so the answer
        // is false.
        UiVipMember vipMember = UiVipMember.findUiVipMemberByAddress(context, addString);
        LogUtils.d("UiVipMember", "addVipSetting->isVipContact->vipMember:"+vipMember);
        return vipMember == null ? false : true;
    }
    
    public static List<String> getVipList(Context context){
        List<String> vipAddressList = new ArrayList<String>();
        Cursor cursor = null; 
        try{
            // With no selection, addresses from every account are returned. Nothing is caught
            // here: exceptions propagate after the cursor is closed, and a null cursor gives an
            // empty list.
            cursor = context.getContentResolver().query(UI_CONTENT_URI, new String[]{"emailAddress"},null,null,null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    vipAddressList.add(cursor.getString(0));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return vipAddressList;
    }


}
