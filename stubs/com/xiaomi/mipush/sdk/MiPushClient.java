package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Xiaomi's push client (a push service this program can't have): as a push service that is not there,
 * it registers nothing, sends nothing and holds no registration id, topics or user accounts.
 */
public class MiPushClient {

    public static void registerPush(Context context, String appId, String appKey) {
    }

    /** No registration id: the device never registered. */
    public static String getRegId(Context context) {
        return null;
    }

    public static void setAlias(Context context, String alias, String category) {
    }

    public static void unsetAlias(Context context, String alias, String category) {
    }

    public static void subscribe(Context context, String topic, String category) {
    }

    public static void unsubscribe(Context context, String topic, String category) {
    }

    public static void setUserAccount(Context context, String userAccount, String category) {
    }

    public static void unsetUserAccount(Context context, String userAccount, String category) {
    }

    public static List<String> getAllTopic(Context context) {
        return Collections.emptyList();
    }

    public static List<String> getAllUserAccount(Context context) {
        return Collections.emptyList();
    }
}
