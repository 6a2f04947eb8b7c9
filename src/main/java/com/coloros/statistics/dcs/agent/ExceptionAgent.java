package com.coloros.statistics.dcs.agent;

import android.content.Context;

import com.coloros.statistics.dcs.data.ExceptionBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the recorded uncaught exceptions of this process; they are not sent anywhere.
 */
public class ExceptionAgent {
    private static final List<ExceptionBean> RECORDED = new ArrayList<>();

    public static synchronized void recordException(Context context, ExceptionBean exception) {
        RECORDED.add(exception);
    }

    public static synchronized List<ExceptionBean> getRecordedExceptions() {
        return new ArrayList<>(RECORDED);
    }
}
