// Stand-in for the MIUIX UI library's SlidingButton (Xiaomi's UI library, served by no registry): the on/off switch
// the WPS/MIUI layouts name; AndroidX's SwitchCompat does its work.
package miuix.slidingwidget.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

public class SlidingButton extends SwitchCompat {
    public SlidingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
