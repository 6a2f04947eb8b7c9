package com.android.email.service.exchange;

import com.amazon.pim.logging.Logging;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.sync.ProtocolService;
import com.android.emailcommon.sync.SyncThread;
import com.android.exchange.eas.EasLoadAttachment;

/**
 * The Samsung engine's attachment request, written from its caller (EasProtocolService.loadAttachment): the same
 * request as the IMAP engine's, run as the program's Exchange attachment load ({@link EasLoadAttachment}, which
 * tells the service callback of its progress and end).
 */
public class AttachmentRequest extends com.android.email.service.imap.AttachmentRequest {

    public AttachmentRequest(EmailContent.Attachment attachment, boolean background) {
        super(attachment, background);
    }

    @Override
    public void execute(SyncThread svc) throws java.io.IOException {
        int result = new EasLoadAttachment(svc.mContext, svc.mAccount, mAttachmentId,
                ProtocolService.callback()).performOperation();
        Logging.log(svc.TAG, "Attachment ", mAttachmentId, " loaded: ", result);
    }
}
