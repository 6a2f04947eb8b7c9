package miui.app;

import android.content.Context;

/**
 * Stand-in for MIUI's progress dialog (the MIUI framework is not on this host): the platform's
 * ProgressDialog, which the MIUI one extends with its own look.
 */
public class ProgressDialog extends android.app.ProgressDialog {
    public ProgressDialog(Context context) {
        super(context);
    }
}
