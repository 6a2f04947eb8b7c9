/*
 * Reads the document's last table by row and cell position. The fourth cell of the fifth row gives
 * the date, and the fourth cell of the seventh row gives the amount through
 * InvoiceUtil.getInvoiceAmount. The list is empty when there is no table or it has fewer than
 * seven rows.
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

public class RuubyPayInvoiceAnalyzer implements IInvoiceTempService {

    @Override
    public List<CardInfo> analysisCardParse(String html) {
        Document doc = Jsoup.parse(html);
        List<CardInfo> list = new ArrayList<>();
        Elements elements = doc.select("table");
        if (elements.isEmpty()) {
            return list;
        }
        Elements elements1 = elements.last().select("tr");
        Elements elements2 = null;

        if (elements1.size() < 7) {
            return list;
        }
        InvoiceInfo info = new InvoiceInfo();
        elements2 = elements1.get(4).select("td");
        // A row with fewer than four cells leaves that field unset, and the entry is still
        // returned.
        if (elements2.size() >= 4)
            info.setDate(elements2.get(3).text());

        elements2 = elements1.get(6).select("td");
        if (elements2.size() >= 4)
            info.setAmount(InvoiceUtil.getInvoiceAmount(elements2.get(3).text()));

        list.add(info);
        return list;
    }

    @Override
    public int getInvoiceType() {
        return 7;
    }
}
