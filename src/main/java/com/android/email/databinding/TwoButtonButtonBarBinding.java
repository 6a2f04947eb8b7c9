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

    private TwoButtonButtonBarBinding(LinearLayout linearLayout, Button button, Button button2) {
        this.rootView = linearLayout;
        this.cancel = button;
        this.done = button2;
    }

    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }

    public static TwoButtonButtonBarBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * Inflated unattached; when attachToParent is true the view is added to viewGroup afterwards, so viewGroup
     * must then be non-null.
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
        Button button = (Button) view.findViewById(R.id.cancel);
        if (button != null) {
            id = R.id.done;
            Button button2 = (Button) view.findViewById(R.id.done);
            if (button2 != null) {
                return new TwoButtonButtonBarBinding((LinearLayout) view, button, button2);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
