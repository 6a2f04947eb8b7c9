/*
 * Gives typed access to the thirteen child views of the bank card list layout, whose root is a
 * FrameLayout. Both inflate overloads inflate the layout without attaching it, add it to the
 * parent if asked, then pass the root to bind. bind looks up each child by ID in a fixed order and
 * builds the binding only when every lookup succeeds. Otherwise it throws a NullPointerException
 * naming the first absent ID, so callers get either a fully populated binding or none.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class BankCardListLayoutBinding implements ViewBinding {

    /**
     * Holds the inflated layout root as its concrete FrameLayout type, so getRoot can narrow the
     * ViewBinding return type without a cast at the call site.
     */
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ListView bankCardList;

    @NonNull
    public final TextView billDescription;

    @NonNull
    public final LinearLayout checkLayout;

    @NonNull
    public final ImageView checkProtocol;

    @NonNull
    public final Button importButton;

    @NonNull
    public final LinearLayout noBillArea;

    @NonNull
    public final ImageView noBillArrow;

    @NonNull
    public final ImageView noBillPic;

    @NonNull
    public final LinearLayout parseBillArea;

    @NonNull
    public final ImageView parseBillPic;

    @NonNull
    public final ConstraintLayout plsParseBillArea;

    @NonNull
    public final ImageView plsParseBillPic;

    @NonNull
    public final TextView protocolText;

    /**
     * Private, so instances come only from bind, which passes only views it has already found in
     * the hierarchy.
     */
    private BankCardListLayoutBinding(@NonNull FrameLayout rootView, @NonNull ListView bankCardList,
            @NonNull TextView billDescription, @NonNull LinearLayout checkLayout,
            @NonNull ImageView checkProtocol, @NonNull Button importButton,
            @NonNull LinearLayout noBillArea, @NonNull ImageView noBillArrow,
            @NonNull ImageView noBillPic, @NonNull LinearLayout parseBillArea,
            @NonNull ImageView parseBillPic, @NonNull ConstraintLayout plsParseBillArea,
            @NonNull ImageView plsParseBillPic, @NonNull TextView protocolText) {
        this.rootView = rootView;
        this.bankCardList = bankCardList;
        this.billDescription = billDescription;
        this.checkLayout = checkLayout;
        this.checkProtocol = checkProtocol;
        this.importButton = importButton;
        this.noBillArea = noBillArea;
        this.noBillArrow = noBillArrow;
        this.noBillPic = noBillPic;
        this.parseBillArea = parseBillArea;
        this.parseBillPic = parseBillPic;
        this.plsParseBillArea = plsParseBillArea;
        this.plsParseBillPic = plsParseBillPic;
        this.protocolText = protocolText;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static BankCardListLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes no parent, so the root is neither attached nor given layout params resolved
        // against a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static BankCardListLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here, because a true value would make the inflater return
        // the parent instead of the layout root. Passing parent still lets the root's layout
        // params be resolved against it.
        View root = inflater.inflate(R.layout.bank_card_list_layout, parent, false);
        // A true attachToParent requires a non-null parent, since addView is then called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BankCardListLayoutBinding bind(@NonNull View rootView) {
        // Breaks out with the ID of the first required view that is missing.
        int id;
        // id is assigned before each findViewById, so after an early break it still names the
        // lookup that failed. For example, if only protocol_text is absent, the twelve earlier
        // lookups succeed and the message names protocol_text.
        missingId: {
            id = R.id.bank_card_list;
            ListView bankCardList = rootView.findViewById(id);
            if (bankCardList == null) {
                break missingId;
            }

            id = R.id.bill_description;
            TextView billDescription = rootView.findViewById(id);
            if (billDescription == null) {
                break missingId;
            }

            id = R.id.check_layout;
            LinearLayout checkLayout = rootView.findViewById(id);
            if (checkLayout == null) {
                break missingId;
            }

            id = R.id.check_protocol;
            ImageView checkProtocol = rootView.findViewById(id);
            if (checkProtocol == null) {
                break missingId;
            }

            id = R.id.import_button;
            Button importButton = rootView.findViewById(id);
            if (importButton == null) {
                break missingId;
            }

            id = R.id.no_bill_area;
            LinearLayout noBillArea = rootView.findViewById(id);
            if (noBillArea == null) {
                break missingId;
            }

            id = R.id.no_bill_arrow;
            ImageView noBillArrow = rootView.findViewById(id);
            if (noBillArrow == null) {
                break missingId;
            }

            id = R.id.no_bill_pic;
            ImageView noBillPic = rootView.findViewById(id);
            if (noBillPic == null) {
                break missingId;
            }

            id = R.id.parse_bill_area;
            LinearLayout parseBillArea = rootView.findViewById(id);
            if (parseBillArea == null) {
                break missingId;
            }

            id = R.id.parse_bill_pic;
            ImageView parseBillPic = rootView.findViewById(id);
            if (parseBillPic == null) {
                break missingId;
            }

            id = R.id.pls_parse_bill_area;
            ConstraintLayout plsParseBillArea = rootView.findViewById(id);
            if (plsParseBillArea == null) {
                break missingId;
            }

            id = R.id.pls_parse_bill_pic;
            ImageView plsParseBillPic = rootView.findViewById(id);
            if (plsParseBillPic == null) {
                break missingId;
            }

            id = R.id.protocol_text;
            TextView protocolText = rootView.findViewById(id);
            if (protocolText == null) {
                break missingId;
            }

            // Reached only when all thirteen lookups found a view. The cast requires the root
            // passed to bind to be a FrameLayout and throws ClassCastException otherwise.
            return new BankCardListLayoutBinding((FrameLayout) rootView, bankCardList,
                    billDescription, checkLayout, checkProtocol, importButton, noBillArea,
                    noBillArrow, noBillPic, parseBillArea, parseBillPic, plsParseBillArea,
                    plsParseBillPic, protocolText);
        }
        // getResourceName turns the numeric ID into its full resource name, so the message shows a
        // readable name rather than a number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
