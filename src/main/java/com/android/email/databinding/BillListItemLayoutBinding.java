/*
 * Binds one row of the bill list: a RelativeLayout root holding four required TextViews. Both
 * inflate overloads inflate the row detached, attach it to the parent only when asked, and then
 * call bind. bind checks each TextView by ID in turn. It throws a NullPointerException naming the
 * first one not found; otherwise it returns a binding holding all four.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class BillListItemLayoutBinding implements ViewBinding {

    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final TextView billCycle;

    @NonNull
    public final TextView month;

    @NonNull
    public final TextView newBalance;

    @NonNull
    public final TextView year;

    /**
     * Private, so only bind creates instances, after confirming that all four views exist.
     */
    private BillListItemLayoutBinding(@NonNull RelativeLayout rootView,
            @NonNull TextView billCycle, @NonNull TextView month, @NonNull TextView newBalance,
            @NonNull TextView year) {
        this.rootView = rootView;
        this.billCycle = billCycle;
        this.month = month;
        this.newBalance = newBalance;
        this.year = year;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static BillListItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static BillListItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so the row root is returned; the parent only supplies context
        // for resolving layout params.
        View root = inflater.inflate(R.layout.bill_list_item_layout, parent, false);
        // A true attachToParent with a null parent would fail at addView, so a non-null parent is
        // required in that case.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BillListItemLayoutBinding bind(@NonNull View rootView) {
        // Breaks out with the ID of the first required view that is missing.
        int id;
        // Because id is set before each lookup, an early exit leaves it on the failing ID. For
        // example, if new_balance is absent, bill_cycle and month are found and the message names
        // new_balance.
        missingId: {
            id = R.id.bill_cycle;
            TextView billCycle = rootView.findViewById(id);
            if (billCycle == null) {
                break missingId;
            }

            id = R.id.month;
            TextView month = rootView.findViewById(id);
            if (month == null) {
                break missingId;
            }

            id = R.id.new_balance;
            TextView newBalance = rootView.findViewById(id);
            if (newBalance == null) {
                break missingId;
            }

            id = R.id.year;
            TextView year = rootView.findViewById(id);
            if (year == null) {
                break missingId;
            }

            // The root passed to bind must be a RelativeLayout; the cast throws ClassCastException
            // for any other type.
            return new BillListItemLayoutBinding((RelativeLayout) rootView, billCycle, month,
                    newBalance, year);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
