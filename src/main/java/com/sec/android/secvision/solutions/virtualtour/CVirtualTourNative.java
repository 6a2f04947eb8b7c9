/*
 * Exposes one native entry point from the VirtualTour library, which the static block loads when
 * the class is first initialised, and hands out a single eagerly created shared instance. The
 * event listener lives in a static field, so every caller sees whichever listener was set last.
 */
package com.sec.android.secvision.solutions.virtualtour;

public class CVirtualTourNative
{
    public static native int  SNGetAccelerationLpfVector(float[] pLpf);
    
    /* Load Virtual Tour Library*/
    static {
        try {
            System.loadLibrary("VirtualTour");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private static OnVirtualTourEventListener mOnVirtualTourEventListener = null;
    
    private static final CVirtualTourNative nativeInterface = new CVirtualTourNative();
    

    public interface OnVirtualTourEventListener
    {

    }
    
    public static CVirtualTourNative getInstance()
    {
        return nativeInterface;
    }
    
    /**
     * Overwrites the earlier listener; null is accepted, and the listener interface declares no
     * methods to implement.
     */
    public void setStackStateListener(OnVirtualTourEventListener onVirtualTourEventListener)
    {
        mOnVirtualTourEventListener = onVirtualTourEventListener;
    }
        
}
