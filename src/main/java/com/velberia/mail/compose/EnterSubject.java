/*
 * An EditText that adjusts the keyboard options it reports: it switches the action to Next when
 * the test below matches and enables the enter key. It also keeps whether it had focus across
 * instance-state save and restore by wrapping the superclass state in its own parcelable.
 */
package com.velberia.mail.compose;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

public class EnterSubject extends EditText {

    public EnterSubject(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // The superclass fills outAttrs first, so the changes below override its choices.
        InputConnection connection = super.onCreateInputConnection(outAttrs);

        // Replace the current IME action with NEXT and keep the enter action enabled
        int imeActions = outAttrs.imeOptions & EditorInfo.IME_MASK_ACTION;
        // The test is a bitwise overlap with IME_ACTION_NEXT (5): IME_ACTION_DONE (6) gives 6 & 5
        // = 4 and is replaced, while IME_ACTION_GO (2) gives 0 and is left as is.
        if ((imeActions & EditorInfo.IME_ACTION_NEXT) != 0) {
            // XOR clears exactly the action bits, since imeActions was masked out of imeOptions;
            // the OR then writes NEXT into the emptied field.
            outAttrs.imeOptions ^= imeActions;
            outAttrs.imeOptions |= EditorInfo.IME_ACTION_NEXT;
        }
        if ((outAttrs.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
            outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        }
        return connection;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Assumes the state came from onSaveInstanceState below; any other Parcelable fails this
        // cast.
        EnterSubject.SavedState ss = (EnterSubject.SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        if (ss.focused) {
            this.requestFocus();
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        EnterSubject.SavedState ss = new EnterSubject.SavedState(superState);
        ss.focused = this.isFocused();
        return ss;
    }

    /**
     * Appends the focus flag after the superclass data; the Parcel constructor must read fields in
     * the same order they are written.
     */
    private static class SavedState extends View.BaseSavedState {
        public static final Parcelable.Creator<EnterSubject.SavedState> CREATOR =
                new Parcelable.Creator<EnterSubject.SavedState>() {
            @Override
            public EnterSubject.SavedState createFromParcel(Parcel in) {
                return new EnterSubject.SavedState(in);
            }

            @Override
            public EnterSubject.SavedState[] newArray(int size) {
                return new EnterSubject.SavedState[size];
            }
        };
        public boolean focused;

        SavedState(Parcelable superState) {
            super(superState);
        }

        SavedState(Parcel in) {
            super(in);
            this.focused = in.readInt() == 1;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(this.focused ? 1 : 0);
        }
    }

}
