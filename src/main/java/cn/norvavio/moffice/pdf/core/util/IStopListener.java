package cn.norvavio.moffice.pdf.core.util;

/**
 * Told once the reflow work it was handed to has stopped.
 */
public interface IStopListener {
    void onStop();
}
