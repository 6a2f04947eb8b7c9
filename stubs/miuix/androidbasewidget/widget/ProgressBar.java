// Stand-in for the MIUIX UI library's ProgressBar (Xiaomi's UI library, served by no registry): the platform
// progress bar the WPS/MIUI layouts name.
package miuix.androidbasewidget.widget;

import android.content.Context;
import android.util.AttributeSet;

public class ProgressBar extends android.widget.ProgressBar {
    public ProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
