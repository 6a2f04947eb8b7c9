/*
 * Sends a reply to a server message together with local attachments. send reads the original id
 * from the info set by setOriginMsgInfo, which must be called first. It then gets or creates a
 * reply draft, patches it with the composed message and deletes every non-inline attachment
 * already on the draft. Next it uploads all local attachments and sends. Since non-inline
 * attachments are cleared and re-uploaded wholesale, the local list must hold every file that
 * should go out, while inline ones stay on the draft. Failures after the draft id is obtained are
 * logged and rethrown as an IOException.
 */
package com.velberia.mail.graph.graph.api.send.reply;

import android.content.Context;
import android.text.TextUtils;

import com.velberia.mail.graph.graph.api.AttachmentApi;
import com.velberia.mail.graph.graph.api.MessageApi;
import com.velberia.mail.graph.graph.api.SendApi;
import com.velberia.mail.graph.graph.api.send.BaseSendApi;
import com.velberia.mail.graph.graph.api.send.FileAttachmentExtra;
import com.velberia.mail.graph.graph.bean.MsAccount;
import com.velberia.mail.graph.graph.bean.OriginalMessageInfo;
import com.velberia.mail.graph.utils.Ms365LogUtils;
import com.microsoft.graph.models.extensions.Attachment;
import com.microsoft.graph.models.extensions.Message;
import com.microsoft.identity.client.exception.MsalException;

import java.io.IOException;
import java.util.List;

public class ReplyMailWithAttachmentApi extends BaseSendApi {
    /**
     * Set at the start of send and read by createMailInserver, so it must be filled before the
     * draft lookup runs.
     */
    private String originServerId;

    private OriginalMessageInfo originMsgInfo;

    public ReplyMailWithAttachmentApi(Context context, MsAccount msAccount, Message message, List<FileAttachmentExtra> localAttachments) {
        super(context, msAccount, message, localAttachments);
    }

    public void setOriginMsgInfo(OriginalMessageInfo originMsgInfo) {
        this.originMsgInfo = originMsgInfo;
    }

    @Override
    public void send() throws IOException {
        originServerId = originMsgInfo.getOriginMessageServerId();

        // An empty id is rejected before any server call, because the reply draft cannot be
        // created without it.
        if (TextUtils.isEmpty(originServerId)) {
            throw new IOException("originServerId is empty");
        }

        String messageId = checkOrCreateMessageInServer();
        try {
            Ms365LogUtils.d("ReplyMailWithAttachmentApi patch mail");
            MessageApi.updateMessage(msAccount, messageId, message);
            // Clearing runs before upload so that the newly uploaded files are not deleted with
            // the old ones.
            deleteAttsInserver(messageId);
            uploadAtts(messageId, localAttachments);
            send(messageId);
        } catch (Exception e) {
            Ms365LogUtils.e("ReplyMailWithAttachmentApi error:", e);
            throw new IOException(e);
        }
    }

    /**
     * A null attachment list means nothing is deleted. Inline attachments are skipped and kept on
     * the draft.
     */
    private void deleteAttsInserver(String messageId) throws MsalException, InterruptedException {
        List<Attachment> allAttachmentsInserver = getAllAttachmentsInserver(messageId);
        if (allAttachmentsInserver == null) {
            return;
        }
        for (Attachment a : allAttachmentsInserver) {
            if (a.isInline) {
                continue;
            }
            AttachmentApi.deleteAttachment(msAccount, messageId, a.id);
        }
    }

    /**
     * Creates the draft as a reply to originServerId, so send must have set that id before this
     * runs.
     */
    @Override
    protected Message createMailInserver() {
        return SendApi.createReplyMailInserver(msAccount, originServerId, null, message);
    }
}
