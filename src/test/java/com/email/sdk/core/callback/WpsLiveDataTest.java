package com.email.sdk.core.callback;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.email.sdk.core.MailDataSource;
import com.email.sdk.utils.LogPrintDelegate;
import com.email.sdk.utils.Logger2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import kotlin.coroutines.Continuation;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The SDK's live data: an observer gets the query's rows at once, and again each time the provider
 * notifies a uri the query listens to; an observer that was removed gets nothing more. The app's
 * start hands its log in through MailDataSource.
 */
@RunWith(RobolectricTestRunner.class)
public class WpsLiveDataTest {

  /** A query whose rows are the number of times it was run. */
  static class CountingLiveData extends WpsLiveData {
    final AtomicInteger loads = new AtomicInteger();

    CountingLiveData(String uri) {
      super(uri, uri);
    }

    @Override
    public Object loadData(Continuation<? super Object> continuation) {
      return loads.incrementAndGet();
    }
  }

  static class Recorder implements QueryCallback {
    final List<Object> values = Collections.synchronizedList(new ArrayList<>());

    @Override
    public void onChanged(Object value) {
      values.add(value);
    }
  }

  @After
  public void tearDown() {
    MailDataSource.instance.setLogger(null);
  }

  private static void await(BooleanSupplier condition) throws InterruptedException {
    runFor(500, condition);
  }

  /** Lets the background and main-thread work that is under way finish. */
  private static void settle() throws InterruptedException {
    runFor(30, () -> false);
  }

  private static void runFor(int rounds, BooleanSupplier condition) throws InterruptedException {
    for (int i = 0; i < rounds && !condition.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void observersGetTheRowsAndAgainOnEachNotification() throws InterruptedException {
    String query = "content://com.email.sdk.provider/uimessages/5";
    String notify = "content://com.email.sdk.provider/notify/message";
    CountingLiveData liveData = new CountingLiveData(query);
    WpsQueryHandler.INSTANCE.addLiveData(query, liveData);
    WpsQueryHandler.INSTANCE.setNotificationUri(query, notify);
    Recorder observer = new Recorder();

    liveData.observeForever(observer);
    await(() -> observer.values.size() == 1);
    assertEquals(List.of(1), observer.values);

    WpsQueryHandler.INSTANCE.notifyChange(notify);
    await(() -> observer.values.size() == 2);
    assertEquals(List.of(1, 2), observer.values);
    assertEquals(2, liveData.getValue());

    // Another uri's notification leaves the query alone.
    WpsQueryHandler.INSTANCE.notifyChange("content://com.email.sdk.provider/notify/account");
    settle();
    assertEquals(2, liveData.loads.get());

    // Removing the observer (held wrapped) ends its deliveries, and with no observer left the query
    // is not run again.
    liveData.removeObserver(observer);
    await(() -> WpsQueryHandler.INSTANCE.getCallbackList(query).isEmpty());
    WpsQueryHandler.INSTANCE.notifyChange(notify);
    settle();
    assertEquals(2, observer.values.size());
    assertEquals(2, liveData.loads.get());
  }

  @Test
  public void theAppsLoggerGetsTheSdkLog() {
    List<String> lines = new ArrayList<>();
    MailDataSource.instance.setLogger(new LogPrintDelegate() {
      @Override public void verbose(String tag, String msg) { lines.add("V " + tag + " " + msg); }
      @Override public void debug(String tag, String msg) { lines.add("D " + tag + " " + msg); }
      @Override public void info(String tag, String msg) { lines.add("I " + tag + " " + msg); }
      @Override public void error(String tag, String msg) { lines.add("E " + tag + " " + msg); }
    });
    Logger2.debug("Sync", "started");
    Logger2.error(null, "failed");
    Logger2.warn("Sync", "slow");
    assertEquals(List.of("D Sync started", "E EmailSDK failed", "I Sync slow"), lines);

    MailDataSource.instance.setLogger(null);
    Logger2.info("Sync", "done");
    assertEquals(3, lines.size());
  }
}
