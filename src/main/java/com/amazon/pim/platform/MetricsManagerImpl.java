/*
 * Records counters, timers and click-stream usage through a metrics factory, all under one fixed
 * domain. getInstance lazily creates one shared instance. Each counter call builds a fresh metric
 * event, adds its counts and records it straight away. Timing takes two steps: startTimer stores
 * the current wall-clock time under an id, then stopTimer removes that entry, works out the
 * elapsed milliseconds and records them, while cancelTimer drops the entry without recording
 * anything. The start-time map is the only mutable state shared between calls.
 */
package com.amazon.pim.platform;

import android.content.Context;
import android.util.Log;

import com.amazon.client.metrics.AndroidMetricsFactoryImpl;
import com.amazon.client.metrics.ClickStreamMetricsEvent;
import com.amazon.client.metrics.MetricEvent;
import com.amazon.client.metrics.MetricsFactory;
import com.amazon.client.metrics.clickstream.UsageInfo;
import com.amazon.pim.platform.api.MetricsManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MetricsManagerImpl implements MetricsManager
{
    private final MetricsFactory mMetricsFactory;

    /**
     * Keyed by a timer id chosen by the caller. Starting the same id twice overwrites the earlier
     * start. Because this is a ConcurrentHashMap, a null id throws NullPointerException.
     */
    private Map<String, Long> mStartTimes;

    private static MetricsManager sInstance = null;

    private static final String DOMAIN = "PIMApps";

    private static final String TEAM_NAME = "Kindle PIM";

    private static final String SITE_VARIANT = "Kindle Application";

    /**
     * This uses the interface's simple name, so log lines are tagged "MetricsManager".
     */
    private static final String TAG = MetricsManager.class.getSimpleName();

    /**
     * Return an instance of MetricsManager.
     */
    public static synchronized MetricsManager getInstance(Context context)
    {
        // The method is synchronized, so callers racing on the first call still get a single
        // instance. The application context is kept so the long-lived instance does not hold the
        // caller's own context.
        if (sInstance == null)
        {
            sInstance = new MetricsManagerImpl(context.getApplicationContext());
        }
        return sInstance;
    }

    MetricsManagerImpl(Context context)
    {
        mMetricsFactory = AndroidMetricsFactoryImpl.getInstance(context);
        mStartTimes = new ConcurrentHashMap<String, Long>();
    }

    @Override
    public void incrementCounter(Component component, Event name)
    {
        // Each call creates and records its own event, so counts are not batched across calls.
        MetricEvent metricEvent = mMetricsFactory.createMetricEvent(DOMAIN, component.getString());
        metricEvent.incrementCounter(name.getString(), 1);
        mMetricsFactory.record(metricEvent);
    }

    @Override
    public void incrementCounter(Component component, Event name, int counter)
    {
        MetricEvent metricEvent = mMetricsFactory.createMetricEvent(DOMAIN, component.getString());
        metricEvent.incrementCounter(name.getString(), counter);
        mMetricsFactory.record(metricEvent);
    }

    @Override
    public void incrementCounters(Component component, Event name, ChildCounter... childCounters)
    {
        MetricEvent metricEvent = mMetricsFactory.createMetricEvent(DOMAIN, component.getString());
        metricEvent.incrementCounter(name.getString(), 1);

        // For example, event Fetch with child Gmail increments "Fetch" by 1 and "Fetch:Gmail" by
        // 1.
        String counterName = name.getString() + ":";

        for (ChildCounter childCounter : childCounters)
        {
            // Null entries are skipped. Passing no children still records the parent count.
            if (childCounter != null)
            {
                metricEvent.incrementCounter(counterName + childCounter.getString(), 1);
            }
        }
        mMetricsFactory.record(metricEvent);
    }

    @Override
    public void incrementCounters(Component component, Event name, Map<String, Integer> childCounters)
    {
        MetricEvent metricEvent = mMetricsFactory.createMetricEvent(DOMAIN, component.getString());
        metricEvent.incrementCounter(name.getString(), 1);

        String counterName = name.getString() + ":";

        for (Map.Entry<String, Integer> childCounter : childCounters.entrySet())
        {
            if (childCounter != null)
            {
                // The map value is the amount to add, so {"Gmail": 3} under Fetch adds 3 to
                // "Fetch:Gmail", while the parent counter still goes up by only 1.
                metricEvent.incrementCounter(counterName + childCounter.getKey(), childCounter.getValue());
            }
        }
        mMetricsFactory.record(metricEvent);
    }

    @Override
    public void startTimer(String timerId)
    {
        // This is wall-clock time, so a change to the system clock between start and stop shifts
        // the measured delta.
        mStartTimes.put(timerId, System.currentTimeMillis());
    }

    @Override
    public void stopTimer(String componentString, String metricName, String timerId)
    {
        stopTimer(componentString, metricName, timerId, true);
    }

    @Override
    public void stopTimerIfExists(String componentString, String metricName, String timerId)
    {
        stopTimer(componentString, metricName, timerId, false);
    }

    private void stopTimer(String componentString, String metricName, String timerId, boolean warnIfNotExists)
    {
        // Removing the entry means each start yields at most one recorded timer, and a second stop
        // for the same id finds nothing.
        Long startTime = mStartTimes.remove(timerId);

        if (startTime == null)
        {
            // stopTimer passes true and logs a warning; stopTimerIfExists passes false and returns
            // silently.
            if (warnIfNotExists)
            {
                Log.w(TAG, "Timer not started for " + timerId);
            }
            return;
        }

        // For example, a start at 1000 and a stop at 1250 records 250 ms under metricName.
        Long delta = (System.currentTimeMillis() - startTime);

        MetricEvent metricEvent = mMetricsFactory.createMetricEvent(DOMAIN, componentString);
        metricEvent.addTimer(metricName, delta);
        mMetricsFactory.record(metricEvent);
    }

    @Override
    public void cancelTimer(String startTimerId)
    {
        // Nothing is recorded, and an id that was never started is ignored.
        mStartTimes.remove(startTimerId);
    }

    @Override
    public void recordClickStreamUsageInfo(String componentString, String pageType, String hitType, String pageAction)
    {
        // Team name and site variant are fixed for every record. Only pageAction is optional and
        // is set only when it is non-null.
        UsageInfo usageInfo = new UsageInfo(pageType, hitType, TEAM_NAME, SITE_VARIANT);
        if (pageAction != null)
        {
            usageInfo.setPageAction(pageAction);

        }

        ClickStreamMetricsEvent clickStreamMetricsEvent = mMetricsFactory.createClickStreamMetricEvent(DOMAIN, componentString);
        clickStreamMetricsEvent.setUsageInfo(usageInfo);

        mMetricsFactory.record(clickStreamMetricsEvent);
    }
}
