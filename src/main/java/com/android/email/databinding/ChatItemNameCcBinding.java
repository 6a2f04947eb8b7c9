/*
 * Binds the chat_item_name_cc layout, a LinearLayout root with two text views found by ID. inflate
 * creates the root detached, optionally adds it to parent, and calls bind. bind throws, naming the
 * first of the two IDs it cannot find.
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

public final class ChatItemNameCcBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvExpandedCcKey;

  @NonNull
  public final TextView tvExpandedCcNames;

  private ChatItemNameCcBinding(@NonNull LinearLayout rootView, @NonNull TextView tvExpandedCcKey,
      @NonNull TextView tvExpandedCcNames) {
    // getRoot returns this LinearLayout exactly as bind passed it in.
    this.rootView = rootView;
    this.tvExpandedCcKey = tvExpandedCcKey;
    this.tvExpandedCcNames = tvExpandedCcNames;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatItemNameCcBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatItemNameCcBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, if non-null, only provides layout parameters. Attaching is handled next.
    View root = inflater.inflate(R.layout.chat_item_name_cc, parent, false);
    // Needs a non-null parent when true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatItemNameCcBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing view.
    int id;
    // tv_expanded_cc_key is checked before tv_expanded_cc_names, so if both are missing the
    // message names only the key view.
    missingId: {
      id = R.id.tv_expanded_cc_key;
      TextView tvExpandedCcKey = rootView.findViewById(id);
      if (tvExpandedCcKey == null) {
        break missingId;
      }

      id = R.id.tv_expanded_cc_names;
      TextView tvExpandedCcNames = rootView.findViewById(id);
      if (tvExpandedCcNames == null) {
        break missingId;
      }

      // The LinearLayout cast happens only here, after both lookups succeed. A wrong root type
      // therefore surfaces as ClassCastException rather than a missing-view error.
      return new ChatItemNameCcBinding((LinearLayout) rootView, tvExpandedCcKey, tvExpandedCcNames);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
