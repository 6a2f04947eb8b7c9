/*
 * Finds span elements in the document's last table whose own text contains 电子发票 and joins their
 * text. It splits that text on the fullwidth comma, or on the ASCII comma when no fullwidth one is
 * present. Segments containing 开票日期为 supply the date and segments containing 开票金额 supply the
 * amount, and later segments overwrite earlier ones. One InvoiceInfo is returned whenever a table
 * exists, possibly with no field set.
 */
package com.norvavio.mail.analysis.card.invoice.impl;

import com.norvavio.mail.analysis.card.CardInfo;
import com.norvavio.mail.analysis.card.invoice.IInvoiceTempService;
import com.norvavio.mail.analysis.card.invoice.InvoiceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class BJCAInvoiceAnalyzer implements IInvoiceTempService {

    /**
     * Needs a decimal point followed by one or two digits, so 12.5 and 100.00 match but a bare 100
     * does not. find() takes the first such run in the segment.
     */
    private static Pattern AMOUNT = Pattern.compile("\\d+(\\.\\d{1,2})");

    @Override
    public List<CardInfo> analysisCardParse(String html) {
        // BJCA
        Document doc = Jsoup.parse(html);
        List<CardInfo> list = new ArrayList<>();
        Elements elements = doc.select("table");
        if (elements.isEmpty()) {
            return list;
        }
        list.add(analysis(elements.last()));
        return list;
    }

    private InvoiceInfo analysis(Element element) {
        InvoiceInfo info = new InvoiceInfo();
        Elements elements = element.select("span:containsOwn(电子发票)");
        if (elements.isEmpty()) {
            return info;
        }

        String[] txts = null;
        String content = elements.text();
        if (content.contains("，")) {
            txts = content.split("，");
        } else if (content.contains(",")) {
            txts = content.split(",");
        }
        if (txts == null) {
            return info;
        }
        for (int i = 0; i < txts.length; i++) {
            String txt = txts[i];
            if (txt.contains("开票日期为")) {
                // The offset 5 is the length of 开票日期为, so the text after its last occurrence
                // becomes the date, trimmed.
                String date = txt.substring(txt.lastIndexOf("开票日期为") + 5);
                info.setDate(date.trim());
            } else if (txt.contains("开票金额")) {
                Matcher matcher = AMOUNT.matcher(txt);
                if (matcher.find()) {
                    info.setAmount(matcher.group());
                }
            }
        }
        return info;
    }

    @Override
    public int getInvoiceType() {
        return 10;
    }
}
