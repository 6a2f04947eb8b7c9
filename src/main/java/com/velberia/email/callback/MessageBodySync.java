/*
 * Queues and runs downloads of message bodies for IMAP, POP3, Exchange and Graph accounts through
 * two separate paths. Background sync requests are merged per mailbox id in mSyncMap and drained
 * batch by batch by one low-priority thread. Each batch holds only ids whose local rows are still
 * unloaded. Open requests live in mOpenBodyMap, which keeps only the latest request, and are
 * served by a second thread that reports back through MessageBodySyncCallback. Each request needs
 * a remote object, either a folder or a sync handler, before downloadMessageBody sends it to the
 * per-protocol loader and reports the outcome. Each thread is started lazily under its own lock
 * and clears its own field under that lock when it ends.
 */
package com.velberia.email.callback;

import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;

import com.android.email.R;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.email.EmailApplication;
import com.velberia.email.activity.setup.SetupData;
import com.android.email.mail.Store;
import com.android.email.mail.store.ImapStore;
import com.android.email.mail.store.Pop3Store;
import com.velberia.email.provider.Utilities;
import com.velberia.email.retrofit.NetworkUtils;
import com.android.email.service.ImapService;
import com.android.email.service.Pop3Service;
import com.velberia.email.statistics.KsoStatProxy;
import com.velberia.email.statistics.event.MailStatusEvent;
import com.android.emailcommon.mail.AuthenticationFailedException;
import com.android.emailcommon.mail.Folder;
import com.android.emailcommon.mail.MessagingException;
import com.velberia.emailcommon.utility.Utility;
import com.velberia.exchange.service.EasMailboxSyncHandler;
import com.velberia.exchange.service.EasSmimeMessageLoader;
import com.velberia.exchange.service.EasSyncHandler;
import com.velberia.graph.service.GraphSyncHandler;
import com.velberia.graph.service.connection.GraphMailboxSync;
import com.velberia.log.utils.LogUtils;
import com.android.email.preferences.AccountPreferences;
import com.velberia.mailstat.EventId;
import com.norvavio.multiwindow.main.ui.toast.ToastHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 *
 * 该类处理邮件正文的同步请求逻辑
 *
 */
public class MessageBodySync {
    /**
     * Protocol codes kept in MessageBodyRequest.mProtocal and compared in downloadMessageBody. The
     * code is picked by matching the account's protocol string against string resources.
     */
    public static final int PROTO_IMAP    = 1;
    public static final int PROTO_POP     = 2;
    public static final int PROTO_EXCHANGE= 3;
    public static final int PROTO_GRAPH = 4;

    /**
     * Body loading modes compared with the account preference in getFromDb. Only
     * SETTING_LOAD_COMPLETE lets an id be selected for download there.
     */
    public static final int SETTING_LOAD_HEAD_ONLY = 1;
    public static final int SETTING_LOAD_HEAD_ABSTRACT = 2;
    public static final int SETTING_LOAD_TEXT = 3;
    public static final int SETTING_LOAD_COMPLETE = 4;

    /** 超过此大小，不处理邮件正文 */
    public static final int MAX_SIZE_PROCESS_BODY = 2100000;
    /** 目标文本大小 */
    public static final int SIZE_LOAD_HEAD_ABSTRACT = 5000;
    /** 目标文本大小 */
    public static final int SIZE_LOAD_COMPLETE = 700000;

    /** 加载邮件文本体时间隔为20个serviceId一次循环*/
    public static final int STEP_COUNT = 20;

    private static final String TAG = "MessageBodySync";

    /**
     * Lazily created by getInstance under the class lock. It holds the application context.
     */
    private static MessageBodySync mInstance;

    /** 邮件正文 同步队列  */
    public static class MessageBodyRequest{
        public Account mAccount;
        public Mailbox mMailbox;
        /**
         * The LinkedHashSet keeps insertion order and drops duplicates. An id queued twice for one
         * mailbox is therefore downloaded once.
         */
        public LinkedHashSet<String> mServiceIds;
        public MessageBodySyncCallback mCallback;
        /**
         * Stays 0 when the protocol string matches no resource. getRemote then returns false, and
         * downloadMessageBody records an unsupported protocol.
         */
        public int mProtocal;
        /**
         * Holds a Folder for IMAP and POP3, or a sync handler for Exchange and Graph. The
         * per-protocol download methods cast it back to the type they need.
         */
        public Object mRemote;
        public long mAccountKey;//设置来自OPEN 请求的AccountKey
        public long mMailboxKey; //设置来自OPEN 请求的mailboxKey
        /**
         * Passed only to the Exchange and Graph loaders. It is 1 unless the open-path constructor
         * sets it.
         */
        public int bodyRefType;

        /**
         * Sync-path constructor with account and mailbox already known. Both callers pass only
         * non-empty protocol strings, so the equals calls have a value to compare.
         */
        public MessageBodyRequest(Context context, String protocol, Account account,
                Mailbox mailbox, MessageBodySyncCallback callback) {
            mAccount = account;
            mMailbox = mailbox;
            mServiceIds = new LinkedHashSet<String>();
            mCallback = callback;
            bodyRefType = 1;
            if(protocol.equals(context.getString(R.string.protocol_imap))) {
                mProtocal = PROTO_IMAP;
            } else if(protocol.equals(context.getString(R.string.protocol_pop3))) {
                mProtocal = PROTO_POP;
            } else if(protocol.equals(context.getString(R.string.protocol_eas))) {
                mProtocal = PROTO_EXCHANGE;
            } else if (protocol.equals(context.getString(R.string.protocol_graph))) {
                mProtocal = PROTO_GRAPH;
            }
        }

        /**
         * Open-path constructor that stores only the keys. mAccount, mMailbox and mProtocal stay
         * unset until init or useCache fills them.
         */
        public MessageBodyRequest(Context context, long accountKey, long mailboxKey,
                MessageBodySyncCallback callback, int bodyRefType) {
            this.mAccountKey = accountKey;
            this.mMailboxKey = mailboxKey;
            mServiceIds = new LinkedHashSet<String>();
            mCallback = callback;
            this.bodyRefType = bodyRefType;
        }

        /**
         * 获取一级缓存
         */
        public boolean getRemote(Context c) {
            if(mRemote != null) {
                return true;
            }
            if(mProtocal == PROTO_POP) {
                try {
                    Store store = Pop3Store.newInstance(mAccount, c);
                    mRemote = store.getFolder(mMailbox.mServerId);
                    return true;
                } catch(MessagingException e) {
                    LogUtils.e("MessageBodySync#MessageBodyRequest() error message is "+e.getMessage());
                }
            } else if(mProtocal == PROTO_IMAP) {
                try {
                    ImapStore store = ImapStore.newInstance(mAccount, c);
                    mRemote = store.getFolder(mMailbox.mServerId);
                    return true;
                } catch(MessagingException e) {
                    LogUtils.e("MessageBodySync#MessageBodyRequest() error message is "+e.getMessage());
                }
            } else if(mProtocal == PROTO_EXCHANGE) {
                String protocol = mAccount.getProtocol(c);
                if(protocol != null) {
                    // The handler gets a sync bundle for this mailbox id, a system account built
                    // from the email address and protocol type, and a fresh SyncResult.
                    Bundle extras = Mailbox.createSyncBundle(mMailbox.mId);
                    android.accounts.Account systemAccount = new android.accounts.Account(mAccount.mEmailAddress, protocol);
                    mRemote = EasSyncHandler.getEasSyncHandler(c, c.getContentResolver(),
                            systemAccount, mAccount, mMailbox, extras, new SyncResult());
                }
                return mRemote != null;
            }else if (mProtocal == PROTO_GRAPH) {
                String protocol = mAccount.getProtocol(c);
                if (protocol != null) {
                    Bundle extras = Mailbox.createSyncBundle(mMailbox.mId);
                    android.accounts.Account systemAccount = new android.accounts.Account(mAccount.mEmailAddress, protocol);
                    mRemote = GraphSyncHandler.getEasSyncHandler(c, c.getContentResolver(),
                            systemAccount, mAccount, mMailbox, extras, new SyncResult());
                }
                return mRemote != null;
            }else {
                LogUtils.d(TAG, "无效的账户协议类型");
                return false;
            }
            return false;
        }

        /**
         * Fills mailbox, account and protocol code from the stored keys. It stops at the first
         * missing value, so a missing mailbox or account or an empty protocol leaves the later
         * fields as they were.
         */
        public void init(Context c) {
            mMailbox = Mailbox.restoreMailboxWithId(c, mMailboxKey);
            if(mMailbox == null)
                return;

            mAccount = Account.restoreAccountWithId(c, mAccountKey);
            if(mAccount == null) {
                return;
            }

            String protocol = mAccount.getProtocol(c);
            if(TextUtils.isEmpty(protocol)) {
                return;
            }

            if(protocol.equals(c.getString(R.string.protocol_imap))) {
                mProtocal = PROTO_IMAP;
            } else if(protocol.equals(c.getString(R.string.protocol_pop3))) {
                mProtocal = PROTO_POP;
            } else if(protocol.equals(c.getString(R.string.protocol_eas))) {
                mProtocal = PROTO_EXCHANGE;
            } else if (protocol.equals(c.getString(R.string.protocol_graph))) {
                mProtocal = PROTO_GRAPH;
            }
        }

        /**
         * Copies the resolved remote, account, mailbox and protocol from an earlier request. This
         * request keeps its own ids, callback, bodyRefType and keys. The remote object is shared
         * between the two requests, not rebuilt.
         */
        public void useCache(MessageBodyRequest cache) {
            mRemote = cache.mRemote;
            mAccount = cache.mAccount;
            mMailbox = cache.mMailbox;
            mProtocal = cache.mProtocal;
        }
    }

    /**
     * 用于Activity等需要实时获取刷新邮件正文的回调
     */
    public interface MessageBodySyncCallback {
        /**
         * 开始加载的回调
         */
        void onBodySyncStart();
        /**
         * 加载完成的之后的回调.
         * @param loaded 表示是否已经正确加载到邮件正文
         */
        void onBodySyncFinished(boolean loaded);
        /**
         * 加载正文失败
         */
        void onBodySyncFailed();
    }

    private MessageBodySync(Context context) {
        mContext = context;
    }

    /**
     * Double-checked creation under the class lock. Only the application context is kept, so the
     * singleton never holds on to an Activity.
     */
    public static MessageBodySync getInstance(Context context) {
        if (mInstance == null) {
            synchronized (MessageBodySync.class) {
                if (mInstance == null) {
                    mInstance = new MessageBodySync(context.getApplicationContext());
                }
            }
        }
        return mInstance;
    }

    private Context mContext;
    /**
     * One request per mailbox, keyed by the mailbox id as a string. New ids are merged into the
     * existing request. Guarded by mBodySyncLock.
     */
    private final HashMap<String, MessageBodyRequest> mSyncMap = new HashMap<String, MessageBodyRequest>();
    /**
     * Guarded by mBodyOpenLock. It is cleared on every add, so it holds at most one request.
     */
    private final HashMap<String, MessageBodyRequest> mOpenBodyMap = new HashMap<String, MessageBodyRequest>();

    /**
     * Remote objects keyed by mailbox id string, reused by getBodySyncRequest across batches of
     * the same mailbox. Emptied by resetRemoteCache or per account by
     * removeSyncRemoteCacheByAccount.
     */
    private ConcurrentHashMap<String, Object> mSyncRemoteCache = new ConcurrentHashMap<String, Object>();
    private Lock mBodySyncLock = new ReentrantLock();
    private Lock mBodyOpenLock = new ReentrantLock();

    /**
     * The last open request whose remote was resolved. getBodyOpenRequest reuses it when the next
     * open request targets the same mailbox id.
     */
    MessageBodyRequest sBodyRequest = null;

    /**
     * 清除缓存的MessageBodyRequest
     */
    public void clearBodyRequstCache() {
        sBodyRequest = null;
    }

    /**
     * 添加邮件正文请求下载处理,由后台同步线程处理
     */
    public boolean add2BodySyncRequests(Account account, Mailbox mailbox, Collection<String> serveridList,
            MessageBodySyncCallback callback) {
        if (serveridList == null || serveridList.size() == 0) {
            return false;
        } else if (account == null || mailbox == null) {
            return false;
        } else if (Mailbox.TYPE_DRAFTS == mailbox.mType || Mailbox.TYPE_OUTBOX == mailbox.mType) {
            return false;
        }

        LogUtils.d(TAG, "add2BodySyncRequests serveridList size is  %d", serveridList.size());

        mBodySyncLock.lock();
        try {
            String key = String.valueOf(mailbox.mId);
            if (mSyncMap.containsKey(key)) {
                MessageBodyRequest request = mSyncMap.get(key);
                request.mServiceIds.addAll(serveridList);
            } else {
                // 创建正文下载请求
                String protocol = account.getProtocol(mContext);
                if (TextUtils.isEmpty(protocol)) {
                    return false;
                }
                MessageBodyRequest request = new MessageBodyRequest(mContext, protocol, account, mailbox, callback);
                request.mServiceIds.addAll(serveridList);
                mSyncMap.put(key, request);
            }
            // 运行线程处理邮件下载
            notifyStartSyncThread();
        } finally {
            mBodySyncLock.unlock();
        }
        return true;
    }

    private Thread mBodyDownloadThread;
    /**
     * 异步通知开始下载邮件正文
     */
    private void notifyStartSyncThread(){
        if(mBodyDownloadThread != null) {
            return;
        }
        mBodyDownloadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                MessageBodyRequest request ;
                while(true) {
                    // 降低线程优先级
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    // 无网络时跳过操作
                    if(!NetworkUtils.isNetworkAvailable()) {
                        mBodySyncLock.lock();
                        //清除所有同步请求数据
                        mSyncMap.clear();
                        mBodyDownloadThread = null;
                        mBodySyncLock.unlock();
                        return;
                    }
                    // 获取下载请求，请求为空时跳出循环
                    request = getBodySyncRequest();
                    if(request == null) {
                        break;
                    }
                    LogUtils.d(TAG, "mBodyDownloadThread AccountKey is %d, MailboxKey is %d",
                            request.mAccount.mId, request.mMailbox.mId);
                    // 将邮件ServerId加入进String数组
                    String[] serverIdArray = new String[request.mServiceIds.size()];
                    request.mServiceIds.toArray(serverIdArray);
                    // 执行邮件正文下载
                    downloadMessageBody(request.mAccount, request.mMailbox, request.mRemote, request.mProtocal, serverIdArray, request.bodyRefType,true);
                }
                // The field is cleared under the lock so that the next add2BodySyncRequests starts
                // a new thread; requests added while this one was ending start it here.
                mBodySyncLock.lock();
                mBodyDownloadThread = null;
                if (!mSyncMap.isEmpty()) {
                    // Starts a fresh thread because the field was just cleared. The lock is
                    // reentrant, so the nested call can take it again.
                    notifyStartSyncThread();
                }
                mBodySyncLock.unlock();
            }
        });
        mBodyDownloadThread.setName("BodyDownloadThread");
        mBodyDownloadThread.start();
    }

    /**
     * 获取需要执行邮件正文同步操作请求
     * @return 同步请求
     */
    public MessageBodyRequest getBodySyncRequest() {
        mBodySyncLock.lock();
        try {
            // 获取队列中第一个邮箱Key
            String key = getSyncMailboxKey();
            // 根据邮箱Key拿到下载请求
            MessageBodyRequest request = mSyncMap.get(key);
            // 下载请求为空时直接返回
            if (request == null) {
                return null;
            }
            // 下载账户、邮箱为空时，进行初始化
            if (request.mAccount == null && request.mMailbox == null) {
                request.init(mContext);
            }
            // 获取远程对象
            if (mSyncRemoteCache.containsKey(key)) {
                // After the first batch of a mailbox, its remote comes from here. Example: a 45-id
                // request for mailbox 7 builds its folder once and reuses it for later batches.
                request.mRemote = mSyncRemoteCache.get(key);
            } else if (request.mRemote == null) {
                // getRemote为空时直接返回
                if (!request.getRemote(mContext)) {
                    mSyncMap.remove(key);
                    return null;
                }
            }
            // 获取账户协议
            String protocol = request.mAccount.getProtocol(mContext);
            if (TextUtils.isEmpty(protocol)) {
                mSyncMap.remove(key);
                return null;
            }
            // 新建一个 ReturnRequest 本地对象 持有返回 而原request不需要reset mServiceIds
            MessageBodyRequest returnRequest = new MessageBodyRequest(mContext, protocol, request.mAccount, request.mMailbox, null);
            returnRequest.mRemote = request.mRemote;// 浅拷贝
            // 保存远程对象
            mSyncRemoteCache.put(key, returnRequest.mRemote);
            // This call removes the scanned ids from request.mServiceIds, which is why the
            // emptiness check below can drop the entry.
            returnRequest.mServiceIds = getNeedLoadSetFromRequest(mContext, request);
            // 删除空请求
            if (request.mServiceIds.size() == 0) {
                mSyncMap.remove(key);
            }
            return returnRequest;
        } finally {
            mBodySyncLock.unlock();
        }
    }

    /**
     * 根据账户清除远程对象缓存
     */
    public void removeSyncRemoteCacheByAccount(SetupData data) {
        if (data == null)
            return;
        Account account = data.getAccount();
        if (account == null)
            return;
        long accountId = account.getId();
        if (accountId < 1) {
            String emailAddress = account.getEmailAddress();
            if (TextUtils.isEmpty(emailAddress))
                return;
            Account restoreAccountWithAddress = Account.restoreAccountWithAddress(EmailApplication.getInstance(), emailAddress);
            if (restoreAccountWithAddress != null)
                accountId = restoreAccountWithAddress.mId;
        }
        // Still below 1 means no stored account was found, so nothing is removed.
        if (accountId < 1)
            return;

        Iterator<Map.Entry<String, Object>> iterator = mSyncRemoteCache.entrySet().iterator();
        while (iterator.hasNext()) {
            Object value = iterator.next().getValue();
            if (value instanceof Folder) {
                Folder folder = (Folder) value;
                Store store = folder.getStore();
                if (store != null) {
                    Account storeAccount = store.getAccount();
                    if (storeAccount != null) {
                        if (accountId == storeAccount.mId) {
                            iterator.remove();
                        }
                    }
                }
            }

            if (value instanceof EasSyncHandler) {
                EasSyncHandler syncHandler = (EasSyncHandler) value;
                if (syncHandler != null && syncHandler.getAccountId() == accountId) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * 直接打开一个邮件的body请求处理,由单独线程处理
     * @param bodyRefType 正文获取类型
     */
    public boolean add2BodyOpenRequests(long accountKey, long mailboxKey, Collection<String> serveridList,
            MessageBodySyncCallback callback, int bodyRefType) {
        if(serveridList == null || serveridList.size() == 0) {
            return false;
        }
        LogUtils.d(TAG, "add2BodyOpenRequests serveridList size is  %d", serveridList.size());
        mBodyOpenLock.lock();
        try{
            mOpenBodyMap.clear();
            MessageBodyRequest request = new MessageBodyRequest(mContext, accountKey, mailboxKey, callback, bodyRefType);
            request.mServiceIds.addAll(serveridList);
            String key = String.valueOf(mailboxKey);

            mOpenBodyMap.put(key, request);

            if (callback != null) {
                callback.onBodySyncStart();
            }

            notifyStartOpenThread();
        } finally {
            mBodyOpenLock.unlock();
        }
        return true;
    }

    /**
     * 直接打开一个邮件的body请求处理,由单独线程处理
     */
    public boolean add2BodyOpenRequests(long accountKey, long mailboxKey,
            HashMap<Long,List<String>> bodyCacheKeys,
            MessageBodySyncCallback callback) {

        Set<Long> keySet = bodyCacheKeys.keySet();
        Collection<String> serveridList = new LinkedList<String>();

        for (Long long1 : keySet) {
            List<String> list = bodyCacheKeys.get(long1);
            serveridList.addAll(list);
        }

        return add2BodyOpenRequests(accountKey, mailboxKey, serveridList, callback);
    }

    /**
     * Open request with the default bodyRefType of 1.
     */
    public boolean add2BodyOpenRequests(long accountKey, long mailboxKey, Collection<String> serveridList,
            MessageBodySyncCallback callback){
        return add2BodyOpenRequests(accountKey, mailboxKey, serveridList, callback, 1);
    }

    /**
     *
     * 获取需要打开加载的邮件正文的单个请求
     * @return 单个请求
     */
    public MessageBodyRequest getBodyOpenRequest() {
        MessageBodyRequest request;
        mBodyOpenLock.lock();
        try{
            String key = getOpenBodyMailboxKey();
            request = mOpenBodyMap.get(key);
            if(request == null) {
                return null;
            }
            mOpenBodyMap.remove(key);
        } finally {
            mBodyOpenLock.unlock();
        }

        // Example: opening two messages of mailbox 12 in turn reuses the first request's account,
        // mailbox and remote without calling init or getRemote again.
        if (sBodyRequest != null && sBodyRequest.mMailbox.mId == request.mMailboxKey) {
            LogUtils.d(TAG, "getBodyOpenRequest use cache");
            request.useCache(sBodyRequest);
        }else {
            if(request.mAccount == null && request.mMailbox == null) {
                request.init(mContext);
            }
            // A null return ends the open thread's loop unless another request is pending, so
            // this request is reported as failed first.
            if(!request.getRemote(mContext)) {
                if (request.mCallback != null) {
                    request.mCallback.onBodySyncFailed();
                    request.mCallback = null;
                }
                return null;
            }
            // Stored only after getRemote succeeded, so the cached request always carries a
            // resolved remote and mailbox.
            sBodyRequest = request;
        }
        return request;
    }

    /**
     * Guarded by mBodyOpenLock; non-null while the open thread runs.
     */
    private Thread mBodyOpenThread;
    /**
     * Callers must hold mBodyOpenLock, as add2BodyOpenRequests does. A running thread picks up the
     * new request, so no second thread is started.
     */
    private void notifyStartOpenThread(){
        if(mBodyOpenThread != null) {
            return;
        }
        mBodyOpenThread = new Thread(new Runnable(){
            // Turns a download result into one callback and then clears the callback. This keeps
            // each request reporting once, including the extra call after the loop. A successful
            // download reports onBodySyncFinished(true) only when the receive host address equals
            // the literal in isExQQCom; any other account gets false.
            private void loadBodyComplete(boolean result, MessageBodyRequest request) {
                if(request.mCallback != null) {
                    if(result) {
                        if (isExQQCom(request)) {
                            request.mCallback.onBodySyncFinished(true);
                        } else {
                            request.mCallback.onBodySyncFinished(false);
                        }
                    } else {
                        request.mCallback.onBodySyncFailed();
                    }
                    request.mCallback = null;
                }
            }

            // Returns false when the request, its account or its receive host auth is null.
            private boolean isExQQCom(MessageBodyRequest request) {
                if (request != null && request.mAccount != null && request.mAccount.mHostAuthRecv != null)
                    return "ex.qq.com".equals(request.mAccount.mHostAuthRecv.mAddress);

                return false;
            }

            @Override
            public void run() {
                MessageBodyRequest request;
                while(true){
                    // Runs at default priority, above the background priority of the sync thread.
                    Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
                    request = getBodyOpenRequest();
                    // The pending check and the clearing of the field share one lock section with
                    // add2BodyOpenRequests. A request added after this point sees a null field and
                    // starts a new thread. A request added before it is picked up by continuing
                    // the loop.
                    if(request == null) {
                        mBodyOpenLock.lock();
                        boolean pending = !mOpenBodyMap.isEmpty();
                        if (!pending) {
                            mBodyOpenThread = null;
                        }
                        mBodyOpenLock.unlock();
                        if (pending) {
                            continue;
                        }
                        return;
                    }
                    String serveridList[] = new String[request.mServiceIds.size()];
                    request.mServiceIds.toArray(serveridList);

                    //没有网络时,直接退出请求
                    if(!NetworkUtils.isNetworkAvailable()) {
                        break;
                    }
                    LogUtils.d(TAG, "mBodyOpenThread mailboxkey is  %d, accountKey is %d ",request.mMailbox.mId, request.mAccount.mId);

                    // Stays false when an OutOfMemoryError is caught. The user sees a toast and
                    // the callback gets onBodySyncFailed.
                    boolean finished = false;
                    try {
                        finished = downloadMessageBody(request.mAccount, request.mMailbox, request.mRemote, request.mProtocal,
                                serveridList, request.bodyRefType ,false);
                    } catch (OutOfMemoryError error) {
                        Utility.showToast(R.string.download_message_failed_for_too_large);
                    }
                    loadBodyComplete(finished, request);
                }
                mBodyOpenLock.lock();
                mBodyOpenThread = null;
                mBodyOpenLock.unlock();
                loadBodyComplete(false, request);
            }
        });
        mBodyOpenThread.setName("mBodyOpenThread");
        mBodyOpenThread.start();
    }

    /**
     * 按协议采集正文 入库
     * @return 表示是否正文已加载过
     */
    private boolean downloadMessageBody(Account account, Mailbox mailbox, Object remote, int protocol, String[] serverIds, int bodyRefType, boolean isAuto) {

        boolean result = false;
        DownloadReport report = new DownloadReport(0, "");
        if(PROTO_IMAP == (protocol)) {
            // For mailbox type 8, each server id is used to look up its main mailbox. When that
            // mailbox is found, that id is loaded with its IMAP folder instead of remote.
            if(mailbox.mType == Mailbox.TYPE_SEARCH) {
                // Starts true and turns false if any single id fails. Every id is still attempted,
                // each as its own one-id load.
                result = true;
                for(String serverId : serverIds) {
                    Object idRemote = remote;
                    try {
                        // The server id is escaped and quoted before it goes into the selection.
                        // The lookup also needs flagLoaded<>1, so an already loaded row, a missing
                        // row or a failed query keeps the search mailbox's own remote.
                        long mainKey = getMainMailBoxKey(mContext, account, mailbox,
                                "syncServerId = '" + Utilities.preProcessSql(serverId) + "'");
                        Mailbox targetMailbox = Mailbox.restoreMailboxWithId(mContext, mainKey);
                        if (targetMailbox != null) {
                            ImapStore targetStore = ImapStore.newInstance(account, mContext);
                            idRemote = targetStore.getFolder(targetMailbox.mServerId);
                        }
                    } catch (MessagingException e) {
                        LogUtils.e("MessageBodySync#downloadMessageBody() error message is "+e.getMessage());
                    }
                    if (!downloadMessageBodyByImap(account, mailbox, idRemote, new String[]{serverId}, report)) {
                        result = false;
                    }
                }
            } else {
                result = downloadMessageBodyByImap(account, mailbox, remote, serverIds, report);
            }
        } else if(PROTO_POP == (protocol)) {
            result = downloadMessageBodyByPop3(account, mailbox, remote, serverIds, report);
        } else if(PROTO_EXCHANGE == (protocol)) {
            result = downloadMessageBodyByExchange(account, mailbox, remote, serverIds, bodyRefType, report);
        } else if(PROTO_GRAPH == (protocol)) {
            result = downloadMessageBodyByGraph(account, mailbox, remote, serverIds, bodyRefType);
        } else{
            LogUtils.d(TAG, "协议不对，下载body失败");
            // Unknown protocol: the result stays false and the report carries status 46.
            report = new DownloadReport(46, "protocol not support");
        }

        reportBodyDownloadStatus(account, report, isAuto);

        return result;
    }

    /**
     * 针对Graph协议的正文下载
     */
    private boolean downloadMessageBodyByGraph(Account account, Mailbox mailbox, Object remote, String serverIds[], int bodyRefType) {
        boolean result = true;
        GraphMailboxSync syncHandler = (GraphMailboxSync)remote;
        LogUtils.d(TAG, "loadBodyByExchange list size is  %d", serverIds.length);
        for(String serverId : serverIds) {
            boolean temp = syncHandler.performSyncMessageBody(serverId, mailbox, account, bodyRefType);
            //if temp exist false set result false
            if (!temp) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Opens the folder read-write and creates a message for each non-empty id. Messages that come
     * back non-null are passed to ImapService.loadUnsyncedMessages. Authentication failure sets
     * status 22, which also triggers the failure broadcast in reportBodyDownloadStatus. A
     * messaging failure sets status 32. The finally block closes the connection and the folder on
     * every path, so a cached folder is reopened on the next batch.
     */
    private boolean downloadMessageBodyByImap(Account account, Mailbox mailbox, Object remote, String serverIds[], DownloadReport report){
        boolean result = true;
        //generate list
        ArrayList<com.android.emailcommon.mail.Message> serverMsgList = new ArrayList<com.android.emailcommon.mail.Message>();
        Folder folder = null;
        try {
            folder = (Folder) remote;
            folder.open(Folder.OpenMode.READ_WRITE);
            for(String serverId : serverIds) {
                if(!TextUtils.isEmpty(serverId)) {
                    com.android.emailcommon.mail.Message msg = folder.createMessage(serverId);
                    if(msg != null) {
                        serverMsgList.add(msg);
                    }
                }
            }
            LogUtils.d(TAG, "loadBodyByImap list size is  %d", serverMsgList.size());
            if(serverMsgList.size() > 0) {
                ImapService.loadUnsyncedMessages(mContext, account, folder, serverMsgList, mailbox, 4);
            }
        } catch (AuthenticationFailedException e) {
            LogUtils.e(e.getMessage());
            result = false;
            report.statusCode = 22;
            report.throwable = e;

        } catch (com.velberia.emailcommon.mail.MessagingException e) {
            LogUtils.e(e.getMessage());
            result = false;
            report.statusCode = 32;
            report.throwable = e;
        } finally {
            if(folder != null) {
                folder.closeConnection();
                folder.close(false);
            }
        }

        return result;
    }

    /**
     * For a junk mailbox, the folder comes from a new store using the account's mailbox of type 0
     * instead of remote. A null store sets status 45 and returns false. The folder is closed first
     * when its connection is not OK or isNeedReopen says the ids require it, so the open below
     * starts a fresh session. Messaging failures set status 32. The finally block closes any
     * folder it got.
     */
    private boolean downloadMessageBodyByPop3(Account account, Mailbox mailbox, Object remote, String serverIds[], DownloadReport report){
        boolean result = true;
        Pop3Store.Pop3Folder folder = null;
        ArrayList<Pop3Store.Pop3Message> serverMsgList = new ArrayList<Pop3Store.Pop3Message>();
        try {
            if(mailbox.mType == Mailbox.TYPE_JUNK) {
                Mailbox loadBox = Mailbox.restoreMailboxOfType(mContext, account.getId(), 0);
                Pop3Store store = (Pop3Store)Store.getInstance(account, mContext);
                if (store != null) {
                    folder = (Pop3Store.Pop3Folder) store.getFolder(loadBox.mServerId);
                } else {
                    report.statusCode = 45;
                    report.throwable = new Exception("remote store not found");
                    return false;
                }
            } else {
                folder = (Pop3Store.Pop3Folder) remote;
            }

            if(!folder.isConnectionOk() || folder.isNeedReopen(serverIds)) {
                folder.close(false);
            }

            folder.open(Folder.OpenMode.READ_WRITE);
            for(String serverId : serverIds) {
                // Ids for which getMessage returns null are skipped without changing the result.
                Pop3Store.Pop3Message msg = (Pop3Store.Pop3Message) folder.getMessage(serverId);
                if(msg != null) {
                    serverMsgList.add(msg);
                }
            }
            LogUtils.d(TAG, "loadBodyByPop3 list size is  %d", serverMsgList.size());
            if(serverMsgList.size() > 0) {
                Pop3Service.loadUnsyncedMessagesBody(mContext, account, folder, serverMsgList, mailbox);
            }
        } catch (com.velberia.emailcommon.mail.MessagingException e) {
            result = false;
            LogUtils.e(e.getMessage());
            report.statusCode = 32;
            report.throwable = e;
        } finally {
            if(folder != null) {
                folder.close(false);
            }
        }
        return result;
    }

    /**
     * 加载Exchange服务器的数据
     */
    private boolean downloadMessageBodyByExchange(Account account, Mailbox mailbox, Object remote, String serverIds[], int bodyRefType, DownloadReport report) {
        ArrayList<String> serverIdList = new ArrayList<>();// 普通邮件批量加载
        ArrayList<String> smimeServerIdList = new ArrayList<>();// smime邮件请求必须单条加载
        for(String serverId : serverIds) {
            Cursor c = null;
            try {
                c = mContext.getContentResolver().query(EmailContent.Message.CONTENT_URI, new String[] {"flagSmime"},
                        "accountKey=? AND mailboxKey=? AND syncServerId=?",
                        new String[]{String.valueOf(account.mId), String.valueOf(mailbox.mId), String.valueOf(serverId)}, null);
                if (c != null && c.moveToNext()) {
                    int flagSMime = c.getInt(0);
                    if ((flagSMime & 4) != 0) {
                        smimeServerIdList.add(serverId);
                    } else if (flagSMime == 0) {
                        serverIdList.add(serverId);
                    }
                }
            } finally {
                if (c != null)
                    c.close();
            }
        }

        boolean result = true;
        // exchange 加密邮件 必须单条加载
        if (smimeServerIdList.size() > 0) {
            EasSmimeMessageLoader loader = new EasSmimeMessageLoader(mContext, account, mailbox);
            for(String serverId : smimeServerIdList) {
                boolean temp =loader.loadMessage(serverId,report);
                //加载状态更新
                updateMessageSyncFail(account.mId, serverId, temp);
                //if temp exist false set result false
                if (!temp) {
                    result = false;
                }
            }
        }
        // 普通exchange邮件批量加载
        if (serverIdList.size() > 0) {
            // The remote is cast only when there are normal ids, so a batch made only of
            // single-load ids never touches it.
            EasMailboxSyncHandler syncHandler = (EasMailboxSyncHandler)remote;
            LogUtils.d(TAG, "loadBodyByExchange list size is  %d", serverIds.length);
            for(String serverId : serverIdList) {
                boolean temp = syncHandler.performSyncMessageBody(serverId, mailbox, account, bodyRefType, report);
                //加载状态更新
                updateMessageSyncFail(account.mId, serverId, temp);
                //if temp exist false set result false
                if (!temp) {
                    result = false;
                }
            }

        }
        return result;
    }

    /**
     * 邮件同步状态更新
     */
    private void updateMessageSyncFail(long accountKey, String serverId, boolean result) {
        SyncFailManager failManager = new SyncFailManager(mContext);
        if (result) {
            failManager.remove(accountKey, serverId);
        } else {
            failManager.updateSyncFail(accountKey, serverId);
        }
    }

    /**
     * 删除指定账户的正文同步请求数据
     * @param account 指定账户
     * @return 操作是否成功
     */
    public boolean removeMessageBodyRequestByAccount(Context context, Account account) {
    	mBodySyncLock.lock();
    	try {
    		if(this.mSyncMap.size() == 0) {
				return true;
    		}
    		ArrayList<String> removeKeys = new ArrayList<String>();

    		for(Map.Entry<String, MessageBodyRequest> entry : this.mSyncMap.entrySet()) {
    			if(entry.getValue().mAccount.mId == account.mId) {
    				removeKeys.add(entry.getKey());
    			}
    		}
    		for(String key : removeKeys) {
    			this.mSyncMap.remove(key);
    		}
		} catch (Exception e) {
			LogUtils.e(e.getMessage());
			return false;
		} finally {
			mBodySyncLock.unlock();
		}

        return true;
    }

    /**
     * 从MessageBodyRequest所含的mServiceIds中指定目标文本大小，剔除并获取Set{@link MessageBodyRequest}
     * @param request 正文同步请求
     *
     * @return 该请求所需要下载正文的邮件serverId组成的指定文本大小的Set
     */
    private LinkedHashSet<String> getNeedLoadSetFromRequest(Context context, MessageBodyRequest request) {
        LinkedHashSet<String> needLoadSet = null;

        String serverIdStr = "";

        LinkedHashSet<String> removeSet = request.mServiceIds;
        int count = 0;
        ArrayList<String> removeStrs = new ArrayList<String>();
        StringBuilder strBuilder = new StringBuilder("syncServerId in (");
        for(String serverId : request.mServiceIds) {
            strBuilder.append("'");
            strBuilder.append(Utilities.preProcessSql(serverId));
            strBuilder.append("'");
            removeStrs.add(serverId);
            count++;
            // removeSet is the same set being walked, so its size is unchanged here, and the final
            // partial clause closes on the last id.
            if (count % STEP_COUNT == 0 || count == removeSet.size()) {
                strBuilder.append(")");
                serverIdStr = strBuilder.toString();

                needLoadSet = getFromDb(context, request.mAccount, request.mMailbox, serverIdStr);
                if (needLoadSet.size() > 0) {
                    /* 加载到需要的SERVER ID 即退出查询*/
                    break;
                }
                strBuilder = new StringBuilder("syncServerId in (");
            } else {
                strBuilder.append(",");
            }
        }
        request.mServiceIds.removeAll(removeStrs);
        return needLoadSet;
    }

    /**
     * Selects syncServerId for rows in this mailbox whose flagLoaded is not 1 and whose id is in
     * the clause, newest timeStamp first. Ids are added only when the account's real body load
     * type resolves to SETTING_LOAD_COMPLETE. Any other setting gives an empty set, so that
     * account's bodies are never fetched by the sync path. A query error is logged and the ids
     * gathered so far are returned.
     */
    private LinkedHashSet<String> getFromDb(Context context, Account account, Mailbox mailbox, String serverIdStr) {

        LinkedHashSet<String> needLoadSet = new LinkedHashSet<String>();
        final String[] PROJECTION = new String[]{"syncServerId"};
        Cursor c = null;
        try {
            String queryStr = "flagLoaded<>1 AND mailboxKey=" + Long.toString(mailbox.mId) + " AND " + serverIdStr;
            c = context.getContentResolver().query(EmailContent.Message.CONTENT_URI, PROJECTION, queryStr, null, "timeStamp DESC");
            if(c != null && c.getCount() > 0) {
                int settingType = 4;
                AccountPreferences accountPreferences = AccountPreferences.get(mContext, account.mEmailAddress);
                // The account preference decides the mode; 4 is the default handed to
                // getRealBodyLoadType.
                settingType = accountPreferences.getRealBodyLoadType(settingType);
                while (c.moveToNext()) {
                    switch (settingType) {
                        case SETTING_LOAD_COMPLETE:{
                            String serverId = c.getString(0);
                            needLoadSet.add(serverId);
                            break;
                        }
                        default:
                            break;
                    }

                }
            }
        } catch(Exception e) {
            LogUtils.e(e.getMessage());
        } finally {
            if(c != null)c.close();
        }
        return needLoadSet;
    }


    /**
     * 查询邮件所属主邮箱的Key，查不到时返回-1
     */
    private long getMainMailBoxKey(Context context, Account account, Mailbox mailbox, String serverIdStr) {

        final String[] PROJECTION = new String[]{"mainMailboxKey"};
        long mainKey = -1L;
        Cursor c = null;
        try {
            String queryStr = "flagLoaded<>1 AND mailboxKey=" + Long.toString(mailbox.mId) + " AND " + serverIdStr;
            c = context.getContentResolver().query(EmailContent.Message.CONTENT_URI, PROJECTION, queryStr, null, "timeStamp DESC");
            if(c != null && c.getCount() > 0 && c.moveToFirst()) {
                mainKey = c.getLong(0);
            }
        } catch(Exception e) {
            LogUtils.e(e.getMessage());
        } finally {
            if(c != null)c.close();
        }
        return mainKey;
    }

    /**
     * Returns the first key in HashMap iteration order, which is not the order keys were added. It
     * returns null when the map is empty, and mSyncMap.get(null) then yields null. Call with
     * mBodySyncLock held.
     */
    private String getSyncMailboxKey() {
        Iterator<Map.Entry<String, MessageBodyRequest>> iterator = mSyncMap.entrySet().iterator();
        if(iterator.hasNext()) {
            Map.Entry<String, MessageBodyRequest> entry = iterator.next();
            return entry.getKey();
        }
        return null;
    }

    /**
     * The open map holds at most one entry, so this is that entry's key or null. Call with
     * mBodyOpenLock held.
     */
    private String getOpenBodyMailboxKey() {
        Iterator<Map.Entry<String, MessageBodyRequest>> iterator = mOpenBodyMap.entrySet().iterator();
        if(iterator.hasNext()) {
            Map.Entry<String, MessageBodyRequest> entry = iterator.next();
            return entry.getKey();
        }
        return null;
    }

    /**
     * 清除远程对象缓存
     */
    public void resetRemoteCache() {
        mSyncRemoteCache.clear();
    }

    /**
     * 正文下载结果统计
     */
    public static class DownloadReport {

        public Throwable throwable;

        public int statusCode;

        public DownloadReport(int statusCode, String message) {
            this.statusCode = statusCode;
            this.throwable = new Exception(message);
        }

    }

    /**
     * Does nothing for a null account or report. A non-zero code sends a statistics event with the
     * throwable's message, account domain, protocol, auto or manual label, code and account id.
     * Code 0 sends the success status broadcast. Code 22 also sends the failure broadcast after
     * the event.
     */
    public static void reportBodyDownloadStatus(final Account account,
            final DownloadReport report, final boolean isAuto) {
        if (account == null || report == null) {
            return;
        }
        if (report.statusCode != 0) {
            String log;
            // The fallback text is used only when a loader has set throwable to null.
            if (report.throwable == null) {
                log = "other error with code : " + report.statusCode;
            } else {
                log = report.throwable.getMessage();
            }
            String type;
            if (isAuto) {
                type = "auto";
            } else {
                type = "manually";
            }
            MailStatusEvent event = new MailStatusEvent(EventId.emptyString, "dfail", "bodydownload",
                    log, account.getDomain(),
                    account.getProtocol(EmailApplication.getInstance()), type,
                    String.valueOf(report.statusCode), String.valueOf(account.getId()));
            KsoStatProxy.getInstance().onEventHappened(event);
        } else {
            ToastHelper.sendToastBarStatusBroadcast(true, 64,
                    account.mId);
        }
        if (report.statusCode == 22) {
            LogUtils.d("messageBodySync login failed");
            ToastHelper.sendToastBarStatusBroadcast(false, 64,
                    account.mId);
        }

    }

    /**
     * For the provider Account type. Only non-zero codes are sent, always labelled as a manual
     * body load, with the account key as the id.
     */
    public static void reportBodyLoadStatus(com.android.email.providers.Account account, int code, String log) {
        if (account == null) {
            return;
        }
        if (code != 0) {
            MailStatusEvent event = new MailStatusEvent(EventId.emptyString, "blfail", "bodyload", log,
                    account.getDomain(), account.getProtocol(), "manually", String.valueOf(code),
                    String.valueOf(account.getAccountKey()));
            KsoStatProxy.getInstance().onEventHappened(event);
        }
    }
}
