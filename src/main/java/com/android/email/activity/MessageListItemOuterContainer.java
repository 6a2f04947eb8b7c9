/*
 * Provides one row of a message list: a frame that wraps an inner container showing either a
 * message item or a subtitle row, plus a checkbox, an account color chip, a divider and a
 * delete/undo layer. After inflation, onFinishInflate loads static resources once per process and
 * looks up the child views. initContainer then binds the inner container, stores the context for
 * lazy item creation and builds the drop-to-reply listener. updateContainerLayout keeps the
 * background, row height and checkbox width in step with the inner container's mode, font size and
 * preview lines. The ISwipeView callbacks run a swipe-to-delete state machine in mSwipeOn. fadeOut
 * collapses the row by feeding a shrinking height to onMeasure.
 */
package com.android.email.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import com.samsung.android.widget.HoverPopupWindow;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.email.Log;
import com.android.email.R;
import com.android.email.activity.messagelist.MessageListOption;
import com.android.email.activity.messagelist.MessageListStatusManager;
import com.android.email.activity.override_framework.CustomMessageListView;
import com.android.email.activity.override_framework.ISwipeView;
import com.android.email.activity.utils.InteractiveTutorialHelper;
import com.android.email.util.EmailFeature;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.utility.Utility;
import com.sec.android.touchwiz.widget.TwAbsListView;

/**
 * Also answers the list view's tap routing through isExtraCheckClick and its swipe gestures
 * through the ISwipeView callbacks, so the list can hand raw coordinates and motion events to the
 * row.
 */
public class MessageListItemOuterContainer extends FrameLayout implements CustomMessageListView.IItemViweExtraCheck, ISwipeView {
    /**
     * Created once in checkInnerContainer and reused after that; bindViewInit adds it to the color
     * chip only while a hover preview setting is on.
     */
    RotateTextView mHoverAccountRotateTextView;
    FrameLayout mCheckboxLayout = null;
    private CheckBox mCheckBox = null;
    private ImageView mDividerLine = null;
    MessageListItemInnerContainer mContainer = null;
    LinearLayout mColorChip = null;

    private final String TAG = "MessageListItemOuterContainer";
    /**
     * Set to this in onFinishInflate, so it stays null on containers built by makeBulkContainer.
     */
    public MessageListItemOuterContainer mOuterContainer;
    // Attribute changed
    private int mItemPrevMode;
    private int mItemPrevFontSize;
    /**
     * -1 means no preview-line count has been recorded yet, which disables that comparison until
     * an item exists.
     */
    private int mItemPrevPreviewLine = -1;
    /**
     * Mode 1 is treated as a subtitle row throughout the class; other code uses the raw value 1
     * for the same test.
     */
    public boolean isSubitleView() {
        return mContainer.mItemMode == 1;
    }
    /**
     * Mode 0 is a message row; only mode 0 gets drag-and-drop, swipe, hover highlight and item
     * backgrounds.
     */
    public boolean isItemView() {
        return mContainer.mItemMode == 0;
    }
    public boolean mHasDivider = true;
    /**
     * Recorded by showColorChip whether or not the chip is shown.
     */
    long mAccountId;

    /**
     * True only when the view came from XML, because onFinishInflate sets it; makeBulkContainer
     * clears it.
     */
    public boolean mIsInflated = false;
    
    /**
     * Remembers the context and style flag from initContainer so the no-argument getListItem and
     * getListSubTitleItem can create the inner item on demand.
     */
    private InitData mInitData = new InitData();
    private Activity mActivity;
    
    private static class InitData  {
        public boolean mChangeStyle;
        public Context mContext;
    }
    
    public MessageListItemOuterContainer(Context context)  {
        super(context);
    }

    public MessageListItemOuterContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageListItemOuterContainer(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Process-wide flag, so the shared drawable, dimensions and strings come from whichever
     * container runs checkResources first, and later containers reuse them.
     */
    private static boolean sIsResourcesLoaded = false;
    public void checkResources() {
    	if (!sIsResourcesLoaded) {
            sIsResourcesLoaded = true;
            sP = new Paint();
            divider = getContext().getResources().getDrawable(R.drawable.tw_list_divider_holo_light);
            dividerHeight = getContext().getResources().getDimensionPixelSize(R.dimen.mailbox_list_item_divider_line);
            sDeleteLayoutLeftSidePadding = getContext().getResources().getDimensionPixelSize(R.dimen.message_list_item_delete_layout_left_side_padding);
            sDeleteLayoutRightSidePadding = getContext().getResources().getDimensionPixelSize(R.dimen.message_list_item_delete_layout_right_side_padding);
            sDeleteStr = getContext().getString(R.string.delete_action);
            sDeletedStr = getContext().getString(R.string.messgae_item_layout_deleted);
            sCheckboxGoneLayoutWidth = getContext().getResources().getDimensionPixelSize(R.dimen.message_list_item_checkbox_gone_framelayout_width);
            sCheckboxLayoutWidth = getContext().getResources().getDimensionPixelSize(R.dimen.message_list_item_checkbox_framelayout_width);
        }
    }

    /**
     * make instance for bulk inflate
     * 
     */
    public void makeBulkContainer() {
    	// Builds the inner container in code instead of inflating it. onFinishInflate never runs
    	// for such a container, so the checkbox, layouts and buttons that checkInnerContainer
    	// looks up stay null.
    	mContainer = new MessageListItemInnerContainer(getContext(), this);
        mIsInflated = false;
    }

    /**
     * Needs the inflated children, so it runs only from onFinishInflate. The static chip and
     * margin widths are reloaded by every instance even though they are shared.
     */
    private void checkInnerContainer() {
    	mCheckBox = (CheckBox) findViewById(R.id.toggle_list_check);
    	
    	// remove background of checkbox root view.
    	mCheckBox.setBackground(null);
        // mCheckBoxSize feeds the inner item's getTopMargin in setCheckboxLocation when the
        // checkbox is aligned with a message row.
        mCheckBoxSize = getResources().getDimensionPixelSize(R.dimen.message_list_item_checkbox_size);
        originalCheckBoxSize = mCheckBox.getMinHeight();
        // Hidden from accessibility; checked state is instead announced by speechCheckboxState and
        // routed through isExtraCheckClick.
        mCheckBox.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

        mContainer = (MessageListItemInnerContainer) findViewById(R.id.item_container);
        mColorChip = (LinearLayout) findViewById(R.id.color_chip);
        
        sWidthColorChipNormal = getResources().getDimensionPixelSize(R.dimen.message_list_item_color_tip_width);
        sWidthColorChipOnHover = getResources().getDimensionPixelSize(R.dimen.message_list_item_hover_right);
        
        sMarginLeftCheckBox = getResources().getDimensionPixelSize(R.dimen.message_list_item_checkbox_left_margin);
        
        mCheckboxLayout = (FrameLayout) findViewById(R.id.message_list_checkbox_layout);
        
        // initialize hover resources
        if (mHoverAccountRotateTextView == null) {
            mHoverAccountRotateTextView = new RotateTextView(getContext());
        }
        mHoverAccountRotateTextView.setMaxLines(2);
        mHoverAccountRotateTextView.setTextColor(Color.WHITE);
        mHoverAccountRotateTextView.setPadding(3,0,3,0);
        mHoverAccountRotateTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        mHoverAccountRotateTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.message_list_item_hover_account_inforamtion_text_size));
       
        messageItemLayout = (LinearLayout) findViewById(R.id.message_item_layout);
        deleteUndoLayout = (LinearLayout) findViewById(R.id.delete_undo_layout);
        mDeletedTextView = (TextView) findViewById(R.id.deleted);
        mDeletedDivider = (ImageView) findViewById(R.id.deleted_divider);
        mUndoButton = (Button) findViewById(R.id.undo_button);
        // Fling limits and the short animation time are read once here and used later by
        // isSwipeCanceled, swipStoped and reverseSwiping.
        ViewConfiguration vc = ViewConfiguration.get(messageItemLayout.getContext());
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        mAnimationTime = messageItemLayout.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        mDividerLine = (ImageView) findViewById(R.id.list_item_divider_line);
    }

    LinearLayout messageItemLayout;
    LinearLayout deleteUndoLayout;
    TextView mDeletedTextView;
    ImageView mDeletedDivider;
    Button mUndoButton;
    private int mMinFlingVelocity;
    private int mMaxFlingVelocity;
    private long mAnimationTime;
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mIsInflated = true;
        mOuterContainer = this;
        Log.d(TAG, "Container onFinishInflate");
        checkResources();
        checkInnerContainer();
    }

    /**
     * Resets a recycled row: the chip is hidden and emptied, the hover text view is re-added only
     * if the settings allow, and mIsViewRecycled lets the next jumpDrawablesToCurrentState through
     * until the next draw.
     */
    public void bindViewInit() {
        mColorChip.setVisibility(View.GONE);
        mColorChip.removeAllViews();
        if(canUseAirView()){
            mColorChip.addView(mHoverAccountRotateTextView);
        }
        mIsViewRecycled = true;
    }

    /**
     * For message rows, the checkbox top margin comes from the inner item's getTopMargin for the
     * checkbox size; for every other mode the margin is 0.
     */
    private void setCheckboxLocation() {
        if (isItemView()) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) mCheckBox.getLayoutParams();
            if (mlp != null) {
                int tm = mContainer.getListItem().getTopMargin(mCheckBoxSize);
                if (mlp.topMargin != tm) mlp.topMargin = tm - 3;
            }
        } else {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) mCheckBox.getLayoutParams();
            if (mlp != null) {
                mlp.topMargin = 0;
            }
        }
    }

    /**
     * Reads a system property; only the exact string "1" counts as multi-window, and any other
     * value returns false.
     */
    public boolean isMultiWindows(){
        String multi = SystemProperties.get("sys.multiwindow.running");
        if ( "1".equals(multi) ){
            return true;
        }
        return false;
    }

    /**
     * Recycled rows arrive here with old state, so fade-out is reset. This is the only place mDl
     * is built, so setDragListener before the first call installs a null listener.
     */
    public void initContainer(Context ctx, boolean changeStyle, int itemMode) {
        mContainer.init(ctx, changeStyle, itemMode, this);
        mInitData.mChangeStyle = changeStyle;
        mInitData.mContext     = ctx;
        
        mFadeOutStarted = false;
        mFadeOutHeight = -1;
        // A drop opens a reply to this row's message with the dropped clip attached. It prefers
        // the activity from setCurrentActivity and falls back to the view's context.
        mDl = new MWOnDragListener () {
            public void onDrop(DragEvent event) {
                if (mContainer.mItemMode != 1) {
                    if (mContainer.mItemMode == 0 ) {
                        ClipData clipData = event.getClipData();

                        Long messageId = mContainer.getListItem().mMessageId;
                        boolean isMultiWindowMode = isMultiWindows();

                        // The reply is skipped when there is no clip or no message id.
                        if ((clipData != null) && (messageId != null)) {
                            ClipDescription cd = clipData.getDescription();
                            // S Note files are not attached to a reply.
                            if (cd == null || (!"SnoteFile".equals(cd.getLabel()) && cd.getLabel() != null && cd.getLabel().length() != 0)) {
                                if (mActivity != null) {
                                    UiUtilities.actionReply(mActivity, 
                                            messageId, -1, false, clipData, isMultiWindowMode);
                                } else if (getContext() != null) {
                                    UiUtilities.actionReply(getContext(), 
                                            messageId, -1, false, clipData, isMultiWindowMode);
                                }
                            }
                        }
                    }
                }
            }
        };
    }

    /**
     * Returns true for every known drag action so the view keeps receiving the drag. A drop calls
     * onDrop and then invalidates, and drag end only invalidates. Unknown actions are logged and
     * rejected.
     */
    public abstract class MWOnDragListener implements View.OnDragListener {
        @Override
        public boolean onDrag(View v, DragEvent event) {
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                case DragEvent.ACTION_DRAG_LOCATION:
                case DragEvent.ACTION_DRAG_ENTERED:
                case DragEvent.ACTION_DRAG_EXITED:
                    break;
                case DragEvent.ACTION_DROP:
                    onDrop(event);
                    v.invalidate();
                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    v.invalidate();
                    break;
                default:
                    Log.w("MWOnDragListener", "Unknown action type received by OnDragListener.");
                    return false;
            }
            return true;
        }
        public abstract void onDrop(DragEvent event);
    }

    private MWOnDragListener mDl;
    /**
     * Only message rows accept drops; other modes clear the listener so a row recycled as a
     * subtitle cannot trigger a reply.
     */
    public void setDragListener() {
        if (mContainer.mItemMode == 0) {
            setOnDragListener(mDl);
        } else {
            setOnDragListener(null);
        }
    }

    public void clearItem() {
        mContainer.clearItem();
    }

    public MessageListItem getListItem(Context ctx, boolean changeStyle) {
        return mContainer.getListItem(ctx, changeStyle);
    }

    /**
     * Falls back to creating the item with the context saved by initContainer; before
     * initContainer that context is null.
     */
    public MessageListItem getListItem() {
        MessageListItem li = mContainer.getListItem();
        if (li == null) {
            li = mContainer.getListItem(mInitData.mContext, mInitData.mChangeStyle);
        }
        return li;
    }

    public MessageListSubTitleItem getListSubTitleItem(Context ctx,
            boolean changeStyle) {
        return mContainer.getListSubTitleItem(ctx, changeStyle);
    }

    public MessageListSubTitleItem getListSubTitleItem() {
        MessageListSubTitleItem li = mContainer.getListSubTitleItem();
        if (li == null) {
            li = mContainer.getListSubTitleItem(mInitData.mContext, mInitData.mChangeStyle);
        }
        return li;
    }
    
    /**
     * When shown, the chip takes the account color, gets a hover popup anchored left and centered,
     * and uses the account display name as its content description (null if restoreAccountWithId
     * finds nothing). When hidden it becomes INVISIBLE, not GONE, so it keeps its layout space.
     * These popup steps are skipped when Utility.IS_DEVICE_VASTA is set.
     */
    public void showColorChip(int backgroundColor, long accountId,
            boolean show) {
        if (show) {
            mColorChip.setVisibility(View.VISIBLE);
            mColorChip.setBackgroundColor(backgroundColor);
            if (!Utility.IS_DEVICE_VASTA) {
                HoverPopupWindow.setHoverPopupType(mColorChip, 1);
                HoverPopupWindow pw = HoverPopupWindow.getHoverPopupWindow(mColorChip, 2);
                if (pw != null) {
                    pw.setPopupGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                }
                mColorChip
                        .setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                Account acc = Account.restoreAccountWithId(
                        mContext, accountId);
                mColorChip.setContentDescription(acc != null ? acc.mDisplayName : null);
            }
        } else {
            mColorChip.setVisibility(View.INVISIBLE);
            if (!Utility.IS_DEVICE_VASTA) {
                    HoverPopupWindow.setHoverPopupType(mColorChip, 0);
            }
        }
        mAccountId = accountId;
    }

    /**
     * Repositions the checkbox first, then calls setChecked only when the state differs, so an
     * unchanged state causes no redraw.
     */
    public void setCheckedWithoutAnimation(boolean checked) {
        setCheckboxLocation();
        if (mCheckBox.isChecked() != checked) {
            mCheckBox.setChecked(checked);
        }
    }

    /**
     * After flipping the checkbox, a subtitle row gets a new background on messageItemLayout for
     * the current type, while a message row forces a full updateContainerLayout.
     */
    public void toggle() {
        mCheckBox.toggle();
        if (mContainer.mItemMode == 1) {
            messageItemLayout.setBackground(mContainer.getSubtitleBgDrawable(mCurrentBg));
        } else if (mContainer.mItemMode == 0) {
            updateContainerLayout(true);
        }
    }

    public void setCheckboxEnabled(boolean enabled) {
        if (mCheckBox != null) {
            if (mCheckBox.isEnabled() != enabled) {
                mCheckBox.setEnabled(enabled);
            }
        }
    }

    /**
     * Starts as EMPTY so the field is non-null until setOptions assigns something else.
     */
    private MessageListOption mOptions = MessageListOption.EMPTY;
    public void setOptions(MessageListOption options) {
        mOptions = options;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();
        if (action == MotionEvent.ACTION_DOWN) {
            if (mCheckboxRight >= x) {
                mCheckBox.setPressed(true);
            }
            
            // set the ripple hotspot to the touch position.
            if (messageItemLayout != null && messageItemLayout.getBackground() != null) {
                messageItemLayout.getBackground().setHotspot(event.getX(), event.getY());
            } else {
                getBackground().setHotspot(event.getX(), event.getY());
            }
            
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (mCheckboxRight < x) {
                if (mCheckBox.isPressed()) {
                    mCheckBox.setPressed(false);
                }
            }
            if (MessageListFragment.isInSelectionMode()) {
                setPressed(false);
            }
        } else if ((action == MotionEvent.ACTION_CANCEL)
                || (action == MotionEvent.ACTION_UP)) {
            if (mCheckBox.isPressed()) {
                mCheckBox.setPressed(false);
            }
            if (MessageListFragment.isInSelectionMode()) {
                setPressed(false);
            }
        }
        return super.onTouchEvent(event);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int viewWidth = getMeasuredWidth();
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int viewHeight = heightSize;
        MessageListItem li = mContainer.getListItem();
        MessageListSubTitleItem sli = mContainer.getListSubTitleItem();
        if (isSubitleView()) {
            if (sli != null) {
                sli.setViewHeight();
                viewHeight = sli.getViewHeight();
            }
        } else if (isItemView()) {
            if (li != null) {
                li.setViewHeight();
                viewHeight = li.getViewHeight();
            }
        } else {
            // Any mode other than 0 or 1 measures to zero height.
            viewHeight = 0;
        }
        
        if (heightMode == MeasureSpec.AT_MOST) {
            if (heightSize < viewHeight) {
                viewHeight = heightSize;
            }
        } else if (heightMode == MeasureSpec.EXACTLY) {
            viewHeight = heightSize;
        }
        
        if (mFadeOutStarted) {
            viewHeight = mFadeOutHeight;
        }
        
        setMeasuredDimension(viewWidth, viewHeight);
    }

    /**
     * Shared by all rows and filled once by checkResources.
     */
    static Drawable divider; 
    static int      dividerHeight;
    static int      sCheckboxGoneLayoutWidth;
    static int      sCheckboxLayoutWidth;
    private static Paint sP;
    private int                     mCheckBoxSize;
    private int                     originalCheckBoxSize;
    /**
     * Right edge of the checkbox in this view's coordinates, refreshed on each layout. It is 0
     * before the first layout, so only x <= 0 hits the checkbox zone then.
     */
    private int                     mCheckboxRight = 0;
    
  static int                     sWidthColorChipNormal;
  static int                     sWidthColorChipOnHover;
  static int                    sMarginLeftCheckBox;
  
    @Override
    public boolean onHoverEvent(MotionEvent event){
        boolean handled = false;
        if(canUseAirView()){
            int cx = mContainer.getLeft();
            if(!EmailFeature.isRTLLanguage()){
                float x = event.getX();
                float y = event.getY();
                x -= cx;
                event.setLocation(x,y);  
            }
            handled = mContainer.onHoverEventInner(event);
            if(handled && event.getToolType(0)==MotionEvent.TOOL_TYPE_FINGER){  
                getListItem().mIsHoverHighlight = true;    
                mContainer.invalidate();
            } else if (event.getAction() == MotionEvent.ACTION_HOVER_MOVE || event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
                getListItem().mIsHoverHighlight = false;
            }

            mIsHoveEvent = true; 
            updateBackground();
            if (handled) {
                invalidate();
            } else {
                handled = super.onHoverEvent(event);
            } 

        }

        return handled;
    }

    /**
     * True when both finger hover settings are 1 or both pen hover settings are 1; a missing
     * setting counts as 0. Four settings are read on every call, which includes every hover event.
     */
    public boolean canUseAirView() {
        return (Settings.System.getInt(
                getContext().getContentResolver(),
                "finger_air_view_information_preview", 0) == 1
                && Settings.System.getInt(getContext()
                        .getContentResolver(),
                        "finger_air_view", 0) == 1)
                || (Settings.System.getInt(getContext()
                        .getContentResolver(), "pen_hovering",
                        0) == 1 && Settings
                        .System
                        .getInt(getContext()
                                .getContentResolver(),
                                "pen_hovering_information_preview",
                                0) == 1);
    }    

    /**
     * Background type ids from the inner container; mPrevBg keeps the last applied one so an
     * unchanged type skips setBackground.
     */
    private int mCurrentBg;
    private int mPrevBg;
    /**
     * Set from outside to force one background refresh; updateContainerLayout clears it every time
     * it runs.
     */
    public boolean mIsBgColorChanged;

    /**
     * 레이아웃, 백그라운드 등을 업데이트
     */
    public void updateContainerLayout(boolean bForce) {
        // 1. 백그라운드
        if (mContainer.mItemMode == 1) {
            mCurrentBg = mContainer.getSubtitleBgType();
        } else if (mContainer.mItemMode == 0) {
            mCurrentBg = mContainer.getItemBgType();
        }
        if (mCurrentBg != mPrevBg || mIsBgColorChanged || bForce) {
            if (mContainer.mItemMode == 1) {
                    setBackground(mContainer.getSubtitleBgDrawable(mCurrentBg));
            } else if (mContainer.mItemMode == 0) {
                updateBackground();
            }
        }

        // 2. 레이아웃
        if ((mItemPrevMode != -1 && mItemPrevMode != mContainer.mItemMode)
             || (mItemPrevFontSize != -1 && mItemPrevFontSize != MessageListStatusManager.getFontSize())
             || (mItemPrevPreviewLine != -1 && mContainer.getListItem() != null && mItemPrevPreviewLine != mContainer.getListItem().mPreviewLineSize) ) {
            // A row not yet attached to the list may have no params, so MATCH_PARENT by
            // WRAP_CONTENT params are created; the height is then overwritten by mode.
            TwAbsListView.LayoutParams fParam = (TwAbsListView.LayoutParams) getLayoutParams();
            if (fParam == null) {
            	fParam = new TwAbsListView.LayoutParams(TwAbsListView.LayoutParams.MATCH_PARENT, TwAbsListView.LayoutParams.WRAP_CONTENT);
            	setLayoutParams(fParam);
            }
            if (mContainer.mItemMode == 1) {
                if (fParam.height != mContainer.getSubtitleHeight()) fParam.height = mContainer.getSubtitleHeight();
            } else if (mContainer.mItemMode == 0){
                fParam.height = mContainer.getItemHeight();
            } else {
                fParam.height = 0;
            }
        }

        // Recorded only after both steps, so a change is applied exactly once and then matches on
        // the next call.
        mIsBgColorChanged = false;
        mPrevBg = mCurrentBg;

        // 3. 속성
        mItemPrevMode = mContainer.mItemMode;
        mItemPrevFontSize = MessageListStatusManager.getFontSize();
        if (mContainer.getListItem() != null) mItemPrevPreviewLine = mContainer.getListItem().mPreviewLineSize;
        
        // 4. check box visibility
        ViewGroup.LayoutParams mCheckboxLayoutParams = mCheckboxLayout.getLayoutParams();
        // Example: hide flag on and unchecked gives the gone width; checking the box restores the
        // normal width on the next update.
        if(mIsCheckboxHide && !mCheckBox.isChecked()){
        	mCheckBox.setVisibility(View.GONE);
        	mCheckboxLayoutParams.width = sCheckboxGoneLayoutWidth;
        } else{
        	mCheckBox.setVisibility(View.VISIBLE);
        	mCheckboxLayoutParams.width = sCheckboxLayoutWidth;
        }
        setCheckboxWidth(mCheckboxLayoutParams.width);
    }

    private boolean mIsHoveEvent;
    /**
     * Message rows only. The order is: hover highlight first, then the selected message (which
     * changes only in landscape), then a one-shot background after a hover event, and finally the
     * default drawable on the container with the inner layout's background cleared.
     */
    private void updateBackground() {
        if (mContainer.mItemMode == 0) {
            if (getListItem().mIsHoverHighlight) {
                messageItemLayout.setBackgroundResource(R.drawable.tw_list_hover_holo_light);
            } else if (getListItem().mIsSelectedMessageId) {
                updateSplitSelectedBackground();
      } else if(mIsHoveEvent){
          messageItemLayout.setBackground(mContainer.getItemBgDrawable(mCurrentBg));
          // Consumed here so only the first refresh after a hover uses the inner-layout background
          // path.
          mIsHoveEvent = false;
            } else {
                messageItemLayout.setBackground(null);
                setBackground(mContainer.getItemBgDrawable(mCurrentBg));
            }
        }
    }

    public void invalidateInnerContainer() {
        if (mContainer != null)
            mContainer.invalidate();
    }

    /**
     * Applies the split-selected background only to message rows in landscape; in portrait the
     * current background is left as is.
     */
    public void updateSplitSelectedBackground() {
        if (mContainer.mItemMode == 0) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                messageItemLayout.setBackgroundResource(R.drawable.tw_split_list_selected_holo_light);
            }
        }
    }

    /**
     * Writes the mode without touching layout or background; the next updateContainerLayout sees
     * the change through mItemPrevMode.
     */
    public void setItemMode(int set) {
        if (mContainer.mItemMode != set) {
            mContainer.mItemMode = set;
        }
    }


/**
 * Swipe tracking: mTranslationX is the accumulated offset of the item layout, mPrevX the last x
 * seen, and mDeltaX the latest step.
 */
private VelocityTracker mVelocityTracker;
private float mTranslationX;
private float mPrevX;
private float mDeltaX;
/**
 * Returns -1 for anything that is not a message row; the following getters use -1 or false the
 * same way.
 */
public long getMessageId() {
long ret = -1;
if (isItemView()) {
ret = mContainer.getListItem().mMessageId;
}
return ret;
}

public boolean isSms() {
boolean ret = false;
if (isItemView()) {
    ret = getListItem().isSms;
}
return ret;
}

public int getParentIndex() {
    int ret = -1;
    if(isItemView()){
            ret = mContainer.getListItem().mParentIndex;
    }
    return ret;
}

public int getSubtitleIndex() {
    int ret = -1;
    if (isSubitleView()) {
        ret = getListSubTitleItem().mSubTitleIndex;
    }
    return ret;
}

public int getSmsMessageCount() {
      int ret = -1;
      if(isSubitleView()){
         ret = getListSubTitleItem().mSmsMessageCount;
      }
      return ret;
}

public boolean isChecked() {
    return mCheckBox.isChecked();
}

    /**
     * Announces the checked or unchecked string only when accessibility is enabled, sending it
     * through the checkbox's parent; otherwise it just logs.
     */
    public void speechCheckboxState(boolean checked, int pos) {
        AccessibilityManager am = (AccessibilityManager) getContext()
                .getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (am != null && am.isEnabled()) {
            AccessibilityEvent e = AccessibilityEvent.obtain();
            e
                    .setEventType(AccessibilityEvent.TYPE_ANNOUNCEMENT);
            e.getText().add(getContext()
                    .getString(
                            checked ? R.string.checkbox_tts_checked
                                    : R.string.checkbox_tts_not_checked));
            mCheckBox.onInitializeAccessibilityEvent(e);
            mCheckBox.dispatchPopulateAccessibilityEvent(e);
            mCheckBox.getParent().requestSendAccessibilityEvent(mCheckBox, e);
        } else {
            Log.d(TAG, "Container AccessibilityManager not available");
        }
    }
    
    /**
     * Set by bindViewInit and cleared by the next draw; jumpDrawablesToCurrentState only runs
     * while it is set.
     */
    private boolean mIsViewRecycled = false;
    
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        
        if(mIsViewRecycled){
            mIsViewRecycled = false;
        }
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mCheckBox != null) mCheckboxRight = mCheckBox.getRight();
    }
static int sDeleteLayoutLeftSidePadding;
static int sDeleteLayoutRightSidePadding;
static String sDeleteStr;
static String sDeletedStr;

/**
 * On: hides the message, shows the deleted label, divider and undo button, and sets SWIPE_DONE so
 * taps go to the undo check. Off: restores the message at zero offset and full alpha and returns
 * to SWIPE_IDLE.
 */
public void updateDeleteModeBackground(boolean on) {
if (on) {
        messageItemLayout.setVisibility(View.GONE);
        mSwipeOn = SWIPE_DONE;
        
        deleteUndoLayout.setVisibility(View.VISIBLE);
        mDeletedDivider.setVisibility(View.VISIBLE);
        mUndoButton.setVisibility(View.VISIBLE);
        deleteUndoLayout.setHorizontalGravity(Gravity.START);
        mDeletedTextView.setGravity(Gravity.CENTER);
        mDeletedTextView.setPadding(0, 0, 0, 0);
        mDeletedTextView.setText(R.string.messgae_item_layout_deleted);
    } else {
        messageItemLayout.setVisibility(View.VISIBLE);
        deleteUndoLayout.setVisibility(View.GONE);
        mUndoButton.setText(R.string.messgae_item_layout_undo);
        mSwipeOn = SWIPE_IDLE;
        messageItemLayout.setTranslationX(0);
        messageItemLayout.setAlpha(1);
    }
}

/**
 * When true, a tap in the checkbox zone is still consumed with ed.id 3, but nothing is toggled and
 * old and new values are not written.
 */
public boolean mCheckboxDisabled = false;
@Override
public boolean isExtraCheckClick(CustomMessageListView.ExtraData ed, int x, int y, boolean isSelectionMode, int selectedMessagePisition) {
    boolean ret = true;
    DisplayMetrics displaymetrics = new DisplayMetrics();
    WindowManager windowManager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
    windowManager.getDefaultDisplay().getMetrics(displaymetrics);
    int screenWidth = displaymetrics.widthPixels;

    if(mActivity != null && InteractiveTutorialHelper.isInteractiveTutorialMode(mActivity)){
        InteractiveTutorialHelper.showInvalidAction(mActivity); 
    }else{
        if (mSwipeOn == SWIPE_DONE) {
            if(isUndoClicked(x)){
                ed.id = 4;
                mUndoButton.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS,null);
            }else{
                ed.id = 0;
            }
        } else if (mSwipeOn == SWIPE_MOVING) {
            ed.id = 0;
        } else {
            ret = false;

            if (isItemView()) {
                if (!ret) {
                    if (mContainer.getListItem() != null && !isSelectionMode) {
                        ret = mContainer.getListItem().isExtraCheckClick(ed, x, y);
                    }

                }
            } else {
                if (!ret) {
                    if (mContainer.getListSubTitleItem() != null) ret = mContainer.getListSubTitleItem().isExtraCheckClick(ed, x, y);
                }
            }

            // the check box area is not clickable when the check box is hidden,
            // to prevent mistakes by the user.
            if (!ret && ((x <= mCheckboxRight && !mIsCheckboxHide) || (EmailFeature.isRTLLanguage() && x >= screenWidth - mCheckboxRight && !mIsCheckboxHide) || isSelectionMode)) {
                ed.id = 3;
                if (!mCheckboxDisabled) {
                    ed.newValue = !mCheckBox.isChecked();
                    ed.oldValue = mCheckBox.isChecked();
                    mCheckBox.toggle();
                    // If this row is the selected message, only the split-selected background is
                    // reapplied; otherwise a full forced update runs.
                    if (selectedMessagePisition == getListItem().mPosition) {
                        updateSplitSelectedBackground();
                    } else {
                        updateContainerLayout(true);
                    }
                }
                ret = true;
            }
        }
    }
    
    return ret;
}

@Override
public void swipX(MotionEvent me) {
mDeltaX = me.getX() - mPrevX;
mPrevX = me.getX();
mTranslationX += mDeltaX;
       messageItemLayout.setTranslationX(mTranslationX);
       messageItemLayout.setBackground(mContainer.getItemBgDrawable(mCurrentBg));

       float alpha = Math.max(0.0f, Math.min(1.0f, 1.0f - 2.0f * Math.abs(mTranslationX) / mViewWidth));
       messageItemLayout.setAlpha(alpha);

       mVelocityTracker.addMovement(me);

       if (mTranslationX > 0) {
       	deleteUndoLayout.setHorizontalGravity(Gravity.LEFT);
       	mDeletedTextView.setGravity(Gravity.LEFT);
       	mDeletedTextView.setPadding(sDeleteLayoutLeftSidePadding, 0, 0, 0);
       } else {
       	deleteUndoLayout.setHorizontalGravity(Gravity.RIGHT);
       	mDeletedTextView.setGravity(Gravity.RIGHT);
       	mDeletedTextView.setPadding(0,0,sDeleteLayoutRightSidePadding,0);
       }
       mUndoButton.setVisibility(View.GONE);
       deleteUndoLayout.setVisibility(View.VISIBLE);
       mDeletedDivider.setVisibility(View.GONE);
       mDeletedTextView.setText(R.string.delete_action);
}

/**
 * Starts at 1 so the alpha division in swipX has a non-zero divisor until swipStarted reads the
 * real width.
 */
private int mViewWidth = 1;
@Override
public void swipStarted(MotionEvent me) {
mTranslationX = 0;
mSwipeDirection = SWIPE_NO_DIRECTION;
if (mVelocityTracker != null) {
    mVelocityTracker.recycle();
}
mVelocityTracker = VelocityTracker.obtain();
mVelocityTracker.addMovement(me);
mViewWidth = messageItemLayout.getWidth();
mPrevX = me.getX();
bringChildToFront(messageItemLayout);
bringChildToFront(mDividerLine);
mSwipeOn = SWIPE_MOVING;
}

@Override
public boolean isSwipeEnable() {
    if(!isItemView() || isItemSwiped()) return false;
    return true;
}

@Override
public void swipStoped() {
    mSwipeOn = SWIPE_MOVING;

messageItemLayout.animate().translationX(0).alpha(1).setDuration(mAnimationTime).setListener(
        new Animator.AnimatorListener() {
            public void onAnimationStart(Animator animation) {
                mSwipeOn = SWIPE_MOVING;
            }

            public void onAnimationRepeat(Animator animation) {
            }

            public void onAnimationEnd(Animator animation) {
                mSwipeOn = SWIPE_IDLE;
                if(deleteUndoLayout != null){
                    deleteUndoLayout.setVisibility(View.GONE);
                }
                    messageItemLayout.setBackground(null);
            }

            public void onAnimationCancel(Animator animation) {
                mSwipeOn = SWIPE_IDLE;
                if(deleteUndoLayout != null){
                    deleteUndoLayout.setVisibility(View.GONE);
                }
                    messageItemLayout.setBackground(null);
            }
        });
}

@Override
public boolean isSwipeCanceled(MotionEvent me) {
boolean swipeCanceled = true;
float velocityX = 0f;
float velocityY = 0f;

if (mVelocityTracker != null) {
       mVelocityTracker.addMovement(me);
mVelocityTracker.computeCurrentVelocity(1000);
velocityX = Math.abs(mVelocityTracker.getXVelocity());
velocityY = Math.abs(mVelocityTracker.getYVelocity());
}

boolean dismiss = false;
if (Math.abs(mTranslationX) > mViewWidth / 2) {
dismiss = true;
} else if (mMinFlingVelocity <= velocityX && velocityX <= mMaxFlingVelocity
           && velocityY < velocityX) {
dismiss = true;
}
       if (dismiss) {
           swipeCanceled = false;
           if (mTranslationX > 0) {
               mSwipeDirection = SWIPE_RIGHT_DIRECTION;
           } else {
               mSwipeDirection = SWIPE_LEFT_DIRECTION;
           }
       }
return swipeCanceled;
}

private final int SWIPE_IDLE = 1; // means deleting swipe is not doing anything.
private final int SWIPE_MOVING = 2; // means any swipeing is doing.
private final int SWIPE_DONE = 3; // means delete and undo view will not be gone by itself. it should check which view in delete and undo view is touched by himself.
/**
 * Drives tap routing in isExtraCheckClick and blocks a second swipe through isItemSwiped.
 */
private int mSwipeOn = SWIPE_IDLE;

/**
 * True while moving or while the undo view is shown.
 */
public boolean isItemSwiped() {
    boolean ret = true;
    if (mSwipeOn == SWIPE_IDLE) ret = false;
    return ret;
}

/**
 * Ignored mid-animation. The row is placed a full width off on the side it left, made transparent,
 * then slid and faded back in. With no recorded direction it animates from its current offset. It
 * ends in SWIPE_IDLE with the delete layer hidden.
 */
public void reverseSwiping() {
    if (mSwipeOn != SWIPE_MOVING) {
        if (mSwipeDirection == SWIPE_RIGHT_DIRECTION) {
            messageItemLayout.setTranslationX(getWidth());
        } else if (mSwipeDirection == SWIPE_LEFT_DIRECTION) {
            messageItemLayout.setTranslationX(-getWidth());
        }
        messageItemLayout.setBackground(mContainer.getItemBgDrawable(mCurrentBg));
        messageItemLayout.setVisibility(View.VISIBLE);
        messageItemLayout.setAlpha(0);

        messageItemLayout.animate().translationX(0).alpha(1).setDuration(mAnimationTime).setListener(
                new Animator.AnimatorListener() {
                    public void onAnimationStart(Animator animation) {
                        mSwipeOn = SWIPE_MOVING;
                    }

                    public void onAnimationRepeat(Animator animation) {
                    }

                    public void onAnimationEnd(Animator animation) {
                    messageItemLayout.setBackground(null);
                    deleteUndoLayout.setVisibility(View.GONE);
                        mSwipeOn = SWIPE_IDLE;
                    }

                    public void onAnimationCancel(Animator animation) {
                    messageItemLayout.setBackground(null);
                    deleteUndoLayout.setVisibility(View.GONE);
                        mSwipeOn = SWIPE_IDLE;
                    }
                });
    }
}

private final int SWIPE_NO_DIRECTION = 0;
private final int SWIPE_RIGHT_DIRECTION = 1;
private final int SWIPE_LEFT_DIRECTION = 2;
private int mSwipeDirection = SWIPE_NO_DIRECTION;

/**
 * -1 until fadeOut runs; read by onMeasure only while mFadeOutStarted is true.
 */
int mFadeOutHeight = -1;
private boolean mFadeOutStarted = false;

/**
 * Animates the measured height from the current height down to 1 pixel, not 0, and requests a
 * layout on each frame. The row keeps the collapsed height until noFadeOut or initContainer clears
 * the flag.
 */
public void fadeOut() {
mSwipeOn = SWIPE_IDLE;
mFadeOutStarted = true;
ValueAnimator animator = ValueAnimator.ofInt(getHeight(), 1).setDuration(mAnimationTime);
       animator.addUpdateListener(
               new ValueAnimator.AnimatorUpdateListener() {
                   public void onAnimationUpdate(ValueAnimator valueAnimator) {
mFadeOutHeight = (Integer) valueAnimator.getAnimatedValue();
                       requestLayout();
                   }
               }
       );
       animator.start();
}

/**
 * Only clears the flag; the last fade height stays but is ignored.
 */
public void noFadeOut() {
mFadeOutStarted = false;
}

/**
 * Read by updateContainerLayout for visibility and width, and by isExtraCheckClick to disable the
 * checkbox zone.
 */
private boolean mIsCheckboxHide;

public void setCheckboxHideFlag(boolean isCheckboxGone) {
    mIsCheckboxHide = isCheckboxGone; 
}

/**
 * Forwards the width so the inner container can lay out beside the checkbox.
 */
private void setCheckboxWidth(int width){
    mContainer.setCheckboxWidth(width);
}

/**
 * The undo button is taken to sit at the trailing edge. In LTR a hit is x > width - undo width
 * (1080 and 200 give x > 880); in RTL it is x < undo width.
 */
private boolean isUndoClicked(int x){
boolean onUndo = false;
if(!EmailFeature.isRTLLanguage()){
if(x > getMeasuredWidth() - mUndoButton.getMeasuredWidth()){
        onUndo = true;
}
}else{
if(x < mUndoButton.getMeasuredWidth()){
    onUndo = true;
}
}
return onUndo;
}

/**
 * Used for replies from drops and for the tutorial-mode check; while null, drops fall back to the
 * view context.
 */
public void setCurrentActivity(Activity act){
    mActivity = act;
}

@Override
public void jumpDrawablesToCurrentState () {
    if(mIsViewRecycled){
        super.jumpDrawablesToCurrentState();
    }
}
}
