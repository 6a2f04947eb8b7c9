package com.velberia.mail.ui;

import android.content.Context;

/**
 * A screen that can hand its context to the dialogs and helpers it starts (the WPS attachment
 * manager implements it). Written from its implementor.
 */
public interface FeedbackEnabledActivity {
    Context getActivityContext();
}
