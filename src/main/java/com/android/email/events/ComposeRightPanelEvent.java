/*
 * Carries one of two payloads to the compose right panel, chosen by which constructor runs: a
 * quick-reply string or a map of picked contacts. The field that does not belong to the chosen
 * Type is left null.
 */
package com.android.email.events;

import com.android.email.activity.RightPanelComposeView;

import java.util.HashMap;
import java.util.Map;

public class ComposeRightPanelEvent extends PIMEvent {
    public final Type mType;
    public final String mReplyString;
    public final Map<String, RightPanelComposeView.ContactHolder> mSelectedMap;

    public enum Type {
        QuickReply,
        ContactsPicker
    }

    // Used to change the reply string.
    public ComposeRightPanelEvent(String replyString) {
        mType = Type.QuickReply;
        mReplyString = replyString;
        mSelectedMap = null;
    }

    // Used for the contacts picker result.
    public ComposeRightPanelEvent(Map<String, RightPanelComposeView.ContactHolder> selectedSet) {
        mType = Type.ContactsPicker;
        mReplyString = null;
        // The map is copied, so later changes to the caller's map don't reach subscribers; a null
        // argument makes the HashMap constructor throw NullPointerException.
        mSelectedMap = new HashMap<String, RightPanelComposeView.ContactHolder>(selectedSet);
    }
}
