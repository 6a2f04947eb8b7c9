/*
 * Gives callers of the print scheduler debug layout a typed handle on its LinearLayout root and
 * its ListView, so the view tree is searched once rather than at every use. Both inflate overloads
 * end in bind, which finds the list by ID and stores both views in final fields. When the list is
 * absent, binding stops with a NullPointerException that names the missing ID.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class DebugsettingPrintSchedulerLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView printSchedulerLv;

  private DebugsettingPrintSchedulerLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull ListView printSchedulerLv) {
    this.rootView = rootView;
    this.printSchedulerLv = printSchedulerLv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DebugsettingPrintSchedulerLayoutBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DebugsettingPrintSchedulerLayoutBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build fitting layout parameters. Attachment is
    // left to the branch below, so the root is not added twice.
    View root = inflater.inflate(R.layout.debugsetting_print_scheduler_layout, parent, false);
    if (attachToParent) {
      // A true flag with a null parent fails here with a NullPointerException, so callers that
      // attach must supply a parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DebugsettingPrintSchedulerLayoutBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.print_scheduler_lv;
      ListView printSchedulerLv = rootView.findViewById(id);
      if (printSchedulerLv == null) {
        break missingId;
      }

      return new DebugsettingPrintSchedulerLayoutBinding((LinearLayout) rootView,
          printSchedulerLv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
