/*
 * Binds the one-panel layout, whose root is a DrawerLayout, to a holder that exposes the content
 * frame and the drawer menu. bind looks up the two children, reuses the root as the drawerLayout
 * field, and throws naming the first child it fails to find.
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
import com.norvavio.multiwindow.main.widget.DrawerContainerView;

public final class FragmentOnePanelBinding implements ViewBinding {
    @NonNull
    public final DrawerLayout drawerLayout;
    @NonNull
    public final FrameLayout drawerContent;
    @NonNull
    public final DrawerContainerView drawerMenu;
    /**
     * This is the same object as drawerLayout, so getRoot and the public field are two names for
     * the root.
     */
    private final DrawerLayout rootView;

    private FragmentOnePanelBinding(DrawerLayout rootView, FrameLayout drawerContent, DrawerLayout drawerLayout,
                                   DrawerContainerView drawerMenu) {
        this.rootView = rootView;
        this.drawerContent = drawerContent;
        this.drawerLayout = drawerLayout;
        this.drawerMenu = drawerMenu;
    }

    @NonNull
    @Override
    public DrawerLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentOnePanelBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static FragmentOnePanelBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean viewFlag) {
        // The parent supplies layout parameters for the root without attaching it; addView
        // attaches it only when viewFlag is true.
        View rootView = layoutInflater.inflate(R.layout.fragment_one_panel, viewGroup, false);
        if (viewFlag) {
            viewGroup.addView(rootView);
        }
        return bind(rootView);
    }

    @NonNull
    public static FragmentOnePanelBinding bind(@NonNull View rootView) {
        // The root cast sits between the two lookups. A root that is not a DrawerLayout throws
        // ClassCastException only after drawer_content has been found. If drawer_content is
        // missing, the cast never runs and the exception names drawer_content.
        int id = R.id.drawer_content;
        FrameLayout drawerContent = rootView.findViewById(R.id.drawer_content);
        if (drawerContent != null) {
            // The root view itself is the drawer layout
            DrawerLayout drawerLayout = (DrawerLayout) rootView;
            id = R.id.drawer_menu;
            DrawerContainerView drawerMenu = rootView.findViewById(R.id.drawer_menu);
            if (drawerMenu != null) {
                return new FragmentOnePanelBinding(drawerLayout, drawerContent,
                        drawerLayout, drawerMenu);
            }
        }
        String id2 = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(id2));
    }
}
