/*
 * Builds a non-interactive list header that shows the last sync time. The constructor inflates the
 * layout and wraps it in ViewWrapper, which takes its width from the child and its height from a
 * dimension resource, and collapses to zero height whenever it is not visible. setSyncTime formats
 * the time as a today, yesterday or date label plus a clock time, and inserts it into a format
 * string. It touches the TextView only when the resulting text changes. enable switches the header
 * between VISIBLE and GONE.
 */
package com.android.email.activity.messagelist;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.email.R;

import java.text.DateFormat;
import java.util.Calendar;

public class SyncTimeHeaderView {
    private final Context mContext; // application context

    private View mView = null;
    private TextView mListSyncTimeText;
    private ImageView mListSyncTimeLine;
    private String mListSyncTimeStr;

    public SyncTimeHeaderView(final Context context, final LayoutInflater inflater) {
        mContext = context.getApplicationContext();

        // The layout is inflated with no parent, then made non-focusable, unselected and disabled
        // so the header takes no focus or selection.
        View rawView = inflater.inflate(R.layout.message_list_item_sync_time_header, null);
        rawView.setFocusable(false);
        rawView.setSelected(false);
        rawView.setEnabled(false);

        // set custom layout (to handle onMeasure and onLayout)
        mView = new ViewWrapper(context, rawView);

        mListSyncTimeText = (TextView)mView.findViewById(R.id.last_sync_time);
        mListSyncTimeLine = (ImageView)mView.findViewById(R.id.header_divider_line);
        mListSyncTimeText.setSelected(true);
    }

    public View getView() {
        return mView;
    }

    /**
     * Calendar.add rolls across month and year boundaries, so on Jan 1 the day compared is Dec 31
     * of the previous year; the match uses year, month and day in the default time zone.
     */
    private boolean isYesterDay(long timeMili) {
        Calendar today = Calendar.getInstance();
        today.add(Calendar.DATE, -1);
        int day = today.get(Calendar.DATE);
        int mon = today.get(Calendar.MONTH);
        int yea = today.get(Calendar.YEAR);

        Calendar tmpday = Calendar.getInstance();
        tmpday.setTimeInMillis(timeMili);

        return (yea == tmpday.get(Calendar.YEAR)&&
                mon == tmpday.get(Calendar.MONTH)&&
                day == tmpday.get(Calendar.DATE));
    }

    public void setSyncTime(long syncTime) {
        String syncTimeString;
        StringBuffer syncTimeBuffer = new StringBuffer("");

        DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(mContext);
        DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(mContext);

        // A zero sync time leaves the previous text unchanged.
        if (syncTime != 0) {

            String syncDate = null;
            if (DateUtils.isToday(syncTime)) {
                syncDate = mContext.getString(R.string.separator_today);
            } else if (isYesterDay(syncTime)) {
                syncDate = mContext.getString(R.string.separator_yesterday);
            } else {
                syncDate = dateFormat.format(syncTime);
            }

            // The buffer starts with a space, giving " <day label> <time>" for the format string's
            // placeholder.
            syncTimeBuffer.append(' ').append(syncDate).append(' ').append(timeFormat.format(syncTime));
            syncTimeString = String.format(mContext.getString(R.string.last_update_string),
                    syncTimeBuffer);
            
            // The string is cached so repeated calls with an unchanged result skip setText.
            if (!syncTimeString.equals(mListSyncTimeStr)) {
                mListSyncTimeStr = syncTimeString;
                if (mListSyncTimeText != null)
                    mListSyncTimeText.setText(syncTimeString);
            }
        }
    }

    public void enable(boolean enabled) {
        // INVISIBLE counts as not visible, so enable(false) leaves an INVISIBLE header as it is;
        // layout is requested only when the state really changes.
        boolean prev = mView.getVisibility() == View.VISIBLE;
        if (prev != enabled) {
            mView.setVisibility(enabled ? View.VISIBLE : View.GONE);
            mView.requestLayout();
        }
    }

    public void showDivider(boolean shown) {
        mListSyncTimeLine.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    private static class ViewWrapper extends ViewGroup {
        public ViewWrapper(Context context, View child) {
            super(context);

            this.setPadding(0, 0, 0, 0);

            addView(child);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            setLeft(l);
            setRight(r);
            setTop(t);
            setBottom(b);

            // The child fills the wrapper from the wrapper's local origin.
            getChildAt(0).layout(0,0,r-l,b-t);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            View child = getChildAt(0);
            int childHeight = 0;
            int childWidth = 0;

            child.measure(widthMeasureSpec, heightMeasureSpec);

            childWidth = child.getMeasuredWidth();

            // retrieve specified view height from values/dimens.xml
            childHeight = getContext().getResources()
                    .getDimensionPixelSize(R.dimen.message_list_sync_time_header_height);

            // check view is visible or not
            if (this.getVisibility() != View.VISIBLE) {
                // A hidden or gone header measures zero tall, so it takes no room in the list.
                childHeight = 0;
            }

            setMeasuredDimension(childWidth, childHeight);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Consumes every touch so nothing beneath the header receives it.
            return true;
        }
    }
}
