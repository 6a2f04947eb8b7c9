/*
 * Displays a single message, flagged as EML for its header and attachments, in a scrolling page.
 * The page holds a conversation header, a message header, a sticky copy of that header, a footer,
 * optional invite and attachment views, and a WebView for the HTML body. Calls run in order:
 * constructor, createView, setupViews, then renderMessage with the message to show, and release at
 * the end. The constructor loads the HTML template, createView finds and configures the views, and
 * setupViews wires the headers to the host callbacks and starts loading. A one-shot global layout
 * listener adds the app bar height to the content's top padding, and scroll notifications toggle
 * the sticky header.
 */
package com.android.email.ui;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;

import androidx.fragment.app.Fragment;

import com.android.email.EmailApplication;
import com.android.email.FormattedDateBuilder;
import com.android.email.R;
import com.android.email.browse.ConversationAttachmentView;
import com.android.email.browse.ConversationMessage;
import com.android.email.browse.ConversationViewAdapter;
import com.android.email.browse.ConversationViewHeader;
import com.android.email.browse.InlineAttachmentViewIntentBuilderCreatorHolder;
import com.android.email.browse.MessageFooterView;
import com.android.email.browse.MessageHeaderView;
import com.android.email.browse.MessageInviteView;
import com.android.email.browse.MessageScrollView;
import com.android.email.browse.MessageWebView;
import com.android.email.browse.ScrollNotifier;
import com.android.email.print.PrintUtils;
import com.android.email.providers.Account;
import com.android.email.providers.Conversation;
import com.android.email.providers.Message;
import com.android.email.utils.ConversationViewUtils;
import com.android.email.utils.LogUtils;
import com.android.email.utils.ResourcesUtils;
import com.garberex.appcompat.toolbar.COUIToolbar;
import com.google.android.material.appbar.AppBarLayout;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class SecureConversationViewController implements MessageHeaderView.MessageHeaderViewCallbacks, ScrollNotifier.ScrollListener, MessageFooterView.MessageFooterCallbacks, ConversationAttachmentView.AttachmentViewCallbacks {
    private final SecureConversationViewControllerCallbacks callbacks;
    /**
     * HTML page read once from a raw resource. It holds a $darkMode$ marker and format specifiers
     * that renderMessage fills.
     */
    private final String template;
    private ConversationViewProgressController progressController;
    private FormattedDateBuilder dateBuilder;
    private MessageScrollView scrollView;
    private ConversationViewHeader conversationHeader;
    private MessageHeaderView messageHeader;
    /**
     * Second header bound to the same item, shown only while the real header is scrolled above the
     * top.
     */
    private MessageHeaderView snapHeader;
    private MessageFooterView messageFooter;
    private ConversationAttachmentView attachmentView;
    private MessageWebView webView;
    private MessageInviteView inviteView;
    private ConversationViewLayout contentLayout;
    private AppBarLayout appBarLayout;
    private COUIToolbar toolbar;
    private Account account;
    private ConversationMessage message;
    /**
     * Side margin for the HTML body in density-independent units, set by setupViews.
     */
    private int contentMarginSide;
    /**
     * Waits until the app bar has a non-zero measured height, then removes itself and adds that
     * height to the content's top padding once. Removal matters because adjustPadding adds to the
     * current padding, so running on every layout would push the content further down each time.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        private void adjustPadding(int appBarLayoutHeight) {
            int appBarHeight = 0;
            // Only a SecureConversationViewFragment host gets the app bar offset; any other host
            // has its padding set back to its current values.
            if (callbacks.getFragment() instanceof SecureConversationViewFragment) {
                appBarHeight = appBarLayoutHeight;
            }
            int paddingStart = SecureConversationViewController.this.contentLayout.getPaddingStart();
            int paddingTop = SecureConversationViewController.this.contentLayout.getPaddingTop() + appBarHeight;
            int paddingEnd = SecureConversationViewController.this.contentLayout.getPaddingEnd();
            int paddingBottom = SecureConversationViewController.this.contentLayout.getPaddingBottom();
            SecureConversationViewController.this.contentLayout.setPadding(paddingStart, paddingTop, paddingEnd, paddingBottom);
        }

        @Override
        public void onGlobalLayout() {
            int appBarLayoutHeight = 0;
            if (SecureConversationViewController.this.appBarLayout != null) {
                appBarLayoutHeight = SecureConversationViewController.this.appBarLayout.getMeasuredHeight();
            }
            if (appBarLayoutHeight > 0) {
                try {
                    SecureConversationViewController.this.appBarLayout.getViewTreeObserver().removeOnGlobalLayoutListener(SecureConversationViewController.this.globalLayoutListener);
                    int finalAppBarLayoutHeight = appBarLayoutHeight;
                    // Posted so the padding change runs after the current layout pass rather than
                    // inside the listener callback.
                    SecureConversationViewController.this.contentLayout.post(() -> adjustPadding(finalAppBarLayoutHeight));
                } catch (Exception e) {
                    LogUtils.debug("SCViewController", "remove global layout listener error, %s.", new Object[]{e.getMessage()});
                }
            } else {
                // Zero height means the bar is not laid out yet, so the listener stays registered
                // for the next pass.
                LogUtils.debug("SCViewController", "Get invalid appbar layout height, waiting next time.");
            }
        }
    };

    public SecureConversationViewController(SecureConversationViewControllerCallbacks callback, Account account) {
        callbacks = callback;
        this.account = account;
        template = this.readTemplate(R.raw.template_conversation_eml);
    }

    @Override
    public void onAttachmentsUpdated(Message message) {
    }

    @Override
    public void onNotifierScroll(int offsetY) {
        // Finds the message header's top in the scroll view's coordinates and subtracts the scroll
        // offset. A negative result means the header has scrolled past the top, so the sticky copy
        // is shown. Example: top 300 and offsetY 350 give -50, which shows it.
        Rect mr = new Rect();
        scrollView.offsetDescendantRectToMyCoords(messageHeader, mr);
        final int top = mr.top - offsetY;
        snapHeader.setVisibility(top < 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDetailsToggled(ConversationViewAdapter.MessageHeaderItem messageHeaderItem, boolean expanded, int maxToasts) {
    }

    @Override
    public void onAttachmentDownloadRequested(long attachmentId, boolean isTarget) {
    }

    /**
     * Each part is released once and then nulled, so repeated calls do nothing.
     */
    public void release() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }

        if (progressController != null) {
            progressController.release();
            progressController = null;
        }

    }

    public void stopProgress() {
        // Valid only between createView and release, because progressController is null outside
        // that span.
        progressController.hide();
    }

    public ConversationViewHeader getConversationHeader() {
        return conversationHeader;
    }

    public ConversationMessage getMessage() {
        return message;
    }

    @SuppressLint({"SetJavaScriptEnabled", "WrongViewCast"})
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.secure_conversation_view, container, false);
        scrollView = rootView.findViewById(R.id.scroll_view);
        conversationHeader = rootView.findViewById(R.id.conv_header);
        messageHeader = rootView.findViewById(R.id.message_header);
        snapHeader = rootView.findViewById(R.id.snap_header);
        messageFooter = rootView.findViewById(R.id.message_footer);
        attachmentView = rootView.findViewById(R.id.conversation_attachment_view);
        inviteView = rootView.findViewById(R.id.message_meeting);
        contentLayout = rootView.findViewById(R.id.conversation_content);
        appBarLayout = rootView.findViewById(R.id.app_bar_layout);
        appBarLayout.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        toolbar = rootView.findViewById(R.id.common_toolbar);
        callbacks.setToolbar(toolbar);
        scrollView.addScrollListener(this);
        int backgroundColor = rootView.getResources().getColor(R.color.message_header_background_color);
        conversationHeader.setBackgroundColor(backgroundColor);
        messageHeader.setBackgroundColor(backgroundColor);
        snapHeader.setBackgroundColor(backgroundColor);
        messageFooter.setBackgroundColor(backgroundColor);
        this.progressController = new ConversationViewProgressController(callbacks.getFragment(), callbacks.getHandler());
        this.progressController.bindViews(rootView);
        this.webView = rootView.findViewById(R.id.webview);
        // 2 is View.OVER_SCROLL_NEVER, so the WebView shows no overscroll effect.
        this.webView.setOverScrollMode(2);
        this.webView.setWebViewClient(callbacks.getWebViewClient());
        InlineAttachmentViewIntentBuilderCreatorHolder.getInlineAttachmentViewIntentCreator();
        this.webView.setFocusable(false);
        // A transparent background lets the layout's color show behind the page.
        this.webView.setBackgroundColor(0);
        WebSettings webSettings = this.webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        ConversationViewUtils.applyTextZoom(webSettings);
        // Pinch zoom is enabled while the on-screen zoom buttons stay hidden.
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        // Lets the scroll view coordinate its scrolling with the WebView's own.
        scrollView.setInnerScrollableView(this.webView);
        return rootView;
    }

    /**
     * Must follow createView, since it uses the views found there. Connects both headers to the
     * host's address map, contact source and this controller, and starts the host's message
     * loader. It then shows the loading indicator, passing whether the WebView is ready.
     */
    public void setupViews(View view, Bundle savedInstanceState) {
        this.callbacks.addConversationHeader(this.conversationHeader);
        Fragment fragment = this.callbacks.getFragment();
        this.dateBuilder = new FormattedDateBuilder(fragment.getActivity());
        this.messageHeader.setAddressMap(this.callbacks.getAddressMap());
        this.messageHeader.setContactInfoSource(this.callbacks.getContactInfoSource());
        this.messageHeader.setCallbacks(this);
        this.messageHeader.setIsEml(true);
        this.snapHeader.setSnappy();
        this.snapHeader.setAddressMap(this.callbacks.getAddressMap());
        this.snapHeader.setContactInfoSource(this.callbacks.getContactInfoSource());
        this.snapHeader.setCallbacks(this);
        this.callbacks.addMessageHeader(this.messageHeader);
        this.callbacks.addMessageHeader(this.snapHeader);
        this.messageHeader.createAssistant();
        this.snapHeader.createAssistant();
        this.messageFooter.initialize(fragment.getLoaderManager(), fragment.getFragmentManager(), this);
        this.callbacks.startMessageLoader();
        this.progressController.showLoading(this.callbacks.isWebViewReady());
        Resources res = this.callbacks.getFragment().getResources();
        float scale = res.getDisplayMetrics().density;
        // Converts the pixel margin to density-independent units for the HTML template; for
        // example, 48 px at density 3.0 gives 16.
        this.contentMarginSide = (int) (res.getDimensionPixelOffset(R.dimen.conversation_message_content_margin_side) / scale);
    }

    public void printMessage() {
        if (this.message == null) {
            LogUtils.error("SCViewController", "SecureConversationViewController printMessage message is null");
            return;
        }
        Conversation c = this.message.getConversation();
        // Prefers the conversation's subject and falls back to the message's own subject when the
        // message has no conversation.
        PrintUtils.printMessage(this.callbacks.getFragment().getActivity(), this.message, c != null ? c.subject : this.message.subject, this.callbacks.getAddressMap(), this.callbacks.getAccountName(), false);
    }

    /**
     * Reads the whole raw resource as UTF-8 in chunks of 4096 chars. On a read error it logs and
     * returns whatever was read so far, possibly empty. The finally block closes the reader on
     * both paths and only logs a failure to close.
     */
    protected String readTemplate(int id) {
        StringBuilder template = new StringBuilder();
        char[] buffer = new char[4096];
        InputStreamReader in = null;

        String result;
        try {
            in = new InputStreamReader(EmailApplication.getInstance2().getResources().openRawResource(id), StandardCharsets.UTF_8);

            int len;
            while ((len = in.read(buffer)) > 0) {
                template.append(buffer, 0, len);
            }

            result = template.toString();
        } catch (IOException e) {
            LogUtils.error("SCViewController", "Unable to open template id = %s exception = %s", Integer.toHexString(id), e.getMessage());
            result = template.toString();
            return result;
        } finally {
            try {
                if (null != in) {
                    in.close();
                }
            } catch (IOException e) {
                LogUtils.error("SCViewController", "Unable to open template id = %s exception = %s", Integer.toHexString(id), e.getMessage());
            }

        }

        return result;
    }

    /**
     * Stores the message first, so a null argument clears the current one before returning. Builds
     * the page from the template and the image-adjusted body, and loads it with the account name
     * as base URL. It then rebinds both headers to a fresh header item and shows the invite and
     * attachment views when the message has them.
     */
    public void renderMessage(ConversationMessage message) {
        this.message = message;
        if (this.message == null) {
            LogUtils.error("SCViewController", "SecureConversationViewController renderMessage message is null");
            return;
        }
        WebSettings webSettings = this.webView.getSettings();
        boolean shouldShowImages = this.message.alwaysShowImages;
        // Network images stay blocked unless the message is marked to always show images.
        webSettings.setBlockNetworkImage(!shouldShowImages);
        String body = this.formatImages(this.message.getBodyAsHtml());
        String isDarkMode = ResourcesUtils.isNightMode(EmailApplication.getInstance2()) ? "true" : "false";
        // The dark-mode marker is replaced before formatting. The template then takes the side
        // margin as its first argument and the body as its second, and String.format throws if its
        // specifiers don't fit these types.
        String html = String.format(this.template.replace("$darkMode$", isDarkMode), this.contentMarginSide, body);
        this.webView.loadDataWithBaseURL(this.callbacks.getAccountName(), html, "text/html", "utf-8", null);
        ConversationViewAdapter.MessageHeaderItem headerItem = ConversationViewAdapter.newMessageHeaderItem(null, this.dateBuilder, this.message, true, this.message.alwaysShowImages);
        // Unbinding first drops the previous binding before the new item is bound.
        this.messageHeader.unbind();
        this.messageHeader.bind(headerItem, false);
        this.snapHeader.unbind();
        this.snapHeader.bind(headerItem, false);
        // The invite view appears only when the message carries meeting info.
        if (this.inviteView != null && !TextUtils.isEmpty(this.message.meetingInfo)) {
            this.inviteView.bindMessage(this.message, null);
            this.inviteView.setVisibility(View.VISIBLE);
        }

        if (this.message.hasAttachments) {
            this.messageFooter.setVisibility(View.VISIBLE);
            if (this.attachmentView != null) {
                // The attachment view is set up as an EML attachment list, fully expanded.
                this.attachmentView.setupCallbacks(this.callbacks.getFragment().getLoaderManager(), null, this, null, false);
                this.attachmentView.bind(null, message, true);
                this.attachmentView.setExpand2Max(true);
                this.attachmentView.setEmlAttachment(true);
                this.attachmentView.setVisibility(View.VISIBLE);
            }
        }

    }



    /**
     * Delegates to the conversation header, so createView must have run.
     */
    public void setDate(long timeSentMillis) {
        this.conversationHeader.setDate(timeSentMillis);
    }

    public void setSubject(String subject) {
        this.conversationHeader.setSubject(subject);
    }

    /**
     * Parses the body with jsoup and makes every img fill the width with proportional height,
     * centered as a block, replacing any existing style attribute. Returns the serialized full
     * document, which jsoup wraps in html, head and body elements. On any exception it returns the
     * body unchanged.
     */
    public String formatImages(String body) {
        try {
            Document document = Jsoup.parse(body);

            for (Element el : document.select("img")) {
                el.attr("width", "100%");
                el.attr("height", "auto");
                el.attr("style", "display:block; margin:0 auto");
            }

            return document.toString();
        } catch (Exception e) {
            return body;
        }
    }

}
