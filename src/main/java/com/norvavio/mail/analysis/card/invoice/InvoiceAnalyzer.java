/*
 * Parses invoice mails by handing the text to a list of per-issuer template services, chosen by an
 * invoice type number. getInvoiceType maps a sender address to that number, and analysisCardParse
 * then uses the first service whose own type equals it. A result list is wrapped in a type 1,
 * version 2 card; no matching service, or any parsing exception, gives the default empty card
 * instead.
 */
package com.norvavio.mail.analysis.card.invoice;

import com.norvavio.mail.analysis.card.CardInfo;
import com.norvavio.mail.analysis.card.ICardAnalysisService;
import com.norvavio.mail.analysis.card.MessageCard;
import com.norvavio.mail.analysis.card.invoice.impl.AlipayInvoiceAnalyzer;
import com.norvavio.mail.analysis.card.invoice.impl.AxnscInvoiceAnalyzer;
import com.norvavio.mail.analysis.card.invoice.impl.BJCAInvoiceAnalyzer;
import com.norvavio.mail.analysis.card.invoice.impl.BaiwangInvoiceAnalyzer;
import com.norvavio.mail.analysis.card.invoice.impl.DefaultInvoiceAnalyzer;
import com.norvavio.mail.analysis.card.invoice.impl.DiDiInvoiceAnalyzer;
import com.norvavio.mail.analysis.card.invoice.impl.FapiaotongInvoiceAnalyzer;
import com.norvavio.mail.analysis.card.invoice.impl.JDInvoiceAnalyzer;
import com.norvavio.mail.analysis.card.invoice.impl.McInvoiceAnalyzer;
import com.norvavio.mail.analysis.card.invoice.impl.RuubyPayInvoiceAnalyzer;
import com.norvavio.mail.analysis.card.invoice.impl.SFInvoiceAnalyzer;
import com.norvavio.mail.analysis.card.invoice.impl.VpiaotongInvoiceAnalyzer;
import com.norvavio.mail.analysis.card.invoice.impl.WeixinInvoiceAnalyzer;
import com.norvavio.mail.analysis.card.invoice.impl.YongyouInvoiceAnalyzer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InvoiceAnalyzer implements ICardAnalysisService {
    /**
     * Scanned in insertion order and the first service with a matching type wins, so the order set
     * in init decides which one handles a type.
     */
    private List<IInvoiceTempService> services;
    /**
     * Keys are exact sender addresses and values are invoice type numbers; two addresses share
     * type 9.
     */
    private HashMap<String, Integer> addressMap;

    public InvoiceAnalyzer() {
        services = new ArrayList<>();
        addressMap = new HashMap<>();
        init();
    }

    /**
     * Returns null when no service reports the requested type.
     */
    public List<CardInfo> analysisInvoice(String text, int type) {
        for (IInvoiceTempService tempService : services) {
            if (type == tempService.getInvoiceType()) {
                return tempService.analysisCardParse(text);
            }
        }
        return null;
    }

    @Override
    public MessageCard analysisCardParse(String text, int type) {
        List<CardInfo> cards = null;
        // Any exception from a template is ignored and handled like a missing service, so the
        // caller gets the default empty card.
        try {
            cards = analysisInvoice(text, type);
        } catch (Exception e) {
        }
        MessageCard messageCard;
        // An empty but non-null list still gives a type 1, version 2 card with no entries, which
        // CardUtils then treats as current.
        if (cards != null) {
            messageCard = new MessageCard(getCardType(), getVersion());
            messageCard.setCards(cards);
        } else {
            messageCard = new MessageCard();
        }
        return messageCard;
    }

    /**
     * 获取票据类型
     */
    public int getInvoiceType(String fromAddress) {
        // Lookup is an exact string match; an unknown address, or null, gives -1.
        if (addressMap.containsKey(fromAddress)) {
            return addressMap.get(fromAddress);
        }
        return -1;
    }

    /**
     * Runs from the constructor, so each instance builds its own services and map.
     */
    private void init() {
        services.add(new BaiwangInvoiceAnalyzer());
        services.add(new AlipayInvoiceAnalyzer());
        services.add(new WeixinInvoiceAnalyzer());

        /** 发票通 **/
        services.add(new FapiaotongInvoiceAnalyzer());
        services.add(new AxnscInvoiceAnalyzer());
        /** 用友 **/
        services.add(new YongyouInvoiceAnalyzer());
        services.add(new RuubyPayInvoiceAnalyzer());
        /** 麦当劳 **/
        services.add(new McInvoiceAnalyzer());
        services.add(new VpiaotongInvoiceAnalyzer());
        /** 北京数字认证 **/
        services.add(new BJCAInvoiceAnalyzer());
        services.add(new SFInvoiceAnalyzer());
        /*滴滴*/
        services.add(new DiDiInvoiceAnalyzer());

        services.add(new DefaultInvoiceAnalyzer());
        services.add(new JDInvoiceAnalyzer());

        // Each number here has to equal some service's getInvoiceType; otherwise mails from that
        // sender parse to the default empty card.
        addressMap.put("service@mail.alipay.com", 1);
        addressMap.put("weixinteam@tencent.com", 2);
        addressMap.put("invoice@ops.ruubypay.com", 7);
        addressMap.put("service@webmail.piaoeda.com", 6);
        addressMap.put("service@fpmail.axnsc.cn", 5);
        addressMap.put("e-invoice@mcdonalds.com.cn", 8);
        addressMap.put("yun@vip.baiwang.com", 3);
        addressMap.put("kefu@service.vpiaotong.cn", 9);
        addressMap.put("service@mail.vpiaotong.cn", 9);
        addressMap.put("bjcaservice@bjca.org.cn", 10);
        addressMap.put("service@fapiao.com.cn", 4);
        addressMap.put("eims@sf-express.com", 11);
        addressMap.put("didifapiao@mailgate.xiaojukeji.com", 12);
        addressMap.put("customer_service@jd.com", 13);
    }

    @Override
    public int getCardType() {
        return 1;
    }

    @Override
    public int getVersion() {
        // Changing this makes CardUtils.needUpdate return true for stored type 1 cards saved under
        // another version.
        return 2;
    }
}
