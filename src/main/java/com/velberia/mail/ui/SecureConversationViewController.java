/*
 * Drives the reading pane for one message: it finds the pane's views, borrows a web view from a
 * shared pool and renders the body HTML into it, then binds the header, footer, invitation, card
 * and tip views around the page and runs the quick-reply bar and the message actions (reply,
 * forward, move, star, read, delete, spam, share, PDF, print, translate). The hosting fragment
 * must implement SecureConversationViewControllerCallbacks. It calls onCreateView, then
 * onViewCreated, then renderMessage, and finally onDestroyView, which unregisters the inline-image
 * receiver set up in the constructor and hands the web view back. Page script reaches the
 * controller through a weakly held bridge, and the web view client reports load, height and
 * renderer-crash events through the public callbacks near the end. Messages arrive as SDK rows and
 * are matched to the program's own message and conversation rows; read, star, move and delete
 * actions on that conversation go to the activity-scoped view model.
 */
package com.velberia.mail.ui;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.Navigation;

import com.android.email.R;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.google.common.collect.ImmutableList;
import com.velberia.ReleaseObjectUtil;
import com.velberia.email.EmailApplication;
import com.velberia.email.Preferences;
import com.velberia.email.mail.attachment.AttachmentDialogFragment;
import com.velberia.email.mail.attachment.utils.AttachmentUtils;
import com.velberia.email.permissons.PermissionCallback;
import com.velberia.email.permissons.PermissionUtil;
import com.velberia.email.retrofit.NetworkUtils;
import com.velberia.email.service.attachment.AttachmentDataPoolHandler;
import com.velberia.email.statistics.KingsoftAgent;
import com.velberia.email.statistics.KsoStatProxy;
import com.velberia.email.statistics.event.FilterRuleEvent;
import com.velberia.email.statistics.event.PageClickEvent;
import com.velberia.email.statistics.event.PageViewEvent;
import com.velberia.email.translate.TranslateEngine;
import com.velberia.emailcommon.utility.Utility;
import com.velberia.log.utils.LogTag;
import com.velberia.log.utils.LogUtils;
import com.android.email.FormattedDateBuilder;
import com.android.email.browse.ConversationMessage;
import com.android.email.ui.ConversationViewProgressController;
import com.android.email.browse.ConversationViewHeader;
import com.velberia.mail.browse.EmlMessageViewFragment;
import com.velberia.mail.browse.MessageCardInfoView;
import com.velberia.mail.browse.MessageCardInfoController;
import com.velberia.mail.browse.MessageFooterView;
import com.velberia.mail.browse.MessageHeaderItem;
import com.velberia.mail.browse.MessageHeaderView;
import com.velberia.mail.browse.MessageInviteView;
import com.velberia.mail.browse.MessageScrollView;
import com.velberia.mail.browse.MessageTipsView;
import com.velberia.mail.browse.MessageWebView;
import com.velberia.mail.chat.InlineLoadReceiver;
import com.velberia.mail.utils.ActionBarUtils;
import com.android.email.preferences.AccountPreferences;
import com.velberia.mail.preferences.MailPrefs;
import com.android.email.providers.Account;
import com.android.email.providers.Conversation;
import com.android.email.providers.Folder;
import com.android.email.providers.MailAppProvider;
import com.android.email.providers.Message;
import com.android.email.utils.AccountUtils;
import com.android.email.providers.Attachment;
import com.velberia.mail.utils.ComposeMailUtils;
import com.velberia.mail.utils.ConversationViewUtils;
import com.velberia.mail.utils.PhoneContactUtility;
import com.velberia.mail.utils.Utils;
import com.velberia.mailstat.EventId;
import com.email.sdk.smime.db.CertificateRecord;
import com.norvavio.mail.appcompat.app.WpsProgressDialog;
import com.norvavio.multiwindow.action.platform.PlatformType;
import com.norvavio.multiwindow.compose.ComposeDirectionsBuilder;
import com.norvavio.multiwindow.detailcontent.SecureConversationViewFragment;
import com.norvavio.multiwindow.detailcontent.SecureConversationWebViewClient;
import com.norvavio.multiwindow.detailcontent.WebViewPool;
import com.norvavio.multiwindow.detailcontent.viewmodel.SecureConversationViewModel;
import com.norvavio.multiwindow.main.HomeActivity;
import com.norvavio.multiwindow.main.action.Action;
import com.norvavio.multiwindow.main.action.ActionResponse;
import com.norvavio.multiwindow.main.action.DeleteAction;
import com.norvavio.multiwindow.main.action.MoveAction;
import com.norvavio.multiwindow.main.action.ReadAction;
import com.norvavio.multiwindow.main.action.StarAction;
import com.norvavio.multiwindow.main.viewmode.ApplicationViewModel;
import com.norvavio.multiwindow.main.viewmode.ConversationViewMode;
import com.norvavio.multiwindow.ui.BaseFragment;
import com.norvavio.multiwindow.utils.KeyboardUtil;
import com.norvavio.multiwindow.utils.NavigationUtils;

import org.json.JSONObject;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import miuix.appcompat.app.Fragment;
import miuix.appcompat.app.WpsAlertDialog;
import miuix.miuixbasewidget.widget.MessageView;

/**
 * One object serves as the header callbacks (picture and tap events), the quick-reply editor's IME
 * action handler and the pane's click handler, so the same instance is registered as a listener on
 * many views in onCreateView and initQuickReplyOpen.
 */
public class SecureConversationViewController implements MessageHeaderView.MessageHeaderViewCallbacks, TextView.OnEditorActionListener,
        View.OnClickListener {
    private final static String LOG_TAG = LogTag.getLogTag();
    /**
     * Log tag for the paths entered from page script, such as inline image clicks and their
     * downloads.
     */
    private final static String JS_TAG = "JavascriptInterfaceForMail";
    private ConversationViewProgressController mProgressController;
    /**
     * Tag value put on the web view at each render and on renderer loss; loadError shows the crash
     * tip only while the web view still carries it, and setEmptyTag replaces it with an empty
     * string.
     */
    private static final String ERROR_TAG = "error";
    /**
     * The program's row of the message now shown; renderMessage sets it, while onDestroyView (for
     * SecureConversationViewFragment hosts) and onDestroy clear it, and many actions return early
     * while it is null.
     */
    private ConversationMessage mMessage;
    ImageView mQuickReplyLayer;
    RelativeLayout reDownLayout;
    public EditText et_quick_reply;
    /** The top level fragment that owns us. */
    private Fragment mFragment;
    /** The top level activity that owns us */
    private Context mContext;
    /**
     * The hosting fragment itself, cast in the constructor; a host that does not implement the
     * callbacks interface fails there with a ClassCastException.
     */
    private final SecureConversationViewControllerCallbacks mCallbacks;
    /**
     * Formatter for message date info.
     */
    private FormattedDateBuilder mDateBuilder;
    /**
     * Borrowed from WebViewPool by initWebView and handed back or destroyed by releaseWebView and
     * loadError; it is null between those calls, so callers check it first.
     */
    MessageWebView mWebView;
    MessageScrollView mScrollView;
    MessageTipsView mMessageTipsView;
    /**
     * Bound with the attachment security text in onCreateView; renderMessage hands it to the
     * footer when the account's preference asks for it.
     */
    MessageTipsView mAttachmentSecurityTipsView;
    /**
     * Shown by loadError after a failed load and hidden again by removeErrorTip.
     */
    MessageTipsView mWebCrashTipsView;
    /**
     * Holds the web view at index 0; its background shows through the transparent web view and is
     * set by setLightMode and for very large bodies.
     */
    LinearLayout webViewContainer;
    /**
     * Shown only after the page finishes for a large body; clicking it opens the view-only page
     * for the message's uri.
     */
    TextView viewAllBody;
    MessageCardInfoView messageCardInfoView;
    /**
     * Whether network images are blocked in the WebView.
     */
    private boolean mBlockNetworkImage = false;

    ConversationViewHeader mConversationHeaderView;
    TextView btn_send_quick_reply;
    /**
     * Scoped to the fragment and created in onViewCreated, so it is null until then.
     */
    private SecureConversationViewModel mConversationViewModel;
    /**
     * Scoped to the activity; every conversation action goes through submitAction on it.
     */
    private ConversationViewMode mListViewMode;
    private String realAccountEmail;
    View mRootView;
    View mRemoteSearchBodyPrompt;

    MessageHeaderView mMessageHeaderView;
    MessageFooterView mMessageFooterView;
    /**
     * Invite handling
     */
    MessageInviteView mMessageInviteView;

    /**
     * Set by onPageFinished and cleared by resetState; pdf refuses to export while it is false.
     */
    public boolean mWebViewLoadFinish = false;

    /**
     * Downloaded inline images, mapping each url to its local uri; filled by the inline-load
     * receiver and handed to the web view client when that client is built.
     */
    private final Map<String, String> mDownloadedInlines = new HashMap<String, String>();

    MessageView messageView;

    /**
     * Set by loadError when the web view was replaced after a failure and cleared by setEmptyTag;
     * the host reads it through isNeedReload or isPendingRender to render again.
     */
    private boolean isNeedReload;

    /**
     * Shown instead of the page for encrypted messages whose body is not complete yet.
     */
    View mEncryptTipsView;

    /**
     * Passed into each MessageHeaderItem that renderMessage builds; the host sets it through
     * setMessageHeadClickEnable.
     */
    private boolean mMessageHeadClickEnable;

    /**
     * The field initializers (pageFinishListener, then mWebViewClient) have already run when this
     * body starts. registerDownloadInline needs mContext, so it runs last; its receiver stays
     * registered until onDestroyView unregisters it.
     */
    public SecureConversationViewController(Fragment secureConversationViewFragment) {
        mCallbacks = (SecureConversationViewControllerCallbacks) secureConversationViewFragment;
        mFragment = secureConversationViewFragment;
        mContext = mFragment.requireActivity();
        mWebViewClient.setActivity(mFragment.requireActivity());
        registerDownloadInline();
    }

    /**
     * Must stay above mWebViewClient: field initializers run in textual order, and moving this
     * below would hand null to the client's constructor.
     */
    private SecureConversationWebViewClient.WebviewPageFinishListener pageFinishListener = new SecureConversationWebViewClient.WebviewPageFinishListener() {

        @Override
        public void onPageFinish(WebView view, String url) {
            // The web view can finish loading after the fragment was detached; in that case no
            // statistics, read marking or view changes happen.
            if (!mFragment.isAdded()) {
                LogUtils.d(LOG_TAG, "ignoring SCVF.onPageFinished, url=%s fragment=%s", url, mFragment);
                return;
            }
            // Records the body load time and page-finish statistics, then marks the conversation
            // read through onConversationSeen.
            mConversationViewModel.agentLoadBodyTime(FolderSelectionDialog.toSdkAccount(mAccount));
            onConversationSeen();
            if (mMessage != null) {
                mConversationViewModel.agentLoadPageFinish(mSdkMessage != null ? mSdkMessage.getConversation() : null);
                // The view-all link appears only once the page for a large body has finished.
                if (viewAllBody != null && isLargeBody())
                    viewAllBody.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Built during field initialization, before the constructor body runs, when mAccount has not
     * been assigned yet; onAccountChanged later gives the client its account through setAccount.
     */
    protected ConversationWebViewClient mWebViewClient =
            new SecureConversationWebViewClient(FolderSelectionDialog.toSdkAccount(this.mAccount), mDownloadedInlines, this, pageFinishListener);

    // Marks the conversation as read and viewed once its body has been shown
    private void onConversationSeen() {
        LogUtils.d(LOG_TAG, "SecureConversationViewFragment#onConversationSeen()");
        if (mMessage == null) {
            return;
        }
        final Conversation conv = mMessage.getConversation();
        if (conv == null) {
            return;
        }
        // Submits a ReadAction when the conversation is not yet viewed or the message is unread,
        // then sets both local flags so later page finishes for the same message do not submit
        // again.
        if (!conv.isViewed() || (mMessage != null && !mMessage.read)) {
            markRead(true);
            conv.setViewed(true);
            if (mMessage != null) {
                mMessage.read = true;
            }
        }
    }

    /**
     * Created in the constructor, then unregistered and nulled in onDestroyView.
     */
    private InlineLoadReceiver mInlineLoadedReceiver;

    private void registerDownloadInline() {
        IntentFilter intent = new IntentFilter();
        intent.addAction("com.android.emailcommon.attachment.inlineLoad");
        // The callback gets the image url, its local uri and the id of the owning message;
        // broadcasts for any other message are dropped by the id check.
        mInlineLoadedReceiver = new InlineLoadReceiver((url, uri, message) -> {
            ConversationMessage msg = getMessage();

            if (msg != null && msg.id == message) {
                LogUtils.d(LOG_TAG, "Message:" + message + "|" + url + "|" + uri);
                // Stored in the map shared with the web view client, then pushed into the open
                // page.
                mDownloadedInlines.put(url, uri);
                updateImageSrc(url, uri);
            }
        });

        mContext.registerReceiver(mInlineLoadedReceiver, intent);
    }

    private void updateImageSrc(String url, String uri) {
        if (mWebView != null) {
            // JSONObject.quote wraps each value in double quotes and escapes quotes, backslashes
            // and control characters, so both values reach the page's updateSrc function as valid
            // script string literals.
            util.ToastUtils.loadJavascript(mWebView, "javascript:updateSrc(" + JSONObject.quote(url) + "," + JSONObject.quote(uri) + ")");
        }
    }

    /**
     * Finds the pane's views and wires their listeners; it must run before onViewCreated and
     * renderMessage, which use these fields. The two tip views get fixed texts here, and the crash
     * tip gets no close button.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.secure_conversation_view, viewGroup, false);
        mScrollView = (MessageScrollView) mRootView.findViewById(R.id.scroll_view);
        mRemoteSearchBodyPrompt = mRootView.findViewById(R.id.remoteSearchBodyPrompt);
        mConversationHeaderView =
                (ConversationViewHeader) mRootView.findViewById(R.id.conv_header);
        mMessageInviteView = (MessageInviteView) mRootView.findViewById(R.id.invite_view);
        mMessageHeaderView = (MessageHeaderView) mRootView.findViewById(R.id.message_header);
        mMessageFooterView = (MessageFooterView) mRootView.findViewById(R.id.message_footer);
        mMessageTipsView = (MessageTipsView) mRootView.findViewById(R.id.message_tips);
        mAttachmentSecurityTipsView = (MessageTipsView) mRootView.findViewById(R.id.attachment_security_tips) ;
        mAttachmentSecurityTipsView.bind(mContext.getResources().getString(R.string.attachments_security_alert_message));
        mWebCrashTipsView = (MessageTipsView) mRootView.findViewById(R.id.web_crash_tips);
        mWebCrashTipsView.bind(mContext.getResources().getString(R.string.web_view_load_error_tip));
        mWebCrashTipsView.setCloseGone();
        messageCardInfoView = (MessageCardInfoView) mRootView.findViewById(R.id.card_info_view);
        // Tapping the spam tip asks whether to report the message as spam; closing it tells the
        // view model that the warning was ignored for this message id.
        mMessageTipsView.setOnclick(new MessageTipsView.OnClickListener() {
            @Override
            public void onClick() {
                spam();
            }

            @Override
            public void onClose() {
                mConversationViewModel.reportIgnoreSpam(mMessage.id);
            }
        });
        messageView = (MessageView) mRootView.findViewById(R.id.message_info);
        messageView.setOnClickListener(this);
        // The progress controller posts through the host's handler. onDestroyView drops it, after
        // which dismissLoadingStatus does nothing.
        mProgressController = new ConversationViewProgressController(mFragment, mCallbacks.getHandler());
        mProgressController
                .bindViews(mRootView);

        webViewContainer = (LinearLayout) mRootView.findViewById(R.id.contain_webview);
        viewAllBody = (TextView) mRootView.findViewById(R.id.contain_view_all_tv);


        // 初始化快速回复模块
        mQuickReplyLayer = (ImageView) mRootView.findViewById(R.id.conversation_quick_reply_cover_layout);
        mQuickReplyLayer.setOnClickListener(this);

        // Hidden at first; setRedownMessageVisibility shows it whenever the download-again bar is
        // hidden.
        quickReplyBottomBar = (QuickReplyBottomBar) mRootView.findViewById(R.id.conversation_quick_reply);
        quickReplyBottomBar.setVisibility(View.GONE);
        et_quick_reply = quickReplyBottomBar.replyInput;
        quick_replay = quickReplyBottomBar.quick_replay;
        btn_send_quick_reply = quickReplyBottomBar.replyButton;
        // Send starts disabled, and the watcher below enables it only while the input holds text.
        btn_send_quick_reply.setEnabled(false);
        et_quick_reply.setOnEditorActionListener(this);

        et_quick_reply.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                btn_send_quick_reply.setEnabled(!TextUtils.isEmpty(s));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Gaining focus refreshes the To and Cc recipients from the real account (getAccount(true)
        // may toast when there is none) and raises the keyboard. Losing focus with text left
        // counts a statistics event. Either way the bar toggles its cover layer, and tapping that
        // layer clears the focus again.
        et_quick_reply.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (quickReplyBottomBar != null) {
                    if (hasFocus) {
                        Account realAccount = getAccount(true);
                        quickReplyBottomBar.updateRecipients(mMessage, realAccount);
                        KeyboardUtil.showSoftInput(et_quick_reply);
                    } else if (!TextUtils.isEmpty(((TextView)v).getText())){
                        KsoStatProxy.getInstance().onEventHappened(new PageClickEvent("body", "inbody"));
                    }

                    quickReplyBottomBar.onQuickReplyLayerVisible(hasFocus, mQuickReplyLayer);
                }
            }
        });

        initQuickReplyOpen();
        // Counts this pane in an application-wide counter; onDestroyView decrements it, so the two
        // calls must stay paired.
        EmailApplication.fragmentInAttachmentCount++;
        initRedownMessageView();

        mEncryptTipsView = mRootView.findViewById(R.id.message_encrypt_tips_view);

        return mRootView;
    }

    /**
     * Applies only in dark mode, and only after onCreateView has inflated the root.
     */
    public void setMessageHeaderDarkModeBg() {
        if (Utils.isDarkMode() && mRootView != null) {
            View conversationViewRelative = mRootView.findViewById(R.id.conversation_view_relative);
            conversationViewRelative.setBackgroundColor(mContext.getResources().getColor(R.color.black));
        }
    }

    /**
     * Requires onCreateView to have run.
     */
    public void showRemoteSearchBodyPrompt(boolean isShow) {
        mRemoteSearchBodyPrompt.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Opens the full compose screen in the mode the bar currently selects; toComposeFragment
     * carries the typed text over. The statistics event fires only if text was typed.
     */
    private void replay() {
        if (quickReplyBottomBar.getReplyAllSelected()) {
            replyAll();
        } else {
            reply();
        }
        if (!TextUtils.isEmpty(et_quick_reply.getText()))
            KsoStatProxy.getInstance().onEventHappened(new PageClickEvent("body", "inbody"));
    }

    /**
     * The forward and reply buttons and the expand, To and Cc areas are wired only when the bar's
     * layout supplies mForwardTv. The reply-all toggle is always wired and refreshes the
     * recipients on each change.
     */
    private void initQuickReplyOpen() {
        if (quickReplyBottomBar.mForwardTv != null) {
            quickReplyBottomBar.mForwardTv.setOnClickListener(this);
            quickReplyBottomBar.mReplyAll.setOnClickListener(this);
            quickReplyBottomBar.mReply.setOnClickListener(this);
            quickReplyBottomBar.expandIcon.setOnClickListener(this);
            quickReplyBottomBar.toText.setOnClickListener(this);
            quickReplyBottomBar.ccText.setOnClickListener(this);
        }
        quickReplyBottomBar.setOnReplyAllSelectedListener((selected) -> {
            if (selected) {
                KingsoftAgent.onEventHappened("WPSMAIL_quick_reply_09");
            } else {
                KingsoftAgent.onEventHappened("WPSMAIL_quick_reply_08");
            }
            Account realAccount = getAccount(true);
            quickReplyBottomBar.updateRecipients(mMessage, realAccount);
        });

    }

    QuickReplyBottomBar quickReplyBottomBar;
    View quick_replay;

    /**
     * Long-pressing a link, a mail address or a phone number opens a menu, and long-pressing an
     * image opens it in a viewer. Returning false for anything else leaves the press to the web
     * view's default handling.
     */
    private void addLinksLongClickListener(final String realAccountEmail) {
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                WebView webView = (WebView) v;
                WebView.HitTestResult hitTest = webView.getHitTestResult();
                KsoStatProxy.getInstance().onEventHappened(new PageClickEvent("body", "lcbody"));
                int hitType = hitTest.getType();
                String url = hitTest.getExtra();
                // HitTestResult.getExtra holds the link target, address, number or image source,
                // depending on the type; an empty extra skips the menu.
                if (!TextUtils.isEmpty(url)
                        && (WebView.HitTestResult.SRC_ANCHOR_TYPE == hitType
                        || WebView.HitTestResult.EMAIL_TYPE == hitType
                        || WebView.HitTestResult.PHONE_TYPE == hitType)) {
                    showLongClickDialog(mContext, url, hitType, realAccountEmail);
                    return true;
                } else if (WebView.HitTestResult.IMAGE_TYPE == hitType) {
                    // The image source is mapped to a FileProvider uri so the receiving app can
                    // read it with the granted read permission.
                    Uri uri = Uri.parse(url);
                    uri = Utils.getFileProviderUriFromAbsolutePath(uri, mContext);

                    Intent share = new Intent(android.content.Intent.ACTION_VIEW);
                    share.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    share.setDataAndType(uri, "image/*");

                    Intent openIntent = share;
                    // Activities whose class name contains the marker string are collected and
                    // excluded from the chooser. When none are found a plain chooser is used, so
                    // both branches end in a chooser.
                    List<ComponentName> excludedComponents = new ArrayList<ComponentName>();
                    for (ResolveInfo resolved : mContext.getPackageManager().queryIntentActivities(openIntent, 0)) {
                        final String packageName = resolved.activityInfo.packageName;
                        final String name = resolved.activityInfo.name;
                        if (name.contains("ShareScreenToTimeLineUI")) {
                            excludedComponents.add(new ComponentName(packageName, name));
                        }
                    }
                    if (!excludedComponents.isEmpty()) {
                        Intent chooser = Intent.createChooser(openIntent, mContext.getResources().getText(R.string.sharing));
                        chooser.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, excludedComponents.toArray(new Parcelable[0]));
                        openIntent = chooser;
                    } else {
                        openIntent = Intent.createChooser(openIntent, mContext.getResources().getText(R.string.sharing));
                    }
                    // Any failure to start the chooser shows a dialog instead of crashing; the
                    // long press is consumed either way.
                    try {
                        mContext.startActivity(openIntent);
                    } catch (Exception e) {
                        new WpsAlertDialog.Builder(mContext)
                                .setMessage(R.string.no_img_application_found)
                                .setTitle(R.string.no_img_application_found_title)
                                .setPositiveButton(R.string.confirm, null).show();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * remoteAddress is realAccountEmail from onViewCreated, possibly empty, and it reaches only
     * the contact menu for mail addresses.
     */
    private void showLongClickDialog(final Context context, final String url, final int hitType, final String remoteAddress) {
        if (WebView.HitTestResult.SRC_ANCHOR_TYPE == hitType) {
            PhoneContactUtility.showOpenCopyMenu(context, url);
        } else if (WebView.HitTestResult.EMAIL_TYPE == hitType) {
            // One query handler is created lazily and reused; setOperation replaces the callback
            // of any earlier lookup before each new query starts.
            if (mQueryHandler == null) {
                mQueryHandler = new PhoneContactUtility.LookupUriQueryHandler(context.getContentResolver());
            }
            final Account account = getAccount(true);
            // Without a resolvable account nothing is shown, because getAccount(true) has already
            // shown its toast.
            if (account == null) return;
            String currentOwnerAccount = account.getEmailAddress().toLowerCase();
            mQueryHandler.setOperation(
                    uri -> PhoneContactUtility.showContactMenu(context, FolderSelectionDialog.toSdkAccount(account), uri, url, 0, remoteAddress));
            // Looks the address up in the contacts provider asynchronously; the operation set
            // above runs with the contact uri that was found. Token 1 and the null cookie are the
            // same for every query, so they do not tell queries apart.
            mQueryHandler.startQuery(
                    1,
                    null,
                    Uri.withAppendedPath(
                            ContactsContract.CommonDataKinds.Email.CONTENT_LOOKUP_URI,
                            Uri.encode(url)),
                    Utils.LOOKUP_PROJECTION,
                    null, null, null);
        } else {
            // The remaining hit type here is a phone number, looked up through the phone filter
            // uri instead.
            if (mQueryHandler == null) {
                mQueryHandler = new PhoneContactUtility.LookupUriQueryHandler(context.getContentResolver());
            }
            mQueryHandler.setOperation(
                    uri -> PhoneContactUtility.showContactOptions(context, uri, url));
            mQueryHandler.startQuery(
                    1,
                    null,
                    Uri.withAppendedPath(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI,
                            Uri.encode(url)),
                    Utils.LOOKUP_PROJECTION,
                    null, null, null);
        }
    }

    /**
     * The retry button hides the bar and the quick reply, then asks the fragment to download the
     * body again; for any other host type the click does nothing.
     */
    private void initRedownMessageView() {
        reDownLayout = (RelativeLayout) mRootView.findViewById(R.id.body_download_failed_view);
        Button downButton = (Button) reDownLayout.findViewById(R.id.re_download_message_button);
        downButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFragment instanceof SecureConversationViewFragment) {
                    setRedownMessageVisibility(false);
                    setQuickReplyBottomBarVisibility(false);
                    ((SecureConversationViewFragment) mFragment).startMessageBodyDownloadTask();
                }
            }
        });
    }

    public void setRedownMessageVisibility(boolean show) {
        // A loaded body always wins: with mMessage set and its row complete, the bar is hidden
        // whatever the caller asked. The quick-reply bar is shown exactly when the download bar is
        // not.
        show = (mMessage != null && isBodyLoaded()) ? false : show;
        if (reDownLayout != null)
            reDownLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        setQuickReplyBottomBarVisibility(!show);
    }

    /**
     * Showing the bar also resets its buttons through initQuickButtonMode.
     */
    public void setQuickReplyBottomBarVisibility(boolean isShow) {
        if (quickReplyBottomBar != null) {
            quickReplyBottomBar.setVisibility(isShow ? View.VISIBLE : View.GONE);
            if (isShow) {
                initQuickButtonMode();
            }
        }
    }

    /**
     * Must run after onCreateView and before renderMessage, because it creates the date formatter
     * and both view models that rendering and the actions use. The conversation view model is
     * scoped to the fragment, while ConversationViewMode is scoped to the activity and shared with
     * its other fragments.
     */
    public void onViewCreated() {
        mDateBuilder = new FormattedDateBuilder(mFragment.getThemedContext());

        mCallbacks.setupConversationHeaderView(mConversationHeaderView);

        mMessageHeaderView.setAddressMap(mCallbacks.getAddressCache());
        mMessageHeaderView.setCallbacks(this);
        mMessageHeaderView.setViewOnlyMode(mCallbacks.isViewOnlyMode());
        Account message = null;
        // realAccountEmail comes from the fragment's conversation account uri. With no
        // conversation, no uri or a host that is not a SecureConversationViewFragment, it stays an
        // empty string, and the long-click menu then receives that.
        if(mFragment instanceof SecureConversationViewFragment){
            com.email.sdk.api.Conversation mConversation  = ((SecureConversationViewFragment) mFragment).getConversation();
            if(mConversation!=null && mConversation.getAccountUri()!=null){
                message = MailAppProvider.getAccountFromAccountUri(util.ToastUtils.toUri(mConversation.getAccountUri()));
                mMessageHeaderView.unbindMessage();
            }
        }
        mMessageFooterView.setFragment(mFragment);
        realAccountEmail = message == null ? "" : message.getEmailAddress();
        mConversationViewModel = new ViewModelProvider(mFragment).get(SecureConversationViewModel.class);
        mListViewMode = new ViewModelProvider(mFragment.requireActivity()).get(ConversationViewMode.class);
    }

    public void showLoadingProgress(){
        if(mProgressController!=null) mProgressController.showLoading(true);
    }
    /**
     * Undoes onCreateView and the constructor: it unregisters the inline receiver and nulls the
     * field, so a second call skips unregistering. It then drops the message, decrements the
     * attachment counter, hides and drops the progress controller and returns the web view;
     * ReleaseObjectUtil gets the controller last.
     */
    public void onDestroyView() {
        if (mInlineLoadedReceiver != null) {
            mContext.unregisterReceiver(mInlineLoadedReceiver);
            mInlineLoadedReceiver = null;
        }

        if (mFragment instanceof SecureConversationViewFragment) {
            mMessage = null;
        }
        if (mMessageHeaderView != null) {
            mMessageHeaderView.unbindMessage();
        }
        EmailApplication.fragmentInAttachmentCount --;
        // Must come before the progress controller is dropped on the next line, or the loading
        // view would stay visible.
        dismissLoadingStatus();
        mProgressController = null;
        releaseWebView();
        ReleaseObjectUtil.onDestroyView(this, false);
    }

    public void onDestroy(){
        mMessage = null;
    }

    public void hideMessageInviteView() {
        mMessageInviteView.unbind();
    }

    /**
     * Moves focus to the next view below the input. If such a view exists but refuses focus, the
     * action is consumed by returning true. If focus moved or there is no next view, returning
     * false lets the editor's default IME handling run.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        final View forward = v.focusSearch(View.FOCUS_DOWN);
        if (forward != null && !forward.requestFocus(View.FOCUS_DOWN)) {
            return true;
        }

        return false;
    }

    /**
     * One dispatcher for the views registered with this controller; ids that are not listed fall
     * through and do nothing.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.quick_reply_to_text:
            case R.id.quick_reply_cc_text:
            case R.id.quick_reply_icon_expand:
                // Only the expand icon counts a page-view event; all three then open the full
                // compose screen.
                if (view.getId() == R.id.quick_reply_icon_expand) {
                    KsoStatProxy.getInstance().onEventHappened(new PageViewEvent("body", "expand"));
                }
                replay();
                break;
            case R.id.bottom_btn_forward:
                forward();
                quickReplyBottomBar.replyInput.setText("");
                break;
            case R.id.bottom_btn_reply:
                bottomReply(false);
                break;
            case R.id.bottom_btn_reply_all:
                bottomReply(true);
                break;
            case R.id.conversation_quick_reply_cover_layout:
                KingsoftAgent.onEventHappened("WPSMAIL_quick_reply_0b");
                et_quick_reply.clearFocus();
                break;
            // Tapping the info message opens the view-only page for the current message.
            case R.id.message_info:
                toConversationViewOnlyFragment(mMessage.uri);
                break;
        }
    }

    /**
     * Reveals the quick-reply area, selects reply or reply-all, then focuses the input, which
     * makes the focus listener load the recipients and show the keyboard.
     */
    private void bottomReply(boolean isReplyAll) {
        if (isReplyAll) {
            KsoStatProxy.getInstance().onEventHappened(new PageClickEvent("body", "reall"));
        } else {
            KsoStatProxy.getInstance().onEventHappened(new PageClickEvent("body", "reply"));
        }
        quick_replay.setVisibility(View.VISIBLE);
        quickReplyBottomBar.setReplyAllSelected(isReplyAll);
        et_quick_reply.requestFocus();
    }
    /**
     * The account the pane was opened under, possibly the special-id account that getAccount
     * resolves per message; set by setAccount and onAccountChanged.
     */
    private Account mAccount;

    /**
     * The first account received also gives the web view client the address of the conversation's
     * own account, when a message is shown and that account differs. Later changes only swap the
     * account.
     */
    public void onAccountChanged(Account account) {
        if (mAccount == null) {
            mAccount = account;
            mWebViewClient.setAccount(FolderSelectionDialog.toSdkAccount(account));
            if (mMessage != null) {
                mWebViewClient.setAccountEmail(getAccountByConversation(mContext, mAccount, mMessage.getConversation()));
            }
        } else {
            mAccount = account;
            mWebViewClient.setAccount(FolderSelectionDialog.toSdkAccount(account));
        }
    }

    /**
     * Returns the account-manager name of the account that owns the conversation. It returns null
     * when there is no conversation, when its account uri does not end in a number, or when the
     * conversation already belongs to the given account. Example: with account key 3 and a
     * conversation uri ending in 5, it returns the name of the non-virtual account with key 5; a
     * uri ending in 3 gives null.
     */
    private String getAccountByConversation(Context context, Account account,Conversation conversation) {
        if (conversation == null) {
            return null;
        }
        long accountId;
        try {
            accountId = Long.parseLong(conversation.accountUri.getLastPathSegment());
        }catch (Exception e){
            LogUtils.w(LogUtils.TAG,e,"Get account by conversation exception");
            return null;
        }
        if(account.accountKey() == accountId){
            return null;
        }
        Account[] accounts = AccountUtils.getAccounts(context);
        for(Account candidate : accounts){
            // Virtual accounts are skipped, so a key that matches only a virtual account yields
            // null.
            if(candidate.isVirtualAccount()){
                continue;
            }
            if(candidate.accountKey() == accountId){
                return candidate.getAccountManagerAccount().name;
            }
        }
        return null;
    }

    /**
     * Hiding the pane returns the web view; the next renderMessage acquires another one and,
     * because that one is new, forces a full reload.
     */
    public void onUserUserVisibleHint(boolean isVisibleToUser) {
        if (!isVisibleToUser) {
            releaseWebView();
        }
    }

    /**
     * An inline image has been clicked.
     *
     * @param key used to find the attachment
     */
    private void onInlineImageClick(String key, String contentUri) {
        // Called from page script with the image key (a url or a content id) and the page's
        // content uri. A missing record is only logged. A record whose file is gone is downloaded
        // again. Otherwise the key is recorded on the body and the file is opened.
        if (TextUtils.isEmpty(key)) {
            LogUtils.w(JS_TAG, "An invalid inline image!");
            return;
        }
        com.email.sdk.provider.EmailContent.Attachment2 sdkAttachment;
        // A lookup that fails with IOException is treated like a missing record.
        try {
            sdkAttachment = mConversationViewModel.queryAttachmentForUrlOrCid(key, contentUri, mMessage.id);
        } catch (java.io.IOException e) {
            sdkAttachment = null;
        }
        EmailContent.Attachment att = sdkAttachment == null ? null
                : EmailContent.Attachment.restoreAttachmentWithId(mContext, sdkAttachment.getId());
        if (att == null) {
            LogUtils.w(JS_TAG, "The inline image is missing!");
            return;
        } else if (!AttachmentUtils.attachmentExists(mContext, Uri.parse(att.getContentUri()))) {
            downloadDeletedInline(att);
            return;
        }
        mConversationViewModel.updateBodyContentId(key, sdkAttachment);
        showAttachment(att);
    }

    /**
     * Checks again that a content uri exists and that its file is present. When no app can open
     * the file, a dialog is shown instead of an exception.
     */
    private void showAttachment(EmailContent.Attachment att) {
        if (att == null) {
            LogUtils.w(JS_TAG, "The attachment is invalid!");
            return;
        }
        if (att.getContentUri() == null
                || !AttachmentUtils.attachmentExists(mContext, Uri.parse(att.getContentUri()))) {
            LogUtils.w(JS_TAG, att.getContentUri() + " is missing!");
            return;
        }

        try {
            AttachmentUtils.showAttachment(mContext, att);
        } catch (ActivityNotFoundException e) {
            new WpsAlertDialog.Builder(mContext)
                    .setMessage(R.string.no_application_found)
                    .setTitle(R.string.no_application_found_title)
                    .setPositiveButton(R.string.confirm, null).show();
        }
    }

    /**
     * The inline image is downloading or to download.
     */
    private void downloadDeletedInline(EmailContent.Attachment att) {
        final int state = att.mUiState;
        // 2: the attachment is being downloaded
        if (state == Attachment.STATE_DOWNLOADING) {
            LogUtils.d(JS_TAG, "downloading: " + att.mContentId);
            return;
        }
        // Otherwise the user is told the picture was deleted, and the view model downloads it
        // again for the SDK message.
        Utility.showToast(R.string.inline_picture_deleted);
        mConversationViewModel.downloadDeletedInline(
                com.email.sdk.provider.EmailContent.Attachment2.Companion.restoreWithId(att.mId), mSdkMessage);
    }

    /**
     * The bridge calls this off the UI thread, so the client call is posted to the root view; if
     * the web view was released in the meantime, the height is dropped.
     */
    private void onDOMHeightAvailable(final float height, final float heightInPx) {
        mRootView.post(() -> {
            if (mWebView != null) {
                // Casts the web view's current client; initWebView always installs mWebViewClient,
                // which is a SecureConversationWebViewClient.
                SecureConversationWebViewClient webClient = (SecureConversationWebViewClient) mWebView.getWebViewClient();
                webClient.onDomHeightAvailable(mWebView, height, heightInPx);
            }
        });
    }

    /**
     * Brings the header's show-pictures state in line with mBlockNetworkImage on the host's UI
     * handler; without a handler nothing happens.
     */
    private void updateRemoteImage() {
        Handler ui = mCallbacks.getHandler();
        if (ui != null) {
            ui.post(new Runnable() {
                @Override
                public void run() {
                    if (mMessageHeaderView != null) {
                        mMessageHeaderView.setShowAllPictures(!mBlockNetworkImage);
                    }
                }
            });
        }
    }

    /**
     * JavaScript interface to be injected in the mWebView
     */
    private static class JavascriptInterfaceForMail {
        /**
         * A weak reference, so the bridge object left on a pooled web view does not keep the
         * controller reachable; each method returns quietly once the controller is gone.
         */
        private final WeakReference<SecureConversationViewController> reference;

        public JavascriptInterfaceForMail(SecureConversationViewController controller) {
            reference = new WeakReference<SecureConversationViewController>(controller);
        }

        @JavascriptInterface
        public void setNight() {
            SecureConversationViewController controller = reference.get();
            if (controller != null) {
                controller.setLightMode(false);
            }
        }

        @JavascriptInterface
        public void setLight() {
            SecureConversationViewController controller = reference.get();
            if (controller != null) {
                controller.setLightMode(true);
            }
        }

        @JavascriptInterface
        public void updateRemoteImage() {
            SecureConversationViewController controller = reference.get();
            if (controller != null) {
                controller.updateRemoteImage();
            }
        }

        @JavascriptInterface
        public void onDOMHeightAvailable(final float height, final float heightInPX) {
            SecureConversationViewController controller = reference.get();
            if (controller != null) {
                controller.onDOMHeightAvailable(height, heightInPX);
            }
        }

        /**
         * Page script reports a tap on an inline image with its key and content uri.
         */
        @JavascriptInterface
        public void onClick(String key, String contentUri) {
            SecureConversationViewController controller = reference.get();
            if (controller != null) {
                controller.onInlineImageClick(key, contentUri);
            }
        }
    }

    /**
     * Page script picks light or night mode; on the UI handler, the container behind the
     * transparent web view turns white or black. The call is ignored before onCreateView or
     * without a handler.
     */
    private void setLightMode(final boolean isLight) {
        Handler ui = mCallbacks.getHandler();
        if (ui != null) {
            ui.post(new Runnable() {
                @Override
                public void run() {
                    if (webViewContainer == null)
                        return;
                    if (isLight) {
                        webViewContainer.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                    } else {
                        webViewContainer.setBackgroundColor(mContext.getResources().getColor(R.color.black));
                    }
                }
            });
        }
    }

    /**
     * Navigates the right-hand NavController to the view-only page, passing the message uri under
     * the key url; the host must be a BaseFragment.
     */
    private void toConversationViewOnlyFragment(Uri eamlFileUri) {
        Bundle mBundle = new Bundle();
        mBundle.putParcelable("url", eamlFileUri);
        ((BaseFragment) mFragment).getRightNavController().navigate(R.id.conversationViewOnlyFragment, mBundle);
    }

    /**
     * Render the current state of the message in the webview. This can be
     * called multiple times.
     */
    public void renderMessage(ConversationMessage message, String html, boolean remoteContent, boolean forceLoad) {
        // Reloads the page only when needed: a different message, a changed content hash,
        // forceLoad, or a newly acquired web view. Example: with the same id and hash, forceLoad
        // false and an existing web view, forceReload stays false, so the page and header stay and
        // only the footer, card, quick-reply and picture steps run again. mSdkMessage must be set
        // first; the SDK overload does this.
        boolean forceReload = isNeedRenderMessage(message) || forceLoad;
        if (mWebView == null) {
            initWebView();
            forceReload = true;
        }

        // Stores the message date in preferences; forceReload has already been decided above.
        MailPrefs.get(mContext).setRelayMessageTimestamp(message.dateMillis);
        //Reset error tag
        mWebView.setTag(ERROR_TAG);
        //Set message
        mMessage = message;
        // Same threshold as isLargeBody: very large bodies get a white container whatever the
        // dark-mode background.
        if (mSdkMessage.getBodyLength() >= 2100000) {
            webViewContainer.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        }
        if (isLargeBody()) {
            // For large bodies, the given html is replaced by one built at the view width in
            // density-independent pixels. That width comes from ToastUtils.getViewWidth when it is
            // positive, otherwise from the root's measured width. Example: 1080 px at density 2.75
            // gives 392.
            viewAllBody.setOnClickListener(v -> toConversationViewOnlyFragment(message.uri));
            html = util.ToastUtils.buildMessageBody(mSdkMessage, false, util.ToastUtils.getViewWidth(mContext) > 0 ? (int) (util.ToastUtils.getViewWidth(mContext) / mRootView.getContext().getResources().getDisplayMetrics().density) : (int) (mRootView.getMeasuredWidth() / mRootView.getContext().getResources().getDisplayMetrics().density));
        }
        // needShowTips turns false only for an S/MIME-encrypted message whose body is not complete
        // while the download bar is hidden. The encrypt tip then replaces the page, no html is
        // loaded, and the loading view is dismissed below.
        boolean needShowTips = true;
        //当为正文为加密邮件时，未下载的取件隐藏正文，下载成功后显示完整正文
        if (mSdkMessage.isSmimeEncrypted()) {
            if (isBodyLoaded()) {
                mEncryptTipsView.setVisibility(View.GONE);
            } else {
                if (reDownLayout != null && reDownLayout.getVisibility() != View.VISIBLE) {
                    mEncryptTipsView.setVisibility(View.VISIBLE);
                    needShowTips = false;
                }
            }
        }

        // Without html from the caller, the raw SDK body is used, and this case is counted as a
        // statistics event.
        if (html == null) {
            KingsoftAgent.onEventHappened("WPSMAIL_CON_19");
            html = mSdkMessage.getBody();
        }
        final boolean hasInvitation = mSdkMessage.isEventInvite();
        // The image-blocking setting is applied on every render, not only on reload.
        mWebView.getSettings().setBlockNetworkImage(mBlockNetworkImage);
        if (forceReload) {
            // On reload, the page is loaded when the body is complete or remote content was
            // supplied, and a complete local body also hides the download bar. The flag from
            // setIsQQEas loads the page regardless of the body's state.
            if (isBodyLoaded() || remoteContent) {
                if (!remoteContent) {
                    this.setRedownMessageVisibility(false);
                }
                if (needShowTips) {
                    mWebView.loadDataWithBaseURL(mCallbacks.getBaseUri(), html, "text/html", "utf-8", null);
                }
            }
            if (getIsQQEas()) {
                if (needShowTips) {
                    mWebView.loadDataWithBaseURL(mCallbacks.getBaseUri(), html, "text/html", "utf-8", null);
                }
            }
        }
        // A new web view, from the first render or after releaseWebView or loadError, is attached
        // at the top of the container here.
        if (mWebView.getParent() == null) {
            webViewContainer.addView(mWebView, 0);
        }

        // The loading view is hidden at once for an invitation, or when the encrypt tip stands in
        // for the page; otherwise it waits for stopLoading or loadError.
        if (hasInvitation || !needShowTips) {
            dismissLoadingStatus();
        }

        if (mSdkMessage.isSpam()) {
            mMessageTipsView.setVisibility(View.VISIBLE);
        }

        // The header item wraps the SDK row. It is rebound only on reload, after the header has
        // received the resolved real account.
        MessageHeaderItem messageHeaderItem = new MessageHeaderItem(mDateBuilder, mSdkMessage, true, messageHeadCanClick());
        final Account realAccount = getAccount(true);
        if (forceReload) {
            mMessageHeaderView.unbindMessage();
            mMessageHeaderView.setRealAccount(FolderSelectionDialog.toSdkAccount(realAccount));
            mMessageHeaderView.bindConversationMessage(messageHeaderItem);
            // The certificate LiveData is observed once, with the fragment as owner; if something
            // already observes it, its current value is applied directly instead of adding another
            // observer.
            LiveData<CertificateRecord> data = mConversationViewModel.getConversationCertificate(mMessage.serverId, mMessage.id);
            if (data != null) {
                if (!data.hasObservers()) {
                    data.observe(mFragment, this::ConversationCertificateChanged);
                } else {
                    ConversationCertificateChanged(data.getValue());
                }
            }
        }


        // The invitation card is bound only for an invitation whose body is complete; isOwn is
        // true when the message's mailbox is the sent folder or the outbox. Opening the calendar
        // stores the account key in the activity-scoped saved state under account_id_flag before
        // navigating.
        if (mSdkMessage.isEventInvite() && isBodyLoaded()) {
            Folder folder = com.velberia.email.mail.attachment.utils.AttachmentUtils.getFolder(EmailApplication.getInstance().getApplicationContext(), mMessage.mailbox);
            boolean isOwn = folder != null && (folder.isSent() || folder.isOutbox());
            mMessageInviteView.bind(
                mMessage,
                mAccount,
                isOwn,
                new MessageInviteView.CallBack() {
                    @Override
                    public void onOpenCalendar() {
                        ViewModelProvider viewModelProvider = new ViewModelProvider(mFragment.requireActivity());
                        ApplicationViewModel applicationViewModel = viewModelProvider.get(ApplicationViewModel.class);
                        SavedStateHandle savedStateHandle = applicationViewModel.getSavedStateHandle();
                        savedStateHandle.set("account_id_flag", mAccount.getAccountKey());
                        ((BaseFragment) mFragment).getRightNavController().navigate(R.id.accountReceiveSettingFragment);
                    }
                }
            );
            // Showing an invitation also submits a read action.
            markRead(true);
        }


        // The footer with the attachment list shows only for messages with attachments, together
        // with the security tip when the account's attachment-security preference is on.
        if (mMessage.hasAttachments) {
            mMessageFooterView.setVisibility(View.VISIBLE);
            mMessageFooterView.bindMessage(messageHeaderItem, false, FolderSelectionDialog.toSdkAccount(mAccount));
            if (AccountPreferences.get(mContext, mAccount.getEmailAddress()).getAttachmentSecurity()) {
                mMessageFooterView.setTipsView(mAttachmentSecurityTipsView);
            }
        } else {
            mMessageFooterView.setVisibility(View.GONE);
        }

        //Add card info view
        new MessageCardInfoController(messageCardInfoView).bind(mMessage, mFragment);

        // The send listener is set again on each render, replacing the previous one. With the
        // confirm-send preference on, the reply is sent only from the dialog's positive button.
        btn_send_quick_reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (quickReplyBottomBar.getReplyAllSelected()) {
                    KingsoftAgent.onEventHappened("WPSMAIL_CON_0F");
                } else {
                    KingsoftAgent.onEventHappened("WPSMAIL_quick_reply_0a");
                }
                KsoStatProxy.getInstance().onEventHappened(new PageClickEvent("body", "inbody"));
                KsoStatProxy.getInstance().onEventHappened(new PageClickEvent("body", "sent", EventId.emptyString));

                Preferences prefs = Preferences.getPreferences(mContext);
                if (prefs.getConfirmSend()) {
                    WpsAlertDialog.Builder builder = new WpsAlertDialog.Builder(mContext);
                    builder.setTitle(R.string.confirm_send_title)
                            .setNegativeButton(R.string.cancel, null)
                            .setPositiveButton(com.market.sdk.R.string.send, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    quickReplyMail();
                                }
                            }).create().show();
                } else {
                    quickReplyMail();
                }
            }
        });

        // updateReplyAllVisibility decides from the resolved account and the message whether
        // reply-all is offered.
        if (realAccount != null) {
            quickReplyBottomBar.updateReplyAllVisibility(realAccount, mMessage);
        }

        // Auto-loading inline pictures needs a complete, non-empty html body. It then runs on
        // Wi-Fi, or on any network when the account's body load type equals 4, which is also the
        // value used when no real account resolves.
        if (isBodyLoaded()
                && mMessage.bodyHtml != null && mMessage.bodyHtml.length() > 0) {
            int loadType = realAccount == null ?
                    4 : AccountPreferences.get(mContext,
                            realAccount.getEmailAddress()).getRealBodyLoadType(4);
            boolean isWifi = NetworkUtils.isWifiAvailable();
            if (isWifi || loadType == 4) { // wifi环境下，自动载邮件正文图片
                StringBuffer sb = new StringBuffer(mMessage.bodyHtml);
                onLoadPictures(mMessage.id, sb);
            }
        }
    }

    /**
     * Observer target for the certificate LiveData; it forwards each record to the header.
     */
    public void ConversationCertificateChanged(CertificateRecord certificate){
        mMessageHeaderView.setConversationCertificate(certificate);
    }

    /**
     * Stores 1 for reply-all or 0 for reply as the quick-reply type, hands the input to
     * ComposeMailUtils.createQuickReplyMessage, then clears the input and removes its focus.
     * Nothing happens without a bar or a resolvable account.
     */
    private void quickReplyMail() {
        Account account = getAccount(true);
        if (quickReplyBottomBar == null || account == null) return;
        boolean replyAll = quickReplyBottomBar.getReplyAllSelected();
        final int quick_type = replyAll ? 1 : 0;
        MailPrefs.get(mContext).setQuickReplyType(quick_type);
        ComposeMailUtils.createQuickReplyMessage(mContext, false, et_quick_reply, account, mMessage);
        clearQuickReplyEditText();
    }

    public ConversationMessage getMessage() {
        return mMessage;
    }

    public ConversationViewHeader getConversationHeaderView() {
        return mConversationHeaderView;
    }

    public FragmentManager getFragmentManager() {
        return this.mFragment.getChildFragmentManager();
    }

    /**
     * Does nothing after onDestroyView has dropped the progress controller.
     */
    public void dismissLoadingStatus() {

        if (mProgressController != null) {
            mProgressController.hide();
        }
    }

    public void showTips(boolean bShow) {
        if (messageView != null) {
            messageView.setMessage(mContext.getString(R.string.conversation_message_info));
            messageView.setVisibility(bShow ? View.VISIBLE : View.GONE);
        }
    }

    public void setSubject(String subject) {
        mConversationHeaderView.setSubject(subject);
    }

    /**
     * Re-applies the current image-blocking flag to the web view; the tapped message is not read.
     */
    @Override
    public void onHeaderTapped(final com.email.sdk.mail.providers.Message message) {
        if (mWebView != null) {
            mWebView.getSettings().setBlockNetworkImage(mBlockNetworkImage);
        }
    }

    /**
     * Unblocks network images in the open message.
     */
    @Override
    public void onPicturesShown() {
        // Only the first call after blocking does anything: it clears the flag, unblocks images on
        // the web view and requests a new layout.
        if (mBlockNetworkImage) {
            mBlockNetworkImage = false;
            if (mWebView != null) {
                mWebView.getSettings().setBlockNetworkImage(mBlockNetworkImage);
                mWebView.forceLayout();
            }
        }
    }

    /**
     * Runs only when the html still has unloaded inline images and an activity is attached.
     * Without storage write permission it asks for it, routes the result through
     * mPermissionCallback when the activity is a HomeActivity, and returns; the callback then
     * starts the download for the current message.
     */
    @Override
    public void onLoadPictures(Long id, StringBuffer sb) {
        Activity activity = getActivity();
        if (AttachmentUtils.hasUnloadedInlineImage(sb) && activity != null) {
            String[] permissons = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (!PermissionUtil.grantedPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if (activity instanceof HomeActivity) {
                    ((HomeActivity) activity).setPermissionCallback(mPermissionCallback);
                }
                ActivityCompat.requestPermissions(activity, PermissionUtil.getPermissionWithDes(permissons, mContext), PermissionUtil.PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE);
                return;
            }
            startDownloadInlineImage(id);
        }
    }

    /**
     * Without a network a dialog is shown; otherwise the inline download for the message id runs
     * on the network executor, off the UI thread.
     */
    private void startDownloadInlineImage(Long id) {
        if (mContext == null) return;
        if (!NetworkUtils.isNetworkAvailable()) {
            AttachmentDialogFragment.showNetworkDialog(getFragmentManager());
            return;
        }
        com.velberia.mail.utils.AsyncExecutors.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                AttachmentDataPoolHandler client = new AttachmentDataPoolHandler();
                client.downloadInline(mContext, String.valueOf(id));
            }
        });
    }

    /**
     * Created lazily by showLongClickDialog and shared by its mail and phone lookups.
     */
    private PhoneContactUtility.LookupUriQueryHandler mQueryHandler;

    /**
     * Only stores the account; unlike onAccountChanged, it does not update the web view client.
     */
    public void setAccount(Account currentAccount) {
        mAccount = currentAccount;
    }

    /**
     * Returns mAccount unless the last segment of its uri equals the constant below; in that case
     * it looks up the account that the shown message belongs to. It returns null when there is no
     * account or uri, or when the lookup finds nothing or throws, with a toast when showTips is
     * set and the host is a SecureConversationViewFragment. Example: a uri ending in 5 returns
     * mAccount unchanged.
     */
    private Account getAccount(boolean showTips) {
        if (mAccount == null || mAccount.uri == null) {
            showEmptyAccountTip(showTips);
            return null;
        }
        Account account = mAccount;
        int accountId = Long.valueOf(mAccount.uri.getLastPathSegment()).compareTo(268435456L);
        // Special account id: use the account the message belongs to
        if (accountId == 0) {
            try {
                account = MailAppProvider.getInstance().getAccountFromAccountUri(mMessage.accountUri);
                if (account == null) {
                    showEmptyAccountTip(showTips);
                    return null;
                }
            } catch (Exception e) {
                showEmptyAccountTip(showTips);
                return null;
            }
        }
        return account;
    }

    private void showEmptyAccountTip(boolean showTips) {
        if (showTips && mFragment instanceof SecureConversationViewFragment) {
            Utility.showToast(R.string.empty_account_tip,Toast.LENGTH_SHORT);
        }
    }

    // mode: 0 reply, 1 reply all, 2 forward
    private void toComposeFragment(int mode) {
        // 关闭软键盘
        KeyboardUtil.hideSoftInput(getActivity());
        // The keyboard is hidden first, and the navigation is then posted to the expand icon's
        // queue, so it runs on a later pass of the UI thread.
        quickReplyBottomBar.expandIcon.post(() -> {

            Account realAccount = getAccount(true);
            if (realAccount == null || mContext == null) return;
            ComposeDirectionsBuilder builder = null;
            if (mode == 2) {
                builder = ComposeDirectionsBuilder.forward();
            } else if (mode == 0) {
                builder = ComposeDirectionsBuilder.replay();
            } else if (mode == 1) {
                builder = ComposeDirectionsBuilder.replayAll();
            }

            // An unknown mode, or a message cleared in the meantime, ends here without touching
            // the input.
            if (builder == null || mMessage == null) {
                return;
            }
            // Text typed in the quick reply becomes the body of the compose screen.
            Editable editable = et_quick_reply.getEditableText();
            String editStr = editable.toString();
            builder.setMessage(mMessage.id).setAccount(realAccount).setBody(editStr);
            NavController navController = Navigation.findNavController(getActivity(), R.id.nav_host_fragment);
            // Navigation happens only when isPadOrJ18 holds and the current destination is the
            // main fragment, or on a PHONE platform from the secure detail destination. In every
            // other case nothing navigates, but the input is still cleared.
            if (mFragment instanceof BaseFragment) {
                PlatformType platformType = ((BaseFragment) mFragment).getPlatform().getPlatformType();
                final NavDestination mCurrentdestiantion = navController.getCurrentDestination();
                if (mCurrentdestiantion == null) {
                    return;
                }
                if (((BaseFragment) mFragment).isPadOrJ18() && mCurrentdestiantion.getId() == R.id.mainfragment) {
                    navController.navigate(builder.buildMailDirections(), NavigationUtils.getRightNavOptions().build());
                } else if (platformType == PlatformType.PHONE
                        && mCurrentdestiantion.getId() == R.id.secureConversationDetailFragment) {
                    navController.navigate(builder.buildMailDirections(), NavigationUtils.getRightNavOptions().build());
                }
            }
            clearQuickReplyEditText();

        });
    }

    private void clearQuickReplyEditText() {
        et_quick_reply.setText("");
        et_quick_reply.clearFocus();
    }

    /**
     * Counts a statistics event, plus extra ones when the message has attachments or its
     * conversation's messageType is 1 or 2, then opens compose in mode 1.
     */
    public void replyAll() {
        if(mMessage == null){
            return;
        }
        KingsoftAgent.onEventHappened("WPSMAIL_CON_04");
        if (mMessage.hasAttachments) KingsoftAgent.onEventHappened("WPSMAIL_CON_3C");
        if (mMessage.getConversation().messageType == 1 || mMessage.getConversation().messageType == 2)
            KingsoftAgent.onEventHappened("WPSMAIL_CON_3D");
        toComposeFragment(1);
    }

    /**
     * Shows a folder picker for the shown conversation. The chosen folder gets a MoveAction and a
     * toast naming it, and with needback the page also closes. The host must be a
     * SecureConversationViewFragment.
     */
    public void moveTo(final boolean needback) {
        if(mMessage == null){
            return;
        }
        KingsoftAgent.onEventHappened("WPSMAIL_CON_07");
        final SecureConversationViewFragment fragment = (SecureConversationViewFragment) mFragment;
        if (!fragment.isAdded()) {
            return;
        }
        final Conversation conv = mMessage.getConversation();
        String para = "body";
        // The same single-item collection is used for the dialog and for the action.
        final Collection<Conversation> targets = Conversation.listOf(conv);
        dialog = FolderSelectionDialog.getInstance(fragment.getActivity(), getAccount(true), targets, true,
                fragment.getFolder() == null ? null : com.velberia.email.mail.attachment.utils.AttachmentUtils.getFolder(fragment.getActivity(), fragment.getFolder().getId()), para);
        if (dialog != null) {
            dialog.setOnFolderSelectListener(new FolderSelectionDialog.OnFolderSelectListener() {
                @Override
                public void onFolderSelected(Folder destination) {
                    final MoveAction moveAction = new MoveAction(targets, destination);
                    submitAction(moveAction);
                    final Context context = EmailApplication.getInstance().getApplicationContext();
                    if(context != null){
                        Utility.showToast(context.getString(R.string.conversation_folder_moved, destination.name));
                    }
                    if (needback) {
                        ((BaseFragment) mFragment).popBackStack();
                    }
                }

                @Override
                public void onCanceled() {
                }
            });
            dialog.show();
        }
    }

    FolderSelectionDialog dialog;

    /**
     * Dismisses the folder picker only if one was created and is still showing.
     */
    public void dimissDialog() {
        if (dialog != null && dialog.dialog != null && dialog.dialog.isShowing())
            dialog.dialog.dismiss();
    }

    /**
     * Follows the same statistics pattern as replyAll with its own event ids, then opens compose
     * in mode 0.
     */
    public void reply() {
        if(mMessage == null){
            return;
        }
        KingsoftAgent.onEventHappened("WPSMAIL_CON_05");
        if (mMessage.hasAttachments) KingsoftAgent.onEventHappened("WPSMAIL_CON_3A");
        if (mMessage.getConversation().messageType == 1 || mMessage.getConversation().messageType == 2)
            KingsoftAgent.onEventHappened("WPSMAIL_CON_3B");
        toComposeFragment(0);
    }

    /**
     * Follows the same statistics pattern with its own event ids, then opens compose in mode 2.
     */
    public void forward() {
        if(mMessage == null){
            return;
        }
        KingsoftAgent.onEventHappened("WPSMAIL_CON_06");
        if (mMessage.hasAttachments) KingsoftAgent.onEventHappened("WPSMAIL_CON_38");
        if (mMessage.getConversation().messageType == 1 || mMessage.getConversation().messageType == 2)
            KingsoftAgent.onEventHappened("WPSMAIL_CON_39");
        toComposeFragment(2);
    }

    /**
     * Submits through the activity-scoped view mode and observes the response LiveData for the
     * view's lifetime. Responses for other actions are ignored, and the observer removes itself at
     * the first response whose request equals this action.
     */
    private void submitAction(Action action) {
        final LiveData<ActionResponse> liveData = mListViewMode.submitAction(action);
        liveData.observe(this.mFragment.getViewLifecycleOwner(),
                new Observer<ActionResponse>() {
                    @Override
                    public void onChanged(ActionResponse actionResponse) {
                        if (actionResponse.request.equals(action)) {
                            LogUtils.d(LOG_TAG, "response %s", actionResponse);
                            liveData.removeObserver(this);
                        }
                    }
                });
    }

    public boolean hasReplyMessage() {
        if (et_quick_reply != null && !TextUtils.isEmpty(et_quick_reply.getText())) {
            return true;
        }
        return false;
    }

    /**
     * Hands the typed text to ComposeMailUtils.createQuickSaveReplyMessage, first storing 1 or 0
     * for reply-all or reply as quickReplyMail does, then clears the input.
     */
    public void saveReplyMessage() {
        Account account = getAccount(true);
        if(quickReplyBottomBar == null){
            return;
        }
        boolean replyAll = quickReplyBottomBar.getReplyAllSelected();
        final int quick_type = replyAll ? 1 : 0;
        MailPrefs.get(mContext).setQuickReplyType(quick_type);
        ComposeMailUtils.createQuickSaveReplyMessage(mContext, et_quick_reply, account, mMessage);
        clearQuickReplyEditText();
    }

    /**
     * Toggles the star: the action carries the inverse of the current flag, so starred false
     * submits true. With peek, the local conversation object is flipped too, so later reads of it
     * see the new value.
     */
    public void star(final Conversation target, boolean peek) {
        if (target == null) {
            LogUtils.w(LOG_TAG, "ignoring satr for conversation");
            return;
        }

        final boolean newValue = !target.starred;
        final ImmutableList<Conversation> targets = ImmutableList.of(target);

        // Submit the change to the conversation list.
        submitAction(new StarAction(targets, newValue));

        if (peek) {
            target.starred = newValue;
        }
    }

    /**
     * Marks the conversation/ message read/unread.
     * @return whether the change was submitted
     */
    public boolean markRead(boolean newValue) {
        // Returns false only when no message is shown; otherwise it submits the ReadAction and
        // returns true without waiting for the response.
        if (mMessage == null) {
            LogUtils.w(LOG_TAG, "ignoring markRead for mMessage=0");
            return false;
        }
        final ImmutableList<Conversation> targets = ImmutableList.of(mMessage.getConversation());
        // Submit the change to the conversation/ message list.
        final ReadAction readAction = new ReadAction(targets, newValue);
        submitAction(readAction);
        return true;
    }

    /**
     * A confirmation appears only when the delete-dialog preference is on, needback is false and
     * the message is not from the user. Its positive button deletes; its negative button deletes
     * and also passes the sender to handleSpam with notSpam false. Every other case deletes at
     * once.
     */
    public void delete(boolean needback) {
        Preferences preferences = Preferences.getPreferences(mContext.getApplicationContext());

        if (preferences.isOpenDeleteMessage() && !needback && !isFromMe()) {
            WpsAlertDialog.Builder builder = new WpsAlertDialog.Builder(mContext);
            builder.setTitle(R.string.delete_message_dialog_title);
            builder.setMessage(R.string.delete_message_dialog_content);
            builder.setPositiveButton(R.string.delete_message_dialog_right_button, (dialog, which) -> {
                        dialog.dismiss();
                        handleDeleteMessage(false);
                    }
            );
            builder.setNegativeButton(R.string.delete_message_dialog_left_button, (dialog, which) -> {
                        dialog.dismiss();
                        handleDeleteMessage(true);
                    }
            );
            builder.show();
        }else {
            handleDeleteMessage(false);
        }
    }

    /**
     * Submits a DeleteAction for the conversation and leaves the page. With needback set, the
     * sender first goes to handleSpam; if no account resolves, the method returns after the
     * delete, without leaving the page.
     */
    private void handleDeleteMessage(boolean needback) {
        if (mMessage == null) {
            LogUtils.w(LOG_TAG, "ignoring delete for conv");
            return;
        }
        final ImmutableList<Conversation> targets = ImmutableList.of(mMessage.getConversation());
        // Submit the change to the conversation list.
        submitAction(new DeleteAction(targets));
        if (needback) {
            Account account = getAccount(true);
            if (account == null) {
                return;
            }
            mConversationViewModel.handleSpam(mMessage.from, account.getEmailAddress(), false);
        }
        ((BaseFragment) mFragment).popBackStack();
    }

    /**
     * Printing works only from a SecureConversationViewFragment with a web view present.
     */
    public void print() {
        if (mFragment instanceof SecureConversationViewFragment) {
            SecureConversationViewFragment fragment = (SecureConversationViewFragment) mFragment;
            if (mWebView != null) {
                createWebPrintJob(fragment.getActivity(), mWebView);
            }
        }
    }

    /**
     * Only the dialog's OK button reports the message as spam.
     */
    public void spam() {
        WpsAlertDialog.Builder builder = new WpsAlertDialog.Builder(mContext);
        builder.setTitle(R.string.conversation_report_spam)
                .setMessage(R.string.conversation_spam_dig_msg)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        reportSpam(false);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Spam reporting is offered only for messages the user did not send.
     */
    public boolean supportSpam() {
        return !isFromMe();
    }

    /**
     * Upper length bound, in characters, for PDF export; either the html body or the plain body
     * must stay below it.
     */
    public static final int MAIL_TO_PDF_MAX_SIZE = 100000;
    private WpsProgressDialog mPdfProgressDialog;
    private final static String DIALOG_FLAG = "secure_dialog";

    /**
     * 邮件另存为PDF
     */
    public void pdf() {
        // Requires a finished page. Example: an html body of 150,000 characters with a
        // 2,000-character plain body still passes, since either body under the bound is enough.
        // After the permission check the header details are expanded and mailToPdf is posted, so
        // the capture sees the expanded header after layout.
        if(mMessage != null) {
            if (!mWebViewLoadFinish) {
                Utility.showToast(R.string.pdf_save_no_body);
            } else {
                if ((mMessage.bodyHtml != null && mMessage.bodyHtml.length() < MAIL_TO_PDF_MAX_SIZE) || (mMessage.bodyText != null && mMessage.bodyText.length() < MAIL_TO_PDF_MAX_SIZE)) {
                    if (checkPermission()) {
                        mMessageHeaderView.showExpandedDetails();
                        mMessageHeaderView.post(this::mailToPdf);
                    }
                } else {
                    Utility.showToast(R.string.pdf_save_error);
                }
            }
        }
    }

    /**
     * Passes the sender to handleSpam, moves the conversation to the account's inbox (when
     * notSpam) or spam mailbox, and leaves the page. Nothing happens without an account or a
     * message.
     */
    public void reportSpam(boolean notSpam) {
        Account account = getAccount(true);
        if (account == null || mMessage == null) {
            return;
        }
        mConversationViewModel.handleSpam(mMessage.from, account.getEmailAddress(), notSpam);
        // mailbox type 0: inbox, 7: spam
        Mailbox mailbox = notSpam
                ? Mailbox.restoreMailboxOfType(mContext, account.accountKey(), 0)
                : Mailbox.restoreMailboxOfType(mContext, account.accountKey(), 7);
        final ImmutableList<Conversation> targets = ImmutableList.of(mMessage.getConversation());
        // Submit the change to the conversation list.
        submitAction(new MoveAction(targets, mailbox));
        ((BaseFragment) mFragment).popBackStack();
    }

    /**
     * Html bodies are converted to text by the view model, and the observer, attached once for the
     * view's lifetime, shares each converted text. Plain bodies are shared at once as subject,
     * newline, body; an empty subject leaves only the body. Example: subject Hi and body ok give
     * Hi, a newline, then ok.
     */
    public void share() {
        if (mMessage == null) return;
        if (mMessage.bodyHtml != null) {
            if(!mConversationViewModel.mShareTextLiveData.hasObservers()){
                mConversationViewModel.mShareTextLiveData.observe(mFragment.getViewLifecycleOwner(), new Observer<String>() {
                    @Override
                    public void onChanged(String text) {
                        Utils.shareTextToOthers(text, getActivity(), mMessage.subject);
                    }
                });
            }
            mConversationViewModel.handleShareTextFromHtml(mMessage.bodyHtml);
        } else {
            String text = (TextUtils.isEmpty(mMessage.subject) ? "" : (mMessage.subject + "\n")) + mMessage.bodyText;
            Utils.shareTextToOthers(text, getActivity(), mMessage.subject);
        }
    }

    /**
     * 创建过滤规则
     */
    public void createFilterRule(ConversationMessage mMessage, NavController navController) {
        // Works on the passed message, not the shown one; opens the filter-creation page with the
        // account key, the sender and the subject.
        if (mMessage != null) {
            Bundle mBundle = new Bundle();
            mBundle.putLong("account", mAccount.accountKey());
            mBundle.putString("from", mMessage.from);
            mBundle.putString("subject", mMessage.subject);
            navController.navigate(R.id.account_email_filter_create, mBundle);
            KsoStatProxy.getInstance().onEventHappened(new FilterRuleEvent("bodyrules", EventId.emptyString));
        }
    }

    /**
     * 快捷翻译
     */
    public void quickTranslate() {
        // The first use turns the engine's switch on and attaches it to the web view. The text
        // sent is the subject, a blank line, then the body as text: the html converted by
        // ActionBarUtils, otherwise the plain body, otherwise nothing.
        if (mMessage == null) return;

        if (!TranslateEngine.getInstance(mContext).isSwitvhOn()) {
            TranslateEngine.getInstance(mContext).setSwitch(true);
            TranslateEngine.getInstance(mContext).onAttachedToWindow(mWebView);
        }
        StringBuilder builder = new StringBuilder();
        builder.append(mMessage.subject);
        builder.append("\n");
        builder.append("\n");
        if (!TextUtils.isEmpty(mMessage.bodyHtml)) {
            builder.append(ActionBarUtils.htmlToText(mContext, mMessage.bodyHtml));
        } else if (!TextUtils.isEmpty(mMessage.bodyText)) {
            builder.append(mMessage.bodyText);
        }
        TranslateEngine.getInstance(mContext).onWindowFocusChanged(true);
        TranslateEngine.getInstance(mContext).onObtainClipText(builder.toString());
    }

    /**
     * Null while the fragment is not attached to an activity.
     */
    private Activity getActivity() {
        return this.mFragment.getActivity();
    }

    public boolean hasLoadedMessage() {
        return mMessage != null && isBodyLoaded();
    }

    /**
     * Lets the quick-reply bar lay itself out again for the new configuration.
     */
    public void onConfigurationChanged(Configuration configuration) {
        quickReplyBottomBar.showQuickReply();
    }

    /**
     * Set by the host; when true, renderMessage loads the page on reload even without a complete
     * body.
     */
    private boolean mIsQQEas = false;

    public void setIsQQEas(boolean isQQEas) {
        this.mIsQQEas = isQQEas;
    }

    public boolean getIsQQEas() {
        return mIsQQEas;
    }

    /**
     * Resets the bar's button state and makes it visible; setQuickReplyBottomBarVisibility(true)
     * calls this.
     */
    public void initQuickButtonMode() {
        quickReplyBottomBar.restoreState(1, 1);
        quickReplyBottomBar.setVisibility(View.VISIBLE);
    }

    /**
     * Uses getAccount(false), so no toast appears; returns false when no message is shown.
     */
    public boolean isFromMe() {
        return mMessage != null && Utility.isFromMe(getAccount(false), mMessage.from);
    }

    /**
     * Asks the page's updateFontSize script to apply the current font size again.
     */
    public void updateFontSize() {
        if (mWebView != null) {
            util.ToastUtils.loadJavascript(mWebView, "javascript:updateFontSize()");
        }
    }

    public void clearAttachmentOpenFlag() {
        if (mMessageFooterView != null) {
            mMessageFooterView.resetClickedAttachmentId();
        }
    }

    private boolean messageHeadCanClick() {
        return mMessageHeadClickEnable;
    }

    public void setMessageHeadClickEnable(boolean mMessageHeadClickEnable) {
        this.mMessageHeadClickEnable = mMessageHeadClickEnable;
    }

    /**
     * 邮件转pdf
     */
    private void mailToPdf() {
        // Captures the scroll view's first child, the laid-out message, as one bitmap and passes
        // it to the view model with the message id. The path observer is attached once for the
        // view's lifetime; each created file is announced in a toast and opened, and the progress
        // dialog is closed. Running out of memory during the capture closes the dialog and shows
        // an error.
        try {
            showPdfProgressDialog();
            Bitmap b = com.meizu.forcetouch.PeekAndPop.PeekAndPopUtil.viewToBitmap(mScrollView.getChildAt(0));
            mConversationViewModel.mailToPdf(b, mMessage.id);
            if(!mConversationViewModel.mPdfCreatedLiveData.hasObservers()){
                mConversationViewModel.mPdfCreatedLiveData.observe(mFragment.getViewLifecycleOwner(), new Observer<String>() {
                    @Override
                    public void onChanged(String filePath) {
                        Utility.showToast(mContext.getString(R.string.pdf_save_to) + filePath, Toast.LENGTH_LONG);
                        openPdf(filePath);
                        dismissPdfProgressDialog();
                    }
                });
            }
        } catch (OutOfMemoryError o) {
            dismissPdfProgressDialog();
            Utility.showToast(R.string.pdf_save_error);
        }
    }

    /**
     * 显示转pdf进度框
     */
    private void showPdfProgressDialog() {
        // The dialog is built once and reused. Back presses and outside taps do not cancel it, so
        // it stays until the PDF path arrives or the capture fails.
        if (mPdfProgressDialog == null) {
            mPdfProgressDialog = new WpsProgressDialog(mFragment.getActivity());
            mPdfProgressDialog.setMessage(mContext.getString(R.string.bottom_bar_more_pdf_exporting));
            mPdfProgressDialog.setCancelable(false);
            mPdfProgressDialog.setCanceledOnTouchOutside(false);
        }
        mPdfProgressDialog.show();
    }

    private void dismissPdfProgressDialog() {
        if (mPdfProgressDialog != null) {
            mPdfProgressDialog.dismiss();
        }
    }

    /**
     * 打开pdf文件
     */
    private void openPdf(String filePath) {
        // Opens the file with a PDF viewer through a file uri; a missing viewer or any other start
        // failure shows a toast.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Utils.setIntentDataAndTypeAndNormalize(intent, Uri.fromFile(new File(filePath)), "application/pdf");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            mContext.startActivity(intent);
        } catch (Exception o) {
            Utility.showToast(R.string.open_pdf_error, Toast.LENGTH_LONG);
            o.printStackTrace();
        }
    }

    /**
     * 权限检查
     */
    private boolean checkPermission() {
        // Collects the missing write and read storage permissions. If any are missing, it asks for
        // them through the host's activity, which must be a HomeActivity, with mPermissionCallback
        // attached, and returns false; pdf then stops and is called again from the callback once
        // the permissions are granted.
        ArrayList<String> permissions = new ArrayList<>();
        if (!PermissionUtil.grantedPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        PermissionUtil.grantedReadExternalPermission(mContext, permissions);
        if (permissions.size() > 0) {
            HomeActivity activity = (HomeActivity) mFragment.getActivity();
            activity.setPermissionCallback(mPermissionCallback);
            activity.requestPermissions(PermissionUtil.getPermissionWithDes(permissions.toArray(new String[]{}), mContext), PermissionUtil.PERMISSION_REQUEST_READ_AND_WRITE_EXTERNAL_STORAGE);
            return false;
        }
        return true;
    }

    // Permission results: 1012 for PDF export, 1001 for inline image download
    private final PermissionCallback mPermissionCallback = new PermissionCallback() {

        @Override
        public void onPermissionCallback(int requestCode, String[] permissions, int[] grantResults) {
            // PDF export is retried after a full grant, and a refusal shows a toast.
            if (requestCode == PermissionUtil.PERMISSION_REQUEST_READ_AND_WRITE_EXTERNAL_STORAGE) {
                if (PermissionUtil.verifyPermissions(grantResults)) {
                    pdf();
                } else {
                    Utility.showToast(R.string.att_download_failed_permission_denied, Toast.LENGTH_SHORT);
                }
                return;
            }
            if (requestCode == PermissionUtil.PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE) {
                // The inline download resumes only if a message is still shown.
                if (PermissionUtil.verifyPermissions(grantResults) && mMessage != null) {
                    startDownloadInlineImage(mMessage.id);
                }
                return;
            }
        }
    };

    /**
     * Clears the error tag, so a later loadError replaces the web view without showing the crash
     * tip, and clears the reload flag. Does nothing without a web view.
     */
    public void setEmptyTag() {
        if (mWebView != null) {
            mWebView.setTag("");
            isNeedReload = false;
        }
    }

    public boolean isNeedReload() {
        return isNeedReload;
    }

    public void removeErrorTip() {
        if (mWebCrashTipsView.getVisibility() == View.VISIBLE) {
            mWebCrashTipsView.setVisibility(View.GONE);
        }
    }

    /**
     * Destroys the failed web view instead of returning it to the pool, acquires a new one and
     * flags a pending render; the next renderMessage attaches the new one to the container. The
     * crash tip shows only if the old view still carried ERROR_TAG.
     */
    public void loadError() {
        dismissLoadingStatus();
        if (mWebView != null) {
            // Read before destroying, because the tag belongs to the old view.
            boolean flag = ERROR_TAG.equals(mWebView.getTag());
            WebViewPool.INSTANCE.destroy(mWebView);
            mWebView = null;
            initWebView();
            isNeedReload = true;
            if (flag && mWebCrashTipsView.getVisibility() == View.GONE) {
                mWebCrashTipsView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Acquires a pooled web view and sets it up for mail: the shared client, the mailJs bridge,
     * JavaScript and file access, a wide viewport, pinch zoom without on-screen controls, and a
     * transparent background so the container colour shows. Returns at once if a web view is
     * already held.
     */
    private void initWebView() {
        if (mWebView != null) {
            return;
        }
        mWebView = WebViewPool.INSTANCE.acquire(getActivity());
        mWebView.setId(R.id.webView);
        LinearLayout.LayoutParams mWebViewParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mWebView.setLayoutParams(mWebViewParams);
        mScrollView.setNestedView(mWebView);

        mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setFocusable(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);

        WebSettings webViewSettings = mWebView.getSettings();
        mWebView.getSettings().setBlockNetworkImage(mBlockNetworkImage);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.addJavascriptInterface(new JavascriptInterfaceForMail(this), "mailJs");
        webViewSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        ConversationViewUtils.setTextZoom(mFragment.getResources(), webViewSettings);
        webViewSettings.setUseWideViewPort(true);
        webViewSettings.setBuiltInZoomControls(true);
        webViewSettings.setDisplayZoomControls(false);
        mWebView.setBackgroundColor(Color.TRANSPARENT);

        final Preferences prefs = Preferences.getPreferences(mContext);
        // In view-only mode the current image blocking state is kept
        if (!mCallbacks.isViewOnlyMode()) {
            // Outside view-only mode, blocking follows the load-pictures preference, so the
            // setting is applied again below with the possibly changed flag.
            mBlockNetworkImage = !prefs.isLoadPicture();
        }

        mWebView.getSettings().setBlockNetworkImage(mBlockNetworkImage);

        // The long-click menus use realAccountEmail as set by onViewCreated.
        addLinksLongClickListener(realAccountEmail);
    }

    /**
     * EML message pages destroy their web view, while other hosts return it to the pool for reuse.
     * The scroll view drops its nested-view link in both cases, even when no web view is held.
     */
    private void releaseWebView() {
        if (mWebView != null) {
            if (mFragment instanceof EmlMessageViewFragment) {
                WebViewPool.INSTANCE.destroy(mWebView);
            } else {
                WebViewPool.INSTANCE.release(mWebView);
            }
            mWebView = null;
        }
        if (mScrollView != null) {
            mScrollView.setNestedView(null);
        }
    }

    /** Set by the web view client once the body's page finished loading. */
    public boolean pageFinished;

    /** The page shows its first content: the loading progress goes. */
    public void stopLoading() {
        dismissLoadingStatus();
    }

    /** The client's height check a second after the page showed: a page still 0 high drew nothing, so it loads again. */
    public void loadContentHeight(boolean empty) {
        if (empty) {
            loadError();
        }
    }

    /** The web view finished loading the body. */
    public void onPageFinished() {
        mWebViewLoadFinish = true;
    }

    /** The web view's renderer died: the web view is replaced and the crash tip shown. */
    public void onRenderProcessGone() {
        // Tagging first makes loadError show the crash tip even if setEmptyTag cleared the tag
        // earlier.
        if (mWebView != null) {
            mWebView.setTag(ERROR_TAG);
        }
        loadError();
    }

    /** The message as the SDK's row, which the reading pane hands over (the header item and the row's flags read it). */
    private com.email.sdk.mail.providers.Message mSdkMessage;

    /** Whether the message's body is downloaded whole (its SDK row's flagLoaded is complete). */
    private boolean isBodyLoaded() {
        // Reads the SDK row by the program message id on each call, so it reflects downloads that
        // finished after rendering; returns false without a message or a row.
        if (mMessage == null) {
            return false;
        }
        com.email.sdk.provider.EmailContent.EmailMessage row =
                com.email.sdk.provider.EmailContent.EmailMessage.Companion.restoreWithId(mMessage.id);
        return row != null && row.getFlagLoaded()
                == com.email.sdk.provider.EmailContent.EmailMessage.FLAG_LOADED_COMPLETE;
    }

    /** Whether the body is too large to be shown whole (2,100,000 characters or more): the page offers the whole body. */
    private boolean isLargeBody() {
        // A null mSdkMessage counts as not large.
        return mSdkMessage != null && mSdkMessage.getBodyLength() >= 2100000;
    }

    // The reading pane's calls (multiwindow SecureConversationViewFragment), on the SDK's account and message.

    /** The program's account of the SDK account's row id. */
    private static Account toProgramAccount(com.email.sdk.api.Account2 account) {
        // Maps through the SDK account's row id; a null account stays null.
        return account == null ? null : MailAppProvider.getInstance().getAccountFromAccountKey(account.getId());
    }

    /** The program's message of the SDK message's row (same row id), read from the program's provider. */
    private ConversationMessage toProgramMessage(com.email.sdk.mail.providers.Message message) {
        // Queries the program's provider for the uimessage row with the SDK message id and builds
        // a ConversationMessage from the first row, or returns null when there is none. Both
        // cursors are closed by try-with-resources.
        if (message == null) {
            return null;
        }
        final ConversationMessage programMessage;
        try (android.database.Cursor cursor = mContext.getContentResolver().query(
                com.android.email.provider.EmailProvider.uiUri("uimessage", message.getMessageId()),
                com.android.email.providers.UIProvider.MESSAGE_PROJECTION, null, null, null)) {
            programMessage = cursor != null && cursor.moveToFirst() ? ConversationMessage.CREATOR.createFromCursor(cursor) : null;
        }
        // The conversation row is read now and captured by the controller lambda, so
        // getConversation returns this snapshot, or null when the query found nothing.
        if (programMessage != null && programMessage.conversationUri != null) {
            // its conversation row, which the read, star, move and delete actions work on
            Conversation conversation = null;
            try (android.database.Cursor cursor = mContext.getContentResolver().query(programMessage.conversationUri,
                    com.android.email.providers.UIProvider.CONVERSATION_PROJECTION, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    conversation = new Conversation(cursor);
                }
            }
            final Conversation messageConversation = conversation;
            programMessage.setConversationController(() -> messageConversation);
        }
        return programMessage;
    }

    // The detail page's calls (multiwindow SecureConversationDetailFragment).

    public boolean hasUnsavedReply() {
        return hasReplyMessage();
    }

    /** Stars or unstars the shown conversation (the detail page hands the SDK's row of it). */
    public void star(com.email.sdk.api.Conversation conversation, boolean peek) {
        // The SDK conversation argument is not read: the shown message's conversation is the
        // target, and without a shown message star logs and returns.
        star(mMessage != null ? mMessage.getConversation() : null, peek);
    }

    /**
     * Only stores the account through setAccount, unlike setAccount(Account2), which goes through
     * onAccountChanged and also updates the web view client.
     */
    public void setAccountForView(com.email.sdk.api.Account2 account) {
        setAccount(toProgramAccount(account));
    }

    public void setAccount(com.email.sdk.api.Account2 account) {
        onAccountChanged(toProgramAccount(account));
    }

    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateView(inflater, container, savedInstanceState);
    }

    /** Renders the pane's SDK message: its program row for the page, the SDK row for the header and the row's flags. */
    public void renderMessage(com.email.sdk.mail.providers.Message message, String html, boolean remoteContent, boolean forceLoad) {
        // mSdkMessage is set only after the program row was found and before delegating, because
        // the inner render reads it throughout.
        final ConversationMessage programMessage = toProgramMessage(message);
        if (programMessage == null) {
            LogUtils.w(LOG_TAG, "no message row to render");
            return;
        }
        mSdkMessage = message;
        renderMessage(programMessage, html, remoteContent, forceLoad);
    }

    /** Lays the page out again after a render. */
    public void refreshView() {
        if (mRootView != null) {
            mRootView.requestLayout();
        }
    }

    public void showLoading() {
        showLoadingProgress();
    }

    /** The body could not be had: no loading, and the page shows nothing. */
    public void showEmptyBody(boolean empty) {
        // Loading an empty document clears whatever the web view showed before.
        dismissLoadingStatus();
        if (empty && mWebView != null) {
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        }
    }

    /** While the body still has to be downloaded (its sync failed), the page offers to download it again. */
    public void setBodySyncing(boolean syncing) {
        // Delegates to setRedownMessageVisibility, which still hides the bar when the body is
        // already complete.
        setRedownMessageVisibility(syncing);
    }

    /** A newly downloaded body: the download-again bar goes. */
    public void markBodyLoaded(boolean loaded) {
        // Passing false changes nothing.
        if (loaded) {
            setRedownMessageVisibility(false);
        }
    }

    /** Whether the page's web view has finished loading a body. */
    public boolean isWebViewReady() {
        return mWebView != null && mWebViewLoadFinish;
    }

    /** Whether the web view was replaced after a failure and the body must be rendered again. */
    public boolean isPendingRender() {
        return isNeedReload;
    }

    /** A new message is about to load: no page is finished yet. */
    public void resetState() {
        // pdf checks mWebViewLoadFinish, so after a reset the export waits for the next page
        // finish.
        pageFinished = false;
        mWebViewLoadFinish = false;
    }

    public void setUserVisible(boolean isVisibleToUser) {
        onUserUserVisibleHint(isVisibleToUser);
    }

    public void releaseResources() {
        releaseWebView();
    }

    /** The window's insets (the action bar above, the navigation below) pad the page. */
    public void onContentInsetChanged(android.graphics.Rect contentInset) {
        // Only the top and bottom come from the insets; the left and right padding are kept.
        if (mRootView != null && contentInset != null) {
            mRootView.setPadding(mRootView.getPaddingLeft(), contentInset.top, mRootView.getPaddingRight(), contentInset.bottom);
        }
    }

    /** The page's menu is its detail page's action bar (MailActionBarViewController): none of its own. */
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        // Returning false adds no menu items of its own.
        return false;
    }

    public void onPrepareOptionsMenu(android.view.Menu menu) {
    }

    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        return false;
    }

    /** Whether the message must be rendered again: none shown yet, another message, or its content changed. */
    private boolean isNeedRenderMessage(ConversationMessage message) {
        // Example: the same id with content hash 7 before and 9 now gives true, while the same id
        // and the same hash gives false.
        return mMessage == null || mMessage.id != message.id || mMessage.getContentHash() != message.getContentHash();
    }

    /** Prints the message as its web view shows it, through the platform's print service. */
    private static void createWebPrintJob(Activity activity, WebView webView) {
        // A null activity or web view prints nothing. The app name is the job name, the web view's
        // print adapter supplies the pages, and null attributes leave the choices to the print
        // dialog.
        if (activity == null || webView == null) {
            return;
        }
        android.print.PrintManager printManager =
                (android.print.PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
        String jobName = activity.getString(R.string.app_name);
        printManager.print(jobName, webView.createPrintDocumentAdapter(jobName), null);
    }
}
