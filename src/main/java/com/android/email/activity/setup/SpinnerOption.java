package com.android.email.activity.setup;

import android.widget.Spinner;

/** An item of a setup or settings spinner: the value it stands for, shown by its label. */
public class SpinnerOption {
    public final Object value;

    public final String label;

    public SpinnerOption(Object value, String label) {
        this.value = value;
        this.label = label;
    }

    /** Selects the spinner's item whose value equals the one given; none selected when none does. */
    public static void setSpinnerOptionValue(Spinner view, Object value) {
        for (int i = 0, count = view.getCount(); i < count; i++) {
            SpinnerOption option = (SpinnerOption) view.getItemAtPosition(i);
            if (option.value.equals(value)) {
                view.setSelection(i, true);
                return;
            }
        }
    }

    @Override
    public String toString() {
        return label;
    }
}
