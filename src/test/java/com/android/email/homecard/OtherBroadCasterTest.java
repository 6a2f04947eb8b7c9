package com.android.email.homecard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.android.email.messagelist.NewMessageDetector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class OtherBroadCasterTest {

    @Test
    public void newMailReachesOnlyHoldersOfThePermission() {
        Context context = RuntimeEnvironment.getApplication();
        AtomicInteger received = new AtomicInteger();
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received.incrementAndGet();
            }
        }, new IntentFilter("com.android.email.intent.action.NEW_MESSAGES"), Context.RECEIVER_EXPORTED);
        OtherPreferences.peek(context).addRequestingPackage("com.example.homecard");
        OtherBroadCaster.init(context);
        Object detector = ReflectionHelpers.getStaticField(NewMessageDetector.class, "sInst");
        Set<NewMessageDetector.NewMessageListener> listeners = ReflectionHelpers.getField(detector, "mListeners");

        listeners.iterator().next().onNewMessage(1L, Arrays.asList(1L));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, received.get());

        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions("com.android.email.permission.RECEIVE_NEW_MESSAGES");
        listeners.iterator().next().onNewMessage(1L, Arrays.asList(1L));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.get());
    }
}
