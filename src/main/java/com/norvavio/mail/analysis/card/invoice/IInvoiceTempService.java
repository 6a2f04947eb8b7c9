package com.norvavio.mail.analysis.card.invoice;

import java.util.List;

public interface IInvoiceTempService {
    /**
     * Returns a raw List; the element type is not declared here.
     */
    List loadInvoices(String forceLoad);

    int getInvoiceCount();
}
