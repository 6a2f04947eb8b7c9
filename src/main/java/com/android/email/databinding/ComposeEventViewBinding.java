/*
 * Binds the compose screen's event section: the start and end date-time labels, the reminder and
 * location labels, the delete text and the layout rows that hold them. bind checks nine child ids
 * in a fixed order and stops at the first absent one, reporting it by resource name. It builds the
 * binding only when all nine resolve. eventLayout is not looked up; it is the root cast to
 * ComposeEventView, so it and getRoot() return the same object. Both inflate overloads end in
 * bind, so the same checks run however the view was inflated.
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
import com.velberia.mail.compose.ComposeEventView;
import com.velberia.mail.compose.ComposeTitle;
import com.velberia.mail.compose.EnterSubject;

public final class ComposeEventViewBinding implements ViewBinding {
  @NonNull
  private final ComposeEventView rootView;

  @NonNull
  public final ComposeTitle endDateTimeLabel;

  /**
   * Same object as rootView, taken from the cast root in bind rather than found by id.
   */
  @NonNull
  public final ComposeEventView eventLayout;

  @NonNull
  public final RelativeLayout eventLayoutDivider;

  @NonNull
  public final TextView eventTitleDelete;

  @NonNull
  public final RelativeLayout eventTitleLayout;

  @NonNull
  public final EnterSubject locationLabel;

  @NonNull
  public final RelativeLayout locationLabelLayout;

  @NonNull
  public final TextView locationTitle;

  @NonNull
  public final ComposeTitle reminderLabel;

  @NonNull
  public final ComposeTitle startDateTimeLabel;

  private ComposeEventViewBinding(@NonNull ComposeEventView rootView,
      @NonNull ComposeTitle endDateTimeLabel, @NonNull ComposeEventView eventLayout,
      @NonNull RelativeLayout eventLayoutDivider, @NonNull TextView eventTitleDelete,
      @NonNull RelativeLayout eventTitleLayout, @NonNull EnterSubject locationLabel,
      @NonNull RelativeLayout locationLabelLayout, @NonNull TextView locationTitle,
      @NonNull ComposeTitle reminderLabel, @NonNull ComposeTitle startDateTimeLabel) {
    this.rootView = rootView;
    this.endDateTimeLabel = endDateTimeLabel;
    this.eventLayout = eventLayout;
    this.eventLayoutDivider = eventLayoutDivider;
    this.eventTitleDelete = eventTitleDelete;
    this.eventTitleLayout = eventTitleLayout;
    this.locationLabel = locationLabel;
    this.locationLabelLayout = locationLabelLayout;
    this.locationTitle = locationTitle;
    this.reminderLabel = reminderLabel;
    this.startDateTimeLabel = startDateTimeLabel;
  }

  @Override
  @NonNull
  public ComposeEventView getRoot() {
    return rootView;
  }

  @NonNull
  public static ComposeEventViewBinding inflate(@NonNull LayoutInflater inflater) {
    // The no-parent overload gives a detached view without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComposeEventViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params because attachToRoot is false. The addView call does the
    // attaching and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.compose_event_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComposeEventViewBinding bind(@NonNull View rootView) {
    // A missing required view breaks out of the block with its id left in id.
    int id;
    missingId: {
      // Lookup order decides which id is reported when several are absent. For example, if both
      // event_title_delete and reminder_label are missing, only event_title_delete appears in the
      // message.
      id = R.id.end_date_time_label;
      ComposeTitle endDateTimeLabel = rootView.findViewById(id);
      if (endDateTimeLabel == null) {
        break missingId;
      }

      // The cast sits between lookups, so a root of the wrong type throws ClassCastException after
      // end_date_time_label is found but before the other ids are checked.
      ComposeEventView eventLayout = (ComposeEventView) rootView;

      id = R.id.event_layout_divider;
      RelativeLayout eventLayoutDivider = rootView.findViewById(id);
      if (eventLayoutDivider == null) {
        break missingId;
      }

      id = R.id.event_title_delete;
      TextView eventTitleDelete = rootView.findViewById(id);
      if (eventTitleDelete == null) {
        break missingId;
      }

      id = R.id.event_title_layout;
      RelativeLayout eventTitleLayout = rootView.findViewById(id);
      if (eventTitleLayout == null) {
        break missingId;
      }

      id = R.id.location_label;
      EnterSubject locationLabel = rootView.findViewById(id);
      if (locationLabel == null) {
        break missingId;
      }

      id = R.id.location_label_layout;
      RelativeLayout locationLabelLayout = rootView.findViewById(id);
      if (locationLabelLayout == null) {
        break missingId;
      }

      id = R.id.location_title;
      TextView locationTitle = rootView.findViewById(id);
      if (locationTitle == null) {
        break missingId;
      }

      id = R.id.reminder_label;
      ComposeTitle reminderLabel = rootView.findViewById(id);
      if (reminderLabel == null) {
        break missingId;
      }

      id = R.id.start_date_time_label;
      ComposeTitle startDateTimeLabel = rootView.findViewById(id);
      if (startDateTimeLabel == null) {
        break missingId;
      }

      // The root is cast a second time here; both casts yield the same ComposeEventView, so
      // rootView and eventLayout stay identical.
      return new ComposeEventViewBinding((ComposeEventView) rootView, endDateTimeLabel, eventLayout,
          eventLayoutDivider, eventTitleDelete, eventTitleLayout, locationLabel, locationLabelLayout,
          locationTitle, reminderLabel, startDateTimeLabel);
    }
    // getResourceName gives the package-qualified name of the id left by the last assignment
    // before the break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
