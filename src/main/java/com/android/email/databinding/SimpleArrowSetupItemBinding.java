/*
 * Gives typed access to the single text view of the simple_arrow_setup_item layout. inflate builds
 * the view tree from the layout resource and passes its root to bind. bind finds the text view by
 * the platform id android.R.id.text1 rather than an app id, then pairs it with the root. A caller
 * that already holds an inflated root can call bind directly and gets the same checks.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class SimpleArrowSetupItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView text1;

  /**
   * Private, so every instance comes from bind, which has already checked that the text view
   * exists.
   */
  private SimpleArrowSetupItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView text1) {
    this.rootView = rootView;
    this.text1 = text1;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SimpleArrowSetupItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout attributes have no container to resolve against, and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SimpleArrowSetupItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached, so parent only supplies layout parameters. Attaching is done on
    // the next line, so a true attachToParent needs a non-null parent, or addView is called on
    // null.
    View root = inflater.inflate(R.layout.simple_arrow_setup_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SimpleArrowSetupItemBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Each failed lookup breaks out of this labelled block with id still set to the id that
    // failed. Falling past the return therefore always means a view was missing.
    missingId: {
      id = android.R.id.text1;
      TextView text1 = rootView.findViewById(id);
      if (text1 == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout; any other root throws
      // ClassCastException here.
      return new SimpleArrowSetupItemBinding((LinearLayout) rootView, text1);
    }
    // Turns the numeric id into its package:type/entry name so the exception names the missing
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
