package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

import com.android.email.R;

/**
 * Binds the cancel and done buttons of two_button_button_bar; both are required.
 */
public final class TwoButtonButtonBarBinding implements ViewBinding {
    public final Button cancel;
    public final Button done;
    private final LinearLayout rootView;

    private TwoButtonButtonBarBinding(LinearLayout rootView, Button cancel, Button done) {
        this.rootView = rootView;
        this.cancel = cancel;
        this.done = done;
    }

    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }

    public static TwoButtonButtonBarBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * Inflated unattached; when attachToParent is true the view is added to viewGroup afterwards,
     * so viewGroup must then be non-null.
     */
    public static TwoButtonButtonBarBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View root = layoutInflater.inflate(R.layout.two_button_button_bar, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    public static TwoButtonButtonBarBinding bind(View view) {
        // id holds the id currently searched, cancel first and then done, so the error names
        // whichever is missing first.
        int id = R.id.cancel;
        Button cancel = (Button) view.findViewById(R.id.cancel);
        if (cancel != null) {
            id = R.id.done;
            Button done = (Button) view.findViewById(R.id.done);
            if (done != null) {
                return new TwoButtonButtonBarBinding((LinearLayout) view, cancel, done);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
