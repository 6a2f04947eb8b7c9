/*
 * Stops sending a feedback message whose subject and body are both blank, showing a toast rather
 * than a dialog and returning false from run(). run() returns true as soon as either field holds
 * text. finish() always returns false.
 */
package com.norvavio.multiwindow.compose.send;

import android.text.TextUtils;

import com.android.email.R;
import com.android.email.databinding.ComposeBinding;
import com.velberia.email.widget.text.MailEditor;
import com.velberia.emailcommon.utility.Utility;
import com.velberia.mail.compose.EnterSubject;
import com.norvavio.multiwindow.compose.ComposeViewHolder;

public class FeedBackStep implements SendStep{

    private ComposeViewHolder viewHolder;

    public FeedBackStep(ComposeViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }

    @Override
    public boolean run() {
        if (isFeedbackBlank()) {
            Utility.showToast(R.string.blank_feedback_toast);
            return false;
        }
        return true;
    }

    private boolean isFeedbackBlank() {
        final ComposeBinding binding = viewHolder.getComposeBinding();
        EnterSubject subject = binding.subjectBinding.subject;
        MailEditor body = binding.composeBodyBinding.body;
        // getTrimmedLength ignores leading and trailing whitespace and control characters, so a
        // subject of "   " has length 0 and counts as blank.
        final boolean isSubjectBlank = TextUtils.getTrimmedLength(subject.getText()) == 0;
        final boolean isBodyBlank = TextUtils.getTrimmedLength(body.getText()) == 0;
        // Both must be blank to stop the send. For example, subject "Hi" with an empty body
        // passes.
        return isSubjectBlank && isBodyBlank;
    }

    @Override
    public boolean finish() {
        return false;
    }
}
