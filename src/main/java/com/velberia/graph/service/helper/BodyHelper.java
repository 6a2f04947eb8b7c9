/*
 * Copies a Graph message's preview and body into the local message. The preview fills both the
 * snippet and the short body, and the content goes to mHtml or mText according to its content
 * type.
 */
package com.velberia.graph.service.helper;

import com.android.emailcommon.provider.EmailContent;
import com.microsoft.graph.models.extensions.ItemBody;
import com.microsoft.graph.models.extensions.Message;
import com.microsoft.graph.models.generated.BodyType;

public class BodyHelper {

    public static void parseJsonBodyInMessage(EmailContent.Message localMessage, Message graphMessage) {
        localMessage.mSnippet = graphMessage.bodyPreview;
        localMessage.mShortBody = graphMessage.bodyPreview;

        ItemBody body = graphMessage.body;
        if (body != null) {
            BodyType bodyType = body.contentType;
            if (bodyType == BodyType.HTML) {
                localMessage.mHtml = body.content;
            }
            if (bodyType == BodyType.TEXT) {
                localMessage.mText = body.content;
            }
        }
        // Set even when the body is null or of another type.
        localMessage.mFlagLoaded = EmailContent.Message.FLAG_LOADED_COMPLETE;
    }
}
