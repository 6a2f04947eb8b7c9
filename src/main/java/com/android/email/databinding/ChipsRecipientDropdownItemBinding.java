/*
 * Wraps the chips recipient dropdown item layout in typed view fields. Either inflate overload
 * loads the layout and passes its root to bind, which looks up five child views by id and throws
 * if any is missing. Once built, the binding only hands back the same view objects through its
 * final fields and getRoot. Three lookups use platform ids from android.R.id, so the layout must
 * give those views ids in the android namespace, not app ids.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class ChipsRecipientDropdownItemBinding implements ViewBinding {
  /**
   * The root must be a RelativeLayout: bind casts the view it receives without a check, so a
   * layout whose top element is another type fails there with ClassCastException.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView leftTv;

  @NonNull
  public final LinearLayout llContainer;

  @NonNull
  public final TextView text1;

  @NonNull
  public final TextView title;

  private ChipsRecipientDropdownItemBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView icon, @NonNull TextView leftTv, @NonNull LinearLayout llContainer,
      @NonNull TextView text1, @NonNull TextView title) {
    this.rootView = rootView;
    this.icon = icon;
    this.leftTv = leftTv;
    this.llContainer = llContainer;
    this.text1 = text1;
    this.title = title;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChipsRecipientDropdownItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChipsRecipientDropdownItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach forced to false lets the inflater build layout params that fit
    // that parent without adding the view yet; the view is added explicitly below, so
    // attachToParent true with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.chips_recipient_dropdown_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChipsRecipientDropdownItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    // The lookups run in field order and stop at the first null. For example, if icon and left_tv
    // resolve but ll_container does not, id still holds R.id.ll_container when the block is left.
    missingId: {
      id = android.R.id.icon;
      ImageView icon = rootView.findViewById(android.R.id.icon);
      if (icon == null) {
        break missingId;
      }

      id = R.id.left_tv;
      TextView leftTv = rootView.findViewById(R.id.left_tv);
      if (leftTv == null) {
        break missingId;
      }

      id = R.id.ll_container;
      LinearLayout llContainer = rootView.findViewById(R.id.ll_container);
      if (llContainer == null) {
        break missingId;
      }

      id = android.R.id.text1;
      TextView text1 = rootView.findViewById(android.R.id.text1);
      if (text1 == null) {
        break missingId;
      }

      id = android.R.id.title;
      TextView title = rootView.findViewById(android.R.id.title);
      if (title == null) {
        break missingId;
      }

      return new ChipsRecipientDropdownItemBinding((RelativeLayout) rootView, icon, leftTv,
          llContainer, text1, title);
    }
    // This line is reached only through a break, because the success path returns inside the
    // block; getResourceName turns the stored id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
