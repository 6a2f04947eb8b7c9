/*
 * Looks for anchors whose own text contains 发票下载 and returns one invoice when any exists;
 * otherwise the list is empty. The last such anchor supplies the URL, and no other field is read.
 */
package com.norvavio.mail.analysis.card.invoice.impl;

import com.norvavio.mail.analysis.card.CardInfo;
import com.norvavio.mail.analysis.card.invoice.IInvoiceTempService;
import com.norvavio.mail.analysis.card.invoice.InvoiceInfo;
import com.norvavio.mail.analysis.card.invoice.LinkInvoiceInfo;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class JDInvoiceAnalyzer implements IInvoiceTempService {

    @Override
    public List<CardInfo> analysisCardParse(String html) {
        // 京东
        Document doc = Jsoup.parse(html);
        List<CardInfo> list = new ArrayList<>();
        Elements elements = doc.select("a:containsOwn(发票下载)");
        if (elements.isEmpty()) {
            return list;
        }
        list.add(analysis(elements));
        return list;
    }

    private InvoiceInfo analysis(Elements elements) {
        InvoiceInfo info = new InvoiceInfo();
        // select includes the anchor itself, so its own absolute href is taken when it has one,
        // unless anchors nested inside it come later.
        Elements elements1 = elements.last().select("a[href]");
        if (!elements1.isEmpty()) {
            String linkUrl = elements1.last().attr("abs:href");
            info = new LinkInvoiceInfo(linkUrl);
        }
        return info;
    }

    @Override
    public int getInvoiceType() {
        return 13;
    }
}
