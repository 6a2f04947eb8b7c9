/*
 * Base ViewModel that keeps the Application and a list of observers, which onCleared notifies in
 * the order they were added before emptying the list.
 */
package com.velberia.mail.querylib.viewmodel;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.AndroidViewModel;

import java.util.ArrayList;
import java.util.List;

public class BaseViewModel extends AndroidViewModel {
    protected final Application context;
    /**
     * The list is not synchronized and allows duplicates, so an observer added twice is told
     * twice; adding one from inside onCleared's loop throws ConcurrentModificationException.
     */
    List<ViewModelObserver> viewModelObservers = new ArrayList<>();

    public BaseViewModel(Application context) {
        super(context);
        this.context = context;
    }

    public Context getContext() {
        return getApplication();
    }

    public void addViewModelObserver(ViewModelObserver viewModelObserver) {
        viewModelObservers.add(viewModelObserver);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        for (ViewModelObserver viewModelObserver : viewModelObservers) {
            viewModelObserver.onCleared(this);
        }
        viewModelObservers.clear();
    }

}
