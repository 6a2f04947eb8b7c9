/*
 * Finds the card for a mail message, stores it and attaches it, keeping one ConversationCardInfo
 * row per message key in the Room card table. The sender's address selects an ICardAnalysisService
 * from CardAnalysisServiceFactory. Subject keywords from the invoice_card_keyword array, together
 * with PDF attachments, decide the fallback service or the card type. analyzeConversation reparses
 * when CardUtils.needUpdate finds the stored card outdated and sets the result on the
 * ConversationMessage. analyze returns a stored card before any parsing. Cards are stored as
 * MessageCard.toJson output, and a JSONException leaves no card stored.
 */
package com.norvavio.mail.cardinfo;

import android.content.Context;
import android.text.TextUtils;

import com.android.email.R;
import com.velberia.log.utils.LogUtils;
import com.android.email.browse.ConversationMessage;
import com.velberia.mail.providers.Address;
import com.android.email.providers.Attachment;
import com.android.email.utils.MimeType;
import com.norvavio.mail.analysis.card.CardAnalysisServiceFactory;
import com.norvavio.mail.analysis.card.CardUtils;
import com.norvavio.mail.analysis.card.ICardAnalysisService;
import com.norvavio.mail.analysis.card.MessageCard;
import com.norvavio.mail.analysis.card.MessageCardFactory;
import com.norvavio.mail.analysis.card.invoice.InvoiceAnalyzer;
import com.norvavio.mail.analysis.card.travel.TravelAnalyzer;
import com.norvavio.mail.rom.db.RoomDatabase;
import com.norvavio.mail.rom.db.cardinfo.ConversationCardInfo;
import com.norvavio.mail.rom.db.cardinfo.ConversationCardInfoDao;

import org.json.JSONException;

import java.util.List;

public class ConversationCardInfoAnalyzer {

    private Context context ;
    /**
     * Reassigned at the start of each public method, so it only holds a DAO after one of them has
     * run.
     */
    private ConversationCardInfoDao dao ;
    /**
     * Loaded once in the constructor; a subject containing any of these counts as an invoice
     * subject.
     */
    private String[] keywords ;

    public ConversationCardInfoAnalyzer(Context context){
        this.context = context ;
        keywords = context.getResources().getStringArray(R.array.invoice_card_keyword) ;
    }

    /**
     * 判断是否是发票邮件
     */
    private boolean isInvoiceMessage(ConversationMessage conversationMessage){
        String subject = conversationMessage.subject ;
        if(conversationMessage.subject == null) return false ;
        // 包含发票关键词
        boolean isInvoiceSubject = false ;
        // The loop does not stop at the first hit; any matching keyword sets the flag.
        for (String keyword:keywords){
            if(subject.contains(keyword)){
                isInvoiceSubject = true ;
            }
        }
        // Needs both a keyword subject and at least one PDF attachment; the first PDF found
        // returns true.
        if(isInvoiceSubject && conversationMessage.hasAttachments){
            List<Attachment> attachments = conversationMessage.getAttachments() ;
            for (Attachment attachment:attachments){
                if(MimeType.isPdfMimeType(attachment.getContentType())){
                    return true ;
                }
            }
        }
        return false ;
    }

    /**
     * 标题是否包含发票邮箱特有的
     */
    private boolean contactInvoiceKey(String subject){
        if(TextUtils.isEmpty(subject)) return false ;
        // Unlike isInvoiceMessage, this returns at the first keyword and needs no attachment.
        for (String key:keywords){
            if(subject.contains(key)) return true ;
        }
        return false ;
    }

    public void analyzeConversation(ConversationMessage message,long accountId) {

        String address = getAddress(message.getFrom()) ;
        // An empty address ends the call before the database is touched.
        if(TextUtils.isEmpty(address)) return ;

        dao = RoomDatabase.getInstance(context).cardInfoDao() ;
        ICardAnalysisService service = CardAnalysisServiceFactory
                .createAnalysisCardService(address);
        // Stays 0 when a fallback service is used; only a sender-specific invoice or travel
        // analyzer sets a type.
        int cardType = 0 ;
        // No analyzer for this sender: a keyword subject with a PDF uses factory service 1, any
        // other message uses service 2.
        if(service == null){
            if(isInvoiceMessage(message)){// 是发票邮件
                service = CardAnalysisServiceFactory.createAnalysisCardService(1);
            }else{// 不是任何信息，变成普通信息
                service = CardAnalysisServiceFactory.createAnalysisCardService(2);
            }
        }else{
            // A sender's invoice analyzer is kept only when the subject has a keyword; otherwise,
            // unless it is a travel analyzer, it is replaced by factory service 2.
            if(contactInvoiceKey(message.subject) && service instanceof InvoiceAnalyzer){// 标题是发票
                cardType = ((InvoiceAnalyzer) service).getInvoiceType(address);
            }else if(service instanceof TravelAnalyzer){// 行程单类型
                cardType = ((TravelAnalyzer) service).getTravelType(address);
            }else{// 标题是普通的
                service = CardAnalysisServiceFactory.createAnalysisCardService(2);
            }
        }
        // A stored card is reused unless needUpdate reports it outdated for the current service.
        ConversationCardInfo existConversationCardInfo = dao.loadByMessageKey(message.id) ;
        try {
            if (existConversationCardInfo == null) {
                MessageCard messageCard = service.analysisCardParse(message.getBody(), cardType);
                if (messageCard != null) {
                    ConversationCardInfo conversationCardInfo =
                            convertConversationCardInfo(messageCard, accountId, message.id);
                    dao.insertAll(conversationCardInfo) ;
                    message.setCard(conversationCardInfo);
                }
            } else {
                if (CardUtils.needUpdate(MessageCardFactory.createCardInfo(existConversationCardInfo.cardInfo), service)) {
                    // The old row is deleted before reparsing, so a null parse result leaves the
                    // message with no stored card.
                    dao.delete(message.id);
                    MessageCard messageCard = service.analysisCardParse(message.getBody(), cardType);
                    if (messageCard != null) {
                        ConversationCardInfo conversationCardInfo =
                                convertConversationCardInfo(messageCard, accountId, message.id);
                        dao.insertAll(conversationCardInfo) ;
                        message.setCard(conversationCardInfo);
                    }
                }else{
                    message.setCard(existConversationCardInfo);
                }
            }
        } catch (JSONException e){
            // A serialization failure removes any row for the message, so no card stays stored for
            // it.
            dao.delete(message.id) ;
            LogUtils.d("CardInfoAnalyzer",e.getMessage()) ;
        }
    }

    /**
     * The reading screen's card of the message: the one stored for it, else the card its sender's analyzer
     * finds in the body (stored); null when the sender has no analyzer or nothing is found.
     */
    public ConversationCardInfo analyze(com.email.sdk.mail.providers.Message message, long accountId) {
        dao = RoomDatabase.getInstance(context).cardInfoDao() ;
        // A stored card is returned as is, with no needUpdate check as in analyzeConversation.
        ConversationCardInfo stored = dao.loadByMessageKey(message.getMessageId()) ;
        if (stored != null) return stored ;
        String address = getAddress(message.getFrom()) ;
        ICardAnalysisService service = CardAnalysisServiceFactory.createAnalysisCardService(address);
        int cardType ;
        // No fallback service here: an invoice analyzer needs a keyword subject, and any other
        // non-travel sender gets null.
        if (contactInvoiceKey(message.getSubject()) && service instanceof InvoiceAnalyzer) {
            cardType = ((InvoiceAnalyzer) service).getInvoiceType(address);
        } else if (service instanceof TravelAnalyzer) {
            cardType = ((TravelAnalyzer) service).getTravelType(address);
        } else {
            return null ;
        }
        // The HTML body is preferred; the text body is used only when there is no HTML.
        String body = message.getHtmlBody() != null ? message.getHtmlBody() : message.getTextBody() ;
        try {
            // A null parse result becomes null here, so nothing is inserted and null is returned.
            ConversationCardInfo cardInfo = convertConversationCardInfo(
                    service.analysisCardParse(body, cardType), accountId, message.getMessageId()) ;
            if (cardInfo != null) dao.insertAll(cardInfo) ;
            return cardInfo ;
        } catch (JSONException e) {
            return null ;
        }
    }

    /**
     * Builds an unsaved row linking the card's JSON to its account and message; a null card gives
     * null.
     */
    private ConversationCardInfo convertConversationCardInfo(MessageCard messageCard,
                                                             long accountId, long messageId) throws JSONException {
        if(messageCard == null) return null ;
        ConversationCardInfo conversationCardInfo = new ConversationCardInfo() ;
        conversationCardInfo.accountKey = accountId ;
        conversationCardInfo.cardInfo = messageCard.toJson() ;
        conversationCardInfo.messageKey = messageId ;
        return conversationCardInfo ;
    }

    // 获取发件人邮箱地址
    private String getAddress(String sender){
        // An unparsable sender yields "", for which analyzeConversation makes no card.
        Address address = Address.getEmailAddress(sender) ;
        if(address == null) return "" ;
        return address.getAddress() ;
    }
}
