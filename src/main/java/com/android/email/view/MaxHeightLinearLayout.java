/*
 * A LinearLayout that caps its measured height, using caps read from dimension resources. Each
 * measure pass works out a cap from three things: whether the layout holds an edit field, whether
 * the back button was flagged, and the screen orientation with the on-screen keyboard's visible
 * height. It then applies any smaller fixed cap set by the caller. When the final cap is below the
 * offered height, the child views are measured against the cap instead.
 */
package com.android.email.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.android.email.R;

public class MaxHeightLinearLayout extends LinearLayout {

    /**
     * These statics are rewritten from resources by every constructor, so all instances share the
     * values most recently loaded.
     */
    private  static int PORTRAIT_MAX_HEIGHT_WITHOUT_KEYBOARD;
    private  static int PORTRAIT_MAX_HEIGHT_WITH_KEYBOARD;

    private final Context mContext;
    private final InputMethodManager mInputMethodManager;
    /**
     * The cap chosen by the last measure pass; a value of -1 or less means no cap.
     */
    private int mMaxHeight = -1;
    /** The caller's cap (setMaxHeight); -1 or less: none. */
    private int mFixedMaxHeight = -1;
    /**
     * This flag decides whether the keyboard is taken into account; it must be set before layout
     * to affect the next measure.
     */
    private boolean mHasEditText = false;
    private boolean mBtnPressed= false;

    public void setHasEditText(boolean hasEdit) {
        mHasEditText = hasEdit;
    }

    /**
     * The flag is set and a remeasure requested, so initMaxHeight can hold the no-keyboard cap
     * while the keyboard is closing.
     */
    public void setBackButtonPressed(boolean btnPressed) {
        mBtnPressed = btnPressed;
        requestLayout();
    }

    /** A cap of maxHeight pixels that lasts: each measure pass takes it or its own, the smaller. */
    public void setMaxHeight(int maxHeight) {
        mFixedMaxHeight = maxHeight;
        requestLayout();
    }

    public MaxHeightLinearLayout(Context context) {
        this(context, null);
    }

    public MaxHeightLinearLayout(Context context, AttributeSet attrs) {
         super(context, attrs);
        mContext = context;
        mInputMethodManager =
                (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        PORTRAIT_MAX_HEIGHT_WITHOUT_KEYBOARD = getResources().getDimensionPixelSize(
                R.dimen.kk_portrait_mode_max_height_without_keyboard);
        PORTRAIT_MAX_HEIGHT_WITH_KEYBOARD = getResources().getDimensionPixelSize(
                R.dimen.kk_portrait_mode_max_height_with_keyboard);
        mMaxHeight = PORTRAIT_MAX_HEIGHT_WITHOUT_KEYBOARD;
    }

    /**
     * The keyboard counts as showing only while its visible window height is above zero.
     */
    private boolean isShowingKeyboard() {
        return mInputMethodManager != null
                && mInputMethodManager.getInputMethodWindowVisibleHeight() > 0;
    }

    private void initMaxHeight() {
        if (mHasEditText) {
            if (mBtnPressed) {
                if(mContext.getResources().getConfiguration().orientation ==
                        Configuration.ORIENTATION_PORTRAIT) {
                    mMaxHeight = PORTRAIT_MAX_HEIGHT_WITHOUT_KEYBOARD;
                }
                // Once the keyboard is fully hidden, the back-press flag clears, and later passes
                // return to the keyboard-aware branch.
                if (mInputMethodManager.getInputMethodWindowVisibleHeight() == 0) {
                    mBtnPressed = false;
                }
            } else if (mContext.getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_PORTRAIT) {
                // consider keyboard
                mMaxHeight = isShowingKeyboard() ?
                        PORTRAIT_MAX_HEIGHT_WITH_KEYBOARD :
                        PORTRAIT_MAX_HEIGHT_WITHOUT_KEYBOARD;
            } else {
                // don't limit max height
                mMaxHeight = -1;
            }
        } else if(mContext.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT) {
            // Without an edit field, portrait always uses the no-keyboard cap and landscape
            // removes the cap.
            mMaxHeight = PORTRAIT_MAX_HEIGHT_WITHOUT_KEYBOARD;
        } else {
            mMaxHeight = -1;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        initMaxHeight();
        // The smaller positive cap wins. For example, a fixed cap of 400 and a computed cap of 600
        // give 400, and a computed cap of -1 with a fixed cap of 400 also gives 400.
        if (mFixedMaxHeight > 0 && (mMaxHeight <= 0 || mFixedMaxHeight < mMaxHeight)) {
            mMaxHeight = mFixedMaxHeight;
        }
        int mesuredHeightSize = MeasureSpec.getSize(heightMeasureSpec);

        // The spec is replaced only when the cap is smaller, and the original mode is kept. For
        // example, AT_MOST 1000 with a cap of 600 becomes AT_MOST 600, while a spec of size 0 is
        // never changed.
        if (mMaxHeight > 0 && mMaxHeight < mesuredHeightSize) {
            int mesuredHeightMode = MeasureSpec.getMode(heightMeasureSpec);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxHeight, mesuredHeightMode);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
