package com.velberia.Utils;

import com.velberia.OnReleaseObjCallback;

public interface OnReleaseAble<T> {
    /**
     * T is not used by reset, which takes an Object.
     */
    void reset(Object obj, OnReleaseObjCallback onReleaseObjCallback, boolean force);
}
