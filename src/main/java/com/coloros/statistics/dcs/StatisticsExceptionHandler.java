/*
 * Records each uncaught exception's stack trace through ExceptionAgent, then hands the throwable
 * to whatever default handler existed before. The constructor keeps the application context and
 * that earlier handler. uncaughtException turns the throwable into text and records it with a
 * count of one and the current time. It then delegates to the earlier handler.
 */
package com.coloros.statistics.dcs;

import android.content.Context;
import android.text.TextUtils;

import com.coloros.statistics.dcs.agent.ExceptionAgent;
import com.coloros.statistics.dcs.data.ExceptionBean;
import com.coloros.statistics.dcs.util.LogUtil;

import java.io.PrintWriter;
import java.io.StringWriter;

public class StatisticsExceptionHandler implements Thread.UncaughtExceptionHandler {
    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * Captures the previous default handler, so uncaughtException can still pass the throwable on
     * to it once this one is installed.
     */
    public StatisticsExceptionHandler(Context context) {
        this.context = context.getApplicationContext();
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    /**
     * Prints the full trace into an in-memory writer and returns its text, or null if printing
     * throws; the writer is closed in every case.
     */
    private String stackTraceToString(Throwable thr) {
        PrintWriter printWriter = null;
        try {
            StringWriter stringWriter = new StringWriter();
            printWriter = new PrintWriter(stringWriter);
            thr.printStackTrace(printWriter);
            return stringWriter.toString();
        } catch (Exception e) {
            LogUtil.e("NearMeStatistics", e);
            return null;
        } finally {
            if (printWriter != null) {
                printWriter.close();
            }
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        LogUtil.d("NearMeStatistics", "StatisticsExceptionHandler: get the uncaughtException.");
        String stackTraceString = stackTraceToString(e);
        long currentTimeMillis = System.currentTimeMillis();
        // An empty or null trace is not recorded, but the throwable is still passed on below.
        if (!TextUtils.isEmpty(stackTraceString)) {
            ExceptionBean exceptionBean = new ExceptionBean();
            exceptionBean.setCount(1);
            exceptionBean.setTime(currentTimeMillis);
            exceptionBean.setException(stackTraceString);

            ExceptionAgent.recordException(context, exceptionBean);
        }
        // When no default handler existed at construction, the throwable is not passed to any
        // other handler.
        Thread.UncaughtExceptionHandler uncaughtExceptionHandler = defaultHandler;
        if (uncaughtExceptionHandler != null) {
            uncaughtExceptionHandler.uncaughtException(t, e);
        }
    }
}
