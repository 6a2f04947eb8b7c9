// Stand-in for the MIUIX UI library's alert dialog of the WPS build (Xiaomi's UI library, served by no registry): a
// platform AlertDialog made by its builder.
package miuix.appcompat.app;

import android.app.AlertDialog;
import android.content.Context;

public class WpsAlertDialog extends AlertDialog {
    protected WpsAlertDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public WpsAlertDialog create() {
            return new WpsAlertDialog(context);
        }
    }
}
