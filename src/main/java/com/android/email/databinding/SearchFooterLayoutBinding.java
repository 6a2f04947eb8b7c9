/*
 * Binds the search_footer_layout layout: a RelativeLayout root holding a WpsProgressBar and a text
 * view. inflate creates the view tree and passes its root to bind. bind finds both children by id,
 * in that order, and throws a NullPointerException naming the first id that is absent.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;
import com.norvavio.mail.appcompat.app.WpsProgressBar;

public final class SearchFooterLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Declared as WpsProgressBar, so the view with id load_from_remote_progressbar must be of that
   * class, or bind fails with ClassCastException.
   */
  @NonNull
  public final WpsProgressBar loadFromRemoteProgressbar;

  @NonNull
  public final TextView loadFromRemoteTxt;

  private SearchFooterLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull WpsProgressBar loadFromRemoteProgressbar, @NonNull TextView loadFromRemoteTxt) {
    this.rootView = rootView;
    this.loadFromRemoteProgressbar = loadFromRemoteProgressbar;
    this.loadFromRemoteTxt = loadFromRemoteTxt;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchFooterLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root gets no layout params from a container and is left for the
    // caller to add.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchFooterLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is always inflated unattached; when attachToParent is true, it is added to parent
    // in the next step.
    View root = inflater.inflate(R.layout.search_footer_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchFooterLayoutBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error message.
    int id;
    missingId: {
      id = R.id.load_from_remote_progressbar;
      WpsProgressBar loadFromRemoteProgressbar = (WpsProgressBar) rootView.findViewById(id);
      if (loadFromRemoteProgressbar == null) {
        break missingId;
      }

      id = R.id.load_from_remote_txt;
      TextView loadFromRemoteTxt = (TextView) rootView.findViewById(id);
      if (loadFromRemoteTxt == null) {
        break missingId;
      }

      return new SearchFooterLayoutBinding((RelativeLayout) rootView, loadFromRemoteProgressbar,
          loadFromRemoteTxt);
    }
    // id is the resource id of the failed lookup, and getResourceName gives its full name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
