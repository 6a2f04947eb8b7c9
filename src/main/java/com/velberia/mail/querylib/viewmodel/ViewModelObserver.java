package com.velberia.mail.querylib.viewmodel;

public interface ViewModelObserver {

    /**
     * Called when the view model is cleared. This is the only abstract method, so implementations
     * can be written as lambdas.
     */
    void onCleared(androidx.lifecycle.ViewModel viewModel);

}
