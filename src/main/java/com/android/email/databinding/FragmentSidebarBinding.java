/*
 * Binds the sidebar layout to a holder under a ConstraintLayout root. The holder has the header
 * text views, the avatar and arrow images, a divider, the title container and an
 * AnimatedExpandableListView. bind resolves ten children in a fixed order, building the holder
 * only when all of them exist and otherwise throwing with the name of the first absent view.
 * Unlike the other ids, the list is found through the framework id android.R.id.list and not the
 * app's R class.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;
import com.velberia.mail.widget.AnimatedExpandableListView;

public final class FragmentSidebarBinding implements ViewBinding {
    @NonNull
    public final TextView appName;
    @NonNull
    public final ImageView arrowRight;
    @NonNull
    public final TextView arrowRightText;
    @NonNull
    public final ImageView avatar;
    @NonNull
    public final TextView currentAccount;
    @NonNull
    public final ImageView dividerLine;
    @NonNull
    public final AnimatedExpandableListView list;
    @NonNull
    public final TextView subtitle;
    @NonNull
    public final TextView title;
    @NonNull
    public final LinearLayout titleContainer;
    private final ConstraintLayout rootView;

    private FragmentSidebarBinding(ConstraintLayout rootView, TextView appName, ImageView arrowRight,
                                  TextView arrowRightText, ImageView avatar, TextView currentAccount,
                                  ImageView dividerLine, AnimatedExpandableListView list, TextView subtitle,
                                  TextView title, LinearLayout titleContainer) {
        this.rootView = rootView;
        this.appName = appName;
        this.arrowRight = arrowRight;
        this.arrowRightText = arrowRightText;
        this.avatar = avatar;
        this.currentAccount = currentAccount;
        this.dividerLine = dividerLine;
        this.list = list;
        this.subtitle = subtitle;
        this.title = title;
        this.titleContainer = titleContainer;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentSidebarBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static FragmentSidebarBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean viewFlag) {
        // The parent supplies layout parameters for the root without attaching it; the explicit
        // addView attaches it only when viewFlag is true.
        View rootView = layoutInflater.inflate(R.layout.fragment_sidebar, viewGroup, false);
        if (viewFlag) {
            viewGroup.addView(rootView);
        }
        return bind(rootView);
    }

    @NonNull
    public static FragmentSidebarBinding bind(@NonNull View rootView) {
        // id tracks the lookup in progress. For example, with avatar missing, appName, arrowRight
        // and arrowRightText have been found, id holds R.id.avatar, and the remaining six lookups
        // are skipped.
        int id = R.id.appName;
        TextView appName = rootView.findViewById(R.id.appName);
        if (appName != null) {
            id = R.id.arrowRight;
            ImageView arrowRight = rootView.findViewById(R.id.arrowRight);
            if (arrowRight != null) {
                id = R.id.arrowRightText;
                TextView arrowRightText = rootView.findViewById(R.id.arrowRightText);
                if (arrowRightText != null) {
                    id = R.id.avatar;
                    ImageView avatar = rootView.findViewById(R.id.avatar);
                    if (avatar != null) {
                        id = R.id.currentAccount;
                        TextView currentAccount = rootView.findViewById(R.id.currentAccount);
                        if (currentAccount != null) {
                            id = R.id.dividerLine;
                            ImageView dividerLine = rootView.findViewById(R.id.dividerLine);
                            if (dividerLine != null) {
                                // The list uses the platform id, so the layout must declare it as
                                // @android:id/list. On failure, getResourceName returns a name in
                                // the android package instead of the app's.
                                id = android.R.id.list;
                                // The generic findViewById result is cast by this assignment. A
                                // view with this id that is not an AnimatedExpandableListView
                                // throws ClassCastException, not the missing-view exception.
                                AnimatedExpandableListView list = rootView.findViewById(android.R.id.list);
                                if (list != null) {
                                    id = R.id.subtitle;
                                    TextView subtitle = rootView.findViewById(R.id.subtitle);
                                    if (subtitle != null) {
                                        id = R.id.title;
                                        TextView title = rootView.findViewById(R.id.title);
                                        if (title != null) {
                                            id = R.id.title_container;
                                            LinearLayout titleContainer = rootView.findViewById(R.id.title_container);
                                            if (titleContainer != null) {
                                                // The root must be a ConstraintLayout, or this cast
                                                // throws ClassCastException.
                                                return new FragmentSidebarBinding((ConstraintLayout) rootView, appName,
                                                        arrowRight, arrowRightText, avatar, currentAccount, dividerLine,
                                                        list, subtitle, title, titleContainer);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Runs only when one of the ten lookups returned null; the recorded id is resolved to its
        // full name and thrown as a NullPointerException.
        String id2 = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(id2));
    }
}
