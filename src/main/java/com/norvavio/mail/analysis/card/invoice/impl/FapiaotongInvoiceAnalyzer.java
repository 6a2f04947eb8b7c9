/*
 * Reads an invoice from the document's second table. In it, the first anchor's absolute href turns
 * the result into a LinkInvoiceInfo and the second cell gives the sender. A nested table's first,
 * fourth and fifth cells give recipient, date and amount. The list stays empty unless there are
 * two tables and the nested table has at least five cells, even if the sender was already read.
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
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class FapiaotongInvoiceAnalyzer implements IInvoiceTempService {

    @Override
    public List<CardInfo> analysisCardParse(String html) {
        // 发票通
        Document doc = Jsoup.parse(html);
        List<CardInfo> list = new ArrayList<>();
        Elements elements = doc.select("table");
        if (elements.size() < 2) {
            return list;
        }

        Elements elements1 = null;
        Elements elements2 = null;
        // Starts as a plain InvoiceInfo and is replaced by a LinkInvoiceInfo before any field is
        // set.
        InvoiceInfo info = new InvoiceInfo();
        Element t2 = elements.get(1);
        elements1 = t2.select("a[href]");
        if (!elements1.isEmpty()) {
            String linkUrl = elements1.first().attr("abs:href");
            info = new LinkInvoiceInfo(linkUrl);
        }
        elements2 = t2.select("td");
        if (elements2.size() > 1) {
            String from = elements2.get(1).text();
            // Drops the trailing 21 characters of the second cell when it holds at least that
            // many.
            if (from.length() >= 21) {
                info.setFrom(from.substring(0, from.length() - 21));
            }
        }

        // jsoup's select counts t2 itself as the first match, so index 1 below is the first table
        // nested inside t2.
        elements2 = t2.select("table");
        if (elements2.size() < 2) {
            return list;
        }
        elements2 = elements2.get(1).select("td");
        if (elements2.size() < 5) {
            return list;
        }
        info.setTo(InvoiceUtil.getTextInfo
                (elements2.get(0).text()));
        info.setDate(InvoiceUtil.getTextInfo
                (elements2.get(3).text()));
        info.setAmount(InvoiceUtil.getTextInfo
                (elements2.get(4).text()));
        list.add(info);
        return list;
    }

    @Override
    public int getInvoiceType() {
        return 4;
    }
}
