/*
 * Watches the system clipboard and passes the text of each new plain-text or HTML clip to one
 * registered OnObtainClipTextListener. getInstance creates a single shared instance on first use.
 * registeListener attaches it to the clipboard manager and stores the callback. unRegisteListener
 * clears the callback and detaches it. onPrimaryClipChanged reads only the first clip item.
 */
package com.velberia.email.translate;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;

import com.velberia.mail.utils.ClipboardUtils;

public class ClipbroadChangedListener implements ClipboardManager.OnPrimaryClipChangedListener {

    /**
     * Created on the first getInstance call, with no synchronization.
     */
    private static ClipbroadChangedListener sInstance;

    private ClipboardManager mCM;

    private OnObtainClipTextListener mListener;

    private ClipbroadChangedListener(Context context) {
        mCM = ClipboardUtils.clipboardManager();
    }

    public static ClipbroadChangedListener getInstance(Context context) {
        if (null == sInstance) {
            sInstance = new ClipbroadChangedListener(context);
        }

        return sInstance;
    }

    public void registeListener(OnObtainClipTextListener listener) {
        // Removing first stops the listener being added twice when registeListener is called
        // again; the new callback replaces any earlier one.
        mCM.removePrimaryClipChangedListener(this);
        mCM.addPrimaryClipChangedListener(this);
        this.mListener = listener;
    }

    public void unRegisteListener() {
        this.mListener = null;
        mCM.removePrimaryClipChangedListener(this);
    }

    @Override
    public void onPrimaryClipChanged() {
        // A clipboard event can still arrive with no callback stored; it is ignored.
        if (null == mListener) {
            return;
        }

        if (mCM.hasPrimaryClip()) {
            ClipDescription cd = mCM.getPrimaryClipDescription();   // 取出ClipData类型
            if (null == cd || !(cd.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)
                    || cd.hasMimeType(ClipDescription.MIMETYPE_TEXT_HTML))) { // 检测是否为文本类型
                return;
            }

            ClipData clipData = mCM.getPrimaryClip();   // 取出ClipData对象
            if (null == clipData || clipData.getItemCount() == 0) {
                return;
            }

            // Only the first item is used; if it has no text form, the call ends without
            // notifying.
            CharSequence text = clipData.getItemAt(0).getText();
            if (null == text) {
                return;
            }
            String clipText = text.toString();

            mListener.onObtainClipText(clipText);
        }
    }
}
