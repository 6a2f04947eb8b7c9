/*
 * Keeps typed references to the views of the conversation_filter_popupwindow layout, whose root is
 * a FilterActionBarView. The children form four filter rows, all, cc, me and unread. Each row has
 * a LinearLayout button, an image, a select image and a text view. inflate turns the layout into a
 * view tree and passes the root to bind. bind casts the root first, then finds sixteen children by
 * id row by row, and builds the binding only if every one is present.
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
import androidx.viewbinding.ViewBinding;

import com.android.email.R;
import com.velberia.mail.ui.FilterActionBarView;

public final class ConversationFilterPopupwindowBinding implements ViewBinding {
    /**
     * Returned by getRoot. It is the same object as filterActionView, because bind passes the root
     * for both.
     */
    @NonNull
    private final FilterActionBarView rootView;

    /**
     * Not a separate child: bind sets this to the root view itself, so changes made through it act
     * on the whole popup content.
     */
    @NonNull
    public final FilterActionBarView filterActionView;

    /**
     * This and the following fields repeat one pattern per row (button, image, select image, text)
     * in the order all, cc, me, unread, which matches the lookup order in bind.
     */
    @NonNull
    public final LinearLayout filterAllButton;

    @NonNull
    public final ImageView filterAllImage;

    @NonNull
    public final ImageView filterAllSelect;

    @NonNull
    public final TextView filterAllTxt;

    @NonNull
    public final LinearLayout filterCcButton;

    @NonNull
    public final ImageView filterCcImage;

    @NonNull
    public final ImageView filterCcSelect;

    @NonNull
    public final TextView filterCcTxt;

    @NonNull
    public final LinearLayout filterMeButton;

    @NonNull
    public final ImageView filterMeImage;

    @NonNull
    public final ImageView filterMeSelect;

    @NonNull
    public final TextView filterMeTxt;

    @NonNull
    public final LinearLayout filterUnreadButton;

    @NonNull
    public final ImageView filterUnreadImage;

    @NonNull
    public final ImageView filterUnreadSelect;

    @NonNull
    public final TextView filterUnreadTxt;

    /**
     * Private; bind is the only caller, and it passes the same root object as both rootView and
     * filterActionView.
     */
    private ConversationFilterPopupwindowBinding(@NonNull FilterActionBarView rootView,
            @NonNull FilterActionBarView filterActionView, @NonNull LinearLayout filterAllButton,
            @NonNull ImageView filterAllImage, @NonNull ImageView filterAllSelect,
            @NonNull TextView filterAllTxt, @NonNull LinearLayout filterCcButton,
            @NonNull ImageView filterCcImage, @NonNull ImageView filterCcSelect,
            @NonNull TextView filterCcTxt, @NonNull LinearLayout filterMeButton,
            @NonNull ImageView filterMeImage, @NonNull ImageView filterMeSelect,
            @NonNull TextView filterMeTxt, @NonNull LinearLayout filterUnreadButton,
            @NonNull ImageView filterUnreadImage, @NonNull ImageView filterUnreadSelect,
            @NonNull TextView filterUnreadTxt) {
        this.rootView = rootView;
        this.filterActionView = filterActionView;
        this.filterAllButton = filterAllButton;
        this.filterAllImage = filterAllImage;
        this.filterAllSelect = filterAllSelect;
        this.filterAllTxt = filterAllTxt;
        this.filterCcButton = filterCcButton;
        this.filterCcImage = filterCcImage;
        this.filterCcSelect = filterCcSelect;
        this.filterCcTxt = filterCcTxt;
        this.filterMeButton = filterMeButton;
        this.filterMeImage = filterMeImage;
        this.filterMeSelect = filterMeSelect;
        this.filterMeTxt = filterMeTxt;
        this.filterUnreadButton = filterUnreadButton;
        this.filterUnreadImage = filterUnreadImage;
        this.filterUnreadSelect = filterUnreadSelect;
        this.filterUnreadTxt = filterUnreadTxt;
    }

    @Override
    @NonNull
    public FilterActionBarView getRoot() {
        return rootView;
    }

    @NonNull
    public static ConversationFilterPopupwindowBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root gets no container layout params and stays detached
        // for the caller, for example to put into a popup.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ConversationFilterPopupwindowBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent, when given, is used only to build layout params, since attachToRoot is
        // false. Attaching is done by hand only when asked, so attachToParent true requires a
        // non-null parent.
        View root = inflater.inflate(R.layout.conversation_filter_popupwindow, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ConversationFilterPopupwindowBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // This cast runs before any lookup, so a root of another class fails with
            // ClassCastException before any missing-id check. The same cast is repeated when the
            // binding is built.
            FilterActionBarView filterActionView = (FilterActionBarView) rootView;

            // Sixteen lookups follow in row order, and the first null one ends the block with id
            // still set to it. For example, if filter_cc_select is missing, the all row and the
            // first two cc views are found, the message names filter_cc_select, and the me and
            // unread rows are never searched.
            id = R.id.filter_all_button;
            LinearLayout filterAllButton = rootView.findViewById(id);
            if (filterAllButton == null) {
                break missingId;
            }

            id = R.id.filter_all_image;
            ImageView filterAllImage = rootView.findViewById(id);
            if (filterAllImage == null) {
                break missingId;
            }

            id = R.id.filter_all_select;
            ImageView filterAllSelect = rootView.findViewById(id);
            if (filterAllSelect == null) {
                break missingId;
            }

            id = R.id.filter_all_txt;
            TextView filterAllTxt = rootView.findViewById(id);
            if (filterAllTxt == null) {
                break missingId;
            }

            id = R.id.filter_cc_button;
            LinearLayout filterCcButton = rootView.findViewById(id);
            if (filterCcButton == null) {
                break missingId;
            }

            id = R.id.filter_cc_image;
            ImageView filterCcImage = rootView.findViewById(id);
            if (filterCcImage == null) {
                break missingId;
            }

            id = R.id.filter_cc_select;
            ImageView filterCcSelect = rootView.findViewById(id);
            if (filterCcSelect == null) {
                break missingId;
            }

            id = R.id.filter_cc_txt;
            TextView filterCcTxt = rootView.findViewById(id);
            if (filterCcTxt == null) {
                break missingId;
            }

            id = R.id.filter_me_button;
            LinearLayout filterMeButton = rootView.findViewById(id);
            if (filterMeButton == null) {
                break missingId;
            }

            id = R.id.filter_me_image;
            ImageView filterMeImage = rootView.findViewById(id);
            if (filterMeImage == null) {
                break missingId;
            }

            id = R.id.filter_me_select;
            ImageView filterMeSelect = rootView.findViewById(id);
            if (filterMeSelect == null) {
                break missingId;
            }

            id = R.id.filter_me_txt;
            TextView filterMeTxt = rootView.findViewById(id);
            if (filterMeTxt == null) {
                break missingId;
            }

            id = R.id.filter_unread_button;
            LinearLayout filterUnreadButton = rootView.findViewById(id);
            if (filterUnreadButton == null) {
                break missingId;
            }

            id = R.id.filter_unread_image;
            ImageView filterUnreadImage = rootView.findViewById(id);
            if (filterUnreadImage == null) {
                break missingId;
            }

            id = R.id.filter_unread_select;
            ImageView filterUnreadSelect = rootView.findViewById(id);
            if (filterUnreadSelect == null) {
                break missingId;
            }

            id = R.id.filter_unread_txt;
            TextView filterUnreadTxt = rootView.findViewById(id);
            if (filterUnreadTxt == null) {
                break missingId;
            }

            // The root is cast again for the rootView argument; it is the same object already held
            // in filterActionView.
            return new ConversationFilterPopupwindowBinding((FilterActionBarView) rootView,
                    filterActionView, filterAllButton, filterAllImage, filterAllSelect, filterAllTxt,
                    filterCcButton, filterCcImage, filterCcSelect, filterCcTxt, filterMeButton,
                    filterMeImage, filterMeSelect, filterMeTxt, filterUnreadButton,
                    filterUnreadImage, filterUnreadSelect, filterUnreadTxt);
        }
        // Only reached after a null lookup. getResourceName gives package:type/entry, so the
        // exception reports the first missing id by name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
