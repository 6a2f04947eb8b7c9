/*
 * Sends a new mail with local attachments in three server steps: get or create a draft id, upload
 * every local attachment to it, then send the draft by id. createMailInserver builds that draft
 * from the message alone.
 */
package com.velberia.mail.graph.graph.api.send.newmail;

import android.content.Context;

import com.velberia.mail.graph.graph.api.SendApi;
import com.velberia.mail.graph.graph.api.send.BaseSendApi;
import com.velberia.mail.graph.graph.api.send.FileAttachmentExtra;
import com.velberia.mail.graph.graph.bean.MsAccount;
import com.microsoft.graph.models.extensions.Message;

import java.io.IOException;
import java.util.List;

public class SendNewMailWithAttachmentApi extends BaseSendApi {

    public SendNewMailWithAttachmentApi(Context context, MsAccount msAccount, Message message, List<FileAttachmentExtra> localAttachments) {
        super(context, msAccount, message, localAttachments);
    }

    @Override
    public void send() throws IOException {
        String messageId = checkOrCreateMessageInServer();
        // There is no try/catch here, so failures reach the caller as thrown. The upload must
        // finish before the send so that the files go out with the mail.
        uploadAtts(messageId, localAttachments);
        send(messageId);
    }

    @Override
    protected Message createMailInserver() {
        return SendApi.createMailInserver(msAccount, message);
    }
}
