// Stand-in for the Samsung vision library's SegmentationMode (its native segmentation engine's modes, served by no
// registry): the mode a scribbled path is kept with; the library's paths only ever hold the one that marks none.
package com.sec.android.secvision.segmentation;

public enum SegmentationMode {
    MODE_NONE
}
