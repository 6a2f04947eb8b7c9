/*
 * Wraps the static StatAgent statistics library: init configures it with the app key and fixed
 * channel settings, the instance methods forward events, page resume and pause, and global
 * parameters, and the static sendCrashInfo turns a crash Properties record into an event.
 */
package com.velberia.mailstat.agent;

import android.content.Context;

import com.velberia.support.stat.CollectMode;
import com.velberia.support.stat.EventParcel;
import com.velberia.support.stat.EventType;
import com.velberia.support.stat.StatAgent;
import com.velberia.support.stat.StatConfig;
import com.velberia.support.stat.utils.LogUtil;
import com.norvavio.mail.appinfo.AppInfo;

import java.util.Map;
import java.util.Properties;

public class KsoStatAgent {
    /**
     * Parameter names for the crash event built in sendCrashInfo.
     */
    private static String CTIME = "ctime";
    private static String CVERSION = "cversion";
    private static String ERROR = "error";
    private static String MARK = "mark";
    private static String ROM = "rom";

    public static String CRASH_INFO = "app_error";
    /**
     * Parameter name under which onEventHappenWithAccount attaches the account.
     */
    public static String CURRENT_ACCOUNT = "CURRENT_ACCOUNT";

    public void init(Context context) {
        String appkey = AppInfo.getKsoKey();

        // Channel, collection mode and flags are fixed here; only the app key and context vary.
        StatConfig config = StatConfig.newBuilder()
                .setContext(context)
                .setChannelId("mi_mail_overseas")
                .setInternal(false)
                .setCollectMode(CollectMode.Strict)
                .setDebug(false)
                .setAppKey(appkey)
                .build();

        StatAgent.init(config);
        LogUtil.d("init StatAgent global");
    }

    public void start() {
        StatAgent.accept();
    }

    public void stop() {
        StatAgent.refuse();
    }

    public void onEventHappened(String event) {
        StatAgent.onSimpleEvent(event);
    }

    public void onEventHappenWithAccount(String event, String currentAccount) {
        StatAgent.onEvent(EventParcel.newBuilder()
                .eventName(event)
                .eventType(EventType.GENERAL)
                .eventParam(CURRENT_ACCOUNT, currentAccount)
                .build());
    }

    /**
     * Each map entry becomes one event parameter; a null map throws NullPointerException before
     * any event is sent.
     */
    public void onCustomEventHappen(String event, Map<String, String> properties) {
        EventParcel.Builder parcelBuilder = EventParcel.newBuilder()
                .eventName(event)
                .eventType(EventType.GENERAL);
        for (Map.Entry<String, String> entry : properties.entrySet()) {
            parcelBuilder.eventParam(entry.getKey(), entry.getValue());
        }
        StatAgent.onEvent(parcelBuilder.build());
    }

    public void onResume(String title) {
        StatAgent.onResume(title);
    }

    public void onPause(String title) {
        StatAgent.onPause(title);
    }

    public void updateGlobalVal(String key, String val) {
        StatAgent.updateAppParam(key, val);
    }

    /**
     * Reads the keys that CrashHandler writes into each .err file and substitutes "-1" for any key
     * missing from the record; it is static so the crash handler can call it without an instance.
     */
    public static void sendCrashInfo(Properties crashInfo) {
        StatAgent.onEvent(EventParcel.newBuilder()
                .eventName(CRASH_INFO)
                .eventType(EventType.GENERAL)
                .eventParam(ERROR, crashInfo.getProperty("stackTrace", "-1"))
                .eventParam(MARK, crashInfo.getProperty("appState", "-1"))
                .eventParam(CTIME, crashInfo.getProperty("crashTime", "-1"))
                .eventParam(ROM, crashInfo.getProperty("romInfo", "-1"))
                .eventParam(CVERSION, crashInfo.getProperty("crashVersion", "-1"))
                .build());
    }
}
