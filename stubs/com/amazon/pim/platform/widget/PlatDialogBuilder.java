// Stand-in for the Amazon PIM platform's PlatDialogBuilder (the device platform's dialog builder, served by no
// registry): the platform's own AlertDialog.Builder, whose dialogs the PIM screens build.
package com.amazon.pim.platform.widget;

import android.app.AlertDialog;
import android.content.Context;

public class PlatDialogBuilder extends AlertDialog.Builder {
    public PlatDialogBuilder(Context context) {
        super(context);
    }
}
