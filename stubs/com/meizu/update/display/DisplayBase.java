// Stand-in for the Meizu update SDK (com.meizu.update, served by no registry): the base of its update dialogs. It shows
// the dialog its subclass describes (title, message, yes and no) and tells the subclass's listener which was chosen.
package com.meizu.update.display;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;

import com.meizu.update.UpdateInfo;

public abstract class DisplayBase {

    protected Context mContext;
    protected UpdateInfo mUpdateInfo;
    /** A background (silent) update shows no progress and keeps no dialog waiting. */
    protected boolean mBackgroundMode;

    public DisplayBase(Context context, UpdateInfo info) {
        mContext = context;
        mUpdateInfo = info;
    }

    public void setUpdateMode(boolean background) {
        mBackgroundMode = background;
    }

    public void setBackgroundMode(boolean background) {
        mBackgroundMode = background;
    }

    /** A title given by the host instead of the SDK's: this program gives none. */
    public String getCustomTitle() {
        return null;
    }

    /** A message given by the host instead of the SDK's: this program gives none. */
    public String getCustomContent() {
        return null;
    }

    public abstract DisplayInfo getDisplayInfo();

    public void display() {
        final DisplayInfo info = getDisplayInfo();
        String message = TextUtils.isEmpty(info.mSummary) ? info.mContent
                : TextUtils.isEmpty(info.mContent) ? info.mSummary : info.mSummary + "\n" + info.mContent;
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setTitle(info.mTitle)
                .setMessage(message)
                .setOnCancelListener(dialog -> info.mListener.onSelected(DisplayInfo.SelectedListener.SelectedCode.CANCELED));
        if (info.mPositive != null) {
            builder.setPositiveButton(info.mPositive,
                    (dialog, which) -> info.mListener.onSelected(DisplayInfo.SelectedListener.SelectedCode.POSITIVE));
        }
        if (info.mNegative != null) {
            builder.setNegativeButton(info.mNegative,
                    (dialog, which) -> info.mListener.onSelected(DisplayInfo.SelectedListener.SelectedCode.NEGATIVE));
        }
        if (info.mNeutral != null) {
            builder.setNeutralButton(info.mNeutral, null);
        }
        builder.show();
    }

    public static class DisplayInfo {
        public final String mTitle;
        public final String mSummary;
        public final String mContent;
        public final String mPositive;
        public final String mNegative;
        public final String mNeutral;
        public final SelectedListener mListener;

        public DisplayInfo(String title, String summary, String content, String positive, String negative,
                String neutral, SelectedListener listener) {
            mTitle = title;
            mSummary = summary;
            mContent = content;
            mPositive = positive;
            mNegative = negative;
            mNeutral = neutral;
            mListener = listener;
        }

        public interface SelectedListener {
            enum SelectedCode { POSITIVE, NEGATIVE, CANCELED }

            void onSelected(SelectedCode code);
        }
    }
}
