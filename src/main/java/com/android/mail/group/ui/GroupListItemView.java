/*
 * List row view for one group: a display-name text and a radio button, both looked up once
 * inflation finishes.
 */
package com.android.mail.group.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

public class GroupListItemView extends LinearLayout {
    public TextView mDisplaynameView;
    public RadioButton mCheckBox;

    public GroupListItemView(Context context) {
        this(context, null);
    }

    public GroupListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mDisplaynameView = (TextView) findViewById(R.id.group_displayname_view);
        mCheckBox = (RadioButton) findViewById(R.id.select_group_checkbox);
        // The radio button only shows state; with clicks and focus turned off, taps reach the row
        // itself, so the list's item click handles selection.
        mCheckBox.setSelected(false);
        mCheckBox.setClickable(false);
        mCheckBox.setFocusable(false);
        mCheckBox.setFocusableInTouchMode(false);
    }
}
