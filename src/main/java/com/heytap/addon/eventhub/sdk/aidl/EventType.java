/*
 * Publishes event IDs, and a nested set of state values, as static ints assigned once in static
 * initializers.
 */
package com.heytap.addon.eventhub.sdk.aidl;

import com.heytap.addon.utils.VersionUtils;

public class EventType {

    public static int primaryEventId;
    public static int secondaryEventId;

    static {
        // Both branches assign 300 and 100, so the IDs do not vary with VersionUtils.isAtLeastR().
        if (VersionUtils.isAtLeastR()) {
            primaryEventId = 300;
            secondaryEventId = 100;
        } else {
            primaryEventId = 300;
            secondaryEventId = 100;
        }
    }

    public static class State {
        public static int stateFirst;
        public static int stateSecond;
        public static int stateThird;

        static {
            // As with the outer IDs, both branches give the same values, so stateFirst,
            // stateSecond and stateThird are 0, 1 and 2 on either path.
            if (VersionUtils.isAtLeastR()) {
                stateFirst = 0;
                stateSecond = 1;
                stateThird = 2;
            } else {
                stateFirst = 0;
                stateSecond = 1;
                stateThird = 2;
            }
        }

    }
}
