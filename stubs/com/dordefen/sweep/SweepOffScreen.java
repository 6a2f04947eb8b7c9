package com.dordefen.sweep;

import java.nio.ByteBuffer;

/**
 * Stand-in for the sweep SDK's off-screen renderer, part of its geometry engine that is not in the
 * tree: it would drive through a sweep at the given speeds and render each frame into a buffer.
 * This host has no such renderer: it keeps its sweep and settings and renders no frame, so the
 * first frame asked for is the last (its buffer is left as it was).
 */
public class SweepOffScreen {
    private final int mWidth;
    private final int mHeight;
    private final int mFps;
    private final int mConfig;
    private final ResourceManager.ImageProvider mImageProvider;
    private Sweep mSweep;
    private int mVelocity;
    private int mAngularVelocity;

    public SweepOffScreen(int width, int height, int fps, int config,
            ResourceManager.ImageProvider imageProvider) {
        mWidth = width;
        mHeight = height;
        mFps = fps;
        mConfig = config;
        mImageProvider = imageProvider;
    }

    public void setAutodriveVelocity(int velocity, int angularVelocity) {
        mVelocity = velocity;
        mAngularVelocity = angularVelocity;
    }

    public void setSweep(Sweep sweep) {
        mSweep = sweep;
    }

    /** Renders the next frame into the buffer; whether it was the last. */
    public boolean getNextFrameAsByteBuffer(ByteBuffer buffer) {
        return true;
    }

    public void dispose() {
        mSweep = null;
    }
}
