/*
 * Edit field that refuses a paste which would push its text past 100000 characters, showing a
 * toast instead; all other menu actions, and pastes within the limit, go to the standard handling,
 * where a RuntimeException is logged and reported as not handled.
 */
package com.huawei.email.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.android.baseutils.LogUtils;
import com.android.email.R;
import com.huawei.emailcommon.utility.HwUtils;

public class ComposeEditText extends EditText {

    public ComposeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Limits the length of text that can be pasted.
     */
    @Override
    public boolean onTextContextMenuItem(int id) {
        if (id == android.R.id.paste) {
            ClipboardManager clipboard =
                    (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = clipboard.getPrimaryClip();
            if (clip != null) {
                int clipSize = clip.getItemCount();
                for (int i = 0; i < clipSize; i++) {
                    CharSequence paste = clip.getItemAt(i).coerceToStyledText(getContext());
                    // Each clip item is checked on its own against the current length: with 99,000
                    // characters present, a 1,500-character item gives 100,500 and blocks the
                    // whole paste.
                    if (paste != null && ((paste.length() + length() > 100000))) {
                        LogUtils.i("ComposeEditText", "onTextContextMenuItem->paste.length() = "
                                + paste.length() + ", length() = " + length());
                        HwUtils.showToastLong(getContext().getApplicationContext(),
                                R.string.message_compose_the_text_too_long);
                        // Returning true marks the paste as handled, so nothing from the clip is
                        // inserted.
                        return true;
                    }
				}
            }
        }
		try {
	        return super.onTextContextMenuItem(id);
		} catch (RuntimeException e) {
			LogUtils.e("ComposeEditText", "onTextContextMenuItem->RuntimeException", e);
			return false;
		}
    }

}
