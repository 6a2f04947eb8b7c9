/*
 * Copies ACTION, DESCRIPTION and TRIGGER values from a VALARM component onto an Alarm. Each method
 * walks every property with its name and passes each non-empty value to the matching setter in
 * list order; empty values are logged and skipped. An empty ACTION or TRIGGER also clears
 * valid[0]. The flag is never set true here, so callers must start it true.
 */
package com.velberia.email.service.calendar;

import android.text.TextUtils;

import com.android.calendarcommon2.ICalendar;
import com.android.emailcommon.provider.Alarm;
import com.velberia.log.utils.LogUtils;

import java.util.List;
import java.util.function.Consumer;

public class AlarmParser {
    public static final String ACTION = "ACTION";
    public static final String TRIGGER = "TRIGGER";
    public static final String DESCRIPTION = "DESCRIPTION";

    /**
     * valid is a one-element array so the anonymous consumer can write to it; an absent ACTION
     * leaves it untouched, because a null list skips the loop.
     */
    public static void parseAlarmAction(ICalendar.Component valarm,
            final Alarm alarm, final boolean[] valid){
        List<ICalendar.Property> actions = valarm.getProperties(ACTION);
        if (actions != null)
            actions.forEach(new Consumer<ICalendar.Property>() {
                public void accept(ICalendar.Property property) {
                    String action = property.getValue();
                    if (TextUtils.isEmpty(action)){
                        LogUtils.w(LogUtils.TAG, "ACTION is invalid");
                        valid[0] = false;
                        return;
                    }
                    alarm.setAction(action);
                }
            });
    }

    public static void parseAlarmDescription(ICalendar.Component valarm,
            final Alarm alarm){
        List<ICalendar.Property> descriptions = valarm.getProperties(DESCRIPTION);
        if (descriptions != null)
            descriptions.forEach(new Consumer<ICalendar.Property>() {
                public void accept(ICalendar.Property property) {
                    String action = property.getValue();
                    // An empty description is only logged and never marks the alarm invalid.
                    if (TextUtils.isEmpty(action)){
                        LogUtils.w(LogUtils.TAG, "DESCRIPTION is invalid");
                        return;
                    }
                    alarm.setDescription(action);
                }
            });
    }

    public static void parseAlarmTrigger(ICalendar.Component valarm,
            final Alarm alarm, final boolean[] valid){
        // With several TRIGGER properties, setTrigger is called once for each non-empty value, in
        // list order.
        List<ICalendar.Property> triggers = valarm.getProperties(TRIGGER);
        if (triggers != null)
            triggers.forEach(new Consumer<ICalendar.Property>() {
                public void accept(ICalendar.Property property) {
                    String action = property.getValue();
                    if (TextUtils.isEmpty(action)){
                        LogUtils.w(LogUtils.TAG, "TRIGGER is invalid");
                        valid[0] = false;
                        return;
                    }
                    alarm.setTrigger(action);
                }
            });
    }
}
