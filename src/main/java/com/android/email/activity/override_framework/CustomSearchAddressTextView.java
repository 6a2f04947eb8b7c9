/*
 * AddressTextView for a search field that reports two things to one OnTextStateListener: whether
 * the close button should be enabled, which is true whenever the text is non-empty, and each focus
 * change. It also shows or hides the soft keyboard on request, posted to the view's message queue.
 * It can hide the hint by making its color transparent.
 */
package com.android.email.activity.override_framework;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;

import com.android.email.activity.AddressTextView;

public class CustomSearchAddressTextView extends AddressTextView {

    public interface  OnTextStateListener{
        public void onCloseButtonEnable(boolean enable);
        public void onFocusChanged(boolean focus);
    }

    private OnTextStateListener mTextStateListener = null;

    /**
     * Only afterTextChanged acts; the other two callbacks are empty.
     */
    TextWatcher mWatcher = new TextWatcher(){

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }

        @Override
        public void afterTextChanged(Editable text) {
            // Empty text disables the close button and any other text enables it; with no listener
            // set, changes are ignored.
            if(TextUtils.isEmpty(text)){
                if(mTextStateListener != null){
                    mTextStateListener.onCloseButtonEnable(false);
                }
            }else{
                if(mTextStateListener != null){
                    mTextStateListener.onCloseButtonEnable(true);
                }
            }
        }

    };


    public CustomSearchAddressTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSearchAddressTextView(Context context){
        this(context,null);
    }

    @Override
    public void onFinishInflate(){
        super.onFinishInflate();
        // The watcher is attached only when inflation finishes, so a view built in code without
        // inflation never reports text state.
        super.addTextChangedListener(mWatcher);
    }

    public void setVisibleHintText(boolean visible){
        if(visible == true){
            // Opaque black hint when visible and transparent when not; the hint text itself is
            // kept.
            setHintTextColor(0xFF000000);
        }else{
            setHintTextColor(Color.TRANSPARENT);
        }

    }

    public void clearText(){
        // Empty text makes the watcher disable the close button; focus is then requested for new
        // input.
        setText(null);
        requestFocus();
    }

    public void showKeypad(final boolean show){
        // Posted, so the keyboard call runs on the UI thread after messages already queued.
        post(new Runnable(){

            @Override
            public void run() {
                handleKeypad(show);
            }
        });
    }

    private void handleKeypad(boolean show) {
        final InputMethodManager imm = InputMethodManager.peekInstance();
        if (show) {
            // The keyboard is shown only when no accessory (the platform's hardware) keyboard is attached.
            if(getResources().getConfiguration().hardKeyboardHidden
                    != android.content.res.Configuration.HARDKEYBOARDHIDDEN_NO){
                imm.showSoftInput(this, 0);
            }

        } else {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect){
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // The listener gets the focus change after TextView's own handling.
        if(mTextStateListener != null){
            mTextStateListener.onFocusChanged(focused);
        }
    }

    public void setTextStateListener(OnTextStateListener listener){
        mTextStateListener = listener;
    }

}
