/*
 * Extends a multi-recipient auto-complete text field with a right-hand icon that clears the text
 * and then offers to undo the clearing. The icon works only when
 * Email.VEGA_CLEAR_BUTTON_FOR_EDIT_TEXT_EXCEPT_MULTILINE is set. In that case init wires three
 * listeners: a text watcher that records each change in mText and re-picks the icon through
 * checkedText, a touch listener that acts on taps inside the icon's area, and a focus listener
 * that shows the icon only while focused. The delete and undo icons share the right
 * compound-drawable slot, so each add call (made only while focused) or remove call overwrites
 * that slot. The icon kind, the text and the text kept for undo survive instance-state saving
 * through SavedState.
 */
package com.android.email.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.MultiAutoCompleteTextView;

import com.android.email.Email;
import com.android.email.R;
import com.android.email.activity.UiUtilities;
import com.android.emailcommon.utility.Utility;

public class ClearableMultiAutoCompleteTextView extends MultiAutoCompleteTextView {

    /**
     * False until the first focus change, and that first change plays no click sound.
     */
    private boolean mInitFocusable = false;
    public String defaultValue = "";

    final Drawable imgDelete;
    final Drawable imgUndo;
    /**
     * Latest text reported by the text watcher; it is saved with the instance state when
     * non-empty.
     */
    CharSequence  mText;
    /**
     * Text held just before the last clear, which a tap on the undo icon puts back.
     */
    CharSequence  mUndoText;

    /**
     * Set only when restored state says the undo icon was showing; while true, empty text shows
     * the undo icon instead of no icon.
     */
    boolean misShowUndo = false;

    public ClearableMultiAutoCompleteTextView(Context context) {
        super(context);

        imgDelete = getResources().getDrawable(R.drawable.img_delete);
        imgUndo = getResources().getDrawable(R.drawable.img_undo);

        // Without the flag no icons or listeners are installed, and only the body_text field still
        // gets the no-emoji input method setting.
        if (Email.VEGA_CLEAR_BUTTON_FOR_EDIT_TEXT_EXCEPT_MULTILINE) {
            init(context);
        } else {
            switch (getId()) {
                case R.id.body_text:
                    UiUtilities.setImeNoEmojiIcon(this, context);
                    break;
                default:
                    break;
            }
        }
    }

    public ClearableMultiAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        imgDelete = getResources().getDrawable(R.drawable.img_delete);
        imgUndo = getResources().getDrawable(R.drawable.img_undo);

        if (Email.VEGA_CLEAR_BUTTON_FOR_EDIT_TEXT_EXCEPT_MULTILINE) {
            init(context);
        } else {
            switch (getId()) {
                case R.id.body_text:
                    UiUtilities.setImeNoEmojiIcon(this, context);
                    break;
                default:
                    break;
            }
        }
    }

    public ClearableMultiAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        imgDelete = getResources().getDrawable(R.drawable.img_delete);
        imgUndo = getResources().getDrawable(R.drawable.img_undo);

        if (Email.VEGA_CLEAR_BUTTON_FOR_EDIT_TEXT_EXCEPT_MULTILINE) {
            init(context);
        } else {
            switch (getId()) {
                case R.id.body_text:
                    UiUtilities.setImeNoEmojiIcon(this, context);
                    break;
                default:
                    break;
            }
        }
    }

    void init(Context context) {
        // setCompoundDrawables draws each drawable at its own bounds, so without these bounds the
        // icons would have zero size.
        imgDelete.setBounds(0, 0, imgDelete.getIntrinsicWidth(), imgDelete.getIntrinsicHeight());
        imgUndo.setBounds(0, 0, imgUndo.getIntrinsicWidth(), imgUndo.getIntrinsicHeight());
        manageClearButton();

        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final ClearableMultiAutoCompleteTextView et = ClearableMultiAutoCompleteTextView.this;
                final int x = (int) event.getX();
                final int y = (int) event.getY();

                // Index 2 is the right-hand slot; with no icon there, the touch is left to normal
                // text handling.
                if (et.getCompoundDrawables()[2] == null) {
                    return false;
                }

                // Acts only on finger lift, so one tap triggers one action.
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }

                // A tap on the right-hand drawable clears the text or restores it
                if (et.getCompoundDrawables()[2] == imgDelete &&
                    x > et.getWidth() - et.getPaddingRight() - imgDelete.getIntrinsicWidth()) {

                    // Clearing first lets the text watcher run on the empty text, which empties
                    // the right slot; the undo icon is set afterwards so the watcher does not wipe
                    // it. Hit area example: width 400, right padding 10 and an icon 32 wide give x
                    // > 358.
                    deleteText();
                    removeClearButton();
                    addUndoButton();
                } else if (et.getCompoundDrawables()[2] == imgUndo &&
                x > et.getWidth() - et.getPaddingRight() - imgUndo.getIntrinsicWidth()) {
                    // Restoring non-empty text makes checkedText put the delete icon back; if
                    // there was nothing to restore, checkedText sees empty text and picks the undo
                    // icon or no icon.
                    undoText();
                    checkedText();
                }

                // Always false so the text view still handles the touch itself, for example to
                // move the cursor.
                return false;
            }
        });

        this.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mText = s;
                checkedText();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // The first focus change only sets mInitFocusable and, in landscape, asks for the
                // input method with a delay; later focus gains play a click.
                if (hasFocus && mInitFocusable) {
                    v.playSoundEffect(SoundEffectConstants.CLICK);
                } else if (!mInitFocusable) {
                    mInitFocusable = true;
                    if (getResources().getConfiguration().orientation ==
                            Configuration.ORIENTATION_LANDSCAPE) {
                        Utility.showInputMethodWithDelayTime(mContext, v);
                    }
                }
                // Icons show only while focused; losing focus empties the right slot whatever it
                // holds.
                if (hasFocus) {
                    manageClearButton();
                } else {
                    removeClearButton();
                }
            }
        });

        switch (getId()) {
            case R.id.body_text:
                UiUtilities.setImeNoEmojiIcon(this, context);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // States not made by onSaveInstanceState go straight to the superclass.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());

        // A null field means the value was empty when saved, so the current value is kept.
        if (ss.text != null) {
            mText = ss.text;
        }

        if (ss.undotext != null) {
            mUndoText = ss.undotext;
        }

        if (ss.btVisivility) {
            misShowUndo = true;
        }

        // Shows the undo icon again if it was visible, but only when the view is focused.
        updateView();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();

        // True only while the undo icon, not the delete icon, fills the right slot.
        boolean btVisivility = (imgUndo != null) && (getCompoundDrawables()[2] == imgUndo);

        SavedState ss = new SavedState(superState);

        ss.btVisivility = btVisivility;

        if (!TextUtils.isEmpty(mText)) {
            ss.text = mText;
        }

        if (!TextUtils.isEmpty(mUndoText)) {
            ss.undotext = mUndoText;
        }

        return ss;
    }

    public static class SavedState extends BaseSavedState {
        boolean btVisivility;
        CharSequence text;
        CharSequence undotext;

        SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            // Write order here must match the read order in the Parcel constructor: flag, then
            // text, then undo text.
            out.writeInt(btVisivility? 1 : 0);

            TextUtils.writeToParcel(text, out, flags);
            TextUtils.writeToParcel(undotext, out, flags);
        }

        @Override
        public String toString() {
            String str = "TextView.SavedState{"
                + Integer.toHexString(System.identityHashCode(this));

            if (text != null) {
                str += " text=" + text;
            }

            if (undotext != null) {
                str += " undotext=" + undotext;
            }

            return str + "}";
        }

        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        private SavedState(Parcel in) {
            super(in);
            btVisivility = in.readInt() != 0;
            text = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
            undotext = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        }
    }

    private void deleteText() {
        // Keeps the current text for undoText before emptying the field.
        mUndoText = getText();
        setText("");
        requestFocus();
    }

    private void undoText() {
        // Nothing is restored when no text was cleared.
        if (!TextUtils.isEmpty(mUndoText)) {
            setText(mUndoText);
            // Puts the cursor at the end of the restored text.
            setSelection(length());
            requestFocus();
        }
    }

    private void checkedText() {
        CharSequence cs = getText();

        // Non-empty text gets the delete icon; empty text gets the undo icon when misShowUndo is
        // set, and otherwise the right slot is emptied.
        if (!TextUtils.isEmpty(cs)) {
            addClearButton();
        } else if (misShowUndo && TextUtils.isEmpty(cs)) {
            removeClearButton();
            addUndoButton();
        } else {
            removeClearButton();
            removeUndoButton();
        }
    }

    private void updateView() {
        if (misShowUndo) {
            addUndoButton();
        }
    }

    void manageClearButton() {
        // Empty text empties the right slot; non-empty text adds the delete icon only when focused
        // and the slot is empty, so an undo icon already there is kept.
        if (getText().toString().equals("")) {
            removeClearButton();
        } else if (isFocused()) {
            if (getCompoundDrawables()[2] == null) {
                addClearButton();
            }
        }
    }

    void addClearButton() {
        // Does nothing while unfocused, so an unfocused field never gains an icon here.
        if (isFocused()) {
            this.setCompoundDrawables(getCompoundDrawables()[0],
                    getCompoundDrawables()[1], imgDelete, getCompoundDrawables()[3]);
        }
    }

    void removeClearButton() {
        // Empties the right slot whichever icon it holds, keeping the left, top and bottom
        // drawables.
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], null,
                getCompoundDrawables()[3]);
    }

    void addUndoButton() {
        if (isFocused()) {
            this.setCompoundDrawables(getCompoundDrawables()[0],
                    getCompoundDrawables()[1], imgUndo, getCompoundDrawables()[3]);
        }
    }

    void removeUndoButton() {
        // Same effect as removeClearButton, since both icons share the right slot.
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], null,
                getCompoundDrawables()[3]);
    }
}
