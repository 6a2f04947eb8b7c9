/*
 * List preference that reports event 1020 with option -2 when its dialog closes without a change
 * having been flagged through setPreferenceChanged.
 */
package com.huawei.mail.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.huawei.emailcommon.report.EmailBigDataReport;

public class SnippetLinesListPreference extends ListPreference {

    private boolean mChange = false;

    public SnippetLinesListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPreferenceChanged(boolean change) {
        mChange = change;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if (!mChange) {
            EmailBigDataReport.reportData(1020, "{OPTION:%d}", -2);
        }

        // The flag is cleared on every dismiss, so each opening of the dialog starts unflagged.
        mChange = false;
    }
}
