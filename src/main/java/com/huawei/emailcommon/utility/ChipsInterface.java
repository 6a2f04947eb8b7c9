package com.huawei.emailcommon.utility;

/**
 * An element a chips row holds (ChipsContainer's recipients): what its shrunk one-line summary shows of it.
 */
public interface ChipsInterface {
    /** The name the summary shows for the element: its personal name, or its address without one. */
    String getDisplayPersonal();
}
