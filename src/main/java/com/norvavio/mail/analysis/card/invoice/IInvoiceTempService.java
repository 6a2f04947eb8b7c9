package com.norvavio.mail.analysis.card.invoice;

import com.norvavio.mail.analysis.card.CardInfo;

import java.util.List;

public interface IInvoiceTempService {
    /**
     * Parses one mail's HTML into its invoice cards.
     */
    List<CardInfo> analysisCardParse(String html);

    int getInvoiceType();
}
