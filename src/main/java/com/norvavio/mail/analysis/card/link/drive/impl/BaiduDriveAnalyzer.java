/*
 * Recognises share links with the prefix checked in support and pulls the access code that follows
 * the link into a DriveCardInfo of kind 1. LinkAnalyzer passes in the link plus the next 20
 * characters of text, as set by substringLength. analyzeLink returns null when no code is found in
 * that window.
 */
package com.norvavio.mail.analysis.card.link.drive.impl;

import com.norvavio.mail.analysis.card.CardInfo;
import com.norvavio.mail.analysis.card.link.ILinkTempService;
import com.norvavio.mail.analysis.card.link.drive.DriveCardInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BaiduDriveAnalyzer implements ILinkTempService {

    /**
     * Matches the label, then one or more half-width or full-width colons, optional spaces and an
     * alphanumeric code.
     */
    private String codePattern = "提取码+[:：]+\\s*[A-Za-z0-9]+";

    @Override
    public CardInfo analyzeLink(String content, String link) {
        Pattern codePattern_1 = Pattern.compile(codePattern);
        Matcher codeMatcher = codePattern_1.matcher(content);
        if (codeMatcher.find()) {
            String codeContent = codeMatcher.group();
            return findDriveInfo(codeContent, link);
        }
        return null;
    }

    private DriveCardInfo findDriveInfo(String codeContent, String link) {
        DriveCardInfo info = new DriveCardInfo(1);
        String code = null;
        if (codeContent.contains(":")) {
            // The half-width colon is tried first. For the label followed by a full-width colon
            // and "x7k2", the full-width split yields "x7k2", which is then trimmed.
            code = codeContent.split(":")[1];
        } else if (codeContent.contains("：")) {
            code = codeContent.split("：")[1];
        }
        if (code != null) {
            info.setCode(code.trim());
        }
        info.setLink(link);
        return info;
    }

    @Override
    public boolean support(String link) {
        if (link.startsWith("https://pan.baidu.com/s/1")) {
            return true;
        }
        return false;
    }

    @Override
    public int getLinkType() {
        return 1;
    }

    @Override
    public int substringLength() {
        return 20;
    }
}
