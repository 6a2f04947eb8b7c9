// Stand-in for the Amazon device metrics client's AndroidMetricsFactoryImpl (a device service library, served by no
// registry): a host without the device's metrics service. Recorded events are kept in memory, the last 100 of them,
// and nothing is sent anywhere.
package com.amazon.client.metrics;

import android.content.Context;

import java.util.ArrayDeque;
import java.util.Deque;

public final class AndroidMetricsFactoryImpl implements MetricsFactory {
    private static final int KEPT = 100;
    private static AndroidMetricsFactoryImpl sInstance;

    private final Deque<MetricEvent> mRecorded = new ArrayDeque<>();

    private AndroidMetricsFactoryImpl() {
    }

    public static synchronized AndroidMetricsFactoryImpl getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AndroidMetricsFactoryImpl();
        }
        return sInstance;
    }

    @Override
    public MetricEvent createMetricEvent(String program, String source) {
        return new MetricEvent(program, source);
    }

    @Override
    public ClickStreamMetricsEvent createClickStreamMetricEvent(String program, String source) {
        return new ClickStreamMetricsEvent(program, source);
    }

    @Override
    public synchronized void record(MetricEvent event) {
        if (mRecorded.size() == KEPT) {
            mRecorded.removeFirst();
        }
        mRecorded.addLast(event);
    }
}
