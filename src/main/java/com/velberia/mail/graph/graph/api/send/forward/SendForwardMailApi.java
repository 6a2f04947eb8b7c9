/*
 * Forwards an existing server message with an edited attachment set. send gets a draft id from the
 * inherited checkOrCreateMessageInServer, patches that draft with the composed message, deletes
 * the attachments the user dropped, uploads the newly added ones and then sends the draft.
 * setSendInfo must run before send, because both the attachment lists and the origin id used by
 * createMailInserver come from it. The forward draft holds copies of the original attachments
 * under new ids. Deletion therefore pairs draft copies with their originals by content type, name
 * and size or timestamp. Any failure after the draft id is obtained is logged and rethrown as an
 * IOException.
 */
package com.velberia.mail.graph.graph.api.send.forward;

import android.content.Context;

import com.velberia.mail.graph.graph.api.AttachmentApi;
import com.velberia.mail.graph.graph.api.MessageApi;
import com.velberia.mail.graph.graph.api.SendApi;
import com.velberia.mail.graph.graph.api.send.BaseSendApi;
import com.velberia.mail.graph.graph.api.send.FileAttachmentExtra;
import com.velberia.mail.graph.graph.api.send.SendInfo;
import com.velberia.mail.graph.graph.bean.MsAccount;
import com.velberia.mail.graph.utils.Ms365LogUtils;
import com.microsoft.graph.models.extensions.Attachment;
import com.microsoft.graph.models.extensions.Message;
import com.microsoft.identity.client.exception.MsalException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SendForwardMailApi extends BaseSendApi {
    private SendInfo sendInfo;
    /**
     * Server id of the message being forwarded, copied from sendInfo so that createMailInserver
     * and the origin attachment lookup can use it.
     */
    private String originServerId;

    public SendForwardMailApi(Context context, MsAccount msAccount, Message message, List<FileAttachmentExtra> localAttachments) {
        super(context, msAccount, message, localAttachments);
    }

    /**
     * sendInfo must not be null, because it is read at once for the origin id.
     */
    public void setSendInfo(SendInfo sendInfo) {
        this.sendInfo = sendInfo;
        this.originServerId = sendInfo.getOriginServerId();
    }

    @Override
    public void send() throws IOException {
        Ms365LogUtils.d("SendForwardMailApi start");
        String messageId = checkOrCreateMessageInServer();
        try {
            Ms365LogUtils.d("SendForwardMailApi patch mail");
            MessageApi.updateMessage(msAccount, messageId, message);
            Ms365LogUtils.d("SendForwardMailApi handler original atts motify");
            // Deletion runs before upload because the equal-count shortcut below counts every
            // attachment on the draft; uploading first would break that count or get new files
            // deleted.
            handlerAttsNeedToDelete(messageId);
            uploadAddedAtts(messageId);
            send(messageId);
        } catch (Exception e) {
            Ms365LogUtils.e("SendForwardMailApi error:", e);
            throw new IOException(e);
        }
    }

    /**
     * An empty list skips the upload call; the list itself is assumed non-null.
     */
    private void uploadAddedAtts(String messageId) throws IOException {
        ArrayList<FileAttachmentExtra> addedAtts = sendInfo.getRequiredUploadAtts();
        if (addedAtts.size() == 0) {
            return;
        }
        uploadAtts(messageId, addedAtts);
    }

    /**
     * Deletes from the draft the copies of the original attachments listed in sendInfo as removed,
     * doing nothing when that list or the draft's attachments are empty.
     */
    private void handlerAttsNeedToDelete(String messageId) throws MsalException, InterruptedException {
        ArrayList<FileAttachmentExtra> needToDeleteOriginalServerAtts = sendInfo.getNeedToDeleteOriginalServerAtts();
        int needToDeleteAttSize = needToDeleteOriginalServerAtts.size();
        Ms365LogUtils.d("SendForwardMailApi needToDelete size:" + needToDeleteAttSize);
        if (needToDeleteAttSize == 0) {
            return;
        }

        List<Attachment> serverDraftAttachmentList = getAllAttachmentsInserver(messageId);
        if (serverDraftAttachmentList == null || serverDraftAttachmentList.size() == 0) {
            return;
        }
        int size = serverDraftAttachmentList.size();
        Ms365LogUtils.d("SendForwardMailApi serverDraftAttachmentList size:" + size);

        // When the counts match, every draft attachment is taken to be one to delete, so no
        // matching is done. For example, 3 listed and 3 on the draft means all 3 are deleted.
        if (size == needToDeleteAttSize) {
            for (Attachment attachment : serverDraftAttachmentList) {
                Ms365LogUtils.d("SendForwardMailApi delete att in server");
                AttachmentApi.deleteAttachment(msAccount, messageId, attachment.id);
            }
        } else {
            // Otherwise the original message's attachments are fetched so each listed server id
            // can be traced to its copy on the draft.
            List<Attachment> serverOriginAttachmentList = getAllAttachmentsInserver(originServerId);
            if (serverOriginAttachmentList == null || serverOriginAttachmentList.size() == 0) {
                return;
            }
            List<AttachmentRelationship> attachmentRelationships = handlerOrignAndDraft(serverDraftAttachmentList, serverOriginAttachmentList);
            for (AttachmentRelationship ar : attachmentRelationships) {
                Iterator<FileAttachmentExtra> iterator = needToDeleteOriginalServerAtts.iterator();
                while (iterator.hasNext()) {
                    FileAttachmentExtra next = iterator.next();
                    if (ar.originAttId.equalsIgnoreCase(next.serverID)) {
                        // Removing the matched entry means each listed attachment causes at most
                        // one deletion.
                        iterator.remove();
                        Ms365LogUtils.d("SendForwardMailApi delete att in server");
                        AttachmentApi.deleteAttachment(msAccount, messageId, ar.draftAttId);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Pairs each original attachment with the first unpaired draft attachment that has the same
     * content type and name (both ignoring case) and either a size within 5 or the same
     * modification time. For example, origin "a.pdf" of size 1000 pairs with draft "A.PDF" of size
     * 1003. Working copies are used so the removals leave the caller's lists untouched, and each
     * draft attachment is paired at most once; originals with no match yield no pair.
     */
    private List<AttachmentRelationship> handlerOrignAndDraft(List<Attachment> serverDraftAttachmentList, List<Attachment> serverOriginAttachmentList) {
        List<Attachment> draft = new ArrayList<>();
        draft.addAll(serverDraftAttachmentList);
        List<Attachment> origin = new ArrayList<>();
        origin.addAll(serverOriginAttachmentList);
        List<AttachmentRelationship> result = new ArrayList<>();

        for (Attachment o : origin) {
            Iterator<Attachment> iterator = draft.iterator();
            while (iterator.hasNext()) {
                Attachment d = iterator.next();
                if (o.contentType.equalsIgnoreCase(d.contentType) && (Math.abs(o.size.intValue() - d.size.intValue()) <= 5 || isOringnalAndDraftSameTime(o, d)) && o.name.equalsIgnoreCase(d.name)) {
                    result.add(new AttachmentRelationship(d.id, o.id));
                    iterator.remove();

                    //continue origin loop
                    break;
                }
            }
        }

        return result;
    }

    /**
     * True only when both timestamps are present and equal to the millisecond.
     */
    private boolean isOringnalAndDraftSameTime(Attachment o, Attachment d) {
        return o.lastModifiedDateTime != null && d.lastModifiedDateTime != null && d.lastModifiedDateTime.getTimeInMillis() == o.lastModifiedDateTime.getTimeInMillis();
    }

    @Override
    protected Message createMailInserver() {
        return SendApi.createForwardMailInserver(msAccount, originServerId, null, message);
    }


    /**
     * Links a draft attachment id to the id of the original attachment it was copied from.
     */
    static class AttachmentRelationship {
        String draftAttId;
        String originAttId;

        public AttachmentRelationship(String draftAttId, String originAttId) {
            this.draftAttId = draftAttId;
            this.originAttId = originAttId;
        }
    }
}
