/*
 * Takes the document's last table and keeps its td cells whose text contains a digit run. It then
 * reads paragraphs by position among their siblings: the sixth gives the date, the seventh the
 * recipient and the eighth the amount, each through InvoiceUtil.getTextInfo. A missing paragraph
 * leaves its field unset, and the list is empty only when there is no table.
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

public class McInvoiceAnalyzer implements IInvoiceTempService {

    @Override
    public List<CardInfo> analysisCardParse(String html) {
        Document doc = Jsoup.parse(html);
        List<CardInfo> list = new ArrayList<>();
        Elements elements = doc.select("table");
        if (elements.isEmpty()) {
            return list;
        }
        list.add(analysis(elements));
        return list;
    }

    private InvoiceInfo analysis(Elements elements) {
        InvoiceInfo info = new InvoiceInfo();
        Elements elements1 = null;
        // matches tests the cell's whole text, descendants included, with a regex find, so any
        // cell holding a digit qualifies.
        elements1 = elements.last().select("td:matches(\\d+)");

        // 日期
        Elements node6 = elements1.select("p:nth-child(6)");
        if (!node6.isEmpty()) {
            info.setDate(InvoiceUtil.getTextInfo(node6.text().trim()));
        }
        // 抬头
        Elements node7 = elements1.select("p:nth-child(7)");
        if (!node7.isEmpty()) {
            info.setTo(InvoiceUtil.getTextInfo(node7.text().trim()));
        }
        // 金额
        Elements node8 = elements1.select("p:nth-child(8)");
        if (!node8.isEmpty()) {
            info.setAmount(InvoiceUtil.getInvoiceAmount(InvoiceUtil.getTextInfo(node8.text().trim())));
        }

        return info;
    }

    @Override
    public int getInvoiceType() {
        return 8;
    }
}
