/*
 * Handles horizontal swipes on conversation rows of a RecyclerView. onInterceptTouchEvent watches
 * each gesture and claims it once horizontal movement beats both vertical movement and the touch
 * slop; onTouchEvent then slides the row's inner item view by each move's delta. On release,
 * onActionUp picks a resting offset and a duration, and snapOrDismissTarget animates there. Its
 * listeners either wire the star and delete buttons exposed by an open row or report the chosen
 * operation to the ItemTouchConsumer host. The target row, drag flag, pointer positions and
 * mOperationType are shared between the touch callbacks and those animation listeners, so every
 * settle depends on the state the last gesture left behind.
 */
package com.norvavio.multiwindow.main.ui.list;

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

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.email.R;
import com.velberia.email.Preferences;
import com.velberia.email.provider.Utilities;
import com.velberia.log.utils.LogUtils;
import com.email.sdk.api.Conversation;
import com.email.sdk.api.Folder2;

/**
 * {@link RecyclerView.OnItemTouchListener} that handles horizontal swipe gestures
 * on conversation items.
 */
public class ItemTouchHelper extends GestureDetector.SimpleOnGestureListener
        implements RecyclerView.OnItemTouchListener {
    public static final String TAG = "ItemTouchEventDelegate";

    /**
     * Minimum horizontal travel, in pixels, before a drag can start.
     */
    private final int mTouchSlop;
    private final int SUPPORT_DELETE_MARGIN_OFFSET;
    /**
     * Open offset when only delete is exposed: the end margin plus one button width.
     */
    private final int SUPPORT_DELETE_MAX_OFFSET;
    private final int SUPPORT_STAR_MAX_OFFSET;
    /**
     * Distance a right swipe must reach before release reports the read toggle instead of a plain
     * snap back.
     */
    private final int PX370;
    private final int MAX_ESCAPE_ANIMATION_DURATION; // milliseconds
    private final int DEFAULT_ESCAPE_ANIMATION_DURATION; // milliseconds
    private final int SWIPE_ESCAPE_VELOCITY;
    /**
     * Scaled by mDensityScale in onActionUp to cap the measured release velocity in px/s.
     */
    private final int MAX_DISMISS_VELOCITY; // dp/sec
    private final int READ_BACKGROUND_COLOR;
    private final int UNREAD_BACKGROUND_COLOR;
    /** The scale of the screen density. */
    private float mDensityScale;
    /**
     * Obtained on the first event seen and only cleared in resetSwipe, so one tracker is reused
     * across gestures.
     */
    private VelocityTracker mVelocityTracker;
    private GestureDetector mDetector;
    /**
     * Only one settle animation is kept; snapOrDismissTarget cancels the previous set before
     * starting a new one.
     */
    private AnimatorSet mAnimatorSet;
    private ItemTouchConsumer mAdapterHost;
    /**
     * Row under the finger for the current gesture; stays null until a move finds a swipeable
     * child, and is cleared on down, up and cancel.
     */
    private SwipeableConversationItemView mTargetView;
    /**
     * Row dragged in the previous gesture, kept so it can be slid closed when a different row
     * starts being dragged.
     */
    private SwipeableConversationItemView lastTargetView;
    /**
     * Returned from onInterceptTouchEvent; once true, RecyclerView routes the rest of the gesture
     * to onTouchEvent.
     */
    private boolean mIsDragging;
    private int mActivePointerId;
    /**
     * Initial positions feed the slop check, last positions feed the per-move delta in
     * onTouchEvent.
     */
    private int mInitialTouchY;
    private int mInitialTouchX;
    private int mLastTouchX;
    private int mLastTouchY;
    private RecyclerView mRecyclerView;
    /**
     * Set by performSwipe on right swipes and by the star and delete click listeners, then read
     * and cleared by snapOrDismissTarget when a non-max settle starts.
     */
    private int mOperationType;
    /**
     * Read once here, so a change to the preference only takes effect for a newly built helper.
     */
    private boolean isNeedShowDeleteDialog;

    public void attachToRecyclerView(RecyclerView recyclerView) {
        // Removing before adding keeps this listener from being registered twice on the same
        // RecyclerView.
        if (mRecyclerView == recyclerView) {
            return;  // nothing to do
        }
        mRecyclerView = recyclerView;
        mRecyclerView.removeOnItemTouchListener(this);
        mRecyclerView.addOnItemTouchListener(this);
    }

    public ItemTouchHelper(ItemTouchConsumer hoster) {
        this.mAdapterHost = hoster;
        Context ctx = hoster.getContext();
        isNeedShowDeleteDialog = Preferences.getPreferences(ctx.getApplicationContext()).isOpenDeleteMessage();
        final ViewConfiguration configuration = ViewConfiguration.get(ctx);
        mTouchSlop = configuration.getScaledTouchSlop();
        mDetector = new GestureDetector(ctx, this);
        final Resources res = ctx.getResources();
        SUPPORT_DELETE_MARGIN_OFFSET = res.getDimensionPixelOffset(R.dimen.conversation_delete_star_margin_end);
        SUPPORT_DELETE_MAX_OFFSET = SUPPORT_DELETE_MARGIN_OFFSET +
                res.getDimensionPixelOffset(R.dimen.conversation_delete_star_width);
        // Margin plus two button widths, e.g. margin 16 and width 80 give a delete offset of 96
        // and a star offset of 176.
        SUPPORT_STAR_MAX_OFFSET = SUPPORT_DELETE_MAX_OFFSET * 2 - SUPPORT_DELETE_MARGIN_OFFSET;

        PX370 = res.getDimensionPixelOffset(R.dimen.swipe_px_370);
        mDensityScale = res.getDisplayMetrics().density;
        MAX_ESCAPE_ANIMATION_DURATION = res.getInteger(R.integer.max_escape_animation_duration);
        DEFAULT_ESCAPE_ANIMATION_DURATION = res.getInteger(R.integer.escape_animation_duration);
        SWIPE_ESCAPE_VELOCITY = res.getInteger(R.integer.swipe_escape_velocity);
        MAX_DISMISS_VELOCITY = res.getInteger(R.integer.max_dismiss_velocity);
        READ_BACKGROUND_COLOR = ContextCompat.getColor(ctx, R.color.conversation_item_read);
        UNREAD_BACKGROUND_COLOR = ContextCompat.getColor(ctx, R.color.conversation_item_unread);
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent ev) {
        // No swipe handling while in CAB mode.
        if (mAdapterHost.isInCabMode()) {
            return false;
        }
        // The detector and velocity tracker get every event here and again in onTouchEvent, so the
        // release velocity covers the whole gesture.
        mDetector.onTouchEvent(ev);
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        final int action = ev.getActionMasked();
        final int actionIndex = ev.getActionIndex();

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                mActivePointerId = ev.getPointerId(0);
                // Adding 0.5 before truncating rounds a non-negative coordinate to the nearest
                // pixel, e.g. 10.6 becomes 11.
                mInitialTouchX = mLastTouchX = (int) (ev.getX() + 0.5f);
                mInitialTouchY = mLastTouchY = (int) (ev.getY() + 0.5f);
                // Clearing the target lets findTargetItemView pick the row under this new gesture
                // rather than a stale one.
                mTargetView = null;
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                onPointerUp(ev);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                final int index = ev.findPointerIndex(mActivePointerId);
                // The active pointer may be missing from this event; the gesture is then ignored
                // rather than read from a wrong index.
                if (index < 0 || index >= ev.getPointerCount()) {
                    // we are in a invalid state, stop doing anything
                    break;
                }

                final int x = (int) (ev.getX(index) + 0.5f);
                final int y = (int) (ev.getY(index) + 0.5f);
                int dx = x - mInitialTouchX;
                int dy = y - mInitialTouchY;
                // Drags start only while the list is idle, so a fling or scroll in progress never
                // turns into a swipe.
                if (!mIsDragging && rv.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    findTargetItemView(rv, x, y);
                    // Horizontal travel must dominate and pass the slop, e.g. dx 20, dy 5 and slop
                    // 8 start a drag, while dx 20 and dy 25 do not.
                    if (Math.abs(dx) > Math.abs(dy) && Math.abs(dx) > mTouchSlop && mTargetView != null) {
                        mIsDragging = true;
                        mRecyclerView.requestDisallowInterceptTouchEvent(true);
                        // Moving the last position to here makes the first delta in onTouchEvent
                        // start from this point, so the slop distance is not applied as a jump.
                        mLastTouchX = x;
                        mLastTouchY = y;
                    }
                }

                // 复位上一个被滑动且未归位的条目
                if (mIsDragging) {
                    // A row left open by an earlier gesture is slid back over 100 ms once a
                    // different row is dragged.
                    if(lastTargetView!=null && lastTargetView!=mTargetView){
                        SwipeableConversationItemView cacheView = lastTargetView;
                        lastTargetView = null;
                        final ConversationItemView item = cacheView.getSwipeableItemView();
                        if(item.getTranslationX() !=0){
                            resetView(cacheView,0,100,false);
                        }
                    }
                    // Cleared even when the same row is dragged again, so that row is not reset
                    // later by another drag.
                    lastTargetView = null;
                }
                break;
            }

            // Up and cancel arrive here only while no drag has started; afterwards they go to
            // onTouchEvent.
            case MotionEvent.ACTION_CANCEL:
                resetSwipe();
                break;

            case MotionEvent.ACTION_UP:
                resetSwipe();
                break;

            case MotionEvent.ACTION_POINTER_DOWN: {
                // A new finger becomes the active pointer and resets the origin, so drag checks
                // measure from where it landed.
                mActivePointerId = ev.getPointerId(actionIndex);
                mInitialTouchX = mLastTouchX = (int) (ev.getX(actionIndex) + 0.5f);
                mInitialTouchY = mLastTouchY = (int) (ev.getY(actionIndex) + 0.5f);
                break;
            }
        }

        return mIsDragging;
    }

    private void onPointerUp(MotionEvent e) {
        final int actionIndex = e.getActionIndex();
        // If the lifted finger was active, the other of the first two pointers takes over and the
        // origins move to it, avoiding a jump in the next delta.
        if (e.getPointerId(actionIndex) == mActivePointerId) {
            // Pick a new pointer to pick up the slack.
            final int newIndex = actionIndex == 0 ? 1 : 0;
            mActivePointerId = e.getPointerId(newIndex);
            mInitialTouchX = mLastTouchX = (int) (e.getX(newIndex) + 0.5f);
            mInitialTouchY = mLastTouchY = (int) (e.getY(newIndex) + 0.5f);
        }
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent ev) {
        mDetector.onTouchEvent(ev);
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        final int action = ev.getActionMasked();
        final int actionIndex = ev.getActionIndex();

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                mActivePointerId = ev.getPointerId(0);
                mInitialTouchX = mLastTouchX = (int) (ev.getX() + 0.5f);
                mInitialTouchY = mLastTouchY = (int) (ev.getY() + 0.5f);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                final int index = ev.findPointerIndex(mActivePointerId);
                if (index < 0) {
                    LogUtils.e(TAG, "Error processing scroll; pointer index for id "
                            + mActivePointerId + " not found. Did any MotionEvents get skipped?", new Object[0]);
                    return;
                }

                final int x = (int) (ev.getX(index) + 0.5f);
                final int y = (int) (ev.getY(index) + 0.5f);
                // The delta is incremental from the last move, e.g. last x 100 and x 92 give dx
                // -8, shifting the row 8 px left.
                int dx = x - mLastTouchX;

                if (mIsDragging) {
                    swipeItemView(mTargetView, dx);
                    mLastTouchX = x;
                    mLastTouchY = y;
                }
                break;
            }

            case MotionEvent.ACTION_POINTER_DOWN: {
                mActivePointerId = ev.getPointerId(actionIndex);
                mInitialTouchX = mLastTouchX = (int) (ev.getX(actionIndex) + 0.5f);
                mInitialTouchY = mLastTouchY = (int) (ev.getY(actionIndex) + 0.5f);
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                onPointerUp(ev);
                break;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // A settle runs only for a real drag; resetSwipe then records the row as
                // lastTargetView before clearing the target.
                if (mIsDragging && mTargetView != null) {
                   onActionUp();
                }
                resetSwipe();
                break;
        }
    }

    private void onActionUp() {
        if (mTargetView == null) {
            return;
        }
        boolean isRTL = Utilities.isLayoutDirectionRTL(mTargetView);
        final float X = mTargetView.getSwipeableItemView().getTranslationX();
        // Dismissing means the row was moved toward the start edge (left in LTR, right in RTL),
        // the direction that exposes star and delete.
        final boolean dismissing =
                (isRTL && X > 0)
                        || (!isRTL && X < 0);

        final float maxVelocity = MAX_DISMISS_VELOCITY * mDensityScale;
        // Velocity is computed in px/s and clamped to the density-scaled maximum before it sets
        // the duration.
        mVelocityTracker.computeCurrentVelocity(1000 /* px / sec */, maxVelocity);
        final float xVel = mVelocityTracker.getXVelocity(mActivePointerId);
        final float newTranslation;
        if (dismissing) {
            if (!isRTL) {
                //是否支持星星操作
                if (supportStarOperation()) {
                    // The row snaps fully open only past 70% of the open offset, e.g. with an
                    // offset of 176 the limit is 123.2, so -130 opens to -176 and -100 closes to
                    // 0.
                    newTranslation = X < -SUPPORT_STAR_MAX_OFFSET * 0.7 ? -SUPPORT_STAR_MAX_OFFSET : 0;
                } else {
                    newTranslation = X < -SUPPORT_DELETE_MAX_OFFSET * 0.7 ? -SUPPORT_DELETE_MAX_OFFSET : 0;
                }
            } else {
                if (supportStarOperation()) {
                    newTranslation = X > SUPPORT_STAR_MAX_OFFSET * 0.7 ? SUPPORT_STAR_MAX_OFFSET : 0;
                } else {
                    newTranslation = X > SUPPORT_DELETE_MAX_OFFSET * 0.7 ? SUPPORT_DELETE_MAX_OFFSET : 0;
                }
            }
        } else {
            // A right swipe always settles back to zero; any read toggle is reported through
            // mOperationType by the settle listener.
            newTranslation = 0;
        }

        final int duration = determineDuration(mTargetView.getSwipeableItemView(), newTranslation, xVel);

        if (dismissing == false) {
            // maxMode is false here, so the settle takes the reporting branch and forwards any
            // pending operation.
            snapOrDismissTarget(mTargetView, newTranslation, duration, false);
        } else {
            snapOrDismissTarget(mTargetView, newTranslation, duration, true);
        }
    }

    /**
     * Animates the item's translation to {@code newTranslation}.
     */
    private void resetView(final SwipeableConversationItemView animView,
                           final float newTranslation, int duration, final boolean maxMode) {
        if (animView == null) {
            return;
        }
        final ConversationItemView translationTarget = animView.getSwipeableItemView();
        final ObjectAnimator anim;
        anim = ObjectAnimator.ofFloat(translationTarget, "translationX",
                translationTarget.getTranslationX(), newTranslation);
        anim.setDuration(duration);
        anim.start();
        // The buttons are unwired as the slide starts, not when it ends.
        unwireButtons(animView);
    }

    private void snapOrDismissTarget(final SwipeableConversationItemView animView,
                                     final float newTranslation, int duration, final boolean maxMode) {
        // The height delegate wraps the current target when there is one; the collapse only plays
        // for a delete without a dialog.
        ViewDelegate delegate = mTargetView == null ? new ViewDelegate(animView) : new ViewDelegate(mTargetView);
        ObjectAnimator disMiss = ObjectAnimator.ofFloat(delegate, "height", 1f, 0f);
        disMiss.setDuration(duration);
        // Symmetric ease-in-out curve for the collapse.
        disMiss.setInterpolator(new PathInterpolator(0.42f, 0.0f, 0.58f, 1f));
        final ConversationItemView translationTarget = animView.getSwipeableItemView();
        final ObjectAnimator anim;
        anim = ObjectAnimator.ofFloat(translationTarget, "translationX", translationTarget.getTranslationX(),
                newTranslation);
        anim.setDuration(duration);
        if (mAnimatorSet != null) {
            // Cancelling a running Animator also runs its onAnimationEnd listeners, so a cancelled
            // settle still wires buttons or reports its operation.
            mAnimatorSet.cancel();
        }
        mAnimatorSet = new AnimatorSet();
        // delete without confirmation dialog: collapse the item after sliding it back
        if (mOperationType == 1 && !isNeedShowDeleteDialog) {
            mAnimatorSet.playSequentially(anim, disMiss);
        } else {
            mAnimatorSet.play(anim);
        }
        if (maxMode) {
            float newX = Math.abs(newTranslation);
            // Buttons are wired only when the row comes to rest exactly at an open offset; a
            // maxMode settle back to zero unwires them instead.
            boolean needUiSuspend = (newX == SUPPORT_DELETE_MAX_OFFSET || newX == SUPPORT_STAR_MAX_OFFSET);
            mAnimatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (needUiSuspend) {
                        Conversation conversation = animView.getConversation();
                        if (conversation != null) {
                            // The star button's description follows the conversation's current
                            // starred state.
                            String addStar = animView.getContext().getString(R.string.add_star);
                            String type = conversation.isStarred()
                                    ? animView.getContext().getString(R.string.remove_star) : addStar;
                            animView.getMarkStarView().setContentDescription(type);
                        }
                        setStartAndDeleteBtnAccessibility(animView, true);
                        // Each listener removes itself before acting so a second tap cannot repeat
                        // the operation, then closes the row with maxMode false so the operation
                        // is reported.
                        animView.getMarkStarView().setOnClickListener((View v) -> {
                            animView.getMarkStarView().setOnClickListener(null);
                            mOperationType = 3; // star
                            snapOrDismissTarget(animView, 0, DEFAULT_ESCAPE_ANIMATION_DURATION, false);
                        });
                        animView.getTvMarkDelete().setOnClickListener((View v) -> {
                            animView.getTvMarkDelete().setOnClickListener(null);
                            mOperationType = 1; // delete
                            snapOrDismissTarget(animView, 0, DEFAULT_ESCAPE_ANIMATION_DURATION, false);
                        });
                    } else {
                        unwireButtons(animView);
                    }
                }
            });
        } else {
            // The operation is captured and reset when the settle starts, so a later settle does
            // not report it again.
            final int operationType = mOperationType;
            mOperationType = 0;
            mAnimatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // 0 means a plain snap back with nothing to report. 1 is delete, 2 is the read
                    // toggle and 3 is star. The value was reset when this settle began, so each
                    // operation reaches onSwiped once.
                    if (operationType != 0) {
                        // The host receives the inner item view and the operation code once the
                        // slide, and any collapse, has finished.
                        mAdapterHost.onSwiped(translationTarget, operationType);
                        setStartAndDeleteBtnAccessibility(animView, false);
                    }
                }
            });
        }
        mAnimatorSet.start();
    }

    /**
     * Clears the star and delete button listeners and hides both buttons from accessibility.
     */
    private void unwireButtons(SwipeableConversationItemView animView) {
        animView.getMarkStarView().setOnClickListener(null);
        animView.getTvMarkDelete().setOnClickListener(null);
        setStartAndDeleteBtnAccessibility(animView, false);
    }

    private void setStartAndDeleteBtnAccessibility(SwipeableConversationItemView animView, boolean markDelete) {
        // Both buttons share one accessibility state: reachable while the row is open, hidden
        // otherwise.
        int accessibility = markDelete ? View.IMPORTANT_FOR_ACCESSIBILITY_YES : View.IMPORTANT_FOR_ACCESSIBILITY_NO;
        animView.getMarkStarView().setImportantForAccessibility(accessibility);
        animView.getTvMarkDelete().setImportantForAccessibility(accessibility);
    }

    private void resetSwipe() {
        // Only a real drag records lastTargetView; a tap or vertical scroll leaves the previous
        // open row in place.
        if (mIsDragging && mTargetView != null) {
            lastTargetView = mTargetView;
        }
        mIsDragging = false;
        mTargetView = null;
        if (mVelocityTracker != null) {
            // Clearing instead of recycling keeps the tracker for the next gesture.
            mVelocityTracker.clear();
        }
    }

    /**
     * 判断是否支持已读操作
     */
    private boolean supportReadOperation(){
        Folder2 folder = mAdapterHost.getFolder();
        // With no folder, right swipes never move the row.
        return folder != null && folder.isSupportSwipeRead();
    }

    /**
     * 判断是否支持星标操作
     */
    private boolean supportStarOperation(){
        Folder2 folder = mAdapterHost.getFolder();
        return folder != null && folder.isSupportSwipeStar();
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    private void findTargetItemView(RecyclerView rv, float x, float y) {
        // The lookup runs only while no target is set, so the row found first stays fixed for the
        // gesture; a non-swipeable child leaves it null and no drag starts.
        if (mTargetView == null) {
            final View childView = rv.findChildViewUnder(x, y);
            if (childView instanceof SwipeableConversationItemView) {
                mTargetView = (SwipeableConversationItemView) childView;
            }
        }
    }

    private void swipeItemView(View view, float dx) {
        // Views of other types, including null, are ignored.
        if (view instanceof SwipeableConversationItemView) {
            final SwipeableConversationItemView swipeableConvItemView = (SwipeableConversationItemView) view;
            boolean isRTL = Utilities.isLayoutDirectionRTL(swipeableConvItemView);
            performSwipe(swipeableConvItemView.getSwipeableItemView(), isRTL, dx,
                    swipeableConvItemView.getMarkReadView(),
                    swipeableConvItemView.getMarkStarView(),
                    swipeableConvItemView.getMarkStarViewBack(),
                    swipeableConvItemView.getMarkDeleteView(),
                    swipeableConvItemView.getBackgroundView());
        }
    }

    private void performSwipe(final ConversationItemView view, boolean isRTL, float dx,
                              ImageView markReadView, ImageView markStarView,
                              View markStarViewBack, View markDelete, View backgroundView) {
        // The delta is added to the current offset, e.g. -170 plus -10 gives -180.
        final float newTranslation = view.getTranslationX() + dx;
        float X = Math.abs(newTranslation);
        //左滑
        boolean swipeLeft = (isRTL && newTranslation > 0)
                || (!isRTL && newTranslation < 0);
        //右滑
        boolean swipeRight = (isRTL && newTranslation < 0)
                || (!isRTL && newTranslation > 0);

        if (swipeLeft) {
            // Start-edge swipes show the delete and star backing views and hide the read icon.
            markDelete.setVisibility(View.VISIBLE);
            markStarViewBack.setVisibility(View.VISIBLE);
            markReadView.setVisibility(View.INVISIBLE);

            if (supportStarOperation()) {
                if (isRTL) {
                    if (newTranslation > SUPPORT_STAR_MAX_OFFSET) {
                        view.setTranslationX(SUPPORT_STAR_MAX_OFFSET);
                        return;
                    }
                } else {
                    // Offsets past the open limit are clamped, so -180 with a star offset of 176
                    // becomes -176 and the method returns.
                    if (newTranslation < -SUPPORT_STAR_MAX_OFFSET) {
                        view.setTranslationX(-SUPPORT_STAR_MAX_OFFSET);
                        return;
                    }
                }
            } else {
                if (isRTL) {
                    if (newTranslation > SUPPORT_DELETE_MAX_OFFSET) {
                        view.setTranslationX(SUPPORT_DELETE_MAX_OFFSET);
                        return;
                    }
                } else {
                    if (newTranslation < -SUPPORT_DELETE_MAX_OFFSET) {
                        view.setTranslationX(-SUPPORT_DELETE_MAX_OFFSET);
                        return;
                    }
                }
            }
            view.setTranslationX(newTranslation);
        } else if (swipeRight) {
            // Folders without swipe-read leave the row unmoved in this direction.
            if (!supportReadOperation()) {
                return;
            }
            markReadView.setVisibility(View.VISIBLE);
            markStarViewBack.setVisibility(View.INVISIBLE);
            markDelete.setVisibility(View.INVISIBLE);
            boolean isRead = view.isRead();
            // The icon flips as the swipe crosses PX370, matching the toggle that release would
            // then report.
            if (X < PX370) {
                markReadView.setImageResource(isRead ? R.drawable.ic_slide_read : R.drawable.ic_slide_unread);
            } else {
                markReadView.setImageResource(isRead ? R.drawable.ic_slide_unread : R.drawable.ic_slide_read);
            }
            // beyond the threshold, releasing toggles the read state
            if (X < PX370) {
                // Updated on every move, so the offset at the last move before release decides
                // whether the toggle is reported.
                mOperationType = 0;
            } else {
                mOperationType = 2;
            }
            view.setTranslationX(newTranslation);
        }
    }

    private void resetState() {
        if (mTargetView != null) {
            // Paints the target's background with the read color.
            mTargetView.getBackgroundView().setBackgroundColor(READ_BACKGROUND_COLOR);
        }
    }

    /**
     * Determine the amount of time that this animation should take to complete. The calculation is
     * designed to keep a uniform velocity for different animation types.
     *
     * @param view     - the view that is animating
     * @param newPos   - the new translation x for this animation
     * @param velocity - the velocity of this animation, if applicable
     * @return the duration for this animation
     */
    private int determineDuration(View view, float newPos, float velocity) {
        // Duration is distance over speed, e.g. 176 px at 1000 px/s gives 176 ms, capped at the
        // maximum; a zero velocity uses the default, and no distance gives 0 ms.
        if (velocity != 0) {
            final int duration = (int) (1000f /* ms / s */
                    * Math.abs(newPos - view.getTranslationX()) / Math.abs(velocity));
            return Math.min(MAX_ESCAPE_ANIMATION_DURATION, duration);
        }
        return DEFAULT_ESCAPE_ANIMATION_DURATION;
    }

    /**
     * ObjectAnimator drives the "height" property through setHeight, scaling the row's measured
     * height by a 1-to-0 fraction.
     */
    public static class ViewDelegate {
        private View target;
        private int defaultHeight = -1;

        public ViewDelegate(View target) {
            this.target = target;
            if (target.getMeasuredHeight() == 0) {
                // measure(0, 0) passes UNSPECIFIED specs, so an unmeasured view still gets a
                // natural height to scale.
                target.measure(0, 0);
            }
            defaultHeight = target.getMeasuredHeight();
        }

        public void setHeight(float height) {
            ViewGroup.LayoutParams lp = target.getLayoutParams();
            if (lp != null) {
                // The layout height is the fraction of the starting height, e.g. 200 at 0.5 gives
                // 100.
                lp.height = (int) (defaultHeight * height);
            }
            target.requestLayout();
        }
    }

}
