/*
 * Binds the bank_card_detail_layout layout, whose root is a FrameLayout, to one required ListView
 * field. inflate adds the root to the parent itself when asked and then calls bind, which throws a
 * NullPointerException naming bill_list if that view is absent.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class BankCardDetailLayoutBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ListView billList;

    private BankCardDetailLayoutBinding(@NonNull FrameLayout rootView, @NonNull ListView billList) {
        this.rootView = rootView;
        this.billList = billList;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static BankCardDetailLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static BankCardDetailLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated with attachToRoot false so that the returned view is the layout root, not
        // parent, and bind can cast it to FrameLayout.
        View root = inflater.inflate(R.layout.bank_card_detail_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BankCardDetailLayoutBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.bill_list;
            ListView billList = (ListView) rootView.findViewById(id);
            // A null result breaks out of the labeled block to the throw. If bill_list exists but
            // is not a ListView, the cast above throws ClassCastException instead.
            if (billList == null) {
                break missingId;
            }

            return new BankCardDetailLayoutBinding((FrameLayout) rootView, billList);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
