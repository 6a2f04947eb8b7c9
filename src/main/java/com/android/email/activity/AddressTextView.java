package com.android.email.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.MultiAutoCompleteTextView;

/**
 * The Samsung build's address field: addresses typed with suggestions from the contacts
 * (EmailAddressAdapter) in a drop-down that its owner sizes and places
 * ({@link onDropDownListener}), and a back key that its owner hears before the keyboard closes
 * ({@link EditTextOnKeyPreImeListener}).
 */
public class AddressTextView extends MultiAutoCompleteTextView {

    /** Where the drop-down stands: the owner's width, the field's margins and the list's. */
    public interface onDropDownListener {
        int getWidth();

        int getStartMargin();

        int getEndMargin();

        int getStartMarginOfDropDown();

        int getEndMarginOfDropDown();
    }

    /** Hears the back key while the keyboard is up. */
    public interface EditTextOnKeyPreImeListener {
        void onKeyPreImeBackPressed();
    }

    private onDropDownListener mDropDownListener;
    private EditTextOnKeyPreImeListener mKeyPreImeListener;

    public AddressTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDropDownListener(onDropDownListener listener) {
        mDropDownListener = listener;
    }

    public void setOnEditTextOnKeyPreImeListener(EditTextOnKeyPreImeListener listener) {
        mKeyPreImeListener = listener;
    }

    /** Samsung's pen handwriting pad on the field: the platform's stylus handwriting of the view. */
    public void setWritingBuddyEnabled(boolean enabled) {
        setAutoHandwritingEnabled(enabled);
    }

    /** The drop-down as wide as its owner less the list's margins, shifted by them. */
    @Override
    public void showDropDown() {
        if (mDropDownListener != null) {
            final int start = mDropDownListener.getStartMarginOfDropDown();
            setDropDownWidth(mDropDownListener.getWidth() - start
                    - mDropDownListener.getEndMarginOfDropDown());
            setDropDownHorizontalOffset(start - mDropDownListener.getStartMargin());
        }
        super.showDropDown();
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && mKeyPreImeListener != null) {
            mKeyPreImeListener.onKeyPreImeBackPressed();
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
