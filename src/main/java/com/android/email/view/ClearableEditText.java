/*
 * An EditText that shows a delete icon at its right end while it has focus and text. After a
 * delete, it swaps that icon for an undo icon that puts the removed text back. The right
 * compound-drawable slot holds either icon, and the touch listener checks which one is there and
 * whether the tap landed on it. A text watcher and a focus listener keep the icon in step with the
 * field. SavedState carries the text, the undo text and whether undo was showing. The listeners
 * are installed in init only when the VEGA flag is on.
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
import android.widget.EditText;

import com.android.email.Email;
import com.android.email.R;
import com.android.email.activity.UiUtilities;
import com.android.emailcommon.utility.Utility;

public class ClearableEditText extends EditText {
    /**
     * Set on the first focus change, so the landscape input-method prompt runs at most once per
     * view.
     */
    private boolean mInitFocusable = false;
    public String defaultValue = "";

    final Drawable imgDelete;
    final Drawable imgUndo;
    /**
     * mText holds the text last seen by the watcher; mUndoText holds the text removed by the
     * delete icon.
     */
    CharSequence mText, mUndoText;
    /**
     * Set only by onRestoreInstanceState. checkedText then shows undo instead of nothing when the
     * text is empty.
     */
    boolean misShowUndo = false;

    public ClearableEditText(Context context) {
        super(context);
        // Both drawables are loaded in every constructor because the final fields must be assigned
        // even when init is skipped.
        imgDelete = getResources().getDrawable(R.drawable.img_delete);
        imgUndo = getResources().getDrawable(R.drawable.img_undo);
        // Without the flag, the only setup is turning off the emoji key for the from, to, cc and
        // bcc ids.
        if(Email.VEGA_CLEAR_BUTTON_FOR_EDIT_TEXT_EXCEPT_MULTILINE){
            init(context);
        }else{
            switch (getId()) {
                case R.id.from_content:
                case R.id.to_content:
                case R.id.cc_content:
                case R.id.bcc_content:
                    UiUtilities.setImeNoEmojiIcon(this, context);
                    break;
                default:
                    break;
            }
        }
    }//public ClearableEditText(Context context)

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        imgDelete = getResources().getDrawable(R.drawable.img_delete);
        imgUndo = getResources().getDrawable(R.drawable.img_undo);
        if(Email.VEGA_CLEAR_BUTTON_FOR_EDIT_TEXT_EXCEPT_MULTILINE){
            init(context);
        }else{
            switch (getId()) {
                case R.id.from_content:
                case R.id.to_content:
                case R.id.cc_content:
                case R.id.bcc_content:
                    UiUtilities.setImeNoEmojiIcon(this, context);
                    break;
                default:
                    break;
            }
        }
    }//public ClearableEditText(Context context, AttributeSet attrs)

    public ClearableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        imgDelete = getResources().getDrawable(R.drawable.img_delete);
        imgUndo = getResources().getDrawable(R.drawable.img_undo);
        if(Email.VEGA_CLEAR_BUTTON_FOR_EDIT_TEXT_EXCEPT_MULTILINE){
            init(context);
        }else{
            switch (getId()) {
                case R.id.from_content:
                case R.id.to_content:
                case R.id.cc_content:
                case R.id.bcc_content:
                    UiUtilities.setImeNoEmojiIcon(this, context);
                    break;
                default:
                    break;
            }
        }
    }//public ClearableEditText(Context context, AttributeSet attrs, int defStyle)

    void init(Context context){
        // Bounds are needed because setCompoundDrawables draws each drawable with the bounds
        // already set on it.
        imgDelete.setBounds(0, 0, imgDelete.getIntrinsicWidth(),imgDelete.getIntrinsicHeight());
        imgUndo.setBounds(0, 0, imgUndo.getIntrinsicWidth(),imgUndo.getIntrinsicHeight());
        // Shows the delete icon at once if the field starts out focused with text.
        manageClearButton();

        this.setOnTouchListener(
                new OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        ClearableEditText et = ClearableEditText.this;

                        int x = (int) event.getX();
                        int y = (int) event.getY();
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            // Every touch-up plays a click, whether or not an icon was hit.
                            v.playSoundEffect(SoundEffectConstants.CLICK);
                        }
                        // Index 2 of getCompoundDrawables is the right-hand drawable, the only
                        // slot this class changes.
                        if (et.getCompoundDrawables()[2] != null) {
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                // A tap hits the icon when x is past width minus right padding
                                // minus icon width. Example: width 500, padding 10 and icon 40
                                // give 450, so x = 460 deletes. addUndoButton runs last because
                                // setText("") has already fired the watcher, which cleared the
                                // slot.
                                if( et.getCompoundDrawables()[2] == imgDelete && x > et.getWidth() - et.getPaddingRight() - imgDelete.getIntrinsicWidth()) {
                                    deleteText();
                                    removeClearButton();
                                    addUndoButton();
                                }else if (et.getCompoundDrawables()[2] == imgUndo && x > et.getWidth() - et.getPaddingRight() - imgUndo.getIntrinsicWidth()) {
                                    // Restoring the text fires the watcher, which puts the delete
                                    // icon back.
                                    undoText();
                                    checkedText() ;
                                }
                            }
                        }

                        // Returning false lets EditText still handle the touch, so focus and
                        // cursor placement work as usual.
                        return false;
                    }
                });

        this.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Every edit reruns checkedText, so the icon follows the text as it changes.
                mText = s;
                checkedText();
            }
        });

        this.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only on the first focus change
                if (!mInitFocusable) {
                    mInitFocusable = true;
                    if (getResources().getConfiguration().orientation
                            == Configuration.ORIENTATION_LANDSCAPE) {
                        Utility.showInputMethodWithDelayTime(mContext, v);
                    }
                }

                // Losing focus clears the right slot, which removes either icon; the add methods
                // need focus, so only the focused field shows one.
                if (hasFocus){
                    manageClearButton();
                }
                else{
                    removeClearButton();
                }
            }
        });

        switch (getId()) {
            case R.id.from_content:
            case R.id.to_content:
            case R.id.cc_content:
            case R.id.bcc_content:
                UiUtilities.setImeNoEmojiIcon(this, context);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {

        // States saved by other classes go straight to EditText.
        if (!(state instanceof ClearableEditText.SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        ClearableEditText.SavedState ss = (ClearableEditText.SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
       if(ss.text !=null)
            mText = ss.text;
        if(ss.undotext !=null)
            mUndoText = ss.undotext;
        // Undo visibility is only turned on here, never off. updateView then shows the undo icon
        // if the field is focused.
        if(ss.btVisivility)
            misShowUndo=true;
        updateView();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        boolean save = false;
        // Undo counts as visible only when the undo drawable is in the right slot at save time.
        if(imgUndo!=null && getCompoundDrawables()[2] == imgUndo)
            save=true;
        ClearableEditText.SavedState ss = new ClearableEditText.SavedState(superState);
        ss.btVisivility = save;

        // Empty texts are left null, so a restore keeps the current values instead of overwriting
        // them.
        if (!TextUtils.isEmpty(mText)) {
            ss.text = mText;
        }
        if (!TextUtils.isEmpty(mUndoText)) {
            ss.undotext = mUndoText;
        }
        return ss;
    }


    public static class SavedState extends BaseSavedState {
        CharSequence text, undotext;
        boolean btVisivility;

        SavedState(Parcelable superState) {
            super(superState);
        }


        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);

            // The write order is flag, text, then undo text, and the Parcel constructor must read
            // in the same order.
            out.writeInt(btVisivility?1:0);
            // A null text is written as null and read back as null by CHAR_SEQUENCE_CREATOR.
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
            if(undotext !=null)
                str += " undotext=" + undotext;
            return str + "}";
        }



        private SavedState(Parcel in) {
            super(in);
            boolean temp=false;
            temp = in.readInt()!=0?true:false;
            btVisivility = temp;
            text =  TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
            undotext = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        }

        /**
         * The framework uses CREATOR to rebuild a SavedState from a Parcel.
         */
        public static final Parcelable.Creator<ClearableEditText.SavedState> CREATOR
                = new Parcelable.Creator<ClearableEditText.SavedState>() {
            @Override
            public ClearableEditText.SavedState createFromParcel(Parcel in) {
                return new ClearableEditText.SavedState(in);
            }

            @Override
            public ClearableEditText.SavedState[] newArray(int size) {
                return new ClearableEditText.SavedState[size];
            }
        };
    }



    private void deleteText(){
        // requestFocus keeps the field focused so that the following addUndoButton can show the
        // undo icon.
        mUndoText = getText();
        setText("");
        requestFocus();
    }

    private void undoText(){
        // Nothing happens when no text was saved; otherwise the cursor moves to the end of the
        // restored text.
        if(!TextUtils.isEmpty(mUndoText)){
            setText(mUndoText);
            setSelection(length());
            requestFocus();
        }
    }

    private void checkedText() {
        CharSequence text = getText();
        // There are three cases: any text shows delete; empty text with misShowUndo shows undo;
        // empty text otherwise clears the slot.
        if (!TextUtils.isEmpty(text)) {
            addClearButton();
        } else if (misShowUndo && TextUtils.isEmpty(text)) {
            removeClearButton();
            addUndoButton();
        } else {
            removeClearButton();
            removeUndoButton();
        }
    }

    private void updateView(){
        if(misShowUndo)
            addUndoButton();
    }

    void manageClearButton() {
        // Empty text removes the icon. Otherwise delete is added only when focused and the slot is
        // empty, so an undo icon already there stays.
        if (getText().toString().equals("")) {
            removeClearButton();
        } else if (isFocused() && getCompoundDrawables()[2] == null) {
            addClearButton();
        }
    }

    void addClearButton(){
        // Icons are set only while the field is focused, so unfocused fields never gain one.
        if (isFocused()) setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], imgDelete, getCompoundDrawables()[3]);
    }

    void removeClearButton(){
        // Clears the right slot whichever icon it holds; removeUndoButton does exactly the same.
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], null, getCompoundDrawables()[3]);
    }

    void addUndoButton(){
        if (isFocused()) setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], imgUndo, getCompoundDrawables()[3]);
    }

    void removeUndoButton(){
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], null, getCompoundDrawables()[3]);
    }
}
