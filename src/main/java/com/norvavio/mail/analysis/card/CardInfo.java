/*
 * Card data that reports its type and serializes itself to JSON.
 */
package com.norvavio.mail.analysis.card;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 卡片信息接口
 */
public interface CardInfo {
    JSONObject toJson() throws JSONException;

    int getCardType();
}
