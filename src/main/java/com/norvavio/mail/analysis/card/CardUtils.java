/*
 * Decides whether a stored card must be parsed again by the given service.
 */
package com.norvavio.mail.analysis.card;

public class CardUtils {
    public static boolean needUpdate(MessageCard messageCard, ICardAnalysisService analysisService) {
        boolean needUpdate;
        if (messageCard.getType() == analysisService.getCardType()) {
            if (messageCard.getVersion() == analysisService.getVersion()) {
                needUpdate = false;
            } else {
                needUpdate = true;
            }
        } else {
            // Cards of a different type only update when they are type 0 at an older format
            // version; for example type 0 at version 3 against VERSION 4 gives true.
            needUpdate = messageCard.getType() == 0 && messageCard.getVersion() != Version.VERSION;
        }
        return needUpdate;
    }
}
