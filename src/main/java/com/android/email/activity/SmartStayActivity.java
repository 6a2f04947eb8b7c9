/*
 * Shows the help screen for one feature when launched with the matching action, then runs a short
 * interactive tutorial on it. It switches the app into tutorial mode and posts two delayed steps
 * on a handler it keeps: a completion toast after 500 ms and a popup anchored to the background
 * image after 5000 ms. On resume or rotation a showing popup is dismissed and redrawn one second
 * later, and the background image is swapped for the new orientation. onDestroy cancels pending
 * posts and destroys the popup.
 */
package com.android.email.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.widget.ImageView;

import com.android.email.R;
import com.android.email.activity.utils.InteractiveTutorialHelper;
import com.android.email.activity.utils.InteractiveTutorialPopup;

public class SmartStayActivity extends Activity
{

	private Context mContext;
	private Configuration mConfiguration;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mContext = this;
		Intent intent = getIntent();
		String action = intent.getAction();

		// For any other action no layout is set, so background stays null and the rotation handler
		// returns early.
		if ("com.sec.email.help.SMART_STAY".equals(action))
		{
			setContentView(R.layout.guide_smart_stay);
			background = (ImageView) findViewById(R.id.smart_stay_image);
			mConfiguration = getResources().getConfiguration();

			// In portrait the image defined by the layout is kept.
			if (mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				background.setImageResource(R.drawable.smart_stay_bg_land);
			}
			// Set up interactive help
			setupInteractiveHelp();
		}
	}
	/** Interactive help */
	private void setupInteractiveHelp()
	{
		InteractiveTutorialHelper.setInteractiveTutorialMode(this);
		onSmartStayHelp();
	}

	private void onSmartStayHelp() {

		// The handler is stored in mHandler so that onDestroy can cancel both delayed steps if the
		// screen closes first.
		Handler handler = mHandler = new Handler ();

		handler.postDelayed (new Runnable()
		{
			public void run()
			{
				InteractiveTutorialHelper.showHelpCompleteToast (SmartStayActivity.this,
						getString(R.string.help_smart_stay_enabled,""));
			}
		}, 500);

		handler.postDelayed (new Runnable()
		{
			public void run()
			{
				mInteractivePopup = new InteractiveTutorialPopup(SmartStayActivity.this,InteractiveTutorialPopup.LAYOUT_TYPE.HELP_SMART_STAY);
				// The popup is anchored to the background image, which forceUpdatePopup also uses
				// when redrawing it.
				mInteractivePopup.drawPopupAtLocation(background);
			}
		}, 5000);

	}
	private ImageView background;
	private InteractiveTutorialPopup mInteractivePopup;
	private Handler mHandler;

    @Override
    public void onResume() {
        // A showing popup is dismissed before the window resumes and is redrawn afterwards if it
        // was marked as showing before that update.
        if (mInteractivePopup != null && mInteractivePopup.isShowing()) {
            mInteractivePopup.dismissBeforeForceUpdate();
        }

        super.onResume();

        if (mInteractivePopup != null && mInteractivePopup.isShowingBeforeForceUpdate()) {
            forceUpdatePopup();
        }
    }

	/**
     * forceUpdate popup after rotation and resume
     */
    private void forceUpdatePopup() {

        if (InteractiveTutorialHelper.isInteractiveTutorialMode(this)) {
            Handler handler = new Handler();
            // The one-second delay gives the re-laid-out view time to settle before the popup is
            // re-anchored; the check is repeated because the popup may have gone away meanwhile.
            handler.postDelayed(new Runnable() {

                public void run() {

                    if (background != null && mInteractivePopup != null
                            && mInteractivePopup.isShowingBeforeForceUpdate()) {
                    	mInteractivePopup.forceUpdate(background);
                    }
                }
            }, 1000);
        }
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		// Up finishes the screen; every other item returns false.
		case android.R.id.home:
            finish();
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	protected void onDestroy()
	{
		if (mHandler != null)
			mHandler.removeCallbacksAndMessages(null);
		if (mInteractivePopup != null)
			mInteractivePopup.destroyPopupWindow();
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (mInteractivePopup != null && mInteractivePopup.isShowing()) {
			mInteractivePopup.dismissBeforeForceUpdate();
		}

		super.onConfigurationChanged(newConfig);

		// The landscape and portrait images are swapped here by hand, so the activity keeps its
		// instance across rotation and forceUpdatePopup can redraw the popup.
		mConfiguration = newConfig;
		if (background == null)
			return;
		if (mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {

			background.setImageResource(R.drawable.smart_stay_bg_land);
		} else
			background.setImageResource(R.drawable.smart_stay_bg);

		if (mInteractivePopup != null && mInteractivePopup.isShowingBeforeForceUpdate()) {
			forceUpdatePopup();
		}
	}
}
