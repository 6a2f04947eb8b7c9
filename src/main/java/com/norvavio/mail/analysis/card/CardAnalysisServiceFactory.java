/*
 * Chooses a card analysis service, either from a numeric card type or from a sender address, and
 * returns null when nothing matches.
 */
package com.norvavio.mail.analysis.card;

import com.norvavio.mail.analysis.card.invoice.InvoiceAnalyzer;
import com.norvavio.mail.analysis.card.link.LinkAnalyzer;
import com.norvavio.mail.analysis.card.travel.TravelAnalyzer;

public class CardAnalysisServiceFactory {
    /**
     * Type 1 gives invoices, 2 links and 3 travel; any other number gives null.
     */
    public static ICardAnalysisService createAnalysisCardService(int cardType) {
        if (cardType == 1) {
            return new InvoiceAnalyzer();
        } else if (cardType == 2) {
            return new LinkAnalyzer();
        } else if (cardType == 3) {
            return new TravelAnalyzer();
        }
        return null;
    }

    /**
     * The invoice sender map is tried before the travel one, and the link analyzer is never
     * returned here; each call builds new analyzers.
     */
    public static ICardAnalysisService createAnalysisCardService(String from) {
        InvoiceAnalyzer invoiceAnalyzer = new InvoiceAnalyzer();
        int invoiceType = invoiceAnalyzer.getInvoiceType(from);
        if (invoiceType != -1) {
            return invoiceAnalyzer;
        }
        TravelAnalyzer travelAnalyzer = new TravelAnalyzer();
        int travelType = travelAnalyzer.getTravelType(from);
        if (travelType != -1) {
            return travelAnalyzer;
        }
        return null;
    }
}
