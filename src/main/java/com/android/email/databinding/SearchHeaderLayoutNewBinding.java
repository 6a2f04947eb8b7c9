/*
 * Binds the search_header_layout_new layout, whose root is a single TextView exposed both as
 * rootView and as searchResultCountView. There are no children to look up, so bind only checks the
 * root for null and casts it.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class SearchHeaderLayoutNewBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  /**
   * Same object as rootView; there is no separate view with its own id.
   */
  @NonNull
  public final TextView searchResultCountView;

  private SearchHeaderLayoutNewBinding(@NonNull TextView rootView,
      @NonNull TextView searchResultCountView) {
    this.rootView = rootView;
    this.searchResultCountView = searchResultCountView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchHeaderLayoutNewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchHeaderLayoutNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.search_header_layout_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchHeaderLayoutNewBinding bind(@NonNull View rootView) {
    // With no findViewById call that could fail, this explicit check is what rejects a null root,
    // throwing a NullPointerException with the message rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    TextView searchResultCountView = (TextView) rootView;

    return new SearchHeaderLayoutNewBinding((TextView) rootView, searchResultCountView);
  }
}
