// Stand-in for the layout of Meizu's pull-to-refresh library (com.meizu.ptrpullrefreshlayout, not served by any
// registry): AndroidX's SwipeRefreshLayout. A pull that starts a refresh is reported to the refresh listener, and to
// the offset listener as the spinner's distance, which goes back to 0 when the refresh stops. Meizu's header also
// shows when the list was last refreshed; this one shows the spinner alone, so the time and its key are kept only.
package com.meizu.ptrpullrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.meizu.ptrpullrefreshlayout.Listener.OnPullRefreshListener;
import com.meizu.ptrpullrefreshlayout.Listener.ScrollOffsetListener;

public class PtrPullRefreshLayout extends SwipeRefreshLayout {

    private OnPullRefreshListener mPullListener;
    private ScrollOffsetListener mOffsetListener;
    private long mLastTimeDisplayMax;
    private String mLastRefreshTimeKey;

    public PtrPullRefreshLayout(Context context) {
        this(context, null);
    }

    public PtrPullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnRefreshListener(() -> {
            reportOffset(getProgressViewEndOffset());
            if (mPullListener != null) {
                mPullListener.startGetData();
            }
        });
    }

    public void setPullGetDataListener(OnPullRefreshListener listener) {
        mPullListener = listener;
    }

    public void setScrollOffsetListener(ScrollOffsetListener listener) {
        mOffsetListener = listener;
    }

    public void setEnablePull(boolean enable) {
        setEnabled(enable);
    }

    public boolean isEnablePull() {
        return isEnabled();
    }

    /** Whether a refresh is running. */
    public boolean getRefreshState() {
        return isRefreshing();
    }

    /** Ends a running refresh: the spinner goes. */
    public void stopRefresh() {
        setRefreshing(false);
        reportOffset(0);
    }

    /** How long, at most, the last refresh's time is shown, and its format. */
    public void setOptionalLastTimeDisplay(long maxTime, String format) {
        mLastTimeDisplayMax = maxTime;
    }

    /** The key under which the last refresh's time is kept. */
    public void setLastRefreshTimeKey(String key) {
        mLastRefreshTimeKey = key;
    }

    private void reportOffset(int offset) {
        if (mOffsetListener != null) {
            mOffsetListener.onScrollOffset(offset);
        }
    }
}
