/*
 * Wraps the welcome layout: a ConstraintLayout root with one required TextView. bind finds that
 * TextView by ID, after either inflate overload has built the tree.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class FragmentWelcomeBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    public final TextView tvWelcome;

    private FragmentWelcomeBinding(ConstraintLayout rootView, TextView tvWelcome) {
        this.rootView = rootView;
        this.tvWelcome = tvWelcome;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static FragmentWelcomeBinding inflate(LayoutInflater inflater) {
        // With no parent, the root gets no layout params from a container and stays detached until
        // the caller adds it somewhere.
        return inflate(inflater, null, false);
    }

    public static FragmentWelcomeBinding inflate(LayoutInflater inflater, ViewGroup parent,
        boolean attachToParent) {
        // Inflating with attachToRoot false keeps the return value as the new root rather than the
        // parent, which is the view bind expects.
        View root = inflater.inflate(R.layout.fragment_welcome, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentWelcomeBinding bind(View rootView) {
        int id;
        // There is only one lookup, so the error path always reports the welcome text's ID. A root
        // that is not a ConstraintLayout fails on the cast with ClassCastException instead.
        missingId:
        {
            id = R.id.tv_welcome;
            TextView tvWelcome = rootView.findViewById(id);
            if (tvWelcome == null) {
                break missingId;
            }

            return new FragmentWelcomeBinding((ConstraintLayout) rootView, tvWelcome);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
