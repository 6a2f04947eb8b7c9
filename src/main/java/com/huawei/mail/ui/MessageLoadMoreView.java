/*
 * Shows a load-more bar: a clickable row with an icon, a progress spinner and a title, whose child
 * views are looked up by id once the layout is inflated. A tap on the row goes to one registered
 * LoadMoreCallback, and the setters let a controller switch the bar between its idle and loading
 * looks. The setters do nothing until inflation has found the child views, and taps only act once
 * a callback is registered.
 */
package com.huawei.mail.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.baseutils.LogUtils;

public class MessageLoadMoreView extends RelativeLayout implements View.OnClickListener {
    /**
     * Only one callback is held: registering replaces the previous one, and a null callback means
     * taps are only logged.
     */
    private LoadMoreCallback mLoadMoreCallback;

    private RelativeLayout mLoadMoreView;

    private ImageView mLoadMoreIcon;

    private ProgressBar mLoadMoreProgress;

    private TextView mLoadMoreTitle;

    public MessageLoadMoreView(Context context) {
        super(context);
    }

    public MessageLoadMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageLoadMoreView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void registLoadMoreCallback(LoadMoreCallback loadMoreCallback) {
        mLoadMoreCallback = loadMoreCallback;
    }

    public void unregistLoadMoreCallback() {
        mLoadMoreCallback = null;
    }

    @Override
    protected void onFinishInflate() {
        // These children must exist in the inflated layout, and the listener set on the inner row
        // is what routes its taps to onClick.
        mLoadMoreView = (RelativeLayout) findViewById(R.id.load_more_view);
        mLoadMoreIcon = (ImageView) findViewById(R.id.load_more_icon);
        mLoadMoreProgress = (ProgressBar) findViewById(R.id.load_more_progress);
        mLoadMoreTitle = (TextView) findViewById(R.id.load_more_title);
        mLoadMoreView.setOnClickListener(this);
        super.onFinishInflate();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the inner row's id triggers the callback; any other id, or a missing callback,
        // falls through to the log.
        if (R.id.load_more_view == id && mLoadMoreCallback != null) {
            this.mLoadMoreCallback.startLoadMoreAction();
        } else {
            LogUtils.d("MessageLoadMoreView", "onClick->mLoadMoreCallback may be null");
        }
    }

    public void setTitleText(int resid) {
        if (mLoadMoreTitle != null) {
            mLoadMoreTitle.setText(resid);
        }
    }

    /**
     * PopLoadMoreController passes false here while loading, so the row ignores taps until loading
     * ends.
     */
    public void setLoadButtonClickable(boolean isClickable) {
        if (mLoadMoreView != null) {
            mLoadMoreView.setClickable(isClickable);
        }
    }

    public void setProgressVisibility(int visibility) {
        if (mLoadMoreProgress != null) {
            mLoadMoreProgress.setVisibility(visibility);
        }
    }

    public void setIconVisibility(int visibility) {
        if (mLoadMoreIcon != null) {
            mLoadMoreIcon.setVisibility(visibility);
        }
    }

    public void setViewVisibility(int visibility) {
        this.setVisibility(visibility);
    }

    public interface LoadMoreCallback {
        void startLoadMoreAction();
    }
}
