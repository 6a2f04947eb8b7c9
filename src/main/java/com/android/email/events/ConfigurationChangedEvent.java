/*
 * Pairs a Context with the kind of configuration change, Locale, TimeZone, FontScale or
 * Orientation, so subscribers know what to refresh.
 */
package com.android.email.events;

import android.content.Context;

public class ConfigurationChangedEvent extends PIMEvent {
    public final Context mContext;
    public final Type mType;

    public static enum Type {
        Locale,
        TimeZone,
        FontScale,
        Orientation,
    };

    public ConfigurationChangedEvent(Context context, Type type) {
        mContext = context;
        mType = type;
    }
}
