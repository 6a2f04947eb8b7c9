/*
 * Binds the quick reply layout, whose root is a LinearLayout holding two included sub-layouts, and
 * wraps each included root in its own binding. inflate builds the whole tree and calls bind. bind
 * finds each included root by ID, then hands that view to the nested binding's bind, so the
 * children inside each included layout are resolved there. The returned object exposes both nested
 * bindings as fields.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class QuickReplyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final QuickReplyNormalBinding quickReplyNormal;

  @NonNull
  public final QuickReplyOpenBinding quickReplyOpen;

  private QuickReplyBinding(@NonNull LinearLayout rootView,
      @NonNull QuickReplyNormalBinding quickReplyNormal,
      @NonNull QuickReplyOpenBinding quickReplyOpen) {
    this.rootView = rootView;
    this.quickReplyNormal = quickReplyNormal;
    this.quickReplyOpen = quickReplyOpen;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static QuickReplyBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the whole quick reply tree is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static QuickReplyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Nested views are inflated in the same call, so bind below can reach both included roots
    // through the one returned root.
    View root = inflater.inflate(R.layout.quick_reply, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QuickReplyBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.quick_reply_normal;
      // Only the included root is found here, as a plain View; its type is left for the nested
      // bind to handle.
      View quickReplyNormal = rootView.findViewById(R.id.quick_reply_normal);
      if (quickReplyNormal == null) {
        break missingId;
      }
      // The normal layout is bound before the open one is looked up, so an exception thrown by
      // this nested bind propagates straight out of this method and never reaches the missing-ID
      // throw below.
      QuickReplyNormalBinding binding_quickReplyNormal = QuickReplyNormalBinding.bind(quickReplyNormal);

      id = R.id.quick_reply_open;
      View quickReplyOpen = rootView.findViewById(R.id.quick_reply_open);
      if (quickReplyOpen == null) {
        break missingId;
      }
      // The nested bind runs only after quick_reply_open is found, so a missing include is
      // reported here by its own ID.
      QuickReplyOpenBinding binding_quickReplyOpen = QuickReplyOpenBinding.bind(quickReplyOpen);

      return new QuickReplyBinding((LinearLayout) rootView, binding_quickReplyNormal,
          binding_quickReplyOpen);
    }
    // Only a missing include root reaches this line; a missing child inside an include surfaces
    // from the nested bind call instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
