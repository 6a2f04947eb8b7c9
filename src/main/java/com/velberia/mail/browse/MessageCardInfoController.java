/*
 * Turns a message's stored card data into card views. bind parses the card JSON through
 * MessageCardFactory, picks a viewer by card type, and lets that viewer add its views to the
 * MessageCardInfoView before making the view visible. The viewers call back into this controller
 * for the loader manager, fragment manager, activity and context that bind captured from the
 * fragment, so bind must run before a viewer uses those getters.
 */
package com.velberia.mail.browse;

import com.android.email.browse.ConversationMessage;
import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;

import com.norvavio.mail.analysis.card.MessageCard;
import com.norvavio.mail.analysis.card.MessageCardFactory;
import com.norvavio.mail.rom.db.cardinfo.ConversationCardInfo;

import org.json.JSONException;

public class MessageCardInfoController {
    private ConversationMessage message;
    private MessageCardInfoView cardInfoView;
    private LoaderManager loaderManager;
    private FragmentManager fragmentManager;
    private Activity activity;
    private MessageCardViewer cardViewer;

    public MessageCardInfoController(MessageCardInfoView cardInfoView) {
        this.cardInfoView = cardInfoView;
    }

    /**
     * The fragment's managers and activity are captured on every call, even when the method then
     * returns early. A second bind with the same message id returns before a new viewer is made,
     * so its cards are not added to the view twice.
     */
    public void bind(ConversationMessage message, Fragment fragment) {
        loaderManager = fragment.getLoaderManager();
        fragmentManager = fragment.getFragmentManager();
        activity = fragment.getActivity();
        ConversationCardInfo cardInfo = message.getCardInfo();
        if (cardInfo == null) {
            return;
        }

        if (this.message != null && this.message.getId() == message.getId()) {
            return;
        }

        this.message = message;

        MessageCard cardInfoList = null;

        // If parsing throws, cardInfoList stays null and the check below returns without showing
        // anything.
        try {
             cardInfoList = MessageCardFactory.createCardInfo(cardInfo.cardInfo);
        } catch (JSONException e) {
        }

        // The message is already recorded at this point, so a later bind of the same id also
        // returns early even when there was nothing to show.
        if ((cardInfoList == null) || cardInfoList.getCards() == null || cardInfoList.getCards().isEmpty()) {
            return;
        }
        boolean canShow = true;
        // 1: invoice card, 2: drive card, 3: travel card
        switch (cardInfoList.getType()) {
            case 1:
                cardViewer = new MessageInvoiceCardViewer(cardInfoList.getCards(), this);
                cardViewer.bindCard(message);
                break;
            case 2:
                cardViewer = new MessageDriveCardViewer(cardInfoList.getCards(), this);
                cardViewer.bindCard(message);
                break;
            case 3:
                cardViewer = new MessageTravelCardViewer(cardInfoList.getCards(), this);
                cardViewer.bindCard(message);
                break;
            // Any other type creates no viewer and leaves the view's visibility unchanged.
            default:
                canShow = false;
                break;
        }
        if (canShow) {
            cardInfoView.setVisibility(View.VISIBLE);
        }
    }

    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    public LoaderManager getLoaderManager() {
        return loaderManager;
    }

    public MessageCardInfoView getMessageCardInfoView() {
        return cardInfoView;
    }

    /**
     * The context comes from the card view rather than the fragment, so it is available even
     * before bind has run.
     */
    public Context getContext() {
        return cardInfoView.getContext();
    }

    public Activity getActivity() {
        return activity;
    }
}
