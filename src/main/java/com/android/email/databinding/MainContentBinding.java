/*
 * Binds the main_content layout, whose root is a DrawerLayout exposed both through getRoot and as
 * drawerContainer, with two required FrameLayout children found by ID. inflate builds the layout
 * and passes the root to bind. bind looks up the content pane, casts the root, then looks up the
 * pullout, and throws with the resource name of the first ID not found.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class MainContentBinding implements ViewBinding {
    @NonNull
    private final DrawerLayout rootView;

    public final FrameLayout contentPane;

    public final DrawerLayout drawerContainer;

    public final FrameLayout drawerPullout;

    private MainContentBinding(@NonNull DrawerLayout rootView,
                               @NonNull FrameLayout contentPane,
                               @NonNull DrawerLayout drawerContainer,
                               @NonNull FrameLayout drawerPullout) {
        this.rootView = rootView;
        this.contentPane = contentPane;
        this.drawerContainer = drawerContainer;
        this.drawerPullout = drawerPullout;
    }

    @Override
    @NonNull
    public DrawerLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MainContentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MainContentBinding inflate(@NonNull LayoutInflater inflater,
                                             @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot false keeps the returned view as the DrawerLayout root that bind casts.
        View root = inflater.inflate(R.layout.main_content, parent, false);
        // attachToParent true requires a non-null parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MainContentBinding bind(@NonNull View rootView) {
        // Holds the ID searched most recently, so the failure message below names the missing
        // view.
        int id;
        missingId:
        {
            id = R.id.content_pane;
            FrameLayout contentPane = rootView.findViewById(id);
            if (contentPane == null) {
                break missingId;
            }

            // The cast sits between the two lookups: a missing content_pane is reported before a
            // wrong root type, while a wrong root type is reported before a missing
            // drawer_pullout.
            DrawerLayout drawerContainer = (DrawerLayout) rootView;

            id = R.id.drawer_pullout;
            FrameLayout drawerPullout = rootView.findViewById(id);
            if (drawerPullout == null) {
                break missingId;
            }

            return new MainContentBinding((DrawerLayout) rootView, contentPane, drawerContainer,
                    drawerPullout);
        }
        // Reached only through a break; when every lookup succeeds the method returns above.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
