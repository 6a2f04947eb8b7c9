package com.norvavio.mail.analysis.card.link;

import com.norvavio.mail.analysis.card.CardInfo;

public interface ILinkTempService {
    boolean containsLink(String holder);

    /**
     * Takes the same holder argument that containsLink checks.
     */
    CardInfo parseLinkCard(String str, String holder);

    int getLinkCount();
}
