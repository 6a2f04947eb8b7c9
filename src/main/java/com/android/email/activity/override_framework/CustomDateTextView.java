/*
 * EditText that can speak a date differently from its displayed text: after setDateForAccessility,
 * getTextForAccessibility returns the TTS date string instead of the text.
 */
package com.android.email.activity.override_framework;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.android.emailcommon.utility.Utility;

import java.util.Date;

public class CustomDateTextView extends EditText {
    private CharSequence mTestForTTS;

    public CustomDateTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomDateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomDateTextView(Context context) {
        super(context);
    }

    public void setDateForAccessility(long mili){
        // mili is epoch milliseconds; the formatted string is kept until it is replaced, even if
        // the displayed text changes.
        mTestForTTS = Utility.getDateStringForTTS(getContext(), new Date(mili));
    }

    public CharSequence getTextForAccessibility(){
        // Falls back to the current text until a date has been set.
        if(mTestForTTS==null){
            return getText();
        }else{
            return mTestForTTS;
        }
    }

    /** The device's handwriting pad over a text field: this platform has none, so there is nothing to switch. */
    public void setWritingBuddyEnabled(boolean enabled) {
    }
}
