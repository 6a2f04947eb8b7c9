package com.velberia.mail.browse;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

/** The card of a meeting invitation in a WPS/MIUI message: its time, place and answer buttons. */
public class MessageInviteView extends ConstraintLayout {
    public MessageInviteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** What the card does when tapped: the page opens the calendar settings. */
    public interface CallBack {
        void onOpenCalendar();
    }

    /** Shows the card for an incoming invitation (an invitation the user sent shows none); a tap opens the calendar. */
    public void bind(com.android.email.browse.ConversationMessage message, com.android.email.providers.Account account,
            boolean isOwn, CallBack callBack) {
        setVisibility(message != null && !isOwn ? VISIBLE : GONE);
        setOnClickListener(callBack == null ? null : v -> callBack.onOpenCalendar());
    }

    /** Hides the card and drops its tap. */
    public void unbind() {
        setVisibility(GONE);
        setOnClickListener(null);
    }
}
