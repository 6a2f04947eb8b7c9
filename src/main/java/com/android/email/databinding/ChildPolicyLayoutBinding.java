/*
 * Binds the child_policy_layout layout: a NestedScrollView root and one tv_content TextView. The
 * inflate overloads inflate the layout and hand the root to bind. bind finds the text view and
 * casts the root, throwing NullPointerException with the resource name if the text view is absent.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class ChildPolicyLayoutBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final TextView tvContent;

  private ChildPolicyLayoutBinding(@NonNull NestedScrollView rootView,
      @NonNull TextView tvContent) {
    this.rootView = rootView;
    this.tvContent = tvContent;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ChildPolicyLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChildPolicyLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only contributes layout params. Attaching happens below on request, and a null
    // parent with attachToParent true throws NullPointerException.
    View root = inflater.inflate(R.layout.child_policy_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChildPolicyLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is stored before the lookup so the code after the block can name tv_content if it is
      // missing.
      id = R.id.tv_content;
      TextView tvContent = rootView.findViewById(id);
      if (tvContent == null) {
        break missingId;
      }

      // The root is cast only here, after the lookup. A missing tv_content is therefore reported
      // before a root that is not a NestedScrollView throws ClassCastException.
      return new ChildPolicyLayoutBinding((NestedScrollView) rootView, tvContent);
    }
    // This is reached only by break, which happens when tv_content is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
