/*
 * Builds a ShareCardInfo for links with the prefix checked in support, taking the file name from
 * the text after the link. analyzeLink stores a new card in mShareCardInfo before setShareFileName
 * fills in its name, so the two share that field and must run in that order. The card is returned
 * with its link even when no name is found.
 */
package com.norvavio.mail.analysis.card.link.wps.impl;

import com.norvavio.mail.analysis.card.CardInfo;
import com.norvavio.mail.analysis.card.link.ILinkTempService;
import com.norvavio.mail.analysis.card.link.wps.ShareCardInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WPSShareAnalyzer implements ILinkTempService {

    private ShareCardInfo mShareCardInfo;

    @Override
    public CardInfo analyzeLink(String content, String link) {
        // Pattern.quote keeps characters such as '?' and '.' in the link literal. For example, if
        // the bracketed label, a space and "report.docx more" remain after removal, the match runs
        // through the space after "report.docx", and the stored name is "report.docx".
        String newContent = content.replaceFirst(Pattern.quote(link), "").trim();
        Pattern pattern = Pattern.compile("(^\\[金山文档][\\s]*)[^\\s]+([\\s]|\\." +
                "[a-zA-Z0-9]{3,4})+");
        Matcher matcher = pattern.matcher(newContent);
        mShareCardInfo = new ShareCardInfo(1);
        mShareCardInfo.setLink(link);
        if (matcher.find()) {
            String fileName = matcher.group();
            setShareFileName(fileName);
        }
        return mShareCardInfo;
    }

    private void setShareFileName(String fileName) {
        String name = null;
        if (fileName.contains("[金山文档]")) {
            name = fileName.replace("[金山文档]", "").trim();
        }
        if (null != name) {
            mShareCardInfo.setFileName(name);
        }
    }

    @Override
    public boolean support(String link) {
        return link.startsWith("https://kdocs.cn/l");
    }

    @Override
    public int getLinkType() {
        return 2;
    }

    @Override
    public int substringLength() {
        return 300;
    }
}
