/*
 * Dialog with a fixed theme whose spoken announcement on window changes can be replaced by text
 * the caller sets.
 */
package com.amazon.kcp.pim.commonui;

import android.app.Dialog;
import android.content.Context;
import android.view.accessibility.AccessibilityEvent;

public class CustomDialog extends Dialog {

    private String mContentDescription;

    public CustomDialog(Context context) {
        super(context, R.style.CustomDialog);
     }

    public void setCustomContentDescription(String description) {
        mContentDescription = description;
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        // When a description is set, a window state change announces only that text and skips the
        // default population of the event.
        if (mContentDescription != null && event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            return event.getText().add(mContentDescription);
        }
        return super.dispatchPopulateAccessibilityEvent(event);
    }

}
