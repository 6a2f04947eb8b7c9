package cn.norvavio.moffice.pdf.core.std;

/**
 * Pause token backed by a native handle.
 */
public class AtomPause implements IPause {

    private long handle;

    public AtomPause() {
        handle = native_create();
    }

    /**
     * Returns 0 once destroyed.
     */
    @Override
    public long getHandle() {
        return handle;
    }

    @Override
    public synchronized void destroy() { // avoid calling destroy multiple times
        if (0 == handle) {
            return;
        }
        native_destroy(handle);
        handle = 0;
    }

    private native long native_create();

    private native void native_destroy(long handle);
}
