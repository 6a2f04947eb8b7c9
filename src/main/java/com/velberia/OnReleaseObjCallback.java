package com.velberia;

public interface OnReleaseObjCallback {
    void onRelease(Object obj);
}
