/*
 * Binds the actionbar_view_4_signature layout, exposing two buttons, a title and the root
 * container as typed fields. The inflate methods create the tree and hand it to bind. bind looks
 * up three children in order and throws on the first one missing. The container field and the root
 * are the same RelativeLayout instance.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

/**
 * @noinspection ALL
 */
public final class ActionbarView4SignatureBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button back;

  @NonNull
  public final Button done;

  @NonNull
  public final TextView legacyTitle;

  /**
   * Not a separate child: bind assigns the root view here, so this and getRoot() return the same
   * object.
   */
  @NonNull
  public final RelativeLayout legacyTitleContainer;

  private ActionbarView4SignatureBinding(@NonNull RelativeLayout rootView, @NonNull Button back,
      @NonNull Button done, @NonNull TextView legacyTitle,
      @NonNull RelativeLayout legacyTitleContainer) {
    this.rootView = rootView;
    this.back = back;
    this.done = done;
    this.legacyTitle = legacyTitle;
    this.legacyTitleContainer = legacyTitleContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionbarView4SignatureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActionbarView4SignatureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters even when attachToParent is false. The view joins the
    // parent only through the addView call below.
    View root = inflater.inflate(R.layout.actionbar_view_4_signature, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActionbarView4SignatureBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the lookup in progress, so a break reports the view that was not found. back is
    // checked first, then done, then legacy_title.
    missingId: {
      id = R.id.back;
      Button back = rootView.findViewById(R.id.back);
      if (back == null) {
        break missingId;
      }

      id = R.id.done;
      Button done = rootView.findViewById(R.id.done);
      if (done == null) {
        break missingId;
      }

      id = R.id.legacy_title;
      TextView legacyTitle = rootView.findViewById(R.id.legacy_title);
      if (legacyTitle == null) {
        break missingId;
      }

      // Cast instead of looked up. A root of another type throws ClassCastException at this line.
      RelativeLayout legacyTitleContainer = (RelativeLayout) rootView;

      return new ActionbarView4SignatureBinding((RelativeLayout) rootView, back, done, legacyTitle,
          legacyTitleContainer);
    }
    // Example: with back present but done absent, id holds R.id.done, and the exception names that
    // resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
