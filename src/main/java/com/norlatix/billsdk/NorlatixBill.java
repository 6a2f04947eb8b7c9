package com.norlatix.billsdk;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.norlatix.sdkcommon.SdkCommon;

/**
 * Public interface for Norlatix Bill service.
 * <p>
 * An instance of NorlatixBill can be prepared by {@link #get(Context)}
 */
public class NorlatixBill {

    private static final String TAG = "NorlatixBill";

    private Context mContext = null;

    private static final int SDK_VERSION_CODE = 1;

    public static final int ERROR_CODE_OK = 0;

    public static final int ERROR_CODE_EXCEPTION = 1;

    public static final int ERROR_CODE_CANCELED = 2;

    public static final int ERROR_CODE_CALL_TOO_FAST = 3;

    public static final int ERROR_CODE_ACCOUNT_ERROR = 4;

    public static final int ERROR_CODE_NETWORK_ERROR = 5;

    public static final int ERROR_CODE_SERVER_ERROR = 6;

    public static final int ERROR_CODE_INVALID_DATA = 7;

    public static final String KEY_ERROR_CODE = "errCode";

    public static final String KEY_ERROR_DESC = "errDesc";

    public static final String KEY_MAIL_ADDRESS = "mailAddress";

    public static final String KEY_MAIL_RULE = "mailRule";

    /**
     * Only created through get, which rejects a null context.
     */
    private NorlatixBill(Context context) {
        mContext = context;
    }

    /**
     * Retrieve an instance of NorlatixBill on the given context.
     *
     * @param context to operate on
     * @return an instance of NorlatixBill
     */
    public static NorlatixBill get(Context context) {
        if (null == context) {
            throw new IllegalStateException("context should never be null");
        }
        // A new instance is returned on every call.
        return new NorlatixBill(context);
    }

    /**
     * Get mail rule set in server by given mail address.
     * <p>
     * Caution: This must be run in a background thread, or you may face
     * ANR problem.
     * </p>
     * <p>
     * If the mail address invalid, return null.
     *
     * @param mailAddress to search mail rule
     * @return Bundle with get rule result:
     * <ol>
     *   <li><b>error code:</b>error code, ERROR_CODE_XXX</li>
     *   <li><b>error description:</b>error description</li>
     *   <li><b>mail address:</b>mail address you setup in method argument</li>
     *   <li><b>mail rule:</b>mail rule that used to parse bill</li>
     * </ol>
     */
    public Bundle getMailRule(String mailAddress) {
        // Checked before the address, so an invalid address on the main thread still throws.
        ensureNotOnMainThread();
        if (!SdkCommon.isEmailValid(mailAddress)) {
            // Null or empty addresses and those not matching Patterns.EMAIL_ADDRESS give null, not
            // an error Bundle.
            return null;
        }

        String selection = String.format("address/%s", mailAddress);
        Uri uri = Uri.withAppendedPath(SdkBillData.CONTENT_URI_SDK_BILL_MAIL_RULE, selection);
        String[] projection = {
                SdkBillData.SdkBillMailRuleTable.ERROR_CODE,
                SdkBillData.SdkBillMailRuleTable.ERROR_DESC,
                SdkBillData.SdkBillMailRuleTable.ADDRESS,
                SdkBillData.SdkBillMailRuleTable.RULE
        };
        Cursor cursor = null;
        Bundle result = new Bundle();
        try {
            cursor = mContext.getContentResolver().query(uri, projection, null, null, null);
            // Only the first row is used.
            if (null != cursor && cursor.moveToFirst()) {
                int errorCode = cursor.getInt(cursor.getColumnIndex(
                        SdkBillData.SdkBillMailRuleTable.ERROR_CODE));
                String errorDesc = cursor.getString(cursor.getColumnIndex(
                        SdkBillData.SdkBillMailRuleTable.ERROR_DESC));
                String address = cursor.getString(cursor.getColumnIndex(
                        SdkBillData.SdkBillMailRuleTable.ADDRESS));
                String rule = cursor.getString(cursor.getColumnIndex(
                        SdkBillData.SdkBillMailRuleTable.RULE));
                result.putInt(KEY_ERROR_CODE, errorCode);
                result.putString(KEY_ERROR_DESC, errorDesc);
                result.putString(KEY_MAIL_ADDRESS, address);
                result.putString(KEY_MAIL_RULE, rule);
            } else {
                result.putInt(KEY_ERROR_CODE, ERROR_CODE_EXCEPTION);
                result.putString(KEY_ERROR_DESC, "cursor is null or cannot moveToFirst!");
                result.putString(KEY_MAIL_ADDRESS, mailAddress);
            }
        } catch (SecurityException e) {
            // A provider permission failure reaches the caller instead of being turned into an
            // error Bundle.
            throw e;
        } finally {
            // The cursor is closed on every path, including when an exception is thrown.
            if (null != cursor) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Make sure not be call in main looper.
     */
    private void ensureNotOnMainThread() {
        Looper looper = Looper.myLooper();
        // Threads without a Looper, and threads with their own Looper, pass this check.
        if (looper != null && looper == mContext.getMainLooper()) {
            IllegalStateException exception = new IllegalStateException(
                    "calling this from your main thread can lead to deadlock");
            // Logged before being thrown so the stack trace appears even if the caller catches it.
            Log.e(TAG, "calling this from your main thread can lead to deadlock and/or ANRs",
                    exception);
            throw exception;
        }
    }

    /**
     * Get sdk version.
     *
     * @return version code
     */
    public int getSdkVersion() {
        // Fixed at build time. It does not query the provider.
        return SDK_VERSION_CODE;
    }
}
