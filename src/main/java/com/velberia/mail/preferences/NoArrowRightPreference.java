/*
 * A preference row that hides its right arrow each time it is bound: after the superclass binds
 * the row, it looks up the view with id arrow_right and detaches it from the group that holds it.
 * Each step is skipped when the view or its parent is absent.
 */
package com.velberia.mail.preferences;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.android.email.R;

import java.util.Optional;

public class NoArrowRightPreference extends Preference {
  public NoArrowRightPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  private static void removeViewFromGroup(View view, ViewGroup group) {
    group.removeView(view);
  }

  private static void removeFromParent(View view, View parentView) {
    // From onBindViewHolder both arguments are the same arrow view, so the arrow is removed from
    // its own parent group; a null parent leaves the view where it is.
    Optional.ofNullable((ViewGroup) parentView.getParent()).ifPresent(group -> removeViewFromGroup(view, group));
  }

  @Override
  public void onBindViewHolder(PreferenceViewHolder holder) {
    super.onBindViewHolder(holder);
    View view = holder.findViewById(R.id.arrow_right);
    Optional.ofNullable(view).ifPresent(view1 -> removeFromParent(view,view1));
  }
}
