/*
 * Wraps a native save object created from a document's handle. Each method forwards to a native
 * call with that handle, and destory releases it through native_delete.
 */
package cn.norvavio.moffice.pdf.core.eidt;

import cn.norvavio.moffice.pdf.core.std.PDFDocument;

public class PDFSaver {
    public static final int ERROR = -1;
    public static final int NO_SPACE = -2;

    private long mNativeCreator;

    public PDFSaver(PDFDocument document) {
        mNativeCreator = native_new(document.getHandle());
    }

    public boolean start(String filename) {
        return native_start(mNativeCreator, filename);
    }

    /**
     * This overload passes background through as the native call's bg argument; the other overload
     * omits it.
     */
    public int continueSave(int background) {
        return native_continue(mNativeCreator, background);
    }

    public int continueSave() {
        return native_continue(mNativeCreator);
    }

    public void destory() {
        native_delete(mNativeCreator);
    }

    private native long native_new(long doc);

    private native boolean native_start(long handle, String filename);

    private native int native_continue(long handle, int bg);

    private native int native_continue(long handle);

    private native void native_delete(long handle);
}
