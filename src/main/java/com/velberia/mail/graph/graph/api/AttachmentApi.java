/*
 * Wraps Graph SDK calls on a message's attachments for one account: listing, single-request
 * upload, upload-session creation, deletion and two download routes. The Graph calls first get an
 * IGraphServiceClient from AuthProviderManager, and the String overloads turn the identifier into
 * an MsAccount through ApiUtils beforehand; the builder overload instead uses the builder it is
 * given. The header constants and buildContentRange supply the PUT headers that BigAttachmentApi
 * sends for session pieces.
 */
package com.velberia.mail.graph.graph.api;

import com.velberia.mail.graph.graph.authprovider.AuthProviderManager;
import com.velberia.mail.graph.graph.bean.MsAccount;
import com.velberia.mail.graph.graph.odata.builder.SelectOdata;
import com.velberia.mail.graph.graph.request.StreamRequest;
import com.microsoft.graph.models.extensions.Attachment;
import com.microsoft.graph.models.extensions.AttachmentItem;
import com.microsoft.graph.models.extensions.IGraphServiceClient;
import com.microsoft.graph.models.extensions.Message;
import com.microsoft.graph.models.extensions.UploadSession;
import com.microsoft.graph.options.Option;
import com.microsoft.graph.requests.extensions.IAttachmentCollectionPage;
import com.microsoft.graph.requests.extensions.IAttachmentCollectionRequestBuilder;
import com.microsoft.graph.requests.extensions.IAttachmentRequestBuilder;
import com.microsoft.identity.client.exception.MsalException;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class AttachmentApi {

    public static final String ContentRange = "Content-Range";
    public static final String ContentLength = "Content-Length";
    public static final String ContentType = "Content-Type";
    public static final String STREAM_CONTENT_TYPE = "application/octet-stream";


    /**
     * Formats the Content-Range value for one upload piece with an inclusive end: (0, 3145727,
     * 7000000) gives "bytes 0-3145727/7000000".
     */
    public static String buildContentRange(long start,long end,long totalSize){
        StringBuilder builder = new StringBuilder();
        builder.append("bytes").append(" ")
                .append(start)
                .append("-")
                .append(end)
                .append("/")
                .append(totalSize);
        return builder.toString();
    }


    /**
     * 构造获取附件头字段的select参数
     * @return
     */
    public static SelectOdata getAttachmentHeaderOdata(){
        // Lists only descriptive fields, so attachments fetched with it come without their content
        // bytes; the fileAttachment/contentId entry is type-cast and applies only to file
        // attachments.
        return SelectOdata.get()
                .with("name")
                .with("contentType")
                .with("size")
                .with("isInline")
                .with("microsoft.graph.fileAttachment/contentId")
                .with("lastModifiedDateTime")
                ;
    }


    public static IAttachmentCollectionPage getAttachmentsInMessage(
            String accountIdentifier, String messageId, List<Option> options) throws MsalException, InterruptedException {
        // Resolving the identifier may throw MsalException or InterruptedException before any
        // Graph request is made.
        MsAccount account = ApiUtils.getMsAccount(accountIdentifier);
        return getAttachmentsInMessage(account, messageId, options);
    }

    public static IAttachmentCollectionPage getAttachmentsInMessage(
           MsAccount msAccount, String messageId, List<Option> options) throws MsalException, InterruptedException {
        IGraphServiceClient graphClient = AuthProviderManager.getIntance().getProvider(msAccount);
        // The result is one page; that page's next-page request builder can be passed to the
        // builder overload below.
        IAttachmentCollectionPage list = graphClient
                .me()
                .messages(messageId)
                .attachments()
                .buildRequest(options)
                .get();
        return list;
    }

    /**
     * Runs a GET on a builder the caller already holds, with no query options and no account
     * lookup.
     */
    public static IAttachmentCollectionPage getAttachmentsInMessage(IAttachmentCollectionRequestBuilder builder) {
        IAttachmentCollectionPage list = builder
                .buildRequest()
                .get();
        return list;
    }

    /**
     * 使用 StreamRequest 的方式获取  attachment byte stream
     * @param accountIdentifier
     * @param messageId
     * @param attachmentId
     * @return
     */
    public static InputStream downloadAttachment2(String accountIdentifier, String messageId, String attachmentId) throws MsalException, InterruptedException {
        // Addresses the attachment resource itself, without the $value segment, and hands it to
        // StreamRequest with no options; the caller owns the returned stream and must close it.
        MsAccount account = ApiUtils.getMsAccount(accountIdentifier);
        IAttachmentRequestBuilder builder = AuthProviderManager.getIntance()
                .getProvider(account)
                .me()
                .messages(messageId)
                .attachments(attachmentId);

        StreamRequest<Message> request = new StreamRequest<Message>(
                builder, null, Message.class
        );

        InputStream inputStream = request.get();
        return inputStream;
    }


    /**
     * 上传小文件
     * @param msAccount
     * @param messageId
     * @param fileAttachment
     * @param options
     * @return
     */
    public static  Attachment uploadSmallAttachment(
             MsAccount msAccount, String messageId,Attachment fileAttachment,List<Option> options){
        // Sends the whole attachment in one POST body and returns the attachment object from the
        // server's reply.
        Attachment attachment = AuthProviderManager.getIntance()
                .getProvider(msAccount)
                .me()
                .messages(messageId)
                .attachments()
                .buildRequest(options)
                .post(fileAttachment);

        return attachment;

    }

    /**
     * 创建用于分段上传的session
     * @param msAccount
     * @param messageId
     * @param attachmentItem
     * @return
     */
    public static UploadSession createBigAttachmentUploadSession(
            MsAccount msAccount,String messageId,AttachmentItem attachmentItem){
        IGraphServiceClient graphClient = AuthProviderManager.getIntance().getProvider(msAccount);
        // Only opens the session; the returned UploadSession carries the upload URL, and the bytes
        // are sent afterwards with PUT requests carrying Content-Range headers.
        UploadSession uploadSession = graphClient.me()
                .messages(messageId)
                .attachments()
                .createUploadSession(attachmentItem)
                .buildRequest()
                .post();

        return uploadSession;
    }


    /**
     * 删除附件
     * @param msAccount
     * @param messageId
     * @param attachmentId
     */
    public static void deleteAttachment(MsAccount msAccount, String messageId, String attachmentId){
        IGraphServiceClient graphServiceClient = AuthProviderManager.getIntance().getProvider(msAccount);
        // Issues a DELETE on the attachment path and returns nothing, so a failure arrives only as
        // an exception from the SDK request.
        graphServiceClient.me()
                .messages(messageId)
                .attachments(attachmentId)
                .buildRequest()
                .delete();

    }


    public static Call downloadAttachment(String accountIdentifier,String messageId,String attachmentId) throws MsalException, InterruptedException, IOException {

        MsAccount account = ApiUtils.getMsAccount(accountIdentifier);
        // The OkHttpClient is looked up by the MSAL account id, not by the identifier string
        // passed in.
        String identifier = account.getRealAccount().getId();
        OkHttpClient okHttpClient = AuthProviderManager.getIntance().getOkHttpClient(identifier);

        // The SDK builder only supplies the URL here; appending $value makes the request address
        // the attachment's raw content.
        String requestUrl = AuthProviderManager.getIntance().getProvider(account)
                .me()
                .messages(messageId)
                .attachments(attachmentId)
                .getRequestUrlWithAdditionalSegment("$value");

        Request request = new Request.Builder()
                .get()
                .url(requestUrl)
                .build();

        // The Call is returned unexecuted, so the caller chooses execute or enqueue and must close
        // the Response it gets.
        Call call = okHttpClient.newCall(request);

        return call;

    }


}
