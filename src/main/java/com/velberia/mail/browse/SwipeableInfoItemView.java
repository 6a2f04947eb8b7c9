/*
 * Shows an information entrance as a special row in the conversation list, drawn over an
 * under-layer that holds a hide control and a gray background. Tapping hide slides the entrance
 * view off to the left while this row's height collapses. At the end it saves to preferences that
 * the row is hidden, tells the conversation list fragment and the caller's listener, and restores
 * position and height. The collapse works because the height animator calls setAnimationInfoHight,
 * which stores a fraction and requests layout; onMeasure then multiplies the entrance view's
 * measured height by that fraction.
 */
package com.velberia.mail.browse;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.android.email.R;
import com.android.email.browse.ConversationCursor;
import com.velberia.email.statistics.KingsoftAgent;
import com.velberia.info.utils.InfoUtils;
import com.velberia.mail.preferences.InfoPreferences;
import com.android.email.providers.Account;
import com.android.email.providers.Folder;
import com.android.email.ui.AdapterCallback;
import com.velberia.mail.ui.ConversationInformationEntranceView;
import com.velberia.mail.ui.ConversationSpecialItemView;
import com.velberia.mail.ui.MailActivity;

/**
 * Special View for inbox ListItem
 */
public class SwipeableInfoItemView extends FrameLayout implements ConversationSpecialItemView {

    /**
     * Added after the under-layer, so the FrameLayout draws it on top; moving it sideways reveals
     * the under-layer.
     */
    public final ConversationInformationEntranceView mInfoView;
    private View mUnderView;
    private boolean mIsInbox = false;
    /**
     * Static, so every instance shares it. It holds the latest non-zero measured info view width.
     */
    private static int mViewWidth = 0;
    private Activity mActivity;
    private View mHideInfo;
    private View mGrayBackground;
    /**
     * Both durations are read from resources on first use and kept per instance; -1 means not read
     * yet.
     */
    private int sShrinkAnimationDuration = -1;
    private int sSlideAnimationDuration = -1;
    /**
     * A fraction from 0 to 1 of the entrance view's measured height, used as this row's height; 1
     * means full height.
     */
    private float mAnimationInfoHight = 1;

    public SwipeableInfoItemView(Context context) {
        super(context);
        mInfoView = new ConversationInformationEntranceView(context);

        // Because a root is passed, the layout is attached to this view and inflate returns the
        // root, so mUnderView refers to this container itself.
        mUnderView = LayoutInflater.from(context).inflate(R.layout.conversation_item_delete_mark,
                this);
        mHideInfo = mUnderView.findViewById(R.id.hide_text);
        mGrayBackground = mUnderView.findViewById(R.id.gray_view);
        addView(mInfoView);
    }

    @Override
    public void bindFragment(LoaderManager loaderManager, Bundle savedInstanceState) {
    }

    public void bindAccount(Activity activity, Account account) {
        // Kept so the end of the hide animation can reach the conversation list fragment through
        // MailActivity.
        mActivity = activity;
        mInfoView.bindAccount(activity, account);
    }

    @Override
    public void onUpdate(Folder folder, ConversationCursor conversationCursor) {
        // Only the inbox check is stored; the cursor is ignored.
        if (folder != null && folder.isInbox()) {
            mIsInbox = true;
        } else {
            mIsInbox = false;
        }
    }

    @Override
    public void onGetView() {
        // Refreshes the entrance content each time the list asks for this row, then reports a
        // statistics event.
        mInfoView.refreshInfo();
        KingsoftAgent.onEventHappened("WPSMAIL_MIAD_02");
    }

    public ConversationInformationEntranceView getSwipeableItemView() {
        return mInfoView;
    }

    @Override
    public void onConversationSelected() {
    }

    @Override
    public void onConversationListVisibilityChanged(boolean visible) {
    }

    @Override
    public boolean getShouldDisplayInList() {
        // The row shows only when all three hold: inbox folder, the entrance view has an entrance,
        // and InfoUtils allows it.
        return mIsInbox && mInfoView.isHasEntrance()
                && InfoUtils.showInfoEntrance(getContext(), false);
    }

    @Override
    public void setAdapter(AdapterCallback adapter) {

    }

    @Override
    public void cleanup() {
    }

    @Override
    public int getPosition() {
        // Always reports position 0.
        return 0;
    }

    @Override
    public void saveInstanceState(Bundle outState) {
    }

    @Override
    public boolean acceptsUserTaps() {
        // Always false.
        return false;
    }

    @Override
    public void onCabModeEntered() {
        // Passes CAB mode on to the entrance view.
        mInfoView.setIsCabMode(true);
    }

    @Override
    public void onCabModeExited() {
        mInfoView.setIsCabMode(false);
    }

    public void setHideInfoListener(final View.OnClickListener listener) {
        mHideInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gray background shows only while the hide animation runs; the end callback
                // hides it again.
                mGrayBackground.setVisibility(View.VISIBLE);
                // With isHide true, the slide and the height collapse run at the same time.
                Animator infoAnim = createDestroyWithSwipeAnimation(true, mUnderView);
                infoAnim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // The hide control is hidden when the animation starts and shown again
                        // only at its end.
                        mHideInfo.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // 通知需要刷新是否收起
                        if (mActivity != null && mActivity instanceof MailActivity) {
                            ((MailActivity) mActivity)
                                    .getmController().getConversationListFragment()
                                    .setInfoSwitchRecord(false);
                        }

                        // Stores that the row is hidden and when this happened.
                        InfoPreferences.getInstance(mInfoView.getContext()).setShowListItem(false);
                        InfoPreferences.getInstance(mInfoView.getContext()).setDeleteItemTime(
                                System.currentTimeMillis());
                        // The caller's listener runs before the reset below, while the height
                        // fraction is still 0.
                        listener.onClick(mHideInfo);
                        // Resets the height fraction and both translations so a reused row appears
                        // at full size and in place.
                        mAnimationInfoHight = 1;
                        // 数据恢复位置，没有destroy
                        setTranslationX(0);
                        mInfoView.setTranslationX(0);
                        mGrayBackground.setVisibility(View.GONE);
                        mHideInfo.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                infoAnim.start();
            }
        });
    }

    // 滑背景条目动画
    public Animator createDestroyWithSwipeAnimation(boolean isHide, View swipedItem) {
        // isHide picks the slide duration and plays both animators together; otherwise the shrink
        // duration is used and the height collapse waits for the slide to finish.
        final int duration;
        if (isHide) {
            if (sSlideAnimationDuration == -1) {
                sSlideAnimationDuration = swipedItem.getResources().getInteger(
                        R.integer.slide_animation_duration);
            }
            duration = sSlideAnimationDuration;
        } else {
            if (sShrinkAnimationDuration == -1) {
                sShrinkAnimationDuration = swipedItem.getResources().getInteger(
                        R.integer.shrink_animation_duration);
            }
            duration = sShrinkAnimationDuration;
        }

        // Slides left by the swiped item's full width, out of the window.
        final Animator slideAnim = createTranslateXAnimation(true, false, duration, swipedItem);
        final Animator shrinkAnim = createHeightAnimation(false, duration);

        final AnimatorSet animSet = new AnimatorSet();
        if (isHide) {
            animSet.playTogether(slideAnim, shrinkAnim);
        } else {
            animSet.playSequentially(slideAnim, shrinkAnim);
        }

        return animSet;
    }

    private ObjectAnimator createTranslateXAnimation(boolean toLeft, boolean enterWindow, int duration,
            View swipedItem) {
        // A null item gives width 0, so the translation is 0 and the view does not move.
        final int measuredWidth = swipedItem != null ? swipedItem.getMeasuredWidth() : 0;
        // Example: width 720, toLeft true, enterWindow false gives a target of -720, so
        // translationX runs from 0 to -720.
        float translation = enterWindow ? 0 : (toLeft ? -1 : 1) * measuredWidth;

        final ObjectAnimator slide = ObjectAnimator.ofFloat(this.mInfoView, "translationX", 0f,
                translation);

        DecelerateInterpolator decel = new DecelerateInterpolator(2.0f);
        slide.setInterpolator(decel);
        slide.setDuration(duration);
        return slide;
    }

    private ObjectAnimator createHeightAnimation(boolean show, int duration) {

        // show false runs the fraction from 1 down to 0, a full collapse.
        final float startFraction = show ? 0 : 1;
        final float endFraction = show ? 1 : 0;

        // The property name is matched by reflection to setAnimationInfoHight; renaming that
        // setter stops the height animation.
        final ObjectAnimator height = ObjectAnimator.ofFloat(this, "animationInfoHight",
                startFraction, endFraction);
        DecelerateInterpolator decel = new DecelerateInterpolator(2f);
        height.setInterpolator(decel);
        height.setDuration(duration);

        return height;
    }

    // 动画改变
    public void setAnimationInfoHight(float value) {
        mAnimationInfoHight = value;
        // requestLayout makes onMeasure run again with the new fraction.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width is taken from the current measure pass. Until it is known the size from
        // super.onMeasure is kept.
        if (mInfoView.getMeasuredWidth() != 0) {
            mViewWidth = mInfoView.getMeasuredWidth();
        }
        // Example: entrance height 200 and fraction 0.5 give a row height of 100, with the width
        // taken from the shared mViewWidth.
        if (mViewWidth != 0) {
            setMeasuredDimension(mViewWidth,
                    Math.round(mAnimationInfoHight * mInfoView.getMeasuredHeight()));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Only calls the FrameLayout layout.
        super.onLayout(changed, left, top, right, bottom);
    }

}
