package com.norvavio.mail.analysis.card.link.drive;

import com.norvavio.mail.analysis.card.CardInfo;
import com.norvavio.mail.analysis.card.link.LinkInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A cloud-drive link of a mail, with its extraction code.
 */
public class DriveCardInfo implements DriveInfo, CardInfo, LinkInfo {
    private String mLink;
    private String mCode = "";
    private final int mDriveType;

    public DriveCardInfo(int driveType) {
        mDriveType = driveType;
    }

    public int getDriveType() {
        return mDriveType;
    }

    public String getLink() {
        return mLink;
    }

    public void setLink(String link) {
        mLink = link;
    }

    public String getCode() {
        return mCode;
    }

    public void setCode(String code) {
        mCode = code;
    }

    /**
     * The keys MessageCardFactory reads back: "type" is the link type (1).
     */
    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("code", mCode);
        object.put("link", mLink);
        object.put("type", getLinkType());
        object.put("driveType", mDriveType);
        return object;
    }

    @Override
    public int getCardType() {
        return 2;
    }

    @Override
    public int getLinkType() {
        return 1;
    }
}
