/*
 * Base for callbacks that deliver results into the MutableLiveData given at construction, which
 * subclasses write through the inherited field.
 */
package com.norvavio.multiwindow.ui.login.controller;

import androidx.lifecycle.MutableLiveData;

public abstract class AbstractLiveDataCallback<T> {
    MutableLiveData<T> mutableLiveData;
    public AbstractLiveDataCallback(MutableLiveData<T> domainDataLiveData) {
        this.mutableLiveData = domainDataLiveData;
    }
}
