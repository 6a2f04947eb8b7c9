/*
 * Renders one recipient bubble as a single-line, end-ellipsized button with black text. Its label
 * is the recipient's name, or its address when the name is empty. Sizes, padding and margins come
 * from dimension resources that are loaded into static fields at construction, so every button
 * shares the values loaded last. getExpectedWidth turns the label into the horizontal space the
 * button needs, and ViewerBubbleLayout sums these widths to decide where rows break. A hover
 * pop-up window is created lazily once a non-zero pop-up type is set, and it is released when the
 * type goes back to 0.
 */
package com.android.email.activity.bubblelayout;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.email.R;
import com.android.email.util.EmailFeature;
import com.samsung.android.widget.HoverPopupWindow;

public class ViewerBubbleButton extends Button {
    // These values are defaults, overridden from resources in initButtonSize().
    private static int BUTTON_MIN_WIDTH = 180;
    private static int BUTTON_PADDING_LEFT = 12;
    private static int BUTTON_PADDING_RIGHT = 12;
    private static int BUTTON_PADDING_TOP = 10;
    private static int BUTTON_PADDING_BOTTOM = 10;
    private static int BUTTON_HEIGHT = 68;
    private static float BUTTON_FONT_SIZE = 18;

    private ViewerBubbleData mData;
    private int mExpectedWidth;
    private boolean mIsEasyMode;

    public ViewerBubbleButton(Context context, ViewerBubbleData wrapper) {
        super(context);
        mData = wrapper;
        initButton();
    }

    /**
     * Overwrites the static size fields, so the values are shared by all buttons. Each
     * construction reloads the same dimensions before any of them is read.
     */
    private void initButtonSize() {
        if (EmailFeature.isEasyHomeMode(getContext())) {
            mIsEasyMode = true;
        } else {
            mIsEasyMode = false;
        }

        // Loaded as a pixel size, which is why initButton applies it with COMPLEX_UNIT_PX rather
        // than as a scaled size.
        BUTTON_FONT_SIZE = getResources().getDimensionPixelSize(R.dimen.messageview_bubble_btn_textsize);

        BUTTON_MAX_WIDTH = getResources().getDimensionPixelSize(R.dimen.messageview_bubble_btn_max_width);

        BUTTON_MIN_WIDTH = getResources().getDimensionPixelSize(R.dimen.messageview_bubble_btn_min_width);
        BUTTON_HEIGHT = getResources().getDimensionPixelSize(R.dimen.messageview_bubble_btn_height);
        BUTTON_PADDING_TOP = getResources().getDimensionPixelSize(R.dimen.messageview_bubble_btn_padding_ver);
        BUTTON_PADDING_BOTTOM = getResources().getDimensionPixelSize(R.dimen.messageview_bubble_btn_padding_ver);
        BUTTON_PADDING_LEFT = getResources().getDimensionPixelSize(R.dimen.messageview_bubble_btn_padding_hor);
        BUTTON_PADDING_RIGHT = getResources().getDimensionPixelSize(R.dimen.messageview_bubble_btn_padding_hor);

        BUTTON_MARGIN_RIGHT = getResources().getDimensionPixelSize(R.dimen.messageview_bubble_btn_margin_right);
        BUTTON_MARGIN_TOP = getResources().getDimensionPixelSize(R.dimen.messageview_bubble_btn_margin_top);
        BUTTON_MARGIN_LEFT = getResources().getDimensionPixelSize(R.dimen.messageview_bubble_btn_margin_left);
    }

    private void initButton() {
        // ViewerBubbleData already split a combined address into name and address when no name was
        // given, so an empty name here means none could be found.
        String Name = mData.getName();
        if (TextUtils.isEmpty(Name)) {
            setText(mData.getAddress()); // There is no personal name. So we set
                                         // an email associated with a contact.
        } else {
            setText(Name); // There is a personal name associated with a
                           // contact.
        }

        // Must run before the text size, padding and height below, since they read the static
        // fields it fills.
        initButtonSize();

        setEllipsize(TextUtils.TruncateAt.END);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, BUTTON_FONT_SIZE);

        Resources res = getContext().getResources();

        setButtonBGResourceByGUIThemeOfPreference();

        setPadding(BUTTON_PADDING_LEFT, BUTTON_PADDING_TOP, BUTTON_PADDING_RIGHT, BUTTON_PADDING_BOTTOM);
        setSingleLine(true);

        ViewGroup.MarginLayoutParams mlp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                BUTTON_HEIGHT);

        setMaxWidth(getResources().getDimensionPixelSize(R.dimen.messageview_bubble_btn_max_width));
        setMinWidth(getResources().getDimensionPixelSize(R.dimen.messageview_bubble_btn_min_width));

        mlp.setMargins(BUTTON_MARGIN_LEFT, BUTTON_MARGIN_TOP, BUTTON_MARGIN_RIGHT, BUTTON_MARGIN_BOTTOM);
        // Wrapped as LinearLayout.LayoutParams because the button is placed in a horizontal
        // LinearLayout row; the margins set above carry over.
        setLayoutParams(new LinearLayout.LayoutParams(mlp));
    }

    private void setButtonBGResourceByGUIThemeOfPreference() {
        int fontColor = Color.rgb(0, 0, 0);
        setTextColor(fontColor); // Setting the text color of the button as
                                 // black
    }

    /**
     * Measures the current label with the button's paint, adds the horizontal padding, clamps to
     * the min/max width, then adds the side margins. For example, with 12 px padding each side, a
     * 180 px minimum and 12 px margins, a 100 px label gives 124, is clamped up to 180 and is
     * returned as 204.
     */
    public int getExpectedWidth() {
        mExpectedWidth = 0;

        if (mExpectedWidth == 0) {
            mExpectedWidth += (int) getPaint().measureText(getText().toString()) + BUTTON_PADDING_LEFT
                    + BUTTON_PADDING_RIGHT;
        }

        if (mExpectedWidth > BUTTON_MAX_WIDTH) {
            mExpectedWidth = BUTTON_MAX_WIDTH;
        } else if (mExpectedWidth < BUTTON_MIN_WIDTH) {
            mExpectedWidth = BUTTON_MIN_WIDTH;
        }

        // Margins are added after clamping, so the limits bound the button itself and the result
        // is the whole slot it takes in a row.
        mExpectedWidth += BUTTON_MARGIN_LEFT + BUTTON_MARGIN_RIGHT;

        return mExpectedWidth;
    }

    public ViewerBubbleData getBubbleData() {
        return mData;
    }

    // These values are defaults. All but the bottom margin get overridden
    // from resources in initButtonSize().
    public static int BUTTON_MAX_WIDTH = 546;
    public static int BUTTON_MARGIN_TOP = 14;
    public static int BUTTON_MARGIN_BOTTOM = 0;
    public static int BUTTON_MARGIN_LEFT = 12;
    public static int BUTTON_MARGIN_RIGHT = 12;

    private int mHoverPopupType;
    private HoverPopupWindow mHoverPopupWindow;

    /** Samsung's View.setHoverPopupType: 0 shows nothing on hover, another type the button's hover pop-up. */
    public void setHoverPopupType(int type) {
        mHoverPopupType = type;
        // Dropping the window on type 0 means the next non-zero type gets a freshly created window
        // from getHoverPopupWindow.
        if (type == 0 && mHoverPopupWindow != null) {
            mHoverPopupWindow.dismiss();
            mHoverPopupWindow = null;
        }
    }

    /** The button's hover pop-up; null while its type is 0. */
    public HoverPopupWindow getHoverPopupWindow(int which) {
        if (mHoverPopupType != 0 && mHoverPopupWindow == null) {
            mHoverPopupWindow = new HoverPopupWindow(this);
        }
        return mHoverPopupWindow;
    }

    /** Samsung's TextView.isEllipsis: the platform layout cut the text's last line. */
    public boolean isEllipsis() {
        // Before the first layout pass getLayout() is null and this reports false, so the ellipsis
        // check only works once the button has been laid out.
        return getLayout() != null && getLayout().getEllipsisCount(getLineCount() - 1) > 0;
    }
}
