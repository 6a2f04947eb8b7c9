/*
 * Shows one email inside a fragment and keeps that view in step with the mail provider and the
 * controller. The steps run in a fixed order. onCreate takes the controller and refresh manager,
 * onCreateView builds the header, body web view and attachment views, and onActivityCreated
 * registers for controller results, creates the handler and starts or schedules LoadMessageTask. A
 * successful message load fills the header and posts a body load. LoadBodyTask then fills the web
 * view and starts LoadAttachmentsTask, which lists the attachments and schedules their automatic
 * download. Controller callbacks report download progress back on the main thread, and
 * MessageViewHandler carries every delayed step, dropping it once the view is destroyed. The
 * attachment list and its id map are shared by background tasks and UI code, so every access to
 * them locks the list; the later public methods let a conversation list and a pager drive this
 * fragment.
 */
package com.android.email.activity;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.android.email.BitmapCache;
import com.android.email.Controller;
import com.android.email.ControllerResultUiThreadWrapper;
import com.android.email.Email;
import com.android.email.EmailUseful;
import com.android.email.MessagingExceptionStrings;
import com.android.email.MzUtility;
import com.android.email.R;
import com.android.email.RefreshManager;
import com.android.email.SaveFileTask;
import android.net.WebAddress;
import com.android.email.data.ThrottlingCursorLoader;
import com.android.email.mail.internet.EmailHtmlUtil;
import com.android.email.utility.AnimationUtility;
import com.android.email.view.AddressGroupLayout;
import com.android.email.view.AddressTextView;
import com.android.email.view.ExpandAttachmentAnimListener;
import com.android.email.view.MailView;
import com.android.email.view.MailWebView;
import com.android.email.view.MessageLoadInfoView;
import com.android.email.view.UnReadView;
import com.android.emailcommon.Logging;
import com.android.emailcommon.internet.MimeUtility;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.EmailContent.Attachment;
import com.android.emailcommon.provider.EmailContent.Body;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.utility.EmailAsyncTask;
import com.android.emailcommon.utility.UsageStatsManager;
import com.android.emailcommon.utility.Utility;
import com.meizu.common.util.DateTimeUtils;

import flyme.support.v7.app.AlertDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joor.Reflect;

/**
 * 邮件内容视图的抽象基类
 */
public abstract class MessageViewFragmentBase extends Fragment implements View.OnClickListener, View.OnTouchListener {

    /**
     * 邮箱账户Id
     */
    protected long accountId = -1L;

    /**
     * 邮件Id
     */
    protected long messageId = -1L;

    /**
     * Application context taken in onCreate; background tasks and controller callbacks use it for
     * provider, preference and resource reads instead of the activity.
     */
    protected Context context;

    /**
     * 邀请视图
     */
    protected View invitationView;

    /**
     * 原始布局
     */
    private MailView mailView;

    /**
     * 未读视图
     */
    protected UnReadView unReadView;

    /**
     * 邮件发件人显示
     */
    private AddressTextView senderText;

    /**
     * 发件人真实邮箱名字显示
     */
    private TextView senderRealText;

    /**
     * 传输时间显示
     */
    private TextView timeText;

    /**
     * 高级选项
     */
    private TextView detailsButton;

    /**
     * 重要标识
     */
    protected ImageView favorIcon;

    /**
     * 邮件主题
     */
    private TextView subjectText;

    /**
     * 收件人和抄送布局
     */
    private LinearLayout addressLayout;

    /**
     * 发件人布局
     */
    private LinearLayout senderLayout;

    /**
     * 发件人区域
     */
    private AddressGroupLayout senderGroup;

    /**
     * 收件人区域
     */
    private AddressGroupLayout recipientGroup;

    /**
     * 显示抄送区域
     */
    private AddressGroupLayout ccGroup;

    /**
     * 附件区域
     */
    private RelativeLayout attachmentOpener;

    /**
     * 附件标识
     */
    private ImageView attachmentOpenerIcon;
    /**
     * Header line of the attachment area, filled by updateAttachmentViews with the attachment
     * count and their total formatted size.
     */
    private TextView attachmentOpenerInfo;

    /**
     * 附件列表
     */
    private LinearLayout attachmentList;

    /**
     * 附件快捷显示
     */
    private LinearLayout attachmentShortcutList;

    /**
     * Parent of the attachment list.
     */
    private View attachmentListParent;

    /**
     * Webview to show the message body
     */
    private MailWebView mailWebView;

    /**
     * Parent of the mail {@link #mailWebView}.
     */
    private RelativeLayout webViewParent;

    /**
     * Holds the invitation content; animateHeaderDetails slides it together with the body whenever
     * the recipient rows expand or collapse.
     */
    private LinearLayout invitationContentParent;

    private View footerContentBlock;

    /**
     * Controller that does the work of filling the attachment list/shortcut views
     * 填充附件列表显示
     */
    private AttachmentListViewController attachmentListController;

    /**
     * 邮件加载进度显示view
     */
    private MessageLoadInfoView loadInfoView;

    /**
     * 当前控制器
     */
    protected Controller controller;

    /**
     * Wraps ControllerResults so controller callbacks are delivered through the Handler made in
     * onCreate; onActivityCreated registers it, and onDestroyView or removeResultCallback
     * unregisters it.
     */
    private ControllerResultUiThreadWrapper<ControllerResults> controllerResults;

    /**
     * 邮件本体内容
     */
    protected EmailContent.Message message;

    /**
     * 邮件body
     */
    protected Body body;

    /**
     * 邮箱
     */
    protected Mailbox mailbox;

    /**
     * 展开/收起附件快捷列表的动画
     */
    ValueAnimator expandAnimator;

    /**
     * 附件快捷列表动画的监听
     */
    private ExpandAttachmentAnimListener expandAnimListener;

    /**
     * Shared refresh manager, asked whether this message is already being downloaded and how far
     * that download has progressed.
     */
    private RefreshManager refreshManager;

    /**
     * 当前邮件正文的HTML内容
     */
    protected String bodyContent;

    /**
     * 详情显示状态标识符
     */
    public boolean isDetailsExpanded;

    /**
     * 设备方向的标识位
     */
    public int orientation;

    /**
     * Created in onActivityCreated and null before it, so scheduleUpdate, the load tasks and
     * updateHeaderDetails all need that callback to have run first.
     */
    private MessageViewHandler handler = null;

    /**
     * 附件视点击监听
     */
    private MessageViewAttachmentActionListener attachmentActionListener;

    /**
     * Thumbnails keyed by attachment id; created in onCreateView with bitmapRemovedCallback and
     * emptied in onDestroy.
     */
    private BitmapCache<Long, Bitmap> bitmapCache;

    /**
     * LoadMessageTask, LoadBodyTask and LoadAttachmentsTask all register with this tracker, so one
     * cancelTasks call interrupts every one of them together.
     */
    private final EmailAsyncTask.Tracker asyncTaskTracker = new EmailAsyncTask.Tracker();

    /**
     * Whether or not the message is being downloaded from the server
     * 是否正在从服务器下载邮件
     */
    private boolean isMessageDownloading = false;

    /**
     * Whether body loading should be paused
     * 是否停止加载内容
     */
    public boolean isLoadingPaused;

    /**
     * Whether loading from the server and auto download are delayed.
     */
    private boolean shouldLoadDelay;

    /**
     * View是否已经被销毁
     */
    private boolean isViewDestroyed = false;

    /**
     * Whether this message is appearing in Preview panel
     * 是否用了从预览面板加载
     */
    public boolean isPreview;

    /**
     * Becomes true the first time attachments are shown, so only that first display forces the
     * list collapsed; later refreshes keep whatever open state the user left.
     */
    private boolean hasCollapsedAttachments = false;

    /**
     * Is there a load message task pending?
     */
    public boolean isPendingLoad;

    /**
     * Gesture detector to use
     */
    private GestureDetector gestureDetector;

    /**
     * 附件列表的操作回调
     */
    private class MessageViewAttachmentActionListener implements AttachmentActionListener {
        /**
         * Bridges the attachment list controller to this fragment; opening and saving reuse the
         * same private methods the context menu uses.
         */
        @Override
        public void openAttachment(Attachment attachment) {
            // Goes through the fragment's openAttachment, so nothing opens unless the activity is
            // resumed.
            MessageViewFragmentBase.this.openAttachment(attachment);
        }

        @Override
        public void saveAttachment(Attachment attachment) {
            MessageViewFragmentBase.this.saveAttachment(attachment);
        }

        @Override
        public Bitmap getThumbnail(long attachmentId) {
            // Reads the thumbnail cache only; returns null when the thumbnail was never added or
            // has since been evicted.
            return bitmapCache.get(attachmentId);
        }

        @Override
        public Activity getActivity() {
            return MessageViewFragmentBase.this.getActivity();
        }

        @Override
        public void downloadAttachment(Attachment attachment) {
            // Status 1 is set before the request is made, so the row is already drawn as
            // downloading when it next refreshes; loadAttachmentCallback later moves it to 2 on
            // completion or 3 on error.
            attachment.loadStatus = 1;
            controller.loadAttachment(attachment.mId, attachment.mMessageKey, attachment.mAccountKey,
                    null, 500L);
        }
    }

    /**
     * All attachments. Filled by {@link LoadAttachmentsTask}.
     * 所有的需要加载的附件列表
     */
    protected HashMap<Long, Attachment> attachmentsById = new HashMap<>();
    /**
     * The list and the map hold the same Attachment objects: the list keeps display order for the
     * views, and the map gives controller callbacks lookup by id. Both are only read or changed
     * while holding the list's monitor.
     */
    protected ArrayList<Attachment> attachments = new ArrayList<>();

    /**
     * 缓存的缩略图被移除时刷新对应的附件视图
     */
    private BitmapCache.BitmapRemovedCallBack<Long> bitmapRemovedCallback =
            new BitmapCache.BitmapRemovedCallBack<Long>() {
                @Override
                public void onRemoved(Long key) {
                    // Runs when the cache drops a bitmap, so the row for that attachment is
                    // redrawn from what the cache now holds.
                    attachmentListController.refreshAttachmentView(key);
                }
            };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (Logging.DEBUG_LIFECYCLE && Email.DEBUG) {
            Log.d("Email", this + " onCreate");
        }
        super.onCreate(savedInstanceState);

        // The application context outlives the activity, which matters because the tasks and
        // callbacks keep using this field after the view is gone.
        context = getActivity().getApplicationContext();
        controller = Controller.getInstance();
        // The Handler binds to the thread running onCreate, the main thread, so every
        // ControllerResults method runs where it may touch views.
        controllerResults = new ControllerResultUiThreadWrapper<>(new Handler(), new ControllerResults());
        refreshManager = RefreshManager.getInstance();

        // The preview flag comes from the launching intent; it defers the first load in
        // onActivityCreated and keeps the header collapsed without storing that choice.
        isPreview = getActivity().getIntent().getBooleanExtra("com.android.MessageViewPager.Preview", false);
        attachmentActionListener = new MessageViewAttachmentActionListener();

        // restoreInstanceState only logs here; the saved delay flag is read back later in
        // onActivityCreated.
        if (savedInstanceState != null) {
            restoreInstanceState(savedInstanceState);
        }
    }

    @Override
    public void onDestroy() {
        if (Logging.DEBUG_LIFECYCLE && Email.DEBUG) {
            Log.d("Email", this + " onDestroy");
        }
        MzUtility.logErrorIfFailed(Log.VERBOSE, "onDestroy", ":::" + getMessageId());
        // Id 1 is the message-row loader that LoadMessageTask.onSuccess starts with initLoader.
        getLoaderManager().destroyLoader(1);
        unregisterForContextMenu(mailWebView);
        mailView.destroyWebView();
        // Cleared under the same lock that the background tasks and controller callbacks take
        // before touching these collections.
        synchronized (attachments) {
            attachmentsById.clear();
            attachments.clear();
        }
        bitmapCache.evictAll();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (Logging.DEBUG_LIFECYCLE && Email.DEBUG) {
            Log.d("Email", this + " onDestroyView");
        }
        // handleMessage checks this flag and drops every pending message once it is set, so no
        // delayed step touches views that are gone.
        isViewDestroyed = true;
        MzUtility.logErrorIfFailed(Log.VERBOSE, "onDestroyView", ":::" + getMessageId());
        com.android.email.util.UiUtilities.uninstallFragment(this);
        attachmentListController.release();
        // Stops controller results before the views they update are released; cancelTasks then
        // interrupts any loads still running.
        controller.removeResultCallback(controllerResults);
        cancelTasks();
        // The handler clears this flag once a delayed download has run; setting it again makes
        // network loads wait if the view is built anew.
        shouldLoadDelay = true;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        if (Logging.DEBUG_LIFECYCLE && Email.DEBUG) {
            Log.d("Email", this + " onDetach");
        }
        super.onDetach();
    }

    /**
     * Reset the internal flag used for dispatching orientation changes.
     */
    public void updateOrientation(int orientation) {
        this.orientation = orientation;
        // Re-reads the maximum sender width from resources, which can resolve to a different value
        // after the orientation changes.
        senderRealText.setMaxWidth(getResources()
                .getDimensionPixelSize(R.dimen.message_view_header_sender_max_width));
    }

    protected final Controller getController() {
        return controller;
    }

    public final EmailContent.Message getMessage() {
        return message;
    }

    protected final boolean hasMessage() {
        return message != null;
    }

    /**
     * Subclasses supply the id; it selects the row the loader watches, the download progress to
     * show and the lookups that check for an active download.
     */
    protected abstract long getMessageId();

    public abstract void onMessageFlagsChanged();

    @Override
    public void onPause() {
        if (Logging.DEBUG_LIFECYCLE && Email.DEBUG) {
            Log.d("Email", this + " onPause");
        }
        if (mailWebView != null) {
            mailWebView.onPause();
        }
        super.onPause();
    }

    /**
     * 延迟刷新内容
     */
    protected void onDelayedRefresh() {
    }

    public abstract void onReadStateChanged(boolean bReadState);

    public abstract void onMessageMissing();

    /**
     * Needs message to be loaded: LoadMessageTask.onSuccess calls this only after checking that
     * message is not null.
     */
    protected void updateHeaderViews() {
        final String tmpTimeString = DateTimeUtils.formatTimeStampString(context, message.mTimeStamp, 2);
        timeText.setText(tmpTimeString);

        //设置发件人,并在跟随其后添加真实的邮箱名字
        String from = message.mSender;
        // The real-address line is set only when the sender parses to a non-empty address;
        // otherwise it keeps the visibility and text the layout gave it.
        if (!Utility.isEmpty(from)) {
            Address address = Address.getFirstAddress(from);
            if (address != null && !Utility.isEmpty(address.getAddress())) {
                senderRealText.setText(context.getString(R.string.message_sender_delegate_text,
                        address.getAddress()));
                senderRealText.setVisibility(View.VISIBLE);
            }
        }

        String subject = message.mSubject;
        if (Utility.isEmpty(subject)) {
            subject = getResources().getString(R.string.mesasge_view_no_subject);
        } else if (subject.length() > 200) {
            subject = subject.substring(0, 200).concat("...");
        }

        subjectText.setText(subject);
        subjectText.setVisibility(View.VISIBLE);

        //显示抄送选项卡
        boolean animateDetails = getActivity()
                .getSharedPreferences("com.android.email_preferences", Context.MODE_PRIVATE)
                .getBoolean("message_view_detail", false);
        // The stored expanded-details choice is applied, except in preview, where the header
        // always starts collapsed.
        updateHeaderDetails(animateDetails && !isPreview);

        favorIcon.setVisibility(message.mFlagFavorite ? View.VISIBLE : View.GONE);
    }

    public void scheduleUpdate() {
        // After 500 ms the handler marks the message read, unless loading has been paused by then.
        handler.sendRefreshDelayed(MessageViewHandler.MSG_HANDLER_REFRESH_DELAY_TIME);
    }

    @Override
    public void onResume() {
        if (Logging.DEBUG_LIFECYCLE && Email.DEBUG) {
            Log.d("Email", this + " onResume");
        }
        if (mailWebView != null) {
            mailWebView.onResume();
        }
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (Logging.DEBUG_LIFECYCLE && Email.DEBUG) {
            Log.d("Email", this + " onSaveInstanceState");
        }
        // Only the delay flag is saved; the message, body and attachments are read again from the
        // provider after the fragment is recreated.
        outState.putBoolean("MessageViewFragmentBase.ShouldLoadDelay", shouldLoadDelay);
        super.onSaveInstanceState(outState);
    }

    private void restoreInstanceState(Bundle savedInstanceState) {
        if (Logging.DEBUG_LIFECYCLE && Email.DEBUG) {
            Log.d("Email", this + " restoreInstanceState");
        }
    }

    public void pauseLoading() {
        // LoadMessageTask then reports the message as missing, and LoadBodyTask and
        // LoadAttachmentsTask stop before touching the views.
        isLoadingPaused = true;
    }

    public void loadDeferredMessage() {
        // Preview fragments set isPendingLoad in onActivityCreated instead of loading; this starts
        // the load they deferred.
        if (isPendingLoad) {
            new LoadMessageTask().executeParallel();
        }
    }

    /** The web view the message's body is read in (the other builds' controllers turn its pages). */
    public com.android.email.view.RigidWebView getRigidWebView() {
        return mailWebView;
    }

    public void saveAllAttachments() {
        // Saves a snapshot of every attachment, downloaded or not, copied under the lock so
        // SaveFileTask iterates a list that other threads cannot change.
        ArrayList<Attachment> tmpAttachmentList;
        synchronized (attachments) {
            tmpAttachmentList = new ArrayList<>(attachments);
        }
        new SaveFileTask(getActivity(), tmpAttachmentList, Email.getSaveDirectory()).executeParallel();
    }

    //处理Url
    public boolean handleLinkClick(WebView view, String url) {
        // Needs a loaded message, because the message's account key is passed along with the link.
        return ActivityHelper.openUrlInMessage(getActivity(), url, message.mAccountKey);
    }

    /**
     * Shows a confirm dialog. If accepted, all attachments will be saved.
     */
    public static class DownloadAllDialog extends DialogFragment {
        private static String dialogTitle;
        private static String dialogMessage;
        private static MessageViewFragmentBase ownerFragment;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
            b.setTitle(dialogTitle);
            b.setMessage(dialogMessage);
            b.setPositiveButton(getString(R.string.message_view_dialog_saveall_ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Accepting calls saveAllAttachments on the owner, which saves every
                            // listed attachment through one SaveFileTask.
                            ownerFragment.saveAllAttachments();
                        }
                    }
            );
            b.setNegativeButton(getString(R.string.message_view_dialog_saveall_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // cancel - no action required
                        }
                    }
            );
            AlertDialog dialog = b.create();
            return dialog;
        }
    }

    /**
     * Async task for loading a single message outside of the UI thread
     * 异步加载任务
     */
    private class LoadMessageTask extends EmailAsyncTask<Void, Void, Void> {
        public LoadMessageTask() {
            super(asyncTaskTracker);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The subclass's loadMessage runs on the background thread, and the message and
            // mailbox fields are written here before onSuccess reads them on the UI thread.
            final EmailContent.Message message = loadMessage(getActivity());

            if (message != null) {
                // A null result leaves the earlier message and mailbox in place, so onSuccess then
                // carries on with that earlier message if there is one.
                MessageViewFragmentBase.this.message = message;
                MessageViewFragmentBase.this.mailbox = Mailbox.restoreMailboxWithId(context, message.mMailboxKey);
            }
            return null;
        }

        @Override
        protected void onSuccess(Void result) {
            // Checks the field, not the local result above: no message at all, or paused loading,
            // sends the subclass to onMessageMissing.
            if (message == null || isLoadingPaused) {
                onMessageMissing();
                return;
            }

            // These ids are set from the loaded message; the controller callbacks compare against
            // messageId to ignore results for other messages.
            messageId = message.mId;
            accountId = message.mAccountKey;
            updateHeaderViews();

            // Requests a mail sync straight away, then runs the subclass's onDelayedRefresh hook
            // 500 ms later.
            handler.sendEmailRefresh();

            handler.sendDelayedRefresh(MessageViewHandler.MSG_HANDLER_DELAYED_REFRESH_CHECK_DELAY);

            // kickoff body loading
            handler.sendLoadBody();

            // Listen for changes to the message we're displaying
            getLoaderManager().initLoader(1, null, new MessageLoaderCallbacks());
        }
    }

    /**
     * Called on a background thread from LoadMessageTask, so implementations must not touch views.
     */
    protected abstract EmailContent.Message loadMessage(Activity activity);

    /**
     * Return true if the current message should be loaded.
     */
    protected abstract boolean shouldLoadMessage();

    protected EmailContent.Message getMessageFromActivity(Activity activity) {
        return loadMessage(activity);
    }

    /**
     * Async task for loading a single message body outside of the UI thread
     */
    private class LoadBodyTask extends EmailAsyncTask<Void, Void, Void> {
        /**
         * Set only when reading the body throws a RuntimeException; onSuccess then leaves the web
         * view and attachments untouched.
         */
        private boolean loadFailed;

        public LoadBodyTask() {
            super(asyncTaskTracker);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Reads by the messageId field, so LoadMessageTask.onSuccess must have set it
                // before this task runs.
                body = Body.restoreBodyWithMessageId(context, messageId);
                // With no body row the message is marked partial and the content is empty, so
                // onSuccess shows the download hint and may schedule a retry of the full download.
                if (body == null) {
                    // Could not load the formatted message text.
                    message.mFlagLoaded = EmailContent.Message.FLAG_LOADED_PARTIAL;
                    bodyContent = "";
                    return null;
                }

                // HTML is preferred; plain text is turned into HTML only when there is no HTML
                // part at all.
                bodyContent = body.mHtmlContent;
                if (Utility.isEmpty(bodyContent)) {
                    final String text = body.mTextContent;
                    bodyContent = EmailHtmlUtil.textToHtml(text);
                }

                // Parts are appended in a fixed order: main content, signature, quoted intro, and
                // then the reply part, which is HTML if present and converted plain text
                // otherwise.
                String signature = body.signatureText;
                if (!Utility.isEmpty(signature)) {
                    bodyContent += EmailHtmlUtil.textToHtml(signature);
                }
                String quotedContent = body.mIntroTextPlain;
                if (!Utility.isEmpty(quotedContent)) {
                    bodyContent += EmailHtmlUtil.textToHtml(quotedContent);
                    String tmpQuoteStartPos = body.mHtmlReply;
                    if (Utility.isEmpty(tmpQuoteStartPos)) {
                        tmpQuoteStartPos = EmailHtmlUtil.textToHtml(body.mTextReply);
                    }
                    bodyContent += tmpQuoteStartPos;
                }

                if (bodyContent != null) {
                    // Each single backslash becomes two before links are added, so the text "a\b"
                    // is handed on as "a\\b".
                    bodyContent = bodyContent.replace("\\", "\\\\");
                    bodyContent = linkifyUrls(bodyContent);
                }
            } catch (RuntimeException re) {
                Log.d("Email", "Exception while loading message body", re);
                loadFailed = true;
                return null;
            }
            return null;
        }

        @Override
        protected void onSuccess(Void result) {
            if (isLoadingPaused || loadFailed) {
                return;
            }

            try
            {
                // An OutOfMemoryError while setting the content is printed and swallowed, so
                // attachment loading and the retry below still go ahead.
                updateBodyContent();
            }
            catch (OutOfMemoryError e)
            {
                e.printStackTrace();
            }
            final String protocol = Account.getProtocol(context, accountId);
            // Attachments are listed when the message is complete or the account is not POP3; a
            // partial POP3 message skips them because POP3 fetches attachments only with the full
            // message.
            if (message.mFlagLoaded == EmailContent.Message.FLAG_LOADED_COMPLETE
                    //pop3 didn't load the attachment with the body
                    || !"pop3".equals(protocol)) {
                new LoadAttachmentsTask().executeParallel();
            }

            // An incomplete message that is not already downloading retries the full download when
            // auto-loading is allowed or the account is not POP3; a first open waits 2000 ms, and
            // once the delay flag is cleared the retry runs at once.
            if (message.mFlagLoaded != EmailContent.Message.FLAG_LOADED_COMPLETE &&
                    !isMessageDownloading && (shouldAutoLoadAttachments() ||
                            !"pop3".equals(protocol))) {
                handler.sendLoadRetryDelayed(shouldLoadDelay ?
                        MessageViewHandler.MSG_HANDLER_RETRY_LOAD_WEBVIEW_DELAY : 0);
            }
        }

        /**
         * Modify 'text' such that all substrings which represent URLs have an HREF anchor
         * wrapped around them.
         * @param text The text that will be searched.
         * @return A new string will be returned if modifications were made.  Otherwise,
         * the original string will be returned.
         */
        public String linkifyUrls(String text) {
            /**
             * 单个html中链接不能过多，此处设置一个阈值，超过阈值不再进行url匹配
             */
            if (text != null && text.length() < 1024 * 100) {
                // The first alternative matches a web URL only when no ">" follows before the next
                // "<", so it is not inside a tag, and no "</a>" follows before the next tag, so it
                // is not already link text. The second alternative, EmailHtmlUtil.PLAIN_URL_PATTERN,
                // has no such guards.
                Pattern WEB_URL = Pattern.compile("(" + EmailHtmlUtil.URL_PATTERN.pattern()
                        + ")(?![^<>]*>)(?![^<>]*</a>)|" + EmailHtmlUtil.PLAIN_URL_PATTERN);
                Matcher m = WEB_URL.matcher(text);
                // Matcher.appendReplacement and appendTail take a StringBuffer here;
                // appendReplacement also copies the text lying between matches into it.
                StringBuffer sb = new StringBuffer("");
                while (m.find()) {
                    // skip the domain part of an e-mail address
                    if (m.start() != 0 && text.charAt(m.start() - 1) == '@') {
                        m.appendReplacement(sb, "$0");
                        continue;
                    }
                    String url = m.group();
                    // appendReplacement treats '$' as a group reference, so each '$' is escaped
                    // first to stay literal; "a$b" becomes "a\$b" before it is used.
                    url = url.replaceAll("\\$", "\\\\\\$");
                    // WebAddress parses the matched URL and its toString supplies the href, while
                    // the visible link text stays the URL as matched.
                    WebAddress web = new WebAddress(url);
                    m.appendReplacement(sb, "<a href=\"" + web.toString() + "\" target=\"_BLANK\">" + url + "</a>");
                }

                // Copies the text after the last match, which completes the rebuilt string.
                m.appendTail(sb);
                text = sb.toString();
            }
            return text;
        }
    }

    /**
     * Show the content and the load state of the message body.
     */
    private void updateBodyContent() {
        if (mailWebView != null) {
            mailWebView.setContent(bodyContent);
        }
        // If the message isn't complete, show the load state
        if (message.mFlagLoaded != EmailContent.Message.FLAG_LOADED_COMPLETE) {
            // During a download the hint shows progress from the refresh manager and is not
            // clickable, so a tap cannot start a second download.
            if (isMessageDownloading) {
                // show progress
                final int progress = refreshManager.getMessageLoadProgress(getMessageId());
                loadInfoView.setVisibility(View.VISIBLE);
                loadInfoView.setLoadInfo(MzUtility.getLoadProgressText(context, progress, message.mSize));
                loadInfoView.setClickable(false);
            } else if (!shouldAutoLoadAttachments() && mailWebView != null) {
                loadInfoView.setVisibility(View.VISIBLE);
                loadInfoView.setLoadInfo(MzUtility.getDownloadHint(context, message.mSize));
                loadInfoView.setClickable(true);
            }
        } else {
            // Content is fully loaded at this point
            loadInfoView.setVisibility(View.GONE);
        }
    }

    /**
     * Determine whether we should automatically load attachments based on the
     * auto load setting and the current network type.
     * @return true if we should automatically load attachments, false if not
     */
    private boolean shouldAutoLoadAttachments() {
        if (!Utility.isNetworkAvailable()) {
            return false;
        }

        //检查网络环境
        final String attachmentAutoLoadVal = context
                .getSharedPreferences("com.android.email_preferences", Context.MODE_PRIVATE)
                .getString("attachment_auto_load", "0");
        //如果连接了Wifi
        boolean isWifiAvailable = false;
        if (attachmentAutoLoadVal.equals("1")) {
            ConnectivityManager cm = (ConnectivityManager
                    ) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isAvailable() &&
                    activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                isWifiAvailable = true;
            }
        }

        return ("1".equals(attachmentAutoLoadVal) && isWifiAvailable)
                || attachmentAutoLoadVal.equals("2");
    }

    public void refreshWebContent() {
        // Asks the web view to print its HTML again; the attachment table's reloadBody comes here.
        mailWebView.printHtml3();
    }

    /**
     * Cancel tasks that might currently be working in the background
     */
    private void cancelTasks() {
        // Interrupts every task registered with the tracker; the task in loadAttachments is built
        // with a null tracker and is not part of this.
        asyncTaskTracker.cancellAllInterrupt();
    }

    private void forceEmailRefresh() {
        // Runs once for each successful LoadMessageTask, through the handler's full refresh
        // message.
        Email.requestSync(context);
    }

    /**
     * 保存所有已下载的附件
     */
    private void saveDownloadedAttachments() {
        // Collects only attachments at status 2, which loadAttachmentCallback sets when a download
        // reports 100 progress; an empty list is still handed to SaveFileTask.
        ArrayList<Attachment> tmpAttachmentList = new ArrayList<>();
        synchronized (attachments) {
            for (Attachment attachment : attachments) {
                if (attachment.loadStatus == 2) {
                    tmpAttachmentList.add(attachment);
                }
            }
        }

        new SaveFileTask(getActivity(), tmpAttachmentList, Email.getSaveDirectory()).executeParallel();
    }

    /**
     * 保存单个附件
     * @param att :附件
     */
    private void saveAttachment(Attachment att) {
        ArrayList<Attachment> tmpAttachmentList = new ArrayList<>();
        tmpAttachmentList.add(att);
        new SaveFileTask(getActivity(), tmpAttachmentList, Email.getSaveDirectory()).executeParallel();
    }

    /**
     * 显示附件
     * @param attachment :附件
     */
    private void openAttachment(Attachment attachment) {
        // The activity's isResumed is called by reflection and its result cast to Boolean; the
        // attachment opens only when the activity exists and is resumed.
        if (getActivity() != null
                && (Boolean) Reflect.on(getActivity()).call("isResumed").get()) {
            MzUtility.openAttachment(getActivity(), attachment);
        }
    }

    /**
     * 根据内容是否滚动更新预览面板的状态
     */
    private void updateFullScreenState() {
        if (mailView != null) {
            // canScrollVertically(-1) is false when the content is at its top, which reports the
            // view as not scrolled.
            if (!mailView.canScrollVertically(-1)) {
                EmailUseful.setContentScrolled(getActivity(), false);
            } else {
                EmailUseful.setContentScrolled(getActivity(), true);
            }
        }
    }

    /**
     * Receives link and image taps from the body web view and routes them into this fragment.
     */
    private class MessageContentCallback implements MailWebView.MailWebViewCallback {
        /**
         * Asks the activity to handle the provided link.
         * @param link a link contained in the content of the email
         */
        @Override
        public boolean shouldOverrideUrl(WebView view, String link) {
            return MessageViewFragmentBase.this.handleLinkClick(view, link);
        }

        /**
         * Opens the attachment whose content id matches the clicked image.
         */
        @Override
        public void onImageClicked(String contentId) {
            // If several attachments share the content id, the loop keeps the last one found.
            Attachment attachment = null;
            synchronized (attachments) {
                for (Attachment a : attachments) {
                    if (a.mContentId != null && a.mContentId.equals(contentId)) {
                        attachment = a;
                    }
                }
            }
            if (attachment != null) {
                MessageViewFragmentBase.this.openAttachment(attachment);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Network loads start delayed by default; a saved state may override this just below.
        shouldLoadDelay = true;
        super.onActivityCreated(savedInstanceState);
        // Results are registered before any load task starts, so progress from a download that is
        // already running is not missed.
        controller.addResultCallback(controllerResults);
        com.android.email.util.UiUtilities.installFragment(this);
        // Every later handler call depends on this point: LoadMessageTask, scheduleUpdate and the
        // header methods all post through this handler.
        handler = new MessageViewHandler(this);

        if (savedInstanceState != null) {
            shouldLoadDelay = savedInstanceState.getBoolean("MessageViewFragmentBase.ShouldLoadDelay", true);
        }
        // Picks up a download that began before this fragment existed, so updateBodyContent shows
        // its progress instead of the download hint.
        isMessageDownloading = refreshManager.isMessageLoading(getMessageId());

        // Three paths: load now when the subclass allows it; otherwise retry LoadMessageTask after
        // 1000 ms, which does not ask shouldLoadMessage again; or, in preview, wait for
        // loadDeferredMessage.
        if (shouldLoadMessage()) {
            new LoadMessageTask().executeParallel();
        } else {
            if (!isPreview) {
                handler.sendLoadMessageDelayed(1000);
            } else {
                isPendingLoad = true;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (Logging.DEBUG_LIFECYCLE && Email.DEBUG) {
            Log.d("Email", this + " onCreateView");
        }

        // Cleared so the handler accepts messages again for this new view.
        isViewDestroyed = false;

        // The whole page is a MailView built in code with header and footer layouts; every view
        // lookup below searches inside it.
        mailView = new MailView(getActivity());
        mailView.setHeaderView(R.layout.message_view_header);
        mailView.setFooterView(R.layout.message_view_footer);
        // Every scroll updates whether the content counts as scrolled, through
        // updateFullScreenState.
        mailView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                updateFullScreenState();
            }
        });

        unReadView = UiUtilities.getView(mailView, R.id.unread);
        senderText = UiUtilities.getView(mailView, R.id.sender_text);
        // The plain sender text and its hint are hidden; the sender is shown by senderGroup, which
        // updateHeaderDetails places into senderLayout.
        senderText.setVisibility(View.GONE);
        final TextView senderTextHint =
                UiUtilities.getView(mailView, R.id.sender_text_hint);
        senderTextHint.setVisibility(View.GONE);
        senderRealText = UiUtilities.getView(mailView, R.id.sender_real_text);
        timeText = UiUtilities.getView(mailView, R.id.time_text);
        // The time text scrolls sideways on a single line instead of wrapping.
        timeText.setMovementMethod(ScrollingMovementMethod.getInstance());
        timeText.setHorizontallyScrolling(true);
        detailsButton = UiUtilities.getView(mailView, R.id.details_button);
        //收藏状态
        favorIcon = UiUtilities.getView(mailView, R.id.favor_icon);
        addressLayout = UiUtilities.getView(mailView, R.id.address_layout);
        senderLayout = UiUtilities.getView(mailView, R.id.sender_layout);
        senderLayout.setVisibility(View.VISIBLE);
        subjectText = UiUtilities.getView(mailView, R.id.subject_text);
        attachmentOpener = UiUtilities.getView(mailView, R.id.attachment_opener);
        attachmentOpenerIcon = UiUtilities.getView(mailView, R.id.attachment_opener_icon);
        attachmentOpenerInfo = UiUtilities.getView(mailView, R.id.attachment_opener_info);

        // The three address groups are made in code and only attached to the layouts by
        // updateHeaderDetails; the sender group is always one line.
        senderGroup = new AddressGroupLayout(getActivity());
        senderGroup.setLabel(getResources().getString(R.string.message_view_sender));
        senderGroup.setIsSingleLine(true);
        senderGroup.setFirstLineHasAnimation(false);
        recipientGroup = new AddressGroupLayout(getActivity());
        recipientGroup.setLabel(getResources().getString(R.string.message_card_recipient));
        ccGroup = new AddressGroupLayout(getActivity());
        ccGroup.setLabel(getResources().getString(R.string.message_card_cc));
        ccGroup.setIsSingleLine(false);

        mailWebView = mailView.getMailWebView();
        webViewParent = UiUtilities.getView(mailView, R.id.web_view_parent);

        invitationView = UiUtilities.getView(mailView, R.id.invitation);
        invitationContentParent = UiUtilities.getView(mailView, R.id.invitation_content_parent);
        footerContentBlock = UiUtilities.getView(mailView, R.id.footer_content_block);
        attachmentList = UiUtilities.getView(mailView, R.id.attachment_list);
        attachmentShortcutList = UiUtilities.getView(mailView, R.id.attachment_shortcut_list);
        attachmentListParent = UiUtilities.getView(mailView, R.id.attachment_list_parent);
        loadInfoView = UiUtilities.getView(mailView, R.id.load_info);

        // The controller fills both the full attachment list and the shortcut list, and reports
        // user actions to attachmentActionListener.
        attachmentListController = new AttachmentListViewController(getActivity(),
                attachmentList, attachmentShortcutList);
        attachmentListController.setActionListener(attachmentActionListener);

        // Created after the list controller because the cache's removal callback refreshes views
        // through that controller.
        bitmapCache = new BitmapCache<>(getActivity(), bitmapRemovedCallback);

        detailsButton.setOnClickListener(this);
        attachmentOpener.setOnClickListener(this);
        loadInfoView.setOnClickListener(this);

        mailWebView.setMailWebViewCallback(new MessageContentCallback());

        // Long presses in the body then reach onCreateContextMenu.
        registerForContextMenu(mailWebView);

        // Header layout rules set here: subject to the start of the time, real sender below the
        // subject, sender row below that, addresses below the sender row, and the favorite icon
        // under the time, aligned to its end.
        final RelativeLayout.LayoutParams subjectLP =
                (RelativeLayout.LayoutParams) subjectText.getLayoutParams();
        subjectLP.addRule(RelativeLayout.START_OF, R.id.time_text);
        subjectLP.topMargin
                = getResources().getDimensionPixelOffset(R.dimen.message_view_header_send_text_margin_top);
        subjectText.setLayoutParams(subjectLP);
        final RelativeLayout.LayoutParams senderRealLP =
                (RelativeLayout.LayoutParams) senderRealText.getLayoutParams();
        senderRealLP.addRule(RelativeLayout.BELOW, R.id.subject_text);
        senderRealText.setLayoutParams(senderRealLP);
        final RelativeLayout.LayoutParams senderLP =
                (RelativeLayout.LayoutParams) senderLayout.getLayoutParams();
        senderLP.addRule(RelativeLayout.BELOW, R.id.sender_real_text);
        senderLP.topMargin
                = getResources().getDimensionPixelOffset(R.dimen.message_view_header_subject_address_between);
        senderLayout.setLayoutParams(senderLP);
        final RelativeLayout.LayoutParams addressLP =
                (RelativeLayout.LayoutParams) addressLayout.getLayoutParams();
        addressLP.addRule(RelativeLayout.BELOW, R.id.sender_layout);
        addressLP.topMargin =
                getResources().getDimensionPixelSize(R.dimen.message_view_header_address_line_spacing);
        addressLP.bottomMargin
                = getResources().getDimensionPixelOffset(R.dimen.message_view_header_address_margin_bottom);
        addressLayout.setLayoutParams(addressLP);
        final RelativeLayout.LayoutParams favorIconLP =
                (RelativeLayout.LayoutParams) favorIcon.getLayoutParams();
        favorIconLP.addRule(RelativeLayout.BELOW, R.id.time_text);
        favorIconLP.addRule(RelativeLayout.ALIGN_END, R.id.time_text);
        favorIcon.setLayoutParams(favorIconLP);

        View headerView = mailView.findViewById(R.id.message_header);
        // Header touches go to onTouch, which forwards them to any gesture detector that has been
        // set.
        headerView.setOnTouchListener(this);

        updateOrientation(getResources().getConfiguration().orientation);

        // Runs from 0 to 1 over 250 ms; the listener turns each value into the shortcut list's
        // expand or collapse.
        expandAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        expandAnimator.setDuration(250L);
        expandAnimListener = new ExpandAttachmentAnimListener(attachmentShortcutList);
        expandAnimator.addUpdateListener(expandAnimListener);

        return mailView;
    }

    /**
     * Builds the context menu for a long-pressed body image that matches an attachment by content
     * id; images with no matching attachment get no items.
     */
    private void addAttachmentMenu(ContextMenu menu, String url, TextView titleView) {
        Attachment att = null;
        synchronized (attachments) {
            for (Attachment attachment : attachments) {
                if (attachment.mContentId != null && attachment.mContentId.equals(url)) {
                    att = attachment;
                }
            }
        }
        if (att != null) {
            // The open menu is closed first and the custom header view shows the matched
            // attachment's file name.
            menu.close();
            titleView.setText(att.mFileName);

            int imageCount = 0;
            synchronized (attachments) {
                for (Attachment tmpAtt : attachments) {
                    // Counts attachments that have an image MIME type or any content URI, so
                    // non-image attachments with a URI are counted too.
                    if (MimeUtility.mimeTypeMatchesAny(tmpAtt.mMimeType, MzUtility.imageMimeTypes)
                            || tmpAtt.mContentUri != null) {
                        imageCount++;
                    }
                }
            }

            getActivity().getMenuInflater().inflate(R.menu.message_attachments_context, menu);
            menu.findItem(R.id.open).setOnMenuItemClickListener(
                    new myMenuAction(R.id.open, att));
            menu.findItem(R.id.save).setOnMenuItemClickListener(
                    new myMenuAction(R.id.save, att));
            // "Save all" appears only when at least two attachments count; with three, its title
            // is formatted with the number 3.
            if (imageCount <= 1) {
                menu.findItem(R.id.save_all).setVisible(false);
            } else {
                menu.findItem(R.id.save_all).setVisible(true);
                menu.findItem(R.id.save_all).setOnMenuItemClickListener(
                        new myMenuAction(R.id.save_all, att));
                menu.findItem(R.id.save_all).setTitle(
                        String.format(context.getString(R.string.message_attachment_image_saveall_action),
                                imageCount));
            }
        }
    }

    /**
     * One listener per menu item, keyed by the item id given when the menu was built, not by the
     * clicked item.
     */
    private class myMenuAction implements MenuItem.OnMenuItemClickListener {

        private int id;
        private Attachment attachment;

        public myMenuAction(int id, Attachment attachment) {
            this.id = id;
            this.attachment = attachment;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // A missing attachment makes an item report the click as not handled; unknown ids
            // report it handled and do nothing.
            switch (id) {
                case R.id.open:
                    if (attachment == null) {
                        return false;
                    }
                    openAttachment(attachment);
                    return true;
                case R.id.save:
                    if (attachment == null) {
                        return false;
                    }
                    saveAttachment(attachment);
                    return true;
                case R.id.save_all:
                    if (attachment == null) {
                        return false;
                    }
                    // This saves every downloaded attachment, not only the one under the menu.
                    saveDownloadedAttachments();
                    return true;
                default:
                    return true;
            }
        }
    }

    /**
     * 处理头部{详细}||{隐藏}、附件区域和加载提示的点击事件
     * @param view :view
     */
    @Override
    public void onClick(View view) {
        // Header taps are ignored until a message has been loaded.
        if (!hasMessage()) {
            return;
        }

        switch (view.getId()) {
            case R.id.details_button:
                animateHeaderDetails(!isDetailsExpanded);
                break;
            case R.id.attachment_opener:
                // The list is opened when its parent is GONE and closed otherwise.
                animateAttachmentExpand(attachmentListParent.getVisibility() == View.GONE);
                break;
            //从服务器加载该邮件
            case R.id.load_info:
                // Starts a full download and shows 0 progress at once; loadMessageForViewCallback
                // replaces this text as progress arrives.
                controller.loadMessageForView(message.mId);
                loadInfoView.setVisibility(View.VISIBLE);
                loadInfoView.setClickable(false);
                loadInfoView.setLoadInfo(
                        MzUtility.getLoadProgressText(context, 0.0f, message.mSize));
                break;
        }
    }

    /**
     * 根据是否展开详情重新填充发件人、收件人和抄送区域
     */
    private void updateHeaderDetails(boolean expanded) {
        // commit writes synchronously. In preview the header is forced collapsed, so nothing is
        // stored there and the stored choice is kept.
        if (!isPreview) {
            getActivity().getSharedPreferences("com.android.email_preferences", Context.MODE_PRIVATE)
                    .edit().putBoolean("message_view_detail", expanded).commit();
        }
        isDetailsExpanded = expanded;
        subjectText.setVisibility(View.VISIBLE);

        int resId = expanded ? R.string.description_close_subject
                : R.string.description_open_subject;
        detailsButton.setContentDescription(getResources().getString(resId));
        detailsButton.setText(expanded ? R.string.message_card_hidedetails :
                R.string.message_card_showdetails);

        // Old views and addresses are removed first, so repeated calls never add the groups twice.
        senderLayout.removeAllViews();
        addressLayout.removeAllViews();
        recipientGroup.clearAddresses();
        ccGroup.clearAddresses();
        recipientGroup.setAddresses(Address.parse(message.mTo));
        ccGroup.setAddresses(Address.parse(message.mCc));
        senderGroup.clearAddresses();
        senderGroup.setAddresses(Address.parse(message.mFrom));

        boolean hasRecipients = recipientGroup.hasAddresses();
        final boolean hasCCRecipients = ccGroup.hasAddresses();
        // With neither recipients nor cc, the recipient row shows an empty placeholder, and
        // hasRecipients is read again because that placeholder may count as an address.
        if (!hasRecipients && !hasCCRecipients) {
            // 没有收件人和抄送时仍显示收件人行
            recipientGroup.showEmptyAddress();
            hasRecipients = recipientGroup.hasAddresses();
        }

        senderLayout.addView(senderGroup, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        addressLayout.addView(recipientGroup, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        final LinearLayout.LayoutParams ccLP = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ccLP.topMargin =
                getResources().getDimensionPixelSize(R.dimen.message_view_header_address_line_spacing);
        addressLayout.addView(ccGroup, ccLP);

        // Expanded shows every non-empty row across several lines. Collapsed shows only the first
        // non-empty row on one line, recipients taking precedence over cc.
        if (expanded) {
            if (hasRecipients) {
                recipientGroup.setIsSingleLine(false);
                recipientGroup.setVisibility(View.VISIBLE);
                recipientGroup.setFirstLineHasAnimation(false);
                ccGroup.setFirstLineHasAnimation(true);
            } else {
                recipientGroup.setVisibility(View.GONE);
                ccGroup.setFirstLineHasAnimation(false);
            }
            if (hasCCRecipients) {
                ccGroup.setIsSingleLine(false);
                ccGroup.setVisibility(View.VISIBLE);
            } else {
                ccGroup.setVisibility(View.GONE);
            }
        } else if (hasRecipients) {
            recipientGroup.setIsSingleLine(true);
            recipientGroup.setVisibility(View.VISIBLE);
            ccGroup.setVisibility(View.GONE);
            recipientGroup.setFirstLineHasAnimation(false);
            ccGroup.setFirstLineHasAnimation(true);
        } else if (hasCCRecipients) {
            ccGroup.setIsSingleLine(true);
            ccGroup.setVisibility(View.VISIBLE);
            recipientGroup.setVisibility(View.GONE);
            ccGroup.setFirstLineHasAnimation(false);
        } else {
            recipientGroup.setVisibility(View.GONE);
            ccGroup.setVisibility(View.GONE);
        }
        // Sent through the handler rather than run inline, so the truncation check happens after
        // this method has finished setting the rows.
        handler.sendExpandHeightCheck();
    }

    //更改detailbutton状态
    private void animateHeaderDetails(boolean expanded) {
        final boolean hasRecipients = recipientGroup.hasAddresses();
        final boolean hasCCRecipients = ccGroup.hasAddresses();
        final int recipientsHeight = recipientGroup.getAllLinesHeight();
        final int recipientFirstLineHeight = recipientGroup.getSingleLineHeight();
        final int ccRecipientsHeight = ccGroup.getAllLinesHeight();
        final int ccRecipientFirstLineHeight = ccGroup.getSingleLineHeight();

        // 折叠后仍然显示的第一行的高度
        int firstLineHeight = recipientFirstLineHeight;
        if (recipientFirstLineHeight == 0) {
            firstLineHeight = ccRecipientFirstLineHeight;
        }

        final int addressSpace =
                getResources().getDimensionPixelSize(R.dimen.message_view_header_address_line_spacing);

        // Example: recipients 120 px in all with a 40 px first line, cc 80 px and spacing 10 px
        // give 120 + 80 + 10 - 40 = 170 px; a negative result is set to 0.
        int height = ccRecipientsHeight + recipientsHeight
                + (hasCCRecipients && hasRecipients ? addressSpace : 0) - firstLineHeight;
        if (height < 0) {
            height = 0;
        }
        // Unlike updateHeaderDetails, this stores the choice even in preview.
        if (expanded) {
            getActivity().getSharedPreferences("com.android.email_preferences", Context.MODE_PRIVATE)
                    .edit().putBoolean("message_view_detail", true).commit();
        } else {
            getActivity().getSharedPreferences("com.android.email_preferences", Context.MODE_PRIVATE)
                    .edit().putBoolean("message_view_detail", false).commit();
        }
        isDetailsExpanded = expanded;
        subjectText.setVisibility(View.VISIBLE);

        int resId = expanded ? R.string.description_close_subject
                : R.string.description_open_subject;
        detailsButton.setContentDescription(getResources().getString(resId));
        detailsButton.setText(expanded ? R.string.message_card_hidedetails :
                R.string.message_card_showdetails);

        if (expanded) {
            // Attachment views slide only if they are visible, while the invitation and body views
            // always slide by the same height.
            if (attachmentListParent.getVisibility() == View.VISIBLE) {
                attachmentListParent.startAnimation(AnimationUtility.
                        translateIn(attachmentListParent, -height));
            }
            if(attachmentOpener.getVisibility() == View.VISIBLE){
                attachmentOpener.startAnimation(AnimationUtility.
                        translateIn(attachmentOpener, -height));
            }
            invitationContentParent.startAnimation(AnimationUtility.
                    translateIn(invitationContentParent, -height));
            webViewParent.startAnimation(AnimationUtility.
                    translateIn(webViewParent, -height));
            if (hasRecipients) {
                recipientGroup.setIsSingleLine(false);
                recipientGroup.setVisibility(View.VISIBLE);
                recipientGroup.startAnimation(
                        AnimationUtility.fadeIn(context));
            }

            if (hasCCRecipients) {
                ccGroup.setIsSingleLine(false);
                ccGroup.setVisibility(View.VISIBLE);
                ccGroup.startAnimation(
                        AnimationUtility.fadeIn(context));
            }
        } else {
            if (attachmentListParent.getVisibility() == View.VISIBLE) {
                attachmentListParent.startAnimation(AnimationUtility.
                        translateOut(attachmentListParent, -height));
            }
            if(attachmentOpener.getVisibility() == View.VISIBLE){
                attachmentOpener.startAnimation(AnimationUtility.
                        translateOut(attachmentOpener, -height));
            }
            invitationContentParent.startAnimation(AnimationUtility.
                    translateOut(invitationContentParent, -height));
            webViewParent.startAnimation(AnimationUtility.
                    translateOut(webViewParent, -height));
            // Collapsing with recipients fades cc out and hides it at the end, and drops
            // recipients to one line only once their animation ends.
            if (hasRecipients) {
                recipientGroup.setVisibility(View.VISIBLE);
                if (hasCCRecipients && hasRecipients) {
                    ccGroup.startAnimation(
                            AnimationUtility.createCollapseAnimation(context,
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            ccGroup.setVisibility(View.GONE);
                                        }
                                    }));
                }
                recipientGroup.setFirstLineHasAnimation(false);
                recipientGroup.startAnimation(
                        AnimationUtility.createCollapseAnimation(context,
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        recipientGroup.setIsSingleLine(true);
                                    }
                                }));
            } else if (hasCCRecipients) {
                recipientGroup.setVisibility(View.GONE);
                ccGroup.setFirstLineHasAnimation(false);
                ccGroup.startAnimation(
                        AnimationUtility.createCollapseAnimation(context,
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        ccGroup.setIsSingleLine(true);
                                    }
                                }));
            }
        }
        handler.sendExpandHeightCheck();
        // Redraws the web view after the header changes around it.
        mailWebView.invalidate();
    }

    /**
     * Update the appearance (open/close) of the attachment list.
     * 更新附件列表是打开状态还是关闭状态
     */
    private void animateAttachmentExpand(boolean expanded) {
        final String descriptionText = getString(expanded ?
                R.string.description_is_expand : R.string.description_unexpand);
        attachmentOpenerIcon.setContentDescription(descriptionText);

        // A duration of 0 turns the arrow 180 degrees at once, so each call flips its direction.
        attachmentOpenerIcon.animate().setDuration(0).rotationBy(180).start();
        // The height is measured before any visibility change, so expanding slides by the last
        // measured height of the list.
        int height = attachmentListParent.getMeasuredHeight();
        int webViewHeight = mailWebView.getHeight();
        final int minWebViewHeight = getResources().getDimensionPixelSize(R.dimen.message_card_web_content_min_height);

        // 开启手工管理值动画器
        expandAnimListener.setExpanded(expanded);
        expandAnimator.start();

        if (expanded) {
            UsageStatsManager.getInstance().
                    submitUsageIfEnabled("attach_expand", String.valueOf(1));
            attachmentListParent.setVisibility(View.VISIBLE);
            attachmentListParent.startAnimation(
                    AnimationUtility.fadeIn(context));

            // A body no taller than the minimum height slides the web view itself; otherwise its
            // parent slides.
            if (webViewHeight <= minWebViewHeight) {
                mailWebView.startAnimation(AnimationUtility.
                        translateIn(mailWebView, -height));
            } else {
                webViewParent.startAnimation(AnimationUtility.
                        translateIn(webViewParent, -height));
            }
        } else {
            // Collapsing keeps the list visible until its animation ends, then sets it GONE.
            attachmentListParent.startAnimation(
                    AnimationUtility.createCollapseAnimation(context,
                            new Runnable() {
                                @Override
                                public void run() {
                                    attachmentListParent.setVisibility(View.GONE);
                                }
                            }));
            if (webViewHeight <= minWebViewHeight) {
                mailWebView.startAnimation(AnimationUtility.
                        translateOut(mailWebView, -height));
            } else {
                webViewParent.startAnimation(AnimationUtility.
                        translateOut(webViewParent, -height));
            }
        }
    }

    /**
     * onConfigurationChanged方法
     * @param newConfig :newConfig
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only an actual orientation change reapplies the width; other configuration changes skip
        // it.
        if (orientation != newConfig.orientation) {
            updateOrientation(newConfig.orientation);
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 为正文中的图片添加附件菜单
     * @param menu :菜单
     * @param v :view
     * @param menuInfo :菜单信息
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // A fresh title view is inflated for every menu and becomes its header before the menu's
        // items are chosen.
        TextView titleView = (TextView) inflater.inflate(R.layout.custom_title_view, null);
        menu.setHeaderView(titleView);

        if (v instanceof WebView) {
            WebView.HitTestResult result = ((WebView)v).getHitTestResult();
            if (result == null) {
                return;
            }
            String url = result.getExtra();
            if (url == null) {
                return;
            }
            int resultType = result.getType();
            // Only image hit types reach the attachment menu, and the hit's extra, the image URL,
            // is matched against content ids.
            switch (resultType) {
                case WebView.HitTestResult.IMAGE_TYPE:
                case WebView.HitTestResult.IMAGE_ANCHOR_TYPE:
                case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                    addAttachmentMenu(menu, url, titleView);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        //如果手势检测器为空,则不进行手势处理
        GestureDetector detector = gestureDetector;
        if ( detector != null) {
            // While a detector is set every header touch is consumed; with none, false lets the
            // header handle the touch normally.
            detector.onTouchEvent(event);
            return true;
        }

        return false;
    }

    //设置邮件详情是否为全屏显示
    public void setFullScreen(boolean isFullScreen,boolean bAnimation) {
        mailView.setFullScreen(isFullScreen,bAnimation);
    }

    /**
     * Set gesture detector for the view
     * @param gd
     */
    public void setGestureDetector(GestureDetector gd) {
        // One detector serves both the header and the web view; this needs onCreateView to have
        // run so mailWebView is set.
        gestureDetector = gd;
        mailWebView.setGestureDetector(gd);
    }

    /**
     * Set whether loading is enabled
     * @param enable true to enable loading
     */
    public void setLoadingEnabled(boolean enable) {
        // The reverse of pauseLoading; enabling clears the flag that the load tasks and the
        // read-marking refresh check.
        isLoadingPaused = !enable;
    }

    /**
     * Static and holding only a weak reference, so pending delayed messages do not keep a
     * destroyed fragment alive; each send method does nothing once the fragment is collected.
     */
    private static class MessageViewHandler extends Handler {
        private static final int MSG_HANDLER_SHOW_TOAST = 1;
        private static final int MSG_HANDLER_AUTO_DOWNLOAD = 2;
        private static final int MSG_HANDLER_RETRY_LOAD_WEBVIEW = 3;
        private static final int MSG_HANDLER_LOAD_BODY = 4;
        private static final int MSG_HANDLER_DELAYED_REFRESH_CHECK = 5;
        private static final int MSG_HANDLER_RETRY_LOAD_MESSAGE_DELAY = 6;
        private static final int MSG_HANDLER_REFRESH_DELAY = 7;
        private static final int MESSAGE_ADD_BITMAP = 8;
        private static final int MSG_HANDLER_EXPAND_HEIGHT = 9;
        private static final int MSG_HANDLER_SUPER_FULL_REFRESH = 10;
        private static final int MSG_HANDLER_SHOW_TOAST_SHORT = 11;

        /**
         * Delays in milliseconds: 2000 for delayed network loads and auto-download, 500 for the
         * refresh hook and for marking the message read.
         */
        private static final int MSG_HANDLER_RETRY_LOAD_WEBVIEW_DELAY = 2000;
        private static final int MSG_HANDLER_DELAYED_REFRESH_CHECK_DELAY = 500;
        private static final int MSG_HANDLER_REFRESH_DELAY_TIME = 500;

        private static final String BITMAP_STR = "bitmap";
        private static final String ATTACHMENT_ID_STR = "attachmentId";

        private final WeakReference<MessageViewFragmentBase> fragmentRef;

        private MessageViewHandler(MessageViewFragmentBase fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        /**
         * Posts only while the activity is resumed; handleMessage then also needs
         * shouldLoadMessage and the fragment itself to be resumed before it shows anything.
         */
        public void showToast(String str) {
            MessageViewFragmentBase fragment = fragmentRef.get();
            if (fragment == null) return;
            if (((fragment.getActivity()) != null) && (Boolean) Reflect.on(
                    (fragment.getActivity())).call("isResumed").get()) {
                Message msg = Message.obtain(this, MSG_HANDLER_SHOW_TOAST);
                msg.obj = str;
                sendMessage(msg);
            }
        }

        /**
         * Dropped when the activity is not resumed, so the details button keeps its current
         * visibility until the next check.
         */
        public void sendExpandHeightCheck() {
            MessageViewFragmentBase fragment = fragmentRef.get();
            if (fragment == null) return;
            if (((fragment.getActivity()) != null) && (Boolean) Reflect.on(
                    (fragment.getActivity())).call("isResumed").get()) {
                Message msg = Message.obtain(this, MSG_HANDLER_EXPAND_HEIGHT);
                sendMessage(msg);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            MessageViewFragmentBase fragment = fragmentRef.get();
            // Messages for a collected fragment or a destroyed view are dropped, since each case
            // below touches views or fragment state.
            if (fragment == null) {
                return;
            }
            if (fragment.isViewDestroyed) {
                return;
            }
            switch (msg.what) {
                case MSG_HANDLER_RETRY_LOAD_MESSAGE_DELAY:
                    // Retry loading the message
                    fragment.new LoadMessageTask().executeParallel();
                    break;
                case MSG_HANDLER_EXPAND_HEIGHT:
                    // 只有一行地址时不需要显示详情按钮
                    boolean hideDetails = !fragment.recipientGroup.isLayoutTruncated() && !fragment.ccGroup.isLayoutTruncated()
                            && !(fragment.ccGroup.hasAddresses() && fragment.recipientGroup.hasAddresses());
                    fragment.detailsButton.setVisibility(hideDetails ? View.GONE : View.VISIBLE);
                    break;
                case MSG_HANDLER_AUTO_DOWNLOAD: {
                    // Clears the delay, so later retries and auto-downloads start at once.
                    fragment.shouldLoadDelay = false;
                    boolean autoLoad = fragment.shouldAutoLoadAttachments();
                    synchronized (fragment.attachments) {
                        // Picks attachments at status 0 or at the 3 set after a failed download,
                        // when auto-load is on or the type rule allows it; each is set to 1 and
                        // its row reset before the request.
                        for (int i = fragment.attachments.size() - 1; i >= 0; i--) {
                            Attachment attachment = fragment.attachments.get(i);
                            int status = attachment.loadStatus;
                            if ((status == 0 || status == 3)
                                    && (autoLoad || MzUtility.shouldAutoDownload(attachment.mMimeType,
                                            attachment.mContentUri))) {
                                attachment.loadStatus = 1;
                                fragment.attachmentListController.resetAttachmentView(attachment.mId);
                                fragment.controller.loadAttachment(
                                        attachment.mId, fragment.messageId, fragment.accountId, null);
                            }
                        }
                    }
                    break;
                }
                case MSG_HANDLER_RETRY_LOAD_WEBVIEW:
                    fragment.shouldLoadDelay = false;
                    // Starts the full download only with a message and a network; the hint shows 0
                    // progress until the controller reports.
                    if (fragment.message != null && Utility.isNetworkAvailable()) {
                        fragment.controller.loadMessageForView(fragment.message.mId);
                        fragment.loadInfoView.setVisibility(View.VISIBLE);
                        fragment.loadInfoView.setClickable(false);
                        fragment.loadInfoView.setLoadInfo(
                                MzUtility.getLoadProgressText(fragment.context, 0.0f,
                                        fragment.message.mSize));
                    }
                    break;
                case MSG_HANDLER_LOAD_BODY:
                    fragment.new LoadBodyTask().executeParallel();
                    break;
                case MSG_HANDLER_DELAYED_REFRESH_CHECK:
                    fragment.onDelayedRefresh();
                    break;
                case MSG_HANDLER_REFRESH_DELAY:
                    // mark the message as READ since it was opened.
                    if (!fragment.isLoadingPaused) {
                        fragment.onReadStateChanged(true);
                        fragment.getActivity().invalidateOptionsMenu();
                        fragment.updateFullScreenState();
                    }
                    break;
                case MESSAGE_ADD_BITMAP:
                    Bundle bundle = msg.getData();
                    long attachmentId = bundle.getLong(MessageViewHandler.ATTACHMENT_ID_STR);
                    Bitmap bitmap = bundle.getParcelable(MessageViewHandler.BITMAP_STR);
                    // Thumbnails made on the background thread arrive here so the cache is only
                    // changed on the main thread.
                    fragment.bitmapCache.addBitmap(attachmentId, bitmap);
                    break;
                case MessageViewHandler.MSG_HANDLER_SHOW_TOAST:
                    String text = (String) msg.obj;
                    if (text != null && text.trim().length() > 0
                            && fragment.shouldLoadMessage()
                            && fragment.isResumed()) {
                        Utility.showToast(fragment.getActivity(), text);
                    }
                    break;
                case MSG_HANDLER_SUPER_FULL_REFRESH:
                    fragment.forceEmailRefresh();
                    break;
                case MSG_HANDLER_SHOW_TOAST_SHORT:
                    String text1 = (String) msg.obj;
                    if (text1 != null && text1.trim().length() > 0
                            && fragment.shouldLoadMessage()
                            && fragment.isResumed()) {
                        Utility.showShortToast(fragment.getActivity(), text1);
                    }
                    break;
                default:
                    super.handleMessage(msg);
            }
        }

        public void sendAttachmentBitmap(long attachmentId, Bitmap bitmap) {
            MessageViewFragmentBase fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            // Called from LoadAttachmentsTask's background thread; the message goes to this
            // handler's main-thread queue.
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putLong(ATTACHMENT_ID_STR, attachmentId);
            bundle.putParcelable(BITMAP_STR, bitmap);
            message.setData(bundle);
            message.what = MESSAGE_ADD_BITMAP;
            sendMessage(message);
        }

        public void sendAutoDownloadDelayed(long delay) {
            MessageViewFragmentBase fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            sendEmptyMessageDelayed(MSG_HANDLER_AUTO_DOWNLOAD, delay);
        }

        public void sendLoadBody() {
            MessageViewFragmentBase fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            sendEmptyMessage(MSG_HANDLER_LOAD_BODY);
        }

        public void sendEmailRefresh() {
            MessageViewFragmentBase fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            sendEmptyMessage(MSG_HANDLER_SUPER_FULL_REFRESH);
        }

        public void sendLoadMessageDelayed(int timeMillis) {
            MessageViewFragmentBase fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            sendEmptyMessageDelayed(MSG_HANDLER_RETRY_LOAD_MESSAGE_DELAY, timeMillis);
        }

        public void sendLoadRetryDelayed(long delay) {
            MessageViewFragmentBase fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            sendEmptyMessageDelayed(MSG_HANDLER_RETRY_LOAD_WEBVIEW, delay);
        }

        public void sendRefreshDelayed(int timeMillis) {
            MessageViewFragmentBase fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            sendEmptyMessageDelayed(MSG_HANDLER_REFRESH_DELAY, timeMillis);
        }

        public void sendDelayedRefresh(long timeMillis) {
            MessageViewFragmentBase fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            sendEmptyMessageDelayed(MSG_HANDLER_DELAYED_REFRESH_CHECK, timeMillis);
        }
    }

    /**
     * Follows this message's provider row and reports read and favorite changes; the cursor it
     * keeps is closed when replaced and on reset.
     */
    private class MessageLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
        private Cursor cursor;

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor newCursor) {
            if (cursor != newCursor) {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                cursor = newCursor;
            }
            EmailContent.Message message = null;
            boolean newReadByUser = false;
            boolean newFlagFavor = false;
            // 读取最新的邮件状态并与当前显示的邮件比较
            if (newCursor != null && newCursor.moveToFirst()) {
                message = new EmailContent.Message();
                message.mId = newCursor.getLong(0);
                message.restore(newCursor);
                // The shown message object is not replaced here, so each later row is compared
                // against the flags that LoadMessageTask loaded.
                newReadByUser = (message.mFlagRead != MessageViewFragmentBase.this.message.mFlagRead);
                newFlagFavor = (message.mFlagFavorite != MessageViewFragmentBase.this.message.mFlagFavorite);
            }

            if (newReadByUser) {
                MessageViewFragmentBase.this.onReadStateChanged(message.mFlagRead);
            }

            if (newFlagFavor) {
                MessageViewFragmentBase.this.onMessageFlagsChanged();
            }
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Selects the single row whose _id is this fragment's message id.
            return new androidx.loader.content.CursorLoader(context,
                    EmailContent.Message.CONTENT_URI,
                    EmailContent.Message.CONTENT_PROJECTION,
                    "_id=" + getMessageId(), null, null);
        }
    }

    /**
     * Controller callbacks, delivered on the main thread through the wrapper; results for other
     * messages are ignored.
     */
    private class ControllerResults extends Controller.Result {
        /**
         * Errors from mailbox updates are passed here and nothing is done with them.
         */
        private void handleError(MessagingException e){}

        @Override
        public void updateMailboxCallback(MessagingException result, long accountId, long mailboxId, int type,
                int progress, ArrayList<Long> list) {
            if (result != null) {
                handleError(result);
            }
        }

        @Override
        public void loadAttachmentCallback(final MessagingException e, final long accountId, final long messageId,
                final long attachmentId, final int status, final int progress) {
            // Results for another message are ignored, then the attachment is looked up under the
            // lock.
            if (messageId != MessageViewFragmentBase.this.messageId) {
                return;
            }
            // Verify this is an attachment for this message

            final Attachment attachment;
            synchronized (attachments) {
                attachment = attachmentsById.get(attachmentId);
            }

            if (e != null) {
                // Only errors of a type other than 0 show a toast. A type-0 error with that exact
                // message returns with the status unchanged, and any other error marks the
                // attachment 3 and redraws its row.
                if (e.getExceptionType() != 0) {
                    handler.showToast(context.getResources().getString(R.string.attachment_download_error_prompt));
                }
                if(e.getExceptionType()==0 && "The attachment is null".equals(e.getMessage())){
                    return;
                }
                if(attachment != null) {
                    attachment.loadStatus = 3;
                    attachmentListController.resetAttachmentView(attachment.mId);
                }
                return;
            }

            if (attachment != null) {
                // Progress below 100 changes nothing here. At 100 the row is re-read from the
                // provider, set to status 2, has flag bit 0x1000 added and saved, gets a
                // thumbnail, is put into the web view if inline, and then its row is redrawn.
                if (progress == 100) {
                    attachment.refresh(context);

                    attachment.loadStatus = 2;
                    attachment.mFlags |= 0x1000;
                    attachment.update(context, attachment.toContentValues());
                    MzUtility.loadAttachmentThumbnail(context, attachment);

                    if (attachment.mInlined) {
                        mailWebView.showImage(attachment.mContentUri, attachment.mContentId,
                                attachment.width, attachment.height);
                    }

                    if (attachment.thumbnail != null) {
                        bitmapCache.addBitmap(attachment.mId, attachment.thumbnail);
                    }
                    if (attachmentListController != null) {
                        attachmentListController.resetAttachmentView(attachment.mId);
                    }
                }
            }
        }

        @Override
        public void loadMessageForViewCallback(MessagingException e, final long accountId, final long messageId,
                int loadedSize, int progress) {
            if (messageId != MessageViewFragmentBase.this.messageId) {
                return;
            }

            if (e != null) {
                // Error type 0 never shows a toast, and type 1 shows one only when there is no
                // network; every other type always shows one.
                if ((e.getExceptionType() != 1 || !Utility.isNetworkAvailable()) && e.getExceptionType() != 0) {
                    handler.showToast(MessagingExceptionStrings.getErrorString(context, e));
                }

                // After an error the hint becomes clickable again so the user can retry the
                // download through onClick.
                isMessageDownloading = false;
                loadInfoView.setVisibility(View.VISIBLE);
                loadInfoView.setClickable(true);
                loadInfoView.setLoadInfo(
                        MzUtility.getDownloadHint(context, message.mSize));
            } else if (progress != 100) {
                if (message != null) {
                    loadInfoView.setVisibility(View.VISIBLE);
                    loadInfoView.setClickable(false);
                    loadInfoView.setLoadInfo(
                            MzUtility.getLoadProgressText(context, loadedSize, message.mSize));
                }
            } else {
                loadInfoView.setVisibility(View.GONE);

                // Once complete, the running tasks are cancelled and the message is loaded again,
                // which rebuilds the header, body and attachments from the downloaded data.
                cancelTasks();
                isMessageDownloading = false;

                new LoadMessageTask().executeParallel();
            }
        }

        @Override
        public void accountChangedCallback(final long accountId) {
        }
    }

    /**
     * Reads this message's attachments from the provider, fills the shared list and map, then
     * schedules automatic downloads and redraws the attachment views.
     */
    private class LoadAttachmentsTask extends EmailAsyncTask<Void, Void, ArrayList<Attachment>> {
        public LoadAttachmentsTask() {
            super(asyncTaskTracker);
        }

        @Override
        protected ArrayList<Attachment> doInBackground(Void... params) {
            Attachment[] atts = Attachment.restoreAttachmentsWithMessageId(context, message.mId);
            // With no attachments it returns before clearing, so attachments kept from an earlier
            // run stay listed; onSuccess still runs in that case.
            if (atts == null || atts.length == 0) {
                return null;
            }
            // 清除所有附件列表
            synchronized (attachments) {
                attachmentsById.clear();
                attachments.clear();
            }
            //添加所有附件
            for (Attachment att : atts) {
                // Attachments with an id already in the map are skipped, so each id appears only
                // once.
                if (!attachmentsById.containsKey(att.mId)) {
                    MzUtility.loadAttachmentThumbnail(context, att);
                    synchronized (attachments) {
                        attachments.add(att);
                        attachmentsById.put(att.mId, att);
                    }

                    // Thumbnails are loaded on this thread but added to the cache through the
                    // handler.
                    if (att.thumbnail != null) {
                        handler.sendAttachmentBitmap(att.mId, att.thumbnail);
                    }
                }
            }

            return null;
        }

        @Override
        protected void onSuccess(ArrayList<Attachment> attList) {
            if (isLoadingPaused) {
                return;
            }

            // The first auto-download waits 2000 ms; once the handler has cleared the delay, it
            // runs at once.
            handler.sendAutoDownloadDelayed(
                    shouldLoadDelay ? MessageViewHandler.MSG_HANDLER_RETRY_LOAD_WEBVIEW_DELAY
                            : 0);

            // Show the attachments
            updateAttachmentViews();
        }
    }

    /**
     * 更新附件视图.
     */
    private void updateAttachmentViews() {
        // Rebuilds the rows from the shared list; downloaded inline images are also shown in the
        // body.
        attachmentListController.clearAttachments();
        float totalAttSize = 0;
        synchronized (attachments) {
            for (Attachment attachment : attachments) {
                if (attachment.loadStatus == 2 && attachment.mInlined) {
                    mailWebView.showImage(attachment.mContentUri, attachment.mContentId,
                            attachment.width, attachment.height);
                }
                attachmentListController.addAttachment(attachment);
                totalAttSize += attachment.mSize;
            }
        }

        // For example, 2 attachments of 1000 and 3000 bytes give the count 2 and the formatted
        // size of 4000 bytes in the header.
        if (attachments.size() > 0) {
            final String beActionedAttachmentInfo =
                    String.format(context.getString(R.string.message_compose_attachment_header),
                            attachments.size(), UiUtilities.formatSize(context, (long) totalAttSize));
            attachmentOpenerInfo.setText(beActionedAttachmentInfo);
            attachmentOpener.setVisibility(View.VISIBLE);
            attachmentListParent.setVisibility(View.VISIBLE);
            final String descriptionText = getString(R.string.description_unexpand);
            attachmentOpenerIcon.setContentDescription(descriptionText);
            // The list is made visible and then hidden on the first display only, so the opener
            // starts closed.
            if (!hasCollapsedAttachments) {
                attachmentListParent.setVisibility(View.GONE);
                hasCollapsedAttachments = true;
            }
        }
    }

    // The Amazon conversation list's calls on its fragment (MessageViewListAdapter, MessageViewChildView).

    /** The device calendar's reader of the meeting previews, made on first use. */
    private com.amazon.pim.calendar.EventLoader mEventLoader;

    /** The ids of the shown conversation's messages, and of those in the shown message's mailbox. */
    private long[] mConversationIds = new long[0];
    private long[] mConversationIdsInMailbox = new long[0];

    public com.amazon.pim.calendar.EventLoader getEventLoader() {
        if (mEventLoader == null) {
            mEventLoader = new com.amazon.pim.calendar.EventLoader(getActivity());
        }
        return mEventLoader;
    }

    /** Whether this fragment is the one the user sees (resumed and shown). */
    public boolean isActiveFragment() {
        // Both must hold: the fragment is resumed and its user-visible hint is set.
        return isResumed() && getUserVisibleHint();
    }

    /** Whether pictures in mail from the sender are shown without asking. */
    public boolean shouldShowImagesFor(String senderEmail) {
        return com.android.email.Preferences.getPreferences(getActivity()).shouldShowImagesFor(senderEmail);
    }

    /** The shown message's meeting, opened in the calendar. */
    public void onCalendarPreviewClicked() {
        if (hasMessage()) {
            // Opens the meeting only once a message is loaded; otherwise nothing happens.
            ActivityHelper.openMeetingEvent(getActivity(), getMessage());
        }
    }

    /** An invitation was answered: the screen closes, as this fragment's own answer closes it. */
    public void onRespondedToInvite(int response) {
        // The response value is not used; the activity is simply finished.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /** The conversation's messages were loaded (the message id first in each row, its mailbox in column 12). */
    public void changeMessageCursor(Cursor cursor) {
        ArrayList<Long> all = new ArrayList<>();
        ArrayList<Long> inMailbox = new ArrayList<>();
        if (cursor != null && !cursor.isClosed()) {
            // Moves to before the first row so the whole cursor is read, whatever position it was
            // left at; a null or closed cursor leaves both arrays empty.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                all.add(cursor.getLong(0));
                // Before a message is loaded, no id counts as in the mailbox, so that array stays
                // empty.
                if (hasMessage() && cursor.getLong(12) == getMessage().mMailboxKey) {
                    inMailbox.add(cursor.getLong(0));
                }
            }
        }
        mConversationIds = toIdArray(all);
        mConversationIdsInMailbox = toIdArray(inMailbox);
    }

    /**
     * Unboxes the ids into a new array in list order.
     */
    private static long[] toIdArray(ArrayList<Long> ids) {
        long[] array = new long[ids.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = ids.get(i);
        }
        return array;
    }

    /** The ids of the shown conversation's messages, as last loaded. */
    public long[] getAllItemIds() {
        return mConversationIds;
    }

    /** The ids of the shown conversation's messages that are in the shown message's mailbox. */
    public long[] getAllMessageIdsInMailbox() {
        return mConversationIdsInMailbox;
    }

    /**
     * Lists the message's attachments in the table, read off the main thread and laid out by the attachment table
     * helper (a page with a body gets them below it).
     */
    public void loadAttachments(final long messageId, final android.widget.TableLayout attachmentsTable,
            final String rawHtml) {
        // The task has a null tracker, so cancelTasks does not stop it; onSuccess renders nothing
        // when the activity is gone or nothing was found.
        new EmailAsyncTask<Void, Void, Attachment[]>(null) {
            @Override
            protected Attachment[] doInBackground(Void... params) {
                return Attachment.restoreAttachmentsWithMessageId(getActivity(), messageId);
            }

            @Override
            protected void onSuccess(Attachment[] result) {
                if (result != null && getActivity() != null) {
                    AttachmentTableContainer container = new AttachmentTableContainer(messageId, attachmentsTable);
                    // A non-empty rawHtml tells the helper the page has a body, so the attachments
                    // are laid out below it.
                    new AttachmentViewTableHelper(getActivity(), container, container).render(attachmentsTable,
                            result, !android.text.TextUtils.isEmpty(rawHtml));
                }
            }
        }.executeParallel();
    }

    /** The host of a conversation message's attachment table: this fragment, and the list the table is shown in. */
    private class AttachmentTableContainer implements AbstractAttachmentViewHelper.AttachmentViewContainer,
            AbstractAttachmentViewHelper.TouchInterceptInterface {
        private final long mTableMessageId;
        private final View mTable;

        AttachmentTableContainer(long messageId, View table) {
            mTableMessageId = messageId;
            mTable = table;
        }

        @Override
        public boolean isCurrentMessage(long messageId) {
            // A message is current only when it is the one this table was built for.
            return messageId == mTableMessageId;
        }

        @Override
        public boolean isMessageOpen() {
            return hasMessage();
        }

        @Override
        public void onLoadMessageError(String errorMessage) {
            Utility.showToast(getActivity(), errorMessage);
        }

        @Override
        public void reloadBody() {
            refreshWebContent();
        }

        /** A tapped attachment is opened. */
        @Override
        public void showAttachmentDialog(com.android.email.AttachmentInfo attachmentInfo) {
            // Reads the attachment again from the provider by id instead of using the shared list,
            // then opens it only if the activity is resumed.
            Attachment attachment = Attachment.restoreAttachmentWithId(getActivity(), attachmentInfo.mId);
            if (attachment != null) {
                openAttachment(attachment);
            }
        }

        /** The message view list the table is shown in keeps its touches from the table's children. */
        @Override
        public void excludeChildrenFromInterceptions(View child) {
            // Walks up the parents to the nearest message view list and stops at the first one
            // found; without one, nothing changes.
            for (android.view.ViewParent parent = mTable.getParent(); parent != null; parent = parent.getParent()) {
                if (parent instanceof com.android.email.view.MessageViewListView) {
                    ((com.android.email.view.MessageViewListView) parent).excludeChildrenFromInterceptions(child);
                    return;
                }
            }
        }
    }

    /**
     * Fills a recipient row of a message's details (the contact list of the id): its addresses as contacts, a tap
     * going to the listener; a row without addresses (the row of the id) is hidden.
     */
    public static void setDetailsRow(View root, Address[] addresses, int listId, int rowId, boolean showPhotos,
            com.android.email.util.MessageDetailsUtilities.ContactViewClickListener listener) {
        // A missing list leaves the row unchanged. With no addresses the row is hidden and the
        // list is not cleared, and a row hidden earlier is not shown again here.
        View row = root.findViewById(rowId);
        com.android.common.contacts.ContactListView list =
                (com.android.common.contacts.ContactListView) root.findViewById(listId);
        if (list == null) {
            return;
        }
        if (addresses == null || addresses.length == 0) {
            if (row != null) {
                row.setVisibility(View.GONE);
            }
            return;
        }
        list.clear();
        list.showPhotos(showPhotos);
        com.android.common.contacts.ContactEntry[] entries =
                new com.android.common.contacts.ContactEntry[addresses.length];
        for (int i = 0; i < addresses.length; i++) {
            // Each address becomes a temporary contact entry built from its personal name and
            // address, using the list's own contact type.
            entries[i] = com.android.common.contacts.ContactEntry.createTempEntry(addresses[i].getPersonal(),
                    addresses[i].getAddress(), list.getContactType());
        }
        list.addEntries(entries);
        list.setOnItemClickListener(listener);
    }

    /** Empties a message's attachment table, for another message. */
    public static void resetAttachmentView(android.widget.TableLayout attachments) {
        // A null table is ignored.
        if (attachments != null) {
            attachments.removeAllViews();
        }
    }

    // The Amazon message pager's calls on its pages (MessageViewFragmentStateAdapter).

    /** The pager position this page was last put at (-1: none). */
    public int mPositionInPager = -1;

    /** Stops this page's loading tasks. */
    public void cancelAllTasks() {
        // Public access to cancelTasks; the loadAttachments task is not stopped by it.
        cancelTasks();
    }

    /** This page hears no more of the controller's results. */
    public void removeResultCallback() {
        // After this call no more download progress reaches this page until the result callback is
        // registered again.
        controller.removeResultCallback(controllerResults);
    }

    /** Whether a message is shown. */
    public boolean isMessageOpen() {
        return hasMessage();
    }

    /** Loads the message again (the subclass's loadMessage says which), its loading tasks before stopped. */
    protected void reloadMessage() {
        // Running tasks are interrupted first, so results from the previous load cannot land after
        // the new one starts.
        cancelTasks();
        new LoadMessageTask().executeParallel();
    }

    /** The shown message's attachment of the id, as the attachment table shows it; null when it has none such. */
    public AttachmentViewTableHelper.MessageViewAttachmentInfo findAttachmentInfo(long attachmentId) {
        // Looks only in the map that LoadAttachmentsTask fills, so this returns null until that
        // task has run.
        Attachment attachment;
        synchronized (attachments) {
            attachment = attachmentsById.get(attachmentId);
        }
        return attachment == null ? null
                : new AttachmentViewTableHelper.MessageViewAttachmentInfo(getActivity(), attachment, null, null);
    }

    /**
     * Opens through openAttachment, so nothing happens unless the activity is resumed or the id is
     * in the map.
     */
    public void onOpenAttachment(AttachmentViewTableHelper.MessageViewAttachmentInfo info) {
        Attachment attachment;
        synchronized (attachments) {
            attachment = attachmentsById.get(info.mId);
        }
        if (attachment != null) {
            openAttachment(attachment);
        }
    }

    /**
     * Saves the single attachment through SaveFileTask when its id is in the shared map.
     */
    public void onSaveAttachment(AttachmentViewTableHelper.MessageViewAttachmentInfo info) {
        Attachment attachment;
        synchronized (attachments) {
            attachment = attachmentsById.get(info.mId);
        }
        if (attachment != null) {
            saveAttachment(attachment);
        }
    }

    /** Downloads the attachment, as the attachment list's download does. */
    public void onLoadAttachment(AttachmentViewTableHelper.MessageViewAttachmentInfo info) {
        Attachment attachment;
        synchronized (attachments) {
            attachment = attachmentsById.get(info.mId);
        }
        if (attachment != null) {
            // A new listener is made here only to reuse its download step: status 1, then the
            // controller request.
            new MessageViewAttachmentActionListener().downloadAttachment(attachment);
        }
    }
}
