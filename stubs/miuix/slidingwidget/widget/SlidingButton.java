// Stand-in for the MIUIX UI library's SlidingButton (Xiaomi's UI library, served by no registry): the on/off switch
// the WPS/MIUI layouts name; AndroidX's SwitchCompat does its work.
package miuix.slidingwidget.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

public class SlidingButton extends SwitchCompat {
    public SlidingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private CompoundButton.OnCheckedChangeListener onPerformCheckedChangeListener;

    /** Told of the changes the user makes (a tap), not of those the code sets with setChecked. */
    public void setOnPerformCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        onPerformCheckedChangeListener = listener;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (onPerformCheckedChangeListener != null) {
            onPerformCheckedChangeListener.onCheckedChanged(this, isChecked());
        }
        return handled;
    }
}
