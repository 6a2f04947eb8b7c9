// Stand-in for the loading dialog of Meizu's common widgets (com.meizu.common, not served by any registry): the
// platform's spinning progress dialog with its message.
package com.meizu.common.app;

import android.app.ProgressDialog;
import android.content.Context;

public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
        setIndeterminate(true);
        setCancelable(false);
    }

    /** Shows a loading dialog with the title and message. */
    public static LoadingDialog show(Context context, CharSequence title, CharSequence message) {
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.show();
        return dialog;
    }
}
