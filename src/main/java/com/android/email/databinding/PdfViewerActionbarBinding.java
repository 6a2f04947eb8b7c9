/*
 * Binds the action bar layout for the PDF viewer, whose root is a RelativeLayout, to typed
 * references for its four child views. Both inflate overloads end in bind, and bind can also be
 * called directly on a view that is already inflated. bind looks up each child by ID in a fixed
 * order and throws at the first one it cannot find, so a returned object always has all four views
 * set.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;
import com.velberia.mail.ui.CanSetAlphaLinearLayout;

public final class PdfViewerActionbarBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CanSetAlphaLinearLayout actionBarSwitchContainer;

  @NonNull
  public final ImageView icHome;

  @NonNull
  public final ImageView imgMore;

  @NonNull
  public final TextView pdfTitle;

  private PdfViewerActionbarBinding(@NonNull RelativeLayout rootView,
      @NonNull CanSetAlphaLinearLayout actionBarSwitchContainer, @NonNull ImageView icHome,
      @NonNull ImageView imgMore, @NonNull TextView pdfTitle) {
    this.rootView = rootView;
    this.actionBarSwitchContainer = actionBarSwitchContainer;
    this.icHome = icHome;
    this.imgMore = imgMore;
    this.pdfTitle = pdfTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PdfViewerActionbarBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent gives the root no parent layout params, so attachToParent has to stay
    // false here.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PdfViewerActionbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach set to false still lets the inflater build layout params for
    // that parent, and the addView below then attaches the view; attachToParent true with a null
    // parent throws on that call.
    View root = inflater.inflate(R.layout.pdf_viewer_actionbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PdfViewerActionbarBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labeled block to the single throw below, and id still
    // holds the ID being searched; if ic_home is absent, the message ends with the resource name
    // of ic_home.
    missingId: {
      id = R.id.action_bar_switch_container;
      CanSetAlphaLinearLayout actionBarSwitchContainer = rootView.findViewById(R.id.action_bar_switch_container);
      if (actionBarSwitchContainer == null) {
        break missingId;
      }

      id = R.id.ic_home;
      ImageView icHome = rootView.findViewById(R.id.ic_home);
      if (icHome == null) {
        break missingId;
      }

      id = R.id.img_more;
      ImageView imgMore = rootView.findViewById(R.id.img_more);
      if (imgMore == null) {
        break missingId;
      }

      id = R.id.pdf_title;
      TextView pdfTitle = rootView.findViewById(R.id.pdf_title);
      if (pdfTitle == null) {
        break missingId;
      }

      return new PdfViewerActionbarBinding((RelativeLayout) rootView, actionBarSwitchContainer,
          icHome, imgMore, pdfTitle);
    }
    // getResourceName turns the numeric ID into its package:type/entry name, so the error names
    // the view rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
