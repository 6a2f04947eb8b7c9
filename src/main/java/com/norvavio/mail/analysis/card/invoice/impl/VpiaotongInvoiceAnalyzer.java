/*
 * Handles two layouts. table:has(tr:gt(6)) matches tables holding a row with at least seven
 * earlier sibling rows, plus any table enclosing one. With two or more matches, analysis1 reads
 * fixed rows of the second match; with none, analysis2 scans text runs for labels. Exactly one
 * match yields an empty list.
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

public class VpiaotongInvoiceAnalyzer implements IInvoiceTempService {

    @Override
    public List<CardInfo> analysisCardParse(String html) {
        // 微票通
        Document doc = Jsoup.parse(html);
        List<CardInfo> list = new ArrayList<>();

        Elements elements = doc.select("table:has(tr:gt(6))");
        if (elements.size() >= 2) {
            list.add(analysis1(elements));
        } else if (elements.isEmpty()) {
            list.add(analysis2(doc));
        }
        return list;
    }

    private InvoiceInfo analysis1(Elements elements) {
        InvoiceInfo info = new InvoiceInfo();
        // The matched table has a row preceded by seven sibling rows, so this list holds at least
        // eight rows and indices 1 to 6 exist.
        Elements elements1 = elements.get(1).select("tr");
        Elements elements2 = null;
        // In rows 2, 3, 4 and 7, the third cell gives recipient, date, amount and sender, each
        // only when its row has more than three cells.
        elements2 = elements1.get(1).select("td");
        if (elements2.size() > 3) {
            info.setTo(elements2.get(2).text().trim());
        }
        elements2 = elements1.get(2).select("td");
        if (elements2.size() > 3) {
            info.setDate(elements2.get(2).text().trim());
        }
        elements2 = elements1.get(3).select("td");
        if (elements2.size() > 3) {
            info.setAmount(elements2.get(2).text().trim());
        }
        elements2 = elements1.get(6).select("td");
        if (elements2.size() > 3) {
            info.setFrom(elements2.get(2).text().trim());
        }
        return info;
    }

    private InvoiceInfo analysis2(Document document) {
        InvoiceInfo info = new InvoiceInfo();
        // :matchText wraps each text node in its own pseudo element, so each e.text() is a single
        // text run; this changes the parsed document.
        Elements elements = document.select(":matchText");
        for (Element e : elements) {
            String txt = e.text();
            // continue lets the first matching label win for a run, while a later run with the
            // same label overwrites the value.
            if (txt.contains("开票日期")) {
                info.setDate(InvoiceUtil.getTextInfo(txt));
                continue;
            }
            if (txt.contains("销售方名称")) {
                info.setFrom(InvoiceUtil.getTextInfo(txt));
                continue;
            }
            if (txt.contains("购买方名称")) {
                info.setTo(InvoiceUtil.getTextInfo(txt));
                continue;
            }
            if (txt.contains("价税合计金额")) {
                info.setAmount(InvoiceUtil.getInvoiceAmount(InvoiceUtil.getTextInfo(txt)));
                continue;
            }
        }
        return info;
    }

    @Override
    public int getInvoiceType() {
        return 9;
    }
}
