package com.android.email.threadpool;

/**
 * The monitor calls that Kotlin's Any lacks (see SynchronizedExtends.kt); the caller holds the object's lock.
 */
public final class SynchronizedExtendsJavaSupport {
    private SynchronizedExtendsJavaSupport() {
    }

    public static void notifyObject(Object object) {
        object.notify();
    }

    public static void waitObject(Object object) throws InterruptedException {
        object.wait();
    }
}
