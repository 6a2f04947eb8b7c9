/*
 * Thin Java front for a native saver: create turns an application handle into a native handle, and
 * start, continueParsing, closeParser and delete pass a handle and their arguments to native code.
 * Every wrapper except create catches Exception, logs it and returns a fallback, so failures show
 * up as -1 or false instead of being thrown.
 */
package cn.norvavio.moffice.pdf.core.io;

import cn.norvavio.base.utils.KSLog;

public final class PDFNativeSaver {

    private final String TAG = PDFNativeSaver.class.getSimpleName();

    private native int native_closeParser(long pHandle);

    private native int native_continue(long pHandle, int nBlockSize);

    private native void native_delete(long handle);

    private native long native_new(long pApplication);

    private native boolean native_start(long pHandle, String szWritePath);

    public int closeParser(long pHandle) {
        // catch (Exception) does not cover Errors such as UnsatisfiedLinkError, so those still
        // propagate.
        try {
            return native_closeParser(pHandle);
        } catch (Exception e) {
            KSLog.e(TAG, "Error", e);
            return -1;
        }
    }

    public int continueParsing(long pHandle, int nBlockSize) {

        try {
            return native_continue(pHandle, nBlockSize);
        } catch (Exception e) {
            KSLog.e(TAG, "Error", e);
            return -1;
        }

    }

    public void delete(long handle) {
        try {
            native_delete(handle);
        } catch (Exception e) {
            KSLog.e(TAG, "Error", e);
        }
    }

    /**
     * Unlike the other wrappers, exceptions from native_new reach the caller.
     */
    public long create(long pApplication) {
        return native_new(pApplication);
    }

    public boolean start(long pHandle, String szWritePath) {
        try {
            return native_start(pHandle, szWritePath);
        } catch (Exception e) {
            KSLog.e(TAG, "Error", e);
            return false;
        }
    }
}
