/*
 * Parses an HTML mail body with Jsoup and turns each qualifying table row into an InvoiceInfo
 * card. analysisCardParse goes down through table, then tbody, then tr, and returns the empty list
 * as soon as a level matches nothing. It hands each row's th cells to analysis, which maps them to
 * fields by position. getInvoiceType reports 2 for this layout.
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
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 微信的
 */
public class WeixinInvoiceAnalyzer implements IInvoiceTempService {

    /**
     * Every tr inside any tbody of any table with at least five th cells becomes one InvoiceInfo,
     * so the list has one entry per such row and is empty when a level is missing.
     */
    @Override
    public List<CardInfo> analysisCardParse(String mailContent) {
        Document document = Jsoup.parse(mailContent);
        List<CardInfo> list = new ArrayList<>();
        Elements element_table = document.select("table");
        if (element_table.isEmpty()) {
            return list;
        }
        Elements element_tbody = element_table.select("tbody");
        if (element_tbody.isEmpty()) {
            return list;
        }
        Elements subElements = element_tbody.select("tr");
        if (subElements.isEmpty()) {
            return list;
        }
        for (Element subElement : subElements) {
            Elements allElement_td = subElement.select("th");
            // Rows with fewer than five th cells are skipped, which is what lets analysis read
            // indexes 0 to 4 without going out of bounds.
            if (allElement_td.size() < 5) {
                continue;
            }
            InvoiceInfo analysis = analysis(allElement_td);
            list.add(analysis);
        }
        return list;
    }

    /**
     * 金额，出票日期
     */
    private InvoiceInfo analysis(Elements eles) {
        // Cells are read by position: 0 is the date, 2 is the amount after
        // InvoiceUtil.getInvoiceAmount, 3 fills to and 4 fills from, while cell 1 is never read.
        InvoiceInfo invoiceInfo = new InvoiceInfo();
        invoiceInfo.setDate(eles.get(0).text());
        String amount = InvoiceUtil.getInvoiceAmount(eles.get(2).text());
        invoiceInfo.setAmount(amount);
        invoiceInfo.setTo(eles.get(3).text());
        invoiceInfo.setFrom(eles.get(4).text());
        return invoiceInfo;
    }

    @Override
    public int getInvoiceType() {
        return 2;
    }
}
