/*
 * Extracts one invoice from either of two HTML layouts. When an email_center element exists,
 * analysis reads it. Otherwise analysis2 reads the w62 block, and a missing block gives null and
 * so an empty list. Both paths cut recipient and sender out of text by fixed character counts,
 * read date and amount from fixed positions, and attach a download URL through LinkInvoiceInfo
 * when an anchor is found.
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
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class BaiwangInvoiceAnalyzer implements IInvoiceTempService {

    @Override
    public List<CardInfo> analysisCardParse(String html) {
        // 百望
        Document doc = Jsoup.parse(html);
        Elements elements = doc.getElementsByClass("email_center");
        List<CardInfo> list = new ArrayList<>();
        if (!elements.isEmpty()) {
            InvoiceInfo invoiceInfo = analysis(elements.first());
            if (invoiceInfo != null) {
                list.add(invoiceInfo);
            }
        } else {
            InvoiceInfo invoiceInfo = analysis2(doc);
            if (invoiceInfo != null) {
                list.add(invoiceInfo);
            }
        }
        return list;
    }

    private InvoiceInfo analysis(Element element) {
        Elements elements1 = element.select("a[href]");
        InvoiceInfo info;
        if (!elements1.isEmpty()) {
            // This layout takes the last anchor in the block, while analysis2 takes the first
            // anchor under tsbox1.
            String linkUrl = elements1.last().attr("abs:href");
            info = new LinkInvoiceInfo(linkUrl);
        } else {
            info = new InvoiceInfo();
        }
        String to = element.select("p.email_hello").text().trim();
        // Drops 3 leading and 6 trailing characters, so the greeting needs at least 9 characters
        // or substring throws. The sender text below likewise needs at least 9 characters, all of
        // which are trimmed from its end.
        info.setTo(to.substring(3, to.length() - 6));
        String from = element.select("p.email_content").text().trim();
        info.setFrom(from.substring(0, from.length() - 9));
        Elements elements = element.select("p.invoiveInfo_p");
        // Positions are fixed: the date is the sixth p.invoiveInfo_p and the amount the eighth, so
        // fewer than eight paragraphs throws.
        info.setDate(elements.get(5).text().trim());
        info.setAmount(elements.get(7).text().trim());
        return info;
    }

    private InvoiceInfo analysis2(Document doc) {
        InvoiceInfo info = new InvoiceInfo();
        Element tsbox11 = doc.getElementsByClass("tsbox1").first();
        if (tsbox11 != null) {
            Elements elements1 = tsbox11.select("a[href]");
            if (!elements1.isEmpty()) {
                String linkUrl = elements1.first().attr("abs:href");
                info = new LinkInvoiceInfo(linkUrl);
            }
        }
        Element w62 = doc.getElementsByClass("w62").first();
        if (w62 == null) {
            return null;
        }
        String to = w62.select(".hello").text().trim();
        info.setTo(to.substring(3, to.length() - 6));
        String from = w62.select(".kpunit").text().trim();
        info.setFrom(from.substring(0, from.length() - 9));
        Elements elements = w62.select(".invoice-detail");
        // child(2) and child(3) are the third and fourth children of the first .invoice-detail.
        // jsoup's select counts that child itself when it is a div, so get(2) includes it in the
        // count.
        info.setDate(elements.first().child(2).select("div").get(2).text().trim());
        String amount = elements.first().child(3).select("div").get(2).text().trim();
        if (amount.contains("\uffe5")) {
            info.setAmount(amount.substring(amount.indexOf("\uffe5") + 1));
        } else {
            info.setAmount(amount);
        }
        return info;
    }

    @Override
    public int getInvoiceType() {
        return 3;
    }

}
