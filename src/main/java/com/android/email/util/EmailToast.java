package com.android.email.util;

import android.content.Context;
import android.widget.EditText;
import android.widget.Toast;

import com.android.email.R;

/**
 * Trims an EditText back to its length limit after an insertion pushed it over.
 */
public class EmailToast {
    /**
     * This method will display a toast popup message when maximum characters allowed in the Edittext
     * is reached.
     *
     * @param s SequenceText
     * @param start Start Location
     * @param before Old Character count
     * @param count Length of characters
     * @param maxLength Maximum Possible Characters in the EditText
     * @param et EditText whose text is trimmed
     * @param mContext Context for the toast
     * @return the toast to show, or null when the text fits
     */
    public static Toast maxTextToastPopup(final CharSequence s, final int start, final int before,
     final int count, final int maxLength, EditText et, Context mContext) {
        // The excess is cut from the end of the inserted run, and the text after the run is kept.
        // Example: maxLength 10, length 12, count 5 at start 3 gives newStart 3. The result is
        // s[0,3) + s[3,6) + s[8,12), which is 10 characters, with the cursor at 6.
        int textLen = s.length();
        Toast toast = null;
        if (textLen > maxLength) {
            // Precondition: the overflow must not exceed count, or newStart goes negative and
            // subSequence throws.
            int newStart = count - (textLen - maxLength);    //adjusting cursor
            String headText;
            StringBuilder strb = new StringBuilder();
            if (start == 0) {
                headText = s.subSequence(0, newStart).toString();    //selecting before range txt
                String tailText = s.subSequence(count, textLen).toString(); //filter paste txt
                strb.append(headText);
                strb.append(tailText);
            } else {
                headText = s.subSequence(0, start).toString();    //selecting before range txt
                String pasteText = s.subSequence(start, (start + newStart)).toString(); //adjusting paste txt
                String tailText = s.subSequence(start + count, textLen).toString(); //filter paste txt
                strb.append(headText);
                strb.append(pasteText);
                strb.append(tailText);
            }
            String text = strb.toString();
            // setText fires text watchers again. The new text is exactly maxLength long, so a
            // repeat call returns null instead of trimming again.
            et.setText(text);
            et.setSelection((start + newStart)); //adjusting cursor
            // The toast is only created here; showing it is left to the caller.
            toast = Toast.makeText(mContext,
                    R.string.exceeded_maxlength, Toast.LENGTH_SHORT);
        }
        return toast;
    }
}
