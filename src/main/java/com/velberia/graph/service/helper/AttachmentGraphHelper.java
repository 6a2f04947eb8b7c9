/*
 * Turns Microsoft Graph attachment pages into local attachment rows for a message. It also
 * downloads one stored attachment to a temp file in the cache directory and reports each stage
 * through an optional IEmailServiceCallback. parseAttachmentInMessage walks every page through
 * handlerAttachtentInMessage and parseAttachment before it replaces the message's attachment list.
 * downloadAttachment loads the attachment, account and message rows, then runs an OkHttp call that
 * is registered in callMap under the local attachment id. It streams the response body into the
 * file and hands the file to EasAttachmentLoader. Both cancel and the download's own cleanup go
 * through removeAttachementCall, which drops the registered call and cancels it.
 */
package com.velberia.graph.service.helper;

import android.content.Context;
import android.os.Looper;
import android.os.RemoteException;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.service.IEmailServiceCallback;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.velberia.email.mail.attachment.AttachmentCancelException;
import com.velberia.email.service.attachment.AttachmentDataPoolHandler;
import com.velberia.exchange.service.EasAttachmentLoader;
import com.velberia.log.utils.LogUtils;
import com.velberia.mail.graph.graph.api.AttachmentApi;
import com.velberia.mail.graph.utils.Ms365LogUtils;
import com.velberia.mail.utils.ThreadPoolUtil;
import com.microsoft.graph.requests.extensions.IAttachmentCollectionPage;
import com.microsoft.graph.requests.extensions.IAttachmentCollectionRequestBuilder;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class AttachmentGraphHelper {

    private static final String TAG = "AttachmentGraphUtils";
    /**
     * Live download calls keyed by local attachment id. downloadAttachment writes to this map, and
     * removeAttachementCall empties it from whichever thread calls cancel, so it is shared across
     * threads.
     */
    public static final Map<Long, Call> callMap = new ConcurrentHashMap<>();

    /**
     * 获取邮件对应的附件
     */
    public static void parseAttachmentInMessage(EmailContent.Message localMessage, IAttachmentCollectionPage attachmentCollectionPage) {
        if (attachmentCollectionPage == null) {
            return;
        }
        // Attachments from all pages collect in this list and replace mAttachments only once
        // paging ends, so a null first page leaves the message untouched.
        ArrayList<EmailContent.Attachment> newAttachmentList = new ArrayList<>();
        IAttachmentCollectionRequestBuilder nextPage = handlerAttachtentInMessage(localMessage, attachmentCollectionPage, newAttachmentList);
        // Each page yields the builder for the next one, and the loop stops when getNextPage
        // returns null; a message spread over three pages therefore makes two extra fetches.
        while (nextPage != null) {
            Ms365LogUtils.d("start get attachment list with nextPage:" + localMessage.mId);
            IAttachmentCollectionPage iAttachmentPage = (AttachmentApi.getAttachmentsInMessage(nextPage));
            nextPage = handlerAttachtentInMessage(localMessage, iAttachmentPage, newAttachmentList);
        }
        Ms365LogUtils.d("total attachment size:" + newAttachmentList.size() + " in message:" + localMessage.mId);
        localMessage.mAttachments = newAttachmentList;
    }

    /**
     * Parses one page into the shared list and returns that page's next-page builder, or null on
     * the last page.
     */
    private static IAttachmentCollectionRequestBuilder handlerAttachtentInMessage(EmailContent.Message localMessage,
                                                                                  IAttachmentCollectionPage attachmentCollectionPage, List<EmailContent.Attachment> newAttachmentList) {
        List<com.microsoft.graph.models.extensions.Attachment> currentPage = attachmentCollectionPage.getCurrentPage();
        Ms365LogUtils.d("parseAttachmentInMessage page size:" + currentPage.size());
        for (com.microsoft.graph.models.extensions.Attachment attachment : currentPage) {
            parseAttachment(localMessage, attachment, newAttachmentList);
        }
        return attachmentCollectionPage.getNextPage();
    }

    private static void parseAttachment(EmailContent.Message localMessage, com.microsoft.graph.models.extensions.Attachment attachment
            , List<EmailContent.Attachment> resultList) {
        String contentType = attachment.contentType;
        String name = attachment.name;
        int size = attachment.size;
        boolean isInline = attachment.isInline;
        // contentId is read from the raw JSON rather than from a typed field; a JSON null there
        // leaves it null.
        JsonObject attachmentJson = attachment.getRawObject();
        String contentId = null;
        if (attachmentJson != null && attachmentJson.has("contentId")) {
            JsonElement contentIdEle = attachmentJson.get("contentId");
            if (!(contentIdEle instanceof JsonNull)) {
                contentId = contentIdEle.getAsString();
            }
        }
        EmailContent.Attachment newAttachment = new EmailContent.Attachment();
        // Every Graph attachment adds an entry, but its fields are filled only when it has a name
        // and a positive size; otherwise an empty Attachment is still added. The Graph attachment
        // id kept as mLocation is what downloadAttachment later uses to fetch the content.
        if (name != null && size > 0) {
            newAttachment.mLocation = attachment.id;
            newAttachment.mEncoding = "base64";
            newAttachment.mSize = size;
            newAttachment.mFileName = name;
            newAttachment.mMimeType = contentType;
            newAttachment.mAccountKey = localMessage.mAccountKey;
            if (isInline) {
                newAttachment.mContentId = contentId;
            }
        }
        // Any entry without a content id (non-inline, inline with no contentId, or left empty
        // above) marks the message as having attachments; inline parts that carry an id don't.
        if (newAttachment.mContentId == null) {
            localMessage.mFlagAttachment = true;
        }
        resultList.add(newAttachment);
    }

    /**
     * Runs the download synchronously on the calling thread. The attachment, its location, the
     * account and the message must all resolve; each early return reports a failure status without
     * touching callMap or creating a file.
     */
    public static void downloadAttachment(Context context, IEmailServiceCallback callback, long attachmentId, boolean background) {
        BufferedSource source = null;
        Response response = null;
        BufferedSink sink = null;
        File receivingFile = null;
        // Becomes true once the file is passed to EasAttachmentLoader, which then owns it; until
        // then, finally deletes the temp file.
        boolean handedOn = false;
        Call call;
        EmailContent.Attachment attachment = EmailContent.Attachment.restoreAttachmentWithId(context, attachmentId);
        if (attachment == null) {
            LogUtils.d(TAG, "Could not load attachment %d", attachmentId);
            doStatusCallback(callback, -1, attachmentId, 17, 0, "ATTACHMENT_NOT_FOUND");
            return;
        }
        String graphAttachmentId = attachment.mLocation;
        if (graphAttachmentId == null) {
            LogUtils.e(TAG, "Attachment %d lacks a location", attachmentId);
            doStatusCallback(callback, -1, attachmentId, 17, 0, "ATTACHMENT_NOT_FOUND");
            return;
        }
        Account account = Account.restoreAccountWithId(context, attachment.mAccountKey);
        if (account == null) {
            LogUtils.d(TAG, "Attachment %d has bad account key %d", attachment.mId, attachment.mAccountKey);
            doStatusCallback(callback, attachment.mMessageKey, attachmentId, 17, 0, null);
            return;
        }
        EmailContent.Message message = EmailContent.Message.restoreMessageWithId(context, attachment.mMessageKey);
        if (message == null || message.mId < 1) {
            doStatusCallback(callback, attachment.mMessageKey, attachmentId, 16, 0, null);
            return;
        }
        // Say we've started loading the attachment
        doStatusCallback(callback, attachment.mMessageKey, attachment.mId, 1, 0, null);
        try {
            receivingFile = File.createTempFile("graph_", "tmp", context.getCacheDir());
            call = AttachmentApi.downloadAttachment(account.mEmailAddress, message.mServerId, graphAttachmentId);
            // Registered before execute, so cancel from another thread can find and cancel this
            // blocking call.
            callMap.put(attachmentId, call);
            response = call.execute();
            int code = response.code();
            // Any status other than 200 is reported as a connection error, and finally still
            // removes the call and deletes the empty temp file.
            if (code != HttpURLConnection.HTTP_OK) {
                doStatusCallback(callback, attachment.mMessageKey, attachment.mId, 32, 0, "CONNECTION_ERROR");
                Ms365LogUtils.d("downloadAttachment error: code " + code);
                response.close();
                return;
            }
            ResponseBody responseBody = response.body();
            if (responseBody != null) {
                source = responseBody.source();
                sink = Okio.buffer(Okio.sink(receivingFile));
                long totalRead = 0;
                long contentLength = responseBody.contentLength();
                // When the response has no usable Content-Length (OkHttp gives -1 when unknown),
                // the size stored at parse time is used for the logged percentage; for example, an
                // mSize of 2048 logs 25 after 512 bytes.
                if (contentLength <= 0) {
                    contentLength = attachment.mSize;
                }
                long read;
                Buffer sinkBuffer = sink.buffer();
                // Reads up to 1024 bytes straight into the sink's buffer; emit then writes
                // completed segments to the file, and the final flush writes the rest.
                while ((read = source.read(sinkBuffer, 1024)) != -1) {
                    // Cancellation is checked after each chunk. Throwing AttachmentCancelException
                    // routes the failure to the client-cancel status rather than to the generic
                    // error branch.
                    if (AttachmentDataPoolHandler.isCancelingDownload(attachmentId)) {
                        source.close();
                        response.close();
                        throw new AttachmentCancelException(1);
                    }
                    sink.emit();
                    totalRead += read;
                    logProgress(callback, message, attachment, totalRead, contentLength);
                }
                sink.flush();
                Ms365LogUtils.d("download attachment success!!!" + attachmentId);
                doStatusCallback(callback, attachment.mMessageKey, attachment.mId, 2, 0, null);
                // Set before the loader call, so the finished file survives finally even if the
                // loader throws.
                handedOn = true;
                EasAttachmentLoader.finishLoadAttachmentWithOutBase64(context, attachment, receivingFile, callback);
                // Say we're done
                doStatusCallback(callback, attachment.mMessageKey, attachment.mId, 0, 0, null);
                return;
            } else {
                doStatusCallback(callback, attachment.mMessageKey, attachment.mId, 32, 0, "CONNECTION_ERROR");
                Ms365LogUtils.d("downloadAttachment error: responseBody is null ");
                return;
            }
        } catch (AttachmentCancelException cancelException) {
            doStatusCallback(callback, attachment.mMessageKey, attachment.mId, 34, 0, "CLIENT_CANCEL:" + cancelException.getMessage());
            Ms365LogUtils.e("downloadAttachment cancel:" + attachmentId, cancelException);
        } catch (Exception e) {
            // A cancelled OkHttp call surfaces as an IOException from execute or read. If the pool
            // handler marks this id as cancelling, the failure is reported as a client cancel
            // instead of a connection error.
            if (AttachmentDataPoolHandler.isCancelingDownload(attachmentId)) {
                doStatusCallback(callback, attachment.mMessageKey, attachment.mId, 34, 0, "CLIENT_CANCEL:" + e.getMessage());
                Ms365LogUtils.e("downloadAttachment cancel:" + attachmentId, e);
            } else {
                doStatusCallback(callback, attachment.mMessageKey, attachment.mId, 32, 0, "CONNECTION_ERROR:" + e.getMessage());
                Ms365LogUtils.e("downloadAttachment error:" + attachmentId, e);
            }
        } finally {
            try {
                // Runs on every exit once the try has begun, so callMap keeps no entry for a
                // finished download; close errors are ignored.
                removeAttachementCall(attachmentId);
                if (sink != null) {
                    sink.close();
                }
                if (source != null) {
                    source.close();
                }
            } catch (IOException e) {
            }
            if (!handedOn && receivingFile != null) {
                receivingFile.delete();
            }
        }
    }

    /**
     * Removes the call from callMap and cancels it unless it was never executed and is already
     * cancelled. Repeated calls for the same id find nothing and do nothing.
     */
    private static void removeAttachementCall(long attachmentId) {
        Call call = callMap.remove(attachmentId);
        Ms365LogUtils.d("removeAttachementCall " + callMap.size() + " left!");
        if(call!=null && (call.isExecuted() || !call.isCanceled())) {
            call.cancel();
        }
    }

    /**
     * Log download progress
     *
     * @param message     current message
     * @param attachment  current attachment
     * @param bytesLoaded the bytes loaded
     * @param size        the bytes total size
     */
    private static void logProgress(IEmailServiceCallback callback, EmailContent.Message message, EmailContent.Attachment attachment, final long bytesLoaded, final long size) {
        String subject = message.mSubject;
        long attachmentId = attachment.mId;
        // The progress sent to the callback is the byte count so far cast to int, not a
        // percentage; the percentage appears only in the log.
        int process = (int) bytesLoaded;
        doStatusCallback(callback, attachment.mMessageKey, attachmentId, 1,
                process, null);
        Ms365LogUtils.d("download attachment progress:" + attachment.mFileName + "-" + attachmentId + "-" + getPercentSize(bytesLoaded, size));
    }

    /**
     * Convenience method for executing callback.loadAttachmentStatus
     */
    protected static void doStatusCallback(IEmailServiceCallback callback, long messageId, long attachmentId,
                                           int status, int progress, String statusTag) {
        // A null callback skips reporting. The tag is always prefixed, so a null statusTag arrives
        // as "TAG:null".
        if (callback != null) {
            try {
                callback.loadAttachmentStatus(messageId, attachmentId, status, progress, "TAG:" + statusTag);
            } catch (RemoteException re) {
                // No danger if the client is no longer around
                LogUtils.e(TAG, "RemoteException in loadAttachment: %s", re.getMessage());
            }
        }
    }

    /**
     * 取消特定附件的下载
     *
     * @param attachmentId
     */
    public static void cancel(long attachmentId) {
        // Works from any thread. On the main thread the removal and cancel run on the network
        // pool, so this method can return before the call is cancelled.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            // cancel下载流可能会在主线程上引发NetworkOnMainThreadException。
            ThreadPoolUtil.getNetWorkThreadPool().execute(() -> removeAttachementCall(attachmentId));
        } else {
            removeAttachementCall(attachmentId);
        }
    }

    /**
     * The ratio is computed in float and truncated; for example, 1023 of 2048 gives 49.
     */
    private static int getPercentSize(long part, long whole) {
        float percent = 1.0f * part / whole;
        return (int) (percent * 100);
    }
}
