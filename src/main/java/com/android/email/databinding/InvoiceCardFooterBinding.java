/*
 * Binds the invoice card footer: a FrameLayout holding a Button and a WpsProgressBar, both
 * required. bind looks for the button first and the progress bar second, so a footer missing both
 * reports the button's ID.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

import com.android.email.R;
import com.norvavio.mail.appcompat.app.WpsProgressBar;

public final class InvoiceCardFooterBinding implements ViewBinding {
    private final FrameLayout rootView;

    public final Button invoiceButton;

    public final WpsProgressBar invoiceProgressbar;

    private InvoiceCardFooterBinding(FrameLayout rootView, Button invoiceButton,
        WpsProgressBar invoiceProgressbar) {
        this.rootView = rootView;
        this.invoiceButton = invoiceButton;
        this.invoiceProgressbar = invoiceProgressbar;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static InvoiceCardFooterBinding inflate(LayoutInflater inflater) {
        // A null parent with false means the footer is created detached and without a container's
        // layout params.
        return inflate(inflater, null, false);
    }

    /**
     * The parent supplies layout params during inflation, but the root is added by addView only
     * when attachToParent is true. A true flag with a null parent throws NullPointerException at
     * addView.
     */
    public static InvoiceCardFooterBinding inflate(LayoutInflater inflater, ViewGroup parent,
        boolean attachToParent) {
        View root = inflater.inflate(R.layout.invoice_card_footer, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static InvoiceCardFooterBinding bind(View rootView) {
        int id;
        missingId:
        {
            id = R.id.invoice_button;
            Button invoiceButton = rootView.findViewById(id);
            if (invoiceButton == null) {
                break missingId;
            }

            id = R.id.invoice_progressbar;
            WpsProgressBar invoiceProgressbar = rootView.findViewById(id);
            if (invoiceProgressbar == null) {
                break missingId;
            }

            // This line is reached only when both lookups returned non-null views. A root that is
            // not a FrameLayout fails here with ClassCastException.
            return new InvoiceCardFooterBinding((FrameLayout) rootView, invoiceButton,
                invoiceProgressbar);
        }
        // The message uses the resource name, not the raw int, so the failing ID can be read
        // directly.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
