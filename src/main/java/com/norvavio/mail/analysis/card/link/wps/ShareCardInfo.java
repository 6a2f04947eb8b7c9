/*
 * Holds a shared document link and its file name as a link card entry, and serialises them with
 * toJson for the card payload.
 */
package com.norvavio.mail.analysis.card.link.wps;

import com.norvavio.mail.analysis.card.CardInfo;
import com.norvavio.mail.analysis.card.link.LinkInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareCardInfo implements ShareInfo, CardInfo, LinkInfo {

    private String mLink;

    /**
     * Starts empty, so toJson writes "" when no file name was found.
     */
    private String mFileName = "";

    private int mShareType;

    public ShareCardInfo(int shareType) {
        mShareType = shareType;
    }

    public String getLink() {
        return mLink;
    }

    public void setLink(String link) {
        mLink = link;
    }

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("fileName", mFileName);
        object.put("link", mLink);
        // "type" comes from getLinkType, which is fixed at 2, while "shareType" is the value
        // passed to the constructor.
        object.put("type", getLinkType());
        object.put("shareType", mShareType);
        return object;
    }

    /**
     * Returns 2, the same card type LinkAnalyzer gives its MessageCard.
     */
    @Override
    public int getCardType() {
        return 2;
    }

    @Override
    public int getLinkType() {
        return 2;
    }

    @Override
    public int getShareType() {
        return 1;
    }

}
