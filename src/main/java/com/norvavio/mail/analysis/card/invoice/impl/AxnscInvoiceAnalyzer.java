/*
 * Reads the document's last table, whose first three td cells give recipient, date and amount
 * after InvoiceUtil.getTextInfo. When that table holds an anchor with href, the result is a
 * LinkInvoiceInfo carrying the last anchor's absolute URL instead of a plain InvoiceInfo. The list
 * is empty when there is no table or fewer than five cells.
 */
package com.norvavio.mail.analysis.card.invoice.impl;

import com.norvavio.mail.analysis.card.CardInfo;
import com.norvavio.mail.analysis.card.invoice.IInvoiceTempService;
import com.norvavio.mail.analysis.card.invoice.InvoiceInfo;
import com.norvavio.mail.analysis.card.invoice.InvoiceUtil;
import com.norvavio.mail.analysis.card.invoice.LinkInvoiceInfo;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class AxnscInvoiceAnalyzer implements IInvoiceTempService {

    @Override
    public List<CardInfo> analysisCardParse(String html) {
        Document document = Jsoup.parse(html);
        List<CardInfo> lists = new ArrayList<>();
        Elements elements = document.select("table");
        if (elements.isEmpty()) {
            return lists;
        }
        Elements elements1 = elements.last().select("td");
        Elements elements2 = null;

        if (elements1.size() < 5) {
            return lists;
        }

        InvoiceInfo info = new InvoiceInfo();
        elements2 = elements.last().select("a[href]");
        // The link object replaces the plain one before any field is set, so no value is lost by
        // the swap.
        if (!elements2.isEmpty()) {
            String linkUrl = elements2.last().attr("abs:href");
            info = new LinkInvoiceInfo(linkUrl);
        }
        info.setTo(InvoiceUtil.getTextInfo(elements1.get(0).text()));
        info.setDate(InvoiceUtil.getTextInfo(elements1.get(1).text()));
        String amount = InvoiceUtil.getTextInfo(elements1.get(2).text());
        if (amount.contains("\uffe5")) {
            amount = amount.substring(amount.indexOf("\uffe5") + 1);
        }
        info.setAmount(amount);
        lists.add(info);
        return lists;
    }

    @Override
    public int getInvoiceType() {
        return 5;
    }
}
