/*
 * Helper for an alert dialog. It keeps the message given to setMessage, and when
 * adjustMessageGravity is called after the dialog's views exist, it aligns the message view by its
 * line count.
 */
package flyme.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.widget.TextView;

import flyme.support.v7.appcompat.R;

public class AlertControllerExt {

    private final Context mContext;
    private final DialogInterface mDialogInterface;
    private final Window mWindow;
    private CharSequence mMessage;
    private TextView messageView;
    private TextView titleView;

    public AlertControllerExt(Context context, DialogInterface di, Window window) {
        mContext = context;
        mWindow = window;
        mDialogInterface = di;
    }


    public void adjustMessageGravity() {
        // Multi-line messages align to start; a single line without a title is centered
        messageView = (TextView) mWindow.findViewById(android.R.id.message);
        titleView = (TextView) mWindow.findViewById(R.id.alertTitle);
        // With no message set, nothing is queued.
        if (mMessage != null) {
            // Posting waits for layout, because before layout getLineCount returns 0 and neither
            // branch would apply.
            messageView.post(new Runnable() {
                @Override
                public void run() {
                    int lineCount = messageView.getLineCount();
                    if (lineCount > 1) {
                        messageView.setGravity(Gravity.START);
                    } else if (lineCount == 1 && titleView != null && TextUtils.isEmpty(titleView.getText())) {
                        messageView.setGravity(Gravity.CENTER_HORIZONTAL);
                    }
                }
            });
        }
    }

    public void setMessage(CharSequence message) {
        mMessage = message;
    }
}
