/*
 * Marker interface with no members, implemented by DMCSegmentationEngine.
 */
package com.sec.android.secvision.segmentation;

@Deprecated
public interface ISegmenter
{
}
