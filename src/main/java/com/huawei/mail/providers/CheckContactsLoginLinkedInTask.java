/*
 * Checks in the background whether the contacts provider holds any group of the ACCOUNT_TYPE
 * account type, and publishes the answer in a static flag. The flag is set in onPostExecute, so
 * isConstactsLoginLinkedIn returns false until some instance has finished. The most recently
 * finished task's result then applies to every caller.
 */
package com.huawei.mail.providers;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.android.baseutils.LogUtils;

public class CheckContactsLoginLinkedInTask extends AsyncTask<Void, Void, Boolean> {

    /**
     *  TAG for log display
     */
    private static final String TAG = "CheckContactsLoginLinkedInTask";
    
    /**
     *  Linkedin account type
     */
    private static final String ACCOUNT_TYPE = "com.android.huawei.social.linkedin";
    
    /**
     * Static, so every instance shares it; it is written on the UI thread.
     */
    private static boolean mIsContactsLoginLinkedIn;
    /** 
     *  Context field
     */
    private Context mContext;
    
    public CheckContactsLoginLinkedInTask(Context context) {
        mContext = context;
    }
    
    @Override
    protected Boolean doInBackground(Void... params) {
        Cursor c = null;
        boolean exist = false;
        // With no context there is no query, and the result is false.
        if (mContext == null) {
            return exist;
        }
        try {
            c = mContext.getContentResolver().query(ContactsContract.Groups.CONTENT_URI, 
                    new String[] { ContactsContract.Groups._ID }, ContactsContract.Groups.ACCOUNT_TYPE + "=?",
                    new String[] {ACCOUNT_TYPE}, null);
            // Only existence matters, so one matching group row is enough.
            if (c != null && c.getCount() > 0) {
                exist = true;
            }
        } catch (SecurityException e) {
            // Without contacts access the query throws, and the check is logged and answered with
            // false.
            LogUtils.w(TAG, " query Groups.CONTENT_URI failed e: " + e.toString());
        } finally {
            if (null != c) {
                c.close();
            }
        }
        
        return exist;
    }
    
    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        mIsContactsLoginLinkedIn = result;
    }
    
    public static boolean isConstactsLoginLinkedIn() {
        LogUtils.i(TAG, "isConstactsLoginLinkedIn :" + mIsContactsLoginLinkedIn);
        return mIsContactsLoginLinkedIn;
    }
}
