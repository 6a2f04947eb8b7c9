/*
 * Default hooks for drawing and text placement in a conversation list item. Every method does
 * nothing and isListDisplayTypeEnabled reports false, so a subclass overrides only what it adds.
 */
package com.android.mail.browse;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Spannable;
import android.widget.TextView;

public class HwCustConversationItemView {

    public HwCustConversationItemView(Context context) {
    }

    public void drawBitmapExtend(Canvas canvas, float setDefaultDeletedCoord,
            float setDefaultTop, ConversationItemViewModel ctm)
    {
        return;
    }

    public boolean isListDisplayTypeEnabled()
    {
        return false;
    }

    public void customizeSubjectDisplay(TextView senderTextView,
            TextView subjectTextView, Spannable line1Display)
    {
        return;
    }

    public void customizeSenderDisplay(TextView senderTextView,
            TextView subjectTextView, Spannable line1Display)
    {
        return;
    }

}
