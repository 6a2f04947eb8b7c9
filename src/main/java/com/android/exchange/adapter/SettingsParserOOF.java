/*
 * Reads an out-of-office settings response from the sync stream and exposes what it found as a
 * Bundle. The stream must open with tag 1157. Each 1161 element then goes to parseOof, which reads
 * the status and the 1159 response block. That block fills the shared oofSettings object in place,
 * and parseMessage handles each reply message. parse, parseOof and parseMessage update the status
 * and the server-support flag, which getOofSettings and getOOFStatus read afterwards. Call them
 * only after parse has run.
 */
package com.android.exchange.adapter;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.eas.ExchangeContent;

import java.io.IOException;
import java.io.InputStream;

public class SettingsParserOOF extends Parser {

    /**
     * Filled in place by the nested parse methods and returned as is by getOofSettings.
     */
    private ExchangeContent.OofSettings oofSettings = new ExchangeContent.OofSettings();
    /**
     * Stays 258 unless a 1158 tag is read, so a response with no status makes parse return false.
     */
    private int mStatus = 258;
    /**
     * Set only at the end of parseMessage, so it is true once any 1165 element has been read.
     */
    private boolean mServerSupport = false;

    private final boolean mIsGetCommand;

    public SettingsParserOOF(final InputStream in, final boolean isGet) throws IOException {
        super(in);
        mIsGetCommand = isGet;
    }

    @Override
    public boolean parse() throws IOException {

        // Reading stops here with an IOException unless the stream opens with tag 1157.
        if (nextTag(0) != 1157) {
            throw new IOException();
        }

        // The loop ends when nextTag(0) returns 1. Any top-level tag other than 1161 is skipped.
        while (nextTag(0) != 1) {
            if (tag == 1161) {
                parseOof(oofSettings);
            } else {
                skipTag();
            }
        }

        // Succeeds only when the last status read was exactly 1, including when no 1161 element
        // set it.
        if (1 == mStatus) {
            return true;
        }
        return false;
    }

    public Bundle getOofSettings() {
        Bundle result = new Bundle();
        result.putParcelable("oof_data", oofSettings);

        // A get command whose response carried no message element is reported as unsupported
        final int oofStatus = (mIsGetCommand && !mServerSupport) ?
                257 : mStatus;
        result.putInt("oof_status", oofStatus);
        return result;
    }

    private void parseOof(final ExchangeContent.OofSettings data) throws IOException {
        while (nextTag(1161) != 3) {
            switch (tag) {
                case 1158:
                    // On any status other than 1, the return leaves the rest of this element
                    // unread. The loop in parse then skips those tags because they are not 1161.
                    mStatus = getValueInt();
                    if (1 != mStatus) {
                        return;
                    }
                    break;
                case 1159:
                    parseOofResponse(data);
                    break;
                default:
                    skipTag();
                    break;
            }
        }
    }

    private void parseOofResponse(final ExchangeContent.OofSettings data) throws IOException {
        while (nextTag(1159) != 3) {
            switch (tag) {
                // The 1162 to 1164 tags overwrite earlier values, so if one repeats, the last
                // value wins.
                case 1162:
                    data.mOofState = getValueInt();
                    break;
                case 1163:
                    data.mStartTime = getValue();
                    break;
                case 1164:
                    data.mEndTime = getValue();
                    break;
                case 1165:
                    parseMessage(data);
                    break;
                default:
                    skipTag();
                    break;
            }
        }
    }

    public int getOOFStatus() {
        return mStatus;
    }

    private void parseMessage(final ExchangeContent.OofSettings data) throws IOException {
        // These locals collect one message. They are copied into data only after its end tag,
        // because the reply-type tag may come after the text.
        String localMsg = null;
        int localEnabled = 0;
        int bodytype = 0;
        int curReplyType = -1;
        while (nextTag(1165) != 3) {
            switch (tag) {
            case 1166:
            case 1167:
            case 1168:
                // Only the tag's presence is used, with no value read. If several type tags
                // appear, the last one decides where the message is stored.
                curReplyType = tag;
                break;
            case 1169:
                localEnabled = getValueInt();
                break;
            case 1170:
                localMsg = getValue();
                break;
            case 1171:
                String bodyStr = getValue();
                // Any body type other than exactly "HTML", including a missing one, is stored as
                // 0.
                bodytype = "HTML".equals(bodyStr)
                    ? 1 : 0;
                break;
            default:
                skipTag();
                break;
            }
        }
        if (!TextUtils.isEmpty(localMsg)) {
            // Strips only whole \r\n pairs at the end: "Away\r\n\r\n" becomes "Away", but a
            // trailing lone "\n" stays.
            localMsg = localMsg.replaceAll("(\r\n)*$", "");
        }
        switch (curReplyType) {
            case 1166:
                data.mInternalReplyMessage = localMsg;
                data.mInternalEnabled = localEnabled;
                data.mInternalBodyType = bodytype;
                break;
            case 1167:
                data.mExternalReplyMessage = localMsg;
                data.mExternalEnabled = localEnabled;
                data.mExternalBodyType = bodytype;
                break;
            case 1168:
                data.mExternalUnknownReplyMessage = localMsg;
                data.mExternalUnknownEnabled = localEnabled;
                data.mExternalUnknownBodyType = bodytype;
                break;
            // With no recognised reply type, the message is dropped. The server-support flag is
            // still set below.
            default:
                LogUtils.w("SettingsParserOOF",
                        "reply type in the response is undefined by exchange protocol");
                break;
        }
        mServerSupport = true;
    }
}
