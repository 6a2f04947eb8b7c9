/*
 * Shows a message's travel cards in the controller's card container, one view per card. bindCard
 * stores the message and the sender's display name, then walks the card list. Only cards of travel
 * type 1 (train) get a view. For those, inflateTrainView picks the title and info line from the
 * train status and pads the shorter of origin and destination. Unlike the invoice viewer, nothing
 * is searched for before appending, so each bindCard call adds new views.
 */
package com.velberia.mail.browse;

import com.android.email.browse.ConversationMessage;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.email.R;
import com.velberia.mail.providers.Address;
import com.norvavio.mail.analysis.card.CardInfo;
import com.norvavio.mail.analysis.card.travel.TravelInfo;
import com.norvavio.mail.analysis.card.travel.train.TrainInfo;
import com.norvavio.mail.analysis.card.travel.train.TrainRefundInfo;
import com.norvavio.mail.ui.cardinfo.TrainTravelCardInfoView;

import java.util.List;

public class MessageTravelCardViewer implements MessageCardViewer {

    private MessageCardInfoController messageCardInfoController;
    private List<CardInfo> cards;
    private ConversationMessage message;
    private String sender;

    public MessageTravelCardViewer(List<CardInfo> cards, MessageCardInfoController messageCardInfoController) {
        this.cards = cards;
        this.messageCardInfoController = messageCardInfoController;
    }

    @Override
    public void bindCard(ConversationMessage message) {
        this.message = message;
        sender = getSender(message);
        bindTravelCard(cards);
    }
    /**
     * Returns an empty string when no address can be parsed from the sender field; otherwise
     * returns the address's name.
     */
    private String getSender(ConversationMessage message) {
        Address address = Address.getEmailAddress(message.getFrom());
        if (address == null) {
            return "";
        }
        return address.getName();
    }
    /**
     * Every card is cast to TravelInfo, so the list must hold only travel cards.
     */
    private void bindTravelCard(List<CardInfo> cards) {
        for (CardInfo invoiceInfo1 : cards) {
            TravelInfo card = (TravelInfo) invoiceInfo1;
            bindTravelCard(card);
        }
    }

    /**
     * Cards of any other travel type are skipped without adding a view.
     */
    private void bindTravelCard(TravelInfo card) {
        MessageCardInfoView messageCardInfoView = messageCardInfoController.getMessageCardInfoView();
        // travel type 1: train
        if(card.getTravelType() == 1){
            // A type 1 card must be a TrainInfo, or the cast throws.
            TrainTravelCardInfoView view = inflateTrainView((TrainInfo) card);
            Context context = messageCardInfoController.getContext();
            // As in the invoice viewer, only cards after the first child get a top margin.
            if (messageCardInfoView.getChildCount() != 0) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, (int) context.getResources().getDimension(R.dimen.ui_20_dp), 0, 0);
                messageCardInfoView.addView(view, params);
            } else {
                messageCardInfoView.addView(view);
            }
        }
    }

    private TrainTravelCardInfoView inflateTrainView(TrainInfo card) {
        Context context = messageCardInfoController.getContext();
        TrainTravelCardInfoView view = new TrainTravelCardInfoView(context);
        String title = context.getResources().getString(R.string.train_card_title);
        // Normal, change, arrival-change and alternate statuses show the gate in the info line.
        // Refund shows the formatted fee and refund amount. Any other status keeps the default
        // title and leaves the info line unset.
        if (card.getStatus() == TrainInfo.TRAIN){
            view.info.setText(card.getGate());
        } else if(card.getStatus() == TrainInfo.TRAIN_REFUND){
            title = context.getResources().getString(R.string.train_card_title_refund);
            // A refund status requires the card to be a TrainRefundInfo.
            TrainRefundInfo refundInfo = (TrainRefundInfo) card;
            String refundInfoText = context.getResources().getString(R.string.train_travel_refund_info,refundInfo.getRefundFee(),refundInfo.getRefundAmount());
            view.info.setText(refundInfoText);
        } else if(card.getStatus() == TrainInfo.TRAIN_CHANGE) {
            title = context.getResources().getString(R.string.train_card_title_change);
            view.info.setText(card.getGate());
        } else if(card.getStatus() == TrainInfo.TRAIN_CHANGE_ARRIVAL) {
            title = context.getResources().getString(R.string.train_card_title_change_arrival);
            view.info.setText(card.getGate());
        } else if(card.getStatus() == TrainInfo.TRAIN_ALTERNATE){
            title = context.getResources().getString(R.string.train_card_title_alternate);
            view.info.setText(card.getGate());
        }
        view.setTitle(title);
        view.name.setText(card.getName());
        String date = card.getDate();
        String origin = card.getOrigin();
        String destination = card.getDestination();
        view.date.setText(date);
        // A null or empty name counts as length 0, so a missing origin is padded to the
        // destination's full length.
        int originLength = TextUtils.isEmpty(origin)? 0: origin.length();
        int destinationLength = TextUtils.isEmpty(destination)? 0: destination.length();
        // pad the shorter name with blanks so both line up
        if(originLength != destinationLength){
            StringBuffer blankStringBuffer = new StringBuffer();
            int num = Math.abs(originLength - destinationLength);
            for(int i = 0;i < num;i ++){
                blankStringBuffer.append(view.getContext().getString(R.string.blank_place_holder));
            }
            if(originLength > destinationLength){
                // A null name is turned into an empty string before padding, so it shows only
                // blanks.
                destination = (destination == null ? "" : destination) + blankStringBuffer.toString();
            } else if(originLength < destinationLength){
                origin = (origin == null ? "" : origin) + blankStringBuffer.toString();
            }
        }
        view.origin.setText(origin);
        view.destination.setText(destination);
        view.number.setText(card.getNumber());
        view.seatNumber.setText(card.getSeatNumber());
        view.seatClass.setText(card.getSeatClass());
        view.amount.setText("¥" + card.getAmount());
        return view;
    }
}
