// Stand-in for the Huawei launcher framework's QuickAction (device framework, served by no registry): one action of
// an app's launcher icon, its title, icon, target component and the sender that starts it.
package com.huawei.android.quickaction;

import android.content.ComponentName;
import android.content.IntentSender;

public class QuickAction {
    private final CharSequence mTitle;
    private final ActionIcon mIcon;
    private final ComponentName mTarget;
    private final IntentSender mIntentSender;

    public QuickAction(CharSequence title, ActionIcon icon, ComponentName target, IntentSender intentSender) {
        mTitle = title;
        mIcon = icon;
        mTarget = target;
        mIntentSender = intentSender;
    }
}
