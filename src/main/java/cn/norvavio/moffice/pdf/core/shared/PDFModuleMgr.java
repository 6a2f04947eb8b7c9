/*
 * Starts and ends a native PDF module whose handle is kept in mNativePdfModule; zero means no
 * module, and each call checks that state with Assert and returns -1 when it is wrong.
 */
package cn.norvavio.moffice.pdf.core.shared;

import cn.norvavio.base.assertion.Assert;

public class PDFModuleMgr {

    private native int native_finalize(long nativePdfModule);

    private native int native_initialize();

    private long mNativePdfModule;

    public PDFModuleMgr() {
    }

    public int dispose() {
        Assert.assertTrue("PDFModuleMgr should has been initialized.", mNativePdfModule != 0);
        if (mNativePdfModule == 0) return -1;
        final int ret = native_finalize(mNativePdfModule);

        // Zeroing the handle makes a second dispose return -1 instead of finalizing again.
        mNativePdfModule = 0;

        return ret;
    }

    public int initialize() {
        Assert.assertTrue("PDFModuleMgr should has NOT been initialized.", mNativePdfModule == 0);
        if (mNativePdfModule != 0) return -1;
        return native_initialize();
    }

    static {
        // Runs at class initialization, so the library is loaded before any native method here is
        // called.
        System.loadLibrary("kwopdf");
    }

}
