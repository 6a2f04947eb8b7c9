// Stand-in for the MIUIX UI library's RadioButtonPreference (Xiaomi's UI library, served by no registry): a row of a
// single choice; here AndroidX's CheckBoxPreference whose tap only checks it (a checked row stays checked), and
// which, checked inside a RadioButtonPreferenceCategory, unchecks the other rows of that group.
package miuix.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.CheckBoxPreference;

public class RadioButtonPreference extends CheckBoxPreference {
    public RadioButtonPreference(Context context) {
        super(context);
    }

    public RadioButtonPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onClick() {
        if (!isChecked()) {
            super.onClick();
        }
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        if (checked && getParent() instanceof RadioButtonPreferenceCategory) {
            ((RadioButtonPreferenceCategory) getParent()).onChildChecked(this);
        }
    }
}
