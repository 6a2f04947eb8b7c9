/*
 * Runs the MP4 encoding loop of the assigned converter, which must be set before run is called.
 */
package com.sec.android.secvision.sef;

class ConvertRunnable implements Runnable {
    VirtualTourConverter converter;
    @Override
    public void run() {
        converter.convertToMP4();
        
    }
}
