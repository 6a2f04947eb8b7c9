// Stand-in for the MIUIX UI library's text field under the decompiler's name (Xiaomi's UI library, served by no
// registry): the platform EditText that the filter page's new-folder dialog puts in its alert.
package miuix.androidbasewidget.widget;

import android.content.Context;

public class l_2 extends android.widget.EditText {
    public l_2(Context context) {
        super(context);
    }
}
