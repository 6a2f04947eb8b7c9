// Stand-in for the switch preference of Meizu's common widgets (com.meizu.common, not served by any registry): the
// platform's switch preference, which the Meizu settings screens use as one.
package com.meizu.common.preference;

import android.content.Context;
import android.util.AttributeSet;

public class SwitchPreference extends android.preference.SwitchPreference {

    public SwitchPreference(Context context) {
        super(context);
    }

    public SwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
