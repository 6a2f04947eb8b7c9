/*
 * Wraps the bulleted and numbered list button group of the compose toolbar. The root is an
 * AnimatedLinearLayout holding two ColorImageView buttons. inflate loads the layout detached, adds
 * it to the parent on request, and passes the root to bind, which resolves both buttons by id and
 * throws on the first one missing.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;
import com.velberia.email.view.AnimatedLinearLayout;
import com.velberia.mail.compose.mailEditor.ColorImageView;

public final class ComposeEditToolsbarBulletsBinding implements ViewBinding {
  @NonNull
  private final AnimatedLinearLayout rootView;

  @NonNull
  public final ColorImageView composeToolsbarBuautonum;

  @NonNull
  public final ColorImageView composeToolsbarBullet;

  /**
   * This refers to the same object as rootView, because bind assigns both from one cast of the
   * root.
   */
  @NonNull
  public final AnimatedLinearLayout edittoolbarEditGroupBulletsRoot;

  private ComposeEditToolsbarBulletsBinding(@NonNull AnimatedLinearLayout rootView,
      @NonNull ColorImageView composeToolsbarBuautonum,
      @NonNull ColorImageView composeToolsbarBullet,
      @NonNull AnimatedLinearLayout edittoolbarEditGroupBulletsRoot) {
    this.rootView = rootView;
    this.composeToolsbarBuautonum = composeToolsbarBuautonum;
    this.composeToolsbarBullet = composeToolsbarBullet;
    this.edittoolbarEditGroupBulletsRoot = edittoolbarEditGroupBulletsRoot;
  }

  @Override
  @NonNull
  public AnimatedLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ComposeEditToolsbarBulletsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComposeEditToolsbarBulletsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent affects only the layout params at this step; the explicit addView below needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.compose_edit_toolsbar_bullets, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComposeEditToolsbarBulletsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    // compose_toolsbar_buautonum is looked up before compose_toolsbar_bullet. If both are missing,
    // only buautonum appears in the exception.
    missingId: {
      id = R.id.compose_toolsbar_buautonum;
      ColorImageView composeToolsbarBuautonum = rootView.findViewById(R.id.compose_toolsbar_buautonum);
      if (composeToolsbarBuautonum == null) {
        break missingId;
      }

      id = R.id.compose_toolsbar_bullet;
      ColorImageView composeToolsbarBullet = rootView.findViewById(R.id.compose_toolsbar_bullet);
      if (composeToolsbarBullet == null) {
        break missingId;
      }

      // The root is cast only after both lookups succeed, so a missing button is reported before a
      // wrong root type could raise ClassCastException.
      AnimatedLinearLayout edittoolbarEditGroupBulletsRoot = (AnimatedLinearLayout) rootView;

      return new ComposeEditToolsbarBulletsBinding((AnimatedLinearLayout) rootView,
          composeToolsbarBuautonum, composeToolsbarBullet, edittoolbarEditGroupBulletsRoot);
    }
    // Reached only by a break; the resource name of the id being searched becomes part of the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
