package com.amazon.pim.platform.api;

import java.util.Map;

/**
 * Records the app's usage metrics: counters of a component's events (with child counters under them), timers and
 * click-stream page views. {@code com.amazon.pim.platform.MetricsManagerImpl} is the implementation.
 */
public interface MetricsManager {

    /** A component whose metrics are recorded together; its string is the metric's source name. */
    interface Component {
        String getString();
    }

    /** A counted event of a component. */
    interface Event {
        String getString();
    }

    /** A counter kept under an event, as "event:child". */
    interface ChildCounter {
        String getString();
    }

    void incrementCounter(Component component, Event name);

    void incrementCounter(Component component, Event name, int counter);

    void incrementCounters(Component component, Event name, ChildCounter... childCounters);

    void incrementCounters(Component component, Event name, Map<String, Integer> childCounters);

    void startTimer(String timerId);

    void stopTimer(String componentString, String metricName, String timerId);

    void stopTimerIfExists(String componentString, String metricName, String timerId);

    void cancelTimer(String startTimerId);

    void recordClickStreamUsageInfo(String componentString, String pageType, String hitType, String pageAction);
}
