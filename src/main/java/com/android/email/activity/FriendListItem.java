/*
 * A list row that looks up its name text, address text and checkbox after inflation and reports
 * its checked state through that checkbox. A ListView can therefore check and uncheck it as a
 * Checkable. The adapter sets mPosition and mId to tie the row to its current position and id.
 */
package com.android.email.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.email.R;

public class FriendListItem extends LinearLayout implements Checkable {

    public TextView mDisplayName;
    public TextView mEmailAddress;
    public CheckBox mSelected;
    /**
     * -1 until the adapter assigns a position.
     */
    public int mPosition = -1;
    public long mId = -1;

    public FriendListItem(Context context) {
        super(context);
    }

    public FriendListItem(Context context, int position, long id) {
        super(context);
        mPosition = position;
        mId = id;
    }

    public FriendListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FriendListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * If the layout lacks the checkbox, mSelected stays null; the Checkable methods then do
     * nothing or report unchecked.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mDisplayName = (TextView)findViewById(R.id.text1);
        mEmailAddress= (TextView)findViewById(R.id.text2);
        mSelected = (CheckBox)findViewById(R.id.checkbox);
    }

    public void setChecked(boolean checked) {
        if (mSelected != null)
            mSelected.setChecked(checked);
    }

    public boolean isChecked() {
        return mSelected != null ? mSelected.isChecked() : false;
    }

    public void toggle() {
        if (mSelected != null)
            mSelected.toggle();
    }

}
