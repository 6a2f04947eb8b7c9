/*
 * Pairs a previous MutableLiveData with its replacement, so a caller can deal with the old one and
 * then continue with the new one. withOldLiveData runs the handler on the old instance and returns
 * the new one typed as read-only LiveData.
 */
package com.norvavio.multiwindow.arch;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

public class ReNewLiveDataWrapper<T> {

    MutableLiveData<T> old;
    MutableLiveData<T> newLiveData;

    public ReNewLiveDataWrapper(MutableLiveData<T> old, MutableLiveData<T> newLiveData) {
        this.old = old;
        this.newLiveData = newLiveData;
    }

    public LiveData<T> withOldLiveData(onOldLiveDataHandler handler) {
        // The handler is skipped when either the handler or the old LiveData is null, but the new
        // LiveData is still returned, even if it is null.
        if (handler != null && old != null) {
            handler.handler(old);
        }
        return newLiveData;
    }

    public MutableLiveData<T> getNewLiveData() {
        return newLiveData;
    }


    public interface onOldLiveDataHandler {
        /**
         * Receives the raw MutableLiveData type, so the handler sees no element type.
         */
        void handler(MutableLiveData oldLiveData);
    }

}
