/*
 * Air-scroll tutorial screen: a scrollable help page with an animated prompt that scrolls when the
 * user sweeps a hand up or down over the device. An AirMotionDetector of scroll type delivers
 * sweeps to mAirScrollListener, which scrolls by nine tenths of the display height and hides the
 * prompt. The listener is set in onCreate and again in onResume, and cleared in onPause and
 * onDestroy, so gestures stop reaching the page once it pauses. Orientation picks the header and
 * picture drawables and the first frame's layout parameters, both at creation and on each
 * configuration change.
 */
package com.android.email.activity.utils.airjump;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.email.Log;
import com.android.email.R;
import com.android.email.widget.EmailHelpScrollView;

public class EmailAirScrollTryActivity extends Activity {

    private Animation mBubbleAnimation;
    private EmailHelpScrollView mScrollView = null;
    private TextView mPopup                 = null;
    private ImageView mImageView            = null;
    private ImageView mFooterView           = null;
    private ImageView mHeaderView           = null;
    private LinearLayout mLinearLayout      = null;
    private LinearLayout mFirstFrame        = null;
    /**
     * Full-width, wrap-height, zero-margin params swapped in for landscape.
     */
    private FrameLayout.LayoutParams mLandscapeLayoutParams = null;
    private ViewGroup.LayoutParams   mPortraitLayoutParam   = null;
    /**
     * Display height in pixels, read once in onCreate, so scroll distances keep this value after a
     * rotation.
     */
    int mViewY = 0;

    private AirMotionDetector mAirMotionForAirScroll = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Log.i("AirScrollTryActivity","Create AirScroll Tutorial");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_try);

        mFooterView  = (ImageView)findViewById(R.id.footerImageView);
        mHeaderView  = (ImageView)findViewById(R.id.headerImageView);
        mFirstFrame  = (LinearLayout)findViewById(R.id.first_frame);
        // Captured before any landscape change so that onConfigurationChanged can restore the
        // layout's original portrait params.
        mPortraitLayoutParam = mFirstFrame.getLayoutParams();
        mLandscapeLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        mLandscapeLayoutParams.setMargins(0, 0, 0, 0);
        mScrollView    = (EmailHelpScrollView)findViewById(R.id.main_frame_air_scroll);
        mLinearLayout  = (LinearLayout)findViewById(R.id.sweep_layout);
        mBubbleAnimation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.bubble_animation_1);
        // The prompt's bubble animation waits 700 ms before playing.
        mBubbleAnimation.setStartOffset(700);

        mLinearLayout.startAnimation(mBubbleAnimation);
        mImageView     = (ImageView)findViewById(R.id.imageView1);
        mPopup         = (TextView)findViewById(R.id.sweep);
        mPopup.setText(R.string.sweep);

        DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
        mViewY = dm.heightPixels;
        // motion type 0 = air scroll
        if (mAirMotionForAirScroll != null) {
            Log.i("AirScrollTryActivity"," AirMotionLintener register in showSelectActionBar");
            mAirMotionForAirScroll.setAirMotionLintener(mAirScrollListener, 0);
         } else {
           mAirMotionForAirScroll = new AirMotionDetector(getApplicationContext(), 0);
           mAirMotionForAirScroll.setAirMotionLintener(mAirScrollListener, 0);
        }
        // The layout is portrait by default, so creation only has to adjust for landscape.
        if((getResources().getConfiguration()).orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mFooterView.setVisibility(View.GONE);
            mHeaderView.setImageResource(0);
            mHeaderView.setImageResource(R.drawable.landscape_header);
            mImageView.setImageResource(0);
            mImageView.setImageResource(R.drawable.air_scroll_image_land);
            mFirstFrame.setLayoutParams(mLandscapeLayoutParams);
         }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.v("AirScrollTryActivity", "onConfigurationChanged  newConfig = " + newConfig);
        super.onConfigurationChanged(newConfig);

        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mFooterView.setVisibility(View.GONE);
            mHeaderView.setImageResource(0);
            mHeaderView.setImageResource(R.drawable.landscape_header);
            mImageView.setImageResource(0);
            mImageView.setImageResource(R.drawable.air_scroll_image_land);
            mFirstFrame.setLayoutParams(mLandscapeLayoutParams);
         } else {
             mFooterView.setVisibility(View.VISIBLE);
             mHeaderView.setImageResource(0);
             mHeaderView.setImageResource(R.drawable.portrait_header);
             mImageView.setImageResource(0);
             mImageView.setImageResource(R.drawable.air_scroll_image);
             mFirstFrame.setLayoutParams(mPortraitLayoutParam);
         }
        if(mLinearLayout.getVisibility() == View.INVISIBLE)
            mLinearLayout.setVisibility(View.VISIBLE);
        mLinearLayout.startAnimation(mBubbleAnimation);
    }

    /**
     * Both directions move by 0.9 of mViewY: with a height of 2000 px an up sweep scrolls by 1800
     * px and a down sweep by -1800 px, and the same amount goes to showEdgeEffect. Each sweep
     * hides the prompt.
     */
    private AirMotionDetector.AirMotionListener mAirScrollListener = new AirMotionDetector.AirMotionListener() {
        @Override
        public void onUp() {
          Log.i("AirScrollTryActivity","GESTURE_EVENT_SWEEP_UP in Tutorial");
          mScrollView.smoothScrollBy(0, (int) ((float)mViewY*0.9));
          mScrollView.showEdgeEffect((int) ((float) mViewY*0.9));
          mLinearLayout.setVisibility(View.INVISIBLE);

        }

        @Override
        public void onDown() {
          Log.i("AirScrollTryActivity","GESTURE_EVENT_SWEEP_Down in Tutorial    mScrollView.getBottom()" + mScrollView.getBottom());
            mScrollView.smoothScrollBy(0, -(int) ((float)mViewY*0.9));
            mScrollView.showEdgeEffect( -(int) ((float) mViewY*0.9));
            mLinearLayout.setVisibility(View.INVISIBLE);
        }
    };

    @Override
    protected void onDestroy() {
        // The type is ignored when the listener is null; this clears the listener and unregisters
        // if the service is connected.
        mAirMotionForAirScroll.setAirMotionLintener(null, 3);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Clearing here stops gesture delivery while paused; onResume sets the same listener
        // again.
        mAirMotionForAirScroll.setAirMotionLintener(null, 3);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // On first start this runs right after onCreate's call, so setAirMotionLintener is invoked
        // twice in a row with the same listener and type.
        if (mAirMotionForAirScroll != null) {
            Log.i("AirScrollTryActivity"," AirMotionLintener register in showSelectActionBar");
            mAirMotionForAirScroll.setAirMotionLintener(mAirScrollListener, 0);
         } else {
           mAirMotionForAirScroll = new AirMotionDetector(getApplicationContext(), 0);
           mAirMotionForAirScroll.setAirMotionLintener(mAirScrollListener, 0);
        }
        super.onResume();
    }
}
