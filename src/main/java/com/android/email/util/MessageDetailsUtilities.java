package com.android.email.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.FrameLayout;

import com.amazon.pim.platform.widget.PlatWebView;
import com.android.common.contacts.ContactEntry;
import com.android.common.contacts.ContactListItem;
import com.android.common.contacts.ContactListView;
import com.android.email.EmailDateUtils;
import com.android.email.Preferences;
import com.android.email.R;
import com.android.email.activity.MessageGroupCursor;
import com.android.emailcommon.provider.EmailContent;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.regex.Pattern;

public class MessageDetailsUtilities {

    public static final String EMAIL_ENCODING = "utf-8";
    public static final String EMAIL_STRING_TYPE = "text/html";
    /**
     * %06X pads to at least six uppercase hex digits, so 0x00FF00 becomes "#00FF00"; a colour with
     * alpha bits set prints eight digits, so pass only the low 24 bits.
     */
    public static final String RGB_HEX_FORMAT = "#%06X";

    // Tags searched for in an HTML string.
    public static final Pattern IMG_TAG_START_REGEX_NO_INLINE =
            Pattern.compile("<(?i)\\s*img [^\\>]*src\\s*=\\s*([\"'])\\s*http");
    /**
     * The (?i) after "<" makes the rest case-insensitive. This pattern matches an img tag up to
     * the opening quote of its src whatever the value; the one above also needs the value to begin
     * with "http". In both, group 1 captures the quote character.
     */
    public static final Pattern IMG_TAG_START_REGEX_ALL =
            Pattern.compile("<(?i)\\s*img [^\\>]*src\\s*=\\s*([\"'])");
    public static final Pattern TABLE_TAG_START_REGEX = Pattern.compile("<(?i)table[^\\>]*>");
    public static final Pattern HTML_TAG = Pattern.compile("<(?i)\\s*html [^\\>]*>");

    public static final String SCHEME = "email://";
    private static final String REQUEST_HIDE_QUOTED_TEXT = "hideQuotedText";
    private static final String REQUEST_SHOW_QUOTED_TEXT = "showQuotedText";
    private static final String REQUEST_LOAD_FULL_MESSAGE_TEXT = "loadFullMessage";
    public static final String URL_HIDE_QUOTED_TEXT = SCHEME + REQUEST_HIDE_QUOTED_TEXT;
    public static final String URL_SHOW_QUOTED_TEXT = SCHEME + REQUEST_SHOW_QUOTED_TEXT;
    public static final String URL_LOAD_FULL_MESSAGE_TEXT = SCHEME + REQUEST_LOAD_FULL_MESSAGE_TEXT;

    public static final String EMPTY_ASSET_URL = "file:///android_asset/empty.html";

    /**
     * Each flag is a distinct single bit, so flags can be OR-ed into one int and tested with &;
     * attachment plus pictures is 0x0005.
     */
    protected static final int TAB_FLAGS_HAS_ATTACHMENT = 0x0001;
    protected static final int TAB_FLAGS_HAS_INVITE = 0x0002;
    protected static final int TAB_FLAGS_HAS_PICTURES = 0x0004;
    protected static final int TAB_FLAGS_PICTURE_LOADED = 0x0008;
    protected static final int TAB_FLAGS_TEXT_PARTIALLY_LOADED = 0x0010;

    public static final String SCHEME_HTTPS = "https";
    public static final String SCHEME_HTTP = "http";
    // Look for just the protocol part of a web url
    public static final Pattern WEB_URL_PROTOCOL = Pattern.compile("(?i)http|https://");

    /**
     * Opens a style element and leaves it open until HTML_STYLE_END is appended. The single %s is
     * the blockquote border colour to fill with String.format, for example a string built with
     * RGB_HEX_FORMAT.
     */
    public static final String HTML_STYLE_START = "<style type=\"text/css\">"
            + ".QuotedText { -webkit-tap-highlight-color: rgba(0,0,0,0); }"
            + "blockquote { margin-left:0px !important; margin-right:0px !important; "
            + "border-left:1.6px solid %s !important; padding-left: 6px !important}"
            + "a { word-wrap: break-word !important }"
            + "pre { white-space: pre-wrap !important }"
            + "@font-face { font-family: AmazonEmber-Regular;"
            + "src: url(file:///android_asset/fonts/AmazonEmber-Regular.ttf);}";
    public static final String HTML_STYLE_END = "</style>";

    /**
     * Looks up the to, cc and bcc rows once so callers need not repeat findViewById; a row missing
     * from the layout is null.
     */
    public static class RecipientViewHolder {
        public final View toRow;
        public final View ccRow;
        public final View bccRow;

        public RecipientViewHolder(View recipientView) {
            toRow = recipientView.findViewById(R.id.to_addresses);
            ccRow = recipientView.findViewById(R.id.cc_addresses);
            bccRow = recipientView.findViewById(R.id.bcc_addresses);
        }
    }

    public static class ContactListViewHolder {
        public ContactListView contactListView;

        /**
         * The id is passed in so one holder serves different layouts; the cast fails if that view
         * is not a ContactListView.
         */
        public ContactListViewHolder(View contactListLayout, int contactListViewId) {
            contactListView = (ContactListView) contactListLayout.findViewById(contactListViewId);
        }
    }

    /**
     * Opens the quick contact card for a clicked recipient, or offers to create the contact,
     * passing a fixed false flag and the clicked view as anchor.
     */
    public static class ContactViewClickListener implements View.OnClickListener {
        private Context mContext;
        private long mMessageId;
        private ContactListView.OnShowQuickContactListener mCallback;

        public ContactViewClickListener(Context context, long messageId,
                ContactListView.OnShowQuickContactListener callback) {
            mContext = context;
            mMessageId = messageId;
            mCallback = callback;
        }

        /** Shows the contact's quick card (or offers to create the contact), with no view to anchor it. */
        public void onContactSelected(ContactEntry entry) {
            onContactSelected(entry, null);
        }

        private void onContactSelected(ContactEntry entry, View anchorView) {
            ContactListView.showQuickContactOrCreateOne(entry, mContext, mCallback, false, anchorView);
        }

        @Override
        public void onClick(View view) {
            // Clicks on other view types, and on items with no contact entry, are ignored.
            if (view instanceof ContactListItem) {
                ContactListItem contactView = (ContactListItem) view;
                ContactEntry entry = contactView.getContactEntry();
                if (entry != null) {
                    onContactSelected(entry, view);
                }
            }
        }
    }

    // Zoom sizes loaded lazily from resources
    private static String[] sZoomSizes = null;

    /**
     * Returns at once for a null view. Network loads stay blocked after the reset until
     * blockNetworkLoads is called with false. The empty page loads only when loadDummyPage is set
     * and the view already has a URL. Layout params end as full width with wrapped height.
     */
    public static void resetWebView(Context context, PlatWebView webView, boolean loadDummyPage) {
        if (webView == null) {
            return;
        }

        blockNetworkLoads(webView, true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.stopLoading();
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setLoadWithOverviewMode(false);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webView.setInitialScale(0);
        webView.clearView();
        webView.measure(0, 0);
        PlatWebView.PlatWebSettings webSettings = webView.getWebSettings();
        webSettings.setTextZoom(getWebViewZoom(context));
        if (loadDummyPage) {
            if (!TextUtils.isEmpty(webView.getUrl())) {
                // Load an empty page to replace whatever is in the WebView
                webView.loadUrl(MessageDetailsUtilities.EMPTY_ASSET_URL);
            }
        }
        webView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        webView.invalidate();
        webView.requestLayout();
    }

    public static void blockNetworkLoads(PlatWebView webView, boolean blocked) {
        if (webView != null) {
            webView.getSettings().setBlockNetworkLoads(blocked);
        }
    }

    /**
     * Example: if the preference index selects an entry "1.2" and the system font scale is 1.1,
     * the result is (int)(1.2 * 100 * 1.1) = 132, truncated rather than rounded. The preference
     * value indexes the array directly, so it must lie within its bounds.
     */
    public static int getWebViewZoom(Context context) {
        // Set the WebView scaling according to the user's selected text preference
        // and the system font scale.
        Resources res = context.getResources();
        int fontSizePref = Preferences.getPreferences(context).getTextZoom(context);
        if (sZoomSizes == null) {
            sZoomSizes = res.getStringArray(R.array.general_preference_text_zoom_size);
        }
        int targetFontPercent = (int) (Float.valueOf(sZoomSizes[fontSizePref]) * 100
                * res.getConfiguration().fontScale);
        return targetFontPercent;
    }

    // Cached screen density.
    private static float sScreenDensity = -1;

    /**
     * -1 means the density has not been read yet; the first activity's metrics are cached and
     * returned for every later call, whichever activity is passed.
     */
    public static float getDensity(Activity activity) {
        if (sScreenDensity == -1) {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            sScreenDensity = metrics.density;
        }
        return sScreenDensity;
    }

    /**
     * Format a message date.
     *
     * @param context
     * @param sentTime time to format
     * @param includeYear whether to show the year
     * @param includeTime whether to append the time
     * @return formatted date string
     */
    public static String formatDate(Context context, long sentTime, boolean includeYear,
            boolean includeTime) {
        // Formatting a range from sentTime to sentTime makes DateUtils print one date with an
        // abbreviated month, and FORMAT_NO_YEAR drops the year explicitly. With includeTime, the
        // time string follows after a comma and a space.
        StringBuilder dateTimeText = new StringBuilder();
        Formatter f = new Formatter(dateTimeText);
        int flags = DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE;
        if (includeYear) {
            flags |= DateUtils.FORMAT_SHOW_YEAR;
        } else {
            flags |= DateUtils.FORMAT_NO_YEAR;
        }
        DateUtils.formatDateRange(context, f, sentTime, sentTime, flags);
        if (includeTime) {
            dateTimeText.append(", ").append(EmailDateUtils.getTimeString(context, sentTime));
        }

        return dateTimeText.toString();
    }

    /**
     * Get a list of continuous, read messages from the start of the conversation, excluding the
     * last message.
     *
     * @param c Cursor of the conversation.
     * @param messageId Saved message id.
     * @param minGroupSize Minimal size of the group.
     * @return List of message ids if a large enough group of read messages is found that contains
     * neither the cursor's message id nor the saved message id. Empty otherwise.
     */
    public static List<Long> getGroupedMessageIds(MessageGroupCursor.MessageGroupCursorWrapper c,
            long messageId, int minGroupSize) {
        // Trace: four read messages A, B, C, D give [A, B, C], because the last row is never
        // taken. Read, read, unread, read gives [A, B], which is cleared when minGroupSize is 3.
        // The cursor is left where the loop stopped, so callers must reposition it.
        List<Long> messageIds = new ArrayList<Long>();
        if (c == null) {
            return messageIds;
        }
        // Rewinds to before the first row so the scan always starts at the first message, whatever
        // position the caller left.
        c.moveToPosition(-1);
        while (c.moveToNext()) {
            if (c.isLast()) {
                // The last message is excluded.
                break;
            }
            if (!EmailContent.Message.isRead(c)) {
                // Stop at the first unread message;
                break;
            }
            messageIds.add(EmailContent.Message.getMessageId(c));
        }
        // c.mMessageId is the cursor's own message id; if either id is in the group, the whole
        // group is discarded rather than trimmed.
        if (messageIds.size() < minGroupSize || messageIds.contains(c.mMessageId)
                || messageIds.contains(messageId)) {
            // Drop the group if it is too small or contains either message id
            messageIds.clear();
        }
        return messageIds;
    }
}
