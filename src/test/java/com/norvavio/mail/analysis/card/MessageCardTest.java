package com.norvavio.mail.analysis.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norvavio.mail.analysis.card.invoice.InvoiceAnalyzer;
import com.norvavio.mail.analysis.card.invoice.InvoiceInfo;
import com.norvavio.mail.analysis.card.travel.train.TrainInfo;
import com.norvavio.mail.analysis.card.travel.train.TrainRefundInfo;

import java.util.Collections;

import org.junit.Test;

/**
 * The mail cards: an invoice found in a mail's text, and a train refund, survive the card's JSON form as
 * MessageCardFactory reads it back.
 */
public class MessageCardTest {

    @Test
    public void invoiceFromMailTextComesBackFromItsJson() throws Exception {
        MessageCard card = new InvoiceAnalyzer().analysisCardParse(
                "<p>销售方：北京某某有限公司 购买方名称：张三 金额：¥128.50 开票日期：2023年5月6日</p>", 0);

        MessageCard restored = MessageCardFactory.createCardInfo(card.toJson());

        assertEquals(1, restored.getType());
        InvoiceInfo invoice = (InvoiceInfo) restored.getCards().get(0);
        assertEquals("北京某某有限公司", invoice.getInvoiceFrom());
        assertEquals("张三", invoice.getInvoiceTo());
        assertEquals("128.50", invoice.getInvoiceAmount());
        assertEquals("2023年5月6日", invoice.getInvoiceDate());
    }

    @Test
    public void trainRefundComesBackAsARefund() throws Exception {
        TrainRefundInfo refund = new TrainRefundInfo(TrainInfo.TRAIN_REFUND);
        refund.setNumber("G1234");
        refund.setOrigin("北京南");
        refund.setDestination("上海虹桥");
        refund.setRefundAmount("500.00");
        refund.setRefundFee("25.00");
        MessageCard card = new MessageCard(3, 1);
        card.setCards(Collections.singletonList(refund));

        MessageCard restored = MessageCardFactory.createCardInfo(card.toJson());

        assertTrue(restored.getCards().get(0) instanceof TrainRefundInfo);
        TrainRefundInfo back = (TrainRefundInfo) restored.getCards().get(0);
        assertEquals("G1234", back.getNumber());
        assertEquals("上海虹桥", back.getDestination());
        assertEquals("25.00", back.getRefundFee());
    }
}
