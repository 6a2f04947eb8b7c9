/*
 * ProgressDialog that finds the platform's message TextView after creation and keeps later
 * messages on one ellipsized line. Width is capped at 1500 px when not in landscape. Search
 * requests are ignored.
 */
package com.android.email;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

public class ExtendedProgressDialog extends ProgressDialog {

    Context mContext;
    private TextView mView;

    protected ExtendedProgressDialog(){
        super(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mView = getTextViewForTitle();
    }

      @Override
      public void setMessage(CharSequence message) {
        // Before onCreate has found the view, the message is only passed on to the dialog.
        if (mView != null) {
            mView.setEllipsize(TextUtils.TruncateAt.END);
            Configuration curconfig = mContext.getApplicationContext().getResources()
                                                    .getConfiguration();
            if (curconfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {
                mView.setMaxWidth(1500);
            }
            mView.setSingleLine(true);
        }
        super.setMessage(message);
      }

    private TextView getTextViewForTitle(){
          TextView pcText = (TextView) this.findViewById(
              Resources.getSystem().getIdentifier("message", "id", "android"));
          return pcText;
    }

    /**
     * Returning false means search requests do nothing while the dialog is shown.
     */
    @Override
    public boolean onSearchRequested() {
        return false;
    }

}
