/*
 * Loads one mail message for a detail screen and prepares it for display. Worker tasks build a
 * rendering map (message, HTML body, dark mode, width) and post it through hashMapMutableLiveData,
 * which the screen observes. The same tasks can also classify the message as spam, caching the
 * verdict in a Room table that reportIgnoreSpam later edits. Body downloads go through
 * UIMessageBodySync, which reports back via a shared BodySyncCallback that onCleared detaches.
 * Other tasks rewrite inline-image HTML and turn a screenshot bitmap into a PDF. mPageWidth is
 * read on worker threads. mBodySize and startLoadTime are set by handleHashMap and consumed once
 * by agentLoadBodyTime.
 */
package com.norvavio.multiwindow.detailcontent.viewmodel;

import android.app.Application;
import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.email.sdk.api.Account2;
import com.email.sdk.api.Contact2;
import com.email.sdk.api.Conversation;
import com.email.sdk.api.Folder2;
import com.email.sdk.mail.providers.Message;
import com.email.sdk.core.MailDataSource;
import com.email.sdk.core.callback.WpsLiveData;
import com.email.sdk.core.callback.WpsQueryHelper;
import com.email.sdk.customUtil.sdk.ContentValues2;
import com.email.sdk.customUtil.sdk.Uri2;
import com.email.sdk.mail.attachment.AttachmentCancelChecker;
import com.email.sdk.mail.attachment.utils.AttachmentUtils;
import com.email.sdk.mail.preferences.MailPreferences;
import com.email.sdk.provider.EmailContent;
import com.email.sdk.smime.CertificateUtil;
import com.email.sdk.sync.MessageBodySyncCallback;
import com.velberia.email.mail.attachment.utils.UIAttachmentUtils;
import com.velberia.email.pdf.PDFManager;
import com.velberia.mail.providers.ProviderRegistry;
import com.velberia.mail.querylib.viewmodel.BaseViewModel;
import com.velberia.mail.utils.ActionBarUtils;
import com.velberia.mail.utils.AdUtils;
import com.velberia.mail.utils.AsyncExecutors;
import com.velberia.mail.utils.MailTracker;
import com.norvavio.mail.rom.db.RoomDatabase;
import com.norvavio.mail.rom.db.contact.SConversationDao;
import com.norvavio.multiwindow.arch.livedatawrapper.WpsLiveDataCompat;
import com.norvavio.multiwindow.detailcontent.UIMessageBodySync;

import com.norvavio.mail.rom.db.contact.SConversation;

import com.velberia.log.utils.LogTag;
import logging.Logger2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;

import org.json.JSONException;

import config.FeatureConfig;

import livedata.StringLiveData;

import spamdetect.SpamDetector;

import util.ToastUtils;

import com.norvavio.mail.rom.db.cardinfo.ConversationCardInfo;

import analytics.StatisticsReporter;

import com.android.email.bitmap.util.BitmapUtils;

import prefs.AccountPrefs;
import com.android.email.preferences.AccountPreferences;

import feature.FeatureCheck;
import com.velberia.emailcommon.utility.Utility;

import com.norvavio.mail.cardinfo.ConversationCardInfoAnalyzer;

import com.norvavio.mail.analysis.card.MessageCardFactory;



public class SecureConversationViewModel extends BaseViewModel {
    private static final String LOG_TAG = LogTag.getLogTag();

    /**
     * Compared with mBodySize, which is the character count times 8. A 30,000-character body gives
     * 240,000 and is timed; 30,001 characters gives 240,008 and is not.
     */
    private static final int SIZE_BODY = 240000;
    /**
     * Page height as a multiple of page width when slicing a screenshot for the PDF. A 1000 px
     * wide bitmap gives 1410 px pages.
     */
    private static final float CROP_RATIO = 1.41f;

    /**
     * Created on the first getConversationMessage call and reused until resetConversationMessage
     * clears it.
     */
    private LiveData mMessageLiveData;

    private LiveData mCertificateLiveData;
    private LiveData mLargeMessageLiveData;

    /**
     * Serialises the read-modify-write of the message HTML body when several downloadDeletedInline
     * tasks run at once on the executor.
     */
    private Object mAttachmentLock = new Object();
    private boolean mMessageHeadClickEnable;

    // 统计相关
    private int mBodySize = 0;
    /**
     * Zero means no load is being timed. handleHashMap sets it and agentLoadBodyTime reads and
     * clears it.
     */
    private long startLoadTime = 0L;
    private boolean showMoreAttach;
    /**
     * Written by analyzeCardInfo on a worker thread and exposed through getCardInfo.
     */
    private ConversationCardInfo mCardInfo;
    private String mLastReplyContent = "";

    /**
     * Built lazily by openRequest, then reused for every later body request, and also handed to
     * startSmimeMessageBodyDownload as it stands.
     */
    public BodySyncCallback mMessageBodySyncCallback;
    public MutableLiveData<Boolean> mBodySyncFinish = new MutableLiveData<>();
    public MutableLiveData<Boolean> mBodySyncFailed = new MutableLiveData<>();
    public MutableLiveData mPdfCreatedLiveData = new StringLiveData();
    public MutableLiveData mShareTextLiveData = new StringLiveData();
    /**
     * Maps carry "message", "darkMode" and "arg_screen_width", plus "body" when one was built.
     * "forceRender" appears only in maps from parseMessageLiveDataAsync.
     */
    public MutableLiveData<HashMap<String, Object>> hashMapMutableLiveData = new MutableLiveData<>();

    /**
     * Volatile because setPageWidth writes it on the caller's thread while executor tasks read it
     * when building bodies.
     */
    private volatile int mPageWidth = 360;

    public SecureConversationViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Forwards body-sync outcomes into two LiveData objects using postValue, so the sync side may
     * call it from any thread. Start events are ignored.
     */
    public static class BodySyncCallback implements MessageBodySyncCallback {
        MutableLiveData mBodySyncFinish;
        MutableLiveData mBodySyncFailed;

        public BodySyncCallback(MutableLiveData liveData, MutableLiveData failedliveData) {
            mBodySyncFinish = liveData;
            mBodySyncFailed = failedliveData;
        }

        @Override
        public void onBodySyncStart() {
        }

        @Override
        public void onBodySyncFinished(boolean success) {
            // The reference is null after onCleared, so results that arrive after the view model
            // is gone are dropped.
            if (mBodySyncFinish != null) {
                mBodySyncFinish.postValue(success);
            }
        }

        @Override
        public void onBodySyncFailed() {
            if (mBodySyncFailed != null) {
                mBodySyncFailed.postValue(true);
            }
        }

        /**
         * Drops both LiveData references so that further callbacks do nothing. Called from the
         * view model's onCleared.
         */
        public void onCleared() {
            mBodySyncFinish = null;
            mBodySyncFailed = null;
        }
    }

    /**
     * 账号改变时，需要重新解析实体
     */
    public void handleAccountChangedForRunning(Message message) {
        parseMessageLiveDataAsync(message, false);
    }

    public void handlePageWidthChangedForRunning(Message message) {
        parseMessageLiveDataAsync(message, true);
    }

    /**
     * A null message only logs a warning and returns, so nothing is posted and the screen keeps
     * its current content.
     */
    private void parseMessageLiveDataAsync(Message message, boolean forceRender) {
        final String TAG = "CONV RENDER";
        if (message == null) {
            Logger2.warn(LOG_TAG, TAG + ": existing conversation message is null, rendering from scratch");
            return;
        }

        AsyncExecutors.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final boolean isAd = isAdConversation(message.getFrom());

                final HashMap map = new HashMap();
                map.put("message", message);
                // Messages of 2,100,000 or more skip body building, so the posted map has no
                // "body" key and observers must cope with its absence.
                if (message.getSize() < 2100000) {
                    map.put("body", ToastUtils.buildMessageBody(message, isAd, mPageWidth));
                }
                map.put("darkMode", ActionBarUtils.isNightMode());
                map.put("arg_screen_width", mPageWidth);
                map.put("forceRender", forceRender);
                hashMapMutableLiveData.postValue(map);
            }
        });
    }

    public String getLastReplyContent() {
        return mLastReplyContent;
    }

    public void setLastReplyContent(String lastReplyContent) {
        mLastReplyContent = lastReplyContent;
    }

    /**
     * Runs spam classification only when no card info was found or the card's type is 0. If the
     * card JSON cannot be parsed, classification is skipped altogether.
     */
    private void analyzeConversation(final Account2 account, final Message message, final Folder2 folder) {
        analyzeCardInfo(message);
        if (mCardInfo == null) {
            classifyConversation(account, message, folder);
        } else {
            try {
                int type = MessageCardFactory.createCardInfo(mCardInfo.cardInfo).getType();
                if (type == 0) {
                    classifyConversation(account, message, folder);
                }
            } catch (JSONException ignore) {

            }
        }
    }

    private void analyzeCardInfo(Message message) {
        ConversationCardInfoAnalyzer analyzer = new ConversationCardInfoAnalyzer(getApplication());
        // The metadata address id is parsed as the account key; a non-numeric id throws
        // NumberFormatException on the worker thread.
        mCardInfo = analyzer.analyze(message, Long.parseLong(message.getMetadataAddress().getId()));
    }

    /**
     * Spam detection needs the global preference and feature support first. The account's own
     * setting then replaces that result when an account is given. Finally the folder must be null,
     * the inbox or the spam folder. A cached row is used when it exists; otherwise the detector
     * runs and its verdict is stored.
     */
    private void classifyConversation(final Account2 account, final Message pMessage, Folder2 folder) {
        boolean isSpam = AccountPrefs.getInstance(getApplication()).isSpamDetectEnabled()
                && FeatureCheck.isSpamSupported();
        if (isSpam && account != null) {
            String accountEmail = account.getEmailAddress();
            if (account.isCombined()) {
                // A combined account has no single address, so the real account is looked up from
                // the message's metadata address and its email used instead; if none is found the
                // combined address is kept.
                final Account2 realAccount = ProviderRegistry.getInstance().getAccount(pMessage.getMetadataAddress());
                if (realAccount != null) {
                    accountEmail = realAccount.getEmailAddress();
                }
            }
            isSpam = AccountPreferences.get(getApplication(), accountEmail).isSpamDetectEnabled();
        }
        isSpam = isSpam && (folder == null || folder.isInbox() || folder.isSpam());
        if (isSpam) {
            final RoomDatabase db = RoomDatabase.getInstance(getApplication());
            final SConversationDao dao = db.getSConversationDao();
            final SConversation dbConversation = dao.queryById(pMessage.getMessageId());
            if (dbConversation != null) {
                // A cached verdict counts as spam only if the user has not chosen to ignore it,
                // which is the flag reportIgnoreSpam sets.
                pMessage.setSpam(dbConversation.spam && !dbConversation.ignore);
            } else {
                List<SpamDetector.SpamResult> spamResults = null;
                if (FeatureConfig.spamModelEnabled) {
                    SpamDetector detector = SpamDetector.getInstance(getApplication(),
                            null,
                            null,
                            null);
                    // The plain text body is preferred; an HTML body is converted to text first.
                    // With the model disabled or both bodies empty, spamResults stays null.
                    if (!TextUtils.isEmpty(pMessage.getTextBody())) {
                        spamResults = detector.detect(pMessage.getTextBody());
                    } else if (!TextUtils.isEmpty(pMessage.getHtmlBody())) {
                        spamResults = detector.detect(ActionBarUtils.htmlToText(getApplication(), pMessage.getHtmlBody()));
                    }
                }
                // Only the first result's label is checked. A null result marks the message as not
                // spam, and that verdict is still cached below.
                if (spamResults != null
                        && "spam".equals(spamResults.get(0).getLabel())) {
                    pMessage.setSpam(true);
                } else {
                    pMessage.setSpam(false);
                }
                // Storing the verdict with ignore=false means the next open of this message reads
                // the cache instead of running the detector again.
                SConversation conversation = new SConversation();
                conversation.messageKey = pMessage.getMessageId();
                conversation.ignore = false;
                conversation.spam = pMessage.isSpam();
                conversation.accountKey = Long.parseLong(pMessage.getMetadataAddress().getId());
                dao.insert(conversation);
            }
        }
    }

    public void updateBodyContentId(String originSource, EmailContent.Attachment2 attachment) {
        String uri = attachment.getContentUri();
        if (uri == null || uri.startsWith("file://")) {
            return;
        }

        Logger2.debug("JSForInlineImage", attachment.toString());
        if (!TextUtils.isEmpty(uri)) {
            attachment.setCachedFileUri(uri);

            AsyncExecutors.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    if (attachment.getContentUri() != null && attachment.getContentId() != null) {
                        EmailContent.LocalBody body = EmailContent.LocalBody.Companion
                                .restoreWithMessageId(attachment.getMessageKey());
                        if (body != null && body.getHtmlContent() != null) {
                            ContentValues2 cv = new ContentValues2();
                            String htmlSource = body.getHtmlContent();
                            // The attribute name is matched case-insensitively, the value
                            // case-sensitively, and \Q..\E makes characters in originSource
                            // literal. For example, ' SRC="cid:a1"' with originSource "cid:a1"
                            // becomes ' src="<content uri>"', and the run of leading whitespace
                            // collapses to one space.
                            String keyword = "\\s+(?i)src=\"(?-i)\\Q" + originSource + "\\E\"";
                            String targetImgSrc = " src=\"" + attachment.getContentUri() + "\"";
                            String replaceContent = htmlSource.replaceAll(keyword, targetImgSrc);
                            cv.put("htmlContent", replaceContent);
                            Uri2 uri = Uri2.Companion.withAppendedId(
                                    EmailContent.LocalBody.Companion.getCONTENT_URI(), body.getId());
                            // The rewritten HTML is written back to the LocalBody row with this
                            // id, so later body loads see the new image source.
                            EmailContent.Companion.getProvider().update(uri, cv, null, null);
                        }
                    }
                }
            });
        }
    }

    /**
     * 从打开的URL查询数据库该被内联下载的附件
     */
    public EmailContent.Attachment2 queryAttachmentForUrlOrCid(String urlForAttachment, String contentId, long messageKey)
            throws IOException {
        EmailContent.Attachment2 attachment = null;
        // An explicit contentId wins. Otherwise a "cid:" URL has its 4-character prefix stripped
        // ("cid:img1" becomes "img1") and is looked up within this message, and any other URL is
        // matched by content URI. A null URL with a null contentId throws NullPointerException.
        if (contentId == null) {
            attachment = urlForAttachment.startsWith("cid:") ?
                    UIAttachmentUtils.INSTANCE.findByContentId(urlForAttachment.substring(4), messageKey) :
                    UIAttachmentUtils.INSTANCE.findByContentUri(urlForAttachment);
        } else {
            attachment = UIAttachmentUtils.INSTANCE.findByContentId(contentId, messageKey);
        }
        return attachment;
    }

    /**
     * After the first call, convUri is ignored until resetConversationMessage clears the cache.
     */
    public LiveData getConversationMessage(Uri2 convUri) {
        if (mMessageLiveData == null) {
            WpsLiveData dataSourceLiveData = MailDataSource.INSTANCE.loadMessage(convUri, false);
            mMessageLiveData = new WpsLiveDataCompat<>(dataSourceLiveData);
        }
        return mMessageLiveData;
    }

    /**
     * Unlike the other getters, this one wraps a new query on every call, so each caller gets its
     * own LiveData.
     */
    public LiveData getAttachmentsLiveData(Uri2 convUri) {
        WpsLiveData pSource = WpsQueryHelper.INSTANCE.getAttachmentsLiveDataFromMessageUri(convUri, false);
        return new WpsLiveDataCompat<>(pSource);
    }

    /**
     * Cached like the message: arguments passed after the first call have no effect.
     */
    public LiveData getConversationCertificate(String messageId, long messageKey) {
        if (mCertificateLiveData == null) {
            mCertificateLiveData = new WpsLiveDataCompat<>(CertificateUtil.INSTANCE.getConversationCertificate(messageId, String.valueOf(messageKey)));
        }
        return mCertificateLiveData;
    }

    public LiveData getConversationLargeMessage(String convUri) {
        if (mLargeMessageLiveData == null) {
            // Same loader as getConversationMessage but with the flag set to true, and cached in a
            // separate field.
            WpsLiveData dataSourceLiveData = MailDataSource.INSTANCE.loadMessage(Uri2.Companion.parse(convUri), true);
            mLargeMessageLiveData = new WpsLiveDataCompat<>(dataSourceLiveData);
        }
        return mLargeMessageLiveData;
    }

    /**
     * Records a size metric and, for bodies up to SIZE_BODY, starts the render timer that
     * agentLoadBodyTime stops. If neither the built body nor the message body exists, mBodySize
     * keeps its previous value.
     */
    private void handleHashMap(final Message fMessage, final String body, int screenWidth) {
        // 画布渲染耗时指标
        if (body != null) {
            mBodySize = body.length() * 8;
        } else if (fMessage != null && fMessage.getBody() != null){
            mBodySize = fMessage.getBody().length() * 8;
        }
        if (mBodySize <= SIZE_BODY) {
            startLoadTime = System.currentTimeMillis();
        }

        HashMap map = new HashMap();
        map.put("message", fMessage);
        if (body != null) {
            map.put("body", body);
        }
        map.put("darkMode", ActionBarUtils.isNightMode());
        map.put("arg_screen_width", screenWidth);
        hashMapMutableLiveData.postValue(map);
    }

    /**
     * Builds the render map on the executor. Card and spam analysis run first, and only for type 1
     * messages of at most 2,100,000, so the message handed to handleHashMap already carries its
     * spam flag.
     */
    public void handleConversationMessageForRunning(final Account2 account, final Message message, final Folder2 folder) {
        AsyncExecutors.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final boolean isAd = isAdConversation(message.getFrom());
                // The width is captured once for the map, while buildMessageBody re-reads
                // mPageWidth.
                final int screenWidth = mPageWidth;

                String body = null;
                if (message.getSize() < 2100000) {
                    body = ToastUtils.buildMessageBody(message, isAd, mPageWidth);
                }
                if (message.getType() == 1 && message.getSize() <= 2100000) {
                    analyzeConversation(account, message, folder);
                    handleHashMap(message, body, screenWidth);
                } else {
                    handleHashMap(message, body, screenWidth);
                }
            }
        });
    }

    /**
     * The flag is inverted before it is passed to Utility.handleSpam.
     */
    public void handleSpam(String emailAddress, String notify, boolean isSpam) {
        Utility.handleSpam(emailAddress, notify, !isSpam, getApplication());
    }

    /**
     * Runs on the Room cache executor. It creates a row marked spam and ignored, or sets ignore on
     * an existing row, so classifyConversation then treats the message as not spam.
     */
    public void reportIgnoreSpam(final long messageKey) {
        final RoomDatabase db = RoomDatabase.getInstance(getApplication());
        db.getCache().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                SConversation conversation = db.getSConversationDao().queryById(messageKey);
                if (conversation == null) {
                    conversation = new SConversation();
                    conversation.ignore = true;
                    conversation.spam = true;
                    conversation.messageKey = messageKey;
                    db.getSConversationDao().insert(conversation);
                } else {
                    conversation.ignore = true;
                    db.getSConversationDao().update(conversation);
                }
            }
        });
    }

    /**
     * True only when the account's server is EAS-incompatible, the message has attachments, and at
     * least one of them has no content URI, has no existing file, or throws during the check.
     */
    private boolean isEasIncompatibleServer(long messageKey, long accountId) {
        // check if it's a EAS exchange server
        if (!ToastUtils.isEasIncompatible(com.email.sdk.provider.Account2.Companion.restoreAccountWithId(accountId))) {
            Logger2.debug(Logger2.TAG, "Not a Eas incompatible exchange server");
            return false;
        }

        // check if the email has attachments
        ArrayList attachments = AttachmentUtils.INSTANCE.loadAttachmentsForMessage(messageKey);
        if (attachments.isEmpty()) {
            Logger2.debug(Logger2.TAG, "EAS incompatible Exchange server, but don't have any attachment!");
            return false;
        }

        // check if any of the attachments is not downloaded yet
        boolean needsRedownload = false;
        // The loop stops at the first attachment that is not present locally; one missing
        // attachment is enough to report true.
        for (EmailContent.Attachment2 attachment : (ArrayList<EmailContent.Attachment2>) attachments) {
            try {
                if (attachment.getContentUri() != null
                        && AttachmentUtils.INSTANCE.attachmentExists(attachment.getContentUri())) {
                    continue;
                }
            } catch (Exception e) {
                // if any exception occurs, consider it is not downloaded, and re-download the whole attachment
            }
            needsRedownload = true;
            break;
        }
        return needsRedownload;
    }

    public void startBodyRequest(String messageID, long mailboxKey, long messageKey, long accountKey) {
        // Priority 4 is chosen when isEasIncompatibleServer finds an undownloaded attachment;
        // otherwise priority 1 is used.
        openRequest(messageID, mailboxKey, accountKey, isEasIncompatibleServer(messageKey, accountKey) ? 4 : 1);
    }

    public void startSmimeMessageBodyDownload(String messageId, String accountId, long mailboxId) {
        ArrayList<String> msgIds = new ArrayList<>();
        msgIds.add(messageId);
        // This path passes no priority and uses the callback that openRequest has stored so far.
        UIMessageBodySync.Companion.getInstance().add2BodyOpenRequests(Long.parseLong(accountId), mailboxId, msgIds, mMessageBodySyncCallback);
    }

    /**
     * The first argument carries the message id string given to startBodyRequest. The callback is
     * created once and then shared by every later request.
     */
    private void openRequest(String messageKey, long mailboxId, long accountKey, int priority) {
        if (mMessageBodySyncCallback == null) {
            mMessageBodySyncCallback = getMessageBodySyncListener();
        }
        ArrayList<String> messageKeys = new ArrayList<>();
        messageKeys.add(messageKey);
        UIMessageBodySync.Companion.getInstance().add2BodyOpenRequests(accountKey, mailboxId, messageKeys, mMessageBodySyncCallback, priority);
    }

    private void downloadInlineWithContentId(String contentId, long messageKey) {
        AsyncExecutors.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                AttachmentCancelChecker downloader = new AttachmentCancelChecker();
                downloader.downloadInlineByContentId(contentId, String.valueOf(messageKey));
            }
        });
    }

    /**
     * Restores an inline image whose file was removed. On a worker it resets the attachment rows
     * sharing its content id, turns the HTML reference back into a cid: link, saves that HTML, and
     * only then starts the download, so the stored body already points at the cid when the image
     * arrives.
     */
    public void downloadDeletedInline(EmailContent.Attachment2 attachment, Message message) {
        AsyncExecutors.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                ContentValues2 cv = new ContentValues2();
                cv.put("uiState", 0);
                cv.put("flags", 2);
                cv.put("uiDestination", 1);
                EmailContent.Companion.getProvider().update(EmailContent.Attachment2.Companion.getCONTENT_URI(), cv,
                        "contentId=?", new String[]{ attachment.getContentId() });
                synchronized (mAttachmentLock) {
                    String body = message.getHtmlBody();
                    String originTag = attachment.getContentUri();
                    body = body.replace(originTag, "cid:" + attachment.getContentId());
                    body = body.replace(" data-cid=\"" + attachment.getContentId() + "\"", "");
                    message.setHtmlBody(body);
                }

                cv.clear();
                cv.put("htmlContent",
                        message.getHtmlBody());
                // Saves the edited HTML against every LocalBody row for this message id.
                EmailContent.Companion.getProvider().update(EmailContent.LocalBody.Companion.getCONTENT_URI(), cv,
                        "messageKey=?",
                        new String[]{ String.valueOf(message.getMessageId()) });

                downloadInlineWithContentId(attachment.getContentId(), message.getMessageId());
                Logger2.debug("JSForInlineImage", "start downloadInlineImage, mMessage.id" + message.getMessageId());
            }
        });
    }

    /**
     * Slices the bitmap into pages of CROP_RATIO proportions, saves each page as a JPEG in the
     * preference directory, and builds a PDF from them. The PDF path is posted to
     * mPdfCreatedLiveData from PDFManager's callback.
     */
    public void mailToPdf(Bitmap bitmap, long messageId) {
        String store = MailPreferences.getInstance().getDir();

        final Executor service = AsyncExecutors.getExecutor();
        service.execute(() -> {
            List<Bitmap> bitmaps = new ArrayList<>();
            List<String> pathList = new ArrayList<>();
            int oldWidth = bitmap.getWidth();
            int oldHeight = bitmap.getHeight();
            // The page height is truncated to an int.
            int newHeight = (int) (oldWidth * CROP_RATIO);
            if (oldHeight > newHeight) {
                // round up so an exact multiple does not produce an empty last slice
                int count = (oldHeight + newHeight - 1) / newHeight;
                for (int i = 0; i < count; i++) {
                    int offset = newHeight * i;
                    // 最后一张
                    if (offset + newHeight > oldHeight) {
                        // Only the last slice is shortened; in the example it becomes 3000 - 2820
                        // = 180 px. Since this is the final pass, the earlier offsets are
                        // unaffected.
                        newHeight = oldHeight - offset;
                    }
                    Bitmap temp = Bitmap.createBitmap(bitmap, 0, offset, oldWidth, newHeight);
                    bitmaps.add(temp);
                }
            } else {
                // In this branch the caller's own bitmap becomes the single page and is recycled
                // in the loop below.
                bitmaps.add(bitmap);
            }

            for (int i = 0; i < bitmaps.size(); i++) {
                // The index and timestamp keep page names distinct within one run and across
                // repeated exports of the same message.
                String fileName = "MailToPDF_" + messageId + "_" + i + "_" + System.currentTimeMillis() + ".jpg";
                BitmapUtils.saveBitmapToFile(new File(store, fileName), bitmaps.get(i), Bitmap.CompressFormat.JPEG, 100, false);
                String path = store + "/" + fileName;
                pathList.add(path);
            }
            String pdfPath = store + "/" + "MailToPDF_" + messageId + "_" + System.currentTimeMillis() + ".pdf";
            PDFManager.createPdfFromImages(
                    pathList,
                    pdfPath,
                    o -> mPdfCreatedLiveData.postValue(pdfPath));
            // After createPdfFromImages returns, the slices are recycled and the temporary JPEGs
            // are deleted.
            for (int i = 0; i < bitmaps.size(); i++) {
                bitmaps.get(i).recycle();
            }
            for (String p : pathList) {
                File f = new File(p);
                if (f.exists()) {
                    f.delete();
                }
            }
            bitmaps.clear();
        });
    }

    /**
     * Converts the HTML off the caller's thread and posts the plain text to mShareTextLiveData.
     */
    public void handleShareTextFromHtml(String html) {
        final Executor service = AsyncExecutors.getExecutor();
        service.execute(new Runnable() {
            @Override
            public void run() {
                String source = ActionBarUtils.htmlToText(getApplication(), html);
                mShareTextLiveData.postValue(source);
            }
        });
    }

    public boolean isMessageHeadClickEnable() {
        return mMessageHeadClickEnable;
    }

    public void setMessageHeadClickEnable(boolean mMessageHeadClickEnable) {
        this.mMessageHeadClickEnable = mMessageHeadClickEnable;
    }

    /**
     * The next getConversationMessage call then builds a fresh loader for the URI it is given.
     */
    public void resetConversationMessage() {
        mMessageLiveData = null;
    }

    public boolean isShowMoreAttach() {
        return showMoreAttach;
    }

    public void setShowMoreAttach(boolean showMoreAttach) {
        this.showMoreAttach = showMoreAttach;
    }

    /**
     * Ends both the "open email" trace keyed by the conversation URI and the one keyed by
     * conversation id; a null conversation ends neither.
     */
    public void agentLoadPageFinish(Conversation conversation) {
        if (conversation != null) {
            MailTracker.endTrace(conversation.getUri(), "Open Email end");
            MailTracker.endTrace("open_email_from_conversation" + conversation.getId(),
                    "open Email form chat end");
        }
    }

    /**
     * Reports once per timer start because startLoadTime is zeroed here; later calls do nothing
     * until handleHashMap restarts it. A null account is reported with an empty name.
     */
    public void agentLoadBodyTime(Account2 account) {
        if (startLoadTime > 0) {
            long costTime = System.currentTimeMillis() - startLoadTime;
            startLoadTime = 0L;
            String accountName = account != null ? account.getEmailAddress() : "";
            StatisticsReporter.Analytics.reportLoadBodyTime(accountName, mBodySize,
                    costTime);
        }
    }

    public ConversationCardInfo getCardInfo() {
        return mCardInfo;
    }

    /**
     * Wraps this view model's two result LiveData objects, so sync results appear in
     * mBodySyncFinish and mBodySyncFailed.
     */
    private BodySyncCallback getMessageBodySyncListener() {
        return new BodySyncCallback(mBodySyncFinish, mBodySyncFailed);
    }

    /**
     * Detaches the shared callback so that body syncs still in flight stop posting into this
     * model's LiveData.
     */
    @Override
    protected void onCleared() {
        super.onCleared();
        if (mMessageBodySyncCallback != null) {
            mMessageBodySyncCallback.onCleared();
        }
    }

    /**
     * Callers pass the sender's address. It returns false when the address cannot be parsed into a
     * contact.
     */
    public boolean isAdConversation(String conversationId) {
        Contact2 contact = Contact2.Companion.fromAddress(conversationId);
        return contact != null && AdUtils.isAdAddress(contact.getAddress());
    }

    /**
     * Only body builds started after this call use the new width; parseMessageLiveDataAsync can be
     * used to re-render at it.
     */
    public void setPageWidth(int width) {
        mPageWidth = width;
    }
}
