/*
 * Turns a mail body into a travel card by handing it to the registered travel service whose
 * getTravelType equals the requested type. analysisCardParse treats a thrown exception the same as
 * an unmatched type, and either case yields a card from the no-argument constructor. Any non-null
 * list, even an empty one, yields a card of type 3 and version 2. getTravelType maps a sender
 * address to a type number through addressMap, or returns -1.
 */
package com.norvavio.mail.analysis.card.travel;

import com.norvavio.mail.analysis.card.CardInfo;
import com.norvavio.mail.analysis.card.ICardAnalysisService;
import com.norvavio.mail.analysis.card.MessageCard;
import com.norvavio.mail.analysis.card.travel.train.impl.TrainTravelAnalyzer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TravelAnalyzer implements ICardAnalysisService {

    private List<ITravelTempService> services = new ArrayList<>();
    // 发件人address与卡片动态类型匹配
    private HashMap<String, Integer> addressMap = new HashMap<>();

    public TravelAnalyzer() {
        init();
    }

    public List<CardInfo> analysisTravel(String content, int type) {
        for (ITravelTempService service : services) {
            // The first service with a matching type wins, and null means no service handles the
            // type.
            if (type == service.getTravelType()) {
                return service.analysisCardParse(content);
            }
        }
        return null;
    }

    @Override
    public MessageCard analysisCardParse(String content, int type) {
        List<CardInfo> cardInfo = null;
        try {
            cardInfo = analysisTravel(content, type);
        } catch (Exception e) {
        }
        MessageCard card;
        if (null != cardInfo) {
            card = new MessageCard(getCardType(), getVersion());
            card.setCards(cardInfo);
        } else {
            card = new MessageCard();
        }
        return card;
    }

    public int getTravelType(String address) {
        if (addressMap.containsKey(address)) {
            return addressMap.get(address);
        }
        return -1;
    }

    private void init() {
        services.add(new TrainTravelAnalyzer());
        addressMap.put("12306@rails.com.cn", 1);
    }

    @Override
    public int getCardType() {
        return 3;
    }

    @Override
    public int getVersion() {
        return 2;
    }
}
