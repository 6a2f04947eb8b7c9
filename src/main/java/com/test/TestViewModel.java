/*
 * View model whose constructor passes the Application straight to BaseViewModel.
 */
package com.test;

import android.app.Application;

import com.velberia.mail.querylib.viewmodel.BaseViewModel;

public class TestViewModel extends BaseViewModel {


  public TestViewModel(Application application) {
    super(application);
  }
}
