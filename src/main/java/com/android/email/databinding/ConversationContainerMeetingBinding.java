/*
 * Holds no view; calling getRoot() always throws UnsupportedOperationException without returning
 * anything.
 */
package com.android.email.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

public final class ConversationContainerMeetingBinding implements ViewBinding {
  @Override
  public View getRoot() {
    throw new UnsupportedOperationException("Stub!");
  }
}
