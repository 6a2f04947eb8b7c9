package com.android.email.utils.dcs;

import static org.junit.Assert.assertEquals;

import com.oplus.statistics.OplusTrack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The events sent to the analytics channel. */
@RunWith(RobolectricTestRunner.class)
public class DcsUtilsTest {

    /** A switch turned on is reported as "1", as an int event reports a set star as 1. */
    @Test
    public void trueIsSentAsOne() {
        DcsUtils.trackBooleanEvent("Setting", "setting_cc_self", true);

        List<OplusTrack.Event> events = OplusTrack.getEvents();
        assertEquals("1", events.get(events.size() - 1).values.get("setting_cc_self"));
    }
}
