// Stand-in for the alert dialog of Flyme's support library (flyme.support.v7, Meizu's UI library that no registry
// serves): AppCompat's alert dialog and its builder, which the Meizu build's dialogs use as they are.
package flyme.support.v7.app;

import android.content.Context;

public class AlertDialog extends androidx.appcompat.app.AlertDialog {

    protected AlertDialog(Context context) {
        super(context);
    }

    public static class Builder extends androidx.appcompat.app.AlertDialog.Builder {
        public Builder(Context context) {
            super(context);
        }

        public Builder(Context context, int themeResId) {
            super(context, themeResId);
        }
    }
}
