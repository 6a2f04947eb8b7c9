package com.norvavio.mail.analysis.card;

import analysis.CardAnalysisResult;

public interface ICardAnalysisService {
    int getStatus();

    int getVersion();

    /**
     * Analyzes by link type and parse mode, returning a CardAnalysisResult.
     */
    CardAnalysisResult analyzeCard(String linkType, int parseMode);
}
