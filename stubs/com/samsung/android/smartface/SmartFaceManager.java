package com.samsung.android.smartface;

/**
 * Stand-in for Samsung's smart face service (face tracking through the front camera), a device
 * service this host does not have: it can be paused and resumed, and reports no faces.
 */
public class SmartFaceManager {
    /** The receiver of the face tracking's reports. */
    public interface SmartFaceInfoListener {
        void onInfo(FaceInfo data, int serviceType);
    }

    private boolean mPaused;

    public void pause() {
        mPaused = true;
    }

    public void resume() {
        mPaused = false;
    }
}
