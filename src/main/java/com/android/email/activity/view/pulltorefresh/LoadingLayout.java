/*
 * Header view for a pull-to-refresh list. It shows a rotating arrow with a pull or release label,
 * switches to a progress label while refreshing, and shows a second line with the time of the last
 * refresh for the current mailbox. The owning view drives it through reset, pullToRefresh,
 * releaseToRefresh and refreshing. setMailboxId and updateRefreshTime look up the last refresh
 * time, and every layout pass re-applies it. The mailbox id and the RefreshManager are static, so
 * all instances share them.
 */
package com.android.email.activity.view.pulltorefresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.email.R;
import com.android.email.RefreshManager;
import com.android.email.activity.UiUtilities;
import com.android.emailcommon.provider.Mailbox;

public class LoadingLayout extends FrameLayout {

    private final View mProgressLayout;
    private final TextView mProgressText;
    private final View mInfoLayout;
    private final TextView mInfoText1;
    private final TextView mInfoText2;
    private final ImageView mHeaderImage;

    private final Animation mRotateAnimation;
    private final Animation mResetRotateAnimation;
    /**
     * Static, so a call to setMailboxId on any instance changes the mailbox that every instance
     * reads.
     */
    private static long mMailboxId;
    private static RefreshManager mRefreshManager;

    private String mPullLabel;
    private String mRefreshingLabel;
    private String mReleaseLabel;
    /**
     * Formatted last-refresh text. It is null until a refresh time is found and keeps its old
     * value when a later lookup finds none.
     */
    private String mRefreshTimeStr;

    public interface activityCallback {

    }

    public LoadingLayout(Context context, final int mode, String releaseLabel, String pullLabel, String refreshingLabel,
            TypedArray attrs) {
        super(context);
        ViewGroup header = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this);
        mProgressLayout = header.findViewById(R.id.ptr_progress_layout);
        mInfoLayout = header.findViewById(R.id.ptr_info_layout);
        mInfoText1 = (TextView) header.findViewById(R.id.ptr_info_text_1);
        mInfoText2 = (TextView) header.findViewById(R.id.ptr_info_text_2);
        mHeaderImage = (ImageView) header.findViewById(R.id.ptr_image);
        mProgressText = (TextView) header.findViewById(R.id.ptr_progress_text);

        final Interpolator interpolator = new LinearInterpolator();
        // Turns the arrow from 0 to -180 degrees around its centre in 150 ms. fillAfter keeps it
        // turned once the animation ends, and mResetRotateAnimation turns it back.
        mRotateAnimation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateAnimation.setInterpolator(interpolator);
        mRotateAnimation.setDuration(150);
        mRotateAnimation.setFillAfter(true);

        mResetRotateAnimation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mResetRotateAnimation.setInterpolator(interpolator);
        mResetRotateAnimation.setDuration(150);
        mResetRotateAnimation.setFillAfter(true);

        mReleaseLabel = releaseLabel;
        mPullLabel = pullLabel;
        mRefreshingLabel = refreshingLabel;

        // Mode 2 gets the load-more icon and labels, and any other mode gets the pull-to-refresh
        // ones. In both branches, all three labels passed to the constructor are replaced by
        // string resources.
        switch (mode) {
        case 2:
            mHeaderImage.setImageResource(R.drawable.ic_load_more_holo);
            // Now set the text labels
            mPullLabel = context.getString(R.string.pull_to_load_refresh_from_bottom_pull_label);
            mRefreshingLabel = context.getString(R.string.pull_to_load_refresh_from_bottom_refreshing_label);
            mReleaseLabel = context.getString(R.string.pull_to_load_refresh_from_bottom_release_label);
            break;

        default:
            mHeaderImage.setImageResource(R.drawable.ic_pulltorefresh_holo);
            // Now set the text labels
            mPullLabel = context.getString(R.string.pull_to_refresh_from_bottom_pull_label);
            mRefreshingLabel = context.getString(R.string.pull_to_load_refresh_refreshing_label);
            mReleaseLabel = context.getString(R.string.pull_to_load_refresh_release_label);
            break;
        }

        mRefreshTimeStr = null;
        mInfoText2.setVisibility(View.GONE);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        updateRefreshTimeView();
        super.onLayout(changed, l, t, r, b);
    }

    public void reset() {
        // Shows the pull label as plain text, unlike pullToRefresh, which parses it as HTML.
        updateRefreshTimeView();
        mInfoText1.setText(mPullLabel);

        mInfoLayout.setVisibility(View.VISIBLE);
        mProgressLayout.setVisibility(View.GONE);
    }

    public void pullToRefresh() {
        // Clearing first stops a rotation left over from the other state before the reverse one
        // starts.
        mHeaderImage.clearAnimation();
        mHeaderImage.startAnimation(mResetRotateAnimation);
        mInfoText1.setText(wrapHtmlLabel(mPullLabel));

        mInfoLayout.setVisibility(View.VISIBLE);
        mProgressLayout.setVisibility(View.GONE);
    }

    public void releaseToRefresh() {
        mHeaderImage.clearAnimation();
        mHeaderImage.startAnimation(mRotateAnimation);
        mInfoText1.setText(wrapHtmlLabel(mReleaseLabel));

        mInfoLayout.setVisibility(View.VISIBLE);
        mProgressLayout.setVisibility(View.GONE);
    }

    public void refreshing() {
        // The arrow's animation is cleared, and the info block is swapped for the progress block.
        mHeaderImage.clearAnimation();
        mProgressText.setText(mRefreshingLabel);

        mInfoLayout.setVisibility(View.GONE);
        mProgressLayout.setVisibility(View.VISIBLE);
    }

    private CharSequence wrapHtmlLabel(final String label) {
        // In the layout editor the raw label is returned; otherwise it is parsed as HTML, so
        // labels may carry markup.
        return isInEditMode() ? label : Html.fromHtml(label);
    }

    public void setMailboxId(long id) {
        mMailboxId = id;
        // An id of -1 is stored but skips the lookup, leaving the previous refresh text in place.
        if (mMailboxId != -1) {
            updateRefreshTime();
        }
    }

    public void updateRefreshTime() {
        // The RefreshManager is fetched once and then shared through the static field.
        if (mRefreshManager == null) {
            mRefreshManager = RefreshManager.getInstance(getContext());
        }
        final long lastSyncTime = mRefreshManager.getLastMessageListRefreshTime(mMailboxId);

        // A time of zero or less, or a null relative string, leaves mRefreshTimeStr unchanged; the
        // view is updated either way.
        if (lastSyncTime > 0) {
            final String timeSinceSync = UiUtilities.getRelativeTimeStringOnlyWeek(getContext(), lastSyncTime);
                if (timeSinceSync != null) {
                    mRefreshTimeStr = getContext().getResources().getString(R.string.refresh_time) + timeSinceSync;
                }
        }
        updateRefreshTimeView();
    }

    private void updateRefreshTimeView() {
        int type = Mailbox.getMailboxType(getContext(), mMailboxId);
        // Outbox and drafts never show the refresh time. Other mailboxes show it only when the
        // text is non-empty.
        if ((type == Mailbox.TYPE_OUTBOX) || (type == Mailbox.TYPE_DRAFTS)) {
            mInfoText2.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(mRefreshTimeStr)) {
            mInfoText2.setText(mRefreshTimeStr);
            mInfoText2.setVisibility(View.VISIBLE);
        } else {
            mInfoText2.setVisibility(View.GONE);
        }
        mInfoText1.invalidate();
        mInfoText2.invalidate();
    }
}
