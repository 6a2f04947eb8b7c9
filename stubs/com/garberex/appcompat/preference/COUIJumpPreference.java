// Stand-in for COUI's COUIJumpPreference (vendor UI library, served by no registry): a preference row that opens
// another page and shows its current value (the assignment) on its end.
package com.garberex.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.PreferenceViewHolder;

public class COUIJumpPreference extends COUIPreference {
    private CharSequence assignment;

    public COUIJumpPreference(Context context) {
        super(context);
    }

    public COUIJumpPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIJumpPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CharSequence getAssignment() {
        return assignment;
    }

    public void setAssignment(CharSequence assignment) {
        this.assignment = assignment;
        notifyChanged();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        AssignmentViews.bind(holder, assignment);
    }
}
