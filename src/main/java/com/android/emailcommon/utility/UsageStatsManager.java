/*
 * Forwards page and event statistics to a stats proxy through one lazily created instance. Page
 * calls map straight to the proxy's start and stop hooks. submitUsage wraps the label in a map
 * under the key "value" and swallows any exception; submitUsageIfEnabled adds a gate on
 * Email.isUsageStatsEnabled.
 */
package com.android.emailcommon.utility;

import android.util.Log;

import com.android.email.Email;
import com.meizu.statsapp.v3.UsageStatsProxy3;

import java.util.HashMap;
import java.util.Map;

public final class UsageStatsManager {
    private static UsageStatsManager instance;

    private UsageStatsManager() {
        // Do nothing
	}

    public static UsageStatsManager getInstance() {
        if (instance == null) {
            instance = new UsageStatsManager();
        }
        return instance;
    }

    public void pageStart(String name) {
        UsageStatsProxy3.getInstance().onPageStart(name);
    }

    public void pageEnd(String name) {
        UsageStatsProxy3.getInstance().onPageStop(name);
    }

    public void submitUsageIfEnabled(String type, String action) {
        if (!Email.isUsageStatsEnabled()) {
            return;
        }
        // Passes null as category, type as action and action as label.
        submitUsage(null, type, action);
    }

    public void submitUsage(String category, String action, String label) {
        try {
            Map<String, String> value = new HashMap<String, String>();
            value.put("value", label);
            UsageStatsProxy3.getInstance().onEvent(action, category, value);
        } catch (Exception e) {
            Log.e("Email", "UsageStatsManager submitUsage exception is " + e);
            e.printStackTrace();
        }
    }

    public void submitUsageWithParams(String action, String category,
            Map<String, String> params) {
        // The proxy receives category first and action second, so submitUsageEvent ends up calling
        // onEvent(category, null, params). No exception is caught on this path.
        UsageStatsProxy3.getInstance().onEvent(category, action, params);
    }

    public void submitUsageEvent(String category, Map<String, String> params) {
        submitUsageWithParams(null, category, params);
    }
}
