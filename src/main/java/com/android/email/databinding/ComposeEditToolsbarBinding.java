/*
 * Wraps the compose editing toolbar layout: a HorizontalScrollView root holding the bullets, font,
 * bold, italic, underline, font color and picture buttons. inflate loads the layout detached,
 * optionally adds it to the parent, and passes the root to bind. bind looks up seven descendants
 * by id in a fixed order, stops at the first one missing, and throws a NullPointerException naming
 * it. The root itself is also exposed as scrollBar, so no lookup is needed for it.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;
import com.velberia.mail.compose.mailEditor.ColorImageText;
import com.velberia.mail.compose.mailEditor.ColorImageView;

public final class ComposeEditToolsbarBinding implements ViewBinding {
  @NonNull
  private final HorizontalScrollView rootView;

  /**
   * Most tool fields are ColorImageView, but composeToolsbarFont is a ColorImageText, so the
   * layout must use that class for compose_toolsbar_font or the typed lookup fails with
   * ClassCastException.
   */
  @NonNull
  public final ColorImageView composeToolsbarBullets;

  @NonNull
  public final ColorImageText composeToolsbarFont;

  @NonNull
  public final ColorImageView composeToolsbarFontB;

  @NonNull
  public final ColorImageView composeToolsbarFontColor;

  @NonNull
  public final ColorImageView composeToolsbarFontI;

  @NonNull
  public final ColorImageView composeToolsbarFontU;

  @NonNull
  public final ColorImageView composeToolsbarMediaPicture;

  /**
   * This is the same object as rootView, and getRoot returns it as well.
   */
  @NonNull
  public final HorizontalScrollView scrollBar;

  private ComposeEditToolsbarBinding(@NonNull HorizontalScrollView rootView,
      @NonNull ColorImageView composeToolsbarBullets, @NonNull ColorImageText composeToolsbarFont,
      @NonNull ColorImageView composeToolsbarFontB,
      @NonNull ColorImageView composeToolsbarFontColor,
      @NonNull ColorImageView composeToolsbarFontI, @NonNull ColorImageView composeToolsbarFontU,
      @NonNull ColorImageView composeToolsbarMediaPicture,
      @NonNull HorizontalScrollView scrollBar) {
    this.rootView = rootView;
    this.composeToolsbarBullets = composeToolsbarBullets;
    this.composeToolsbarFont = composeToolsbarFont;
    this.composeToolsbarFontB = composeToolsbarFontB;
    this.composeToolsbarFontColor = composeToolsbarFontColor;
    this.composeToolsbarFontI = composeToolsbarFontI;
    this.composeToolsbarFontU = composeToolsbarFontU;
    this.composeToolsbarMediaPicture = composeToolsbarMediaPicture;
    this.scrollBar = scrollBar;
  }

  @Override
  @NonNull
  public HorizontalScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ComposeEditToolsbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComposeEditToolsbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. The view joins the parent in the explicit addView
    // step, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.compose_edit_toolsbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComposeEditToolsbarBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    // The lookups run in the order bullets, font, bold, color, italic, underline, picture; note
    // that color is searched before italic. If both font_i and font_u are missing, only
    // compose_toolsbar_font_i is reported.
    missingId: {
      id = R.id.compose_toolsbar_bullets;
      ColorImageView composeToolsbarBullets = rootView.findViewById(R.id.compose_toolsbar_bullets);
      if (composeToolsbarBullets == null) {
        break missingId;
      }

      id = R.id.compose_toolsbar_font;
      ColorImageText composeToolsbarFont = rootView.findViewById(R.id.compose_toolsbar_font);
      if (composeToolsbarFont == null) {
        break missingId;
      }

      id = R.id.compose_toolsbar_font_b;
      ColorImageView composeToolsbarFontB = rootView.findViewById(R.id.compose_toolsbar_font_b);
      if (composeToolsbarFontB == null) {
        break missingId;
      }

      id = R.id.compose_toolsbar_font_color;
      ColorImageView composeToolsbarFontColor = rootView.findViewById(R.id.compose_toolsbar_font_color);
      if (composeToolsbarFontColor == null) {
        break missingId;
      }

      id = R.id.compose_toolsbar_font_i;
      ColorImageView composeToolsbarFontI = rootView.findViewById(R.id.compose_toolsbar_font_i);
      if (composeToolsbarFontI == null) {
        break missingId;
      }

      id = R.id.compose_toolsbar_font_u;
      ColorImageView composeToolsbarFontU = rootView.findViewById(R.id.compose_toolsbar_font_u);
      if (composeToolsbarFontU == null) {
        break missingId;
      }

      id = R.id.compose_toolsbar_media_picture;
      ColorImageView composeToolsbarMediaPicture = rootView.findViewById(R.id.compose_toolsbar_media_picture);
      if (composeToolsbarMediaPicture == null) {
        break missingId;
      }

      // scrollBar comes from casting the root rather than from a lookup, so it can never be the
      // missing view; a root that is not a HorizontalScrollView throws ClassCastException.
      HorizontalScrollView scrollBar = (HorizontalScrollView) rootView;

      return new ComposeEditToolsbarBinding((HorizontalScrollView) rootView, composeToolsbarBullets,
          composeToolsbarFont, composeToolsbarFontB, composeToolsbarFontColor, composeToolsbarFontI,
          composeToolsbarFontU, composeToolsbarMediaPicture, scrollBar);
    }
    // This line runs only after a break and reports the id of the last lookup attempted, resolved
    // to its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
