// Stand-in for the Amazon device metrics client's ClickStreamMetricsEvent (a device service library, served by no
// registry): a metric event that carries the page view it records.
package com.amazon.client.metrics;

import com.amazon.client.metrics.clickstream.UsageInfo;

public class ClickStreamMetricsEvent extends MetricEvent {
    private UsageInfo mUsageInfo;

    public ClickStreamMetricsEvent(String program, String source) {
        super(program, source);
    }

    public void setUsageInfo(UsageInfo usageInfo) {
        mUsageInfo = usageInfo;
    }
}
