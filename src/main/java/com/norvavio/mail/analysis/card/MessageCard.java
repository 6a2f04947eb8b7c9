/*
 * Holds one message's parsed cards with their type and format version, and writes them as JSON
 * that MessageCardFactory reads back.
 */
package com.norvavio.mail.analysis.card;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邮件的卡片信息
 */
public class MessageCard {
    private int type; //类型，1为票据，2为文件
    private int version; //概要信息版本号
    private List<CardInfo> cards; //具体的概要信息

    /**
     * Type 0 at the current Version.VERSION marks "no cards found"; CardUtils.needUpdate treats
     * such a card as up to date.
     */
    public MessageCard() {
        cards = new ArrayList<>();
        type = 0;
        version = Version.VERSION;
    }

    public MessageCard(int type, int version) {
        cards = new ArrayList<>();
        this.type = type;
        this.version = version;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<CardInfo> getCards() {
        return cards;
    }

    /**
     * Appends to the existing list instead of replacing it, so calling it twice keeps both
     * batches.
     */
    public void setCards(List<CardInfo> cards) {
        this.cards.addAll(cards);
    }

    public String toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // Type is written as a string; org.json getInt in the factory turns it back into a number.
        jsonObject.put("type", String.valueOf(type));
        jsonObject.put("version", version);
        JSONArray jsonArray = new JSONArray();
        for (CardInfo info : cards) {
            jsonArray.put(info.toJson());
        }
        // Entries are stored as a nested array; the factory reads this key with getString, which
        // returns the array's text, and parses it again.
        jsonObject.put("info", jsonArray);
        return jsonObject.toString();
    }


}
