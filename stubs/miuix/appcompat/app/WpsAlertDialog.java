// Stand-in for the MIUIX UI library's WpsAlertDialog (Xiaomi's UI library, served by no registry): the alert dialog of
// the WPS/MIUI build, here the platform's AlertDialog; its Builder sets title, message and buttons on the dialog.
package miuix.appcompat.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class WpsAlertDialog extends AlertDialog {
    protected WpsAlertDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final WpsAlertDialog dialog;

        public Builder(Context context) {
            dialog = new WpsAlertDialog(context);
        }

        public Builder setTitle(int titleId) {
            dialog.setTitle(titleId);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            dialog.setMessage(message);
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_POSITIVE, dialog.getContext().getText(textId), listener);
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_NEGATIVE, dialog.getContext().getText(textId), listener);
            return this;
        }

        public WpsAlertDialog show() {
            dialog.show();
            return dialog;
        }
    }
}
