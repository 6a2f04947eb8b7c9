/*
 * Binds the compose_subject layout: a linear root that holds the subject label and field, plus the
 * attach, sign and event controls, where the sign and event controls are each a frame with its own
 * icon. bind() looks up every id and fails fast if any is absent, so a built object never holds a
 * null view.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;
import com.velberia.mail.compose.EnterSubject;

/**
 * The tablet build's subject row: its label and field, and the attach, sign and event buttons
 * beside it.
 */
public final class ComposeSubjectBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView subjectLabel;

  @NonNull
  public final EnterSubject subject;

  @NonNull
  public final ImageView doAttach;

  @NonNull
  public final FrameLayout doSign;

  @NonNull
  public final ImageView doSignIcon;

  @NonNull
  public final FrameLayout addEvent;

  @NonNull
  public final ImageView addEventIcon;

  private ComposeSubjectBinding(@NonNull LinearLayout rootView, @NonNull TextView subjectLabel,
      @NonNull EnterSubject subject, @NonNull ImageView doAttach, @NonNull FrameLayout doSign,
      @NonNull ImageView doSignIcon, @NonNull FrameLayout addEvent, @NonNull ImageView addEventIcon) {
    this.rootView = rootView;
    this.subjectLabel = subjectLabel;
    this.subject = subject;
    this.doAttach = doAttach;
    this.doSign = doSign;
    this.doSignIcon = doSignIcon;
    this.addEvent = addEvent;
    this.addEventIcon = addEventIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ComposeSubjectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComposeSubjectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true the parent must be non-null, since the view is added by hand
    // after an unattached inflate.
    View root = inflater.inflate(R.layout.compose_subject, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComposeSubjectBinding bind(@NonNull View rootView) {
    // The order of the ids fixes the order of the views array, which the constructor call below
    // casts by index; adding a view means changing both together.
    int[] ids = {R.id.subject_label, R.id.subject, R.id.do_attach, R.id.do_sign, R.id.do_sign_icon,
        R.id.add_event, R.id.add_event_icon};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      views[i] = rootView.findViewById(ids[i]);
      if (views[i] == null) {
        // Reports the missing view by its resource name, so a layout without do_sign fails with a
        // message that names that id.
        throw new NullPointerException("Missing required view with ID: "
            .concat(rootView.getResources().getResourceName(ids[i])));
      }
    }
    // A view of the wrong type, or a root that is not a LinearLayout, fails with
    // ClassCastException.
    return new ComposeSubjectBinding((LinearLayout) rootView, (TextView) views[0],
        (EnterSubject) views[1], (ImageView) views[2], (FrameLayout) views[3], (ImageView) views[4],
        (FrameLayout) views[5], (ImageView) views[6]);
  }
}
