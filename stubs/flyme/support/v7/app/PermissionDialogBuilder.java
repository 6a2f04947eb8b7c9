// Stand-in for the permission dialog builder of Flyme's support library (flyme.support.v7, Meizu's UI library that
// no registry serves): only its click listener, which the policy dialogs report the user's answer to.
package flyme.support.v7.app;

import android.content.DialogInterface;

public class PermissionDialogBuilder {

    public interface OnPermissionClickListener {
        void onPermissionClick(DialogInterface dialog, boolean dismiss, boolean ok);
    }
}
