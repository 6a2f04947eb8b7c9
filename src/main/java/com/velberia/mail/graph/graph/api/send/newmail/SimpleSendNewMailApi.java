/*
 * Sends a new mail in a single call with the message as it stands. The local attachments given to
 * the constructor are not read here.
 */
package com.velberia.mail.graph.graph.api.send.newmail;

import android.content.Context;

import com.velberia.mail.graph.graph.api.SendApi;
import com.velberia.mail.graph.graph.api.send.BaseSendApi;
import com.velberia.mail.graph.graph.api.send.FileAttachmentExtra;
import com.velberia.mail.graph.graph.bean.MsAccount;
import com.microsoft.graph.models.extensions.Message;

import java.util.List;

public class SimpleSendNewMailApi extends BaseSendApi {

    public SimpleSendNewMailApi(Context context, MsAccount msAccount, Message message, List<FileAttachmentExtra> localAttachments) {
        super(context, msAccount, message, localAttachments);

    }

    /**
     * Creates no draft and uploads no files, so only what the message object already holds is
     * sent.
     */
    @Override
    public void send() {
        SendApi.sendMail(msAccount, message);
    }

}
