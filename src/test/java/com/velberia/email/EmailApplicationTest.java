package com.velberia.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.norvavio.multiwindow.action.platform.PlatformType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The WPS application is not the manifest's: its callers' getInstance() answers on the program's
 * application, from whichever thread asks first.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailApplicationTest {
  @Test
  public void getInstanceAnswersOnTheProgramsApplication() throws Exception {
    EmailApplication[] fromWorker = new EmailApplication[1];
    Thread worker = new Thread(() -> fromWorker[0] = EmailApplication.getInstance());
    worker.start();
    worker.join();

    EmailApplication app = fromWorker[0];
    assertSame(app, EmailApplication.getInstance());
    assertTrue(app.getApplicationContext() instanceof com.android.email.EmailApplication);
    assertEquals(PlatformType.PHONE, app.getPlatform().getPlatformType());
    assertSame(Looper.getMainLooper(), app.mainHandler.getLooper());
  }
}
