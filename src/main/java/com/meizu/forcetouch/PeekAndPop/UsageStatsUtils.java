/*
 * Process-wide wrapper that sends named events with string maps to UsageStatsProxy through one
 * shared instance.
 */
package com.meizu.forcetouch.PeekAndPop;

import android.content.Context;

import com.meizu.statsapp.UsageStatsProxy;

import java.util.Map;

public class UsageStatsUtils {
    private static UsageStatsProxy statsProxy;
    private static UsageStatsUtils instance;

    private UsageStatsUtils(Context context){
       statsProxy = UsageStatsProxy.getInstance(context, true);
    }

    /**
     * The first caller's context builds the proxy; contexts passed on later calls are ignored.
     */
    public static UsageStatsUtils getInstance(Context context){
        if(instance == null){
            instance = new UsageStatsUtils(context);
        }
        return instance;
    }

    public void logEvent(String name,Map<String,String> map){
        statsProxy.onEvent(name, map);
    }
}
