// Stand-in for the MIUIX UI library's CheckedTextView (Xiaomi's UI library, served by no registry): the platform
// checked text view the WPS/MIUI layouts name.
package miuix.androidbasewidget.widget;

import android.content.Context;
import android.util.AttributeSet;

public class CheckedTextView extends android.widget.CheckedTextView {
    public CheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
