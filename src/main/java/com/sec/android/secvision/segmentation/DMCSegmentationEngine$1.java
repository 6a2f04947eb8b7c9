/*
 * A Thread whose run() writes the held engine's debug dump.
 */
package com.sec.android.secvision.segmentation;

class DMCSegmentationEngine$1 extends Thread
{

    DMCSegmentationEngine engine;

    @Override
    public void run()
    {
        engine.dump();
    }
}
