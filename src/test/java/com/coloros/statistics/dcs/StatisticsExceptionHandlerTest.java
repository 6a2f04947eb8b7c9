package com.coloros.statistics.dcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.coloros.statistics.dcs.agent.ExceptionAgent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/** The handler of uncaught exceptions that records them. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsExceptionHandlerTest {
    private final Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restoreDefaultHandler() {
        Thread.setDefaultUncaughtExceptionHandler(before);
    }

    /** A crash is recorded and then goes on to the handler that was in place before. */
    @Test
    public void crashIsRecordedAndPassedOn() {
        AtomicReference<Throwable> passedOn = new AtomicReference<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.set(e));
        StatisticsExceptionHandler handler = new StatisticsExceptionHandler(RuntimeEnvironment.getApplication());
        int recorded = ExceptionAgent.getRecordedExceptions().size();
        RuntimeException crash = new RuntimeException("crash");

        handler.uncaughtException(Thread.currentThread(), crash);

        assertEquals(recorded + 1, ExceptionAgent.getRecordedExceptions().size());
        assertSame(crash, passedOn.get());
    }
}
