/*
 * Holds what one color dialog needs: its title, summary and current color, plus the account name
 * and/or calendar id to save to. createDialog builds the dialog from these. save writes the color
 * through ColorTasks.
 */
package com.android.email.settings;

import android.content.Context;

import com.android.email.color.ColorTasks;

public class ColorPickerController {

    private final ColorTasks mTasks;
    private String mTitle;
    private String mSummary;
    private String mAccountName;
    /**
     * A boxed Long, so null means no calendar is attached.
     */
    private Long mCalendarId;
    private int mColor;

    public ColorPickerController(Context context) {
        mTasks = new ColorTasks(context);
    }

    public void setAccountName(String accountName) {
        mAccountName = accountName;
    }

    public void setCalendarId(Long id) {
        mCalendarId = id;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setSummary(String summary) {
        mSummary = summary;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public ColorPickerDialog createDialog(ColorPickerDialog.OnColorChangeListener listener) {
        return ColorPickerDialog.newInstance(mTitle, mSummary, mColor, listener);
    }

    /**
     * When both the account name and the calendar id are set, both get the color. When neither is
     * set, nothing is saved.
     */
    public void save() {
        if (mAccountName != null) {
            mTasks.saveAccountColor(mAccountName, mColor);
        }
        if (mCalendarId != null) {
            mTasks.saveCalendarColor(mCalendarId, mColor);
        }
    }
}
