/*
 * Invoice card that exposes from, to, amount and date text views in its content, and a button with
 * a progress bar in its footer, as public fields for callers to fill and toggle. All six are bound
 * inside the hooks that the superclass constructor calls, so they are set once construction
 * returns.
 */
package com.norvavio.mail.ui.cardinfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.email.R;
import com.norvavio.mail.appcompat.app.WpsProgressBar;

public class InvoiceCardInfoView extends CardInfoView {

    public TextView fromInfo;
    public TextView toInfo;
    public TextView amountInfo;
    public TextView dateInfo;
    public Button button;
    public WpsProgressBar progressBar;

    public InvoiceCardInfoView(Context context) {
        super(context);
    }

    @Override
    public void inflateContent(ViewGroup content, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.invoice_card_content, content);

        fromInfo = (TextView) view.findViewById(R.id.invoice_from_info);
        toInfo = (TextView) view.findViewById(R.id.invoice_to_info);
        amountInfo = (TextView) view.findViewById(R.id.invoice_amount_info);
        dateInfo = (TextView) view.findViewById(R.id.invoice_date_info);
    }

    @Override
    public void inflateFooter(ViewGroup footer, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.invoice_card_footer, footer);
        button = (Button) view.findViewById(R.id.invoice_button);
        // The progress bar comes from the same footer layout as the button, so setFooterVisibility
        // hides or shows both together.
        progressBar = (WpsProgressBar) view.findViewById(R.id.invoice_progressbar);
    }
}
