/*
 * Changes touch interception for a list that has a selection column along its right edge. When
 * mMode equals 111, any touch whose x lies past the screen width minus the
 * list_mode_selector_width dimension is taken by the list itself, and the row's selection checkbox
 * is made non-clickable. Touches further left, and every touch in any other mode, follow the
 * normal ListView rules.
 */
package com.android.email.activity;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.android.email.R;

public class EmailListSelectListView extends ListView {

    private Context mContext;
    private Resources mResources;
    /**
     * Starts at -1, so the special interception stays off until the mode equals 111.
     */
    private int mMode = -1;
    private int mListViewScrollRange; 
    public EmailListSelectListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mResources = mContext.getResources();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean result = super.onInterceptTouchEvent(event);
        if (mMode == 111) {
            int dimen = (int)mResources.getDimension(R.dimen.list_mode_selector_width);
            int nScreenW = mResources.getDisplayMetrics().widthPixels;
            // With a 1080-pixel screen and a 120-pixel selector width, the range is 960, so a
            // touch at x = 1000 is intercepted.
            mListViewScrollRange = nScreenW - dimen;
            View view = null;
            // x = 0 is used because only the row under the touch's y matters.
            int pos = this.pointToPosition(0, (int)event.getY());
            if (pos != AdapterView.INVALID_POSITION) {
                view = this.getChildAt(pos - this.getFirstVisiblePosition());
            }
            // Touches in the checkbox column are taken by the list itself
            if (event.getX() > mListViewScrollRange) {
                if (view != null) {
                    CheckBox checkBox = (CheckBox)view.findViewById(R.id.selection_checkbox);
                    checkBox.setClickable(false);
                }
                // Returning true sends the rest of the gesture to the list's own onTouchEvent
                // rather than to the row's children.
                result = true;
            }
        }

        return result;
    }
}
