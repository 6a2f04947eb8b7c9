/*
 * Binds the re_down_message_body layout, whose RelativeLayout root is itself exposed as
 * bodyDownloadFailedView and holds a text, a button and an image. inflate creates the layout and
 * passes its root to bind. bind reads the root, then looks up the three children by id in order,
 * throwing a NullPointerException that names the first one missing.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class ReDownMessageBodyBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Refers to the same object as rootView; bind takes it from the root rather than by id.
   */
  @NonNull
  public final RelativeLayout bodyDownloadFailedView;

  @NonNull
  public final TextView reDownloadMessageBody;

  @NonNull
  public final Button reDownloadMessageButton;

  @NonNull
  public final ImageView reDownloadMessageImage;

  private ReDownMessageBodyBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout bodyDownloadFailedView, @NonNull TextView reDownloadMessageBody,
      @NonNull Button reDownloadMessageButton, @NonNull ImageView reDownloadMessageImage) {
    this.rootView = rootView;
    this.bodyDownloadFailedView = bodyDownloadFailedView;
    this.reDownloadMessageBody = reDownloadMessageBody;
    this.reDownloadMessageButton = reDownloadMessageButton;
    this.reDownloadMessageImage = reDownloadMessageImage;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReDownMessageBodyBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent leaves the root detached, with no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReDownMessageBodyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is handled by addView below, not by the inflater, so bind always gets the
    // inflated root.
    View root = inflater.inflate(R.layout.re_down_message_body, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReDownMessageBodyBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error message.
    int id;
    missingId: {
      // Taken before any id is assigned. The cast throws ClassCastException if the root is not a
      // RelativeLayout, and since this step never breaks out, id is always set before the first
      // break.
      RelativeLayout bodyDownloadFailedView = (RelativeLayout) rootView;

      id = R.id.re_download_message_body;
      TextView reDownloadMessageBody = (TextView) rootView.findViewById(id);
      if (reDownloadMessageBody == null) {
        break missingId;
      }

      id = R.id.re_download_message_button;
      Button reDownloadMessageButton = (Button) rootView.findViewById(id);
      if (reDownloadMessageButton == null) {
        break missingId;
      }

      id = R.id.re_download_message_image;
      ImageView reDownloadMessageImage = (ImageView) rootView.findViewById(id);
      if (reDownloadMessageImage == null) {
        break missingId;
      }

      return new ReDownMessageBodyBinding((RelativeLayout) rootView, bodyDownloadFailedView,
          reDownloadMessageBody, reDownloadMessageButton, reDownloadMessageImage);
    }
    // id now holds whichever of the three child ids was not found. For example, a layout lacking
    // the button passes the body text check, then fails and names re_download_message_button.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
