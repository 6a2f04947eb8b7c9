/*
 * Binds a custom action bar for a save-path screen: a RelativeLayout root with a back image, a
 * save button and a title, all required. Both inflate overloads inflate the bar detached, add it
 * to the parent on request, and call bind. bind finds the three views by ID in order. It fails
 * with a NullPointerException naming the first missing ID; otherwise it builds the binding.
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

public final class SetAttSavePathActionbarBinding implements ViewBinding {

    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ImageView setAttSavePathBack;

    @NonNull
    public final Button setAttSavePathSave;

    @NonNull
    public final TextView setAttSavePathTitle;

    /**
     * Private, so every instance comes from bind, with all three views already verified to exist.
     */
    private SetAttSavePathActionbarBinding(@NonNull RelativeLayout rootView,
            @NonNull ImageView setAttSavePathBack, @NonNull Button setAttSavePathSave,
            @NonNull TextView setAttSavePathTitle) {
        this.rootView = rootView;
        this.setAttSavePathBack = setAttSavePathBack;
        this.setAttSavePathSave = setAttSavePathSave;
        this.setAttSavePathTitle = setAttSavePathTitle;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SetAttSavePathActionbarBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SetAttSavePathActionbarBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Keeps attachToRoot false so the bar's own root is returned; attaching, when requested,
        // happens explicitly afterwards and requires a non-null parent.
        View root = inflater.inflate(R.layout.set_att_save_path_actionbar, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SetAttSavePathActionbarBinding bind(@NonNull View rootView) {
        // Breaks out with the ID of the first required view that is missing.
        int id;
        // Each id assignment precedes its lookup, so the ID reported on failure is the one just
        // searched. For example, if set_att_save_path_save is absent, only the back view has been
        // found, and the message names the save button's ID.
        missingId: {
            id = R.id.set_att_save_path_back;
            ImageView setAttSavePathBack = rootView.findViewById(id);
            if (setAttSavePathBack == null) {
                break missingId;
            }

            id = R.id.set_att_save_path_save;
            Button setAttSavePathSave = rootView.findViewById(id);
            if (setAttSavePathSave == null) {
                break missingId;
            }

            id = R.id.set_att_save_path_title;
            TextView setAttSavePathTitle = rootView.findViewById(id);
            if (setAttSavePathTitle == null) {
                break missingId;
            }

            // The cast requires the root passed to bind to be a RelativeLayout.
            return new SetAttSavePathActionbarBinding((RelativeLayout) rootView, setAttSavePathBack,
                    setAttSavePathSave, setAttSavePathTitle);
        }
        // Resolves the failing ID to its resource name, so the exception message identifies the
        // missing view by name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
