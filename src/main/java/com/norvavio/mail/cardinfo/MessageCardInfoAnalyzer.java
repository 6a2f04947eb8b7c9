/*
 * Parses the card of an EmailContent.Message and stores it, replacing any row already kept for the
 * message id in the Room card table. The service is chosen by sender address, and subject keywords
 * with PDF attachments decide the fallback service or the card type. Unlike
 * ConversationCardInfoAnalyzer.analyzeConversation, this always reparses and attaches nothing to
 * the message.
 */
package com.norvavio.mail.cardinfo;

import android.content.Context;
import android.text.TextUtils;

import com.android.email.R;
import com.android.emailcommon.provider.EmailContent;
import com.velberia.mail.providers.Address;
import com.android.email.utils.MimeType;
import com.norvavio.mail.analysis.card.CardAnalysisServiceFactory;
import com.norvavio.mail.analysis.card.ICardAnalysisService;
import com.norvavio.mail.analysis.card.MessageCard;
import com.norvavio.mail.analysis.card.invoice.InvoiceAnalyzer;
import com.norvavio.mail.analysis.card.travel.TravelAnalyzer;
import com.norvavio.mail.rom.db.RoomDatabase;
import com.norvavio.mail.rom.db.cardinfo.ConversationCardInfo;
import com.norvavio.mail.rom.db.cardinfo.ConversationCardInfoDao;

import org.json.JSONException;

import java.util.List;

public class MessageCardInfoAnalyzer {

    private Context context ;
    private ConversationCardInfoDao dao ;
    private String[] keywords ;

    public MessageCardInfoAnalyzer(Context context){
        this.context = context ;
        keywords = context.getResources().getStringArray(R.array.invoice_card_keyword) ;
    }

    public void analyzeMessage(EmailContent.Message message){
        String address = getAddress(message.mFrom) ;
        // An empty address ends the call before any parsing.
        if(TextUtils.isEmpty(address)) return ;
        ICardAnalysisService service = CardAnalysisServiceFactory
                .createAnalysisCardService(address);
        // Stays 0 unless a sender-specific invoice or travel analyzer sets it.
        int cardType = 0 ;
        if(service == null){
            if(isInvoiceMessage(message)){// 是发票邮件
                service = CardAnalysisServiceFactory.createAnalysisCardService(1);
            }else{// 不是任何信息，变成普通信息
                service = CardAnalysisServiceFactory.createAnalysisCardService(2);
            }
        }else{
            if(contactInvoiceKey(message.mSubject) && service instanceof InvoiceAnalyzer){// 标题是发票
                cardType = ((InvoiceAnalyzer) service).getInvoiceType(address);
            }else if(service instanceof TravelAnalyzer){// 行程单类型
                cardType = ((TravelAnalyzer) service).getTravelType(address);
            }else{// 标题是普通的
                service = CardAnalysisServiceFactory.createAnalysisCardService(2);
            }
        }
        // The HTML body is preferred; mText is parsed only when mHtml is null.
        MessageCard messageCard = service.analysisCardParse(message.mHtml == null ?
                message.mText : message.mHtml,cardType) ;
        ConversationCardInfoDao cardInfoDao = RoomDatabase.getInstance(context)
                .cardInfoDao() ;
        // Deleting first keeps one row per message id when a message is analysed again.
        cardInfoDao.delete(message.mId);
        // A JSONException from toJson is swallowed and the row deleted above is not restored, so
        // the message then has no card.
        try {
            ConversationCardInfo cardInfo = new ConversationCardInfo() ;
            cardInfo.accountKey = message.mAccountKey ;
            cardInfo.cardInfo = messageCard.toJson() ;
            cardInfo.messageKey = message.mId ;
            cardInfoDao.insert(cardInfo) ;
        } catch (JSONException e){ }
    }

    /**
     * 标题是否包含发票邮箱特有的
     */
    private boolean contactInvoiceKey(String subject){
        if(TextUtils.isEmpty(subject)) return false ;
        for (String key:keywords){
            if(subject.contains(key)) return true ;
        }
        return false ;
    }

    /**
     * 判断是否是发票邮件
     */
    private boolean isInvoiceMessage(EmailContent.Message message){
        // A null or empty subject never counts as an invoice.
        if(TextUtils.isEmpty(message.mSubject)) return false ;
        String subject = message.mSubject ;

        boolean isInvoiceSubject = false ;
        for (String keyword:keywords){
            if(subject.contains(keyword)){
                isInvoiceSubject = true ;
            }
        }
        // mFlagAttachment must be set and at least one attachment must have a PDF MIME type; the
        // first PDF found returns true.
        if(isInvoiceSubject && message.mFlagAttachment){
            List<EmailContent.Attachment> attachments = message.mAttachments ;
            for (EmailContent.Attachment attachment:attachments){
                if(MimeType.isPdfMimeType(attachment.mMimeType)){
                    return true ;
                }
            }
        }
        return false ;
    }

    // 获取发件人邮箱地址
    private String getAddress(String sender){
        // An unparsable sender gives "", which makes analyzeMessage return before parsing.
        Address address = Address.getEmailAddress(sender) ;
        if(address == null) return "" ;
        return address.getAddress() ;
    }
}
