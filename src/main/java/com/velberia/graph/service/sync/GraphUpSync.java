/*
 * Pushes locally recorded read and flag changes for one account's messages to Microsoft Graph.
 * upsync loads the pending MessageStateChange rows and hands them to updateMessageInServer2. That
 * method groups the rows into chunks and turns each change with a server id into a PATCH request
 * inside a Graph batch. It sorts the responses into succeeded and retry lists and writes them back
 * per chunk. buildPathServerMessage maps a change's flag values to a partial Message, and flagging
 * also sets a one-week start and due window in UTC.
 */
package com.velberia.graph.service.sync;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.text.TextUtils;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.MessageStateChange;
import com.velberia.mail.graph.graph.api.BatchApi;
import com.velberia.mail.graph.graph.api.MessageApi;
import com.velberia.mail.graph.utils.Ms365LogUtils;
import com.microsoft.graph.models.extensions.DateTimeTimeZone;
import com.microsoft.graph.models.extensions.FollowupFlag;
import com.microsoft.graph.models.extensions.Message;
import com.microsoft.graph.models.generated.FollowupFlagStatus;
import com.microsoft.identity.client.exception.MsalException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class GraphUpSync {

    private final Account account;
    private final String mEmailAddress;
    private long mAccountId;
    /**
     * Media type for the serialized Message bodies, also sent as the Content-Type header of each
     * batched request.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private Context mContext;
    public GraphUpSync(Context context, Account account) {
        mContext = context;
        this.account = account;
        mAccountId = account.mId;
        mEmailAddress = account.mEmailAddress;
    }

    /**
     * Always returns 0. Failures of single changes are stored as retries, not reported, so this
     * step never stops GraphOneSync.
     */
    int upsync(SyncResult syncResult) {
        List<MessageStateChange> messageStateChanges =
                MessageStateChange.getChanges(mContext, mAccountId, false);
        if (messageStateChanges == null) {
            return 0;
        }
        updateMessageInServer2(messageStateChanges);
        return 0;
    }

    @Deprecated
    private void updateMessageInServer(List<MessageStateChange> messageStateChanges)
            throws InterruptedException, MsalException, IOException {
        // Sends one update per change. Changes without a server id are skipped and land in neither
        // list; each failure is marked for retry while the loop continues.
        int size = messageStateChanges.size();
        long[][] uploadOk = new long[2][size];
        int[] nUploadOk = new int[2];
        for (MessageStateChange change : messageStateChanges) {
            String serverId = change.getServerId();
            if(TextUtils.isEmpty(serverId)) {
                continue;
            }
            Message message = buildPathServerMessage(change);
            try {
                MessageApi.updateMessage(mEmailAddress, serverId, message);
                uploadOk[0][nUploadOk[0]] = change.getMessageId();
                nUploadOk[0]++;
            } catch (Exception e) {
                Ms365LogUtils.e("GraphUpSync error:", e);
                uploadOk[1][nUploadOk[1]] = change.getMessageId();
                nUploadOk[1]++;
            }
        }
        final ContentResolver cr = mContext.getContentResolver();
        MessageStateChange.upsyncSuccessful(cr, uploadOk[0], nUploadOk[0]);
        MessageStateChange.upsyncRetry(cr, uploadOk[1], nUploadOk[1]);
    }

    private Message buildPathServerMessage(MessageStateChange change) {
        Message message = new Message();
        int newFlagRead = change.getNewFlagRead();
        // -1 means the read state did not change, so isRead stays unset. 1 sets read and any other
        // value sets unread.
        if(newFlagRead != -1) {
            message.isRead = (newFlagRead == 1);
        }
        int newFlagFavorite = change.getNewFlagFavorite();
        // The favorite state works the same way: 1 maps to FLAGGED with a start and due time, and
        // any other value except -1 maps to NOT_FLAGGED.
        if(newFlagFavorite != -1){
            FollowupFlag followupFlag = new FollowupFlag();
            if (newFlagFavorite == 1) {
                followupFlag.flagStatus = FollowupFlagStatus.FLAGGED;
                fillFlagInfo(followupFlag);
            } else {
                followupFlag.flagStatus = FollowupFlagStatus.NOT_FLAGGED;
            }
            message.flag = followupFlag;
        }
        return message;
    }

    /**
     * Sends the state changes to the server in batch requests and records which ones succeeded
     * and which ones need a retry.
     */
    private void updateMessageInServer2(List<MessageStateChange> messageStateChanges) {
        int MAX_REQUEST_SIZE = 3;
        int size = messageStateChanges.size();
        long[][] uploadOk;
        int[] nUploadOk;
        for(int begin=0; begin <= size-1; ){
            // end is inclusive and capped at the last index, so a chunk holds up to four changes.
            // With 10 changes the chunks are 0–3, 4–7 and 8–9; with none the loop does not run.
            int end = Math.min(begin + MAX_REQUEST_SIZE, size-1);
            BatchApi batchApi = BatchApi.getIntance(mEmailAddress);
            // Row 0 collects succeeded message ids and row 1 collects retries. Each row is sized
            // for the whole chunk, so the catch path, which lists every change, still fits.
            uploadOk = new long[2][end-begin+1];
            nUploadOk= new int[2];
            try {
                for (int i = begin; i <= end; i++) {
                    MessageStateChange change = messageStateChanges.get(i);
                    String serverId = change.getServerId();
                    // Changes without a server id are not sent. Unless the batch fails, they are
                    // written to neither list.
                    if (!TextUtils.isEmpty(serverId)) {
                        String requestUrl = MessageApi.getMessagesWithRequestBuilder(mEmailAddress, serverId).getRequestUrl();
                        Message message = buildPathServerMessage(change);
                        String s = batchApi.getSerializer().serializeObject(message);
                        RequestBody body = RequestBody.create(JSON, s);
                        Request request = new Request.Builder()
                                .url(requestUrl)
                                .patch(body)
                                .header("Content-Type", JSON.toString())
                                .build();
                         // The message id serves as the batch request id, so parsing a response
                         // key gives back its change.
                         batchApi.append(String.valueOf(change.getMessageId()), request, null);
                    }
                }
                batchApi.send();
                Map<String, Response> jsonObjectMap = batchApi.getAllSerialObj(Response.class);
                for (String key : jsonObjectMap.keySet()){
                    int i = jsonObjectMap.get(key).code();
                    int messageid = Integer.parseInt(key);
                    // Only HTTP 200 counts as success; any other status code sends that change to
                    // the retry list.
                    if (i == HttpURLConnection.HTTP_OK) {
                        uploadOk[0][nUploadOk[0]] = messageid;
                        nUploadOk[0]++;
                    } else {
                        uploadOk[1][nUploadOk[1]] = messageid;
                        nUploadOk[1]++;
                    }
                }
            } catch (Exception e) {
                Ms365LogUtils.e("GraphUpSync error:", e);
                // Partial results are discarded: both counters are reset, and every change in the
                // chunk is marked for retry, including those without a server id.
                nUploadOk[0] = 0;
                nUploadOk[1] = 0;
                for (int i = begin; i<=end; i++) {
                    MessageStateChange change = messageStateChanges.get(i);
                    uploadOk[1][nUploadOk[1]] = change.getMessageId();
                    nUploadOk[1]++;
                }
            } finally {
                // Results are committed per chunk, so an error in one chunk leaves the rows
                // written for earlier chunks as they are.
                final ContentResolver cr = mContext.getContentResolver();
                MessageStateChange.upsyncSuccessful(cr, uploadOk[0], nUploadOk[0]);
                MessageStateChange.upsyncRetry(cr, uploadOk[1], nUploadOk[1]);
            }
            begin = end + 1;
        }
    }

    private void fillFlagInfo(FollowupFlag flag) {
        long startTimeMillis = System.currentTimeMillis();
        // Both calendars use GMT, so the fields read by formatDateTime match the "UTC" zone set in
        // buildDataTimeZone.
        Calendar startTime = GregorianCalendar.getInstance(TimeZone.getTimeZone("GMT"));
        startTime.setTimeInMillis(startTimeMillis);
        flag.startDateTime = buildDataTimeZone(flag,startTime);
        // The due time is exactly seven days after the start: 1000 × 60 × 60 × 24 × 7 =
        // 604,800,000 ms.
        long endTimeMillis = startTimeMillis + 1000L * 60 * 60 * 24 * 7;
        Calendar endTime = GregorianCalendar.getInstance(TimeZone.getTimeZone("GMT"));
        endTime.setTimeInMillis(endTimeMillis);
        flag.dueDateTime = buildDataTimeZone(flag,endTime);
    }

    /**
     * Pairs the formatted wall-clock time with the zone name "UTC".
     */
    private DateTimeTimeZone buildDataTimeZone(FollowupFlag flag,Calendar startTime){
        String time = formatDateTime(startTime);
        DateTimeTimeZone dateTimeTimeZone = new DateTimeTimeZone();
        dateTimeTimeZone.dateTime = time;
        dateTimeTimeZone.timeZone = "UTC";
        return dateTimeTimeZone;
    }

    private static String formatDateTime(java.util.Calendar calendar){

        StringBuilder builder  = new StringBuilder();
        builder.append(calendar.get(java.util.Calendar.YEAR));
        builder.append("-");
        // Calendar months are zero-based, so MONTH 0 becomes "01". Locale.US keeps the digits
        // ASCII whatever the device locale.
        builder.append(String.format(Locale.US, "%02d",(calendar.get(java.util.Calendar.MONTH)+1)));
        builder.append("-");
        builder.append(String.format(Locale.US, "%02d",calendar.get(java.util.Calendar.DAY_OF_MONTH)));
        builder.append("T");
        builder.append(String.format(Locale.US, "%02d",calendar.get(java.util.Calendar.HOUR_OF_DAY)));
        builder.append(":");
        builder.append(String.format(Locale.US, "%02d",calendar.get(java.util.Calendar.MINUTE)));
        builder.append(":");
        builder.append(String.format(Locale.US, "%02d",calendar.get(java.util.Calendar.SECOND)));
        // Milliseconds are not read, and the fraction is always ".000" followed by Z. For example,
        // hour 9, minute 5 and second 7 give "T09:05:07.000Z".
        builder.append(".").append("000Z");


        return builder.toString();
    }
}
