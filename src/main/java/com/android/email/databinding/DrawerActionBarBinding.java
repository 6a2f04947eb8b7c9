/*
 * Holds typed references to the views of the drawer_action_bar layout so callers do not repeat
 * lookups. Callers get an instance either from an inflate overload, which builds the layout and
 * passes its root to bind, or by calling bind on a root that is already inflated. bind looks up
 * each required child by ID and throws if any is absent, so a binding that is returned has every
 * field set. The root view and the drawerActionBar field are the same RelativeLayout object.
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
import com.velberia.mail.ui.AlphaImageView;
import com.velberia.mail.ui.DrawerFragmentLayout;

public final class DrawerActionBarBinding implements ViewBinding {
    /**
     * Root of the inflated layout, returned by getRoot; bind casts the root to RelativeLayout, so
     * a root of any other type fails with ClassCastException.
     */
    @NonNull
    private final RelativeLayout rootView;

    public final ImageView actionbarBackImgBtn;

    public final TextView actionbarDomain;

    /**
     * Not looked up by ID: bind stores the root view itself here, so this field and getRoot return
     * the same object.
     */
    public final RelativeLayout drawerActionBar;

    public final TextView drawerActionBarTittle;

    public final AlphaImageView expandClickAreaImgSetting;

    public final DrawerFragmentLayout turnToAccountListLayout;

    private DrawerActionBarBinding(@NonNull RelativeLayout rootView,
                                   @NonNull ImageView actionbarBackImgBtn, @NonNull TextView actionbarDomain,
                                   @NonNull RelativeLayout drawerActionBar,
                                   @NonNull TextView drawerActionBarTittle,
                                   @NonNull AlphaImageView expandClickAreaImgSetting,
                                   @NonNull DrawerFragmentLayout turnToAccountListLayout) {
        this.rootView = rootView;
        this.actionbarBackImgBtn = actionbarBackImgBtn;
        this.actionbarDomain = actionbarDomain;
        this.drawerActionBar = drawerActionBar;
        this.drawerActionBarTittle = drawerActionBarTittle;
        this.expandClickAreaImgSetting = expandClickAreaImgSetting;
        this.turnToAccountListLayout = turnToAccountListLayout;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DrawerActionBarBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent and no attachment, so the root gets no layout params from a parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DrawerActionBarBinding inflate(@NonNull LayoutInflater inflater,
                                                 @Nullable ViewGroup parent, boolean attachToParent) {
        // Passes false even when attaching, so that inflate returns the layout root rather than
        // the parent, which bind needs; when a parent is given it is still used to create layout
        // params for the root.
        View root = inflater.inflate(R.layout.drawer_action_bar, parent, false);
        // Precondition: parent must be non-null whenever attachToParent is true, otherwise addView
        // throws NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DrawerActionBarBinding bind(@NonNull View rootView) {
        // id always holds the ID looked up last, so after a break the error below names the view
        // that was missing.
        int id;
        // Lookups run in a fixed order and the first missing view breaks out of this block; e.g.
        // if actionbar_back_img_btn is found but actionbar_domain is not, id holds
        // R.id.actionbar_domain when the exception is built.
        missingId:
        {
            id = R.id.actionbar_back_img_btn;
            ImageView actionbarBackImgBtn = rootView.findViewById(id);
            if (actionbarBackImgBtn == null) {
                break missingId;
            }
            id = R.id.actionbar_domain;
            TextView actionbarDomain = rootView.findViewById(id);
            if (actionbarDomain == null) {
                break missingId;
            }
            // Taken from the root rather than by ID; this cast runs after the first two lookups,
            // so a wrong root type surfaces only if both of those views were found.
            RelativeLayout drawerActionBar = (RelativeLayout) rootView;
            id = R.id.drawer_action_bar_tittle;
            TextView drawerActionBarTittle = rootView.findViewById(id);
            if (drawerActionBarTittle == null) {
                break missingId;
            }
            id = R.id.expand_click_area_img_setting;
            AlphaImageView expandClickAreaImgSetting = rootView.findViewById(id);
            if (expandClickAreaImgSetting == null) {
                break missingId;
            }
            id = R.id.turn_to_account_list_layout;
            DrawerFragmentLayout turnToAccountListLayout = rootView.findViewById(id);
            if (turnToAccountListLayout == null) {
                break missingId;
            }
            return new DrawerActionBarBinding((RelativeLayout) rootView, actionbarBackImgBtn,
                    actionbarDomain, drawerActionBar, drawerActionBarTittle,
                    expandClickAreaImgSetting, turnToAccountListLayout);
        }
        // Turns the numeric ID into its resource name, so the message is readable.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
