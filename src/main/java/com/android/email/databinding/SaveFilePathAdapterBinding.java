/*
 * Binds one row of a file list: a RelativeLayout root with a date label, a name label and a type
 * icon, all required. Both inflate overloads inflate the row detached, attach it to the parent
 * only if asked, and call bind. bind looks up the three children in order. It throws a
 * NullPointerException naming the first missing ID; otherwise it returns a binding with all three
 * views.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class SaveFilePathAdapterBinding implements ViewBinding {

    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final TextView fileDate;

    @NonNull
    public final TextView fileName;

    @NonNull
    public final ImageView fileType;

    /**
     * Private, so only bind creates instances, after confirming that all three views exist.
     */
    private SaveFilePathAdapterBinding(@NonNull RelativeLayout rootView,
            @NonNull TextView fileDate, @NonNull TextView fileName, @NonNull ImageView fileType) {
        this.rootView = rootView;
        this.fileDate = fileDate;
        this.fileName = fileName;
        this.fileType = fileType;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SaveFilePathAdapterBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SaveFilePathAdapterBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the returned view is the row root; the parent is used only to
        // resolve layout params.
        View root = inflater.inflate(R.layout.save_file_path_adapter, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SaveFilePathAdapterBinding bind(@NonNull View rootView) {
        // Breaks out with the ID of the first required view that is missing.
        int id;
        // id tracks the lookup in progress, so an early exit leaves it on the missing ID. For
        // example, if file_type is absent, file_date and file_name are found and the message names
        // file_type.
        missingId: {
            id = R.id.file_date;
            TextView fileDate = rootView.findViewById(id);
            if (fileDate == null) {
                break missingId;
            }

            id = R.id.file_name;
            TextView fileName = rootView.findViewById(id);
            if (fileName == null) {
                break missingId;
            }

            id = R.id.file_type;
            ImageView fileType = rootView.findViewById(id);
            if (fileType == null) {
                break missingId;
            }

            // Requires the view passed to bind to be a RelativeLayout, or the cast throws
            // ClassCastException.
            return new SaveFilePathAdapterBinding((RelativeLayout) rootView, fileDate, fileName,
                    fileType);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
