/*
 * Binds the fragment_attachment_detail layout: a format image, name, sender, receive time and size
 * views, a cancel image, two LinearLayouts, a button, a progress bar and a text view, all under a
 * ConstraintLayout root. The inflate overloads inflate detached, optionally attach to the parent,
 * and hand the root to bind, which resolves eleven children in field order and stops at the first
 * id absent. The name and sender fields use a custom text view class and the progress bar an
 * imported library class, so the layout must declare those types for the casts in bind to pass.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;
import com.velberia.email.mail.attachment.CustomWidthTextView;

import miuix.androidbasewidget.widget.ProgressBar;

public final class FragmentAttachmentDetailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView attachmentMgrFormatImage;

  /**
   * Declared as the custom text view subclass rather than TextView, so callers can use that
   * class's own members without a cast; the same holds for attachmentMgrSender.
   */
  @NonNull
  public final CustomWidthTextView attachmentMgrName;

  @NonNull
  public final TextView attachmentMgrRecvTime;

  @NonNull
  public final CustomWidthTextView attachmentMgrSender;

  @NonNull
  public final TextView attachmentMgrSize;

  @NonNull
  public final ImageView cancelImage;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final Button otherOpenAppButton;

  /**
   * This ProgressBar is the imported library class, not android.widget.ProgressBar, so the layout
   * must declare that class under the progressBar id.
   */
  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final LinearLayout progressLayout;

  @NonNull
  public final TextView selectFileText;

  /**
   * Takes the eleven looked-up views in field order; only bind calls it, after checking each is
   * non-null.
   */
  private FragmentAttachmentDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView attachmentMgrFormatImage,
      @NonNull CustomWidthTextView attachmentMgrName,
      @NonNull TextView attachmentMgrRecvTime,
      @NonNull CustomWidthTextView attachmentMgrSender, @NonNull TextView attachmentMgrSize,
      @NonNull ImageView cancelImage, @NonNull LinearLayout contentLayout,
      @NonNull Button otherOpenAppButton, @NonNull ProgressBar progressBar,
      @NonNull LinearLayout progressLayout, @NonNull TextView selectFileText) {
    this.rootView = rootView;
    this.attachmentMgrFormatImage = attachmentMgrFormatImage;
    this.attachmentMgrName = attachmentMgrName;
    this.attachmentMgrRecvTime = attachmentMgrRecvTime;
    this.attachmentMgrSender = attachmentMgrSender;
    this.attachmentMgrSize = attachmentMgrSize;
    this.cancelImage = cancelImage;
    this.contentLayout = contentLayout;
    this.otherOpenAppButton = otherOpenAppButton;
    this.progressBar = progressBar;
    this.progressLayout = progressLayout;
    this.selectFileText = selectFileText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAttachmentDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAttachmentDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the layout root, not the parent, comes back; the parent, if
    // given, still supplies layout params to the root.
    View root = inflater.inflate(R.layout.fragment_attachment_detail, parent, false);
    if (attachToParent) {
      // attachToParent with a null parent throws NullPointerException here rather than a
      // missing-view error.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAttachmentDetailBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.attachment_mgr_format_image;
      ImageView attachmentMgrFormatImage = (ImageView) rootView.findViewById(id);
      if (attachmentMgrFormatImage == null) {
        break missingId;
      }

      id = R.id.attachment_mgr_name;
      // The cast requires the custom class or a subclass of it; a plain TextView under this id
      // throws ClassCastException.
      CustomWidthTextView attachmentMgrName = (CustomWidthTextView) rootView.findViewById(id);
      if (attachmentMgrName == null) {
        break missingId;
      }

      id = R.id.attachment_mgr_recv_time;
      TextView attachmentMgrRecvTime = (TextView) rootView.findViewById(id);
      if (attachmentMgrRecvTime == null) {
        break missingId;
      }

      id = R.id.attachment_mgr_sender;
      CustomWidthTextView attachmentMgrSender = (CustomWidthTextView) rootView.findViewById(id);
      if (attachmentMgrSender == null) {
        break missingId;
      }

      id = R.id.attachment_mgr_size;
      TextView attachmentMgrSize = (TextView) rootView.findViewById(id);
      if (attachmentMgrSize == null) {
        break missingId;
      }

      id = R.id.cancelImage;
      ImageView cancelImage = (ImageView) rootView.findViewById(id);
      if (cancelImage == null) {
        break missingId;
      }

      id = R.id.contentLayout;
      LinearLayout contentLayout = (LinearLayout) rootView.findViewById(id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.otherOpenAppButton;
      Button otherOpenAppButton = (Button) rootView.findViewById(id);
      if (otherOpenAppButton == null) {
        break missingId;
      }

      id = R.id.progressBar;
      // The cast to the library ProgressBar fails for a platform ProgressBar under this id, even
      // though both share the simple class name.
      ProgressBar progressBar = (ProgressBar) rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progressLayout;
      LinearLayout progressLayout = (LinearLayout) rootView.findViewById(id);
      if (progressLayout == null) {
        break missingId;
      }

      id = R.id.selectFileText;
      TextView selectFileText = (TextView) rootView.findViewById(id);
      if (selectFileText == null) {
        break missingId;
      }

      // All eleven lookups succeeded here; the check order decides which id the error names, so if
      // both cancelImage and progressBar are absent, the message names cancelImage, the earlier
      // check.
      return new FragmentAttachmentDetailBinding((ConstraintLayout) rootView,
          attachmentMgrFormatImage, attachmentMgrName, attachmentMgrRecvTime, attachmentMgrSender,
          attachmentMgrSize, cancelImage, contentLayout, otherOpenAppButton, progressBar,
          progressLayout, selectFileText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
