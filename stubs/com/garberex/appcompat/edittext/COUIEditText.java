// Stand-in for COUI's COUIEditText (vendor UI library, served by no registry): an AppCompat edit text with an error
// state (listeners are told when it changes), a focus-line-only mode and the plain (unellipsized) text.
package com.garberex.appcompat.edittext;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.ArrayList;
import java.util.List;

public class COUIEditText extends AppCompatEditText {
    public interface OnErrorStateChangedListener {
        void onErrorStateChanged(boolean errorState);

        void onErrorStateChangeAnimationEnd(boolean errorState);
    }

    private final List<OnErrorStateChangedListener> errorStateListeners = new ArrayList<>();
    private boolean errorState;
    private boolean justShowFocusLine;

    public COUIEditText(Context context) {
        super(context);
    }

    public COUIEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addOnErrorStateChangedListener(OnErrorStateChangedListener listener) {
        errorStateListeners.add(listener);
    }

    public void removeOnErrorStateChangedListener(OnErrorStateChangedListener listener) {
        errorStateListeners.remove(listener);
    }

    public boolean isErrorState() {
        return errorState;
    }

    public void setErrorState(boolean errorState) {
        if (this.errorState == errorState) return;
        this.errorState = errorState;
        for (OnErrorStateChangedListener l : new ArrayList<>(errorStateListeners)) {
            l.onErrorStateChanged(errorState);
            l.onErrorStateChangeAnimationEnd(errorState);
        }
    }

    public void setJustShowFocusLine(boolean justShowFocusLine) {
        this.justShowFocusLine = justShowFocusLine;
    }

    /** The label shown above the field: here the field's hint. */
    public void setTopHint(CharSequence topHint) {
        setHint(topHint);
    }

    public String getCouiEditTexttNoEllipsisText() {
        Editable text = getText();
        return text == null ? "" : text.toString();
    }

    public void setCouiEditTexttNoEllipsisText(String text) {
        setText(text);
    }

    /** The stand-in's label is the plain hint, which the text view shows or hides itself: it is only redrawn. */
    public void updateLabelState(boolean animate) {
        invalidate();
    }
}
