package com.velberia.mail.preferences;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.android.email.R;

/**
 * A settings row with a value shown at its right (layout my_preference_value_item), as the WPS
 * settings screens set it through setRightTextValue (a chosen time, for example).
 */
public class MyPreference extends Preference {
    private CharSequence mRightTextValue;

    public MyPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.my_preference_value_item);
    }

    public void setRightTextValue(CharSequence value) {
        mRightTextValue = value;
        notifyChanged();
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        TextView valueRight = view.findViewById(R.id.value_right);
        if (valueRight != null) {
            valueRight.setText(mRightTextValue);
        }
    }
}
