/*
 * Runs a three-stage background pipeline that finds bank-bill emails, uploads them for remote
 * analysis and stores the parse results that come back. Each stage is queued as work on this
 * service under its own action. The filter stage checks unchecked messages from accounts with the
 * bill switch on against a cached bank-sender list and a remote bill check, records the verdict in
 * each message's billFlags bits and requests body downloads. The upload stage zips loaded bodies
 * and attachments and sends them, and the result stage polls on a 2, 4 and 8 second alarm
 * schedule. Uploaded messages that await results live in a static set persisted to preferences,
 * and each chain ends by posting an end reason to listeners on the main thread.
 */
package com.velberia.bankbill;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.app.SafeJobIntentService;

import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.velberia.email.EmailApplication;
import com.velberia.email.callback.MessageBodySync;
import com.velberia.email.retrofit.NetworkUtils;
import com.velberia.email.service.BankBillBroadcastReceiver;
import com.velberia.email.statistics.KingsoftAgent;
import com.velberia.log.utils.LogUtils;
import com.android.email.preferences.AccountPreferences;
import com.android.email.providers.Account;
import com.android.email.utils.AccountUtils;
import com.android.email.providers.Attachment;
import com.velberia.mail.utils.FileUtils;
import com.velberia.mail.utils.JobSchedulerUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 银行账单处理服务
 *
 * <基本逻辑>
 * 打开邮箱列表后，开始线程判断有没有没查询过的邮件
 * 如果有，则上传去AI服务器查询，查询后如果是账单，即看图片下载情况，选择是否下载附件
 *
 */
public class BankBillsService extends SafeJobIntentService {

    /** 开始读取本地未查询的，并上传AI服务器 */
    private static final String ACTION_FILTER_BILL_MAIL = "filter_bill_mail";
    /** 上传未查询的邮件 */
    private static final String ACTION_UPLOAD_MAIL = "upload_mail";
    /** 下载AI服务器账单查询结果, 这个是递归方法在用 */
    private static final String ACTION_GET_PARSE_RESULT = "get_parse_result";

    /** 是否用户打开邮箱列表触发的 */
    private static final String ARGS_FROM_UI = "from_ui";
    /** 该次下载结果的查询次数，-1 表示是来自upload的 */
    private static final String ARGS_GET_PARSE_RESULT_TIMES = "get_parse_result_times";

    /**
     * The query stages index the polling schedule; QUERY_DEFAULT (-1) means no particular stage
     * and is used when polling starts from the upload stage or an out-of-range stage is passed in.
     */
    private static final int QUERY_DEFAULT = -1;
    private static final int QUERY_FIRST = 0;
    private static final int QUERY_SECOND = 1;
    private static final int QUERY_THIRD = 2;

    /**
     * End reasons handed to IProcessListener.onProcessChanged are offsets from this base, giving
     * the values 1 to 4.
     */
    private static final int PROCESS_BASE = 0;
    /** 处理结束 */
    public static final int PROCESS_END_NORMAL = PROCESS_BASE + 1;
    /** 网络问题，无法连接 */
    public static final int PROCESS_END_NET_INVALID = PROCESS_BASE + 2;
    /** 白名单没有下载成功，无邮件可以过滤 */
    public static final int PROCESS_END_WITH_NORULE = PROCESS_BASE + 3;
    /** 和接口对接有问题 */
    public static final int PROCESS_END_INTERFACE_ERROR = PROCESS_BASE + 4;

    /**
     * Created lazily by getWaitParseResultSet and loaded from preferences once per process; it
     * holds messages that were uploaded and still wait for a parse result.
     */
    private static WaitParseResultSet sWaitParseResultSet;

    /**
     * Listeners are invoked only from the Runnable that processNotify posts to the main thread.
     */
    private static Set<IProcessListener> sProcessListererSet = new HashSet<>();

    public interface IProcessListener {
        /**
         * 处理过程结束时回调，带一个原因
         */
        void onProcessChanged(int type);
    }

    /**
     * 在邮箱列表被打开时触发，判断需不需要查询，过滤出可能的机器判定结果，准备上传
     *
     * @param fromUI 是否用户打开邮箱列表触发
     */
    public static void processFilterBillMail(Context context, boolean fromUI) {
        // Checking the switch before enqueuing keeps the service from starting when no non-virtual
        // account has bill filtering on.
        if (!existSwitchOnAccts(context)) {
            LogUtils.i(LogUtils.TAG, "processFilterBillMail-->没有获取到允许过滤的Account");
            return;
        }
        Intent intent = new Intent(context, BankBillsService.class);
        intent.setAction(ACTION_FILTER_BILL_MAIL);
        intent.putExtra(ARGS_FROM_UI, fromUI);
        // Uses the same job id 10004 as the other two entry points; the action string tells
        // onHandleWork which stage to run.
        JobSchedulerUtils.enqueueWork(context.getApplicationContext(), BankBillsService.class,
                10004, intent);
    }

    /**
     * 在过滤出可能是账单的邮件后，可以上传到AI服务器分析
     */
    public static void processUploadMail(Context context) {
        if (!existSwitchOnAccts(context)) {
            LogUtils.i(LogUtils.TAG, "processUploadMail-->没有获取到允许过滤的Account");
            return;
        }
        Intent intent = new Intent(context, BankBillsService.class);
        intent.setAction(ACTION_UPLOAD_MAIL);
        JobSchedulerUtils.enqueueWork(context.getApplicationContext(), BankBillsService.class,
                10004, intent);
    }

    /**
     * 开启获取邮件账单分析结果的过程
     *
     * @param times 该次下载将是第几次，从0开始
     */
    public static void processGetParseResult(Context context, int times) {
        Intent intent = new Intent(context, BankBillsService.class);
        intent.setAction(ACTION_GET_PARSE_RESULT);
        // Stages outside 0..2 become QUERY_DEFAULT; for example times 3 is sent as -1, which
        // getParseResult treats as any due entry and then follows with stage 0.
        if (times < QUERY_FIRST || times > QUERY_THIRD) {
            times = QUERY_DEFAULT;
        }
        intent.putExtra(ARGS_GET_PARSE_RESULT_TIMES, times);
        JobSchedulerUtils.enqueueWork(context.getApplicationContext(), BankBillsService.class,
                10004, intent);
    }

    private static WaitParseResultSet getWaitParseResultSet(Context context) {
        // The preference cache is read only on first use in a process; later calls reuse the
        // in-memory set, which saveMap keeps written back.
        if (sWaitParseResultSet == null) {
            sWaitParseResultSet = new WaitParseResultSet();
            sWaitParseResultSet.loadMap(context);
        }
        return sWaitParseResultSet;
    }

    public static void registProcessListener(IProcessListener listener) {
        sProcessListererSet.add(listener);
    }

    public static void unregistProcessListener(IProcessListener listener) {
        sProcessListererSet.remove(listener);
    }

    private static void processNotify(final int process) {
        // Listeners run later on the main thread, while the remind-time query below runs at once
        // on the calling thread, which is the worker thread when called from onHandleWork.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (IProcessListener l : sProcessListererSet) {
                    l.onProcessChanged(process);
                }
            }
        });
        BankBillUtils.queryBillRemindTime(EmailApplication.getInstance());
    }

    @Override
    protected void onHandleWork(Intent intent) {

        // Without a network every action is dropped after reporting PROCESS_END_NET_INVALID;
        // nothing here re-queues it.
        if(!NetworkUtils.isNetworkAvailable()) {
            processNotify(PROCESS_END_NET_INVALID);
            return;
        }

        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_FILTER_BILL_MAIL.equals(action)) {
                filterBillMail(intent);
            } else if (ACTION_UPLOAD_MAIL.equals(action)) {
                uploadMail();
            } else if (ACTION_GET_PARSE_RESULT.equals(action)){
                getParseResult(intent);
            }
        }
    }

    /**
     * 首先加载银行白名单，看看白名单是否可用，这里做成一星期查询一次
     */
    private boolean enSureBankSenderList() {
        BankBillsPreference pref = BankBillsPreference.get(this);
        long lastRefreshTime = pref.getLastRefreshTime();
        long curTime = System.currentTimeMillis();
        // The list is refetched when the last refresh is over 7 days old: 24 * 3600 * 1000 * 7 =
        // 604,800,000 ms, which still fits in an int. An exception or an empty reply falls
        // through, so an older cached list keeps being used.
        if (lastRefreshTime < (curTime - 24 * 3600 * 1000 * 7)) {
            try {
                Set<String> list = BankBillsHttps.getBankSenderList();
                if (list != null && list.size() > 0) {
                    pref.setLastRefreshTime(System.currentTimeMillis());
                    pref.cacheBankSenderSet(list);
                    return true;
                }
            } catch (Exception e) {
            }
        }
        // A stored refresh time of zero or less means no list was ever cached, so filtering cannot
        // run at all.
        if (pref.getLastRefreshTime() <= 0) {
            return false;

        }
        return true;
    }

    public static boolean existSwitchOnAccts(Context context) {
        // Same switch test as fillSwitchOnAccts, but it stops at the first match and builds
        // nothing.
        List<Account> accts = AccountUtils.queryAccounts(context);

        for (Account account : accts) {
            if (account.isVirtualAccount()) {
                continue;
            }
            String addr = account.getEmailAddress();
            AccountPreferences pref = AccountPreferences.get(context, addr);
            if (pref.isBillSwitchOn()) {
                return true;
            }
        }
        return false;
    }
    /**
     * 填充打开开关用户的ACCount，并判断他们拼接的字符串
     *
     * @param acctHash
     * @param acctusIds
     * @return 返回是否有可过滤的Account
     */
    private boolean fillSwitchOnAccts(Map<Integer, String> acctHash, StringBuilder acctusIds) {
        // Both holders are reset first; acctHash maps account key to address for TinyMessage, and
        // acctusIds becomes the comma list used inside an SQL in(...).
        acctHash.clear();
        acctusIds.setLength(0);
        List<Account> accts = AccountUtils.queryAccounts(this);

        for (Account account : accts) {
            if (account.isVirtualAccount()) {
                continue;
            }
            String addr = account.getEmailAddress();
            AccountPreferences pref = AccountPreferences.get(this, addr);
            if (pref.isBillSwitchOn()) {
                // The account key is already an int, matching the int keys read from the message
                // cursor.
                int acctId = account.accountKey();
                acctHash.put(acctId, addr);
                acctusIds.append(acctId).append(',');
            }
        }
        if (acctusIds.length() == 0) {
            return false;
        }
        // Drops the trailing comma, e.g. "3,7," becomes "3,7".
        acctusIds.setLength(acctusIds.length() - 1);
        return true;
    }

    /**
     * 调用过滤未按照白名单过滤的邮件，上传至AI服务器判断，这里由于需要调用网络接口，应当处于线程中
     */
    private void filterBillMail(Intent intent) {
        HashMap<Integer, String> acctHash = new HashMap<Integer, String>();
        StringBuilder acctusIds = new StringBuilder();

        if (!fillSwitchOnAccts(acctHash, acctusIds)) {
            LogUtils.i(LogUtils.TAG, "filterBillMail-->没有获取到允许过滤的Account in filterBillMail");
            return;
        }

        if (!enSureBankSenderList()) {
            LogUtils.e(LogUtils.TAG, "bankSenderList is null");
            processNotify(PROCESS_END_WITH_NORULE);
            return;
        }

        // 本地原始的过滤过程
        List<TinyMessage> localWanteds = new ArrayList<>();
        Cursor subCursor = null;
        try {
            // In billFlags the low two bits are the bill verdict (0 unchecked, 1 not a bill, 2
            // bill), so only unchecked messages are read; messages whose bits under mask 384 equal
            // exactly 256 are left out.
            String selection = "accountKey in(" + acctusIds.toString() + ") AND "
                    // bill判定结果标记为0
                    + "(billFlags&3)=0 AND "
                    // 不论邮箱开关状态，这里需要筛出邮件自动分拣为强充值的邮件
                    + "(billFlags&384)<>256";
            subCursor = getContentResolver().query(EmailContent.Message.CONTENT_URI, EmailContent.Message.BILL_PROJECTION, selection, null,
                    null);
            if (subCursor != null && subCursor.getCount() > 0) {
                while (subCursor.moveToNext()) {
                    localWanteds.add(new TinyMessage(subCursor, acctHash));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (subCursor != null) {
                subCursor.close();
            }
        }

        // With no unchecked candidates the run still moves on to upload, so bills found earlier
        // but never uploaded are not stranded.
        if (localWanteds.size() == 0) {
            // 可能之前有一次过滤成功，但是没上传，这里就得处理一下
            processUploadMail(this);
            return;
        }

        // Entries are matched against the lower-cased from address of each candidate.
        Set<String> bankSenderList = BankBillsPreference.get(this).getBankSenderSet();
        // 这里搜出来的是筛出来的候选，进行一一筛查，成功的box和收到的时间，不成功的置一，并回写数据库
        ArrayList<ContentProviderOperation> ops = new ArrayList<>(localWanteds.size());
        BankBillsHttps.IsBillResult result;
        StringBuilder wantIds = new StringBuilder();
        int errCount = 0;
        for (TinyMessage m : localWanteds) {

            // A missing sender or one outside the list skips the network call, and the message is
            // marked not-a-bill below.
            if (m.fromAddress == null || !bankSenderList.contains(m.fromAddress.toLowerCase())) {
                // 没有from或者from不在白名单中
                result = null;
            } else {
                try {
                    // 限制连续调接口
                    waitForMillis(200);
                    result = BankBillsHttps.isBill(m.fromAddress, m.subject, m.acctEmail, m.getMailUID(), m.timestamp);
                } catch (Exception e) {
                    errCount++;
                    if (errCount >= 2) {
                        break;
                    } else {
                        continue;
                    }
                }
            }

            if (result == null || !result.isBill()) {
                // 以后别再查这封邮件了
                m.billFlags = (m.billFlags & ~3) + 1;
            } else {
                wantIds.append(m.id).append(',');
                // Worked example for a bill with an attachment: 0 becomes 2 for the verdict, then
                // (2 & ~0x180) + 128 = 130, then 130 | 0x40 = 194; bit 0x40 later makes uploadMail
                // require every attachment to be saved.
                m.billFlags = (m.billFlags & ~3) + 2;
                // 本地只记录用户看没看过，简单分略就可以了
                m.billFlags = (m.billFlags & ~0x180) + 128;
                if (result.hasAttachment()) {
                    m.billFlags |= 0x40;
                }
            }

            // 回写更新过的记录，收集好占位符，批量回写
            ContentValues cv = new ContentValues();
            cv.put("billFlags", m.billFlags);
            // Each update targets one _id; all of them are applied in one batch after the loop,
            // and a failed batch is only logged, which leaves those messages unchecked for the
            // next run.
            ops.add(ContentProviderOperation.newUpdate(EmailContent.Message.CONTENT_URI)
                    .withSelection("_id=?", new String[] {
                            Integer.toString(m.id)
                    }).withValues(cv).build());
        }

        if (ops.size() > 0) {
            try {
                getContentResolver().applyBatch(EmailContent.AUTHORITY, ops);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Bills found in this run go to body download first; otherwise the run either ends with an
        // interface error or moves on to upload bills found earlier.
        if (wantIds.length() > 0) {
            wantIds.setLength(wantIds.length() - 1);
            tryTrigDownMail(wantIds.toString());
        } else {
            // errCount equal to the candidate count means every candidate hit an error, e.g. one
            // candidate failing once gives 1 == 1; errCount of 2 means the loop was cut short.
            if (errCount >= 2 || errCount == localWanteds.size()) {
                // 如果是网络问题终止的，就不试了
                processNotify(PROCESS_END_INTERFACE_ERROR);
            } else {
                // 说明之前就有符合标准的邮件了，需要重新上传一下
                processUploadMail(this);
            }
        }
    }

    /**
     * 调用下载attachment和正文信息，这里实际上都需要调MessageBodySync处理，后面的账单解析结果需要保存正文数据
     */
    private void tryTrigDownMail(String finalIdsStr) {
        // 按账户和邮箱归类需要下载正文的邮件
        HashMap<Integer, HashMap<Integer, ArrayList<String>>> toDoDownList = new HashMap<Integer, HashMap<Integer, ArrayList<String>>>();
        // The grouping map is account key, then mailbox key, then the server ids of messages whose
        // body still has to be fetched.
        HashMap<Integer, ArrayList<String>> todoInner;
        ArrayList<String> innerInner;

        Cursor subCursor = null;
        try {
            // finalIdsStr is the comma list of bill message ids built in filterBillMail;
            // flagLoaded!=1 keeps only those without a loaded body.
            String selection = "_id in(" + finalIdsStr + ") AND flagLoaded!=1";
            subCursor = getContentResolver().query(EmailContent.Message.CONTENT_URI,
                    new String[] {
                            "accountKey",
                            "mailboxKey",
                            "syncServerId",
                            "flagSmime"

                    }, selection, null, null);
            if (subCursor != null && subCursor.getCount() > 0) {
                while (subCursor.moveToNext()) {
                    int acctId = subCursor.getInt(0);
                    todoInner = toDoDownList.get(acctId);
                    if (todoInner == null) {
                        todoInner = new HashMap<>();
                        toDoDownList.put(acctId, todoInner);
                    }

                    int boxId = subCursor.getInt(1);
                    innerInner = todoInner.get(boxId);
                    if (innerInner == null) {
                        innerInner = new ArrayList<String>();
                        todoInner.put(boxId, innerInner);
                    }

                    // Column 2 is syncServerId, the id handed to MessageBodySync for each mailbox.
                    innerInner.add(subCursor.getString(2));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (subCursor != null) {
                subCursor.close();
            }
        }

        // When every bill already has its body, the upload stage can start right away.
        if (toDoDownList.size() == 0) {
            // 说明正文都已下载，可以直接上传
            processUploadMail(this);
            return;
        }

        // Download requests are only queued here; this method does not itself enqueue the upload
        // stage afterwards.
        MessageBodySync bodySync = MessageBodySync.getInstance(this);
        for (Map.Entry<Integer, HashMap<Integer, ArrayList<String>>> entry : toDoDownList.entrySet()) {
            com.android.emailcommon.provider.Account acct =
                    com.android.emailcommon.provider.Account.restoreAccountWithId(this, entry.getKey());
            for (Map.Entry<Integer, ArrayList<String>> item : entry.getValue().entrySet()) {
                Mailbox box = Mailbox.restoreMailboxWithId(this, item.getKey());
                ArrayList<String> msgList = item.getValue();
                bodySync.add2BodySyncRequests(acct, box, msgList, null);
            }
        }
    }

    /**
     * 上传邮件给AI服务器，期望得到判商和解析结果,首先得保证正文和附件全部下载完毕，这里并非都是符合条件的邮件
     */
    private void uploadMail() {
        HashMap<Integer, String> acctHash = new HashMap<Integer, String>();
        StringBuilder acctusIds = new StringBuilder();

        if (!fillSwitchOnAccts(acctHash, acctusIds)) {
            LogUtils.i(LogUtils.TAG, "uploadMail-->没有获取到允许过滤的Account");
            return;
        }

        // 本地原始的过滤过程
        List<TinyMessage> localWanteds = new ArrayList<>();
        // Selects loaded bills (verdict 2) whose upload bits under mask 12 are 0 or 4, that is
        // never tried or failed once; 8 (failed twice) and 12 (uploaded) are excluded.
        String selection = "accountKey in(" + acctusIds.toString() + ")"
                + " AND flagLoaded=1"
                // 并且bill判定结果是过了的
                + " AND (billFlags&3)=2"
                // 并且服务分析结果没有失败两次
                + " AND (billFlags&12)<8";
        // 这里搜出来的是筛出来的候选，进行一一处理，成功的box和收到的时间，不成功的置一，并回写数据库
        try (Cursor subCursor = getContentResolver().query(EmailContent.Message.CONTENT_URI, EmailContent.Message.BILL_PROJECTION, selection, null,
                     null)) {
            if (subCursor != null && subCursor.getCount() > 0) {
                while (subCursor.moveToNext()) {
                    localWanteds.add(new TinyMessage(subCursor, acctHash));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With nothing to upload, polling continues if results are still pending; otherwise the
        // chain finishes normally.
        if (localWanteds.size() == 0) {
            // 没有待上传的邮件，看看是否还有等待解析结果的
            if (getWaitParseResultSet(this).size() > 0) {
                processGetParseResult(this, QUERY_DEFAULT);
            } else {
                processNotify(PROCESS_END_NORMAL);
            }
            return;
        }

        boolean mayTrigTimer = false;
        ContentResolver resolver = getContentResolver();
        int errCount = 0;
        File sendFile = null;
        File attachFile = null;
        String body;
        ArrayList<File> filesToZip;
        for (TinyMessage m : localWanteds) {
            // The starting flags are kept so the message is written back only when this pass
            // changed them.
            int bkFlags = m.billFlags;
            body = EmailContent.Body.restoreBodyHtmlWithMessageId(this, m.id);
            // An empty body leaves nothing to send; setting the verdict to 1 drops the message out
            // of both the filter and the upload queries.
            if (TextUtils.isEmpty(body)) {
                m.billFlags = (m.billFlags & ~3) + 1;
            } else {
                try {
                    // 压缩资源
                    filesToZip = new ArrayList<>();
                    // When any attachment is missing, unsaved or unresolvable, the message is
                    // skipped with its flags unchanged and is tried again on a later run.
                    if ((m.billFlags & 0x40) != 0) {
                        // 说明是存在附件的
                        if (!fillAttachmentFile(
                                EmailContent.Attachment.restoreAttachmentsWithMessageId(
                                        this, m.id, false), filesToZip)) {
                            continue;
                        }
                    }

                    // The "000" suffix keeps the prefix at least three characters long, which
                    // createTempFile requires, even when the subject hash is short.
                    sendFile = File.createTempFile(Integer.toHexString(m.subject.hashCode()) + "000", ".html");
                    if (!BankBillUtils.saveStringToFile(body, sendFile)) {
                        continue;
                    }
                    // The body file is zipped together with any attachment files into one
                    // temporary archive, and that archive is what gets uploaded.
                    filesToZip.add(sendFile);
                    attachFile = File.createTempFile("uploadmail", ".zip");
                    if (!BankBillUtils.zipFiles(filesToZip, attachFile)) {
                        LogUtils.e(LogUtils.TAG, "uploadMail-->zip files failure!");
                        continue;
                    }
                    // 限制连续调接口
                    boolean uploaded;
                    try {
                        // Pauses a full second before each upload.
                        waitForMillis(1000);
                        uploaded = BankBillsHttps.uploadMail(attachFile, m.getMailUID(), m.acctEmail, m.timestamp);
                    } catch (Exception e) {
                        errCount++;
                        if (errCount >= 2) {
                            break;
                        } else {
                            continue;
                        }
                    }

                    if (uploaded) {
                        // 上传成功
                        KingsoftAgent.onEventHappened("WPSMAIL_BANK_BILL_00");
                        // Upload bits 12 mark success; e.g. 194 becomes (194 & ~0xc) + 12 = 206,
                        // which the upload query no longer selects.
                        m.billFlags = (m.billFlags & ~0xc) + 12;
                        mayTrigTimer = true;

                        // The waiting entry copies what is needed to ask for the result, plus the
                        // upload time that drives the 2, 6 and 14 second thresholds in
                        // getQueriedTimeData; the set is saved after each add so a restart keeps
                        // it.
                        WaitParseResult waitMember = new WaitParseResult();
                        waitMember.id = m.id;
                        waitMember.mailUID = m.getMailUID();
                        waitMember.emailAddress = m.acctEmail;
                        waitMember.sendTime = m.timestamp;
                        waitMember.billFlags = m.billFlags;
                        waitMember.uploadTime = System.currentTimeMillis();
                        WaitParseResultSet waitSet = getWaitParseResultSet(this);
                        waitSet.add(waitMember);
                        waitSet.saveMap(this);
                    } else {
                        KingsoftAgent.onEventHappened("WPSMAIL_BANK_BILL_01");
                        // 之前已经失败过的，标记为再次失败
                        if ((m.billFlags & 0xc) != 0) {
                            m.billFlags = (m.billFlags & ~0xc) + 8;
                        } else {
                            m.billFlags = (m.billFlags & ~0xc) + 4;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // The finally block also runs on every continue and break inside the try, so
                    // the temporary files are removed on each path out of an iteration.
                    if (sendFile != null && sendFile.exists()) {
                        sendFile.delete();
                    }
                    if (attachFile != null && attachFile.exists()) {
                        attachFile.delete();
                    }
                }
            }
            if (m.billFlags != bkFlags) {
                // 回写更新过的记录
                ContentValues cv = new ContentValues();
                cv.put("billFlags", m.billFlags);
                // Updates are written one message at a time, right after processing, unlike the
                // single batch in filterBillMail.
                resolver.update(ContentUris.withAppendedId(EmailContent.Message.CONTENT_URI, m.id), cv, null, null);
            }
        }

        // A successful upload starts the alarm chain at stage 0, two seconds out.
        if (mayTrigTimer) {
            // 有上传成功的邮件，启动查询定时器
            triggerQueryTimer(QUERY_FIRST);
        } else {
            // Without uploads, any results still pending from earlier runs are polled before the
            // chain ends.
            if (errCount >= 2 || errCount == localWanteds.size()) {
                // 如果是网络问题终止的
                processNotify(PROCESS_END_INTERFACE_ERROR);
            } else if (getWaitParseResultSet(this).size() > 0) {
                processGetParseResult(this, QUERY_DEFAULT);
            } else {
                processNotify(PROCESS_END_NORMAL);
            }
        }
    }

    private void waitForMillis(long time) {
        // Blocks on this object's monitor for the given milliseconds to space out remote calls; on
        // the main thread it only logs and returns at once, and an interrupt ends the pause early
        // without an error.
        if(Looper.myLooper()==Looper.getMainLooper()){
            LogUtils.e(LogUtils.TAG, "Are you kidding? you want to call wait() in main-thread");
        }else{
            synchronized (this) {
                try {
                    wait(time);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * 生成所有的源文件, 这里需要文件都在，如果都存在，就将地址存放至列表里，返回true
     *
     * @param attachArray 附件列表
     * @param fileList 存放文件的列表
     * @return 是否已经找齐了文件
     */
    private boolean fillAttachmentFile(EmailContent.Attachment[] attachArray, List<File> fileList) {
        // Called only when bit 0x40 is set, so an empty attachment list counts as not ready and
        // the message is skipped.
        if (attachArray == null || attachArray.length ==0) {
            // 没有附件时返回false
            return false;
        } else {
            // 遍历所有合法附件，查看是否最终全部下载完毕
            for (EmailContent.Attachment attach : attachArray) {
                if (attach.mUiState != Attachment.STATE_SAVED) {
                    LogUtils.e(LogUtils.TAG, "uploadMail-->There is attachmentfile not downloaded");
                    return false;
                }

                String path = attach.getContentUri();
                if (TextUtils.isEmpty(path)) {
                    LogUtils.e(LogUtils.TAG, "uploadMail-->attachmentfile path not Exist");
                    return false;
                }

                if (path != null && path.toLowerCase().startsWith("content://")) {
                    try {
                        path = FileUtils.getPath(this, Uri.parse(path));
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    if(TextUtils.isEmpty(path)) {
                        LogUtils.e(LogUtils.TAG, "uploadMail-->attachmentfile path switch error");
                        return false;
                    }
                }

                File file = new File(path);
                if (!file.exists()) {
                    LogUtils.e(LogUtils.TAG, "uploadMail-->attachmentfile not exists");
                    return false;
                }

                // Files are appended as they pass, so on a false return fileList may already hold
                // some files; uploadMail then abandons that list.
                fileList.add(file);
            }
            return true;
        }
    }

    /** 多层次快速重试 */
    private void triggerQueryTimer(int times) {
        // Delays of 2, 4 and 8 seconds add up to 2, 6 and 14 seconds after upload, matching the
        // age thresholds in getQueriedTimeData; any other stage schedules nothing.
        switch (times) {
            case QUERY_FIRST:
                // 2秒后提取查询
                BankBillBroadcastReceiver.setAlarmTime(this, 1000 * 2, 0, times);
                break;
            case QUERY_SECOND:
                // 4秒
                BankBillBroadcastReceiver.setAlarmTime(this, 1000 * 4, 0, times);
                break;
            case QUERY_THIRD:
                // 8秒
                BankBillBroadcastReceiver.setAlarmTime(this, 1000 * 8, 0, times);
                break;
            default:
                break;
        }
    }

    /**
     * 查询已上传邮件的解析结果
     */
    private void getParseResult(Intent intent) {
        // 先获取map，看有哪些数据是符合该次查询的
        WaitParseResultSet set = getWaitParseResultSet(this);
        // An empty set means every pending result has already been handled.
        if (set.size() == 0) {
            // 如果已经没有任何存货的时候，直接通知结束
            processNotify(PROCESS_END_NORMAL);
            return;
        }

        // The stage comes from the alarm or from processGetParseResult; -1 selects due entries of
        // stage 0 or 1.
        int queriedTime = intent.getIntExtra(ARGS_GET_PARSE_RESULT_TIMES, QUERY_DEFAULT);
        Set<WaitParseResult> cacheList = set.getQueriedTimeData(queriedTime);
        // When nothing is due at this stage the next stage is scheduled, e.g. stage 0 schedules
        // stage 1 in 4 seconds; after stage 2 the chain ends.
        if (cacheList.size() == 0) {
            // 说明已经没有当前查询时机了，那么就跳下一个查询时机
            if (queriedTime < QUERY_THIRD) {
                triggerQueryTimer(queriedTime + 1);
            } else {
                processNotify(PROCESS_END_NORMAL);
            }
            return;
        }

        long nowTime = 0;
        String parseResult;
        Set<WaitParseResult> removeSet = new HashSet<>();
        ContentResolver resolver = getContentResolver();
        ContentValues cv;
        JSONArray parseArray;
        long alarmId;
        int errCount = 0;
        for (WaitParseResult parseRet : cacheList) {
            nowTime = System.currentTimeMillis();
            parseResult = null;
            try {
                waitForMillis(200);
                // Same error rule: the first failure skips the entry and the second ends the loop;
                // skipped entries stay in the set unchanged.
                parseResult = BankBillsHttps.getBillParseResult(parseRet.mailUID, parseRet.emailAddress, parseRet.sendTime);
            } catch (Exception e) {
                errCount++;
                if (errCount >= 2) {
                    break;
                } else {
                    continue;
                }
            }

            // 如果没拿到解析结果，并且已经查询了3次或者距离上传已经14秒了，就不再查了，将该邮件标记为超时
            if (TextUtils.isEmpty(parseResult)) {
                // An empty result moves the entry to its next stage; once the stage passes 2 or
                // more than 14 seconds have passed since upload, it is dropped as timed out,
                // otherwise it stays for the next alarm.
                parseRet.queriedTime++;
                if (parseRet.queriedTime > QUERY_THIRD || (nowTime - parseRet.uploadTime) > (14 * 1000)) {
                    KingsoftAgent.onEventHappened("WPSMAIL_BANK_BILL_03");
                    // 标记查询超时
                    removeSet.add(parseRet);
                    // Result bits under mask 0x30 get 16 for a timeout; e.g. 206 becomes (206 &
                    // ~0x30) + 16 = 222.
                    parseRet.billFlags = (parseRet.billFlags & ~0x30) + 16;
                    // 回写更新过的记录
                    ContentValues cv2 = new ContentValues();
                    cv2.put("billFlags", parseRet.billFlags);
                    resolver.update(ContentUris.withAppendedId(EmailContent.Message.CONTENT_URI, parseRet.id), cv2, null, null);
                    continue;
                }
            } else {
                KingsoftAgent.onEventHappened("WPSMAIL_BANK_BILL_02");
                // 标记解析卡片成功
                removeSet.add(parseRet);
                // 32 marks success, e.g. 206 becomes 238. Only the first object of the JSON array
                // builds the BankBill whose alarm id is stored.
                parseRet.billFlags = (parseRet.billFlags & ~0x30) + 32;
                // 首先去分析解析结果，扔到message和alarm中去
                try {
                    parseArray = new JSONArray(parseResult);
                    BankBill newBill = new BankBill(parseArray.getJSONObject(0).toString(), parseRet.id);
                    alarmId = BankBillUtils.recordAlarm(this, newBill);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A result that does not parse still counts as a success and is stored raw,
                    // but no billRemindTime is written because -1 is not above 0.
                    alarmId = -1;
                }

                // 回写更新过的记录
                cv = new ContentValues();
                cv.put("billFlags", parseRet.billFlags);
                cv.put("billParseResult", parseResult);
                if (alarmId > 0) {
                    cv.put("billRemindTime", alarmId);
                }
                resolver.update(ContentUris.withAppendedId(EmailContent.Message.CONTENT_URI, parseRet.id), cv, null, null);
                // The notification on the bill URI lets observers of that URI reload the updated
                // bill data.
                resolver.notifyChange(EmailContent.Message.NOTIFIRE_BILL_URI, null);
            }
        }

        // Entries are removed after the loop, not while iterating; the set is saved even when
        // nothing was removed so the advanced queriedTime values persist.
        if (removeSet.size() > 0) {
            set.removeAll(removeSet);
        }
        set.saveMap(this);

        // As in the other stages, an error on every entry or two errors in total end the chain
        // with an interface error, and no further alarm is set.
        if (errCount >= 2 || errCount == cacheList.size()) {
            // 如果是网络问题终止的
            processNotify(PROCESS_END_INTERFACE_ERROR);
            return;
        }

        // 这里说明本次生命周期内的事已经结束了
        if (set.size() == 0) {
            // The next stage is scheduled only while entries remain; after stage 2 the chain ends
            // even if some entries are still waiting.
            processNotify(PROCESS_END_NORMAL);
        } else {
            // 如果有一些数据没处理完，则继续下一次的查询
            if (queriedTime < QUERY_THIRD) {
                triggerQueryTimer(queriedTime + 1);
            } else {
                processNotify(PROCESS_END_NORMAL);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reads columns by position, so BILL_PROJECTION must list id, server id, from, subject,
     * account key, timestamp and billFlags in that order.
     */
    private class TinyMessage {
        public final int id;
        private final String serverId;
        public final String fromAddress;
        public final String subject;
        public final String acctEmail;
        public final long timestamp;
        public int billFlags;

        public TinyMessage(Cursor c, Map<Integer, String> acctHash) {
            id = c.getInt(0);
            serverId = c.getString(1);
            fromAddress = c.getString(2);
            // A null subject becomes an empty string so getMailUID and uploadMail can call
            // hashCode on it.
            String temp = c.getString(3);
            subject = temp == null ? "" : temp;
            // acctEmail is null when the message's account key is not among the switched-on
            // accounts.
            acctEmail = acctHash.get(c.getInt(4));
            timestamp = c.getLong(5);
            billFlags = c.getInt(6);
        }

        /**
         * Joins the fields with '-' into the identifier used for the bill check, the upload and
         * the result query, so all three must see the same fields; an empty subject contributes
         * hash 0.
         */
        public String getMailUID() {
            return serverId + '-' + fromAddress + '-' + acctEmail + '-' + subject.hashCode() + '-' + timestamp;
        }
    }

    /**
     * Entries are compared by message id only; toString gives the comma-separated form that
     * loadMap parses back.
     */
    private static class WaitParseResult {
        public int id;
        public String mailUID;
        public String emailAddress;
        public long sendTime;
        public int billFlags;
        public long uploadTime;
        public int queriedTime;

        @Override
        public boolean equals(Object other) {
            if (!(other instanceof WaitParseResult)) {
                return false;
            }
            WaitParseResult otherR = (WaitParseResult)other;
            return this.id == otherR.id;
        }

        @Override
        public String toString() {
            StringBuilder mem = new StringBuilder();
            mem.append(id).append(',');
            mem.append(mailUID).append(',');
            mem.append(emailAddress).append(',');
            mem.append(sendTime).append(',');
            mem.append(billFlags).append(',');
            mem.append(uploadTime).append(',');
            mem.append(queriedTime);
            return mem.toString();
        }
    }

    private static class WaitParseResultSet extends HashSet<WaitParseResult>  {
        /**
         * Each field is split on commas and read back in the order toString writes it.
         */
        public synchronized void loadMap(Context context) {
            Set<String> cacheSet = BankBillsPreference.get(context).getWaitParseResultSet();
            if (cacheSet == null || cacheSet.size() == 0) {
                return;
            }

            String[] splits;
            for (String cacheItem : cacheSet) {
                // A string with too few fields or a bad number throws, and that entry is logged
                // and skipped rather than ending the load.
                splits = cacheItem.split(",");
                try {
                    WaitParseResult item = new WaitParseResult();
                    item.id = Integer.parseInt(splits[0]);
                    item.mailUID = splits[1];
                    item.emailAddress = splits[2];
                    item.sendTime = Long.parseLong(splits[3]);
                    item.billFlags = Integer.parseInt(splits[4]);
                    item.uploadTime = Long.parseLong(splits[5]);
                    item.queriedTime = Integer.parseInt(splits[6]);
                    add(item);
                } catch (Exception e) {
                    LogUtils.w(LogUtils.TAG, "restore wait parse result error " + e.getMessage());
                }
            }
        }

        public synchronized void saveMap(Context context) {
            Set<String> saveSet = new HashSet<>();
            // The preference copy is rebuilt in full from the current contents each time.
            for (WaitParseResult item : this) {
                saveSet.add(item.toString());
            }
            BankBillsPreference.get(context).cacheWaitParseResultSet(saveSet);
        }

        /**
         * Returns the entries due now: any entry over 14 seconds old at any stage, plus entries of
         * the requested stage (or any stage for -1) that are at stage 0 and over 2 seconds old or
         * at stage 1 and over 6 seconds old. Example: an entry uploaded 5 seconds ago at stage 1
         * is not returned until it is over 6 seconds old.
         */
        public synchronized Set<WaitParseResult> getQueriedTimeData(int queriedTime) {
            Set<WaitParseResult> queriedTimeSet = new HashSet<>();
            long nowTime = System.currentTimeMillis();
            for (WaitParseResult item : this) {
                if ((nowTime - item.uploadTime) > (14 * 1000)) {
                    queriedTimeSet.add(item);
                } else if ((queriedTime == QUERY_DEFAULT || item.queriedTime == queriedTime) &&(
                        (item.queriedTime == QUERY_FIRST && (nowTime - item.uploadTime) > (2 * 1000)) ||
                                (item.queriedTime == QUERY_SECOND && (nowTime - item.uploadTime) > (6 * 1000)))) {
                    queriedTimeSet.add(item);
                }
            }
            return queriedTimeSet;
        }
    }
}
