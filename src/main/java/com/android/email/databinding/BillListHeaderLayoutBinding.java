/*
 * Binds the bill list header layout, a LinearLayout root with sixteen required child views: text
 * fields, three RelativeLayout rows, a date area and a divider. Both inflate overloads inflate the
 * layout detached, add it to the parent on request, and delegate to bind. bind resolves the
 * children by ID one at a time in declaration order. It constructs the binding only after all
 * sixteen are found; otherwise it fails with a NullPointerException that names the first missing
 * resource.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class BillListHeaderLayoutBinding implements ViewBinding {

    /**
     * Keeps the root as its concrete LinearLayout type, so getRoot returns it without a cast at
     * the call site.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView bankIcon;

    @NonNull
    public final TextView bankName;

    @NonNull
    public final TextView billCycle;

    @NonNull
    public final TextView billCycleContent;

    @NonNull
    public final RelativeLayout billCycleLayout;

    @NonNull
    public final LinearLayout dateArea;

    @NonNull
    public final TextView dayText;

    /**
     * Typed as a plain View, so the layout may use any view class for this ID and the lookup still
     * succeeds.
     */
    @NonNull
    public final View divider;

    @NonNull
    public final TextView dueDate;

    @NonNull
    public final TextView dueDateContent;

    @NonNull
    public final RelativeLayout dueDateLayout;

    @NonNull
    public final TextView dueText;

    @NonNull
    public final TextView freePeriod;

    @NonNull
    public final TextView freePeriodContent;

    @NonNull
    public final RelativeLayout freePeriodLayout;

    @NonNull
    public final TextView nameCard;

    /**
     * Private, so bind is the only path to an instance and every field it receives is non-null.
     */
    private BillListHeaderLayoutBinding(@NonNull LinearLayout rootView, @NonNull ImageView bankIcon,
            @NonNull TextView bankName, @NonNull TextView billCycle,
            @NonNull TextView billCycleContent, @NonNull RelativeLayout billCycleLayout,
            @NonNull LinearLayout dateArea, @NonNull TextView dayText, @NonNull View divider,
            @NonNull TextView dueDate, @NonNull TextView dueDateContent,
            @NonNull RelativeLayout dueDateLayout, @NonNull TextView dueText,
            @NonNull TextView freePeriod, @NonNull TextView freePeriodContent,
            @NonNull RelativeLayout freePeriodLayout, @NonNull TextView nameCard) {
        this.rootView = rootView;
        this.bankIcon = bankIcon;
        this.bankName = bankName;
        this.billCycle = billCycle;
        this.billCycleContent = billCycleContent;
        this.billCycleLayout = billCycleLayout;
        this.dateArea = dateArea;
        this.dayText = dayText;
        this.divider = divider;
        this.dueDate = dueDate;
        this.dueDateContent = dueDateContent;
        this.dueDateLayout = dueDateLayout;
        this.dueText = dueText;
        this.freePeriod = freePeriod;
        this.freePeriodContent = freePeriodContent;
        this.freePeriodLayout = freePeriodLayout;
        this.nameCard = nameCard;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static BillListHeaderLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // Equivalent to inflating with a null parent and no attachment.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static BillListHeaderLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToRoot false so the layout root, not the parent, is returned. The
        // parent is still supplied so the root's layout params are resolved against it.
        View root = inflater.inflate(R.layout.bill_list_header_layout, parent, false);
        // Callers passing true must also pass a non-null parent, because addView is invoked on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BillListHeaderLayoutBinding bind(@NonNull View rootView) {
        // Breaks out with the ID of the first required view that is missing.
        int id;
        // Setting id before each lookup leaves the failing ID in place when the block is exited
        // early. For example, if due_date is absent, the eight lookups from bank_icon through
        // divider succeed and the thrown message names due_date.
        missingId: {
            id = R.id.bank_icon;
            ImageView bankIcon = rootView.findViewById(id);
            if (bankIcon == null) {
                break missingId;
            }

            id = R.id.bank_name;
            TextView bankName = rootView.findViewById(id);
            if (bankName == null) {
                break missingId;
            }

            id = R.id.bill_cycle;
            TextView billCycle = rootView.findViewById(id);
            if (billCycle == null) {
                break missingId;
            }

            id = R.id.bill_cycle_content;
            TextView billCycleContent = rootView.findViewById(id);
            if (billCycleContent == null) {
                break missingId;
            }

            id = R.id.bill_cycle_layout;
            RelativeLayout billCycleLayout = rootView.findViewById(id);
            if (billCycleLayout == null) {
                break missingId;
            }

            id = R.id.date_area;
            LinearLayout dateArea = rootView.findViewById(id);
            if (dateArea == null) {
                break missingId;
            }

            id = R.id.day_text;
            TextView dayText = rootView.findViewById(id);
            if (dayText == null) {
                break missingId;
            }

            // Any view with this ID satisfies the lookup, since the declared type is View.
            id = R.id.divider;
            View divider = rootView.findViewById(id);
            if (divider == null) {
                break missingId;
            }

            id = R.id.due_date;
            TextView dueDate = rootView.findViewById(id);
            if (dueDate == null) {
                break missingId;
            }

            id = R.id.due_date_content;
            TextView dueDateContent = rootView.findViewById(id);
            if (dueDateContent == null) {
                break missingId;
            }

            id = R.id.due_date_layout;
            RelativeLayout dueDateLayout = rootView.findViewById(id);
            if (dueDateLayout == null) {
                break missingId;
            }

            id = R.id.due_text;
            TextView dueText = rootView.findViewById(id);
            if (dueText == null) {
                break missingId;
            }

            id = R.id.free_period;
            TextView freePeriod = rootView.findViewById(id);
            if (freePeriod == null) {
                break missingId;
            }

            id = R.id.free_period_content;
            TextView freePeriodContent = rootView.findViewById(id);
            if (freePeriodContent == null) {
                break missingId;
            }

            id = R.id.free_period_layout;
            RelativeLayout freePeriodLayout = rootView.findViewById(id);
            if (freePeriodLayout == null) {
                break missingId;
            }

            id = R.id.name_card;
            TextView nameCard = rootView.findViewById(id);
            if (nameCard == null) {
                break missingId;
            }

            // The cast requires the view handed to bind to be a LinearLayout. Any other root type
            // throws ClassCastException here, after every child lookup has passed.
            return new BillListHeaderLayoutBinding((LinearLayout) rootView, bankIcon, bankName,
                    billCycle, billCycleContent, billCycleLayout, dateArea, dayText, divider,
                    dueDate, dueDateContent, dueDateLayout, dueText, freePeriod, freePeriodContent,
                    freePeriodLayout, nameCard);
        }
        // Converts the failing numeric ID into its resource name before building the error
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
