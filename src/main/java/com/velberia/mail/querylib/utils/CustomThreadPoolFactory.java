/*
 * Names each thread "sqlQuery-", then the given pool name, then " #" and a counter kept per
 * factory, giving e.g. "sqlQuery-CommonThreadPool #1" and then "#2".
 */
package com.velberia.mail.querylib.utils;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 用来创建线程池的工厂类
 */
public class CustomThreadPoolFactory implements ThreadFactory {
    private final AtomicInteger threadNumber = new AtomicInteger(1);

    private final String namePrefix;

    public CustomThreadPoolFactory(String poolName) {
        this.namePrefix = poolName;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        // getAndIncrement keeps the numbers unique even when threads are made concurrently.
        return new Thread(runnable, "sqlQuery-" + namePrefix + " #" + threadNumber.getAndIncrement());
    }
}
