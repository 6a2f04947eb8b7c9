package com.norvavio.mail.analysis.card.link;

import com.norvavio.mail.analysis.card.CardInfo;

public interface ILinkTempService {
    boolean support(String link);

    /**
     * Takes the same link argument that support checks.
     */
    CardInfo analyzeLink(String content, String link);

    int getLinkType();

    int substringLength();
}
