/*
 * Resets a value of type T, given a release callback and a force flag.
 */
package com.velberia.Utils;

import com.velberia.OnReleaseObjCallback;

public interface OnReleaseAble<T> {
    void reset(T obj, OnReleaseObjCallback onReleaseObjCallback, boolean force);
}
