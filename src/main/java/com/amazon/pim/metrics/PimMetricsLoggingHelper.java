package com.amazon.pim.metrics;

import android.content.Context;

import com.amazon.pim.platform.MetricsManagerImpl;
import com.amazon.pim.platform.api.MetricsManager;

import java.util.Map;

/**
 * The PIM apps' metrics helper: {@link #init} binds it to the process's {@link MetricsManager}, and the counters of
 * the components and events below (and of each app's own, as {@link EmailMetricsLoggingHelper} and
 * {@link SyncMetrics} name them) go to it. Before init nothing is recorded.
 */
public class PimMetricsLoggingHelper {
    private static volatile MetricsManager sMetricsManager;

    protected PimMetricsLoggingHelper() {
    }

    public enum Components implements MetricsManager.Component {
        PIM_USAGE("PimUsage"),
        PIM_SETTINGS("PimSettings"),
        EXCEPTION_COUNTERS("ExceptionCounters");

        private final String mValue;

        Components(String value) {
            mValue = value;
        }

        @Override
        public String getString() {
            return mValue;
        }
    }

    public enum Events implements MetricsManager.Event {
        NEW_USER("NewUser"),
        PERIOD_USAGE("PeriodUsage"),
        OPENED_PIM_SETTINGS("OpenedPimSettings"),
        BINDER_EXCEPTIONS("BinderExceptions");

        private final String mValue;

        Events(String value) {
            mValue = value;
        }

        @Override
        public String getString() {
            return mValue;
        }
    }

    public enum ChildCounters implements MetricsManager.ChildCounter {
        EMAIL_PERIOD_USAGE("Email");

        private final String mValue;

        ChildCounters(String value) {
            mValue = value;
        }

        @Override
        public String getString() {
            return mValue;
        }
    }

    /** The account domains counted under an event; the names are the domains' own. */
    public enum AccountDomains implements MetricsManager.ChildCounter {
        CombinedInbox,
        VipInbox,
        Other;

        @Override
        public String getString() {
            return name();
        }
    }

    /** The domain an account of no top provider is counted under. */
    protected static final AccountDomains OTHER_ACCOUNTDOMAIN = AccountDomains.Other;

    public static void init(Context context) {
        sMetricsManager = MetricsManagerImpl.getInstance(context);
    }

    public static MetricsManager getMetricsManager() {
        return sMetricsManager;
    }

    public static void incrementCounter(MetricsManager.Component component, MetricsManager.Event name) {
        MetricsManager manager = sMetricsManager;
        if (manager != null) {
            manager.incrementCounter(component, name);
        }
    }

    public static void incrementCounter(MetricsManager.Component component, MetricsManager.Event name, int counter) {
        MetricsManager manager = sMetricsManager;
        if (manager != null) {
            manager.incrementCounter(component, name, counter);
        }
    }

    public static void incrementCounters(MetricsManager.Component component, MetricsManager.Event name,
            MetricsManager.ChildCounter... childCounters) {
        MetricsManager manager = sMetricsManager;
        if (manager != null) {
            manager.incrementCounters(component, name, childCounters);
        }
    }

    public static void incrementCounters(MetricsManager.Component component, MetricsManager.Event name,
            Map<String, Integer> childCounters) {
        MetricsManager manager = sMetricsManager;
        if (manager != null) {
            manager.incrementCounters(component, name, childCounters);
        }
    }
}
