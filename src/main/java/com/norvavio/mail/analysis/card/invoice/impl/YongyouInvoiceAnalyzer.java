/*
 * Reads one invoice from the last table of an HTML mail body, taking each field from the last td
 * of a fixed row. Rows 3 and 4 give date and from. Rows 5 and 6 give to and amount, but only when
 * the table has at least seven rows. getInvoiceType reports 6.
 */
package com.norvavio.mail.analysis.card.invoice.impl;

import com.norvavio.mail.analysis.card.CardInfo;
import com.norvavio.mail.analysis.card.invoice.IInvoiceTempService;
import com.norvavio.mail.analysis.card.invoice.InvoiceInfo;
import com.norvavio.mail.analysis.card.invoice.InvoiceUtil;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * 用友的
 */
public class YongyouInvoiceAnalyzer implements IInvoiceTempService {

    @Override
    public List<CardInfo> analysisCardParse(String mailContent) {
        Document document = Jsoup.parse(mailContent);
        List<CardInfo> list = new ArrayList<>();
        Elements elements = document.select("table");
        if (elements.isEmpty()) {
            return list;
        }
        Elements trEles = elements.last().select("tr");
        // Fewer than five rows means row 4 does not exist, so the list comes back empty. With five
        // or more rows, exactly one InvoiceInfo is added, even when no row has the two td cells
        // and no field gets set.
        if (trEles.size() < 5) {
            return list;
        }
        InvoiceInfo invoiceInfo = new InvoiceInfo();
        Elements tdEles_date = trEles.get(3).select("td");
        if (tdEles_date.size() >= 2) {
            invoiceInfo.setDate(tdEles_date.last().text());
        }
        Elements tdEles_from = trEles.get(4).select("td");
        if (tdEles_from.size() >= 2) {
            invoiceInfo.setFrom(tdEles_from.last().text());
        }
        // Both extra rows are gated together, so a six-row table yields date and from only, and
        // row 5 is not read either.
        if (trEles.size() >= 7) {
            Elements tdEles_to = trEles.get(5).select("td");
            if (tdEles_to.size() >= 2) {
                invoiceInfo.setTo(tdEles_to.last().text());
            }
            Elements tdEles_amount = trEles.get(6).select("td");
            if (tdEles_amount.size() >= 2) {
                String amount = InvoiceUtil.getInvoiceAmount(tdEles_amount.last().text());
                invoiceInfo.setAmount(amount);
            }
        }
        list.add(invoiceInfo);
        return list;
    }

    @Override
    public int getInvoiceType() {
        return 6;
    }
}
