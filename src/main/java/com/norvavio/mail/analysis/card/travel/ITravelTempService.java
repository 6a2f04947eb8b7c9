package com.norvavio.mail.analysis.card.travel;

import com.norvavio.mail.analysis.card.CardInfo;

import java.util.List;

public interface ITravelTempService {
    /**
     * Parses one mail's HTML into its travel cards.
     */
    List<CardInfo> analysisCardParse(String html);

    int getTravelType();
}
