/*
 * Binds the activity_ntes_login layout, rooted in a NestedScrollView, to typed fields for two
 * Buttons and five TextViews. inflate builds the tree and defers to bind, which looks up the seven
 * children in a fixed order and stops at the first one not found. The binding is constructed only
 * after every lookup succeeds, so its public fields are never null. A missing view raises a
 * NullPointerException carrying the resource name of that ID.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class ActivityNtesLoginBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final Button ntesHadSendBt;

  @NonNull
  public final TextView ntesHadSendToContentTv;

  @NonNull
  public final TextView ntesPhoneSendTv;

  @NonNull
  public final Button ntesSendMessageBt;

  @NonNull
  public final TextView ntesSendToContentTv;

  @NonNull
  public final TextView ntesSendToTv;

  @NonNull
  public final TextView ntesVerificationCodeTv;

  private ActivityNtesLoginBinding(@NonNull NestedScrollView rootView,
      @NonNull Button ntesHadSendBt, @NonNull TextView ntesHadSendToContentTv,
      @NonNull TextView ntesPhoneSendTv, @NonNull Button ntesSendMessageBt,
      @NonNull TextView ntesSendToContentTv, @NonNull TextView ntesSendToTv,
      @NonNull TextView ntesVerificationCodeTv) {
    this.rootView = rootView;
    this.ntesHadSendBt = ntesHadSendBt;
    this.ntesHadSendToContentTv = ntesHadSendToContentTv;
    this.ntesPhoneSendTv = ntesPhoneSendTv;
    this.ntesSendMessageBt = ntesSendMessageBt;
    this.ntesSendToContentTv = ntesSendToContentTv;
    this.ntesSendToTv = ntesSendToTv;
    this.ntesVerificationCodeTv = ntesVerificationCodeTv;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNtesLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is neither attached nor given container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNtesLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater receives parent only to build layout params; actual attachment is below and
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_ntes_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNtesLoginBinding bind(@NonNull View rootView) {
    int id;
    // Each null lookup breaks out of this labeled block, skipping construction, with id left at
    // the failing ID.
    missingId: {
      id = R.id.ntes_had_send_bt;
      Button ntesHadSendBt = (Button) rootView.findViewById(id);
      if (ntesHadSendBt == null) {
        break missingId;
      }

      id = R.id.ntes_had_send_to_content_tv;
      TextView ntesHadSendToContentTv = (TextView) rootView.findViewById(id);
      if (ntesHadSendToContentTv == null) {
        break missingId;
      }

      id = R.id.ntes_phone_send_tv;
      TextView ntesPhoneSendTv = (TextView) rootView.findViewById(id);
      if (ntesPhoneSendTv == null) {
        break missingId;
      }

      id = R.id.ntes_send_message_bt;
      Button ntesSendMessageBt = (Button) rootView.findViewById(id);
      if (ntesSendMessageBt == null) {
        break missingId;
      }

      id = R.id.ntes_send_to_content_tv;
      TextView ntesSendToContentTv = (TextView) rootView.findViewById(id);
      if (ntesSendToContentTv == null) {
        break missingId;
      }

      id = R.id.ntes_send_to_tv;
      TextView ntesSendToTv = (TextView) rootView.findViewById(id);
      if (ntesSendToTv == null) {
        break missingId;
      }

      id = R.id.ntes_verification_code_tv;
      TextView ntesVerificationCodeTv = (TextView) rootView.findViewById(id);
      if (ntesVerificationCodeTv == null) {
        break missingId;
      }

      // The cast targets the androidx NestedScrollView, not ScrollView; the layout root must be
      // that class or a subclass.
      return new ActivityNtesLoginBinding((NestedScrollView) rootView, ntesHadSendBt,
          ntesHadSendToContentTv, ntesPhoneSendTv, ntesSendMessageBt, ntesSendToContentTv,
          ntesSendToTv, ntesVerificationCodeTv);
    }
    // Example: if ntes_send_to_tv is absent, the five lookups before it pass, id is
    // R.id.ntes_send_to_tv when the break fires, and the message ends with its resource name;
    // ntes_verification_code_tv is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
