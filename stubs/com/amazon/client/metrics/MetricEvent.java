// Stand-in for the Amazon device metrics client's MetricEvent (a device service library, served by no registry):
// the counters and timers of one program's source, kept as they are added.
package com.amazon.client.metrics;

import java.util.LinkedHashMap;
import java.util.Map;

public class MetricEvent {
    private final String mProgram;
    private final String mSource;
    private final Map<String, Integer> mCounters = new LinkedHashMap<>();
    private final Map<String, Long> mTimers = new LinkedHashMap<>();

    public MetricEvent(String program, String source) {
        mProgram = program;
        mSource = source;
    }

    public void incrementCounter(String name, int value) {
        Integer old = mCounters.get(name);
        mCounters.put(name, old == null ? value : old + value);
    }

    public void addTimer(String name, long millis) {
        mTimers.put(name, millis);
    }
}
