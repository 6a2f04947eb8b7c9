/*
 * Routes general logging to one of two printers, one fed with a disk adapter and one with a
 * console adapter by LogUtils.initAndroidLog. getPrinter returns the disk printer while the force
 * flag is set and the console printer otherwise. As a result, adapters on the unused printer see
 * nothing from ordinary calls. fLog skips that choice and always writes through the disk printer.
 */
package com.velberia.email.logger;

import com.velberia.email.logger.adapter.AndroidLogAdapter;
import com.velberia.email.logger.adapter.DiskLogAdapter;
import com.velberia.email.logger.printer.LoggerPrinter;
import com.velberia.email.logger.printer.Printer;

final class NormalLogger {
    /**
     * Created at class load and never replaced. Each printer only gets the adapters added through
     * the methods below.
     */
    private static Printer mDiskPrinter = new LoggerPrinter();
    private static Printer mConsolePrinter = new LoggerPrinter();
    /**
     * Read on every call, so setIsForceDisk takes effect from the next message.
     */
    private static boolean mIsForceDisk = false;

    static void addConsoleLogAdapter(AndroidLogAdapter adapter) {
        mConsolePrinter.addAdapter(adapter);
    }

    static void removeConsoleLogAdapter() {
        mConsolePrinter.removeLogAdapter();
    }

    static void addDiskLogAdapter(DiskLogAdapter adapter) {
        mDiskPrinter.addAdapter(adapter);
    }

    static void removeDiskLogAdapter() {
        mDiskPrinter.removeLogAdapter();
    }

    // Uses the disk printer when forced, otherwise falls back to the console printer.
    private static Printer getPrinter() {
        Printer printer = mIsForceDisk ? mDiskPrinter : null;
        // mDiskPrinter is assigned at class load, so printer is null only while forcing is off.
        return printer == null ? mConsolePrinter : printer;
    }

    /**
     * Returns the chosen printer's tagged printer. Callers chain a level method onto it.
     */
    static Printer t(String tag) {
        return getPrinter().t(tag);
    }

    static void log(int priority, String tag, String message, Throwable throwable) {
        getPrinter().log(priority, tag, message, throwable);
    }

    static void d(String message, Object... args) {
        getPrinter().d(message, args);
    }

    static void d(Throwable throwable, String message, Object... args) {
        getPrinter().d(throwable, message, args);
    }

    /**
     * A null Throwable lets message-only errors use the same printer method as the overload below.
     */
    static void e(String message, Object... args) {
        getPrinter().e(null, message, args);
    }

    static void e(Throwable throwable, String message, Object... args) {
        getPrinter().e(throwable, message, args);
    }

    static void i(String message, Object... args) {
        getPrinter().i(message, args);
    }

    static void i(Throwable throwable, String message, Object... args) {
        getPrinter().i(throwable, message, args);
    }

    static void v(String message, Object... args) {
        getPrinter().v(message, args);
    }

    static void v(Throwable throwable, String message, Object... args) {
        getPrinter().v(throwable, message, args);
    }

    static void w(String message, Object... args) {
        getPrinter().w(message, args);
    }

    static void w(Throwable throwable, String message, Object... args) {
        getPrinter().w(throwable, message, args);
    }

    static void wtf(String message, Object... args) {
        getPrinter().wtf(message, args);
    }

    static void wtf(Throwable throwable, String message, Object... args) {
        getPrinter().wtf(throwable, message, args);
    }

    static void collection(Object collection) {
        getPrinter().collection(collection);
    }

    static void json(String json) {
        getPrinter().json(json);
    }

    static void xml(String xml) {
        getPrinter().xml(xml);
    }

    static void setIsForceDisk(boolean isForceDisk) {
        mIsForceDisk = isForceDisk;
    }

    /**
     * Always debug level on the disk printer, whatever the force flag says.
     */
    static void fLog(String tag, String message, Object... args) {
        mDiskPrinter.t(tag).d(message, args);
    }

    /**
     * The message is empty, so the exception is the only content of the entry.
     */
    static void fLog(String tag, Exception e) {
        mDiskPrinter.t(tag).d(e, "");
    }
}
