/*
 * Rebuilds a MessageCard from the JSON written by MessageCard.toJson, picking a concrete CardInfo
 * class for each entry. The top-level type picks the branch: 1 for invoices, 2 for drive or share
 * links, 3 for travel. Any other type returns a card with no entries. A missing required key
 * throws JSONException, and an entry that is not a JSON object throws ClassCastException at the
 * cast.
 */
package com.norvavio.mail.analysis.card;

import com.norvavio.mail.analysis.card.invoice.InvoiceInfo;
import com.norvavio.mail.analysis.card.invoice.LinkInvoiceInfo;
import com.norvavio.mail.analysis.card.link.drive.DriveCardInfo;
import com.norvavio.mail.analysis.card.link.wps.ShareCardInfo;
import com.norvavio.mail.analysis.card.travel.train.TrainInfo;
import com.norvavio.mail.analysis.card.travel.train.TrainRefundInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageCardFactory {
    public static MessageCard createCardInfo(String json) throws JSONException {
        JSONObject resultJson = new JSONObject(json);
        int type = resultJson.getInt("type");
        // The stored version is kept as it is, so CardUtils can compare it with the analyzer's
        // current version.
        int version = resultJson.getInt("version");
        MessageCard messageCard = new MessageCard(type, version);
        List<CardInfo> cards;
        if (type == 1) {
            String invoices = resultJson.getString("info");
            JSONArray invoiceArray = new JSONArray(invoices);
            cards = new ArrayList<>();
            for (int i = 0; i < invoiceArray.length(); i++) {
                JSONObject object = (JSONObject) invoiceArray.get(i);
                InvoiceInfo invoiceInfo;
                // The presence of a link key alone picks LinkInvoiceInfo; the four shared fields
                // are read with optString, so their absence never throws.
                if (object.has("link")) {
                    invoiceInfo = new LinkInvoiceInfo(object.optString("link"));
                } else {
                    invoiceInfo = new InvoiceInfo();
                }
                invoiceInfo.setAmount(object.optString("amount"));
                invoiceInfo.setFrom(object.optString("from"));
                invoiceInfo.setTo(object.optString("to"));
                invoiceInfo.setDate(object.optString("date"));
                cards.add(invoiceInfo);
            }
            messageCard.setCards(cards);
        } else if (type == 2) {
            String driveResult = resultJson.getString("info");
            JSONArray drives = new JSONArray(driveResult);
            cards = new ArrayList<>();
            for (int i = 0; i < drives.length(); i++) {
                JSONObject object = (JSONObject) drives.get(i);
                // Inner type 1 is a drive link and 2 is a share link; entries of any other type
                // are skipped.
                int cardType = object.getInt("type");
                if (cardType == 1) { //网盘链接
                    int driveType = object.getInt("driveType");
                    DriveCardInfo cardInfo = new DriveCardInfo(driveType);
                    // Code and link are required here; getString throws if either is missing.
                    cardInfo.setCode(object.getString("code"));
                    cardInfo.setLink(object.getString("link"));
                    cards.add(cardInfo);
                } else if (cardType == 2) { //WPS分享链接
                    int shareType = object.getInt("shareType");
                    ShareCardInfo shareInfo = new ShareCardInfo(shareType);
                    shareInfo.setFileName(object.getString("fileName"));
                    shareInfo.setLink(object.getString("link"));
                    cards.add(shareInfo);
                }
            }
            messageCard.setCards(cards);
        } else if (type == 3) {
            String travelResult = resultJson.getString("info");
            JSONArray travelArray = new JSONArray(travelResult);
            cards = new ArrayList<>();
            for (int i = 0; i < travelArray.length(); i++) {
                JSONObject object = (JSONObject) travelArray.get(i);
                int travelType = object.getInt("travelType");
                // Only train entries (travelType 1) are rebuilt; all other travel entries are
                // dropped.
                if (travelType == 1) {
                    int status = object.getInt("status");
                    TrainInfo trainInfo;
                    // A refund status picks the refund subclass, then restore fills the rest of
                    // the fields from the same entry.
                    if (status == TrainInfo.TRAIN_REFUND) {
                        trainInfo = new TrainRefundInfo(status);
                    } else {
                        trainInfo = new TrainInfo(status);
                    }
                    trainInfo.restore(object);
                    cards.add(trainInfo);
                }
            }
            messageCard.setCards(cards);
        }
        return messageCard;
    }
}
