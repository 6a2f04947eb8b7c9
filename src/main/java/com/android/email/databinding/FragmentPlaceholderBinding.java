/*
 * Binds the placeholder layout, a ConstraintLayout holding two constraint Groups, a progress
 * indicator and three text views, to a typed holder. bind resolves the six children in order and
 * throws naming the first one missing. Both inflate overloads go through bind.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;
import com.norvavio.mail.appcompat.app.WpsProgressBar;

public final class FragmentPlaceholderBinding implements ViewBinding {
    /**
     * Groups are ConstraintLayout helper views found by id like any other child. Setting
     * visibility on a Group applies it to the views it references in the layout.
     */
    @NonNull
    public final Group groupRestartSync;
    @NonNull
    public final Group groupWaitSync;
    @NonNull
    public final WpsProgressBar progress;
    @NonNull
    public final TextView syncRestartMessage;
    @NonNull
    public final TextView syncRestartText;
    @NonNull
    public final TextView waitForSyncTitle;
    private final ConstraintLayout rootView;

    private FragmentPlaceholderBinding(ConstraintLayout rootView, Group groupRestartSync, Group groupWaitSync,
                                      WpsProgressBar progress, TextView syncRestartMessage, TextView syncRestartText,
                                      TextView waitForSyncTitle) {
        this.rootView = rootView;
        this.groupRestartSync = groupRestartSync;
        this.groupWaitSync = groupWaitSync;
        this.progress = progress;
        this.syncRestartMessage = syncRestartMessage;
        this.syncRestartText = syncRestartText;
        this.waitForSyncTitle = waitForSyncTitle;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentPlaceholderBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static FragmentPlaceholderBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean viewFlag) {
        // The parent provides layout parameters without attaching; addView attaches the root only
        // when viewFlag is true.
        View rootView = layoutInflater.inflate(R.layout.fragment_placeholder, viewGroup, false);
        if (viewFlag) {
            viewGroup.addView(rootView);
        }
        return bind(rootView);
    }

    @NonNull
    public static FragmentPlaceholderBinding bind(@NonNull View rootView) {
        // id is set just before each lookup. For example, if progress is missing, the two groups
        // have already been found, id holds R.id.progress, and the message names progress while
        // the three text views are never looked up.
        int id = R.id.group_restart_sync;
        Group groupRestartSync = rootView.findViewById(R.id.group_restart_sync);
        if (groupRestartSync != null) {
            id = R.id.group_wait_sync;
            Group groupWaitSync = rootView.findViewById(R.id.group_wait_sync);
            if (groupWaitSync != null) {
                id = R.id.progress;
                WpsProgressBar progress = rootView.findViewById(R.id.progress);
                if (progress != null) {
                    id = R.id.sync_restart_message;
                    TextView syncRestartMessage = rootView.findViewById(R.id.sync_restart_message);
                    if (syncRestartMessage != null) {
                        id = R.id.sync_restart_text;
                        TextView syncRestartText = rootView.findViewById(R.id.sync_restart_text);
                        if (syncRestartText != null) {
                            id = R.id.wait_for_sync_title;
                            TextView waitForSyncTitle = rootView.findViewById(R.id.wait_for_sync_title);
                            if (waitForSyncTitle != null) {
                                // The root must be a ConstraintLayout; otherwise this cast throws
                                // ClassCastException.
                                return new FragmentPlaceholderBinding((ConstraintLayout) rootView, groupRestartSync,
                                        groupWaitSync, progress, syncRestartMessage, syncRestartText, waitForSyncTitle);
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the last recorded id into a full entry name for the
        // NullPointerException message.
        String id2 = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(id2));
    }
}
