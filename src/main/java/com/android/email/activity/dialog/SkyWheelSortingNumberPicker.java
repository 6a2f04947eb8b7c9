package com.android.email.activity.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.android.email.R;

/**
 * A wheel of the Pantech sort picker ({@link SkyWheelSortingPicker}: the sort kind and its order), on the platform's
 * NumberPicker: its labels come from an array resource, its change listener hears this wheel, and its text field
 * stands under the id its owner looks it up by ({@code R.id.numberpicker_input}).
 */
public class SkyWheelSortingNumberPicker extends NumberPicker {

    /** Hears the wheel turn from one value to another. */
    public interface OnValueChangeListener {
        void onValueChange(SkyWheelSortingNumberPicker picker, int oldVal, int newVal);
    }

    private OnValueChangeListener mListener;

    public SkyWheelSortingNumberPicker(Context context) {
        this(context, null);
    }

    public SkyWheelSortingNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof EditText) {
                child.setId(R.id.numberpicker_input);
            }
        }
    }

    /** The labels of the values, from minimum to maximum, in the string array resource. */
    public void setDisplayedValues(int arrayResId) {
        setDisplayedValues(getResources().getStringArray(arrayResId));
    }

    public void setOnValueChangedListener(final OnValueChangeListener listener) {
        mListener = listener;
        super.setOnValueChangedListener(listener == null ? null
                : (NumberPicker.OnValueChangeListener) (picker, oldVal, newVal) ->
                        listener.onValueChange(SkyWheelSortingNumberPicker.this, oldVal, newVal));
    }

    /** Sets the value; the listener hears the change when asked. */
    public void setValueInternal(int value, boolean notifyChange) {
        int oldValue = getValue();
        setValue(value);
        if (notifyChange && mListener != null && oldValue != getValue()) {
            mListener.onValueChange(this, oldValue, getValue());
        }
    }
}
