/*
 * Send operation for invitation responses whose send does nothing.
 */
package com.velberia.mail.graph.graph.api.send.invite;

import android.content.Context;

import com.velberia.mail.graph.graph.api.send.BaseSendApi;
import com.velberia.mail.graph.graph.api.send.FileAttachmentExtra;
import com.velberia.mail.graph.graph.bean.MsAccount;
import com.microsoft.graph.models.extensions.Message;

import java.util.List;

public class InviteResponselApi extends BaseSendApi {
    public InviteResponselApi(Context context, MsAccount msAccount, Message message, List<FileAttachmentExtra> localAttachments) {
        super(context, msAccount, message, localAttachments);
    }



    /**
     * Empty body: send returns at once with no server request and no exception.
     */
    @Override
    public void send() {

    }
}
