/*
 * Compound search field: a layout inflated into this LinearLayout holds a
 * CustomSearchAddressTextView and a close ImageView. Most public methods forward to the inner text
 * view, and focus requests and focus changes on the container are redirected to it. The text
 * view's state listener shows the close button while text is present, unless the button has been
 * disabled. Clicking the button clears the text, which hides the button again through the same
 * listener. Up and down key presses with one specific source and flag pair are consumed while the
 * field has focus.
 */
package com.android.email.activity.override_framework;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.android.email.EmailAddressAdapter;
import com.android.email.R;
import com.android.email.activity.AddressTextView;

import java.util.HashSet;

public class CustomSearchAddressView extends LinearLayout implements
        View.OnKeyListener {

    /**
     * Clears the field and refocuses it; the text watcher then hides this button.
     */
    public class OnCloseClick implements OnClickListener {

        @Override
        public void onClick(View v) {
            mTextView.clearText();
        }
    }

    ImageView mCloseButton;
    /**
     * Public so callers can reach the text view directly; set once in the constructor.
     */
    public CustomSearchAddressTextView mTextView;

    /**
     * When true, the close button stays hidden whatever the text.
     */
    private boolean mDisableCloseButton = false;

    HashSet<OnClickListener> mCloseButtonClickListeners = new HashSet<OnClickListener>();

    public CustomSearchAddressView(Context context) {
        this(context, null);
    }

    public CustomSearchAddressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors end here; defStyle is passed as the default style attribute when hint and
     * imeOptions are read.
     */
    public CustomSearchAddressView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.custom_search_address_view, this, true);
        mTextView = (CustomSearchAddressTextView) findViewById(R.id.search_address_text_inner);
        mTextView.setTextStateListener(new OnTextState());
        mCloseButton = (ImageView) findViewById(R.id.search_address_close);
        mCloseButton.setOnClickListener(new OnCloseClick());
        Resources.Theme theme = context.getTheme();

        // Framework TextView attributes are resolved at runtime
        int[] attr_android_TextView = new int[] {android.R.attr.hint, android.R.attr.imeOptions};
        // Read against the container's attrs, so hint and imeOptions written on this view in XML
        // configure the inner field.
        TypedArray a = theme.obtainStyledAttributes(attrs,
            attr_android_TextView, defStyle, 0);

        // Only attributes actually set are iterated. getIndex returns a position in
        // attr_android_TextView, so 0 is hint and 1 is imeOptions.
        int textViewAttributes = a.getIndexCount();
        for (int i = 0; i < textViewAttributes; i++) {
            int attr = a.getIndex(i);

            if (attr == 1) {
                mTextView.setImeOptions(a.getInt(attr, mTextView.getImeOptions()));
            } else if (attr == 0) {
                mTextView.setHint(a.getString(attr));
            }
        }
        a.recycle();

        // Copies this container's forward-focus target onto the field, which is the view that
        // takes focus.
        mTextView.setNextFocusForwardId(getNextFocusForwardId());
        mTextView.setFocusable(true);
        mTextView.setFocusableInTouchMode(true);
        // Key events on the field go through onKey below.
        mTextView.setOnKeyListener(this);
        setPadding(0, 0, 0, 0);
    }

    /**
     * show comes from the text watcher and is true when the text is non-empty.
     */
    private void handleClose(boolean show) {
        if (show && mDisableCloseButton == false) {
            mCloseButton.setVisibility(View.VISIBLE);
        } else {
            mCloseButton.setVisibility(View.GONE);
        }
    }

    public void setVisibleHintText(boolean visible) {
        mTextView.setVisibleHintText(visible);
    }

    /**
     * Read only on the next text change; the button's current visibility is not changed here.
     */
    public void setCloseButtonDisable(boolean disable) {
        mDisableCloseButton = disable;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction,
            Rect previouslyFocusedRect) {
        // The container's focus change is replayed on the inner field in place of the
        // LinearLayout's own handling, so the field's TextView handling and state listener see it.
        mTextView.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    /**
     * Overridden without calling super, so the inherited drawable-state update is not performed on
     * this container.
     */
    @Override
    protected void drawableStateChanged() {

        ;
    }

    public void addTextChangedListener(TextWatcher watcher) {
        mTextView.addTextChangedListener(watcher);
    }

    public void removeTextChangedListener(TextWatcher watcher) {
        mTextView.removeTextChangedListener(watcher);
    }

    public void setText(CharSequence str) {
        mTextView.setText(str);
    }

    public Editable getText() {
        return mTextView.getText();
    }

    public void setAdapter(EmailAddressAdapter adapter) {
        mTextView.setAdapter(adapter);
    }

    public void setTokenizer(MultiAutoCompleteTextView.Tokenizer tokenizer) {
        mTextView.setTokenizer(tokenizer);
    }

    public void setThreshold(int threshold) {
        mTextView.setThreshold(threshold);
    }

    public void setFilters(InputFilter[] extTokenFilters) {
        mTextView.setFilters(extTokenFilters);
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener actionListener) {
        mTextView.setOnEditorActionListener(actionListener);
    }

    public void setOnEditTextOnKeyPreImeListener(AddressTextView.EditTextOnKeyPreImeListener listener) {
        mTextView.setOnEditTextOnKeyPreImeListener(listener);
    }

    public void setSelection(int i) {
        mTextView.setSelection(i);
    }

    public void setDropDownWidth(int dropdownWidth) {
        mTextView.setDropDownWidth(dropdownWidth);
    }

    public void requestFocusOnText() {
        mTextView.requestFocus();
    }

    public void showKeypad(boolean show) {
        mTextView.showKeypad(show);
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        // Focus requests on the container go to the field, and its result is returned.
        return mTextView.requestFocus(direction, previouslyFocusedRect);
    }

    /**
     * Bridges the text view's state to the close button; focus changes are not used.
     */
    private class OnTextState implements CustomSearchAddressTextView.OnTextStateListener {

        @Override
        public void onCloseButtonEnable(boolean enable) {
            handleClose(enable);
        }

        @Override
        public void onFocusChanged(boolean focus) {
        }

    }

    /**
     * Returns true to consume the event, which happens only for ACTION_DOWN of DPAD_UP or
     * DPAD_DOWN with the source and flags below while the field has focus. Up events and all other
     * keys pass through.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean catchKeyEvent = false;
        int action = event.getAction();
        if (KeyEvent.ACTION_DOWN == action) {
            //check cursor key in accessories keypad
            boolean fromAccessories = false;
            // Source and flags must both match exactly; any other combination is not caught.
            if (258 == event.getSource()
                && 6 == event.getFlags()) {
                fromAccessories = true;
            }

            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (mTextView != null && true == mTextView.hasFocus()                       // Catch U/D key event when it has focused
                        && fromAccessories) {                                                   // Key event is from accessories key pad
                        catchKeyEvent = true;
                    }
                   break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (mTextView != null && true == mTextView.hasFocus()                       // Catch U/D key event when it has focused
                        && fromAccessories) {                                                   // Key event is from accessories key pad
                        catchKeyEvent = true;
                    }
                   break;
                default:
                break;
            }
        }
        return catchKeyEvent;
    }
}
