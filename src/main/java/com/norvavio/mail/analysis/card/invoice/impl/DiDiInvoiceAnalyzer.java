/*
 * Ignores the HTML and always returns a one-element list holding a new InvoiceInfo with no fields
 * set, under type code 12.
 */
package com.norvavio.mail.analysis.card.invoice.impl;

import com.norvavio.mail.analysis.card.CardInfo;
import com.norvavio.mail.analysis.card.invoice.IInvoiceTempService;
import com.norvavio.mail.analysis.card.invoice.InvoiceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 滴滴
 */
public class DiDiInvoiceAnalyzer implements IInvoiceTempService {

    @Override
    public List<CardInfo> analysisCardParse(String html) {
        // 滴滴
        List<CardInfo> list = new ArrayList<>();
        list.add(new InvoiceInfo());
        return list;
    }

    @Override
    public int getInvoiceType() {
        return 12;
    }
}
