/*
 * Binds the wait_for_sync layout, rooted in a FrameLayout, to a holder. The holder exposes title
 * and content text, a progress bar, three linear containers and restart text. inflate creates the
 * view tree and passes its root to bind. bind searches for seven ids in a fixed order and throws
 * with the resource name of the first missing one. Fields are final and set only once, by the
 * private constructor.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;
import com.norvavio.mail.appcompat.app.WpsProgressBar;

public final class WaitForSyncBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView content;

  /**
   * bind assigns the lookup result to this type, so the view with id progress must be a
   * WpsProgressBar or a subclass, or a ClassCastException follows.
   */
  @NonNull
  public final WpsProgressBar progress;

  @NonNull
  public final LinearLayout syncLayout;

  @NonNull
  public final LinearLayout syncNow;

  @NonNull
  public final LinearLayout syncRestart;

  @NonNull
  public final TextView syncRestartText;

  @NonNull
  public final TextView waitForSyncTitle;

  private WaitForSyncBinding(@NonNull FrameLayout rootView, @NonNull TextView content,
      @NonNull WpsProgressBar progress, @NonNull LinearLayout syncLayout,
      @NonNull LinearLayout syncNow, @NonNull LinearLayout syncRestart,
      @NonNull TextView syncRestartText, @NonNull TextView waitForSyncTitle) {
    this.rootView = rootView;
    this.content = content;
    this.progress = progress;
    this.syncLayout = syncLayout;
    this.syncNow = syncNow;
    this.syncRestart = syncRestart;
    this.syncRestartText = syncRestartText;
    this.waitForSyncTitle = waitForSyncTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WaitForSyncBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and no attachment; the root keeps no container-specific layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WaitForSyncBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so parent only informs layout parameters; attaching then requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.wait_for_sync, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WaitForSyncBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Example: a layout lacking sync_restart_text lets content, progress, sync_layout, sync_now
    // and sync_restart resolve, then breaks with id equal to R.id.sync_restart_text.
    missingId: {
      id = R.id.content;
      TextView content = rootView.findViewById(id);
      if (content == null) {
        break missingId;
      }

      id = R.id.progress;
      WpsProgressBar progress = rootView.findViewById(id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.sync_layout;
      LinearLayout syncLayout = rootView.findViewById(id);
      if (syncLayout == null) {
        break missingId;
      }

      id = R.id.sync_now;
      LinearLayout syncNow = rootView.findViewById(id);
      if (syncNow == null) {
        break missingId;
      }

      id = R.id.sync_restart;
      LinearLayout syncRestart = rootView.findViewById(id);
      if (syncRestart == null) {
        break missingId;
      }

      id = R.id.sync_restart_text;
      TextView syncRestartText = rootView.findViewById(id);
      if (syncRestartText == null) {
        break missingId;
      }

      id = R.id.wait_for_sync_title;
      TextView waitForSyncTitle = rootView.findViewById(id);
      if (waitForSyncTitle == null) {
        break missingId;
      }

      // Reached only after all seven lookups succeed. The cast requires a FrameLayout root.
      return new WaitForSyncBinding((FrameLayout) rootView, content, progress, syncLayout, syncNow,
          syncRestart, syncRestartText, waitForSyncTitle);
    }
    // The name of the failing id, not its integer value, goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
