// Stand-in for the MIUIX UI library's RadioButtonPreferenceCategory (Xiaomi's UI library, served by no registry): a
// group of RadioButtonPreference rows of which one is checked; here AndroidX's PreferenceCategory that unchecks the
// other rows when one is checked.
package miuix.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

public class RadioButtonPreferenceCategory extends PreferenceCategory {
    public RadioButtonPreferenceCategory(Context context) {
        super(context);
    }

    public RadioButtonPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void onChildChecked(RadioButtonPreference checked) {
        for (int i = 0; i < getPreferenceCount(); i++) {
            Preference preference = getPreference(i);
            if (preference != checked && preference instanceof RadioButtonPreference
                    && ((RadioButtonPreference) preference).isChecked()) {
                ((RadioButtonPreference) preference).setChecked(false);
            }
        }
    }
}
