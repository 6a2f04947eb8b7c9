/*
 * Runs one VIP-member operation for a single address on a background thread and hands the outcome
 * to a callback on the UI thread. The operate code picks the work: 0 looks the member up and keeps
 * its URI, 1 saves the member with the display name, and 2 deletes it by address.
 */
package com.huawei.mail.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.huawei.mail.providers.UiVipMember;

public class UiVipMemberAsyncTask extends AsyncTask<Void, Void, Object[]> {
    private String mAddress;

    private String mDisplayName;

    private Context mContext;

    private int mOperate;

    private Callback mCallback;

    public UiVipMemberAsyncTask(Context context, Callback callback, int operate, String address,
            String displayName) {
        mContext = context;
        mCallback = callback;
        mOperate = operate;
        mAddress = address;
        mDisplayName = displayName;
    }

    @Override
    protected Object[] doInBackground(Void... params) {

        // Each operation writes only its own slot, whose index equals the operate code; an empty
        // or null address, or an unknown code, returns all three slots as null.
        Object[] result = new Object[]{
                null, null, null
        };

        if (TextUtils.isEmpty(mAddress)) {
            return result;
        }
        switch (mOperate) {
            case 0:
                UiVipMember uiVipMember = UiVipMember.findUiVipMemberByAddress(mContext, mAddress);
                if (uiVipMember != null) {
                    result[0] = uiVipMember.mUri;
                }
                break;
            case 1:
                result[1] = UiVipMember.saveUiVipMember(mContext, mAddress,
                        mDisplayName);
                break;
            case 2:
                result[2] = UiVipMember.deleteUiVipMemberByAddress(mContext,
                        mAddress);
                break;
            default:
                break;
        }

        return result;
    }

    @Override
    protected void onPostExecute(Object[] result) {
        // Without a callback the result is dropped; the callback receives the operate code so it
        // knows which slot to read.
        if (mCallback == null) {
            return;
        }

        mCallback.onOperateVipMemberFinished(result, mOperate);

        super.onPostExecute(result);
    }

    public interface Callback {

        public void onOperateVipMemberFinished(Object[] result, int operate);
    }
}
