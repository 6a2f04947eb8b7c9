/*
 * Shows a tutorial bubble whose indicator circle and arrow point at an anchor view in the hosting
 * activity. Construction inflates a layout chosen by type and orientation, loads the point
 * animations and registers a split-window broadcast receiver. Callers then pass the anchor to
 * drawPopupAtLocation, which runs updateLayout → setArrow → setTextContainerOffset to position the
 * pieces, then shows the window by one of several placement paths. Scroll and global-layout
 * listeners on the anchor's ViewTreeObserver drive updatePopup, which moves, hides or redraws the
 * popup through forceUpdate. dismiss restores the anchor's content description and removes those
 * listeners, and destroyPopupWindow also unregisters the receiver.
 */
package com.android.email.activity.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.email.Log;
import com.android.email.R;
import com.android.email.util.EmailFeature;

import java.util.ArrayList;
import java.util.List;

/**
 * The receiver registered in the constructor is tied to the activity, so destroyPopupWindow must
 * be called when the popup is no longer needed, not just dismiss.
 */
public class InteractiveTutorialPopup extends PopupWindow {
    /**
     * The activity supplies resources, system services and receiver registration; its isFinishing
     * state gates drawing.
     */
    private Activity mContext;
    private LAYOUT_TYPE mLayoutType;
    private OnIndicatorTouchListener mOnIndicatorTouchListener;

    private LinearLayout mIndicator;
    private LinearLayout mTutorialTextContainer;
    private TextView mTutorialTextView;
    private View mMainView;
    private ImageView mIndicatorCircle;
    private ImageView mArrowIndicator;
    private Animation mBubbleAnimation;
    private RelativeLayout mTutorialWholeContainerLayout;
    /**
     * Orientation the popup was last drawn for; drawPopupAtLocation copies mOrientation into it at
     * the end of every call.
     */
    private int mCurrentOrientation;
    /**
     * Orientation read in init and re-read by forceUpdate; when it differs from
     * mCurrentOrientation, changeLayoutRequired and updateTextContainerifRequired react.
     */
    private int mOrientation;
    private BroadcastReceiver mMWBroadcastReceiver;

    /**
     * The view the popup currently follows; the draw methods register scroll and layout listeners
     * on its ViewTreeObserver, and dismiss removes them.
     */
    private View mAnchor = null;
    /**
     * One-shot flag: dismiss removes the anchor listeners only while it is true, then sets it back
     * to true, so a false value spares exactly one dismiss call.
     */
    private boolean mIsAnchorUnregistrationReq = true;
    /**
     * Set when dismissBeforeForceUpdate hides a visible popup; forceUpdate consumes it and makes
     * the next dismiss keep the anchor and its listeners.
     */
    private boolean mIsShowingBeforeForceUpdate = false;
    /**
     * Index into mPointAnimations; it starts at 0, each animation end advances it, and once it
     * reaches the list size no further point animation is attached.
     */
    private int mCurrentPointAnimation = 0;
    private List<Animation> mPointAnimations;

    /**
     * True only during a redraw started by forceUpdate; it suppresses requestFocus and keyboard
     * hiding, and drawPopupAtLocation clears it at the end.
     */
    private boolean mIsForceUpDate = false;

    private int mMaxPopupWidth;
    private int mMaxCircleWidth;
    private int mArrowIndicatorWidth;
    /**
     * Loaded only for HELP_DEFAULT_ACCOUNT and stays 0 otherwise; the default-account placement
     * paths use it to keep the anchor clear of the frame's bottom.
     */
    private int mWinsetBtnHeight;
    /**
     * Row colour painted on the anchor while the indicator is pressed, for the over-list types
     * only.
     */
    private int mAnchorPressedBg;
    /**
     * Anchor background captured before an over-list popup is shown, and put back when the press
     * ends or leaves the row.
     */
    private Drawable mOriginalAnchorBgDrawable;
    /**
     * Text currently shown; it also becomes the content description, and dismiss compares against
     * it to decide whether to restore the old one.
     */
    private String mHelpText = null;
    private String mAnchorOldText = null;
    private boolean mIsEasyMode;
    /**
     * Fixed-position popups are made this much wider than the text container, which is then
     * centred. Example: mMaxPopupWidth 500 gives a 520 px window and a start margin of 260 - 250 =
     * 10.
     */
    private static float ANIMATION_FACTOR = 1.04f;

    /**
     * The fields are stored before init because init, initlayout and getHelpLayout read
     * mLayoutType and mContext.
     */
    private InteractiveTutorialPopup(Activity context, AttributeSet attrs, int defStyle,
            LAYOUT_TYPE type) {
        super(context, attrs, defStyle);
        mContext = context;
        mLayoutType = type;
        init();
    }

    public InteractiveTutorialPopup(Activity context, LAYOUT_TYPE type) {
        this(context, null, type);
    }

    private InteractiveTutorialPopup(Activity context, AttributeSet attrs, LAYOUT_TYPE type) {
        this(context, attrs, 0, type);
    }

    /**
     * The order matters: the orientation and dimensions must be known before initlayout picks and
     * sizes the layout. The animations are loaded before any draw can attach them.
     */
    private void init() {
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mCurrentOrientation = mContext.getResources().getConfiguration().orientation;
        mOrientation = mContext.getResources().getConfiguration().orientation;
        // Per PopupWindow, INPUT_METHOD_NEEDED makes the window work with the input method
        // regardless of its focusability.
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

        mMaxPopupWidth = mContext.getResources()
            .getDimensionPixelSize(R.dimen.tutorial_popup_max_width);
        mMaxCircleWidth = mContext.getResources()
                   .getDimensionPixelSize(R.dimen.tutorial_popup_circle_dimension);

        // The intrinsic width of the arrow drawable is what setArrow subtracts to centre the arrow
        // on the anchor.
        mArrowIndicatorWidth = mContext.getResources()
                .getDrawable(R.drawable.help_popup_picker_b_c).getIntrinsicWidth();
        if (mLayoutType == LAYOUT_TYPE.HELP_DEFAULT_ACCOUNT) {
            mWinsetBtnHeight = mContext.getResources().getDimensionPixelSize(
                    R.dimen.winset_singleline_list_layout_minHeight);
        }
        initlayout();
        initAnimation();
        registerMultiWindowReceiver();
        initAnimationStyle();
    }

    private void initAnimationStyle() {
        setAnimationStyle(R.anim.shrink_fade_out);
    }

    /**
     * Called from init and again by drawPopupAtLocation, so every view field is replaced and its
     * listeners reattached each time. The null checks cover layouts that lack a view.
     */
    private void initlayout() {
        mMainView = View.inflate(mContext, getHelpLayout(), null);
        mIndicator = (LinearLayout)mMainView.findViewById(R.id.tutorial_indicator);
        mTutorialTextContainer = (LinearLayout)mMainView.findViewById(R.id.tutorial_text_container);
        mTutorialTextView = (TextView) mMainView.findViewById(R.id.tutorial_popup_text);
        mIndicatorCircle = (ImageView) mMainView.findViewById(R.id.tutorial_indicator_circle);
        mArrowIndicator = (ImageView) mMainView.findViewById(R.id.tutorial_indicator_icon);
        mTutorialWholeContainerLayout= (RelativeLayout)mMainView.findViewById(
                R.id.tutorial_whole_container);
        if (mIndicatorCircle != null) {
            mIndicatorCircle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnIndicatorTouchListener != null) {
                        mOnIndicatorTouchListener.onTouch();
                    }
                }
            });
        }
        // Indicator taps are forwarded for the over-list types and the priority-sender header. For
        // HELP_ADD_PRIORITY_SENDER they show the invalid-action feedback while the popup is
        // visible, and other types ignore them.
        if (mIndicator != null) {
            mIndicator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isHelpOverList()
                            || mLayoutType == LAYOUT_TYPE.HELP_ADD_PRIORITY_SENDER_HEADER) {
                        if (mOnIndicatorTouchListener != null) {
                            mOnIndicatorTouchListener.onTouch();
                        }
                    } else if (mLayoutType == LAYOUT_TYPE.HELP_ADD_PRIORITY_SENDER) {
                        if (isShowing()) {
                            showInvalidAction();
                        }
                    }
                }
            });
        }
        // Instance field initializers run before the constructor body, so mIndicatorTouchListener
        // is already set when init reaches this point.
        if (isHelpOverList()) {
            mAnchorPressedBg = mContext.getResources()
                    .getColor(R.color.settings_list_pressed_background_color_white_theme);
            if (mIndicator != null) {
                mIndicator.setOnTouchListener(mIndicatorTouchListener);
            }
            if (mIndicatorCircle != null) {
                mIndicatorCircle.setOnTouchListener(mIndicatorTouchListener);
            }
        }

        setContentView(mMainView);
    }

    /**
     * All five point animations share mAnimationListener, which starts the next one when one ends,
     * so they play as a chain in list order.
     */
    private void initAnimation() {
        mPointAnimations = new ArrayList<Animation>(5);
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.point_animation_1);
        animation.setAnimationListener(mAnimationListener);
        mPointAnimations.add(animation);
        animation = AnimationUtils.loadAnimation(mContext, R.anim.point_animation_2);
        animation.setAnimationListener(mAnimationListener);
        mPointAnimations.add(animation);
        animation =  AnimationUtils.loadAnimation(mContext, R.anim.point_animation_3);
        animation.setAnimationListener(mAnimationListener);
        mPointAnimations.add(animation);
        animation = AnimationUtils.loadAnimation(mContext, R.anim.point_animation_4);
        animation.setAnimationListener(mAnimationListener);
        mPointAnimations.add(animation);
        animation = AnimationUtils.loadAnimation(mContext, R.anim.point_animation_5);
        animation.setAnimationListener(mAnimationListener);
        mPointAnimations.add(animation);
        mBubbleAnimation = AnimationUtils.loadAnimation(mContext, R.anim.bubble_animation_1);
    }


    /**
     * The top-style layout (_t) is used for the listed types, except HELP_DEFAULT_ACCOUNT and
     * HELP_ADD_FILTER_RULES in landscape, and _b for all others. Example: HELP_ADD_FILTER_RULES
     * gives _t in portrait and _b in landscape, and HELP_OPTIONS always gives _b.
     */
    private int getHelpLayout() {
        if ((mOrientation != Configuration.ORIENTATION_LANDSCAPE
                || (mLayoutType != LAYOUT_TYPE.HELP_DEFAULT_ACCOUNT
                && mLayoutType != LAYOUT_TYPE.HELP_ADD_FILTER_RULES))
                && (mLayoutType == LAYOUT_TYPE.HELP_BASIC
                || mLayoutType == LAYOUT_TYPE.HELP_DEFAULT_ACCOUNT
                || mLayoutType == LAYOUT_TYPE.HELP_ACCCOUNT_NAME
                || mLayoutType == LAYOUT_TYPE.HELP_PRIORITY_SENDER
                || mLayoutType == LAYOUT_TYPE.HELP_ADD_PRIORITY_SENDER
                || mLayoutType == LAYOUT_TYPE.HELP_ADD_PRIORITY_SENDER_1
                || mLayoutType == LAYOUT_TYPE.HELP_ADD_PRIORITY_SENDER_HEADER
                || mLayoutType == LAYOUT_TYPE.HELP_ADD_PRIORITY_SENDER_EMAIL_ADDRESS
                || mLayoutType == LAYOUT_TYPE.HELP_PRIORITY_SENDER_ENTER_EMAIL_ADDRESS
                || mLayoutType == LAYOUT_TYPE.HELP_ADD_FILTER_RULES
                || mLayoutType == LAYOUT_TYPE.HELP_FILTER_RULES
                || mLayoutType == LAYOUT_TYPE.HELP_SIGNATURE
                || mLayoutType == LAYOUT_TYPE.HELP_PRESS_INDICATOR
                || mLayoutType == LAYOUT_TYPE.HELP_SIGNATURE_SETTINGS
                || mLayoutType == LAYOUT_TYPE.HELP_SMART_STAY
                || mLayoutType == LAYOUT_TYPE.HELP_EDIT_SIGNATURE_DONE
                || mLayoutType == LAYOUT_TYPE.HELP_EDIT_SIGNATURE)) {
            return R.layout.tutorial_popup_view_t;
        }
        return R.layout.tutorial_popup_view_b;
    }


    /**
     * The string is also kept in mHelpText for the content description and for the restore check
     * in dismiss.
     */
    public void setText(int textId) {
        mHelpText = mContext.getResources().getString(textId);
        mTutorialTextView.setText(mHelpText);
    }

    /**
     * setArrow runs first so margins are set before text and visibility change. Per PopupWindow,
     * setTouchable takes effect at the next show or update, which drawPopupAtLocation performs
     * after this call.
     */
    public void updateLayout(View anchorView) {
        // True when the easy_mode_switch system setting holds a value other than 1; an absent
        // setting reads as 1, giving false.
        mIsEasyMode = Settings.System.getInt(
                mContext.getContentResolver(), "easy_mode_switch", 1) != 1;
        setArrow(anchorView);
        if (mLayoutType == LAYOUT_TYPE.HELP_BASIC) {
            setText(R.string.help_setup_account);
            mIndicatorCircle.setVisibility(View.INVISIBLE);
            setTouchable(false);
        } else if (mLayoutType == LAYOUT_TYPE.HELP_ACCCOUNT_NAME) {
            setText(R.string.help_interactive_account_name);
            setTouchable(false);
        } else if (mLayoutType == LAYOUT_TYPE.HELP_DEFAULT_ACCOUNT) {
            setText(R.string.help_default_account);
            setTouchable(false);
        } else if (mLayoutType == LAYOUT_TYPE.HELP_INCOMMING_SETTINGS) {
            setText(R.string.help_incomming_settings);
        } else if (mLayoutType == LAYOUT_TYPE.HELP_OPTIONS) {
            setText(R.string.help_options);
        } else if (mLayoutType == LAYOUT_TYPE.HELP_OUTGOING_SETTINGS) {
            setText(R.string.help_outgoing_setting);
        } else if (mLayoutType == LAYOUT_TYPE.HELP_POP_IMAP) {
            if (mIsEasyMode) {
                setText(R.string.help_setup_account);
            } else {
                setText(R.string.help_pop_imap);
            }
        } else if (mLayoutType == LAYOUT_TYPE.HELP_PRIORITY_SENDER) {
            setText(R.string.help_priority_sender);
        } else if (mLayoutType == LAYOUT_TYPE.HELP_ADD_PRIORITY_SENDER_EMAIL_ADDRESS) {
            setText(R.string.help_enter_priority_sender);
        } else if (mLayoutType == LAYOUT_TYPE.HELP_PRIORITY_SENDER_ENTER_EMAIL_ADDRESS) {
            setText(R.string.help_tap_priority_sender_email);
        } else if (mLayoutType == LAYOUT_TYPE.HELP_ADD_PRIORITY_SENDER
                || mLayoutType == LAYOUT_TYPE.HELP_ADD_PRIORITY_SENDER_HEADER) {
            // These types show only the indicator, with no arrow or text bubble.
            mArrowIndicator.setVisibility(View.GONE);
            mTutorialTextContainer.setVisibility(View.GONE);
        } else if (mLayoutType == LAYOUT_TYPE.HELP_ADD_PRIORITY_SENDER_1) {
            setText(R.string.empty_view_create_key_senders_message);
        } else if (mLayoutType == LAYOUT_TYPE.HELP_ADD_FILTER_RULES) {
            setText(R.string.help_edit_filter_rules);
        } else if (mLayoutType == LAYOUT_TYPE.HELP_FILTER_RULES) {
            setText(R.string.tap_create_rules_for_filtering_message_help);
        } else if (mLayoutType == LAYOUT_TYPE.HELP_SIGNATURE) {
            setText(R.string.help_signature);
        } else if (mLayoutType == LAYOUT_TYPE.HELP_SIGNATURE_MANAGE_ACCOUNTS) {
            setText(R.string.help_signature_manage_accounts);
        } else if (mLayoutType == LAYOUT_TYPE.HELP_SIGNATURE_SETTINGS) {
            // Here the margins are raw pixels. Together with the hidden arrow and indicator, they
            // suit the fixed bottom placement chosen in drawPopupAtLocation.
            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) mTutorialTextContainer.getLayoutParams();
            params.setMarginsRelative(1, 10, 1, 0);
            mArrowIndicator.setVisibility(View.GONE);
            mIndicator.setVisibility(View.GONE);
            setText(R.string.help_signature_settings);
        } else if (mLayoutType == LAYOUT_TYPE.HELP_SMART_STAY) {
            mArrowIndicator.setVisibility(View.GONE);
            mIndicator.setVisibility(View.GONE);
            setText(R.string.help_smart_stay_remain);
        } else if (mLayoutType == LAYOUT_TYPE.HELP_EDIT_SIGNATURE_DONE) {
            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) mTutorialTextContainer.getLayoutParams();
            params.setMarginsRelative(1, 10, 1, 0);
            mArrowIndicator.setVisibility(View.GONE);
            mIndicator.setVisibility(View.GONE);
            setText(R.string.help_edit_signature);
        } else if (mLayoutType == LAYOUT_TYPE.HELP_EDIT_SIGNATURE) {
            setText(R.string.help_tap_edit_signature);
            setTouchable(false);
        } else if (mLayoutType == LAYOUT_TYPE.HELP_PRESS_INDICATOR) {
            // Clearing the text makes setContentDescription skip this type, so the anchor keeps
            // its own description.
            mArrowIndicator.setVisibility(View.GONE);
            mTutorialTextContainer.setVisibility(View.GONE);
            setTouchable(false);
            mHelpText = null;
        }
    }

    /**
     * Both offsets centre an element on the anchor's horizontal midpoint in window coordinates.
     * Example: anchor at x=100 and width 200, circle 60 and arrow 20 give offsetX = 100 + 100 - 30
     * = 170 and arrow offset 100 + 100 - 10 = 190, both centred on x=200.
     */
    public void setArrow(View anchorView) {
        int anchorXPosition[] = new int[2];
        anchorView.getLocationInWindow(anchorXPosition);
        int offsetX =  anchorXPosition[0] + anchorView.getWidth() / 2 - mMaxCircleWidth / 2;
        int offsetXForArrow =  anchorXPosition[0]
                + anchorView.getWidth() / 2 - mArrowIndicatorWidth / 2;
        // The text container is positioned first, from the same circle offset.
        setTextContainerOffset(anchorView, offsetX);
        // Under RTL the start margin counts from the right edge, so most types add the anchor's
        // measured width, and the manage-accounts type subtracts a quarter or five quarters of it
        // depending on orientation.
        if (EmailFeature.isRTLLanguage()) {
            if (mLayoutType == LAYOUT_TYPE.HELP_SIGNATURE
                    || mLayoutType == LAYOUT_TYPE.HELP_EDIT_SIGNATURE
                    || mLayoutType == LAYOUT_TYPE.HELP_ACCCOUNT_NAME) {
                ((LinearLayout.LayoutParams) mIndicatorCircle.getLayoutParams()).
                        setMarginStart(offsetX);
            } else if (mLayoutType == LAYOUT_TYPE.HELP_SIGNATURE_MANAGE_ACCOUNTS) {
                if (mOrientation != Configuration.ORIENTATION_LANDSCAPE) {
                    ((LinearLayout.LayoutParams) mIndicatorCircle.getLayoutParams()).setMarginStart(
                            offsetX - anchorView.getMeasuredWidth() / 4);
                } else {
                    ((LinearLayout.LayoutParams) mIndicatorCircle.getLayoutParams()).setMarginStart(
                            offsetX - anchorView.getMeasuredWidth() * 5 / 4);
                }
            } else {
                ((LinearLayout.LayoutParams) mIndicatorCircle.getLayoutParams()).
                        setMarginStart(anchorView.getMeasuredWidth() + offsetX);
            }
        } else {
            ((LinearLayout.LayoutParams) mIndicatorCircle.getLayoutParams()).setMarginStart(offsetX);
        }
        // These margins centre the circle vertically on the anchor row. Example: a row height of
        // 100 and a circle of 60 give 100 - 80 = 20, which is (100 - 60) / 2. The whole container
        // is lifted by the same 20 px, and the indicator takes the row's height.
        if (isHelpOverList()) {
            ((LinearLayout.LayoutParams) mIndicatorCircle.getLayoutParams()).topMargin =
                    anchorView.getHeight() - (anchorView.getHeight() + mMaxCircleWidth) / 2;
            ((RelativeLayout.LayoutParams) mTutorialWholeContainerLayout.getLayoutParams()).topMargin =
                    -(anchorView.getHeight() - (anchorView.getHeight() + mMaxCircleWidth) / 2);
            ((RelativeLayout.LayoutParams) mIndicator.getLayoutParams()).height =
                    anchorView.getHeight();
        }
        if (EmailFeature.isRTLLanguage()) {
            if (mLayoutType == LAYOUT_TYPE.HELP_INCOMMING_SETTINGS
                    || mLayoutType == LAYOUT_TYPE.HELP_OUTGOING_SETTINGS
                    || mLayoutType == LAYOUT_TYPE.HELP_OPTIONS) {
                ((LinearLayout.LayoutParams) mArrowIndicator.getLayoutParams()).setMarginStart(
                        anchorView.getMeasuredWidth() + offsetXForArrow);
            } else if (mLayoutType == LAYOUT_TYPE.HELP_SIGNATURE_MANAGE_ACCOUNTS) {
                if (mOrientation != Configuration.ORIENTATION_LANDSCAPE) {
                    ((LinearLayout.LayoutParams) mArrowIndicator.getLayoutParams()).setMarginStart(
                            offsetXForArrow - anchorView.getMeasuredWidth() / 4);
                } else {
                    ((LinearLayout.LayoutParams) mArrowIndicator.getLayoutParams()).setMarginStart(
                            offsetXForArrow - anchorView.getMeasuredWidth() *5 / 4);
                }
            } else {
                ((LinearLayout.LayoutParams) mArrowIndicator.getLayoutParams()).
                        setMarginStart(offsetXForArrow);
            }
        } else {
            ((LinearLayout.LayoutParams) mArrowIndicator.getLayoutParams()).
                    setMarginStart(offsetXForArrow);
        }

        // Fixed-position types get the wider window from ANIMATION_FACTOR and a centred text
        // container of exactly mMaxPopupWidth.
        if (mLayoutType == LAYOUT_TYPE.HELP_SIGNATURE_SETTINGS
                || mLayoutType == LAYOUT_TYPE.HELP_SMART_STAY
                || mLayoutType == LAYOUT_TYPE.HELP_EDIT_SIGNATURE_DONE) {
            int popUpWidth = (int) (mMaxPopupWidth * ANIMATION_FACTOR);
            setWidth(popUpWidth);
            ((RelativeLayout.LayoutParams)mTutorialTextContainer.getLayoutParams()).width =
                    mMaxPopupWidth;
            ((RelativeLayout.LayoutParams)mTutorialTextContainer.getLayoutParams())
                    .setMarginStart((int) (mMaxPopupWidth * ANIMATION_FACTOR) / 2 - mMaxPopupWidth / 2);
        }
        Log.d("InteractiveTutorialPopup", " mIndicatorCircle offset = " + offsetX);
        Log.d("InteractiveTutorialPopup", " Arrow offset = " + offsetXForArrow);
        Log.d("InteractiveTutorialPopup", "anchorView.getLocationInWindow = x = "
                + anchorXPosition[0]);
        Log.d("InteractiveTutorialPopup", "anchorView.getLocationInWindow = y = "
                + anchorXPosition[1]);
    }

    /**
     * The anchor centre picks a third of the display width, which sets the bubble alignment.
     * Example, display 1080: a centre at 300 (900 < 1080) is start-aligned at offsetX, 500 (1500 <
     * 2160) is centred, and 800 is end-aligned. With offsetX 770 and circle 60, the end margin is
     * 1080 - 770 - 60 = 250, lining the bubble's end up with the circle's end.
     */
    private void setTextContainerOffset(View anchorView, int offsetX) {
        Display dispaly = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point disPoint = new Point();
        dispaly.getSize(disPoint);
        int mDisplayWidth = disPoint.x;
        int [] anchorXPostion = new int[2];
        anchorView.getLocationInWindow(anchorXPostion);
        int point = anchorXPostion[0] + anchorView.getMeasuredWidth() / 2;
        // For this type the thirds are measured up to the anchor's right edge instead of the
        // display width.
        if (getLayoutType() == LAYOUT_TYPE.HELP_ADD_PRIORITY_SENDER_EMAIL_ADDRESS) {
            mDisplayWidth = anchorXPostion[0] + anchorView.getMeasuredWidth();
        }
        // Manage-accounts in landscape is always end-aligned, against a width of the anchor's x
        // plus seven quarters of its width.
        if (getLayoutType() == LAYOUT_TYPE.HELP_SIGNATURE_MANAGE_ACCOUNTS
            && mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            mDisplayWidth = anchorXPostion[0] + anchorView.getMeasuredWidth()*7 / 4;
            mTutorialTextContainer.setGravity(Gravity.END);
            ((RelativeLayout.LayoutParams) mTutorialTextContainer.getLayoutParams()).setMarginEnd(
                    mDisplayWidth - offsetX - mMaxCircleWidth);
        } else if (point*3 < mDisplayWidth) {
            mTutorialTextContainer.setGravity(Gravity.START);
            ((RelativeLayout.LayoutParams) mTutorialTextContainer.getLayoutParams()).setMarginStart(
                    offsetX);
            ((RelativeLayout.LayoutParams) mTutorialTextContainer.getLayoutParams()).setMarginEnd(0);
        } else if (point*3 < mDisplayWidth*2) {
            mTutorialTextContainer.setGravity(Gravity.CENTER_HORIZONTAL);
            ((RelativeLayout.LayoutParams) mTutorialTextContainer.getLayoutParams()).setMarginStart(
            0);
            ((RelativeLayout.LayoutParams) mTutorialTextContainer.getLayoutParams()).setMarginEnd(0);
        } else{
            mTutorialTextContainer.setGravity(Gravity.END);
            ((RelativeLayout.LayoutParams) mTutorialTextContainer.getLayoutParams()).setMarginEnd(
                    mDisplayWidth - offsetX - mMaxCircleWidth);
        }
    }

    /**
     * Entry point for showing or re-showing the popup. It returns early outside tutorial mode, for
     * a null anchor, or when the activity is finishing.
     */
    public void drawPopupAtLocation(View anchorView) {
        if (!InteractiveTutorialHelper.isInteractiveTutorialMode(mContext)) {
            Log.d("InteractiveTutorialPopup", " drawPopupAtLocation; called in non help mode");
            return;
        }
        if (anchorView == null || !isPopupWindowActivityAlive()) return ;
        anchorView.setOnHoverListener(null);
        try {
            // height is the vertical shift that centres the circle on the anchor. Example: anchor
            // 100 and circle 60 give 80, so showAsDropDown(anchor, 0, -80) puts the popup's top 20
            // px below the anchor's top.
            int height = (anchorView.getHeight() + mMaxCircleWidth) / 2;
            int width = anchorView.getRootView().getWidth() / 2;
            // Focus is not taken on forced redraws, nor for the three types whose anchors are left
            // alone.
            if (!mIsForceUpDate
                    && mLayoutType != LAYOUT_TYPE.HELP_POP_IMAP
                    && mLayoutType != LAYOUT_TYPE.HELP_ADD_PRIORITY_SENDER_EMAIL_ADDRESS
                    && mLayoutType != LAYOUT_TYPE.HELP_ADD_FILTER_RULES) {
                anchorView.requestFocus();
            }
            // After an orientation change these two types need the other layout, so the popup is
            // dismissed and re-inflated before placement.
            if (changeLayoutRequired()) {
                dismiss();
                initlayout();
                updateLayout(anchorView);
                if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (mLayoutType == LAYOUT_TYPE.HELP_DEFAULT_ACCOUNT) {
                        drawDefaultHelpPopup(anchorView, height);
                    } else {
                        showAsDropDown(anchorView, 0, -height);
                    }
                } else {
                   drawPopupAboveAnchor(anchorView, height);
                }
            } else if (mLayoutType == LAYOUT_TYPE.HELP_DEFAULT_ACCOUNT &&
                    mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                initlayout();
                updateTextContainerifRequired();
                updateLayout(anchorView);
                drawDefaultHelpPopup(anchorView, height);
            } else {
                // Over-list popups capture the row background before updateLayout, then drop down
                // by the full row height so the indicator covers the row.
                if (isHelpOverList()) {
                    mOriginalAnchorBgDrawable = anchorView.getBackground();
                    updateLayout(anchorView);
                    updateTextContainerifRequired();
                    showAsDropDown(anchorView, 0, -anchorView.getHeight());
                } else {
                    updateTextContainerifRequired();
                    updateLayout(anchorView);
                    if (showPopupBelowAnchor()) {
                        showAsDropDown(anchorView, -width, -height);
                    } else if (mLayoutType == LAYOUT_TYPE.HELP_SIGNATURE_SETTINGS) {
                        showAtLocation(anchorView.getRootView(),
                                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    } else if (mLayoutType == LAYOUT_TYPE.HELP_EDIT_SIGNATURE_DONE) {
                        // When the system property reads "1" the popup is pinned to the root
                        // view's bottom; otherwise drawDoneHelpPopup raises it by the area below
                        // the visible frame.
                        if ("1".equals(SystemProperties.get("sys.multiwindow.running"))) {
                            showAtLocation(anchorView.getRootView(),
                                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                        } else {
                            drawDoneHelpPopup(anchorView, 0);
                        }
                    } else if (mLayoutType == LAYOUT_TYPE.HELP_SMART_STAY) {
                        showAtLocation(anchorView.getRootView(), Gravity.CENTER, 0, 0);
                    } else {
                        drawPopupAboveAnchor(anchorView, height);
                    }
                }
            }
            // Stored after showing because the placement helpers compare against the previous
            // anchor to decide on re-registering listeners.
            mAnchor = anchorView;
            setContentDescription(anchorView);
            showAnimation();
        } catch (WindowManager.BadTokenException e) {
            Log.e("InteractiveTutorialPopup", "e = " + e.getMessage());
        }
        // The soft keyboard is hidden after a normal draw, but not for these three types or during
        // forced redraws.
        if (mLayoutType != LAYOUT_TYPE.HELP_DEFAULT_ACCOUNT
                && mLayoutType != LAYOUT_TYPE.HELP_ADD_PRIORITY_SENDER_EMAIL_ADDRESS
                && mLayoutType != LAYOUT_TYPE.HELP_EDIT_SIGNATURE_DONE) {
        if (!mIsForceUpDate) {
            InputMethodManager inputMethodManager = (InputMethodManager) mContext.
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null && anchorView != null) {
                inputMethodManager.hideSoftInputFromWindow(anchorView.getWindowToken(), 0);
                }
            }
        }
        // Resetting here makes mIsForceUpDate last for one draw only. Recording the orientation
        // stops the next draw from seeing a change.
        mIsForceUpDate = false;
        mCurrentOrientation = mOrientation;
    }

    /**
     * The anchor's own description is saved and replaced with the help text, to be restored in
     * dismiss. Over-list and fixed-position types put the text on the indicator instead.
     */
    private void setContentDescription(View v) {
        if (!TextUtils.isEmpty(mHelpText)) {
            if (!isHelpOverList()
                    && mLayoutType != LAYOUT_TYPE.HELP_SIGNATURE_SETTINGS
                    && mLayoutType != LAYOUT_TYPE.HELP_SMART_STAY
                    && mLayoutType != LAYOUT_TYPE.HELP_EDIT_SIGNATURE_DONE) {
                mAnchorOldText = (String) v.getContentDescription();
                v.setContentDescription(mHelpText);
            } else {
                mIndicator.setContentDescription(mHelpText);
            }
        }
    }

    /**
     * The two types whose popup is laid over a list row, with a pressed-state mimic on that row.
     */
    private boolean isHelpOverList(){
        return mLayoutType == LAYOUT_TYPE.HELP_SIGNATURE
                || mLayoutType == LAYOUT_TYPE.HELP_PRIORITY_SENDER;
    }

    /**
     * On an orientation change the max width is reloaded, since the dimension can differ per
     * configuration, and applied to the text view.
     */
    private void updateTextContainerifRequired() {
        if (mCurrentOrientation != mOrientation) {
            mMaxPopupWidth = mContext.getResources()
                    .getDimensionPixelSize(R.dimen.tutorial_popup_max_width);
            mTutorialTextView.setMaxWidth(mMaxPopupWidth);
        }
    }

    /**
     * Only these two types switch layout with orientation, matching the landscape exception in
     * getHelpLayout.
     */
    private boolean changeLayoutRequired() {
        return (mOrientation != mCurrentOrientation) &&
                    (mLayoutType == LAYOUT_TYPE.HELP_DEFAULT_ACCOUNT
                    || mLayoutType == LAYOUT_TYPE.HELP_ADD_FILTER_RULES);
    }

    /**
     * Types that drop down from the anchor, shifted left by half the root width. The landscape
     * exception for default-account and filter rules sends them to drawPopupAboveAnchor.
     */
    private boolean showPopupBelowAnchor() {
        return (mOrientation != Configuration.ORIENTATION_LANDSCAPE
                        || (mLayoutType != LAYOUT_TYPE.HELP_DEFAULT_ACCOUNT
                        && mLayoutType != LAYOUT_TYPE.HELP_ADD_FILTER_RULES))
                && (mLayoutType == LAYOUT_TYPE.HELP_BASIC
                        || mLayoutType == LAYOUT_TYPE.HELP_DEFAULT_ACCOUNT
                        || mLayoutType == LAYOUT_TYPE.HELP_PRIORITY_SENDER
                        || mLayoutType == LAYOUT_TYPE.HELP_ADD_PRIORITY_SENDER_1
                        || mLayoutType == LAYOUT_TYPE.HELP_ADD_PRIORITY_SENDER_EMAIL_ADDRESS
                        || mLayoutType == LAYOUT_TYPE.HELP_PRIORITY_SENDER_ENTER_EMAIL_ADDRESS
                        || mLayoutType == LAYOUT_TYPE.HELP_ACCCOUNT_NAME
                        || mLayoutType == LAYOUT_TYPE.HELP_ADD_PRIORITY_SENDER
                        || mLayoutType == LAYOUT_TYPE.HELP_ADD_PRIORITY_SENDER_HEADER
                        || mLayoutType == LAYOUT_TYPE.HELP_FILTER_RULES
                        || mLayoutType == LAYOUT_TYPE.HELP_SIGNATURE
                        || mLayoutType == LAYOUT_TYPE.HELP_ADD_FILTER_RULES
                        || mLayoutType == LAYOUT_TYPE.HELP_EDIT_SIGNATURE);

    }

    /**
     * The anchor's screen y minus its window y is the window's offset on screen, removed from
     * yOffset before bottom-gravity placement. Example: screen y 500, window y 425 and yOffset 80
     * give 5, and with root height 2000 the popup sits 2000 - 500 - 5 = 1495 px up from the
     * bottom.
     */
    private void drawPopupAboveAnchor(View anchorView, int yOffset) {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        int[] xyPostion = new int[2];
        int[] anchorWindowPostion = new int[2];
        anchorView.getLocationOnScreen(xyPostion);
        anchorView.getLocationInWindow(anchorWindowPostion);
        int statusBarHeight = xyPostion[1] - anchorWindowPostion[1];
        yOffset = yOffset - statusBarHeight;
        // On a new anchor, the old one is dismissed, which drops its listeners unless the one-shot
        // flag says otherwise, and the new one gets the listeners that feed updatePopup.
        if (mAnchor != anchorView) {
            dismiss();
            mAnchor = anchorView;
            ViewTreeObserver vtOb = anchorView.getViewTreeObserver();
            if (vtOb != null) {
                vtOb.addOnScrollChangedListener(mScrollChangeListemer);
                vtOb.addOnGlobalLayoutListener(mGloblalLayoutListener);
             }
        }
        // Nothing is shown while the anchor's top is off the top or below the display height.
        if (xyPostion[1] > 0 && xyPostion[1] < metrics.heightPixels) {
            showAtLocation(anchorView, Gravity.START | Gravity.BOTTOM | Gravity.DISPLAY_CLIP_VERTICAL,
                    xyPostion[0], anchorView.getRootView().getHeight() - xyPostion[1] - yOffset);
        }
    }
    /**
     * Top-gravity placement at the anchor's screen bottom minus yOffset, shown only while the
     * anchor's top stays above the visible frame's bottom less mWinsetBtnHeight. Example: a frame
     * bottom of 1800 and a height of 150 require a top below 1650.
     */
    private void drawDefaultHelpPopup(View anchorView, int yOffset) {
        int[] xyPostion = new int[2];
        anchorView.getLocationOnScreen(xyPostion);
        if (mAnchor != anchorView) {
            dismiss();
            mAnchor = anchorView;
            ViewTreeObserver vtOb = anchorView.getViewTreeObserver();
            if (vtOb != null) {
                vtOb.addOnScrollChangedListener(mScrollChangeListemer);
                vtOb.addOnGlobalLayoutListener(mGloblalLayoutListener);
            }
        }
        Rect rect = new Rect();
        mAnchor.getWindowVisibleDisplayFrame(rect);
        if (xyPostion[1] > 0 && xyPostion[1] < rect.bottom - mWinsetBtnHeight) {
            showAtLocation(anchorView,Gravity.START | Gravity.TOP | Gravity.DISPLAY_CLIP_VERTICAL,
                    xyPostion[0], xyPostion[1] + mAnchor.getHeight() - yOffset);
        }
    }

    /**
     * The gap between the display height and the visible frame's bottom lifts the bottom-centred
     * popup above whatever covers that area.
     */
    private void drawDoneHelpPopup(View anchorView, int yOffset) {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        Rect rect = new Rect();
        anchorView.getWindowVisibleDisplayFrame(rect);
        showAtLocation(anchorView.getRootView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
                metrics.heightPixels - rect.bottom);
    }

    /**
     * Each piece is animated only if visible, with a 300 ms start delay. The circle gets the
     * animation at the current chain index.
     */
    private void showAnimation(){
        if (mTutorialTextContainer.getVisibility() == View.VISIBLE) {
            mTutorialWholeContainerLayout.setAnimation(mBubbleAnimation);
            mBubbleAnimation.setStartOffset(300);
        }
        if (mIndicatorCircle.getVisibility() == View.VISIBLE
                && mCurrentPointAnimation < mPointAnimations.size()) {
            mIndicatorCircle.setAnimation(mPointAnimations.get(mCurrentPointAnimation));
            mPointAnimations.get(mCurrentPointAnimation).setStartOffset(300);
        }
    }
    /**
     * Mimics a pressed state on the anchor row and returns false, so the click listeners still
     * fire. The y values are relative to the indicator, which setArrow sizes to the anchor's
     * height, so comparing with mAnchor.getHeight() tests whether the finger is still over the
     * row.
     */
    View.OnTouchListener mIndicatorTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (mAnchor != null) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            mAnchor.setBackgroundColor(mAnchorPressedBg);
                            break;
                        case MotionEvent.ACTION_UP:
                            if (event.getY() > 0 && event.getY() < mAnchor.getHeight()) {
                                mAnchor.setBackground(mOriginalAnchorBgDrawable);
                            }
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            mAnchor.setBackground(mOriginalAnchorBgDrawable);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (event.getY() < 0 || event.getY() > mAnchor.getHeight()) {
                                mAnchor.setBackground(mOriginalAnchorBgDrawable);
                            }
                            break;
                        default:
                            break;
                    }
                }
                return false;
            }
        };

    private Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            // Chains the point animations: after the fifth ends the index reaches 5 and nothing
            // more starts.
            @Override
            public void onAnimationEnd(Animation animation) {
                mCurrentPointAnimation ++ ;
                if (mCurrentPointAnimation < mPointAnimations.size()) {
                    mIndicatorCircle.startAnimation(mPointAnimations.get(mCurrentPointAnimation));
                }
            }
        };
        /**
         * Fixed-position types ignore scrolling because they are not attached to the anchor's
         * position.
         */
        ViewTreeObserver.OnScrollChangedListener mScrollChangeListemer
                = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                Log.d("InteractiveTutorialPopup", " onScrollChanged " + mLayoutType);
                if (getLayoutType() != InteractiveTutorialPopup.LAYOUT_TYPE.HELP_SIGNATURE_SETTINGS
                        && getLayoutType() != InteractiveTutorialPopup.LAYOUT_TYPE.HELP_SMART_STAY
                        && getLayoutType() != InteractiveTutorialPopup.LAYOUT_TYPE.HELP_EDIT_SIGNATURE_DONE) {
                    updatePopup();
                }
            }
        };
        ViewTreeObserver.OnGlobalLayoutListener mGloblalLayoutListener
                = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Log.d("InteractiveTutorialPopup", " onGlobalLayout " + mLayoutType);
                updatePopup();
            }
        };
        /**
         * While showing, it moves the popup to track the anchor, or hides it, keeping the
         * listeners, once the anchor leaves the valid range. When not showing, it redraws through
         * forceUpdate. The -1 width and height passed to update keep the current size.
         */
        private void updatePopup() {
            try {
                Log.d("InteractiveTutorialPopup", " updatePopup " + mLayoutType);
                if (mAnchor == null) {
                    return;
                }
                if (isShowing()) {
                    DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
                    int[] xPostion = new int[2];
                    int[] mAnchorWindow = new int[2];
                    mAnchor.getLocationOnScreen(xPostion);
                    mAnchor.getLocationInWindow(mAnchorWindow);
                    // Same offset and status-bar correction as drawPopupAboveAnchor, so update()
                    // moves the popup to where a new draw would put it. The default-account path
                    // adds the correction back, as drawDefaultHelpPopup does not use it.
                    int offset = (mAnchor.getHeight() + mMaxCircleWidth) / 2;
                    int statusBarHeight = xPostion[1] - mAnchorWindow[1];
                    offset = offset - statusBarHeight;
                    if (mLayoutType == LAYOUT_TYPE.HELP_DEFAULT_ACCOUNT &&
                            mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                        Rect rect = new Rect();
                        mAnchor.getWindowVisibleDisplayFrame(rect);
                        if (xPostion[1] > 0 && xPostion[1]< (rect.bottom - mWinsetBtnHeight)) {
                            update(xPostion[0],xPostion[1] + mAnchor.getHeight() - offset - statusBarHeight,
                                    -1, -1, true);
                        } else {
                            // Keeping the listeners lets a later scroll or layout pass reach the
                            // not-showing branch and bring the popup back.
                            mIsAnchorUnregistrationReq = false;
                            dismiss();
                        }
                    } else {
                        if (xPostion[1] > 0 && xPostion[1] < metrics.heightPixels) {
                            update(xPostion[0],
                                    mAnchor.getRootView().getHeight() - xPostion[1] - offset,
                                    -1, -1, true);
                        } else {
                            mIsAnchorUnregistrationReq = false;
                            dismiss();
                        }
                    }
                } else {
                    // Re-reads the orientation and redraws at the anchor through
                    // drawPopupAtLocation.
                    dismissBeforeForceUpdate();
                    forceUpdate(mAnchor);
                }
            } catch (WindowManager.BadTokenException e) {
                Log.e("InteractiveTutorialPopup", "e = " + e.getMessage());
            }
        }

    /**
     * Receives taps on the circle and, for the over-list and header types, on the indicator.
     */
    public interface OnIndicatorTouchListener {
        public void onTouch();
    }

    public LAYOUT_TYPE getLayoutType(){
        return mLayoutType;
    }

    /**
     * Hides a visible popup and records that it was visible, so forceUpdate can keep the anchor
     * listeners on the next dismiss.
     */
    public void dismissBeforeForceUpdate(){
        if (isShowing()) {
            mIsShowingBeforeForceUpdate = true;
            dismiss();
        }
    }

    public boolean isShowingBeforeForceUpdate(){
        return mIsShowingBeforeForceUpdate;
    }

    /**
     * Refreshing mOrientation lets the following draw detect an orientation change against
     * mCurrentOrientation. A null view leaves the popup untouched, apart from the refreshed
     * orientation.
     */
    public void forceUpdate(View v){
        mOrientation = mContext.getResources().getConfiguration().orientation;
        if (v != null) {
            if(mIsShowingBeforeForceUpdate){
                mIsAnchorUnregistrationReq = false;
                mIsShowingBeforeForceUpdate = false;
            }
            mIsForceUpDate = true;
            drawPopupAtLocation(v);
        }
    }

    @Override
    public void dismiss() {
        // Restores the anchor's description if the help text replaced it, and clears the help
        // text whenever there is an anchor, even if the listeners are kept.
        if(mAnchor != null) {
            if (TextUtils.equals(mAnchor.getContentDescription(), mHelpText)) {
                mAnchor.setContentDescription(mAnchorOldText);
            }
            mAnchorOldText = null;
            mHelpText = null;
        }
        // Listeners and the anchor reference are dropped only when the one-shot flag allows it;
        // otherwise updatePopup keeps following the anchor.
        if (mAnchor != null && mIsAnchorUnregistrationReq) {
            ViewTreeObserver vtOb = mAnchor.getViewTreeObserver();
            if (vtOb != null) {
                vtOb.removeOnScrollChangedListener(mScrollChangeListemer);
                vtOb.removeOnGlobalLayoutListener(mGloblalLayoutListener);
            }
            mAnchor = null;
        }
        mIsAnchorUnregistrationReq = true;
        if (isShowing()) {
            try {
                // A window that can no longer be removed is logged instead of propagated.
                super.dismiss();
            } catch (IllegalArgumentException e) {
                Log.e("InteractiveTutorialPopup", "e = " + e.getMessage());
            }
        }
    }

    public void setOnIndicatorTouchListener(OnIndicatorTouchListener listener) {
        mOnIndicatorTouchListener = listener;
    }

    public void showInvalidAction() {
        InteractiveTutorialHelper.showInvalidAction(mContext);
    }

    private boolean isPopupWindowActivityAlive() {
        return mContext != null && !mContext.isFinishing();
    }

    /**
     * Failures are printed and swallowed so tracking calls from updatePopup cannot throw out of
     * the layout callbacks.
     */
    @Override
    public void update(int xPosition, int yPosition, int width, int height, boolean force) {
        try {
            super.update(xPosition, yPosition,width, height, force);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any earlier receiver is unregistered first, so at most one is registered at a time.
     */
    private void registerMultiWindowReceiver() {
        if (mMWBroadcastReceiver != null) {
            mContext.unregisterReceiver(mMWBroadcastReceiver);
            mMWBroadcastReceiver = null;
        }
        mMWBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra reads as 1, which triggers nothing.
                int mndMode = intent.getIntExtra("com.sec.android.extra.ARRAGE_MODE", 1);
                // Leave the tutorial when the window is arranged in one of these modes
                if (mndMode == 8 || mndMode == 16 || mndMode == 32 || mndMode == 64) {
                    // Tutorial mode is reset through the helper before the popup is dismissed.
                    InteractiveTutorialHelper.resetInteractiveTutorialMode(mContext);
                    dismiss();
                }
            }
        };
        mContext.registerReceiver(mMWBroadcastReceiver,
                new IntentFilter("com.sec.android.action.NOTIFY_SPLIT_WINDOWS"));
    }

    /**
     * Releases the receiver registered in init, then dismisses the popup and its anchor listeners.
     */
    public void destroyPopupWindow() {
        if (mMWBroadcastReceiver != null) {
            mContext.unregisterReceiver(mMWBroadcastReceiver);
            mMWBroadcastReceiver = null;
        }
        dismiss();
    }

    /**
     * Each constant selects text, layout and placement through the chains in getHelpLayout,
     * updateLayout, setArrow and drawPopupAtLocation. A constant missing from them gets the _b
     * layout, no text and drawPopupAboveAnchor placement.
     */
    public enum LAYOUT_TYPE {
        HELP_BASIC,
        HELP_DEFAULT_ACCOUNT,
        HELP_POP_IMAP,
        HELP_INCOMMING_SETTINGS,
        HELP_OUTGOING_SETTINGS,
        HELP_OPTIONS,
        HELP_ACCCOUNT_NAME,
        HELP_PRIORITY_SENDER,
        HELP_ADD_PRIORITY_SENDER,
        HELP_ADD_PRIORITY_SENDER_1,
        HELP_ADD_PRIORITY_SENDER_HEADER,
        HELP_ADD_PRIORITY_SENDER_EMAIL_ADDRESS,
        HELP_PRIORITY_SENDER_ENTER_EMAIL_ADDRESS,
        HELP_ADD_FILTER_RULES,
        HELP_FILTER_RULES,
        HELP_SIGNATURE,
        HELP_SIGNATURE_SETTINGS,
        HELP_SIGNATURE_MANAGE_ACCOUNTS,
        HELP_EDIT_SIGNATURE,
        HELP_EDIT_SIGNATURE_DONE,
        HELP_PRESS_INDICATOR,
        HELP_SMART_STAY,
    }
}
