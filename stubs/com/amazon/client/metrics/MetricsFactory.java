// Stand-in for the Amazon device metrics client's MetricsFactory (a device service library, served by no registry):
// makes the metric events that MetricsManagerImpl fills and records them.
package com.amazon.client.metrics;

public interface MetricsFactory {
    MetricEvent createMetricEvent(String program, String source);

    ClickStreamMetricsEvent createClickStreamMetricEvent(String program, String source);

    void record(MetricEvent event);
}
