/*
 * Binds the one_button_button_bar layout, a LinearLayout root with a single Button under
 * first_button. inflate creates the view tree, and bind looks up the button and throws with its
 * resource name if it is absent.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class OneButtonButtonBarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button firstButton;

  private OneButtonButtonBarBinding(@NonNull LinearLayout rootView, @NonNull Button firstButton) {
    this.rootView = rootView;
    this.firstButton = firstButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OneButtonButtonBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OneButtonButtonBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is given only for layout params, with attachToRoot always false. Attaching is done by
    // addView below, so a null parent with attachToParent true throws a NullPointerException.
    View root = inflater.inflate(R.layout.one_button_button_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OneButtonButtonBarBinding bind(@NonNull View rootView) {
    // Any missing view breaks out to the error below with its id.
    int id;
    missingId: {
      id = R.id.first_button;
      Button firstButton = rootView.findViewById(id);
      if (firstButton == null) {
        break missingId;
      }

      // The root cast follows the button lookup, so a missing button is reported before any
      // ClassCastException from a root that is not a LinearLayout.
      return new OneButtonButtonBarBinding((LinearLayout) rootView, firstButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
