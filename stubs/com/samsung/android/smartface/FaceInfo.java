package com.samsung.android.smartface;

/** Stand-in for Samsung's smart face service: what one look at the user's face found. */
public class FaceInfo {
    public int horizontalMovement;
    public int verticalMovement;
    public int processStatus;
    public int guideDir;
}
