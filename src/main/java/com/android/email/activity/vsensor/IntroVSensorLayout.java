/*
 * Shows an overlay of arrow images that slide and fade to demonstrate motion gestures: up and down
 * arrows for the message list, and all four directions plus a watch icon for the message view. The
 * constructor inflates the overlay and computes each arrow's start and end position from the
 * parent layout's current size, so the parent must already be laid out. A start method re-attaches
 * the overlay to the parent and calls onDrawAnimation once per image, and each call creates and
 * records a new ImageView. A listener on the final animation calls onClearAnimation, which
 * detaches the overlay and drops every image, after which the start methods do nothing.
 */
package com.android.email.activity.vsensor;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.email.R;

import java.util.ArrayList;

/**
 * Overlay that introduces the motion gestures for the message list and message view with arrow animations.
 * The overlay is removed by onClearAnimation, which the listener calls when the last animation has finished.
 */
public class IntroVSensorLayout extends RelativeLayout {
	/**
	 * Holds every animated image. Inflating with this as the root returns this layout itself. It
	 * is set to null once onClearAnimation has run.
	 */
	RelativeLayout mMotionLayout = null;
	ViewGroup mParentLayout = null;
	/**
	 * The most recently created image. The list animation reads this image's animation to attach
	 * the finishing listener.
	 */
	ImageView mDrawImageView = null; // draw top image view
	Activity mActivity = null;
	int mRatioDPI;
	/**
	 * Calls onClearAnimation when the last animation of a run ends.
	 */
	Animation.AnimationListener mAniListener = null;

	/* animation */
	ArrayList<ImageView> mAnimationViewList = null;

	/**
	 * Fade-outs starting at 100%, 80%, 60% and 40% opacity, indexed by trail position, so each
	 * later trailing copy starts fainter.
	 */
	ArrayList<AlphaAnimation> mAlphaAniList = null;
	/**
	 * The watch icon's fade-in and fade-out. onDrawAnimation compares the fade-out by identity to
	 * recognise the final step.
	 */
	AlphaAnimation mAlpha0T60;
	AlphaAnimation mAlpha60T0;
	/**
	 * Pixel positions. X and Y place the vertical and horizontal arrows, and each 1/2 pair is the
	 * start and end of one direction's slide.
	 */
	int mArrowX, mArrowY, mArrowLeftX1, mArrowLeftX2, mArrowRightX1, mArrowRightX2, mArrowUpY1,
			mArrowUpY2, mArrowDownY1, mArrowDownY2;

	public IntroVSensorLayout(Activity parent, ViewGroup parentLayout) {
		super(parent);
		mActivity = parent;
		mParentLayout = parentLayout;
		LayoutInflater inflater = LayoutInflater.from(mActivity);
		DisplayMetrics metrics = new DisplayMetrics();
		Drawable watchArrowDrawable = getResources().getDrawable(R.drawable.ic_scn1_arrow2);
		/* animation */
		mAnimationViewList = new ArrayList<ImageView>();
		mAlphaAniList = new ArrayList<AlphaAnimation>();
		mMotionLayout = (RelativeLayout)inflater.inflate(R.layout.vsensor_motion_view, this);
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		/* calc draw position when layout portrait or landscape changed */
		mRatioDPI = metrics.densityDpi / 160;
		float ratioDPI = metrics.density;
		int drawXGapSmallDPI = (int)getResources().getDimension(R.dimen.motion_view_draw_x_gap);
		int drawYGapSmallDPI = (int)getResources().getDimension(R.dimen.motion_view_draw_y_gap);
		int drawArrowYGapSmallDPI = (int)getResources().getDimension(R.dimen.motion_view_draw_arrow_y_gap);
		// Converts the parent size from pixels by dividing by density. A parent that is not yet
		// laid out gives 0, and every arrow is then placed around the origin.
		int parentWidthSmallDPI = (int)((mParentLayout.getWidth() / metrics.density));
		int parentHeightSmallDPI = (int)((mParentLayout.getHeight() / metrics.density));
		int parentHalfWidthSmallDPI = parentWidthSmallDPI / 2;
		int parentHalfHeightSmallDPI = parentHeightSmallDPI / 2;
		int arrowXGapSmallDPI = drawXGapSmallDPI;
		// In landscape the horizontal gap takes the vertical gap's value, and the vertical gap
		// shrinks to the horizontal gap minus the arrow gap.
		if (parentHalfWidthSmallDPI > parentHalfHeightSmallDPI) {// landscape
			arrowXGapSmallDPI = drawYGapSmallDPI;
			drawYGapSmallDPI = drawXGapSmallDPI - drawArrowYGapSmallDPI;
		}

		int meesageListArrowWidthSmallDPI = (int)(watchArrowDrawable.getIntrinsicWidth() / ratioDPI); // small
																								// DPI
		int meesageListArrowHeightSmallDPI = (int)(watchArrowDrawable.getIntrinsicHeight() / ratioDPI);
		mArrowX = (int)((parentHalfWidthSmallDPI - meesageListArrowHeightSmallDPI / 2) * ratioDPI);
		mArrowY = (int)((parentHalfHeightSmallDPI - meesageListArrowHeightSmallDPI / 2) * ratioDPI);
		// Example: half width 180, gap 60, arrow width 20 and density 2 give (180-60)*2 = 240, and
		// the end is 240 - 20*4*2 = 80.
		mArrowLeftX1 = (int)((parentHalfWidthSmallDPI - arrowXGapSmallDPI) * ratioDPI);
		mArrowLeftX2 = mArrowLeftX1 - (int)((meesageListArrowWidthSmallDPI * 4) * ratioDPI);
		// Subtracts the arrow width so that the right arrow's right edge sits at the gap,
		// mirroring the left arrow.
		mArrowRightX1 = (int)((parentHalfWidthSmallDPI + arrowXGapSmallDPI - meesageListArrowWidthSmallDPI)
				* ratioDPI);
		mArrowRightX2 = mArrowRightX1 + (int)((meesageListArrowWidthSmallDPI * 4) * ratioDPI);
		// Uses the same scheme as left and right, with each slide spanning four arrow widths
		// upward or downward.
		mArrowUpY1 = (int)((parentHalfHeightSmallDPI - drawYGapSmallDPI) * ratioDPI);
		mArrowUpY2 = mArrowUpY1 - (int)((meesageListArrowWidthSmallDPI * 4) * ratioDPI);
		mArrowDownY1 = (int)((parentHalfHeightSmallDPI + drawYGapSmallDPI - meesageListArrowWidthSmallDPI)
				* ratioDPI);
		mArrowDownY2 = mArrowDownY1 + (int)((meesageListArrowWidthSmallDPI * 4) * ratioDPI);

		mAlpha0T60 = new AlphaAnimation(0.0f, 0.6f);
		mAlpha60T0 = new AlphaAnimation(0.6f, 0.0f);

		// Trail opacities for copies 0 to 3, read by index in the start methods.
		mAlphaAniList.add(new AlphaAnimation(1.0f, 0.0f));
		mAlphaAniList.add(new AlphaAnimation(0.8f, 0.0f));
		mAlphaAniList.add(new AlphaAnimation(0.6f, 0.0f));
		mAlphaAniList.add(new AlphaAnimation(0.4f, 0.0f));

		// Only the end event matters. The start and repeat events are ignored.
		mAniListener = new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				onClearAnimation();
			}
		};
	}

	public void onStartMessageListAnimation() {

		/*
		 * move vertical arrow - fade out over 500ms -
		 * move upper arrow and down arrow simultaneously with slightly difference in opacity
		 */
		if (null != mParentLayout) {
			// The duration of each arrow copy's slide and fade.
			int verticalMoveInterval = 500; // ms
			// Removes the overlay before adding it, so a repeated start does not fail because the
			// overlay already has a parent.
			mParentLayout.removeView(mMotionLayout);
			mParentLayout.addView(mMotionLayout);
			// Creates four staggered copies per arrow at offsets 0, 100, 200 and 300 ms with
			// starting opacity 1.0, 0.8, 0.6 and 0.4. The last copy therefore ends at 800 ms.
			for (int i = 0; i < 4; i++) {
				// 3: up arrow, 4: down arrow
				onDrawAnimation(3, verticalMoveInterval,
						mAlphaAniList.get(i), i * 100);
				onDrawAnimation(4, verticalMoveInterval,
						mAlphaAniList.get(i), i * 100);
			}
			// At this point the field holds the down arrow of the last pass, at offset 300 ms,
			// which is the latest to finish. Its end therefore clears the overlay.
			mDrawImageView.getAnimation().setAnimationListener(mAniListener);
		}
	}

	public void onStartMessageViewAnimation() {
		/*
		 * move horizontal and vertical arrows - fade out over 500ms -
		 * move all arrows simultaneously with slightly difference in opacity,
		 * then show the watch icon
		 */

		if (null != mParentLayout) {
			int horizonMoveInterval = 500; // ms
			mParentLayout.removeView(mMotionLayout);
			mParentLayout.addView(mMotionLayout);
			for (int i = 0; i < 4; i++) {
				// 1: left arrow, 2: right arrow, 3: up arrow, 4: down arrow
				onDrawAnimation(1, horizonMoveInterval,
						mAlphaAniList.get(i), i * 100);
				onDrawAnimation(2, horizonMoveInterval,
						mAlphaAniList.get(i), i * 100);
				onDrawAnimation(3, horizonMoveInterval,
						mAlphaAniList.get(i), i * 100);
				onDrawAnimation(4, horizonMoveInterval,
						mAlphaAniList.get(i), i * 100);
			}

			// 5: watch icon
			onDrawAnimation(5,
					167,
					mAlpha0T60, (int)(horizonMoveInterval * 0.74f));
			onDrawAnimation(5,
					463, mAlpha60T0,
					(int)(horizonMoveInterval * 1.074f));
		}
	}

	/**
	 * Builds one image and its animation set. Types 1 to 4 are left, right, up and down arrows
	 * that slide by translation. Type 5 is the centred watch icon. The alpha animation is always
	 * added last, and the set's duration and offset apply to every child.
	 */
	void onDrawAnimation(int aniType, int duration, AlphaAnimation alphaAni, int startOffset) {
		// Passing true makes all child animations share the set's interpolator.
		AnimationSet animSet = new AnimationSet(true);
		TranslateAnimation tranAni = null;
		Bitmap tranAniImage = null;
		Resources res = getResources();

		// Creates a new view on each call, so every copy animates on its own image.
		mDrawImageView = new ImageView(mActivity);

		switch (aniType) {
			case 1:
				tranAni = new TranslateAnimation(mArrowLeftX1, mArrowLeftX2, mArrowY,
						mArrowY);
				tranAniImage = BitmapFactory.decodeResource(res, R.drawable.ic_scn1_arrow2);

				break;

			case 2:
				tranAni = new TranslateAnimation(mArrowRightX1, mArrowRightX2, mArrowY,
						mArrowY);
				tranAniImage = BitmapFactory.decodeResource(res, R.drawable.ic_scn1_arrow3);

				break;

			case 3:
				tranAni = new TranslateAnimation(mArrowX, mArrowX, mArrowUpY1, mArrowUpY2);
				tranAniImage = BitmapFactory.decodeResource(res, R.drawable.ic_scn1_arrow4);

				break;

			case 4:
				tranAni = new TranslateAnimation(mArrowX, mArrowX, mArrowDownY1, mArrowDownY2);
				tranAniImage = BitmapFactory.decodeResource(res, R.drawable.ic_scn1_arrow1);

				break;

			case 5:
				/* when animation opacity is 60%->0% then icon should be disappear. */
				if (alphaAni == mAlpha60T0) {
					ScaleAnimation scaleAni = new ScaleAnimation(1.0f, 0.3f, 1.0f, 0.3f,
							Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					/* when animation finished then call listener for finish this work */
					animSet.addAnimation(scaleAni);
					animSet.setAnimationListener(mAniListener);
				}
				tranAniImage = BitmapFactory.decodeResource(res, R.drawable.ic_scn1_watch2);
				break;
		}

		mDrawImageView.setImageBitmap(tranAniImage);
		mMotionLayout.addView(mDrawImageView);

		// The watch is centred by layout rules. The arrows keep the default top-left position and
		// are placed solely by their translation.
		if (aniType == 5) {
			LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			param.addRule(RelativeLayout.CENTER_IN_PARENT);
			mDrawImageView.setLayoutParams(param);
		} else {
			animSet.addAnimation(tranAni);
			// Makes each arrow slow down as it reaches the end of its slide.
			animSet.setInterpolator(new DecelerateInterpolator());
		}

		animSet.setDuration(duration);
		animSet.setStartOffset(startOffset);
		animSet.addAnimation(alphaAni);
		mDrawImageView.startAnimation(animSet);
		// Marks the view invisible after starting, so the image is shown only while its animation
		// is running.
		mDrawImageView.setVisibility(android.view.View.INVISIBLE);
		mAnimationViewList.add(mDrawImageView);
	}

	void onClearAnimation() {
		// Returns early when the overlay has already been cleared, so a repeated call does
		// nothing.
		if (null == mParentLayout || null == mMotionLayout) {
			return;
		}

		mMotionLayout.removeAllViews();
		mParentLayout.removeView(mMotionLayout);
		// Nulling the parent makes both start methods skip from now on.
		mParentLayout = null;
		mMotionLayout = null;

		// Stops every recorded image's animation and releases its bitmap before the lists are
		// dropped.
		if (!mAnimationViewList.isEmpty()) {
			for (int i = 0; i < mAnimationViewList.size(); i++) {
				mAnimationViewList.get(i).clearAnimation();
				ImageView imageView = mAnimationViewList.get(i);
				imageView.setImageBitmap(null);
			}
			mAnimationViewList.clear();
			mAnimationViewList = null;
			mAlphaAniList.clear();
			mAlphaAniList = null;
		}

	}

}
