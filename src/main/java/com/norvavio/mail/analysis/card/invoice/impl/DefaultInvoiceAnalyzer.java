/*
 * Scans the whole document text for keyword labels. The text is cut on spaces and then on commas,
 * and each piece goes through analysisText, which fills amount, date, seller and buyer from
 * windows after keywords. Pieces are checked in order, so a later match overwrites an earlier
 * value. One InvoiceInfo is always returned, even if no field was found.
 */
package com.norvavio.mail.analysis.card.invoice.impl;

import android.text.TextUtils;

import com.norvavio.mail.analysis.card.CardInfo;
import com.norvavio.mail.analysis.card.invoice.IInvoiceTempService;
import com.norvavio.mail.analysis.card.invoice.InvoiceInfo;
import com.norvavio.mail.analysis.card.invoice.InvoiceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class DefaultInvoiceAnalyzer implements IInvoiceTempService {

    private String[] sellers = {"收款方", "销售方", "销方名称"};
    /**
     * Order matters: matchKeyWords takes the first key in array order that occurs, so 购买方名称 is
     * tried before its prefix 购买方.
     */
    private String[] buyers = {"付款方", "购买方名称", "购买方", "抬头", "购方名称"};
    private String[] amount = {"金额", "价税", "餐费"};
    private String[] date = {"开票日期"};
    private Pattern AMOUNT = Pattern.compile("\\d+(\\.\\d{1,2})");
    private Pattern DATA = Pattern.compile("\\d{4}[^\\s]\\d{1,2}[^\\s]\\d{1,2}[^\\s]"); // 匹配 2017年1月1日 这类日期

    @Override
    public List<CardInfo> analysisCardParse(String html) {
        // 通用匹配，适配所有邮箱和发票
        Document doc = Jsoup.parse(html);
        List<CardInfo> list = new ArrayList<>();
        list.add(analysis(doc.text()));
        return list;
    }

    private InvoiceInfo analysis(String text) {
        InvoiceInfo info = new InvoiceInfo();
        // Text without any space is scanned as a single token: split returns it whole.
        String[] txt = text.split(" ");
        for (String i : txt) {
            String[] txt2 = null;
            // The ASCII comma is checked first, so a token holding both kinds is split only on the
            // ASCII one.
            if (i.contains(",")) {
                txt2 = i.split(",");
            } else if (i.contains("，")) {
                txt2 = i.split("，");
            }
            if (txt2 != null) {
                for (String i_2 : txt2) {
                    analysisText(i_2, info);
                }
            } else {
                analysisText(i, info);
            }
        }
        return info;
    }

    private void analysisText(String text, InvoiceInfo info) {
        // The keyword only gates the search; AMOUNT then runs over the whole piece, not just the
        // window after the keyword.
        if (!TextUtils.isEmpty(matchAmount(text))) { // 金额
            Matcher mAmount = AMOUNT.matcher(text);
            if (mAmount.find()) {
                info.setAmount(mAmount.group());
            }
        }

        // 日期
        String dateTxt = matchDate(text);
        if (!TextUtils.isEmpty(dateTxt)) {
            Matcher mData = DATA.matcher(dateTxt);
            if (mData.find()) {
                info.setDate(mData.group());
            }
        }

        String seller = matchSeller(text);
        if (!TextUtils.isEmpty(seller)) {
            info.setFrom(InvoiceUtil.getTextInfo(seller));
        }

        String buyer = matchBuyer(text);
        if (!TextUtils.isEmpty(buyer)) {
            if ("\uff1a".equalsIgnoreCase(buyer)) {
                info.setTo("");
            } else {
                info.setTo(InvoiceUtil.getTextInfo(buyer));
            }
        }
    }

    /**
     * Returns the text after the first matching key, spanning key length plus start characters,
     * clamped to the end of the text. For 销售方 (3 chars) at index 0 with start 20, s is 3 and e is
     * 26, or the text length if that is shorter. Returns null when no key occurs.
     */
    private String matchKeyWords(String text, String[] keys, int start) {
        for (String k : keys) {
            int index = text.indexOf(k);
            if (index > -1) {
                int s = index + k.length();
                int e = s + k.length() + start;
                e = e > text.length() ? text.length() : e;
                return text.substring(s, e);
            }
        }
        return null;
    }

    private String matchSeller(String text) {
        return matchKeyWords(text, sellers, 20);
    }

    private String matchBuyer(String text) {
        return matchKeyWords(text, buyers, 20);
    }

    private String matchDate(String text) {
        return matchKeyWords(text, date, 20);
    }

    private String matchAmount(String text) {
        return matchKeyWords(text, amount, 20);
    }

    @Override
    public int getInvoiceType() {
        return 0;
    }
}
