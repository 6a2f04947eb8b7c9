package cn.norvavio.moffice.pdf.core.std;

/**
 * Provides pause control information through a native handle.
 */
public interface IPause {
    long getHandle();

    /**
     * In AtomPause, every call after the first does nothing.
     */
    void destroy();
}
