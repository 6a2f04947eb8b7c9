/*
 * Turns horizontal drags on conversation rows of a RecyclerView into swipes that slide a row's
 * content to reveal delete and star buttons on one side, or a read/unread label on the other.
 * onInterceptTouchEvent claims a gesture once a mostly horizontal move past the touch slop lands
 * on a SwipeableConversationItemView; RecyclerView then routes the rest to onTouchEvent, which
 * passes each move's delta to performSwipe. On lift, onActionUp picks a resting offset and
 * duration from the offset and VelocityTracker, and snapOrDismissTarget animates there.
 * mOperationType carries the pending operation between these steps until a settle hands it to the
 * content view's dismiss.
 */
package com.velberia.mail.ui.recycler;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.recyclerview.widget.RecyclerView;

import com.android.email.R;
import com.velberia.email.provider.Utilities;
import com.velberia.log.utils.LogUtils;
import com.velberia.mail.browse.ConversationItemView;
import com.velberia.mail.browse.SwipeableConversationItemView;
import com.android.email.providers.Folder;
import com.velberia.mail.ui.ControllableActivity;
import com.velberia.mail.utils.Utils;

/**
 * One instance tracks one gesture at a time: the target row, pointer id, touch positions and
 * velocity tracker are fields that resetSwipe clears after each lift or cancel.
 */
public class ItemTouchEventDelegate extends GestureDetector.SimpleOnGestureListener implements RecyclerView.OnItemTouchListener {

    public static final String TAG = "ItemTouchEventDelegate";
    private ControllableActivity mControllableActivity;
    private IAdapterHost mAdapterHost;

    private float mDensityScale;

    private final int mTouchSlop;
    private GestureDetector mDetector;

    private RecyclerView mRecyclerView;
    /**
     * Row dragged in the current gesture; once found it stays fixed until resetSwipe clears it.
     */
    private SwipeableConversationItemView mTargetView;
    /**
     * Row from the previous drag, kept so that a drag on a different row can slide it closed.
     */
    private SwipeableConversationItemView lastTargetView;

    private AnimatorSet mAnimatorSet;

    /**
     * True from the moment a drag is claimed until resetSwipe; it is also what
     * onInterceptTouchEvent returns.
     */
    private boolean mIsDragging;
    private boolean mIsSpringAnimating;

    // 初始 x,y 坐标
    private int mInitialTouchX, mInitialTouchY;
    // 上次处理事件 x,y 坐标
    private int mLastTouchX, mLastTouchY;

    /**
     * Pending operation code passed to dismiss: 1 from the delete view's click, 3 from the star
     * back view's click, 2 while a read-side swipe is at or past MAX_MARK_READ_DIMEN, 0 for none.
     * A settle without button wiring takes it and resets it to 0.
     */
    private int mOperationType;
    private VelocityTracker mVelocityTracker;
    private int mActivePointerId;

    //支持删除和星标
    private final int SUPPORT_DELETE_MAX_OFFSET;
    private final int SUPPORT_STAR_MAX_OFFSET;
    private final int PX150;
    private final int PX252;
    private final int PX369;
    private final int PX370;
    private final int PX440;
    private final int PX400;
    private final int PX420;

    //最大标记成已读间距
    private final int MAX_MARK_READ_DIMEN;
    private final int MAX_ESCAPE_ANIMATION_DURATION;
    private final int DEFAULT_ESCAPE_ANIMATION_DURATION;
    private final int SWIPE_ESCAPE_VELOCITY;
    private final int MAX_DISMISS_VELOCITY;
    private final CharSequence READ_TEXT;
    private final CharSequence UNREAD_TEXT;
    private final int READ_BACKGROUND_COLOR;
    private final int UNREAD_BACKGROUND_COLOR;

    public ItemTouchEventDelegate(IAdapterHost target) {
        this.mAdapterHost = target;
        mControllableActivity = target.getControllableActivity();
        Context context = mControllableActivity.getActivityContext();
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mDetector = new GestureDetector(context, this);
        Resources res = context.getResources();
        SUPPORT_DELETE_MAX_OFFSET = res.getDimensionPixelOffset(R.dimen.conversation_delete_star_width);
        // Star-capable folders let the row open twice as far as delete-only ones, e.g. a 180 px
        // delete width gives a 360 px star limit.
        SUPPORT_STAR_MAX_OFFSET = SUPPORT_DELETE_MAX_OFFSET * 2;
        PX150 = res.getDimensionPixelOffset(R.dimen.swipe_px_150);
        PX252 = res.getDimensionPixelOffset(R.dimen.swipe_px_252);
        PX369 = res.getDimensionPixelOffset(R.dimen.swipe_px_369);
        PX370 = res.getDimensionPixelOffset(R.dimen.swipe_px_370);
        PX440 = res.getDimensionPixelOffset(R.dimen.swipe_px_440);
        PX400 = res.getDimensionPixelOffset(R.dimen.swipe_px_400);
        PX420 = res.getDimensionPixelOffset(R.dimen.swipe_px_420);

        mDensityScale = res.getDisplayMetrics().density;
        MAX_MARK_READ_DIMEN = PX370;
        MAX_ESCAPE_ANIMATION_DURATION = res.getInteger(R.integer.max_escape_animation_duration);
        DEFAULT_ESCAPE_ANIMATION_DURATION = res.getInteger(R.integer.escape_animation_duration);
        SWIPE_ESCAPE_VELOCITY = res.getInteger(R.integer.swipe_escape_velocity);
        MAX_DISMISS_VELOCITY = res.getInteger(R.integer.max_dismiss_velocity);
        READ_TEXT = res.getText(R.string.conversation_item_mark_read);
        UNREAD_TEXT = res.getText(R.string.conversation_item_mark_unread);
        // Colours are picked for the dark-mode state at construction; the fields are final, so a
        // later mode change does not update them.
        READ_BACKGROUND_COLOR = ContextCompat.getColor(context, Utils.isDarkMode() ? R.color.conversation_item_read_dark : R.color.conversation_item_read);
        UNREAD_BACKGROUND_COLOR = ContextCompat.getColor(context, Utils.isDarkMode() ? R.color.conversation_item_unread_dark : R.color.conversation_item_unread);
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        recyclerView.addOnItemTouchListener(this);
    }


    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent event) {
        // In CAB mode nothing is intercepted, and neither the detector nor the velocity tracker
        // sees the event, so the list handles it itself.
        if (mAdapterHost.isInCabMode()) {
            return false;
        }
        mDetector.onTouchEvent(event);
        // The tracker is created on first use and afterwards only cleared, so it lasts as long as
        // the delegate.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);

        final int action = event.getActionMasked();
        final int actionIndex = event.getActionIndex();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mActivePointerId = event.getPointerId(0);
                // Adding 0.5 before the int cast rounds non-negative coordinates to the nearest
                // pixel, e.g. 10.6 becomes 11.
                mLastTouchX = mInitialTouchX = (int) (event.getX() + 0.5f);
                mLastTouchY = mInitialTouchY = (int) (event.getY() + 0.5f);
                mTargetView = null;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                mActivePointerId = event.getPointerId(actionIndex);
                mLastTouchX = mInitialTouchX = (int) (event.getX(actionIndex) + 0.5f);
                mLastTouchY = mInitialTouchY = (int) (event.getY(actionIndex) + 0.5f);
                break;
            case MotionEvent.ACTION_MOVE:
                final int activePointerIndex = event.findPointerIndex(mActivePointerId);
                if (activePointerIndex < 0) {
                    LogUtils.e(TAG, "Error processing scroll; pointer index for id " + mActivePointerId + " not found. Did any MotionEvents get skipped?");
                    break;
                }

                final int x = (int) (event.getX(activePointerIndex) + 0.5f);
                final int y = (int) (event.getY(activePointerIndex) + 0.5f);

                // A drag is claimed only while the list is idle, so a move during a scroll or
                // fling stays with the RecyclerView. Distances count from the initial touch: dx
                // 30, dy 10 with slop 24 starts a drag, while dx 30, dy 40 does not.
                if (!mIsDragging && rv.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    final int dx = x - mInitialTouchX;
                    final int dy = y - mInitialTouchY;
                    // The target is looked up at the current point and then kept for the rest of
                    // the gesture.
                    findTargetItemView(rv, x, y);
                    if ((Math.abs(dx) > Math.abs(dy) && Math.abs(dx) > mTouchSlop) && mTargetView != null) {
                        mIsDragging = true;
                        // The baselines move to this point so the first swipe step leaves out the
                        // distance spent crossing the slop.
                        resetState();
                        mLastTouchX = x;
                        mLastTouchY = y;
                    }
                }
                if (mIsDragging) {
                    // Starting a drag on a different row slides the previous row closed over 100
                    // ms if it was left open.
                    if (lastTargetView != null && lastTargetView != mTargetView) {
                        SwipeableConversationItemView viewAnim = lastTargetView;
                        lastTargetView = null;
                        if (viewAnim.getSwipeableItemView().getTranslationX() != 0f) {
                            resetView(viewAnim, 0f, 100, false);
                        }
                    }
                    // Cleared on every dragging move, so the previous row is checked once per
                    // drag; if it is the same row it stays where it is and the drag continues from
                    // its offset.
                    lastTargetView = null;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onPointerUp(event);
                break;
            case MotionEvent.ACTION_CANCEL:

            case MotionEvent.ACTION_UP:
                resetSwipe();
        }
        // Returning true makes RecyclerView send the rest of the gesture to onTouchEvent.
        return mIsDragging;
    }

    /**
     * Tracking moves to another finger only when the lifting finger is the tracked one; the
     * baselines reset to that finger's position so the next delta does not jump.
     */
    private void onPointerUp(MotionEvent e) {
        final int actionIndex = e.getActionIndex();
        if (e.getPointerId(actionIndex) == mActivePointerId) {
            // Pick a new pointer to pick up the slack.
            final int newIndex = actionIndex == 0 ? 1 : 0;
            mActivePointerId = e.getPointerId(newIndex);
            mLastTouchX = mInitialTouchX = (int) (e.getX(newIndex) + 0.5f);
            mLastTouchY = mInitialTouchY = (int) (e.getY(newIndex) + 0.5f);
        }
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent event) {
        // Fed as in onInterceptTouchEvent so velocity covers the whole gesture; no CAB check is
        // needed because events arrive here only after a drag was claimed.
        mDetector.onTouchEvent(event);
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);

        final int action = event.getActionMasked();
        final int actionIndex = event.getActionIndex();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mActivePointerId = event.getPointerId(0);
                mLastTouchX = mInitialTouchX = (int) (event.getX() + 0.5f);
                mLastTouchY = mInitialTouchY = (int) (event.getY() + 0.5f);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                mActivePointerId = event.getPointerId(actionIndex);
                mLastTouchX = mInitialTouchX = (int) (event.getX(actionIndex) + 0.5f);
                mLastTouchY = mInitialTouchY = (int) (event.getY(actionIndex) + 0.5f);
                break;
            case MotionEvent.ACTION_MOVE:
                final int activePointerIndex = event.findPointerIndex(mActivePointerId);

                if (activePointerIndex < 0) {
                    LogUtils.e(TAG, "Error processing scroll; pointer index for id " + mActivePointerId + " not found. Did any MotionEvents get skipped?");
                    return;
                }

                final int x = (int) (event.getX(activePointerIndex) + 0.5f);
                final int y = (int) (event.getY(activePointerIndex) + 0.5f);
                // Unlike interception, the delta here is from the previous processed move, so each
                // call adds only new movement: last 100 and now 92 moves the row 8 px toward
                // negative x.
                final int dx = x - mLastTouchX;
                if (mIsDragging) {
                    // swipeItemView ignores a target that is not a SwipeableConversationItemView,
                    // null included.
                    swipeItemView(mTargetView, dx);
                    mLastTouchX = x;
                    mLastTouchY = y;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onPointerUp(event);
                break;
            case MotionEvent.ACTION_CANCEL:

            case MotionEvent.ACTION_UP:
                // onActionUp needs the target and the velocity samples, so it must run before
                // resetSwipe clears them.
                if (mIsDragging && mTargetView != null) {
                    onActionUp();
                }
                resetSwipe();
                break;
        }
    }

    /**
     * Chooses where the lifted row rests. On the delete/star side it opens fully when past 70% of
     * the limit, else closes: with a 400 px limit in LTR, -300 passes -280 and rests at -400,
     * while -250 returns to 0. On the read side, or at zero offset, the target is 0.
     */
    private void onActionUp() {

        if (mTargetView == null) return;
        // RTL mirrors the sides, so the delete/star side is positive offsets there and negative in
        // LTR.
        final boolean isRTL = Utilities.isLayoutDirectionRTL(mTargetView);
        ConversationItemView mItemView = mTargetView.getSwipeableItemView();
        float offset = mItemView.getTranslationX();
        boolean changeStatus =
                (isRTL && offset > 0) || (!isRTL && offset < 0);
        int targetTranslation = 0;
        // Velocity is in pixels per second, capped at MAX_DISMISS_VELOCITY scaled by screen
        // density.
        mVelocityTracker.computeCurrentVelocity(1000, MAX_DISMISS_VELOCITY * mDensityScale);
        float xVel = mVelocityTracker.getXVelocity(mActivePointerId);
        if (changeStatus) {
            if (!isRTL) {
                int maxOffset = SUPPORT_DELETE_MAX_OFFSET;
                if (supportStarOperation()) {
                    maxOffset = SUPPORT_STAR_MAX_OFFSET;
                }
                if (offset < -maxOffset * 0.7) {
                    targetTranslation = -maxOffset;
                } else {
                    targetTranslation = 0;
                }
            } else {
                int maxOffset = SUPPORT_DELETE_MAX_OFFSET;
                if (supportStarOperation()) {
                    maxOffset = SUPPORT_STAR_MAX_OFFSET;
                }
                if (offset > maxOffset * 0.7) {
                    targetTranslation = maxOffset;
                } else {
                    targetTranslation = 0;
                }
            }
        }

        int animationDuration = determineDuration(mTargetView.getSwipeableItemView(), targetTranslation, xVel);

        // A read-side or zero-offset release settles with handleAnimEnd false, so a pending read
        // operation is applied when it ends; a delete/star-side release wires or unwires the
        // buttons instead.
        if (!changeStatus) {
            snapOrDismissTarget(mTargetView, targetTranslation, animationDuration, false);
        } else {
            snapOrDismissTarget(mTargetView, targetTranslation, animationDuration, true);
        }
    }

    /**
     * Slides only the content back to targetValue and unwires the hidden buttons. The pending
     * action is left untouched.
     */
    private void resetView(SwipeableConversationItemView view, float targetValue, int duration, boolean reset) {
        if (view == null) return;
        ConversationItemView mItemView = view.getSwipeableItemView();
        // This animator is not kept in mAnimatorSet, so a later settle does not cancel it.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mItemView, "translationX", mItemView.getTranslationX(), targetValue);
        objectAnimator.setDuration(duration);
        objectAnimator.start();
        view.getMarkStarViewBack().setOnClickListener(null);
        view.getMarkDeleteView().setOnClickListener(null);
    }

    /**
     * Slides the content to targetTranslation, with a height collapse after it when operation 1 is
     * pending. handleAnimEnd true wires the buttons on end if the row rests fully open and clears
     * them otherwise; false takes the pending operation now and passes it to dismiss when the
     * animation ends.
     */
    private void snapOrDismissTarget(final SwipeableConversationItemView animView, float targetTranslation, int duration, boolean handleAnimEnd) {

        ViewDelegate viewDelegate = mTargetView == null ? new ViewDelegate(animView) : new ViewDelegate(mTargetView);
        // ObjectAnimator finds ViewDelegate.setHeight through the property name height; 1 to 0
        // shrinks the row's layout height to nothing.
        ObjectAnimator heightAnimator = ObjectAnimator.ofFloat(viewDelegate, "height", 1f, 0f);
        heightAnimator.setDuration(duration);
        heightAnimator.setInterpolator(new PathInterpolator(0.42f, 0f, 0.58f, 1f));

        final ConversationItemView translationTarget = animView.getSwipeableItemView();

        ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(translationTarget, "translationX",
                translationTarget.getTranslationX(), targetTranslation);

        translationAnimator.setDuration(duration);

        // Cancelling the previous set still runs its end listener, so an operation captured by
        // that set can fire before this one starts.
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
        }
        mAnimatorSet = new AnimatorSet();
        // Only a delete collapses the row, and only after the slide finishes; other operations
        // just slide.
        if (mOperationType == 1) {
            mAnimatorSet.playSequentially(translationAnimator, heightAnimator);
        } else {
            mAnimatorSet.play(translationAnimator);
        }
        if (handleAnimEnd) {
            boolean uiSuspend = false;
            float absTranslate = Math.abs(targetTranslation);
            // The target is either 0 or the current limit, so an exact comparison tells whether
            // the row will rest open.
            if (absTranslate == SUPPORT_DELETE_MAX_OFFSET) {
                uiSuspend = true;
            } else if (absTranslate == SUPPORT_STAR_MAX_OFFSET) {
                uiSuspend = true;
            }
            final boolean isUiSuspend = uiSuspend;

            mAnimatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (isUiSuspend) {
                        animView.getMarkStarViewBack().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // The star back view's click arms operation 3 and slides the row
                                // closed; the false flag makes that operation run when the slide
                                // ends.
                                mOperationType = 3;
                                snapOrDismissTarget(animView, 0, DEFAULT_ESCAPE_ANIMATION_DURATION, false);
                            }
                        });
                        animView.getMarkDeleteView().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The delete view does the same with operation 1, which also
                                // collapses the row's height after the slide.
                                mOperationType = 1;
                                snapOrDismissTarget(animView, 0, DEFAULT_ESCAPE_ANIMATION_DURATION, false);
                            }
                        });
                    } else {
                        animView.getMarkStarViewBack().setOnClickListener(null);
                        animView.getMarkDeleteView().setOnClickListener(null);
                    }
                }
            });

        } else {
            // Captured before the reset so this animation keeps its operation even if another
            // settle starts first.
            final int operationType = mOperationType;
            mOperationType = 0;
            mAnimatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The action was taken and reset to 0 when this settle began, so the next
                    // settle does not repeat it.
                    if (operationType != 0) {
                        translationTarget.dismiss(operationType);
                    }
                }
            });
        }
        mAnimatorSet.start();
    }

    /**
     * Remembers a dragged row so a later drag on another row can close it. The tracker is cleared, not
     * recycled, and is reused.
     */
    private void resetSwipe() {
        // Only a row that was actually dragged is remembered; a tap leaves lastTargetView as it
        // was.
        if (mIsDragging && mTargetView != null) {
            lastTargetView = mTargetView;
        }
        mIsDragging = false;
        mTargetView = null;
        if (mVelocityTracker != null) {
            mVelocityTracker.clear();
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    /**
     * Both support checks read the current folder on each call, so a folder change mid-drag takes
     * effect at once; a null folder counts as unsupported.
     */
    private boolean supportReadOperation() {
        Folder currentFolder = mControllableActivity.getFolderController().getFolder();
        return currentFolder != null && currentFolder.isSupportSwipeRead();
    }

    private boolean supportStarOperation() {
        Folder currentFolder = mControllableActivity.getFolderController().getFolder();
        return currentFolder != null && currentFolder.isSupportSwipeStar();
    }

    /**
     * Keeps the first row found in a gesture; a child of any other type leaves the target null, so
     * no drag can start on it.
     */
    private void findTargetItemView(RecyclerView rv, float x, float y) {
        if (mTargetView != null) return;
        View child = rv.findChildViewUnder(x, y);
        if (child instanceof SwipeableConversationItemView) {
            mTargetView = (SwipeableConversationItemView) child;
        }
    }

    /**
     * Exposes a height property for ObjectAnimator, which calls setHeight with a fraction of the
     * height captured at construction.
     */
    public static class ViewDelegate {
        private View target;
        private int defaultHeight = -1;

        public ViewDelegate(View target) {
            this.target = target;
            // An unmeasured view is measured with both specs UNSPECIFIED (0), so defaultHeight is
            // its natural height rather than 0.
            if (target.getMeasuredHeight() == 0) {
                target.measure(0, 0);
            }
            defaultHeight = target.getMeasuredHeight();
        }

        public void setHeight(float percent) {
            ViewGroup.LayoutParams lp = target.getLayoutParams();
            if (lp != null) {
                // E.g. defaultHeight 180 and percent 0.5 gives 90 px; the cast truncates.
                lp.height = (int) (defaultHeight * percent);
            }
            target.requestLayout();
        }
    }

    private void swipeItemView(View view, float dx) {
        if (!(view instanceof SwipeableConversationItemView)) return;

        SwipeableConversationItemView swipeItemView = (SwipeableConversationItemView) view;
        performSwipe(swipeItemView.getSwipeableItemView(), Utilities.isLayoutDirectionRTL(view),
                dx, swipeItemView.getMarkReadView(), swipeItemView.getMarkStarView(),
                swipeItemView.getMarkStarViewBack(), swipeItemView.getMarkDeleteView(),
                swipeItemView.getBackgroundView());
    }

    /**
     * @param markReadTextView  标记已读view
     * @param markStarImageView 标记星标view
     * @param markStarGrayView  标记星标背面view
     * @param markDeleteView    标记删除view
     */
    private void performSwipe(ConversationItemView swipeableView, boolean rtl, float deltaX,
                              TextView markReadTextView, ImageView markStarImageView, View markStarGrayView,
                              View markDeleteView, View backgroundView) {
        final float currentX = swipeableView.getTranslationX() + deltaX;
        final float move = Math.abs(currentX);

        boolean inDeleteOrStarDirection = (rtl && currentX > 0) || (!rtl && currentX < 0);
        boolean inMarkReadDirection = (rtl && currentX < 0) || (!rtl && currentX > 0);
        if (inDeleteOrStarDirection) {// 进行删除或星标
            markDeleteView.setVisibility(View.VISIBLE);
            markStarGrayView.setVisibility(View.VISIBLE);
            // The open distance is clamped to the folder's limit: in LTR with a 360 px star limit,
            // -340 plus a -50 delta is -390 and is held at -360.
            if (supportStarOperation()) {
                if (rtl && currentX > SUPPORT_STAR_MAX_OFFSET) {
                    swipeableView.setTranslationX(SUPPORT_STAR_MAX_OFFSET);
                } else if (!rtl && currentX < -SUPPORT_STAR_MAX_OFFSET) {
                    swipeableView.setTranslationX(-SUPPORT_STAR_MAX_OFFSET);
                } else {
                    swipeableView.setTranslationX(currentX);
                }
            } else {
                if (rtl && currentX > SUPPORT_DELETE_MAX_OFFSET) {
                    swipeableView.setTranslationX(SUPPORT_DELETE_MAX_OFFSET);
                } else if (!rtl && currentX < -SUPPORT_DELETE_MAX_OFFSET) {
                    swipeableView.setTranslationX(-SUPPORT_DELETE_MAX_OFFSET);
                } else {
                    swipeableView.setTranslationX(currentX);
                }
            }
        } else if (inMarkReadDirection) {
            // In folders without swipe-read the content does not move toward this side at all.
            if (!supportReadOperation()) return;
            markStarGrayView.setVisibility(View.INVISIBLE);
            markDeleteView.setVisibility(View.INVISIBLE);
            boolean isRead = swipeableView.isReaded();
            // Below the threshold the background and label follow the row's current read flag; at
            // or past it they switch to the other pair and operation 2 is armed. With a 300 px
            // threshold, 200 px keeps the current pair and 320 px flips it.
            if (move < MAX_MARK_READ_DIMEN) {
                backgroundView.setBackgroundColor(isRead ? READ_BACKGROUND_COLOR : UNREAD_BACKGROUND_COLOR);
                markReadTextView.setText(isRead ? READ_TEXT : UNREAD_TEXT);
            } else {
                backgroundView.setBackgroundColor(isRead ? UNREAD_BACKGROUND_COLOR : READ_BACKGROUND_COLOR);
                markReadTextView.setText(isRead ? UNREAD_TEXT : READ_TEXT);
            }
            if (move < MAX_MARK_READ_DIMEN) {
                this.mOperationType = 0;
            } else {
                this.mOperationType = 2;
            }
            // The read side has no clamp, so the content follows the finger any distance.
            swipeableView.setTranslationX(currentX);
        }
    }

    /**
     * Springs the view's X and Y scale together from startValue to finalValue; mIsSpringAnimating
     * is true from start until either axis ends.
     */
    private void springAnimateView(TextView mMarkReadTextView, float startValue, float finalValue) {
        // Animate the scale to finalValue using a spring.
        SpringAnimation scaleX =
                new SpringAnimation(mMarkReadTextView, DynamicAnimation.SCALE_X, finalValue);
        scaleX.getSpring().setStiffness(381f);
        scaleX.getSpring().setDampingRatio(0.38f);
        scaleX.setStartVelocity(0);
        scaleX.setStartValue(startValue);
        scaleX.setMinValue(0f);
        // A damping ratio below 1 overshoots, so the upper bound is the larger endpoint to keep
        // the scale from passing it; 0 is the floor.
        scaleX.setMaxValue(finalValue > startValue ? finalValue : startValue);
        scaleX.addEndListener(new DynamicAnimation.OnAnimationEndListener() {
            @Override
            public void onAnimationEnd(DynamicAnimation dynamicAnimation, boolean canceled, float value, float velocity) {
                mIsSpringAnimating = false;
            }
        });


        SpringAnimation scaleY =
                new SpringAnimation(mMarkReadTextView, DynamicAnimation.SCALE_Y, finalValue);
        scaleY.getSpring().setStiffness(381f);
        scaleY.getSpring().setDampingRatio(0.38f);
        scaleY.setStartVelocity(0);
        scaleY.setStartValue(startValue);
        scaleY.setMinValue(0f);
        scaleY.setMaxValue(finalValue > startValue ? finalValue : startValue);
        scaleY.addEndListener(new DynamicAnimation.OnAnimationEndListener() {
            @Override
            public void onAnimationEnd(DynamicAnimation dynamicAnimation, boolean canceled, float value, float velocity) {
                mIsSpringAnimating = false;
            }
        });

        scaleX.start();
        scaleY.start();
        mIsSpringAnimating = true;
    }

    private void showStar(ConversationItemView targetView, TextView markStarTextView) {
        final ConversationItemView contentView = targetView;
        if (markStarTextView.getVisibility() == View.VISIBLE) return;

        markStarTextView.setVisibility(View.VISIBLE);
        boolean wasStar = contentView.getConversation().starred;
    }

    private void resetState() {
        if (mTargetView != null) {
            mTargetView.getMarkReadView();
            // At drag start the background returns to the read colour, replacing one left from an
            // earlier read-side swipe of this row.
            mTargetView.getBackgroundView().setBackgroundColor(READ_BACKGROUND_COLOR);
        }
    }

    private ObjectAnimator createTranslationAnimation(View view, float from, float to) {
        return ObjectAnimator.ofFloat(view, "translationX", from, to);
    }

    /**
     * Duration is the time to cover the remaining distance at the lift speed, capped at
     * MAX_ESCAPE_ANIMATION_DURATION: 120 px left at 1500 px/s gives 80 ms. Zero velocity uses the
     * default duration and avoids dividing by zero.
     */
    private int determineDuration(View view, float targetValue, float velocity) {
        if (velocity != 0) {
            return Math.min(MAX_ESCAPE_ANIMATION_DURATION, (int) (Math.abs(targetValue - view.getTranslationX()) * 1000f / Math.abs(velocity)));
        }
        return DEFAULT_ESCAPE_ANIMATION_DURATION;
    }

}
