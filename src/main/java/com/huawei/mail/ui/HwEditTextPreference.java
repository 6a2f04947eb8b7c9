package com.huawei.mail.ui;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;

public class HwEditTextPreference extends EditTextPreference {
    /**
     * EditTextPreference construct method.
     *
     * @param context The Context this is associated with.
     */
    public HwEditTextPreference(Context context) {
        // Delegates to the two-argument constructor so the styling below is applied here too.
        this(context, null);
    }

    /**
     * EditTextPreference construct method.
     *
     * @param context The Context this is associated with.
     * @param attrs The attributes of the XML tag that is inflating the preference.
     */
    public HwEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLinearEditText();
    }

    /**
     * EditTextPreference construct method.
     *
     * @param context The Context this is associated with.
     * @param attrs The attributes of the XML tag that is inflating the preference.
     * @param defStyle The resource identifier of a global style.
     */
    public HwEditTextPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLinearEditText();
    }

    private void setLinearEditText() {
        EditText editText = getEditText();
        // The drawable is looked up by name in the "androidhwext" package at runtime, not through
        // R.
        int resId = getContext().getResources().getIdentifier("edit_text_linear_emui", "drawable", "androidhwext");
        editText.setBackground(getContext().getDrawable(resId));
        int pixelSize = getContext().getResources().getDimensionPixelSize(R.dimen.pref_edit_text_font_size);
        // The dimension is already in pixels, so COMPLEX_UNIT_PX keeps it from being scaled by
        // density a second time.
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, pixelSize);
        editText.setGravity(Gravity.CENTER_VERTICAL);
    }
}
