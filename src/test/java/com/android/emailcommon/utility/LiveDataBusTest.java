package com.android.emailcommon.utility;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.Observer;

import com.android.email.event.AttachmentEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Events posted on a key reach that key's observers. */
@RunWith(RobolectricTestRunner.class)
public class LiveDataBusTest {

    /** Removing the observer of one key leaves another key's observer receiving its events. */
    @Test
    public void removingObserverOfOtherKeyKeepsDelivery() {
        LiveDataBus bus = LiveDataBus.getInstance();
        List<Object> received = new ArrayList<>();
        Observer<Object> attachments = received::add;
        Observer<Object> other = value -> { };
        bus.getLiveData("download_attachment", AttachmentEvent.class).observeForever(attachments);
        bus.getLiveData("other", String.class).observeForever(other);
        bus.getLiveData("other", String.class).removeObserver(other);

        AttachmentEvent event = new AttachmentEvent();
        event.setStatus(4);
        bus.getLiveData("download_attachment", AttachmentEvent.class).postValue(event);
        shadowOf(Looper.getMainLooper()).idle();
        bus.getLiveData("download_attachment", AttachmentEvent.class).removeObserver(attachments);

        assertEquals(1, received.size());
    }
}
