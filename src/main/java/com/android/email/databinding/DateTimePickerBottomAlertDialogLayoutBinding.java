package com.android.email.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Data binding of date_time_picker_bottom_alert_dialog_layout, the body of the event time dialog;
 * the dialog looks its views up by id.
 */
public abstract class DateTimePickerBottomAlertDialogLayoutBinding extends ViewDataBinding {
  protected DateTimePickerBottomAlertDialogLayoutBinding(Object _bindingComponent, View _root,
      int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
