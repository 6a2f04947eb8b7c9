/*
 * Binds the invoice card body: a ConstraintLayout with eight TextViews. They fall into four pairs,
 * amount, date, from and to, each with a plain view and an Info view. bind resolves all eight by
 * ID before building the binding. A caller therefore either gets every view non-null or an
 * exception naming the first one missing; nothing is ever partly bound.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class InvoiceCardContentBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    public final TextView invoiceAmount;

    public final TextView invoiceAmountInfo;

    public final TextView invoiceDate;

    public final TextView invoiceDateInfo;

    public final TextView invoiceFrom;

    public final TextView invoiceFromInfo;

    public final TextView invoiceTo;

    public final TextView invoiceToInfo;

    /**
     * The constructor is private, so instances come only from bind, which ensures each argument
     * was found in the tree.
     */
    private InvoiceCardContentBinding(ConstraintLayout rootView, TextView invoiceAmount,
        TextView invoiceAmountInfo, TextView invoiceDate, TextView invoiceDateInfo,
        TextView invoiceFrom, TextView invoiceFromInfo, TextView invoiceTo,
        TextView invoiceToInfo) {
        this.rootView = rootView;
        this.invoiceAmount = invoiceAmount;
        this.invoiceAmountInfo = invoiceAmountInfo;
        this.invoiceDate = invoiceDate;
        this.invoiceDateInfo = invoiceDateInfo;
        this.invoiceFrom = invoiceFrom;
        this.invoiceFromInfo = invoiceFromInfo;
        this.invoiceTo = invoiceTo;
        this.invoiceToInfo = invoiceToInfo;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static InvoiceCardContentBinding inflate(LayoutInflater inflater) {
        // Passes a null parent, so the card root is created without a container's layout params
        // and stays detached.
        return inflate(inflater, null, false);
    }

    public static InvoiceCardContentBinding inflate(LayoutInflater inflater, ViewGroup parent,
        boolean attachToParent) {
        // attachToRoot is false so inflate returns the card root itself. Attaching, when asked
        // for, is done by the explicit addView below.
        View root = inflater.inflate(R.layout.invoice_card_content, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static InvoiceCardContentBinding bind(View rootView) {
        int id;
        // Each step sets id before its lookup, so a break carries the ID of exactly the view that
        // was not found. For example, if invoice_date_info and invoice_to are both missing, the
        // block exits after the fourth lookup with id = R.id.invoice_date_info, and the later
        // lookups never run.
        missingId:
        {
            id = R.id.invoice_amount;
            TextView invoiceAmount = rootView.findViewById(id);
            if (invoiceAmount == null) {
                break missingId;
            }

            id = R.id.invoice_amount_info;
            TextView invoiceAmountInfo = rootView.findViewById(id);
            if (invoiceAmountInfo == null) {
                break missingId;
            }

            id = R.id.invoice_date;
            TextView invoiceDate = rootView.findViewById(id);
            if (invoiceDate == null) {
                break missingId;
            }

            id = R.id.invoice_date_info;
            TextView invoiceDateInfo = rootView.findViewById(id);
            if (invoiceDateInfo == null) {
                break missingId;
            }

            id = R.id.invoice_from;
            TextView invoiceFrom = rootView.findViewById(id);
            if (invoiceFrom == null) {
                break missingId;
            }

            id = R.id.invoice_from_info;
            TextView invoiceFromInfo = rootView.findViewById(id);
            if (invoiceFromInfo == null) {
                break missingId;
            }

            id = R.id.invoice_to;
            TextView invoiceTo = rootView.findViewById(id);
            if (invoiceTo == null) {
                break missingId;
            }

            id = R.id.invoice_to_info;
            TextView invoiceToInfo = rootView.findViewById(id);
            if (invoiceToInfo == null) {
                break missingId;
            }

            // The root cast comes last, after all lookups succeed. A root that is not a
            // ConstraintLayout fails with ClassCastException, not with the missing-ID message.
            return new InvoiceCardContentBinding((ConstraintLayout) rootView, invoiceAmount,
                invoiceAmountInfo, invoiceDate, invoiceDateInfo, invoiceFrom, invoiceFromInfo,
                invoiceTo, invoiceToInfo);
        }
        // getResourceName turns the int ID back into a package:type/entry string for the message.
        // If the ID were unknown to these resources, it would throw Resources.NotFoundException
        // instead.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
