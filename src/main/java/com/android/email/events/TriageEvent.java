/*
 * Wraps a message list item and the triage applied to it as an immutable event. The two-argument
 * constructor delegates with animation turned on.
 */
package com.android.email.events;

import com.android.email.activity.MessageListItem;
import com.android.email.widget.TriageView;

public class TriageEvent extends PIMEvent {
    public final MessageListItem mItem;
    public final TriageView.Triage mTriage;
    public final boolean mAnimated;

    public TriageEvent(MessageListItem item, TriageView.Triage triage) {
        this(item, triage, true);
    }

    public TriageEvent(MessageListItem item, TriageView.Triage triage, boolean animate) {
        mItem = item;
        mTriage = triage;
        mAnimated = animate;
    }
}
