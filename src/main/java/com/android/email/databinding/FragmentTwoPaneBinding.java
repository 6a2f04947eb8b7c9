/*
 * Holds typed references to the two-pane layout's root and its two FrameLayout panes, so callers
 * look them up by ID only once. Either inflate overload builds the view tree and passes it to
 * bind. bind checks each required child in turn and throws on the first one it cannot find. bind
 * can also be called directly on a tree that was inflated elsewhere, with the same checks.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class FragmentTwoPaneBinding implements ViewBinding {
    private final com.norvavio.multiwindow.j18.SplitLayoutCustom rootView;

    public final FrameLayout miuixContent;

    public final FrameLayout miuixNavigation;

    /**
     * This is the same object as rootView. The root itself is the split layout, so bind casts the
     * root instead of searching for it.
     */
    public final com.norvavio.multiwindow.j18.SplitLayoutCustom splitLayout;

    private FragmentTwoPaneBinding(com.norvavio.multiwindow.j18.SplitLayoutCustom rootView, FrameLayout
        miuixContent, FrameLayout miuixNavigation, com.norvavio.multiwindow.j18.SplitLayoutCustom splitLayout) {
        this.rootView = rootView;
        this.miuixContent = miuixContent;
        this.miuixNavigation = miuixNavigation;
        this.splitLayout = splitLayout;
    }

    @Override
    public com.norvavio.multiwindow.j18.SplitLayoutCustom getRoot() {
        return rootView;
    }

    public static FragmentTwoPaneBinding inflate(LayoutInflater inflater) {
        // A null parent means the root gets no layout params from a container and is left
        // unattached, which is why attachToParent must be false here.
        return inflate(inflater, null, false);
    }

    public static FragmentTwoPaneBinding inflate(LayoutInflater inflater, ViewGroup parent,
        boolean attachToParent) {
        // attachToRoot is false so the parent only supplies layout params and inflate returns the
        // new root, not the parent. Attaching is done separately below.
        View root = inflater.inflate(R.layout.fragment_two_pane, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentTwoPaneBinding bind(View rootView) {
        int id;
        // The label lets each failed lookup jump to the error path while id still holds the ID
        // that was being searched for. If content and navigation are both absent, the message
        // names content, because it is checked first.
        missingId:
        {
            id = R.id.miuix_content;
            FrameLayout miuixContent = rootView.findViewById(id);
            if (miuixContent == null) {
                break missingId;
            }

            id = R.id.miuix_navigation;
            FrameLayout miuixNavigation = rootView.findViewById(id);
            if (miuixNavigation == null) {
                break missingId;
            }

            // A root of any other type fails this cast with ClassCastException, after both panes
            // were already found.
            com.norvavio.multiwindow.j18.SplitLayoutCustom splitLayout = (com.norvavio.multiwindow.j18.SplitLayoutCustom) rootView;

            return new FragmentTwoPaneBinding((com.norvavio.multiwindow.j18.SplitLayoutCustom) rootView,
                miuixContent, miuixNavigation, splitLayout);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
