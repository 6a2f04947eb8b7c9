/*
 * Adds horizontal swiping to the rows of an attachment list whose adapter is an
 * AttachmentManagerCursorAdapter in mode 0. dispatchTouchEvent sees each event first. On down it
 * finds the touched row's ViewHolder, caches its views, springs back the previously swiped row and
 * notes the starting translation; on up it turns plain taps on the to-mail button or save icon
 * into adapter calls. onTouchEvent then drags the row's attachment container, maps the offset to a
 * zone through getMovingPosition, and on release animates to that zone's rest position. The end or
 * cancel of each animation applies an ItemEventState state, which sets the row's visibilities and
 * its holder state.
 */
package com.velberia.email.mail.attachment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.email.R;
import com.android.email.providers.Attachment;
import com.velberia.log.utils.LogUtils;

class FlingListView extends ListView {
    /**
     * Zone codes returned by getMovingPosition and consumed by drawAttachmentItem and
     * animateAttachmentItem; DELETE, LEFT and TO_MAIL are left-swipe zones, and
     * UI_POSITION_UNKNOWN marks an offset in a direction the swipe mask disables.
     */
    public final static int UI_POSITION_DELETE = -1;

    public final static int UI_POSITION_0 = 0;

    public final static int UI_POSITION_MAIL_HEAD = 1;

    public final static int UI_POSITION_MAIL_CONTENT = 2;

    public final static int UI_POSITION_MAIL = 3;

    public final static int UI_POSITION_MAIL_ATTACHMENT = 4;

    /**
     * Direction bits tested against mSwipeMask; SWIPE_BIT_ALL is -1, so every bit is set and an
     * AND with it is non-zero for any non-empty mask.
     */
    private final static int SWIPE_BIT_NONE = 0;

    private final static int SWIPE_BIT_LEFT = 1;

    private final static int SWIPE_BIT_RIGHT = 2;

    private final static int SWIPE_BIT_ALL = -1;

    public final static int UI_POSITION_LEFT = -2;

    public final static int UI_POSITION_UNKNOWN = -3;

    public final static int UI_POSITION_TO_MAIL = -4;

    private static final String TAG = "FlingListView";

    /**
     * Row last released after a swipe; the next down on a different row, or clearState, animates
     * it back to rest and drops the reference.
     */
    private FrameLayout lastFrameLayout = null;

    private ViewHolder mViewHolder;

    private FrameLayout mFrameLayout;

    private ListAdapter mAdapter;

    /**
     * Object whose state changes the animations apply; a fresh instance is made on each down.
     */
    private ItemEventState mItemState = new ItemEventState();

    /**
     * Down coordinates in list space; onTouchEvent measures drag distance as mDownX minus the
     * current x, so a leftward drag gives a positive delta.
     */
    private int mDownX;

    private int mDownY;

    /**
     * Set once a move goes past the touch slop horizontally while staying within it vertically;
     * only then does onTouchEvent drag the row.
     */
    private boolean mSlideOnAttachment = false;

    /**
     * Enabled swipe directions as SWIPE_BIT_* flags; with only the left bit set, rightward offsets
     * are clamped to zero and right zones map to UI_POSITION_UNKNOWN.
     */
    private int mSwipeMask = SWIPE_BIT_LEFT;

    /**
     * Left-swipe rest distance in pixels from a dimension resource, also the boundary between
     * zones in getMovingPosition.
     */
    private float mSwipeThrehold;

    private View mAttachmentContainer;

    private View mMail;

    private View mToMail;

    private ViewGroup mMailContent;

    private View mDeletePlaceHolder;

    /**
     * Adapter position under the down point, or AdapterView.INVALID_POSITION when the down missed
     * every row.
     */
    private int mCurItemPos;

    /**
     * Container translation captured at down; each move sets the translation relative to it, so a
     * drag continues from where the row rested.
     */
    private float mTranslationX;

    private int mTouchSlop;

    /**
     * Most recent animation started by animateView; earlier ones keep running but are no longer
     * reachable through this field.
     */
    ObjectAnimator mAnimator;

    /**
     * Set when a move goes past the slop on either axis; a true value keeps the up from being
     * treated as a tap on the to-mail button or save icon.
     */
    private boolean mSlideOnAttachmentOutBorder;

    /**
     * Returns the adapter's mode, or -1 for any other adapter or none, and refreshes mAdapter,
     * which the tap handling on up reads.
     */
    private int getAdapterMode() {
        int mode = -1;
        mAdapter = this.getAdapter();
        if (mAdapter != null && mAdapter instanceof AttachmentManagerCursorAdapter) {
            mode = ((AttachmentManagerCursorAdapter) mAdapter).getMode();
        }
        return mode;
    }

    /**
     * Sends the list a copy of the event turned into a cancel so it drops its pressed row and
     * fires no item click for this gesture; the copy is recycled afterwards.
     */
    private void cancelListPress(MotionEvent ev) {
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
    }

    public void clearState() {
        LogUtils.d(TAG, "clear last item view");
        if (lastFrameLayout != null) {
            animateLastView(lastFrameLayout);
            lastFrameLayout = null;
        }
    }

    /**
     * Animates a previously swiped row back to translation 0. A row in STATE_MAILCONTENT starts
     * from the container's width, its position shifted fully right, and the container is made
     * visible first because that state hides it. The holder is marked STATE_ATTACHMENT at once,
     * before the animation's end applies its own target state.
     */
    private void animateLastView(View v) {
        LogUtils.d(TAG, "animateLastView");
        ViewHolder vh = (ViewHolder) v.getTag();
        final View attachmentContainer = vh.attachmentContainer;
        attachmentContainer.setVisibility(View.VISIBLE);
        if (vh.state == ItemEventState.STATE_ATTACHMENT
                || vh.state == ItemEventState.STATE_ATTACHMENT_DELETE) {
            animateView(attachmentContainer.getTranslationX(), 0,
                    vh, mItemState, ItemEventState.STATE_ATTACHMENT);

        } else if (vh.state == ItemEventState.STATE_MAILCONTENT) {
            animateView(attachmentContainer.getWidth(), 0,
                    vh, mItemState, ItemEventState.STATE_ATTACHMENT);
        } else if (vh.state == ItemEventState.STATE_MAIL) {
            animateView(attachmentContainer.getTranslationX(), 0,
                    vh, mItemState, ItemEventState.STATE_ATTACHMENT_DELETE);
        } else {
            LogUtils.d(TAG, "unknown last view stable state:" + vh.state);
        }
        vh.state = ItemEventState.STATE_ATTACHMENT;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Swiping only applies when the adapter is an AttachmentManagerCursorAdapter in mode 0; any
        // other adapter yields -1. SWIPE_BIT_ALL is -1, so the mask test fails only when
        // mSwipeMask is SWIPE_BIT_NONE.
        if (getAdapterMode() != 0
                || (mSwipeMask & SWIPE_BIT_ALL) == 0) {
            return super.dispatchTouchEvent(ev);
        }
        // Unless a tap is consumed on up, every event still reaches super.dispatchTouchEvent; this
        // switch only records gesture data that onTouchEvent reads.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = (int) ev.getX();
                mDownY = (int) ev.getY();
                mSlideOnAttachment = false;
                mCurItemPos = this.pointToPosition(mDownX, mDownY);
                if (mCurItemPos == AdapterView.INVALID_POSITION) {
                    LogUtils.d(TAG, "mCurItemPos invalid ");
                    return super.dispatchTouchEvent(ev);
                }
                // Child views are indexed from the first visible row, so adapter position 12 with
                // first visible position 10 is child 2.
                mFrameLayout = (FrameLayout) this.getChildAt(mCurItemPos - this.getFirstVisiblePosition());

                mViewHolder = (ViewHolder) mFrameLayout.getTag();
                mAttachmentContainer = mViewHolder.attachmentContainer;
                // Stopping an animation on this same container lets the new drag start from its
                // current translation; the cancel listener still applies that animation's target
                // state.
                if (mAnimator != null && mAnimator.isRunning()
                        && mAnimator.getTarget() == mAttachmentContainer) {
                    mAnimator.cancel();
                }
                FrameLayout mailContent = (FrameLayout) mViewHolder.mailContent;

                // Only one row stays swiped open: touching a different row springs the previous
                // one back.
                if (lastFrameLayout != null && lastFrameLayout != mFrameLayout) {
                    animateLastView(lastFrameLayout);
                    lastFrameLayout = null;
                }
                mMail = mViewHolder.mail;
                mToMail = mViewHolder.toMail;
                mMailContent = mViewHolder.mailContent;
                mDeletePlaceHolder = mViewHolder.deletePlaceHolder;

                // Gives the mail content the attachment container's current height through its
                // layout params.
                ViewGroup.LayoutParams param = mailContent.getLayoutParams();
                    param.height = mAttachmentContainer.getHeight();

                // The mail preview is drawn into the content view only when right swipes are
                // enabled and the content is still empty, so each row is drawn once; the timing
                // logs bracket that call.
                if (((mSwipeMask & SWIPE_BIT_RIGHT) != 0) 
                        && mailContent.getChildCount() == 0) {
                    LogUtils.d(TAG, "start:"+System.currentTimeMillis());
                    AttachmentManagerUtilities.drawMail(this.getContext(), mMailContent,
                            mViewHolder.mailboxKey, mViewHolder.accountKey,
                            mViewHolder.messageKey);
                    LogUtils.d(TAG, "end:"+System.currentTimeMillis());
                }
                mTranslationX = mAttachmentContainer.getTranslationX();
                mItemState = new ItemEventState();
                mSlideOnAttachmentOutBorder = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - mDownX) > mTouchSlop
                        && Math.abs(ev.getY() - mDownY) < mTouchSlop) {
                    mSlideOnAttachment = true;
                    LogUtils.d(TAG, "mSlide:" + mSlideOnAttachment);
                }
                if (Math.abs(ev.getX() - mDownX) > mTouchSlop
                        || Math.abs(ev.getY() - mDownY) > mTouchSlop
                        ) {
                    mSlideOnAttachmentOutBorder = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                int upX = (int) ev.getX();
                int upY = (int) ev.getY();
                // The up position picks the row whose buttons are tested, while the horizontal hit
                // test uses the down x, so a tap counts only if it started over the button and
                // never moved past the slop.
                int curItemPos = this.pointToPosition(upX, upY);
                if (curItemPos == AdapterView.INVALID_POSITION) {
                    LogUtils.d(TAG, "mCurItemPos invalid 2");
                    return super.dispatchTouchEvent(ev);
                }
                FrameLayout frameLayout = (FrameLayout) this.getChildAt(curItemPos - this.getFirstVisiblePosition());
                ViewHolder viewHolder = (ViewHolder) frameLayout.getTag();
                // The to-mail button counts as tapped when it is visible, the finger stayed within
                // the slop, the container's right edge (width plus x) lies less than 10 pixels
                // right of the button's left edge, so the container has slid left to uncover it,
                // and the down x falls within the button's span.
                if (viewHolder.toMail.getVisibility()==View.VISIBLE
                		&& !this.mSlideOnAttachmentOutBorder 
                		&& (viewHolder.attachmentContainer.getWidth()+viewHolder.attachmentContainer.getX()-viewHolder.toMail.getX()<10
                		    && mDownX>viewHolder.toMail.getX() && mDownX<viewHolder.toMail.getX()+viewHolder.toMail.getWidth())){
                	if (mAdapter != null && mAdapter instanceof AttachmentManagerCursorAdapter){
                		((AttachmentManagerCursorAdapter)mAdapter).clickToMail(viewHolder);
                		cancelListPress(ev);
                		// The list gets a cancel instead of the up, so it does not also treat the
                		// tap as an item click.
                		return false;
                	}
                }else if(viewHolder.saveIcon.getVisibility()==View.VISIBLE
                        && mDownX>viewHolder.saveIcon.getX() && mDownX<viewHolder.saveIcon.getX()+viewHolder.saveIcon.getWidth()
                        && !this.mSlideOnAttachmentOutBorder){
                    // The save icon is handled only while the attachment is downloading or not
                    // saved; other states fall through to normal list handling.
                    if(mAdapter != null && mAdapter instanceof AttachmentManagerCursorAdapter && (viewHolder.tempState == Attachment.STATE_DOWNLOADING || viewHolder.tempState == Attachment.STATE_NOT_SAVED)) {
                        ((AttachmentManagerCursorAdapter)mAdapter).clickSaveIcon(viewHolder);
                        cancelListPress(ev);
                        return false;
                    }
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }


    /**
     * Animates the row's container translationX from start to end over 500 ms with acceleration.
     * The given state is applied on both end and cancel, so a cancelled slide still leaves the row
     * with that state's visibilities.
     */
    private void animateView(float start, float end, final ViewHolder vh,
                             final ItemEventState itemState, final int state) {
        LogUtils.d(TAG, "start|end:" + start + "|" + end);
        mAnimator = new ObjectAnimator();
        mAnimator.setTarget(vh.attachmentContainer);
        mAnimator.setPropertyName("translationX");
        mAnimator.setFloatValues(start, end);
        mAnimator.setDuration(500);
        mAnimator.setInterpolator(new AccelerateInterpolator());
        mAnimator.addListener(new ObjectAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                itemState.setState(vh, state);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                itemState.setState(vh, state);
            }
        });
        mAnimator.start();
    }

    /**
     * Applies a row state by setting the visibility of the mail header, mail content and
     * attachment container, and storing the state code in the ViewHolder.
     */
    class ItemEventState {
        public static final int STATE_ATTACHMENT = 100;

        public static final int STATE_MAILCONTENT = 101;

        public static final int STATE_ATTACHMENT_DELETE = 102;

        public static final int STATE_MAIL = 103;

        public static final int STATE_UNKNOWN = -1;

        private int mState;

        public ItemEventState() {
        }

        int getState() {
            return mState;
        }

        void setState(ViewHolder vh, int state) {
            LogUtils.d(TAG, "state:" + mState + "|" + state);
            changeState(vh, state);
        }

        /**
         * Unknown codes are still stored in vh.state after logging, and STATE_UNKNOWN is stored
         * without touching any view.
         */
        void changeState(ViewHolder vh, int state) {
            switch (state) {
                case STATE_ATTACHMENT:
                    toAttachmentState(vh);
                    break;
                case STATE_MAILCONTENT:
                    toMailContentState(vh);
                    break;
                case STATE_ATTACHMENT_DELETE:
                    toAttachmentDeleteState(vh);
                    break;
                case STATE_MAIL:
                    toMailState(vh);
                    break;
                case STATE_UNKNOWN:
                    break;
                default:
                    LogUtils.d(TAG, "unknown item state!");
                    break;
            }
            vh.state = state;
        }

        /**
         * Mail header and content hidden, attachment visible: the same visibilities as
         * toAttachmentState, under a different state code.
         */
        void toMailState(ViewHolder vh) {
            if (vh == null) {
                return;
            }
            vh.mail.setVisibility(GONE);
            vh.mailContent.setVisibility(View.GONE);
            vh.attachmentContainer.setVisibility(VISIBLE);
            vh.state = STATE_MAIL;
        }

        int toAttachmentState(ViewHolder vh) {
            if (vh == null) {
                return mState;
            }
            vh.mail.setVisibility(View.GONE);
            vh.mailContent.setVisibility(View.GONE);
            vh.attachmentContainer.setVisibility(View.VISIBLE);
            vh.state = STATE_ATTACHMENT;
            return mState;
        }

        /**
         * The container becomes INVISIBLE rather than GONE, so it keeps its layout space;
         * animateLastView and drawMailItem make it visible again.
         */
        int toMailContentState(ViewHolder vh) {
            if (vh == null) {
                return mState;
            }
            vh.mail.setVisibility(View.VISIBLE);
            vh.mailContent.setVisibility(View.VISIBLE);
            vh.attachmentContainer.setVisibility(View.INVISIBLE);
            vh.state = STATE_MAILCONTENT;

            return mState;
        }

        int toAttachmentDeleteState(ViewHolder vh) {
            if (vh == null) {
                return mState;
            }
            vh.mail.setVisibility(GONE);
            vh.mailContent.setVisibility(GONE);
            vh.attachmentContainer.setVisibility(VISIBLE);
            vh.state = STATE_ATTACHMENT_DELETE;

            return mState;
        }

    }

    /**
     * Gaining or losing focus springs back the remembered swiped row.
     */
    @Override
    protected void onFocusChanged(boolean gainFocus, int direction,
                                  Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        this.clearState();
    }

    /**
     * Both shorter constructors chain to the three-argument one, so the touch slop is always set;
     * the threshold is read again after each chained call with the same result.
     */
    public FlingListView(Context context) {
        this(context, null);
        mSwipeThrehold = context.getResources().getDimension(R.dimen.att_mgr_swipe_threshold);
    }

    public FlingListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        mSwipeThrehold = context.getResources().getDimension(R.dimen.att_mgr_swipe_threshold);
    }

    public FlingListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mSwipeThrehold = context.getResources().getDimension(R.dimen.att_mgr_swipe_threshold);
        mTouchSlop = ViewConfiguration.get(this.getContext()).getScaledTouchSlop();
    }

    /**
     * Sets row visibilities live during a drag for the zone under the finger. Left zones show the
     * delete placeholder and the to-mail button; right zones show the mail header and, past the
     * threshold, its content; zone 0 leaves only the attachment container. UI_POSITION_UNKNOWN
     * reaches the default branch and changes nothing.
     */
    private void drawAttachmentItem(int position) {
        switch (position) {
            case UI_POSITION_MAIL_HEAD:
                LogUtils.d(TAG, "UI_CURSOR_MAIL_HEAD");
                mAttachmentContainer.setVisibility(View.VISIBLE);
                mDeletePlaceHolder.setVisibility(View.GONE);
                mMail.setVisibility(View.VISIBLE);
                mMailContent.setVisibility(View.GONE);
                mToMail.setVisibility(View.GONE);
                break;
            case UI_POSITION_MAIL_CONTENT:
                LogUtils.d(TAG, "UI_CURSOR_MAIL_CONTENT");
                mAttachmentContainer.setVisibility(View.VISIBLE);
                mDeletePlaceHolder.setVisibility(View.GONE);
                mMail.setVisibility(View.VISIBLE);
                mMailContent.setVisibility(View.VISIBLE);
                mToMail.setVisibility(View.GONE);
                break;
            case UI_POSITION_LEFT:
                LogUtils.d(TAG, "UI_CURSOR_LEFT");
                mAttachmentContainer.setVisibility(View.VISIBLE);
                mDeletePlaceHolder.setVisibility(View.VISIBLE);
                mMail.setVisibility(View.GONE);
                mMailContent.setVisibility(View.GONE);
                mToMail.setVisibility(View.VISIBLE);
                break;
            case UI_POSITION_DELETE:
                LogUtils.d(TAG, "UI_CURSOR_DELETE");
                mAttachmentContainer.setVisibility(View.VISIBLE);
                mDeletePlaceHolder.setVisibility(View.VISIBLE);
                mMail.setVisibility(View.GONE);
                mMailContent.setVisibility(View.GONE);
                mToMail.setVisibility(View.VISIBLE);
                break;
            case UI_POSITION_0:
                LogUtils.d(TAG, "UI_CURSOR_0");
                mAttachmentContainer.setVisibility(View.VISIBLE);
                mDeletePlaceHolder.setVisibility(View.GONE);
                mMail.setVisibility(View.GONE);
                mMailContent.setVisibility(View.GONE);
                mToMail.setVisibility(View.GONE);
                break;
            case UI_POSITION_TO_MAIL:
                LogUtils.d(TAG, "UI_CURSOR_TO_MAIL");
                mAttachmentContainer.setVisibility(View.VISIBLE);
                mDeletePlaceHolder.setVisibility(View.VISIBLE);
                mToMail.setVisibility(View.VISIBLE);
                mMail.setVisibility(View.GONE);
                mMailContent.setVisibility(View.GONE);
                break;
            default:
                LogUtils.d(TAG, "unknown ui cursor state!");
                break;
        }
    }

    /**
     * Chooses the rest position on release for a drag that started from an attachment state. Left
     * past the threshold snaps to -mSwipeThrehold in STATE_ATTACHMENT_DELETE; the to-mail zone
     * snaps back to 0 but keeps STATE_ATTACHMENT_DELETE. The near-delete and mail-header zones
     * snap back to 0 as STATE_ATTACHMENT, right past the threshold slides the container out by its
     * width into STATE_MAILCONTENT, and zone 0 needs no movement.
     */
    private void animateAttachmentItem(int position) {
        switch (position) {
            case UI_POSITION_DELETE:
                LogUtils.d(TAG, "UI_POSITION_DELETE");
                animateView(mViewHolder.attachmentContainer.getTranslationX(), 0,
                        mViewHolder, mItemState, ItemEventState.STATE_ATTACHMENT);
                break;
            case UI_POSITION_LEFT:
                LogUtils.d(TAG, "UI_POSITION_LEFT");
                animateView(mViewHolder.attachmentContainer.getTranslationX(), -mSwipeThrehold,
                        mViewHolder, mItemState, ItemEventState.STATE_ATTACHMENT_DELETE);
                break;
            case UI_POSITION_MAIL_HEAD:
                LogUtils.d(TAG, "UI_POSITION_MAIL_HEAD");
                animateView(mViewHolder.attachmentContainer.getTranslationX(), 0,
                        mViewHolder, mItemState, ItemEventState.STATE_ATTACHMENT);
                break;
            case UI_POSITION_MAIL_CONTENT:
                animateView(mViewHolder.attachmentContainer.getTranslationX(),
                        mViewHolder.attachmentContainer.getWidth(),
                        mViewHolder, mItemState, ItemEventState.STATE_MAILCONTENT);
                LogUtils.d(TAG, "UI_POSITION_MAIL_CONTENT");
                break;
            case UI_POSITION_0:
                LogUtils.d(TAG, "UI_POSITION_0");
                break;
            case UI_POSITION_TO_MAIL:
                LogUtils.d(TAG, "UI_POSITION_TO_MAIL");
                animateView(mViewHolder.attachmentContainer.getTranslationX(), 0,
                        mViewHolder, mItemState, ItemEventState.STATE_ATTACHMENT_DELETE);
                break;
            default:
                LogUtils.d(TAG, "unknown ui cursor state!");
                break;
        }
    }

    /**
     * Brings back the container, which STATE_MAILCONTENT leaves invisible, before it is dragged
     * back over the mail.
     */
    private void drawMailItem(int delta) {
        mAttachmentContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Clamps a proposed translation to 0 when it points in a disabled direction and truncates it
     * to whole pixels; with only the left bit set, 35.7 gives 0 and -35.7 gives -35.
     */
    private int preTranslationX(float translationX) {
        LogUtils.d(TAG, "preTranslationX: " + translationX);
        // Block movement towards a direction that is not enabled in the swipe mask
        if (((mSwipeMask & SWIPE_BIT_RIGHT) == 0 && translationX > 0)
                || (((mSwipeMask & SWIPE_BIT_LEFT) == 0 && translationX < 0))) {
            return 0;
        } else {
            return (int) translationX;
        }
    }

    /**
     * Drives the drag once dispatchTouchEvent has flagged a horizontal slide on a valid row;
     * otherwise the list handles the event normally.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getAdapterMode() != 0
                || (mSwipeMask & SWIPE_BIT_ALL) == 0) {
            return super.onTouchEvent(ev);
        }
        if (!mSlideOnAttachment || mCurItemPos == AdapterView.INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        // Keeps ancestors from intercepting the rest of this horizontal gesture.
        this.requestDisallowInterceptTouchEvent(true);
        int action = ev.getAction();
        int x = (int) ev.getX();
        int delta = 0;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                LogUtils.d(TAG, "onTouchEvent:ACTION_DOWN");
                mDownX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                // A cancel copy is fed through this same method, where it falls to
                // super.onTouchEvent, so the list stops its own scroll or press handling while the
                // row is dragged.
                MotionEvent me = MotionEvent.obtain(ev);
                me.setAction(MotionEvent.ACTION_CANCEL | ev.getActionIndex() << 8);
                onTouchEvent(me);
                me.recycle();
                delta = mDownX - x;

                if (Math.abs(delta) > mTouchSlop) {
                    LogUtils.d(TAG, "mViewHolder.state: " + mViewHolder.state);
                    switch (mViewHolder.state) {
                        case ItemEventState.STATE_ATTACHMENT:
                        case ItemEventState.STATE_ATTACHMENT_DELETE: {
                            // The offset passed is -delta, the signed finger displacement; with
                            // mTranslationX at -200 and a 50 pixel drag right, delta is -50 and
                            // the zone is taken at -150.
                            int cursorPos = getMovingPosition(mTranslationX, -delta);
                            drawAttachmentItem(cursorPos);
                            mViewHolder.attachmentContainer.setTranslationX(
                                    preTranslationX(mTranslationX - delta));
                            // Every move from an attachment state stores STATE_ATTACHMENT_DELETE
                            // through changeState, which runs after drawAttachmentItem and applies
                            // its own visibilities.
                            mItemState.changeState(mViewHolder, ItemEventState.STATE_ATTACHMENT_DELETE);
                        }
                        break;
                        case ItemEventState.STATE_MAILCONTENT:
                            drawMailItem(delta);
                            mViewHolder.attachmentContainer.setTranslationX(
                                    (delta > 0 ? 1 : -1) * mFrameLayout.getWidth() - delta);
                            break;
                        default:
                            LogUtils.d(TAG, "unknown stable state");
                            break;
                    }
                }
                // Moves are consumed here so the list does not scroll during a row drag.
                return true;
            case MotionEvent.ACTION_UP:
                delta = mDownX - x;
                LogUtils.d(TAG, "holder:" + mViewHolder);
                switch (mViewHolder.state) {
                    case ItemEventState.STATE_ATTACHMENT:
                    case ItemEventState.STATE_ATTACHMENT_DELETE:
                        // A release in a zone whose direction is disabled gives
                        // UI_POSITION_UNKNOWN and leaves the row where the last move placed it.
                        int cursorPos = getMovingPosition(mTranslationX, -delta);
                        if(cursorPos != UI_POSITION_UNKNOWN){
                        	animateAttachmentItem(cursorPos);
                        }
                        
                        break;
                    // Any release while the mail is shown slides the container back to 0 and
                    // restores STATE_ATTACHMENT.
                    case ItemEventState.STATE_MAILCONTENT:
                        animateView(mViewHolder.attachmentContainer.getTranslationX(), 0,
                                mViewHolder, mItemState, ItemEventState.STATE_ATTACHMENT);
                        break;
                    default:
                        LogUtils.d(TAG, "invalid ui stable state!");
                        break;
                }
                mSlideOnAttachment = false;
                // Remembered so the next down on another row, or a focus change, can spring it
                // back; returning false leaves the up unconsumed.
                lastFrameLayout = mFrameLayout;
                return false;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Maps a resting translation plus a signed displacement to a zone. For threshold 200: below
     * -200 is UI_POSITION_LEFT, -200 to -101 is UI_POSITION_TO_MAIL, -100 to -1 is
     * UI_POSITION_DELETE, 0 is UI_POSITION_0, 1 to 200 is UI_POSITION_MAIL_HEAD and above 200 is
     * UI_POSITION_MAIL_CONTENT. A zone whose direction bit is off returns UI_POSITION_UNKNOWN
     * rather than falling into another zone.
     */
    private int getMovingPosition(float translationX, int delta) {
        int cursorPos = (int) translationX + delta;
        LogUtils.d(TAG, "cursorPos:" + cursorPos);
        if (cursorPos < -mSwipeThrehold) {
            if ((mSwipeMask & SWIPE_BIT_LEFT) != 0) {
                return UI_POSITION_LEFT;
            }
        } else if (cursorPos >= -mSwipeThrehold && cursorPos < -mSwipeThrehold / 2 ) {
        	if((mSwipeMask & SWIPE_BIT_LEFT) != 0){
        		return UI_POSITION_TO_MAIL;
        	}
        } else if (cursorPos >= -mSwipeThrehold && cursorPos < 0) {
        	if((mSwipeMask & SWIPE_BIT_LEFT) != 0){
        		return UI_POSITION_DELETE;
        	}
        } else if (cursorPos == 0) {
        	return UI_POSITION_0;
        } else if (cursorPos > 0 && cursorPos <= mSwipeThrehold) {
        	if((mSwipeMask & SWIPE_BIT_RIGHT) != 0){
        		return UI_POSITION_MAIL_HEAD;
        	}
        } else if (cursorPos > mSwipeThrehold ) {
        		if ((mSwipeMask & SWIPE_BIT_RIGHT) != 0) {
                return UI_POSITION_MAIL_CONTENT;
            }
        }
        return UI_POSITION_UNKNOWN;
    }

}
