package com.velberia.mail.utils;

import com.velberia.mail.graph.utils.ThreadPoolUtil;

import java.util.concurrent.Executor;

/**
 * The executors that background work of the mail screens runs on.
 */
public class AsyncExecutors {

    public static Executor getExecutor() {
        return ThreadPoolUtil.getCommonThreadPool();
    }

    /** The executor of network work (the domain downloads): the same common pool. */
    public static Executor getNetworkExecutor() {
        return ThreadPoolUtil.getCommonThreadPool();
    }

    /** The executor that received broadcasts are handed to: the same common pool. */
    public static Executor getBroadcastExecutor() {
        return ThreadPoolUtil.getCommonThreadPool();
    }
}
