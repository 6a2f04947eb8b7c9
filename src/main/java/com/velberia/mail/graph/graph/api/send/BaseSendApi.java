/*
 * Abstract base for sending a mail message through Microsoft Graph: subclasses implement send()
 * and createMailInserver(), and reuse the shared helpers here. checkOrCreateMessageInServer
 * removes any server messages that share the draft's internetMessageId and then creates a fresh
 * one, returning its server id. uploadAtts and send(String) both take such an id; uploadAtts
 * splits attachments by size into direct uploads and upload-session uploads, and send(String)
 * sends the message with retries. The context, account, draft and attachment list are fixed at
 * construction and shared by every helper.
 */
package com.velberia.mail.graph.graph.api.send;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.velberia.mail.graph.graph.api.AttachmentApi;
import com.velberia.mail.graph.graph.api.BigAttachmentApi;
import com.velberia.mail.graph.graph.api.MessageApi;
import com.velberia.mail.graph.graph.api.SendApi;
import com.velberia.mail.graph.graph.bean.MsAccount;
import com.velberia.mail.graph.graph.odata.builder.ExpandOdata;
import com.velberia.mail.graph.graph.odata.builder.FilterOdata;
import com.velberia.mail.graph.graph.odata.builder.OdataBuilder;
import com.velberia.mail.graph.graph.odata.builder.SelectOdata;
import com.velberia.mail.graph.graph.odata.builder.TopOdata;
import com.velberia.mail.graph.utils.Ms365LogUtils;
import com.microsoft.graph.models.extensions.Attachment;
import com.microsoft.graph.models.extensions.AttachmentItem;
import com.microsoft.graph.models.extensions.FileAttachment;
import com.microsoft.graph.models.extensions.Message;
import com.microsoft.graph.models.generated.AttachmentType;
import com.microsoft.graph.options.Option;
import com.microsoft.identity.client.exception.MsalException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseSendApi {
    /**
     * Draft being sent; checkOrCreateMessageInServer reads its internetMessageId to find earlier
     * server copies.
     */
    protected Message message;

    protected List<FileAttachmentExtra> localAttachments;

    protected MsAccount msAccount;

    protected Context context;

    // 3 * 1024 * 1024 : Sending of 3mb attachments
    public static final int MAX_ATTACHMENT_SIZE = 3 * 1024 * 1024;

    public BaseSendApi(Context context, MsAccount msAccount, Message message, List<FileAttachmentExtra> localAttachments) {
        this.context = context;
        this.msAccount = msAccount;
        this.message = message;
        this.localAttachments = localAttachments;
    }

    /**
     * Entry point each subclass provides; failures reach the caller as IOException.
     */
    public abstract void send() throws IOException;

    /**
     * checkOrCreateMessageInServer reads the id of the message returned here, so subclasses supply
     * the server-side creation of the draft.
     */
    protected Message createMailInserver() {
        return null;
    }

    /**
     * Deletes every message on the first result page that matches the draft's internetMessageId,
     * then creates a new server copy and returns its id. The draft therefore exists only once on
     * the server after this call.
     */
    public String checkOrCreateMessageInServer() {

        String internetMessageId = message.internetMessageId;

        // 查询所有符合条件的邮件
        StringBuilder filterValue = new StringBuilder();
        // 单引号按 OData 规则转义
        filterValue.append("internetMessageId ").append(" eq ").append("'").append(String.valueOf(internetMessageId).replace("'", "''")).append("'");
        // Quotes in the id are doubled for OData, so an id ab'c becomes the literal 'ab''c'. A
        // null id becomes the text null through String.valueOf. Only subject and attachment
        // headers are requested, which keeps the response small.
        List<Option> options = OdataBuilder.newIntance().with(FilterOdata.get().withValue(filterValue.toString()))
                .with(SelectOdata.get().with("subject"))
                .with(
                        ExpandOdata.get().with(ExpandOdata.ExpandBuilder.getIntance("attachments").inner(AttachmentApi.getAttachmentHeaderOdata()))
                ).build();

        // Only the current page is read, so matches beyond the first page are not deleted.
        List<Message> currentPage = MessageApi.getMessage(msAccount, options).getCurrentPage();
        if (currentPage != null && currentPage.size() > 0) {
            // 删掉
            Ms365LogUtils.d(currentPage.size() + " mails in server,delete!!");
            for (Message item : currentPage) {
                String id = item.id;
                MessageApi.deleteMessage(msAccount, id);
            }
        }

        // 创建邮件
        // create mail
        Ms365LogUtils.d("create new mail in server");
        // Runs after the deletions, so the new copy is not itself removed by the filter above.
        Message mail = createMailInserver();

        // 获取mailid
        return mail.id;

    }

    /**
     * Attachments whose declared size is at most 3 * 1024 * 1024 = 3,145,728 bytes are uploaded
     * inline. One byte more sends them through an upload session instead. Small ones whose bytes
     * cannot be read give null and are left out without an error. All small uploads finish before
     * any big upload starts.
     */
    public void uploadAtts(String messageId, List<FileAttachmentExtra> attachs) throws IOException {
        List<FileAttachmentExtra> bigAtts = new ArrayList<>();
        List<FileAttachment> smallAtts = new ArrayList<>();
        for (FileAttachmentExtra item : attachs) {
            if (item.size <= MAX_ATTACHMENT_SIZE) {
                FileAttachment fileAttachment = item.parseIntoSmallAtt(context);
                if (fileAttachment != null) {
                    smallAtts.add(fileAttachment);
                }
            } else {
                bigAtts.add(item);
            }
        }

        Ms365LogUtils.d("uploadAtts,small size:" + smallAtts.size() + ",big size:" + bigAtts.size());

        for (FileAttachment smallAtt : smallAtts) {
            Ms365LogUtils.d("start upload small att");
            uploadSmallAtt(messageId, smallAtt);
            Ms365LogUtils.d("upload small att success!!");
        }

        for (FileAttachmentExtra bigAtt : bigAtts) {
            uploadBigAttachment(msAccount, messageId, bigAtt);
        }

    }

    /**
     * Tries up to three times and stops at the first success, which clears the stored error. If
     * all three fail, the last exception is thrown wrapped in an IOException.
     */
    private void uploadSmallAtt(String messageId, FileAttachment smallAtt) throws IOException {
        OdataBuilder.newIntance().with(AttachmentApi.getAttachmentHeaderOdata()).build();
        Exception last = null;
        for (int i = 0; i < 3; i++) {
            try {
                Ms365LogUtils.d("uploadSmallAtt upload retry:" + i);
                AttachmentApi.uploadSmallAttachment(msAccount, messageId, smallAtt, null);
                last = null;
                break;
            } catch (Exception e) {
                last = e;
                Ms365LogUtils.e("uploadSmallAtt  error:", last);
            }
        }
        if (last != null) {
            throw new IOException(last);
        }
    }

    /**
     * Opens a Graph upload session described by the attachment's name, declared size, content type
     * and inline flag. The bytes go in chunks from a local file when one exists, otherwise from a
     * content stream. If neither source resolves, the method returns without uploading anything.
     */
    private void uploadBigAttachment(MsAccount msAccount, String messageId, FileAttachmentExtra attachment) throws IOException {
        // 获取 相关信息
        AttachmentItem attachmentItem = new AttachmentItem();
        attachmentItem.attachmentType = AttachmentType.FILE;
        attachmentItem.name = attachment.name;
        attachmentItem.size = attachment.size;
        attachmentItem.contentType = attachment.contentType;
        attachmentItem.isInline = attachment.isInline;

        // The session's uploadUrl is the target for every chunk or stream write that follows.
        String uploadUrl = AttachmentApi.createBigAttachmentUploadSession(msAccount, messageId,
                attachmentItem).uploadUrl;

        File requestBodyFile = getRequestBodyFile(attachment);
        if (requestBodyFile != null) {
            Ms365LogUtils.d("start uploadBigAttachment");
            BigAttachmentApi.handlerFileUploadWithChunk(context, msAccount, attachment, requestBodyFile, uploadUrl);
        } else {
            // This stream only confirms that a readable source exists and is closed at once. The
            // stream upload is passed the context and attachment rather than this stream.
            InputStream inputStream = getAttachmentInputStream(context, attachment);
            if (inputStream != null) {
                inputStream.close();
                Ms365LogUtils.d("uploadBigAttachment use stream");
                BigAttachmentApi.handlerFileUploadWithStream(context, msAccount, attachment, uploadUrl);
            }
        }
    }

    private File getRequestBodyFile(FileAttachmentExtra attachment) {
        File requestBody = null;
        String cachedFileUri = attachment.cachedFileUri;
        if (!TextUtils.isEmpty(cachedFileUri)) {
            Uri uri = Uri.parse(cachedFileUri);
            String path = uri.getPath();

            if (!TextUtils.isEmpty(path)) {
                java.io.File file = new java.io.File(path);
                if (file.exists()) {
                    requestBody = file;
                }
            }
        }

        String contentUri = attachment.contentUri;
        if (requestBody == null && !TextUtils.isEmpty(contentUri)) {
            Uri uri = Uri.parse(contentUri);
            String path = uri.getPath();

            if (!TextUtils.isEmpty(path)) {
                java.io.File file = new java.io.File(path);
                if (file.exists()) {
                    requestBody = file;
                }
            }
        }
        return requestBody;
    }

    /**
     * Opens the attachment via the ContentResolver, trying cachedFileUri first. A failure to open
     * that URI is swallowed so contentUri is still tried. An IOException on contentUri gives null,
     * and the caller must close any stream returned.
     */
    public static InputStream getAttachmentInputStream(Context context, FileAttachmentExtra attachment) {
        String cachedFileUri = attachment.cachedFileUri;
        try {
            if (!TextUtils.isEmpty(cachedFileUri)) {
                Uri uri = Uri.parse(cachedFileUri);

                InputStream inStream = null;
                try {
                    inStream = context.getContentResolver().openInputStream(uri);
                } catch (IOException e) {
                }
                if (inStream != null) {
                    return inStream;
                }
            }

            String contentUri = attachment.contentUri;
            if (!TextUtils.isEmpty(contentUri)) {
                Uri uri = Uri.parse(contentUri);

                InputStream inStream = context.getContentResolver().openInputStream(uri);
                if (inStream != null) {
                    return inStream;
                }
            }
        } catch (IOException e) {
        }
        return null;
    }

    /**
     * Sends the server message by id, trying up to three times. The first success ends the loop;
     * after three failures the last exception is thrown wrapped in an IOException.
     */
    protected void send(String mailId) throws IOException {
        Exception last = null;
        for (int i = 0; i < 3; i++) {
            try {
                Ms365LogUtils.d("start send retry" + i);
                SendApi.sendMail(msAccount, mailId);
                last = null;
                break;
            } catch (Exception e) {
                last = e;
            }
        }
        if (last != null) {
            Ms365LogUtils.d("send failed!!!!!!:");
            throw new IOException(last);
        } else {
            Ms365LogUtils.d("send success!!!!!!:");
        }
    }

    /**
     * Lists the attachment headers of a server message, with $top at its maximum to fit as many as
     * possible into the single page that is read.
     */
    protected List<Attachment> getAllAttachmentsInserver(String messageId) throws MsalException, InterruptedException {
        // 获取服务器中的 附件列表
        List<Option> options = OdataBuilder.newIntance().with(AttachmentApi.getAttachmentHeaderOdata()).with(TopOdata.getMaxValue()).build();
        return AttachmentApi.getAttachmentsInMessage(msAccount, messageId, options).getCurrentPage();
    }

}
