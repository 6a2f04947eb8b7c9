/*
 * Binds the calendar_remind_pick_date_view layout, a LinearLayout root holding a miuix
 * DateTimePicker and a TextView. Both inflate overloads end in bind. bind resolves the picker and
 * then the text view by id, and returns a binding only if both exist.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

import miuix.pickerwidget.widget.DateTimePicker;

/**
 * Binding class of View : calendar_remind_pick_date_view
 */
public final class CalendarRemindPickDateViewBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final DateTimePicker datetimePicker;
    @NonNull
    public final TextView legacyTitle;

    private CalendarRemindPickDateViewBinding(@NonNull LinearLayout rootView,
            @NonNull DateTimePicker datetimePicker, @NonNull TextView legacyTitle) {
        this.rootView = rootView;
        this.datetimePicker = datetimePicker;
        this.legacyTitle = legacyTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CalendarRemindPickDateViewBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is used, so the root gets no parent-derived layout params and stays
        // unattached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CalendarRemindPickDateViewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the returned view the LinearLayout root that bind casts; parent
        // still supplies layout params.
        View root = inflater.inflate(R.layout.calendar_remind_pick_date_view, parent, false);
        if (attachToParent) {
            // Throws NullPointerException if parent is null while attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CalendarRemindPickDateViewBinding bind(@NonNull View rootView) {
        int id;
        // If the picker is missing, id still holds datetime_picker when the break exits, so the
        // message names it; legacy_title is checked only once the picker is found.
        missingId: {
            id = R.id.datetime_picker;
            DateTimePicker datetimePicker = rootView.findViewById(id);
            if (datetimePicker == null) {
                break missingId;
            }

            id = R.id.legacy_title;
            TextView legacyTitle = rootView.findViewById(id);
            if (legacyTitle == null) {
                break missingId;
            }

            return new CalendarRemindPickDateViewBinding((LinearLayout) rootView, datetimePicker,
                    legacyTitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
