// Stand-in for the MIUIX UI library's Spinner (Xiaomi's UI library, served by no registry): the platform spinner the
// WPS/MIUI layouts name.
package miuix.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;

public class Spinner extends android.widget.Spinner {
    public Spinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
