// Stand-in for the MIUIX UI library's DropDownPreference (Xiaomi's UI library, served by no registry): a list
// preference whose choices drop down under the row; here it is AndroidX's ListPreference, which its callers use it as
// (entries, entry values, value and value index).
package miuix.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

public class DropDownPreference extends ListPreference {
    public DropDownPreference(Context context) {
        super(context);
    }

    public DropDownPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The index of the current value among the entry values; -1 when it is none of them. */
    public int getValueIndex() {
        return findIndexOfValue(getValue());
    }
}
