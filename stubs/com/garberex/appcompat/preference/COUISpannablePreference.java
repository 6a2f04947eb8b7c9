// Stand-in for COUI's COUISpannablePreference (vendor UI library, served by no registry): a preference whose summary
// may hold spans.
package com.garberex.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;

public class COUISpannablePreference extends COUIPreference {
    public COUISpannablePreference(Context context) {
        super(context);
    }

    public COUISpannablePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUISpannablePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
