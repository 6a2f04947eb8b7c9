/*
 * Shows the invoice cards found in a message inside the controller's card container, pairing each
 * card with a message attachment when the message has any. bindCard either binds the cards at once
 * with no attachment or starts an attachment loader. The loader's result goes from onLoadFinished
 * to renderInvoiceCards, which picks a pairing strategy from the card and attachment counts. Each
 * pairing ends in bindInvoiceCard. That method builds an InvoiceCardInfoView whose footer opens
 * the attachment, opens a link, or is hidden. The view is added only when no child already carries
 * the attachment's URI tag.
 */
package com.velberia.mail.browse;

import com.android.email.browse.ConversationMessage;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.android.email.R;
import com.google.common.collect.Lists;
import com.android.email.providers.Attachment;
import com.android.email.providers.UIProvider;
import com.android.email.utils.MimeType;
import com.norvavio.mail.analysis.card.CardInfo;
import com.norvavio.mail.analysis.card.invoice.InvoiceInfo;
import com.norvavio.mail.analysis.card.invoice.LinkInvoiceInfo;
import com.android.email.MailAsyncTaskLoader;
import com.norvavio.mail.ui.cardinfo.InvoiceCardInfoView;

import java.util.List;

/**
 * Every entry in cards is cast to InvoiceInfo, so the list must hold only invoice cards.
 */
public class MessageInvoiceCardViewer implements MessageCardViewer,
        LoaderManager.LoaderCallbacks<List<Attachment>> {

    private MessageCardInfoController messageCardInfoController;
    private ConversationMessage message;
    private List<CardInfo> cards;

    /**
     * Id under which the attachment loader is registered with the controller's LoaderManager; each
     * init and destroy in this class uses it.
     */
    protected static final int MESSAGE_ATTACHMENT_LOADER = 0x101;

    public MessageInvoiceCardViewer(List<CardInfo> cards, MessageCardInfoController messageCardInfoController) {
        this.cards = cards;
        this.messageCardInfoController = messageCardInfoController;
    }

    @Override
    public void bindCard(ConversationMessage message) {
        // initLoader reuses any existing loader with the same id, so the loader is dropped on
        // first bind or when the message changes. Otherwise the attachment list of the earlier
        // message could be delivered.
        if(this.message == null || message.getId() != this.message.getId()) {
            messageCardInfoController.getLoaderManager().destroyLoader(MESSAGE_ATTACHMENT_LOADER);
        }
        this.message = message;
        // With attachments, cards are rendered only later, in onLoadFinished; without them, each
        // card is bound with a null attachment.
        if(this.message.hasAttachments) {
            messageCardInfoController.getLoaderManager().initLoader(MESSAGE_ATTACHMENT_LOADER, Bundle.EMPTY, this);
        }else {
            bindInvoiceCard(cards);
        }
    }

    private void bindInvoiceCard(List<CardInfo> cards) {
        for (CardInfo cardInfo : cards) {
            InvoiceInfo invoiceInfo = (InvoiceInfo) cardInfo;
            bindInvoiceCard(invoiceInfo,null);
        }
    }
    /**
     * Binds one card, tagged by the attachment's identifier URI when an attachment is given. The
     * container is searched for that tag, so an already shown attachment card is not added a
     * second time.
     */
    private void bindInvoiceCard(InvoiceInfo invoiceInfo,Attachment attachment){
        Uri uri = null;
        if (attachment != null) {
            uri = attachment.getIdentifierUri();
        }
        MessageCardInfoView messageCardInfoView = messageCardInfoController.getMessageCardInfoView();
        Context context = messageCardInfoController.getContext();
        InvoiceCardInfoView invoiceCardInfoView = (InvoiceCardInfoView) messageCardInfoView.findViewWithTag(uri);
        if (invoiceCardInfoView == null) {
            invoiceCardInfoView = inflateInvoiceView(invoiceInfo, attachment);
            // Only cards after the container's first child get a top margin, which spaces stacked
            // cards apart.
            if (messageCardInfoView.getChildCount() != 0) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, (int) context.getResources().getDimension(R.dimen.ui_20_dp), 0, 0);
                messageCardInfoView.addView(invoiceCardInfoView, params);
            } else {
                messageCardInfoView.addView(invoiceCardInfoView);
            }
        }
    }


    /**
     * Loads the message's attachment rows off the main thread and turns each kept row into an
     * Attachment.
     */
    private static class AttachmentLoader extends MailAsyncTaskLoader<List<Attachment>> {
        private Uri uri;

        public AttachmentLoader(Context context, Uri uri) {
            super(context);
            this.uri = uri;
        }

        @Override
        public List<Attachment> loadInBackground() {
            List<Attachment> attachments = Lists.newArrayList();
            Cursor cursor = getContext().getContentResolver().query(uri, UIProvider.ATTACHMENT_PROJECTION, null, null, null);
            // A null cursor from the resolver gives an empty list rather than an error.
            if (cursor == null) {
                return attachments;
            }
            try {
                while (cursor.moveToNext()) {
                    Attachment attachment = new Attachment(cursor);
                    // Only rows with no content id and with flag bit 0x400 clear are kept as
                    // candidates for pairing.
                    if (attachment.contentId == null && (attachment.flags & 0x400) == 0) {
                        attachments.add(attachment);
                    }
                }
            } finally {
                // The cursor is closed in finally so it is released even if building an Attachment
                // throws.
                cursor.close();
            }
            return attachments;
        }

        @Override
        protected void releaseResult(List<Attachment> result) {

        }
    }

    @NonNull
    @Override
    public Loader<List<Attachment>> onCreateLoader(int id, Bundle args) {
        Context context = messageCardInfoController.getContext();
        // Reads attachmentListUri from the message stored by the latest bindCard, since bindCard
        // sets the field before calling initLoader.
        return new AttachmentLoader(context, message.attachmentListUri);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<Attachment>> loader, List<Attachment> data) {
        renderInvoiceCards(data);
        // Destroying the loader after rendering means the next bindCard builds a fresh loader and
        // queries again.
        messageCardInfoController.getLoaderManager().destroyLoader(MESSAGE_ATTACHMENT_LOADER);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<List<Attachment>> loader) {}

    private void renderInvoiceCards(List<Attachment> messageAttachments){
        // Example: 1 card and 1 attachment are paired directly with no PDF check. 1 card and 3
        // attachments go to the keyword search. Anything else goes to index pairing, such as 2
        // cards with 3 attachments or 1 card with 0 attachments, where the card is bound with
        // null.
        if(messageAttachments.size() == cards.size() && messageAttachments.size() == 1){
            renderInvoiceCard((InvoiceInfo) cards.get(0),messageAttachments.get(0));
        } else if(cards.size() == 1 && messageAttachments.size() > 1){
            renderInvoiceCard2((InvoiceInfo) cards.get(0),messageAttachments);
        } else {
            renderInvoiceCards(cards,messageAttachments);
        }
    }

    private void renderInvoiceCard(InvoiceInfo invoiceInfo, Attachment messageAttachment) {
        bindInvoiceCard(invoiceInfo,messageAttachment);
    }

    /**
     * Keyword array is loaded once from resources and cached statically, so it is shared by every
     * instance.
     */
    private static String[] keywords;

    /**
     * Falls back to the first attachment; the first PDF whose name contains a keyword takes its
     * place.
     */
    private void renderInvoiceCard2(InvoiceInfo invoiceInfo, List<Attachment> messageAttachments) {
        Attachment messageAttachment = messageAttachments.get(0);
        for (Attachment attachment : messageAttachments) {
            if (MimeType.isPdfMimeType(attachment.getContentType()) && containsKeyWord(attachment.getName())) {
                messageAttachment = attachment;
                break;
            }
        }
        bindInvoiceCard(invoiceInfo,messageAttachment);
    }

    /**
     * Matching is a plain substring test on the attachment name, so it is case-sensitive; an empty
     * or null name never matches.
     */
    private boolean containsKeyWord(String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        if (keywords == null) {
            Context context = messageCardInfoController.getContext();
            keywords = context.getResources().getStringArray(R.array.invoice_card_pdf_keyword);
        }
        for (String s : keywords) {
            if (name.contains(s)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each card first takes the attachment at its own index, or null past the end. If that one
     * fails verification, the first attachment that verifies replaces it. Example: cards [A, B]
     * with attachments [a.pdf, b.jpg]. B starts with b.jpg, which is not a PDF, so the list is
     * scanned. If nothing verifies, B keeps b.jpg. One attachment can end up bound to several
     * cards.
     */
    private void renderInvoiceCards(List<CardInfo> cards,List<Attachment> messageAttachments){
        Attachment messageAttachment;
        int size = messageAttachments.size();
        for(int i = 0; i < cards.size(); i ++) {
            InvoiceInfo card = (InvoiceInfo) cards.get(i);
            if (i < size) {
                messageAttachment = messageAttachments.get(i);
            } else {
                messageAttachment = null;
            }
            if(!verifiesAttachment(messageAttachment,card)){
                for (Attachment attachment : messageAttachments) {
                    if(verifiesAttachment(attachment,card)){
                        messageAttachment = attachment;
                        break;
                    }
                }
            }
            bindInvoiceCard(card,messageAttachment);
        }
    }

    /**
     * An attachment verifies when it is a PDF and its name contains the card's amount or date
     * string exactly as written; empty amount or date fields are not tested.
     */
    private boolean verifiesAttachment(Attachment messageAttachment, InvoiceInfo invoiceInfo) {
        if (messageAttachment == null) {
            return false;
        }
        if (!MimeType.isPdfMimeType(messageAttachment.getContentType())) {
            return false;
        }
        String name = messageAttachment.getName();
        String amount = invoiceInfo.getInvoiceAmount();
        String date = invoiceInfo.getInvoiceDate();
        return (!TextUtils.isEmpty(amount) && name.contains(amount))
                || (!TextUtils.isEmpty(date) && name.contains(date));
    }

    /**
     * Builds the card view, filling only the from, to, date and amount fields that are non-empty;
     * empty fields keep the view's defaults.
     */
    private InvoiceCardInfoView inflateInvoiceView(InvoiceInfo invoiceInfo, Attachment messageAttachment) {
        Uri uri = null;
        if (messageAttachment != null) {
            uri = messageAttachment.getIdentifierUri();
        }
        Context context = messageCardInfoController.getContext();
        InvoiceCardInfoView view = new InvoiceCardInfoView(context);
        view.setTitle(context.getResources().getString(R.string.invoice_card_title));
        String invoiceFrom = invoiceInfo.getInvoiceFrom();
        if (!TextUtils.isEmpty(invoiceFrom)) {
            view.fromInfo.setText(invoiceFrom);
        }
        String invoiceTo = invoiceInfo.getInvoiceTo();
        if (!TextUtils.isEmpty(invoiceTo)) {
            view.toInfo.setText(invoiceTo);
        }
        String invoiceDate = invoiceInfo.getInvoiceDate();
        if (!TextUtils.isEmpty(invoiceDate)) {
            view.dateInfo.setText(invoiceDate);
        }
        String invoiceAmount = invoiceInfo.getInvoiceAmount();
        if (!TextUtils.isEmpty(invoiceAmount)) {
            // The amount is shown with a yen sign and a space in front.
            view.amountInfo.setText("¥ " + invoiceAmount);
        }
        // The URI tag set here is what bindInvoiceCard searches for; the footer click is handed to
        // MessageInvoiceCardFooter with the attachment.
        if (uri != null) {
            view.setFooterVisibility(View.VISIBLE);
            view.setTag(uri);
            MessageInvoiceCardFooter footer = new MessageInvoiceCardFooter(messageAttachment, view, messageCardInfoController);
            view.getFooterView().setOnClickListener(footer);
        } else {
            view.setFooterVisibility(View.GONE);
            // With no attachment, only a link invoice with a non-empty link shows the footer,
            // relabelled to open the link.
            if (invoiceInfo instanceof LinkInvoiceInfo) {
                final String link = ((LinkInvoiceInfo) invoiceInfo).getLink();
                if (!TextUtils.isEmpty(link)) {
                    view.button.setText(R.string.invoice_card_open);
                    view.setFooterVisibility(View.VISIBLE);
                    view.getFooterView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            intent.setData(Uri.parse(link));
                            // If no installed app handles the VIEW intent for the link, the click
                            // silently does nothing.
                            try {
                                context.startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                // No activity can open this link.
                            }
                        }
                    });
                }
            }
        }
        return view;
    }
}
