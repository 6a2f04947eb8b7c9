package com.dordefen.sweep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The GL-thread task that frees the previous sweep. */
@RunWith(RobolectricTestRunner.class)
public class DestroyLastSweepRunnableTest {

    /** Running it releases the last sweep's ready images and its vertex buffer. */
    @Test
    public void runReleasesTheLastSweep() {
        Sweep lastSweep = new Sweep();
        Dordefen image = new Dordefen();
        image.m_nState = Dordefen.STATE_READY;
        lastSweep.m_aVoovios.add(image);
        lastSweep.m_oGeometry.CreateVertexBuffer();

        new DestroyLastSweepRunnable(lastSweep).run();

        assertEquals(Dordefen.STATE_VOID, image.m_nState);
        assertNull(lastSweep.m_oGeometry.m_sbIndices);
    }
}
