/*
 * Builds a horizontally scrolling rich-text formatting toolbar for the message composer and turns
 * taps on its buttons into calls on an OnMenuItemClickListener that the host sets. The outer
 * FrameLayout holds two edge image views and one inner ToolBarScrollView. The inner view inflates
 * the button row, owns the font-size and color dialogs, and keeps selection and enabled state. The
 * outer class forwards its public calls to the inner view and animates its own translationX. The
 * host pushes editor state back in through updateToolBarState with a bitmask and through
 * setToolbarItemEnabled, and the current size, the enabled flag and the last mask live in outer
 * fields that both classes read and write.
 */
package com.android.email.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import com.samsung.android.view.PointerIcon;
import com.samsung.android.widget.HoverPopupWindow;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.email.R;
import com.android.email.util.EmailFeature;
import com.android.emailcommon.utility.EmailLog;
import com.samsung.android.sdk.look.airbutton.SlookAirButton;
import com.samsung.android.sdk.look.airbutton.SlookAirButtonRecentMediaAdapter;

import java.util.ArrayList;

public class ToolBarView extends FrameLayout {

    /**
     * Air button attached to the insert button by setAirButton4ToolBar; it stays null unless
     * hovering UI is supported, which is why dismissAirButton4ToolBar checks it before use.
     */
    private SlookAirButton mWidgetBtnInsert;
    /**
     * Point sizes offered by the font-size dialog, smallest first; a dialog row's index is its
     * index here, and index 2 (12 pt) is the fallback selection. The adapter and dialog code
     * address indexes 0 to 6 directly, so the array must keep exactly seven entries.
     */
    public static final int mFontValuePt[] = { 8, 10, 12, 14, 18, 24, 36 };

    /**
     * Scroller that holds the inflated toolbar row. It owns every button, the font-size dialog and
     * both color pickers, and it writes the outer mCurrentFontSize, mIsToolbarEnabled and
     * mPrevToolbarState fields that outer methods also read. Clicks on its controls come back to
     * its own onClick.
     */
    private class ToolBarScrollView extends HorizontalScrollView implements OnClickListener {
        private LinearLayout mToolbarLayout;
        private ImageButton mBtnDrawingMode;
        private ImageButton mBtnInsert;

        private ImageButton mBtnUndo;

        private ImageButton mBtnRedo;

        private LinearLayout mFontsizeLayout;

        private TextView mFontSize;

        private ImageButton mBtnBold;

        private ImageButton mBtnItalic;

        private ImageButton mUnderLine = null;

        private ImageButton mBtnOrderList;

        private ImageButton mBtnUnorderList;

        private ImageButton mBtnIndent;

        private ImageButton mBtnOutdent;

        private ImageButton mBtnTranslate;

        private LinearLayout mFontColorLayout;

        private LinearLayout mFontColorPreview;

        private LinearLayout mFontBgColorLayout;

        private LinearLayout mFontBgColorPreview;

        private RelativeLayout mFontColorIcon;

        private RelativeLayout mFontBgColorIcon;

        private AlertDialog mFontSizeDialog;

        private ListView mList;

        /**
         * Cleared by the fling listener and set again by the next onInterceptTouchEvent, which
         * declines to intercept that one event.
         */
        private boolean mIsInterceptionTrue = true;

        /**
         * Cached horizontal scroll range. It is set once in the constructor and refreshed on every
         * layout, so it can be stale until the first layout pass.
         */
        private int mToolBarScrollRange = 0;

        private ColorPickerDialog mColorPickerDialog = null;

        private ColorPickerDialog mColorBgPickerDialog = null;

        /**
         * Receives every touch from onTouchEvent; only its fling callback is acted on.
         */
        private GestureDetector mGestureDetector;

        /**
         * Scroll bars are hidden and the scroller itself is not focusable. The gesture detector is
         * created before init, and init must run before the range is read because the range
         * depends on the child that init adds.
         */
        private ToolBarScrollView(Context context) {
            super(context);
            mContext = context;
            setSmoothScrollingEnabled(true);
            setScrollbarFadingEnabled(true);
            setHorizontalScrollBarEnabled(false);
            setVerticalScrollBarEnabled(false);
            setFocusable(false);
            mGestureDetector = new GestureDetector(mContext, new Gesture());
            init();
            mToolBarScrollRange = computeHorizontalScrollRange();
        }

        /**
         * Only flings matter here. A fling sets mIsInterceptionTrue to false so the next intercept
         * check lets its event pass to the buttons, and the superclass result is returned
         * unchanged.
         */
        private class Gesture extends GestureDetector.SimpleOnGestureListener {

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                    float velocityY) {
                mIsInterceptionTrue = false;
                return super.onFling(e1, e2, velocityX, velocityY);
            }
        }

        /**
         * Adapter for the single-choice font-size list. Each row layout holds seven title views,
         * one per size, and getView shows only the one whose index equals the row position, drawn
         * at that size times mPopupFontSizeFactor. The checked row is read from mList, so mList
         * must already point at the dialog's list when rows are drawn.
         */
        private class FontSizeForRichAdapter extends ArrayAdapter<FontSizeItem> {
            private ArrayList<FontSizeItem> items;

            private FontSizeForRichAdapter(Context context, int textViewResourceId,
                    ArrayList<FontSizeItem> items) {
                super(context, textViewResourceId, items);
                mContext = context;
                this.items = items;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Inflates a row only when there is no view to reuse. A reused row still has every
                // title reset below, since it may have shown a different size before.
                View v = convertView;
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater)mContext
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.fontsize_list_item_white, null);
                }
                FontSizeItem ti = items.get(position);
                if (ti != null) {
                    RadioButton check = (RadioButton)v.findViewById(R.id.fontsize_radio_btn);
                    TextView fontSize0 = (TextView)v.findViewById(R.id.fontsize_item_title_0);
                    TextView fontSize1 = (TextView)v.findViewById(R.id.fontsize_item_title_1);
                    TextView fontSize2 = (TextView)v.findViewById(R.id.fontsize_item_title_2);
                    TextView fontSize3 = (TextView)v.findViewById(R.id.fontsize_item_title_3);
                    TextView fontSize4 = (TextView)v.findViewById(R.id.fontsize_item_title_4);
                    TextView fontSize5 = (TextView)v.findViewById(R.id.fontsize_item_title_5);
                    TextView fontSize6 = (TextView)v.findViewById(R.id.fontsize_item_title_6);

                    // Hide all seven titles first so a recycled row never shows two sizes; the
                    // switch below reveals just one.
                    fontSize0.setVisibility(View.GONE);
                    fontSize1.setVisibility(View.GONE);
                    fontSize2.setVisibility(View.GONE);
                    fontSize3.setVisibility(View.GONE);
                    fontSize4.setVisibility(View.GONE);
                    fontSize5.setVisibility(View.GONE);
                    fontSize6.setVisibility(View.GONE);
                    // Every title is filled from items 0 to 6, so the list must hold at least
                    // seven items or get throws.
                    fontSize0.setText(items.get(0).getFontSizeString());
                    fontSize1.setText(items.get(1).getFontSizeString());
                    fontSize2.setText(items.get(2).getFontSizeString());
                    fontSize3.setText(items.get(3).getFontSizeString());
                    fontSize4.setText(items.get(4).getFontSizeString());
                    fontSize5.setText(items.get(5).getFontSizeString());
                    fontSize6.setText(items.get(6).getFontSizeString());
                    // Each title uses its own point size scaled by the popup factor; for example
                    // index 6 becomes 36 × 0.65 = 23.4 pt.
                    fontSize0.setTextSize(TypedValue.COMPLEX_UNIT_PT, mFontValuePt[0]
                            * mPopupFontSizeFactor);
                    fontSize1.setTextSize(TypedValue.COMPLEX_UNIT_PT, mFontValuePt[1]
                            * mPopupFontSizeFactor);
                    fontSize2.setTextSize(TypedValue.COMPLEX_UNIT_PT, mFontValuePt[2]
                            * mPopupFontSizeFactor);
                    fontSize3.setTextSize(TypedValue.COMPLEX_UNIT_PT, mFontValuePt[3]
                            * mPopupFontSizeFactor);
                    fontSize4.setTextSize(TypedValue.COMPLEX_UNIT_PT, mFontValuePt[4]
                            * mPopupFontSizeFactor);
                    fontSize5.setTextSize(TypedValue.COMPLEX_UNIT_PT, mFontValuePt[5]
                            * mPopupFontSizeFactor);
                    fontSize6.setTextSize(TypedValue.COMPLEX_UNIT_PT, mFontValuePt[6]
                            * mPopupFontSizeFactor);
                    // Every row gets the same height, 1.3 times the pixel size of the largest (36
                    // pt) title, so rows do not grow or shrink with their size; a title measuring
                    // 40 px gives rows 52 px tall.
                    int ViewHeightPX = (int)(fontSize6.getTextSize() * 1.3);

                    // Reveals this row's title and marks it selected when the row is the list's
                    // checked position, which highlights the current size in its own typeface
                    // size.
                    switch (position) {
                        case 0:
                            fontSize0.setVisibility(View.VISIBLE);
                            fontSize0.setHeight(ViewHeightPX);
                            if (position == mList.getCheckedItemPosition()) {
                                fontSize0.setSelected(true);
                            } else {
                                fontSize0.setSelected(false);
                            }
                            break;
                        case 1:
                            fontSize1.setVisibility(View.VISIBLE);
                            fontSize1.setHeight(ViewHeightPX);
                            if (position == mList.getCheckedItemPosition()) {
                                fontSize1.setSelected(true);
                            } else {
                                fontSize1.setSelected(false);
                            }
                            break;
                        case 2:
                            fontSize2.setVisibility(View.VISIBLE);
                            fontSize2.setHeight(ViewHeightPX);
                            if (position == mList.getCheckedItemPosition()) {
                                fontSize2.setSelected(true);
                            } else {
                                fontSize2.setSelected(false);
                            }
                            break;
                        case 3:
                            fontSize3.setVisibility(View.VISIBLE);
                            fontSize3.setHeight(ViewHeightPX);
                            if (position == mList.getCheckedItemPosition()) {
                                fontSize3.setSelected(true);
                            } else {
                                fontSize3.setSelected(false);
                            }
                            break;
                        case 4:
                            fontSize4.setVisibility(View.VISIBLE);
                            fontSize4.setHeight(ViewHeightPX);
                            if (position == mList.getCheckedItemPosition()) {
                                fontSize4.setSelected(true);
                            } else {
                                fontSize4.setSelected(false);
                            }
                            break;
                        case 5:
                            fontSize5.setVisibility(View.VISIBLE);
                            fontSize5.setHeight(ViewHeightPX);
                            if (position == mList.getCheckedItemPosition()) {
                                fontSize5.setSelected(true);
                            } else {
                                fontSize5.setSelected(false);
                            }
                            break;
                        case 6:
                            fontSize6.setVisibility(View.VISIBLE);
                            fontSize6.setHeight(ViewHeightPX);
                            if (position == mList.getCheckedItemPosition()) {
                                fontSize6.setSelected(true);
                            } else {
                                fontSize6.setSelected(false);
                            }
                            break;
                    }
                    // The radio button follows the same checked-position test as the title
                    // highlight above.
                    if (position == mList.getCheckedItemPosition()) {
                        check.setChecked(true);
                    } else {
                        check.setChecked(false);
                    }
                }
                return v;
            }
        }

        /**
         * Content width can change after layout, so the cached range is refreshed here and the
         * edge indicators are recomputed for the current offset.
         */
        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
            int currentX = computeHorizontalScrollOffset();
            int maxScroll = computeHorizontalScrollRange();
            mToolBarScrollRange = computeHorizontalScrollRange();
            leftRightEdge(currentX, maxScroll);
        }

        /**
         * The detector sees every event before the normal scroll handling, so a fling is noticed
         * even though the superclass consumes the gesture.
         */
        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            mGestureDetector.onTouchEvent(ev);
            return super.onTouchEvent(ev);
        }

        /**
         * Recomputes the edge indicators on each scroll step from the new offset and the total
         * range.
         */
        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            super.onScrollChanged(l, t, oldl, oldt);
            final int currentX = computeHorizontalScrollOffset();
            final int maxScroll = computeHorizontalScrollRange();
            leftRightEdge(currentX, maxScroll);
        }

        /**
         * Returns false for exactly one call after a fling, letting that event reach the child
         * buttons; the superclass is still called so its own drag tracking sees the event. Every
         * other call keeps the normal intercept result.
         */
        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            if (!mIsInterceptionTrue) {
                mIsInterceptionTrue = true;
                super.onInterceptTouchEvent(ev);
                return false;
            }
            return super.onInterceptTouchEvent(ev);
        }

        /**
         * Inflates the toolbar row, looks up each control, makes them non-focusable and makes this
         * class their click listener, then applies feature-dependent visibility. It finally adds
         * the row as this scroller's only child and starts with the items disabled. The color
         * pickers are built before the initial colors are applied, because changeToolBarFontColor
         * and changeToolBarFontBgColor read their descriptions from those dialogs.
         */
        private void init() {

            LayoutInflater inflater = (LayoutInflater)mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the layout root's own layout params are not applied;
            // params are supplied when the row is added at the end of init.
            View v = inflater.inflate(R.layout.rich_text_layout, null);
            mToolbarLayout = (LinearLayout)v.findViewById(R.id.toolbar_layout);
            if (EmailFeature.isSupportHoveringUI(mContext)) {
                mToolbarLayout.setOnHoverListener(new OnHoverListener() {
                    @Override
                    public boolean onHover(View v, MotionEvent event) {
                        // When hovering UI is supported, hover events with y greater than 20 px
                        // are consumed and set the pointer icon on both enter and exit; events at
                        // y 20 or less return false and pass on unchanged.
                        int userNumber = 1;
                        int iconType = -1;
                        int y = (int)event.getY();
                        boolean ret = false;
                        if (y > 20) {
                            ret = true;
                            try {
                                if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
                                    PointerIcon.setHoveringSpenIcon(userNumber, iconType);
                                } else if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
                                    PointerIcon.setHoveringSpenIcon(userNumber, iconType);
                                }
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                        return ret;
                    }
                });
            }
            mBtnDrawingMode = (ImageButton)v.findViewById(R.id.drawing_mode_icon);
            mBtnDrawingMode.setFocusable(false);
            mBtnUndo = (ImageButton)v.findViewById(R.id.text_edit_icon_undo);
            mBtnUndo.setFocusable(false);
            mBtnRedo = (ImageButton)v.findViewById(R.id.text_edit_icon_redo);
            mBtnRedo.setFocusable(false);
            mBtnInsert = (ImageButton)v.findViewById(R.id.composer_insert);
            mBtnInsert.setFocusable(false);
            mBtnOrderList = (ImageButton)v.findViewById(R.id.email_edit_icon_insert_orderlist);
            mBtnOrderList.setFocusable(false);
            mBtnUnorderList = (ImageButton)v.findViewById(R.id.email_edit_icon_insert_unorderlist);
            mBtnUnorderList.setFocusable(false);
            mBtnIndent = (ImageButton)v.findViewById(R.id.text_edit_icon_indent);
            mBtnIndent.setFocusable(false);
            mBtnOutdent = (ImageButton)v.findViewById(R.id.text_edit_icon_outdent);
            mBtnOutdent.setFocusable(false);
            mFontsizeLayout = (LinearLayout)v.findViewById(R.id.text_edit_icon_fontsize_layout);
            mFontsizeLayout.setFocusable(false);
            mFontSize = (TextView)v.findViewById(R.id.text_edit_icon_fontsize);
            mFontSize.setTextColor(Color.BLACK);
            mFontSize.setTypeface(Typeface.SANS_SERIF);
            // Starts the label at mFontValuePt[2], matching the row the font-size dialog falls
            // back to.
            setContentDescription4FontSize(mFontValuePt[2]);

            mBtnBold = (ImageButton)v.findViewById(R.id.text_edit_icon_bold);
            mBtnBold.setFocusable(false);
            mBtnItalic = (ImageButton)v.findViewById(R.id.email_edit_icon_italic);
            mBtnItalic.setFocusable(false);
            mUnderLine = (ImageButton)v.findViewById(R.id.text_edit_icon_underline);
            mUnderLine.setFocusable(false);
            mFontColorLayout = (LinearLayout)v.findViewById(R.id.text_edit_icon_font_color_layout);
            mFontColorLayout.setFocusable(false);
            mFontColorPreview = (LinearLayout)v.findViewById(R.id.color_font_color);
            mFontColorIcon = (RelativeLayout)v
                    .findViewById(R.id.text_edit_icon_font_color_image_layout);
            mFontBgColorLayout = (LinearLayout)v
                    .findViewById(R.id.text_edit_icon_font_bg_color_layout);
            mFontBgColorLayout.setFocusable(false);
            mFontBgColorPreview = (LinearLayout)v.findViewById(R.id.color_font_bg_color);
            // The background preview starts white to match the initial background color applied
            // below.
            mFontBgColorPreview.setBackgroundColor(Color.WHITE);
            mFontBgColorIcon = (RelativeLayout)v
                    .findViewById(R.id.text_edit_icon_font_bg_color_image_layout);
            // The input-mode section is shown only when drawing mode is supported; otherwise it is
            // hidden and the undo button gets a different background drawable.
            if (EmailFeature.isSPenDrawingModeSupport(mContext)) {
                ((LinearLayout)v.findViewById(R.id.inputModeLayout)).setVisibility(View.VISIBLE);
            } else {
                ((LinearLayout)v.findViewById(R.id.inputModeLayout)).setVisibility(View.GONE);
                mBtnUndo.setBackgroundResource(R.drawable.message_composer_toolbar_2_bg);
            }

            // Both pickers must exist before the two color calls below, which read their color
            // descriptions.
            createColorPickerDialog();
            createBgColorPickerDialog();

            changeToolBarFontColor(Color.rgb(0, 0, 0));
            changeToolBarFontBgColor(Color.rgb(255, 255, 255));
            
            // These descriptions replace the ones just set by the color calls, naming black and
            // white from string resources.
            String strFontColorDesc = mContext.getResources().getString(
                    R.string.composer_font_color)
                    + " " + mContext.getResources().getString(R.string.black);
            mFontColorLayout.setContentDescription(strFontColorDesc);
            
            String strFontBgColorDesc = mContext.getResources().getString(
                    R.string.composer_bg_color)
                    + " " + mContext.getResources().getString(R.string.white);
            mFontBgColorLayout.setContentDescription(strFontBgColorDesc);

            mBtnTranslate = (ImageButton)v.findViewById(R.id.text_edit_icon_translate);
            // The translate button is shown and made non-focusable only when the feature is on,
            // but it gets the click listener either way.
            if (EmailFeature.IsUseTranslate()) {
                mBtnTranslate.setVisibility(View.VISIBLE);
                mBtnTranslate.setFocusable(false);
            }

            mBtnDrawingMode.setOnClickListener(this);
            mBtnUndo.setOnClickListener(this);
            mBtnRedo.setOnClickListener(this);
            mBtnBold.setOnClickListener(this);
            mBtnItalic.setOnClickListener(this);
            mUnderLine.setOnClickListener(this);
            mBtnInsert.setOnClickListener(this);
            mBtnOrderList.setOnClickListener(this);
            mBtnUnorderList.setOnClickListener(this);
            mBtnIndent.setOnClickListener(this);
            mBtnOutdent.setOnClickListener(this);
            mBtnTranslate.setOnClickListener(this);
            mFontsizeLayout.setOnClickListener(this);
            // Drawing mode starts disabled; changeDrawingModeBtnState turns it on later.
            mBtnDrawingMode.setEnabled(false);
            mFontColorLayout.setOnClickListener(this);
            mFontBgColorLayout.setOnClickListener(this);

            // Each control gets hover popup type 1. setAirButton4ToolBar is called here too, but
            // while this constructor runs the outer mToolBarScrollView is still null, so that call
            // returns without effect; createToolBarScrollView repeats it once the field is
            // assigned.
            if (EmailFeature.isSupportHoveringUI(mContext)) {

                HoverPopupWindow.setHoverPopupType(mBtnDrawingMode, 1);
                HoverPopupWindow.setHoverPopupType(mBtnUndo, 1);
                HoverPopupWindow.setHoverPopupType(mBtnRedo, 1);
                HoverPopupWindow.setHoverPopupType(mBtnBold, 1);
                HoverPopupWindow.setHoverPopupType(mBtnItalic, 1);
                HoverPopupWindow.setHoverPopupType(mUnderLine, 1);
                HoverPopupWindow.setHoverPopupType(mBtnInsert, 1);
                setAirButton4ToolBar();
                HoverPopupWindow.setHoverPopupType(mFontSize, 1);
                HoverPopupWindow.setHoverPopupType(mFontColorLayout, 1);
                HoverPopupWindow.setHoverPopupType(mFontBgColorLayout, 1);
                HoverPopupWindow.setHoverPopupType(mBtnOrderList, 1);
                HoverPopupWindow.setHoverPopupType(mBtnUnorderList, 1);
                HoverPopupWindow.setHoverPopupType(mBtnIndent, 1);
                HoverPopupWindow.setHoverPopupType(mBtnOutdent, 1);
                HoverPopupWindow.setHoverPopupType(mBtnTranslate, 1);
            }

            // CSC features
            String code = SystemProperties.get("ro.csc.sales_code");
            // Hides the bold button when the system property ro.csc.sales_code equals one of these
            // five codes; any other value leaves it visible.
            if ((code != null) && ("CHN".equals(code) || "CHU".equals(code) || "CHM".equals(code)
                    || "CTC".equals(code) || "CHC".equals(code))) {
                mBtnBold.setVisibility(View.GONE);
            }

            // Uses substring matching: a value containing Bold hides bold and one containing
            // Italic hides italic, while a null or zero-length result changes nothing.
            String fontAttribute = EmailFeature.getFontAttributeDisabled();
            if (fontAttribute != null && fontAttribute.length() > 0) {
                if (fontAttribute.contains("Bold")) {
                    mBtnBold.setVisibility(View.GONE);
                }
                if (fontAttribute.contains("Italic")) {
                    mBtnItalic.setVisibility(View.GONE);
                }
            }

            // The row sits at the left, centred vertically, and wraps its content so its width can
            // exceed the screen and scroll.
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            addView(v, layoutParams);
            // Everything starts disabled; the host enables the items later through
            // setToolbarItemEnabled.
            setToolbarItemEnabled(false);
        }

        /**
         * Dispatches a click by view id to the listener or to a dialog. Bold, italic and underline
         * first broadcast an imeAction:initComposing intent, set the pressed or normal background
         * from the button's current selection, call the listener and speak the resulting state.
         * The undo and redo cases call the listener without a null check, so a listener must be
         * set before those buttons are enabled.
         */
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // Handled like composer_insert: both cases only call onInsert.
                case R.id.drawing_insert: {
                    if (mMenuItemClickListener != null) {
                        mMenuItemClickListener.onInsert();
                    }
                    break;
                }
                // If isEnabledSpenSDK is false this tap only initialises the SDK, and a later tap
                // opens the popup. The popup activity starts with request code 3005 only when the
                // context is a MessageCompose not already in popup mode; the flag is set before
                // starting, so further taps while it stays set open nothing more.
                case R.id.drawing_mode_icon: {
                    if (!MessageComposeDrawingModePopup.isEnabledSpenSDK) {
                        MessageComposeDrawingModePopup.initSpenSDK(mContext);
                        break;
                    }
                    if (mContext instanceof MessageCompose && !((MessageCompose)mContext).isDrawingPopupMode) {
                        ((MessageCompose)mContext).isDrawingPopupMode = true;
                        Intent intent = new Intent(mContext, MessageComposeDrawingModePopup.class);
                        ((Activity)mContext).startActivityForResult(intent, 3005);
                        ((Activity)mContext).overridePendingTransition(
                                com.android.email.R.anim.fast_fade_in,
                                com.android.email.R.anim.fast_fade_out);
                    }
                    break;
                }
                case R.id.text_edit_icon_undo:
                    // With hovering UI the hovered state is cleared before the callback so the
                    // button is not left drawn as hovered after the tap.
                    if (EmailFeature.isSupportHoveringUI(mContext)) {
                        mBtnUndo.setHovered(false);
                    }
                    mMenuItemClickListener.onUndo();
                    break;
                case R.id.text_edit_icon_redo:
                    if (EmailFeature.isSupportHoveringUI(mContext)) {
                        mBtnRedo.setHovered(false);
                    }
                    mMenuItemClickListener.onRedo();
                    break;
                case R.id.composer_insert:
                    if (mMenuItemClickListener != null) {
                        mMenuItemClickListener.onInsert();
                    }
                    break;
                case R.id.text_edit_icon_fontsize_layout:
                    // Builds the dialog on first use or reshows a cached one.
                    createFontsizeDialog();
                    break;
                case R.id.text_edit_icon_bold:
                    if (mMenuItemClickListener != null) {
                        Intent imeBroadCast = new Intent();
                        imeBroadCast.setAction("imeAction:initComposing");
                        mContext.sendBroadcast(imeBroadCast);
                        // A selected button means bold is on, so the click is drawn as released
                        // and later announced as off; an unselected one is drawn pressed and
                        // announced as on. The announcement reads the selection again after onBold
                        // returns.
                        if (mBtnBold.isSelected()) {
                            mBtnBold.setBackgroundResource(R.drawable.snote_toolbar_bg_2_normal);
                        } else {
                            mBtnBold.setBackgroundResource(R.drawable.snote_toolbar_bg_2_pressed);
                        }
                        mMenuItemClickListener.onBold();
                        if (mBtnBold.isSelected()) {
                            mBtnBold.announceForAccessibility(mContext
                                    .getString(R.string.bold_is_off));
                        } else {
                            mBtnBold.announceForAccessibility(mContext
                                    .getString(R.string.bold_is_on));
                        }
                    }
                    break;
                // Same pattern as bold, using the italic callback and messages.
                case R.id.email_edit_icon_italic:
                    if (mMenuItemClickListener != null) {
                        Intent imeBroadCast = new Intent();
                        imeBroadCast.setAction("imeAction:initComposing");
                        mContext.sendBroadcast(imeBroadCast);
                        if (mBtnItalic.isSelected()) {
                            mBtnItalic.setBackgroundResource(R.drawable.snote_toolbar_bg_2_normal);
                        } else {
                            mBtnItalic.setBackgroundResource(R.drawable.snote_toolbar_bg_2_pressed);
                        }
                        mMenuItemClickListener.onItalic();
                        if (mBtnItalic.isSelected()) {
                            mBtnItalic.announceForAccessibility(mContext
                                    .getString(R.string.italic_is_off));
                        } else {
                            mBtnItalic.announceForAccessibility(mContext
                                    .getString(R.string.italic_is_on));
                        }
                    }
                    break;
                // Same pattern as bold, using the underline callback and messages.
                case R.id.text_edit_icon_underline:
                    if (mMenuItemClickListener != null) {
                        Intent imeBroadCast = new Intent();
                        imeBroadCast.setAction("imeAction:initComposing");
                        mContext.sendBroadcast(imeBroadCast);
                        if (mUnderLine.isSelected()) {
                            mUnderLine.setBackgroundResource(R.drawable.snote_toolbar_bg_2_normal);
                        } else {
                            mUnderLine
                                    .setBackgroundResource(R.drawable.snote_toolbar_bg_2_pressed);
                        }
                        mMenuItemClickListener.onUnderline();
                        if (mUnderLine.isSelected()) {
                            mUnderLine.announceForAccessibility(mContext
                                    .getString(R.string.underline_is_off));
                        } else {
                            mUnderLine.announceForAccessibility(mContext
                                    .getString(R.string.underline_is_on));
                        }
                    }
                    break;
                case R.id.text_edit_icon_font_color_layout:
                    createDialog(R.id.text_edit_icon_font_color_layout);
                    break;
                case R.id.text_edit_icon_font_bg_color_layout:
                    createDialog(R.id.text_edit_icon_font_bg_color_layout);
                    break;
                // List buttons switch background from their current selection like the style
                // buttons but send no broadcast, and the background changes even when no listener
                // is set.
                case R.id.email_edit_icon_insert_orderlist:
                    if (!mBtnOrderList.isSelected()) {
                        mBtnOrderList.setBackgroundResource(R.drawable.snote_toolbar_bg_2_pressed);
                    } else {
                        mBtnOrderList.setBackgroundResource(R.drawable.snote_toolbar_bg_2_normal);
                    }
                    if (mMenuItemClickListener != null) {
                        mMenuItemClickListener.onInsertOrderList();
                    }
                    break;
                case R.id.email_edit_icon_insert_unorderlist:
                    if (!mBtnUnorderList.isSelected()) {
                        mBtnUnorderList
                                .setBackgroundResource(R.drawable.snote_toolbar_bg_2_pressed);
                    } else {
                        mBtnUnorderList.setBackgroundResource(R.drawable.snote_toolbar_bg_2_normal);
                    }
                    if (mMenuItemClickListener != null) {
                        mMenuItemClickListener.onInsertUnorderList();
                    }
                    break;
                case R.id.text_edit_icon_indent:
                    if (mMenuItemClickListener != null) {
                        mMenuItemClickListener.onIndent();
                    }
                    break;
                case R.id.text_edit_icon_outdent:
                    if (mMenuItemClickListener != null) {
                        mMenuItemClickListener.onOutdent();
                    }
                    break;
                case R.id.text_edit_icon_translate:
                    if (mMenuItemClickListener != null) {
                        mMenuItemClickListener.onTranslate();
                    }
                    break;
            }
        }

        /**
         * Sets the visible label to the size formatted with message_compose_font_pt_size and gives
         * the control a fixed spoken description from font_size_action; the size itself is not
         * part of that description.
         */
        private void setContentDescription4FontSize(int fontSize) {
            String strFontSizeDesc = String.format(mContext.getResources().getString(
                    R.string.message_compose_font_pt_size), fontSize);
            mFontSize.setText(strFontSizeDesc);
            mFontSize.setContentDescription(mContext.getResources()
                    .getString(R.string.font_size_action));
        }

        /**
         * Builds a fresh dialog whenever none is cached, preselecting the row for
         * mCurrentFontSize: 18 selects index 4, while 0 (not yet known) or a size missing from
         * mFontValuePt, such as 20, selects index 2. The dismiss listener clears the cache, so
         * each opening after a dismiss rebuilds the list with the current size.
         */
        private void createFontsizeDialog() {
            if (mFontSizeDialog == null) {
                ArrayList<FontSizeItem> list = new ArrayList<FontSizeItem>();
                Intent imeBroadCast = new Intent();
                imeBroadCast.setAction("imeAction:initComposing");
                mContext.sendBroadcast(imeBroadCast);
                int currentpos = 0;
                for (int i = 0; i < 7; i++) {
                    FontSizeItem contact = new FontSizeItem(String.format(mContext.getResources()
                            .getString(R.string.message_compose_font_pt_size), mFontValuePt[i]));
                    list.add(contact);
                }
                // pos reaches 7 only when the loop finds no match, which falls back to index 2.
                if (mCurrentFontSize != 0) {
                    int pos = 0;
                    for (pos = 0; pos < 7; pos++) {
                        if (mCurrentFontSize == mFontValuePt[pos]) {
                            currentpos = pos;
                            break;
                        }
                    }
                    if (pos == 7) {
                        currentpos = 2;
                    }
                } else {
                    currentpos = 2;
                }

                FontSizeForRichAdapter mFontSizeAdapter = new FontSizeForRichAdapter(mContext,
                        R.layout.fontsize_list_item_white, list);
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(R.string.font_size_action);

                // Picking a row stores that row's point size, updates the label and reports a
                // 1-based index, so choosing 24 pt (index 5) sends 6. The listener is called here
                // without a null check.
                builder.setSingleChoiceItems(mFontSizeAdapter, currentpos,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                mCurrentFontSize = mFontValuePt[whichButton];
                                setContentDescription4FontSize(mCurrentFontSize);
                                mMenuItemClickListener.onFontSizeChanged(whichButton + 1);
                                dialog.cancel();
                                dialog.dismiss();
                            }
                        });

                builder.setNegativeButton(mContext.getString(R.string.cancel_action), null);

                // mList is taken from the created dialog before show, so the adapter's getView can
                // read the checked position when rows are first drawn.
                try {
                    mFontSizeDialog = builder.create();
                    mFontSizeDialog
                            .setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
                                // Clearing the field makes the next tap rebuild the dialog; the
                                // soft keyboard is then requested again for whatever view holds
                                // focus in the Activity.
                                @Override
                                public void onDismiss(DialogInterface arg0) {
                                    mFontSizeDialog = null;
                                    InputMethodManager imm = (InputMethodManager)mContext
                                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                                    if (mContext != null) {
                                        View focusView = ((Activity)mContext).getCurrentFocus();
                                        if (focusView != null) {
                                            imm.showSoftInput(focusView, 0);
                                        }
                                    }
                                }
                            });
                    mList = mFontSizeDialog.getListView();
                    mFontSizeDialog.show();
                } catch (WindowManager.BadTokenException badex) {
                    badex.printStackTrace();
                }
            } else if (mFontSizeDialog != null) {
                if (!mFontSizeDialog.isShowing()) {
                    mFontSizeDialog.show();
                }
            }
        }

        /**
         * Maps the tapped layout id to the matching color picker; any other id does nothing.
         */
        private void createDialog(int type) {
            switch (type) {
                case R.id.text_edit_icon_font_color_layout:
                    showColorPickerDialog();
                    break;
                case R.id.text_edit_icon_font_bg_color_layout:
                    showBgColorPickerDialog();
                    break;
            }
        }

        private int getToolBarScrollRange() {
            return mToolBarScrollRange;
        }

        /**
         * Applies the editor's state mask. A fontsize of -1 keeps the current size, and the label
         * is rewritten only when the size changes. State 0 clears every toggle and disables undo
         * and redo; otherwise bits pick the toggles, 0x1 bold, 0x4 italic, 0x10 underline, 0x40
         * ordered, 0x100 unordered, while undo 0x1000 and redo 0x2000 apply only while the toolbar
         * is enabled. For example 0x1005 selects bold and italic and, when enabled, turns undo on
         * and redo off.
         */
        public void updateToolBarState(int state, int fontsize) {
            // Saved even for state 0 so setToolbarItemEnabled can restore undo and redo from it
            // later.
            mPrevToolbarState = state;
            if (fontsize == -1) {
                fontsize = mCurrentFontSize;
            }

            if (mCurrentFontSize != fontsize) {
                mFontSize.setText(String.format(getResources().getString(
                        R.string.message_compose_font_pt_size), fontsize));
                mCurrentFontSize = fontsize;
            }

            if (state == 0) {
                mBtnUndo.setEnabled(false);
                mBtnRedo.setEnabled(false);
                mBtnBold.setSelected(false);
                mBtnItalic.setSelected(false);
                mUnderLine.setSelected(false);
                mBtnOrderList.setSelected(false);
                mBtnUnorderList.setSelected(false);
                mBtnBold.setBackgroundResource(R.drawable.message_composer_toolbar_2_bg);
                mBtnItalic.setBackgroundResource(R.drawable.message_composer_toolbar_2_bg);
                mUnderLine.setBackgroundResource(R.drawable.message_composer_toolbar_2_bg);
                mBtnOrderList.setBackgroundResource(R.drawable.message_composer_toolbar_2_bg);
                mBtnUnorderList.setBackgroundResource(R.drawable.message_composer_toolbar_2_bg);
            } else {

                // While disabled, undo and redo keep the disabled state setToolbarItemEnabled gave
                // them; the mask saved above is applied when the toolbar is enabled.
                if (mIsToolbarEnabled) {
                // undo available
                if ((state & 0x1000) != 0) {
                    mBtnUndo.setEnabled(true);
                } else {
                    mBtnUndo.setEnabled(false);
                }

                // redo available
                if ((state & 0x2000) != 0) {
                    mBtnRedo.setEnabled(true);
                } else {
                    mBtnRedo.setEnabled(false);
                }
                }

                // bold
                if ((state & 0x1) != 0) {
                    // Selection carries the on or off state; both branches reset the background to
                    // the same drawable.
                    mBtnBold.setSelected(true);
                    mBtnBold.setBackgroundResource(R.drawable.message_composer_toolbar_2_bg);
                } else {
                    mBtnBold.setSelected(false);
                    mBtnBold.setBackgroundResource(R.drawable.message_composer_toolbar_2_bg);
                }

                // italic
                if ((state & 0x4) != 0) {
                    mBtnItalic.setSelected(true);
                    mBtnItalic.setBackgroundResource(R.drawable.message_composer_toolbar_2_bg);
                } else {
                    mBtnItalic.setSelected(false);
                    mBtnItalic.setBackgroundResource(R.drawable.message_composer_toolbar_2_bg);
                }

                // underline
                if ((state & 0x10) != 0) {
                    mUnderLine.setSelected(true);
                    mUnderLine.setBackgroundResource(R.drawable.message_composer_toolbar_2_bg);
                } else {
                    mUnderLine.setSelected(false);
                    mUnderLine.setBackgroundResource(R.drawable.message_composer_toolbar_2_bg);
                }

                // ordered list
                if ((state & 0x40) != 0) {
                    mBtnOrderList.setSelected(true);
                    mBtnOrderList.setBackgroundResource(R.drawable.message_composer_toolbar_2_bg);
                } else {
                    mBtnOrderList.setSelected(false);
                    mBtnOrderList.setBackgroundResource(R.drawable.message_composer_toolbar_2_bg);
                }

                // unordered list
                if ((state & 0x100) != 0) {
                    mBtnUnorderList.setSelected(true);
                    mBtnUnorderList.setBackgroundResource(R.drawable.message_composer_toolbar_2_bg);
                } else {
                    mBtnUnorderList.setSelected(false);
                    mBtnUnorderList.setBackgroundResource(R.drawable.message_composer_toolbar_2_bg);
                }
            }
        }

        /**
         * Walks every TOOLBAR_CONTENT value through changeBtnState, which would enable undo and
         * redo unconditionally, so when enabling they are set again from the last saved mask.
         * Order inside the walk matters: TRANSLATE comes after BOLD, so its check sees bold's new
         * enabled state.
         */
        public void setToolbarItemEnabled(boolean isToolbarEnabled) {
            mIsToolbarEnabled = isToolbarEnabled;
            TOOLBAR_CONTENT[] content = TOOLBAR_CONTENT.values();
            for (int i = 0; i < content.length; i++) {
                changeBtnState(content[i], isToolbarEnabled);
            }
            if (isToolbarEnabled) {
                mBtnUndo.setEnabled((mPrevToolbarState & 0x1000) != 0);
                mBtnRedo.setEnabled((mPrevToolbarState & 0x2000) != 0);
            }
        }

        /**
         * Picks the view for one content type and applies side effects first: the font size label
         * and color previews dim to alpha 0.4 or return to 1.0, and the style and list buttons get
         * their normal background. TRANSLATE is forced off while bold is disabled. STRIKETHROUGH
         * matches no branch, so nothing changes for it.
         */
        private void changeBtnState(TOOLBAR_CONTENT type, boolean state) {
            View btn = null;
            if (type == TOOLBAR_CONTENT.UNDO) {
                btn = mBtnUndo;
            } else if (type == TOOLBAR_CONTENT.REDO) {
                btn = mBtnRedo;
            } else if (type == TOOLBAR_CONTENT.INSERT) {
                btn = mBtnInsert;
            } else if (type == TOOLBAR_CONTENT.FONTSIZE) {
                btn = mFontsizeLayout;
                if (state) {
                    mFontSize.setAlpha(1.0f);
                } else {
                    mFontSize.setAlpha(0.4f);
                }
            } else if (type == TOOLBAR_CONTENT.BOLD) {
                btn = mBtnBold;
                btn.setBackgroundResource(R.drawable.message_composer_toolbar_2_bg);
            } else if (type == TOOLBAR_CONTENT.ITALIC) {
                btn = mBtnItalic;
                btn.setBackgroundResource(R.drawable.message_composer_toolbar_2_bg);
            } else if (type == TOOLBAR_CONTENT.UNDERLINE) {
                btn = mUnderLine;
                btn.setBackgroundResource(R.drawable.message_composer_toolbar_2_bg);
            } else if (type == TOOLBAR_CONTENT.FONTCOLOR) {
                btn = mFontColorLayout;
                if (state) {
                    mFontColorPreview.setAlpha(1.0f);
                    mFontColorIcon.setEnabled(true);
                } else {
                    mFontColorPreview.setAlpha(0.4f);
                    mFontColorIcon.setEnabled(false);
                }
            } else if (type == TOOLBAR_CONTENT.BGCOLOR) {
                btn = mFontBgColorLayout;
                if (state) {
                    mFontBgColorPreview.setAlpha(1.0f);
                    mFontBgColorIcon.setEnabled(true);
                } else {
                    mFontBgColorPreview.setAlpha(0.4f);
                    mFontBgColorIcon.setEnabled(false);
                }
            } else if (type == TOOLBAR_CONTENT.ORDERLIST) {
                btn = mBtnOrderList;
                btn.setBackgroundResource(R.drawable.message_composer_toolbar_2_bg);
            } else if (type == TOOLBAR_CONTENT.UNORDERLIST) {
                btn = mBtnUnorderList;
                btn.setBackgroundResource(R.drawable.message_composer_toolbar_2_bg);
            } else if (type == TOOLBAR_CONTENT.INDENT) {
                btn = mBtnIndent;
            } else if (type == TOOLBAR_CONTENT.OUTDENT) {
                btn = mBtnOutdent;
            } else if (type == TOOLBAR_CONTENT.TRANSLATE) {
                btn = mBtnTranslate;
                if (mBtnBold.isEnabled() == false) {
                    state = false;
                }
            } else if (type == TOOLBAR_CONTENT.DRAWINGMODE) {
                btn = mBtnDrawingMode;;
            }

            // Only a real change is applied. Enabling also restores alpha to 1.0, while disabling
            // only clears the enabled flag and leaves alpha as it is.
            if (btn != null && btn.isEnabled() != state) {
                if (state) {
                    btn.setEnabled(true);
                    btn.setAlpha(1.0f);
                } else {
                    btn.setEnabled(false);
                }
            }
        }

        /**
         * Sets the drawing mode button directly, outside changeBtnState, so its alpha is not
         * touched.
         */
        private void changeDrawingModeBtnState(boolean state) {
            mBtnDrawingMode.setEnabled(state);
        }

        /**
         * Shows the picker built in init; does nothing if it has not been created.
         */
        private void showColorPickerDialog() {
            if (mColorPickerDialog != null) {
                mColorPickerDialog.show();
            }
        }

        private void showBgColorPickerDialog() {
            if (mColorBgPickerDialog != null) {
                mColorBgPickerDialog.show();
            }
        }

        /**
         * Replaces any existing font color picker, dismissing it first with failures printed, then
         * wires OK, Cancel and dismiss. OK broadcasts imeAction:initComposing and, for a nonzero
         * selected color, updates the preview and sends the color as #rrggbb: 0xFFFF0000 gives the
         * hex string ffff0000, whose characters 2 to 8 are ff0000, so #ff0000 is sent. Touches
         * outside the dialog do not cancel it.
         */
        private void createColorPickerDialog() {
            if (mColorPickerDialog != null) {
                try {
                    mColorPickerDialog.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                mColorPickerDialog = null;
            }
            mColorPickerDialog = new ColorPickerDialog(mContext);
            mColorPickerDialog.setIcon(0);
            mColorPickerDialog.setTitle(R.string.composer_font_color);
            mColorPickerDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                    mContext.getString(R.string.okay_action), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent imeBroadCast = new Intent();
                            imeBroadCast.setAction("imeAction:initComposing");
                            mContext.sendBroadcast(imeBroadCast);
                            // The selection is read when OK is pressed; a zero result skips the
                            // preview update and the listener call, but the picker still closes.
                            int selectedColor = mColorPickerDialog.getSelectedColor();
                            if (selectedColor != 0) {
                                changeToolBarFontColor(selectedColor);
                                String color = "#"
                                        + Integer.toHexString(selectedColor).substring(2, 8);
                                mMenuItemClickListener.onFontColorChanged(color);
                            }
                            mColorPickerDialog.dismiss();
                        }
                    });

            mColorPickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                    mContext.getString(R.string.cancel_action), new DialogInterface.OnClickListener() {
                        // Cancel lets the picker run its own onCancel before the dialog closes.
                        public void onClick(DialogInterface dialog, int which) {
                            mColorPickerDialog.onCancel();
                            mColorPickerDialog.dismiss();
                        }
                    });

            mColorPickerDialog
                    .setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // After any dismissal the soft keyboard is requested again for the
                            // focused view of the Activity.
                            InputMethodManager imm = (InputMethodManager)mContext
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (mContext != null) {
                                View focusView = ((Activity)mContext).getCurrentFocus();
                                if (focusView != null) {
                                    imm.showSoftInput(focusView, 0);
                                }
                            }
                        }
                    });
            mColorPickerDialog.setCanceledOnTouchOutside(false);
        }

        /**
         * Mirror of createColorPickerDialog for the background color, reporting through
         * onBGColorChanged with the same #rrggbb conversion.
         */
        private void createBgColorPickerDialog() {
            if (mColorBgPickerDialog != null) {
                try {
                    mColorBgPickerDialog.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                mColorBgPickerDialog = null;
            }
            mColorBgPickerDialog = new ColorPickerDialog(mContext);
            mColorBgPickerDialog.setIcon(0);
            mColorBgPickerDialog.setTitle(R.string.composer_bg_color);
            mColorBgPickerDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                    mContext.getString(R.string.okay_action), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent imeBroadCast = new Intent();
                            imeBroadCast.setAction("imeAction:initComposing");
                            mContext.sendBroadcast(imeBroadCast);
                            int selectedColor = mColorBgPickerDialog.getSelectedColor();
                            if (selectedColor != 0) {
                                changeToolBarFontBgColor(selectedColor);
                                String color = "#"
                                        + Integer.toHexString(selectedColor).substring(2, 8);

                                mMenuItemClickListener.onBGColorChanged(color);
                            }
                            mColorBgPickerDialog.dismiss();
                        }
                    });

            mColorBgPickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                    mContext.getString(R.string.cancel_action), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            mColorBgPickerDialog.onCancel();
                            mColorBgPickerDialog.dismiss();
                        }
                    });

            mColorBgPickerDialog
                    .setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            InputMethodManager imm = (InputMethodManager)mContext
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (mContext != null) {
                                View focusView = ((Activity)mContext).getCurrentFocus();
                                if (focusView != null) {
                                    imm.showSoftInput(focusView, 0);
                                }
                            }
                        }
                    });
            mColorBgPickerDialog.setCanceledOnTouchOutside(false);
        }

        /**
         * Holds one dialog row's label text.
         */
        private class FontSizeItem {
            private String mText;

            private FontSizeItem(String agenda) {
                mText = agenda;
            }

            private String getFontSizeString() {
                return mText;
            }
        }

        /**
         * The spoken description comes from the picker's current color description rather than
         * from color, so mColorPickerDialog must exist first; any exception is printed.
         */
        private void changeToolBarFontColor(int color) {
            try {
                String strFontColorDesc = mContext.getResources().getString(
                        R.string.composer_font_color)
                        + " " + mColorPickerDialog.getCurColorDescription();
                mFontColorLayout.setContentDescription(strFontColorDesc);
                mFontColorPreview.setBackgroundColor(color);
                mFontColorLayout.invalidate();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Same as changeToolBarFontColor, using the background picker and preview.
         */
        private void changeToolBarFontBgColor(int color) {
            try {
                String strFontBgColorDesc = mContext.getResources().getString(
                        R.string.composer_bg_color)
                        + " " + mColorBgPickerDialog.getCurColorDescription();
                mFontBgColorLayout.setContentDescription(strFontBgColorDesc);
                mFontBgColorPreview.setBackgroundColor(color);
                mFontBgColorLayout.invalidate();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Routes an air-button pick to the listener by the id of the view it came from; index -1
         * or a null Uri is ignored. In this file the air button is built only on mBtnInsert, whose
         * id is composer_insert, so picks from it report through onInsertAirButtonImage.
         */
        private SlookAirButton.ItemSelectListener mCallback = new SlookAirButton.ItemSelectListener() {
            @Override
            public void onItemSelected(View v, int itemIndex, Object data) {
                if (itemIndex != -1) {
                    Uri selectedImageUri = (Uri)data;
                    if (selectedImageUri != null) {
                        switch (v.getId()) {
                            case R.id.drawing_insert:
                                if (mMenuItemClickListener != null) {
                                    mMenuItemClickListener.insertImageObject(selectedImageUri);
                                }
                                break;
                            case R.id.composer_insert:
                                if (mMenuItemClickListener != null) {
                                    mMenuItemClickListener.onInsertAirButtonImage(selectedImageUri);
                                }
                                break;
                        }
                    }
                }
            }
        };
    }

    /**
     * Used when inflating from XML; the context is stored for init and must be an Activity, since
     * edge updates and dialog dismissals cast it.
     */
    public ToolBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    /**
     * Created once in createToolBarScrollView; the forwarding methods null-check it even though it
     * is set by the end of the constructor.
     */
    private ToolBarScrollView mToolBarScrollView = null;

    /**
     * Edge indicators, 30 px wide and full height, pinned left and right; leftRightEdge shows each
     * only when more content lies that way.
     */
    private ImageView mBarLeftImageView;

    private ImageView mBarRightImageView;

    /**
     * Receives every toolbar action; several click paths call it without a null check, so set it
     * before the toolbar is used.
     */
    private OnMenuItemClickListener mMenuItemClickListener = null;

    /**
     * Current animation; each start method cancels and replaces it.
     */
    private AnimatorSet mContentAnim;

    private ToolBarViewListener mToolBarViewListener;

    /**
     * Last known point size; 0 means not yet set, and the font-size dialog then preselects index
     * 2.
     */
    private int mCurrentFontSize = 0;

    /**
     * Scale applied only to the point sizes shown in the dialog rows; the toolbar label is not
     * scaled.
     */
    float mPopupFontSizeFactor = 0.65f;

    /**
     * Written by setToolbarItemEnabled; gates whether updateToolBarState may change undo and redo.
     */
    private boolean mIsToolbarEnabled = false;

    /**
     * Last mask from updateToolBarState, used to restore undo and redo when the toolbar is
     * enabled.
     */
    private int mPrevToolbarState = 0;

    /**
     * Order matters: the edge views must exist before createToolBarScrollView, whose scroller
     * calls leftRightEdge on scroll and layout, and mContentAnim is created so the animation
     * methods can call isRunning before any animation has run. Both edges start hidden.
     */
    private void init() {
        EmailLog.d("ToolbarView >>", "init");
        createEdge();
        mContentAnim = new AnimatorSet();
        mBarLeftImageView.setVisibility(ImageView.INVISIBLE);
        mBarRightImageView.setVisibility(ImageView.INVISIBLE);
        createToolBarScrollView();
    }

    /**
     * Sets the label and mCurrentFontSize to mFontValuePt[1], so the next font-size dialog that is
     * built preselects index 1.
     */
    public void setIsHtmlSignatureToolbar(boolean isHtmlSignatureToolbar) {
        String strFontSizeDesc = String.format(mContext.getResources().getString(
                R.string.message_compose_font_pt_size), ToolBarView.mFontValuePt[1]);
        mToolBarScrollView.mFontSize.setText(strFontSizeDesc);
        mCurrentFontSize = ToolBarView.mFontValuePt[1];
    }

    /**
     * Adds the two edge image views with a fixed 30 px width regardless of density; no image is
     * set on them here.
     */
    private void createEdge() {
        EmailLog.d("ToolbarView >>", "createEdge");
        mBarLeftImageView = new ImageView(mContext);
        mBarRightImageView = new ImageView(mContext);

        android.widget.FrameLayout.LayoutParams layoutParams = new android.widget.FrameLayout.LayoutParams(
                30, android.widget.FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

        android.widget.FrameLayout.LayoutParams layoutParams2 = new android.widget.FrameLayout.LayoutParams(
                30, android.widget.FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams2.gravity = Gravity.RIGHT | Gravity.TOP;

        addView(mBarLeftImageView, layoutParams);
        addView(mBarRightImageView, layoutParams2);
    }

    /**
     * Builds the scroller once and then sets up the air button, which needs mToolBarScrollView
     * already assigned. The scroller is added after the edges, so it is the last child.
     */
    private void createToolBarScrollView() {
        EmailLog.d("ToolbarView >>", "createToolBarScrollView");

        if (mToolBarScrollView == null) {
            mToolBarScrollView = new ToolBarScrollView(mContext);
            setAirButton4ToolBar();
        }
        if (mToolBarScrollView != null) {
            addView(mToolBarScrollView);
        }
    }

    /**
     * Shows the left edge whenever the offset is past 0, and the right edge while the offset is
     * below range, the total scroll range minus the display width, and range exceeds 10 px. For
     * example a total of 1500 on a 1080 px display gives 420: at offset 0 only the right edge
     * shows, at 200 both, at 420 only the left. Content narrower than the display makes range
     * negative, keeping the right edge hidden.
     */
    private void leftRightEdge(float currentX, float maxScrollAmount) {
        Display display = ((Activity)mContext).getWindow().getWindowManager().getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);
        int range = (int)(maxScrollAmount - size.x);
        EmailLog.i("Email", "currentx = " + currentX + " range = " + range);
        if (currentX > 0) {
            mBarLeftImageView.setVisibility(ImageView.VISIBLE);
        } else {
            mBarLeftImageView.setVisibility(ImageView.INVISIBLE);
        }

        if (currentX < range && range > 10) {
            mBarRightImageView.setVisibility(ImageView.VISIBLE);
        } else {
            mBarRightImageView.setVisibility(ImageView.INVISIBLE);
        }
    }

    /**
     * Jumps translationX to -mPosition; a running animation is cancelled and reset to 0 first so
     * it stops writing the property. For example 120 leaves the view at -120.
     */
    public void prepareTranslationX(int mPosition) {
        if (mContentAnim.isRunning()) {
            mContentAnim.cancel();
            setTranslationX(0);
        }
        setTranslationX(-mPosition);
    }

    /**
     * Restarting cancels any animation in progress. translationX runs from fromX to toX
     * over duration milliseconds.
     */
    public void startScrollAnimation(int fromX, int toX, int duration) {
        if (mContentAnim.isRunning()) {
            mContentAnim.cancel();
        }
        // A new set is made on every call; the cancelled one is dropped.
        mContentAnim = new AnimatorSet();

        // Animates this frame's own translationX, not the inner scroller's scroll position.
        final Animator toolbarAnim = ObjectAnimator.ofFloat(this, "translationX", new float[] {
                fromX, toX
        });
        toolbarAnim.removeAllListeners();
        mContentAnim.play(toolbarAnim);
        mContentAnim.setDuration(duration);
        mContentAnim.start();
    }

    /**
     * Same as the two-point startScrollAnimation, but when the animator ends it calls
     * mToolBarViewListener.EndAnimation, so setOnToolBarViewListener must be called before this.
     */
    public void startScrollAnimation2(int fromX, int toX, int duration) {
        if (mContentAnim.isRunning()) {
            mContentAnim.cancel();
        }
        mContentAnim = new AnimatorSet();
        final Animator toolbarAnim = ObjectAnimator.ofFloat(this, "translationX", new float[] {
                fromX, toX
        });
        mContentAnim.play(toolbarAnim);
        mContentAnim.setDuration(duration);
        mContentAnim.start();
        toolbarAnim.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mToolBarViewListener.EndAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
    }

    /**
     * Animates from the current translationX to toX over 500 ms.
     */
    public void startScrollAnimation(int toX) {
        if (mContentAnim.isRunning()) {
            mContentAnim.cancel();
        }
        mContentAnim = new AnimatorSet();

        // With a single value, ObjectAnimator takes the property's current translationX as the
        // start value when the animation starts.
        final Animator toolbarAnim = ObjectAnimator.ofFloat(this, "translationX", new float[] {
                toX
        });
        toolbarAnim.removeAllListeners();
        mContentAnim.play(toolbarAnim);
        mContentAnim.setDuration(500);
        mContentAnim.start();
    }

    /**
     * The forwarding methods below each do nothing when the scroller is missing.
     */
    public void changeDrawingModeBtnState(boolean state) {
        if (mToolBarScrollView != null) {
            mToolBarScrollView.changeDrawingModeBtnState(state);
        }
    }

    public void updateToolBarState(int state, int fontsize) {
        if (mToolBarScrollView != null) {
            mToolBarScrollView.updateToolBarState(state, fontsize);
        }
    }

    public void setToolbarItemEnabled(boolean isToolbarEnabled) {
        if (mToolBarScrollView != null) {
            mToolBarScrollView.setToolbarItemEnabled(isToolbarEnabled);
        }
    }

    /**
     * Goes through changeBtnState, so the button stays disabled while bold is disabled whatever
     * state is passed.
     */
    public void changeTranslateBtnState(boolean state) {
        if (mToolBarScrollView != null) {
            mToolBarScrollView.changeBtnState(TOOLBAR_CONTENT.TRANSLATE, state);
        }
    }

    /**
     * Returns the range cached at the last layout, or 0 without a scroller.
     */
    public int getToolBarScrollRange() {
        return mToolBarScrollView != null ? mToolBarScrollView.getToolBarScrollRange() : 0;
    }

    /**
     * Scrolls the inner scroller instead of this frame, so scrolling moves the toolbar content
     * while the frame itself moves only through translationX.
     */
    @Override
    public void scrollTo(int x, int y) {
        if (mToolBarScrollView != null) {
            mToolBarScrollView.scrollTo(x, y);
        }
    }

    /**
     * Reads the scroller without a null check; it is assigned by the end of the constructor.
     */
    public ViewGroup.LayoutParams getLayoutParamsOfFontsizeTextView() {
        return mToolBarScrollView.mFontSize.getLayoutParams();
    }

    /**
     * A null params argument is ignored and the current params stay.
     */
    public void setLayoutParamsOfFontsizeTextView(ViewGroup.LayoutParams params) {
        if (params != null) {
            mToolBarScrollView.mFontSize.setLayoutParams(params);
        }
    }

    /**
     * When hovering UI is supported, attaches an air button to the insert button using a
     * recent-media adapter whose Bundle has image set to true, and sends picks to the scroller's
     * mCallback. Each call builds a new SlookAirButton and replaces mWidgetBtnInsert.
     */
    public void setAirButton4ToolBar() {
        /** For toolbar with ime airbutton **/
        if (mToolBarScrollView != null) {
            if (EmailFeature.isSupportHoveringUI(mContext)) {
                Bundle getImageBundle = new Bundle();
                getImageBundle.putBoolean("image", true);
                mWidgetBtnInsert = new SlookAirButton(mToolBarScrollView.mBtnInsert,
                        new SlookAirButtonRecentMediaAdapter(
                                mToolBarScrollView.mBtnInsert, getImageBundle),
                        2);
                mWidgetBtnInsert.setGravity(2);
                mWidgetBtnInsert.setDirection(2);
                mWidgetBtnInsert.setItemSelectListener(mToolBarScrollView.mCallback);
            }
        }
    }

    /**
     * Dismisses the current air button if one was built.
     */
    public void dismissAirButton4ToolBar() {
        if (EmailFeature.isSupportHoveringUI(mContext)) {
            if (mWidgetBtnInsert != null) {
                mWidgetBtnInsert.dismiss();
            }
        }
    }

    /**
     * Notified when the animator started by startScrollAnimation2 ends.
     */
    public static interface ToolBarViewListener {
        public void EndAnimation();
    }

    public void setOnToolBarViewListener(ToolBarViewListener listener) {
        mToolBarViewListener = listener;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mMenuItemClickListener = listener;
    }

    /**
     * Host callbacks for toolbar actions. Colors arrive as #rrggbb strings, the font size as a
     * 1-based index into mFontValuePt (1 for 8 pt up to 7 for 36 pt), and images as Uris picked
     * from the air button.
     */
    public static interface OnMenuItemClickListener {
        public abstract void onUndo();

        public abstract void onRedo();

        public abstract void onInsert();

        public abstract void onBold();

        public abstract void onItalic();

        public abstract void onUnderline();

        public abstract void onFontColorChanged(String fontcolor);

        public abstract void onBGColorChanged(String bgcolor);

        public abstract void onFontSizeChanged(int size);

        public abstract void onInsertOrderList();

        public abstract void onInsertUnorderList();

        public abstract void onIndent();

        public abstract void onOutdent();

        public abstract void onTranslate();

        /**
         * Called for air-button picks from a view with id drawing_insert.
         */
        public abstract void insertImageObject(Uri imageuri);

        /**
         * Called for air-button picks from the insert button, id composer_insert.
         */
        public abstract void onInsertAirButtonImage(Uri uriImage);
    }

    /**
     * Declaration order is the order setToolbarItemEnabled walks; TRANSLATE must stay after BOLD,
     * and STRIKETHROUGH has no matching view in changeBtnState.
     */
    private enum TOOLBAR_CONTENT {
        DRAWINGMODE, UNDO, REDO, INSERT, FONTSIZE, BOLD, ITALIC, UNDERLINE, STRIKETHROUGH, FONTCOLOR, BGCOLOR, ORDERLIST, UNORDERLIST, INDENT, OUTDENT, TRANSLATE
    }

}
