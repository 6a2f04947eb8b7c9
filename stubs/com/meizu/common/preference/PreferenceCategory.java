// Stand-in for the preference category of Meizu's common widgets (com.meizu.common, not served by any registry):
// the platform's preference category.
package com.meizu.common.preference;

import android.content.Context;
import android.util.AttributeSet;

public class PreferenceCategory extends android.preference.PreferenceCategory {

    public PreferenceCategory(Context context) {
        super(context);
    }

    public PreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
