package com.velberia.mail.querylib.viewmodel;

public interface ViewModelObserver {

    /**
     * This is the only abstract method, so implementations can be written as lambdas.
     */
    void onViewModelChanged(androidx.lifecycle.a_2 viewModel);

}
