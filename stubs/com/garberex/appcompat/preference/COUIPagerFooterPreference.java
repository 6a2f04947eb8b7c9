// Stand-in for COUI's COUIPagerFooterPreference (vendor UI library, served by no registry): a footer row of a
// preference page.
package com.garberex.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

public class COUIPagerFooterPreference extends Preference {
    public COUIPagerFooterPreference(Context context) {
        super(context);
    }

    public COUIPagerFooterPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSelectable(false);
    }
}
