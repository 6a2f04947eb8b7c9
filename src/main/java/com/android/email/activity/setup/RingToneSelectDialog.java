/*
 * Ringtone preference whose click does nothing, so tapping the row does not open the ringtone
 * picker that RingtonePreference normally launches.
 */
package com.android.email.activity.setup;

import android.content.Context;
import android.preference.RingtonePreference;
import android.util.AttributeSet;

public class RingToneSelectDialog extends RingtonePreference {

    Context mContext;

    public RingToneSelectDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * The empty body replaces the inherited click handling.
     */
    @Override
    protected void onClick() {
    }
}
