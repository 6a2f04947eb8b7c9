/*
 * Parses the HTML with jsoup and takes the first element of class invoice-info. It reads four list
 * items in fixed order as recipient, amount, sender and date into one InvoiceInfo. The returned
 * list holds that one entry, or nothing when the class is absent.
 */
package com.norvavio.mail.analysis.card.invoice.impl;

import com.norvavio.mail.analysis.card.CardInfo;
import com.norvavio.mail.analysis.card.invoice.IInvoiceTempService;
import com.norvavio.mail.analysis.card.invoice.InvoiceInfo;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class AlipayInvoiceAnalyzer implements IInvoiceTempService {

    @Override
    public List<CardInfo> analysisCardParse(String html) {
        // 支付宝
        Document doc = Jsoup.parse(html);
        List<CardInfo> list = new ArrayList<>();
        Elements elements = doc.getElementsByClass("invoice-info");
        if (elements.isEmpty()) {
            return list;
        }
        list.add(analysis(elements));
        return list;
    }

    /**
     * Items are read by position, so fewer than four li.info-item.fn-clear entries raises
     * IndexOutOfBoundsException. Each value is the text of that item's div.info-value.fn-left.
     */
    private InvoiceInfo analysis(Elements elements) {
        InvoiceInfo info = new InvoiceInfo();
        Elements elements1 = elements.first().select("li.info-item.fn-clear");
        info.setTo(elements1.get(0).select("div.info-value.fn-left").text());
        info.setAmount(elements1.get(1).select("div.info-value.fn-left").text());
        info.setFrom(elements1.get(2).select("div.info-value.fn-left").text());
        info.setDate(elements1.get(3).select("div.info-value.fn-left").text());
        return info;
    }

    @Override
    public int getInvoiceType() {
        return 1;
    }
}
