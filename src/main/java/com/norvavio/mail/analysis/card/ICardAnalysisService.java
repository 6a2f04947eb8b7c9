package com.norvavio.mail.analysis.card;

public interface ICardAnalysisService {
    int getCardType();

    int getVersion();

    /**
     * Parses a mail's text with the analyzer's template of the given type into a MessageCard.
     */
    MessageCard analysisCardParse(String text, int type);
}
