/*
 * Binds the add-account item. Its whole layout is a single TextView, exposed as both the root and
 * tvAddAccount, so bind performs no ID lookups.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.android.email.R;

import java.util.Objects;

public final class ItemAddAccountBinding implements ViewBinding {
    private final TextView rootView;

    /**
     * This is the same object as rootView.
     */
    public final TextView tvAddAccount;

    private ItemAddAccountBinding(TextView rootView, TextView tvAddAccount) {
        this.rootView = rootView;
        this.tvAddAccount = tvAddAccount;
    }

    @Override
    public TextView getRoot() {
        return rootView;
    }

    public static ItemAddAccountBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ItemAddAccountBinding inflate(LayoutInflater inflater, ViewGroup parent,
        boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_add_account, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ItemAddAccountBinding bind(View rootView) {
        // Checks for null with the parameter name as the message. Without it, a null root would
        // pass the casts below and give a binding that holds nulls. A root that is not a TextView
        // fails on the cast with ClassCastException.
        Objects.requireNonNull(rootView, "rootView");
        return new ItemAddAccountBinding((TextView) rootView, (TextView) rootView);
    }
}
