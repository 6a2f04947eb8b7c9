/*
 * A pull-to-refresh header that inflates its layout once, looks up the arrow image, spinner and
 * status text, and switches among three display states. setState controls what is visible. Pulling
 * shows the upright arrow and the last update time. Release rotates the arrow by -180 degrees and
 * makes an accessibility announcement. Refreshing swaps the arrow for the spinner and the time for
 * the refreshing text. setLastUpdateTime keeps the timestamp so it can be shown again when the
 * header returns to the pull state.
 */
package com.android.email.widget;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.email.R;

import java.text.SimpleDateFormat;

public class PullToRefreshHeader extends FrameLayout {
    /**
     * Marks that no positive timestamp has been stored yet; setLastUpdateTime blanks the text only
     * while this is still the value.
     */
    private static final int UNINITIALIZED_TIMESTAMP = -1;
    private static final int ROTATE_ARROW_ANIMATION_DURATION = 250;

    private static final String EMPTY_STRING = "";

    public static enum State {
        /** Header shows the arrow and the last update time. */
        PULL_TO_REFRESH,

        /** Header shows the rotated arrow and announces "release to refresh". */
        RELEASE_TO_REFRESH,

        /** Header shows the spinner and the refreshing text. */
        REFRESHING,
    }

    private State mState;

    private RelativeLayout mHeader;

    private TextView mLastUpdatedTextView;

    private long mLastUpdated = UNINITIALIZED_TIMESTAMP;

    private ImageView mImageView;

    private ProgressBar mSpinner;

    private String mRefreshingText;

    private String mLastUpdatedText;

    private String mReleaseToRefresh;

    /**
     * Holds one SimpleDateFormat per thread, because SimpleDateFormat instances are not safe to
     * share between threads; each is built lazily from the format string resource.
     */
    private ThreadLocal<SimpleDateFormat> mLastUpdatedTimeFormatter;

    private ViewGroup mHeaderContainer;

    public PullToRefreshHeader(Context context) {
        super(context);

        // Inflated with attachToRoot false so the layout root's own params are kept, then added
        // explicitly on the next line.
        mHeaderContainer = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.ptr_header,
                this, false);
        addView(mHeaderContainer);

        mHeader = (RelativeLayout)mHeaderContainer.findViewById(R.id.ptr_id_header);

        mLastUpdatedTextView = (TextView)mHeader.findViewById(R.id.ptr_id_last_updated);
        mImageView = (ImageView)mHeader.findViewById(R.id.ptr_id_image);
        mSpinner = (ProgressBar)mHeader.findViewById(R.id.ptr_id_spinner);

        Resources res = context.getResources();
        mRefreshingText = res.getString(R.string.ptr_refreshing);
        mLastUpdatedText = res.getString(R.string.ptr_last_updated);
        mReleaseToRefresh = res.getString(R.string.ptr_release_to_refresh);

        final String lastUpdatedTimeFormat = res.getString(R.string.ptr_last_updated_time_format);
        mLastUpdatedTimeFormatter = new ThreadLocal<SimpleDateFormat>() {
            @Override
            protected SimpleDateFormat initialValue() {
                return new SimpleDateFormat(lastUpdatedTimeFormat);
            }
        };

        // mState starts null, so this call always passes the inequality check in setState and sets
        // up the initial views.
        setState(State.PULL_TO_REFRESH);
    }

    /**
     * Zero and negative timestamps are not stored; they only blank the text when none was ever
     * stored. While refreshing, the time is stored but not shown, so the refreshing text stays
     * until the PULL_TO_REFRESH case of setState displays it. The resource string is a format
     * pattern with the formatted time as its single argument.
     */
    public void setLastUpdateTime(long timestamp) {
        if (timestamp > 0) {
            mLastUpdated = timestamp;
            if (mState != State.REFRESHING) {
              mLastUpdatedTextView.setText(String.format(mLastUpdatedText,
                      mLastUpdatedTimeFormatter.get().format(mLastUpdated)));
            }
        } else if (mLastUpdated == UNINITIALIZED_TIMESTAMP) {
            mLastUpdatedTextView.setText(EMPTY_STRING);
        }
    }

    public void setState(State state) {
        // Calling again with the current state does nothing, so the arrow rotation and the
        // accessibility announcement are not restarted.
        if (mState != state) {
            mState = state;
            switch(state) {
                case PULL_TO_REFRESH:
                    mSpinner.setVisibility(View.GONE);
                    mImageView.setVisibility(View.VISIBLE);
                    mImageView.clearAnimation();
                    // The rotation runs through ViewPropertyAnimator, which starts from the
                    // arrow's current rotation; clearAnimation only stops view Animation objects.
                    mImageView.animate().rotation(0).setDuration(ROTATE_ARROW_ANIMATION_DURATION);
                    // Restores the time text that the REFRESHING case replaced.
                    setLastUpdateTime(mLastUpdated);
                    break;
                case RELEASE_TO_REFRESH:
                    mSpinner.setVisibility(View.GONE);
                    mImageView.setVisibility(View.VISIBLE);
                    mImageView.clearAnimation();
                    mImageView.animate().rotation(-180).setDuration(ROTATE_ARROW_ANIMATION_DURATION);
                    announceForAccessibility(mReleaseToRefresh);
                    break;
                case REFRESHING:
                    mSpinner.setVisibility(View.VISIBLE);
                    mImageView.clearAnimation();
                    // The arrow is hidden with GONE here, and the two other cases make it visible
                    // again.
                    mImageView.setVisibility(View.GONE);
                    mLastUpdatedTextView.setText(mRefreshingText);
                    announceForAccessibility(mRefreshingText);
                    break;
            }
        }
    }
}
