package com.amazon.kcp.pim.commonui;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * Stand-in for the Amazon device's hands-free pen (SIP) flow result: whether the flow was a SIP
 * one, the zone it ended in and the image it carries, if any.
 */
public class PimSipFlowResult {
    public final boolean mIsSip;
    public final Rect mFinalDestination;
    public final Bitmap mBitmap;

    public PimSipFlowResult(boolean isSip, Rect finalDestination) {
        this(isSip, finalDestination, null);
    }

    public PimSipFlowResult(boolean isSip, Rect finalDestination, Bitmap bitmap) {
        mIsSip = isSip;
        mFinalDestination = finalDestination;
        mBitmap = bitmap;
    }
}
