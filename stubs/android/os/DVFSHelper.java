// Stand-in for Samsung's framework class android.os.DVFSHelper (device framework, served by no registry): a request for a
// minimum CPU core count or CPU/bus frequency. This host offers no frequency control: no table of supported values,
// so callers request no lock; acquire and release change nothing.
package android.os;

import android.content.Context;

public class DVFSHelper {

    public DVFSHelper(Context context, int type) {
    }

    public int[] getSupportedCPUCoreNum() {
        return null;
    }

    public int[] getSupportedCPUFrequency() {
        return null;
    }

    public int[] getSupportedBUSFrequency() {
        return null;
    }

    /** The supported frequency closest to the one asked for; with no table, the one asked for. */
    public int getApproximateCPUFrequency(int frequency) {
        return frequency;
    }

    public void addExtraOption(String name, int value) {
    }

    public void acquire() {
    }

    public void release() {
    }
}
