/*
 * Binds the train_travel_card_content layout to a holder with one image and nine text views for
 * the trip details. inflate creates the tree from the layout resource and passes its root to bind.
 * bind searches the root and its descendants for each id in turn and stops at the first miss. On
 * success, every field is a final, non-null reference, so callers reach the views through the
 * fields after one lookup pass.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class TrainTravelCardContentBinding implements ViewBinding {
  /**
   * Held as a ConstraintLayout because bind casts the root to that type; getRoot returns this same
   * reference.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView img;

  @NonNull
  public final TextView travelAmount;

  @NonNull
  public final TextView travelDate;

  @NonNull
  public final TextView travelDestination;

  @NonNull
  public final TextView travelGate;

  @NonNull
  public final TextView travelName;

  @NonNull
  public final TextView travelNumber;

  @NonNull
  public final TextView travelOrigin;

  @NonNull
  public final TextView travelSeatClass;

  @NonNull
  public final TextView travelSeatNumber;

  /**
   * Private: instances only come from bind, which passes the cast root and ten views already
   * checked for null.
   */
  private TrainTravelCardContentBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView img,
      @NonNull TextView travelAmount, @NonNull TextView travelDate,
      @NonNull TextView travelDestination, @NonNull TextView travelGate,
      @NonNull TextView travelName, @NonNull TextView travelNumber, @NonNull TextView travelOrigin,
      @NonNull TextView travelSeatClass, @NonNull TextView travelSeatNumber) {
    this.rootView = rootView;
    this.img = img;
    this.travelAmount = travelAmount;
    this.travelDate = travelDate;
    this.travelDestination = travelDestination;
    this.travelGate = travelGate;
    this.travelName = travelName;
    this.travelNumber = travelNumber;
    this.travelOrigin = travelOrigin;
    this.travelSeatClass = travelSeatClass;
    this.travelSeatNumber = travelSeatNumber;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TrainTravelCardContentBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root is neither attached nor measured against a
    // container's layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TrainTravelCardContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never forwarded to the inflater, so the root is added by hand below. This
    // requires a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.train_travel_card_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TrainTravelCardContentBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Lookups run in the written order, and each failure breaks out with id still set, so only the
    // first missing view is reported. Example: with travel_gate and travel_seatNumber both
    // missing, the five lookups before travel_gate succeed. The gate lookup returns null, and the
    // exception names travel_gate.
    missingId: {
      id = R.id.img;
      // findViewById is generic, so a view with this id but a different class throws
      // ClassCastException at this assignment instead of taking the missing-view path.
      ImageView img = rootView.findViewById(id);
      if (img == null) {
        break missingId;
      }

      id = R.id.travel_amount;
      TextView travelAmount = rootView.findViewById(id);
      if (travelAmount == null) {
        break missingId;
      }

      id = R.id.travel_date;
      TextView travelDate = rootView.findViewById(id);
      if (travelDate == null) {
        break missingId;
      }

      id = R.id.travel_destination;
      TextView travelDestination = rootView.findViewById(id);
      if (travelDestination == null) {
        break missingId;
      }

      id = R.id.travel_gate;
      TextView travelGate = rootView.findViewById(id);
      if (travelGate == null) {
        break missingId;
      }

      id = R.id.travel_name;
      TextView travelName = rootView.findViewById(id);
      if (travelName == null) {
        break missingId;
      }

      id = R.id.travel_number;
      TextView travelNumber = rootView.findViewById(id);
      if (travelNumber == null) {
        break missingId;
      }

      id = R.id.travel_origin;
      TextView travelOrigin = rootView.findViewById(id);
      if (travelOrigin == null) {
        break missingId;
      }

      id = R.id.travel_seatClass;
      TextView travelSeatClass = rootView.findViewById(id);
      if (travelSeatClass == null) {
        break missingId;
      }

      id = R.id.travel_seatNumber;
      TextView travelSeatNumber = rootView.findViewById(id);
      if (travelSeatNumber == null) {
        break missingId;
      }

      // Reached only after all ten lookups found a view. The cast requires the root to be a
      // ConstraintLayout.
      return new TrainTravelCardContentBinding((ConstraintLayout) rootView, img, travelAmount,
          travelDate, travelDestination, travelGate, travelName, travelNumber, travelOrigin,
          travelSeatClass, travelSeatNumber);
    }
    // Converts the integer id left by the break into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown before any holder is built, so callers never receive a partly bound object.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
