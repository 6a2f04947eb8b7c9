/*
 * An editable text field that holds the current rich-text settings: bold, italic, relative size,
 * and foreground and background color. ComposeEditable reads these on every edit to decide which
 * spans to put on new text. Calling setStrongEditable(true) installs a factory so the field's text
 * becomes a ComposeEditable. insertImage and the bold text watcher cast the editable text to that
 * class, so they depend on this having been done.
 */
package com.android.email.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.Log;

import com.oppo.widget.OppoEditText;

public class ComposeEditText extends OppoEditText {

    /**
     * Sentinel colors: while mForeColor or mBackColor equals these values, ComposeEditable adds no
     * color span to new text.
     */
    public static final int CONTENT_FOREGROUND_COLOR = -11314851;
    public static final int CONTENT_BACKGROUND_COLOR = -11314851;

    private ComposeTextWatcher mComposeTextWatcher = null;
    private boolean mStrongEditable = false;
    private boolean mIsBold = false;
    private float mSize = 1.0f;
    private int mForeColor = CONTENT_FOREGROUND_COLOR;
    private int mBackColor = CONTENT_BACKGROUND_COLOR;
    private ComposeEditable ComposeEditable = null;
    private boolean mIsItalic = false;
    
    private boolean isSwypeOppoMethod = false;

    public boolean isSwypeOppoMethod() {
        return isSwypeOppoMethod;
    }

    public void setSwypeOppoMethod(boolean isSwypeOppoMethod) {
        this.isSwypeOppoMethod = isSwypeOppoMethod;
    }

    /**
     * Values passed to ComposeEditable.getSpan to choose which span type to build; they are plain
     * selectors, not bit flags.
     */
    public static final int BOLD = 2;
    public static final int SIZE = 1;
    public static final int FOREGROUND_COLOR = 3;
    public static final int BACKGROUND_COLOR = 4;

    public float getSize() {
        return mSize;
    }

    /**
     * Maps a size index to a factor from mSizes: 0 gives 1.0, 1 gives 1.2 and 2 gives 1.5. Any
     * index outside 0 to 2, such as -1 or 5, falls back to 1.0.
     */
    public void setSize(int origenSize) {
        if (origenSize >= 0 && origenSize < mSizes.length) {
            mSize = mSizes[origenSize];
        } else {
            mSize = 1.0f;
        }
        Log.i(LOG_TAG, "mSize = " + mSize);
    }

    public int getForeColor() {
        return mForeColor;
    }

    /**
     * ComposeEditable treats this factor as the size that needs no size span.
     */
    public float getDefaultSize() {

        return mSizes[0];
    }

    public void initSize() {
    }

    public void setForeColor(int foreColor) {
        mForeColor = foreColor;
    }

    public int getBackColor() {
        return mBackColor;
    }

    public void setBackColor(int backColor) {
        mBackColor = backColor;
    }

    public ComposeEditText(Context context) {
        this(context, null);

        initSize();
    }

    public ComposeEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);

        initSize();
    }

    public ComposeEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initSize();
    }

    public void setIsBold(boolean isBold) {
        mIsBold = isBold;
    }

    public boolean getIsBold() {
        return mIsBold;
    }

    public void setIsItalic(boolean isItalic) {
        mIsItalic = isItalic;
    }

    public boolean getIsItalic() {
        return mIsItalic;
    }

    private ComposeEditable getComposeEditable() {
        return (ComposeEditable) getEditableText();
    }

    /**
     * Inserts at the selection start. The text is expected to be an image marker string, so that
     * ComposeEditable.insert attaches imageSpan to it.
     */
    public void insertImage(String cid, ImageSpan imageSpan) {
        int index = getSelectionStart();

        ComposeEditable composeEditble = getComposeEditable();
        composeEditble.insert(index, cid, imageSpan);
    }

    /**
     * Only a change to true installs the factory. Setting false just clears the flag and keeps
     * whatever editable factory is already in place.
     */
    public void setStrongEditable(boolean strong) {
        if (mStrongEditable != strong) {
            mStrongEditable = strong;

            if (mStrongEditable) {
                Editable.Factory factory = new ComposeEditable.Factory(this);
                setEditableFactory(factory);
            }
        }
    }

    private class ComposeTextWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        /**
         * When bold is on and the text grew (count greater than before), the count characters from
         * start get a bold span. Deletions and same-length replacements add nothing.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (mIsBold) {
                Log.i(LOG_TAG, "onTextChanged s = " + s + " ; start = " + start + " ; count = "
                        + count + " ; before = " + before);

                ComposeEditable = (ComposeEditable) getEditableText();
                if (count > before) {
                    ComposeEditable.setSpan(new StyleSpan(Typeface.BOLD), start, start + count,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

            }
        }

    }

    private static final String LOG_TAG = "ComposeEdtiText";
    private static final boolean LOG_DBG = false;

    private int[] mColors = {-130816, -98026, -67584, -15210222, 45055,
            -11314851};

    // set multi-size
    private float[] mSizes = {1.0f, 1.2f, 1.5f};

    
}
