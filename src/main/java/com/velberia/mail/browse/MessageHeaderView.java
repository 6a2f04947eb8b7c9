/*
 * Renders the header of one mail message as a vertical layout. The header has a collapsed summary
 * (sender, recipient names fitted to the width, short date, invite icon), expandable
 * From/To/Cc/Bcc/Date rows that animate their height, an S/MIME signature icon and a prompt to
 * load blocked pictures. A bind goes bindConversationMessage, then bindMessage, then
 * updateMessageDetailsVisibility, then setMessageDetailsVisibility, then
 * setMessageDetailsExpanded, which inflates or animates the detail views on demand. Taps from
 * onClick and onMenuItemClick all go through handleHeaderTap. setAddressMap must come before any
 * address is resolved, because resolveAddress locks on that map. Taps are ignored until
 * setRealAccount has supplied an account. onFinishInflate must have created the details container
 * before either detail view is inflated.
 */
package com.velberia.mail.browse;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.android.email.R;
import com.email.sdk.api.Account2;
import com.email.sdk.api.Contact2;
import com.email.sdk.mail.preferences.AccountPreferences;
import com.email.sdk.mail.providers.Message;
import com.email.sdk.smime.db.CertificateRecord;
import com.velberia.email.retrofit.NetworkUtils;
import com.velberia.mail.utils.ActionBarUtils;
import com.velberia.log.utils.LogTag;
import logging.Logger2;
import android.view.accessibility.AccessibilityEvent;

import com.android.email.activity.utils.PackageInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class MessageHeaderView extends LinearLayout implements
        View.OnClickListener, PopupMenu.OnMenuItemClickListener {

    /**
     * Caps how many names one NameCollector adds; collectDisplayNames makes a fresh collector per
     * list, so To, Cc and Bcc are each capped separately.
     */
    private static final int NAME_LIMIT = 50;

    private static final String LOG_TAG = LogTag.getLogTag();

    /**
     * Created from the constructor's context and reused for the collapsed, expanded and
     * show-pictures views.
     */
    private final LayoutInflater inflater;

    /**
     * Shown in the recipient summary in place of any address equal to the account's own address.
     */
    private final String meLabel;

    /**
     * When true, the pictures prompt appears even without blocked images, and a prompt tap also
     * fires onPicturesShown.
     */
    private boolean showAllPictures;

    /**
     * Computed per bind by shouldBlockImages and forced false for POP3 accounts; chooses the
     * prompt's wording.
     */
    private boolean hasBlockedImages;

    /**
     * Copied from the bound message in bindMessage; fromAddresses is also the sender source for
     * the collapsed row when nothing is bound.
     */
    private String[] fromAddresses;
    private String[] toAddresses;
    private String[] ccAddresses;
    private String[] bccAddresses;

    /**
     * The SDK message taken from the bound item; null after unbindMessage, and handleHeaderTap
     * then ignores taps.
     */
    private Message boundMessage;

    private MessageHeaderViewCallbacks callbacks;

    private TextView showPicturesView;

    /**
     * Reset on every bind so the expanded rows are filled once per message.
     */
    private boolean expandedDetailsBound;

    /**
     * The bound item; it also stores the expanded and detailsExpanded flags this view writes back.
     */
    private MessageHeaderItem message;

    /**
     * Created in onFinishInflate; the collapsed and expanded views are stacked inside it.
     */
    private ViewGroup detailsContainer = null;
    private ViewGroup collapsedDetailsView;
    private ViewGroup expandedDetailsView;
    /**
     * Built lazily on the first collapsed bind; recipientsSummaryShown keeps the date, icon and
     * summary from being re-applied on later calls in the same bind.
     */
    private String recipientsSummary;
    private boolean recipientsSummaryShown;

    /**
     * Chooses between the trusted and untrusted signature drawables.
     */
    private CertificateRecord certificate;

    private Account2 account = null;
    private boolean viewOnlyMode = false;
    /**
     * When true, an expanded header still keeps its details hidden.
     */
    private boolean snappy;
    /**
     * Measured after the first layout of the expanded view in prepareExpandedDetails; zero before
     * that, so an earlier height animation runs from 0 to 0.
     */
    private int expandedHeight = 0;
    /**
     * Cache of parsed contacts keyed by raw address string, shared with callers; also the lock
     * object in resolveAddress.
     */
    private Map addressMap;

    /**
     * Kept in fields so cancelAnimations can stop whatever is running when the view is detached.
     */
    private ValueAnimator expandHeightAnimator;
    private ValueAnimator collapseHeightAnimator;
    private AnimatorSet expandAnimatorSet;
    private AnimatorSet collapseAnimatorSet;

    /**
     * On a show-pictures tap onHeaderTapped fires first, then onLoadPictures if there is an HTML
     * body, then onPicturesShown when all pictures are enabled.
     */
    public interface MessageHeaderViewCallbacks {
        void onPicturesShown();
        void onLoadPictures(Long id, StringBuffer text);
        void onHeaderTapped(Message message);
    }

    public MessageHeaderView(Context c, AttributeSet attrs) {
        this(c, attrs, -1);
    }

    public MessageHeaderView(Context c, AttributeSet attrs, int defStyle) {
        super(c, attrs, defStyle);
        inflater = LayoutInflater.from(c);
        meLabel = c.getString(R.string.me_object_pronun);
    }

    /**
     * Each frame's animated int from createHeightAnimator becomes the expanded view's layout
     * height.
     */
    private void applyExpandHeight(ValueAnimator animation) {
        applyHeight((Integer) animation.getAnimatedValue());
    }

    /**
     * Cancels all animations.
     */
    private void cancelAnimations() {
        // Cancel comes before the listeners are removed, so a running animation still delivers its
        // end callback once; the update listeners are dropped so no further height changes reach
        // the layout.
        if (expandHeightAnimator != null) {
            expandHeightAnimator.cancel();
            expandHeightAnimator.removeAllUpdateListeners();
            expandHeightAnimator.removeAllListeners();
        }
        if (collapseHeightAnimator != null) {
            collapseHeightAnimator.cancel();
            collapseHeightAnimator.removeAllUpdateListeners();
            collapseHeightAnimator.removeAllListeners();
        }
        if (expandAnimatorSet != null) {
            expandAnimatorSet.cancel();
            expandAnimatorSet.removeAllListeners();
        }
        if (collapseAnimatorSet != null) {
            collapseAnimatorSet.cancel();
            collapseAnimatorSet.removeAllListeners();
        }
    }
    /**
     * Update the certificate icon.
     */
    private void updateCertificateIcon() {
        // Acts only for signed messages, and only once both the icon view and a certificate exist;
        // otherwise the icon is left as it was.
        if (boundMessage != null && boundMessage.isSmimeSigned()) {
            final ImageView img = (ImageView) this.findViewById(R.id.from_sign_img);
            if (img != null && certificate != null) {
                if (certificate.getTrust()) {
                    img.setBackgroundResource(R.drawable.smime_sign_normal);
                } else {
                    img.setBackgroundResource(R.drawable.smime_sign_notrust);
                }
                img.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Clears per-message state, copies the addresses, then refreshes only views that already
     * exist; views inflated later pick up the new state on demand.
     */
    private void bindMessage() {
        if (message == null) {
            return;
        }
        recipientsSummaryShown = false;
        recipientsSummary = null;
        expandedDetailsBound = false;
        boundMessage = message.getSdkMessage();

        // Image blocking is decided from the HTML body; for POP3 accounts, detected by comparing
        // with the protocol string resource, it is then always turned off.
        hasBlockedImages = shouldBlockImages(boundMessage.getHtmlBody(), account);
        if (account != null) {
            String protocol = account.getProtocol() ;
            if (getResources().getString(R.string.protocol_pop3).equals(protocol)) {
                hasBlockedImages = false;
            }
        }

        // Re-applies the item's own expanded flag so the activated state matches it.
        setExpanded(message.isExpanded());

        fromAddresses = boundMessage.getFromArray(true);
        toAddresses = boundMessage.getToArray();
        ccAddresses = boundMessage.getCcArray();
        bccAddresses = boundMessage.getBccArray();
        // A view that has not been inflated yet is skipped here, since its inflation will bind it.
        if (collapsedDetailsView != null) {
            inflateCollapsedDetails();
        }
        if (expandedDetailsView != null) {
            ensureExpandedDetailsView();
        }

        // Runs last because it reads the state set above and may inflate or animate the details.
        updateMessageDetailsVisibility();
    }

    /**
     * Builds one delimited line of names for a row, each entry being the contact's name or, if
     * that is empty, its bare address. headingRes 0 means the row has no heading, as in the
     * collapsed sender row. An empty or null list returns before any view is touched.
     */
    private void populateAddressRow(Resources rs, int headingRes, int detailsRes,
            String[] addressList, View convertView, Map addressMap) {
        // If the address list is not specified, don't display this row
        if (addressList == null || addressList.length == 0) {
            return;
        }

        // Addresses become clickable EmailAddressSpans only when an item is bound and reports
        // itself clickable.
        final boolean linkAddresses = message != null && message.clickable();

        CharSequence[] rowContents = new CharSequence[addressList.length];

        for (int i = 0; i < addressList.length; i++) {
            Contact2 item = resolveAddress(addressMap, addressList[i]);
            // Default address to empty string if address not provided.
            if (item == null) {
                rowContents[i] = "";
                continue;
            }

            String address = item.getAddress();
            String personalName = item.getName();

            SpannableString nameSpannable;
            String text;
            if (personalName == null || personalName.length() == 0) {
                text = address;
                nameSpannable = new SpannableString(text);
            } else {
                text = personalName;
                nameSpannable = new SpannableString(text);
            }

            // The span covers the whole visible text, whether that is the name or the address.
            if (linkAddresses) {
                nameSpannable.setSpan(new EmailAddressSpan(address, personalName), 0,
                        nameSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            rowContents[i] = nameSpannable;
        }

        if (headingRes != 0) {
            convertView.findViewById(headingRes).setVisibility(View.VISIBLE);
        }
        TextView addressesView = (TextView) convertView.findViewById(detailsRes);
        addressesView.setText(joinWithDelimiter(rs.getString(R.string.enumeration_delimiter), rowContents));
        // Without LinkMovementMethod, taps on the address spans would not reach them.
        addressesView.setMovementMethod(LinkMovementMethod.getInstance());
        addressesView.setVisibility(View.VISIBLE);
        // Skipped when no message is bound. For signed messages the link colour changes whenever
        // the icon view exists, even before a certificate is set.
        if (boundMessage != null && boundMessage.isSmimeSigned()) {
            final ImageView img = (ImageView) convertView.findViewById(R.id.from_sign_img);
            if (img != null) {
                if (certificate != null) {
                    if (certificate.getTrust()) {
                        img.setBackgroundResource(R.drawable.smime_sign_normal);
                    } else {
                        img.setBackgroundResource(R.drawable.smime_sign_notrust);
                    }
                    img.setVisibility(View.VISIBLE);
                }
                addressesView.setLinkTextColor(getResources().getColor(R.color.recipient_text_color_cert_trust));
            }
        }
    }

    /**
     * Uses the message id cast to int when there is no URI, otherwise the hash of the URI string,
     * so equal URI strings give equal ids.
     */
    private int getConversationCertLoaderId() {
        if (boundMessage.getUriString() == null) {
            return (int) boundMessage.getMessageId();
        }
        return boundMessage.getUriString().hashCode();
    }

    /**
     * Appends the display names of one address list to names; a null or empty list adds nothing.
     */
    private void addAddressNames(String myAddress, String[] addresses, List names) {
        if (addresses != null && addresses.length > 0) {
            names.addAll(collectDisplayNames(myAddress, meLabel, addresses, addressMap));
        }
    }

    /**
     * Fills the caller's names list from To, then Cc, then Bcc, and joins those names with the
     * enumeration delimiter into recipientsSummary, which stays empty when there are no
     * recipients.
     */
    private void buildRecipientsSummary(String myAddress, List names) {
        addAddressNames(myAddress, toAddresses, names);
        addAddressNames(myAddress, ccAddresses, names);
        addAddressNames(myAddress, bccAddresses, names);

        StringBuilder builder = new StringBuilder();
        CharSequence joiner = getContext().getText(R.string.enumeration_delimiter);
        for (int i = 0; i < names.size(); i++) {
            if (i != 0) {
                builder.append(joiner);
            }
            builder.append((String) names.get(i));
        }
        recipientsSummary = builder.toString();
    }

    /**
     * Returns true if the body references inline cid images that should be blocked
     * according to the account preferences.
     */
    private boolean shouldBlockImages(String body, Account2 acct) {
        // The global switch is checked first; when it is set, nothing is blocked.
        if (NetworkUtils.isImageBlockingDisabled()) {
            return false;
        }

        if (TextUtils.isEmpty(body)) {
            return false;
        }

        // Only double-quoted src values count; (?-i) switches off case-insensitivity after "cid",
        // so "<IMG SRC=\"CID:x\">" matches, but a single-quoted src does not.
        final boolean hasHtmlImage =
                Pattern.compile("<img[^>]*src=\"cid(?-i):([^\"]*)\"", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE).matcher(body).find();

        if (!hasHtmlImage) {
            // no work to be done, don't bother checking preferences
            return false;
        }

        if (acct == null) {
            // we want to block images, but cannot access preferences, so bail after we know there
            // are images
            return true;
        }

        // Blocks unless the account's body load mode, read with argument 1, equals 4 and
        // NetworkUtils also allows auto-loading images.
        return AccountPreferences.getInstance(acct.getEmailAddress())
                .getBodyLoadMode(1)
                != 4
                || !NetworkUtils.canAutoLoadImages();
    }

    /**
     * Inflates the collapsed view once into detailsContainer and wires its two tap targets, then
     * fills the sender row. On the first call after a bind it also sets the date, the invite icon
     * and the fitted recipient summary.
     */
    private void inflateCollapsedDetails() {
        if (collapsedDetailsView == null) {
            // Inflated without attaching so the view can be added explicitly to the container on
            // the next line.
            collapsedDetailsView = (ViewGroup) inflater.inflate(
                R.layout.conversation_message_details_header, detailsContainer, false);
            detailsContainer.addView(collapsedDetailsView);

            collapsedDetailsView.findViewById(R.id.details_collapsed_content).setOnClickListener(this);
            collapsedDetailsView.findViewById(R.id.show_details_collapsed_content)
                    .setOnClickListener(this);
        }

        // Use the instance variable value if there is neither a bound message nor a binding
        String[] senders = boundMessage != null ? boundMessage.getFromArray(true)
                : message == null ? fromAddresses : null;

        if (senders != null && senders.length > 0) {
            populateAddressRow(getResources(), 0, R.id.from_details_collapsed,
                    senders, collapsedDetailsView, addressMap);
        }

        // With no account the self address is empty, so no recipient is replaced by the "me"
        // label.
        String myAddress = account != null ? account.getEmailAddress() : "";
        // names is filled only while the summary is being built; on a later call in the same bind
        // it stays empty and the summary text is not set again.
        List names = new ArrayList();

        if (!recipientsSummaryShown) {
            if (recipientsSummary == null) {
                // This is the first time we are binding the recipients
                // summary, so compute the value
                recipientsSummary = "";
                buildRecipientsSummary(myAddress, names);
            }
            if (message != null) {
                // Looked up in the whole header tree, not only in the collapsed view.
                TextView recipientsDate = (TextView) this.findViewById(R.id.recipients_date);
                recipientsDate.setText(message.getTimestampShort());
            }
            // Skipped when no message is bound.
            if (boundMessage != null && boundMessage.isEventInvite()) {
                ImageView imageView = (ImageView) this.findViewById(R.id.invide_layout_icon);
                imageView.setImageResource(ActionBarUtils.isNightMode() ? R.drawable.compose_event_dark
                        : R.drawable.compose_event_light);
                imageView.setVisibility(View.VISIBLE);
            }
            // The summary is applied only when at least one name was collected in this call.
            if (names.size() > 0) {
                TextView recipientsSummaryText =
                        (TextView) collapsedDetailsView.findViewById(R.id.recipients_summary);
                setRecipientsSummary(recipientsSummary, names, recipientsSummaryText);
            }
            recipientsSummaryShown = true;
        }
        collapsedDetailsView.setVisibility(View.VISIBLE);
    }

    /**
     * The activated state mirrors expansion so drawables and styles can react to it; the flag is
     * written back to the item.
     */
    private void setExpanded(boolean isExpanded) {
        setActivated(isExpanded);
        if (message != null) {
            message.setExpanded(isExpanded);
        }
    }

    /**
     * Expanding animates only when the collapsed view exists, and collapsing only when the
     * expanded view exists. Otherwise the collapsed view is built and the expanded view prepared
     * hidden for a later expand. The chosen state is always stored on the item.
     */
    private void setMessageDetailsExpanded(boolean expand) {
        if (expand) {
            if (collapsedDetailsView != null) {
                animateExpand(expandedDetailsView);
            }
        } else if (expandedDetailsView != null) {
            animateCollapse(expandedDetailsView);
        } else {
            inflateCollapsedDetails();
            prepareExpandedDetails();
        }
        if (message != null) {
            message.detailsExpanded = expand;
        }
    }

    /**
     * Returns true only when it inflated the view. Binding is tried once per bind; an exception is
     * logged and leaves expandedDetailsBound false, so the next call tries again.
     */
    private boolean ensureExpandedDetailsView() {
        boolean neededInflate = false;
        if (expandedDetailsView == null) {
            View v = inflateExpandedDetails(inflater);
            // Clicks on the expanded view and its expander both go to onClick, which dispatches by
            // view id.
            v.setOnClickListener(this);
            v.findViewById(R.id.details_expander).setOnClickListener(this);
            expandedDetailsView = (ViewGroup) v;
            neededInflate = true;
        }
        if (!expandedDetailsBound) {
            try {
                bindExpandedDetails(getResources(), expandedDetailsView, addressMap,
                        fromAddresses, toAddresses, ccAddresses, bccAddresses,
                        message.getTimestampLong());
                expandedDetailsBound = true;
            } catch (Exception e) {
                Logger2.error("MessageHeaderView","ensureExpandedDetailsView", e.getMessage());
            }
        }
        return neededInflate;
    }

    /**
     * Alpha is reset to 1 so the view reappears fully opaque the next time it is shown.
     */
    private void hideCollapsedDetails() {
        if (collapsedDetailsView != null) {
            collapsedDetailsView.setAlpha(1.0f);
            collapsedDetailsView.setVisibility(View.GONE);
        }
    }

    private void hideExpandedDetails() {
        if (expandedDetailsView != null) {
            expandedDetailsView.setVisibility(View.GONE);
        }
    }

    /**
     * Inflated with no parent, so it receives its layout params only when added to the container.
     */
    public static View inflateExpandedDetails(LayoutInflater inflater) {
        return inflater.inflate(R.layout.conversation_message_details_header_expanded,
                null, false);
    }

    /**
     * Display the messages details (expand, collapse, and all that jazz)
     */
    private void updateMessageDetailsVisibility() {
        if (viewOnlyMode) {
            setMessageDetailsVisibility(View.VISIBLE);
        } else if (isExpanded()) {
            setMessageDetailsVisibility(snappy ? View.GONE : View.VISIBLE);
        } else {
            setMessageDetailsVisibility(View.GONE);
        }
    }

    /**
     * Returns true only for the four handled ids; unbound views and unknown ids are logged and
     * return false.
     */
    public boolean handleHeaderTap(View source, int id) {
        if (boundMessage == null || account == null) {
            Logger2.warn(LOG_TAG, "ignoring message header tap on unbound view");
            return false;
        }

        if (id == R.id.details_collapsed_content
                || id == R.id.show_details_collapsed_content) {
            setMessageDetailsExpanded(true);
        } else if (id == R.id.details_expanded_content
                || id == R.id.details_expander) {
            setMessageDetailsExpanded(false);
        } else if (id == R.id.show_pictures_text) {
            onShowPicturesTapped(source);
        } else {
            Logger2.warn(LOG_TAG, "unrecognized header tap: %d", id);
            return false;
        }

        return true;
    }

    /**
     * Fills the four address rows, leaving rows with empty lists untouched, then always shows the
     * date and the From heading.
     */
    public void bindExpandedDetails(Resources rs, View expandedDetailsView, Map addressMap,
            String[] fromAddress, String[] toAddresses, String[] ccAddresses,
            String[] bccAddresses, CharSequence date) {
        populateAddressRow(rs, R.id.from_heading, R.id.from_details, fromAddress,
                expandedDetailsView, addressMap);
        populateAddressRow(rs, R.id.to_heading, R.id.to_details, toAddresses,
                expandedDetailsView, addressMap);
        populateAddressRow(rs, R.id.cc_heading, R.id.cc_details, ccAddresses,
                expandedDetailsView, addressMap);
        populateAddressRow(rs, R.id.bcc_heading, R.id.bcc_details, bccAddresses,
                expandedDetailsView, addressMap);
        expandedDetailsView.findViewById(R.id.date_heading).setVisibility(View.VISIBLE);
        expandedDetailsView.findViewById(R.id.from_heading).setVisibility(View.VISIBLE);
        TextView dateText = (TextView) expandedDetailsView.findViewById(R.id.date_details);
        dateText.setText(date);
        dateText.setVisibility(View.VISIBLE);
    }

    /**
     * Computes the name end offsets, the label and the count text now, then posts the fitting step
     * so it runs after layout, when the TextView has a measured width.
     */
    public void setRecipientsSummary(final CharSequence summary, List names,
            final TextView recipientsSummaryText) {
        if (TextUtils.isEmpty(summary) || recipientsSummaryText == null || names.isEmpty()) {
            return;
        }
        if (getContext() == null) {
            // Not much info, just show summary
            recipientsSummaryText.setText(summary);
            return;
        }

        // size is also the quantity that selects the plural count string below.
        int size = names.size();
        final String withSeparator = summary + " | ";

        final List offsets = new ArrayList();
        // Offsets for names [Ann, Bob] are [4, 10]: 1 plus 3 for the first, then the previous
        // offset plus 3 plus the name length.
        for (int i = 0; i < size; i++) {
            if (i == 0) {
                offsets.add((1 + ((String) names.get(0)).length()));
            } else {
                offsets.add(((Integer) offsets.get(i - 1)).intValue() +
                    3 + ((String) names.get(i)).length());
            }
        }

        final String sentTo = getContext()
                .getString(R.string.conversation_msg_header_collapsed_sent_to);
        final String label = sentTo;
        final String count = getContext().getResources().getQuantityString(
                R.plurals.conversation_msg_header_count, size, Integer.valueOf(size));

        // Posting defers the width check until after the pending layout pass.
        recipientsSummaryText.post(new Runnable() {
            @Override
            public void run() {
                ellipsizeSummary(recipientsSummaryText, size, label, summary, withSeparator,
                        offsets, count);
            }
        });
    }

    /**
     * Fits "label + names" into the TextView's measured width; a list that is too wide is cut at a
     * name boundary. The cut ends with the count text when some names fit with it, and with "..."
     * otherwise.
     */
    private static void ellipsizeSummary(TextView summaryText, int recipientCount, String label,
            CharSequence summary, String withSeparator, List offsets,
            String countLabel) {
        if (summaryText == null) {
            return;
        }
        Paint paint = summaryText.getPaint();

        double availableWidth = summaryText.getMeasuredWidth();
        CharSequence text = summary;
        // A single recipient is never shortened: its text is always label plus the full summary.
        if (recipientCount != 1 && (paint.measureText(label + text) >= availableWidth)) {
            // Show the count label only when some, but not all, names fit with it
            boolean ellipsizing = false;
            int cutOff = 0;
            // cutOff ends as the last index whose prefix plus count text fits. With three names
            // where the first two fit and the third does not, i reaches 2, ellipsizing becomes
            // true, and the text is label + prefix up to offsets[1] + count.
            for (int i = 0; i < recipientCount; i++) {
                String temp = label + withSeparator.subSequence(0, (Integer) offsets.get(i));
                if (paint.measureText(temp + countLabel) < availableWidth) {
                    cutOff = i;
                } else {
                    ellipsizing = i > 0;
                    break;
                }
            }
            // This also covers the case where every prefix fits, which gives the last prefix plus
            // "...", and the case where even the first does not fit, which gives prefix 0 plus
            // "...".
            if (!ellipsizing) {
                text = label + withSeparator.subSequence(0, (Integer) offsets.get(cutOff)) + "...";
            } else {
                text = label + withSeparator.subSequence(0, (Integer) offsets.get(cutOff)) +
                    countLabel;
            }
        } else {
            text = label + text;
        }
        summaryText.setText(text);
    }

    /**
     * Inflates the prompt once and appends it after the existing children, then arms it with tag
     * 1; onShowPicturesTapped ignores taps once the tag is cleared.
     */
    public void showPicturesButton() {
        if (showPicturesView == null) {
            showPicturesView =
                    (TextView) inflater.inflate(R.layout.conversation_message_show_pics, this, false);
            addView(showPicturesView);
            showPicturesView.setOnClickListener(this);
        }

        showPicturesView.setVisibility(View.VISIBLE);
        if (hasBlockedImages) {
            showPicturesView.setText(R.string.show_images);
        } else {
            showPicturesView.setText(R.string.show_images_all);
        }

        showPicturesView.setTag(Integer.valueOf(1));

    }

    /**
     * Sets the stored expandedHeight directly, without animation, and records the details as
     * expanded on the item.
     */
    public void showExpandedDetails() {
        expandedDetailsView.setVisibility(View.VISIBLE);
        applyHeight(expandedHeight);
        if (message != null) {
            message.detailsExpanded = true;
        }
    }

    /**
     * Only the references are cleared; the views stay and are refilled by the next bind, even if
     * that bind uses the same item.
     */
    public void unbindMessage() {
        message = null;
        boundMessage = null;
    }

    public void setShowAllPictures(boolean showAllPictures) {
        this.showAllPictures = showAllPictures;
        updateMessageDetailsVisibility();
    }

    /**
     * The same item instance is not rebound; the comparison is by reference.
     */
    public void bindConversationMessage(MessageHeaderItem msg) {
        if (message != null && message == msg) {
            return;
        }
        message = msg;
        bindMessage();
    }

    @Override
    public void onClick(View v) {
        handleHeaderTap(v, v.getId());
    }

    /**
     * Returns the parsed contact for the address, caching it in the given map.
     */
    public static Contact2 resolveAddress(Map addressMap, String address) {
        synchronized (addressMap) {
            Contact2 item = (Contact2) addressMap.get(address);
            if (item == null) {
                // Not cached yet, so parse the address.
                item = Contact2.Companion.fromAddress(address);
                addressMap.put(address, item);
            }
            return item;
        }
    }

    /**
     * Turns addresses into display names: the self address becomes selfName, and an empty name
     * falls back to the address. count tracks how many slots of NAME_LIMIT earlier collect calls
     * on this collector used.
     */
    private static class NameCollector {
        private final String selfAddress;

        private final String selfName;

        private final Map addressMap;

        private final List names = new ArrayList();

        public NameCollector(String selfAddress, String selfName, Map addressCache) {
            this.selfAddress = selfAddress;
            this.selfName = selfName;
            this.addressMap = addressCache;
        }

        int count = 0;

        private void addNames(String[] addresses, int limit) {
            if (addresses == null || addresses.length == 0 || limit == 0) {
                return;
            }

            int endIndex = Math.min(limit, addresses.length);

            for (int i = 0; i < endIndex; i++) {
                Contact2 item = resolveAddress(addressMap, addresses[i]);
                String address = item.getAddress();
                // The self check is an exact, case-sensitive string comparison.
                String name = (selfAddress.equals(address)) ? selfName : item.getName();
                if (TextUtils.isEmpty(name)) {
                    name = address;
                }

                names.add(name);
            }
        }

        public void collect(String[] addrs) {
            // With count 45 and 10 addresses, limit is 5, five names are added and count becomes
            // 50; after that, further calls add nothing.
            int limit = NAME_LIMIT - count;
            addNames(addrs, limit);
            count += Math.min(limit, addrs.length);
        }

        public List getNames() {
            return names;
        }
    }

    /**
     * A new collector per call means the name limit restarts for each list.
     */
    static List collectDisplayNames(String selfAddress, String selfName, String[] addresses, Map addressMap) {
        NameCollector collector = new NameCollector(selfAddress, selfName, addressMap);
        collector.collect(addresses);
        return collector.getNames();
    }

    /**
     * A null tag means the prompt was already handled, so repeat taps do nothing.
     */
    private void onShowPicturesTapped(View source) {
        Integer tag = (Integer) source.getTag();
        if (tag == null) {
            return;
        }

        if (callbacks != null) {
            callbacks.onHeaderTapped(boundMessage);
        }

        // In view-only mode only onHeaderTapped fires, and the prompt is hidden with its tag kept;
        // otherwise the tag is cleared and the prompt removed.
        if (!viewOnlyMode) {
            if (callbacks != null && boundMessage.getHtmlBody() != null) {
              callbacks.onLoadPictures(boundMessage.getMessageId(),
                      new StringBuffer(boundMessage.getHtmlBody()));
            }

            if (callbacks != null && showAllPictures) {
                callbacks.onPicturesShown();
            }

            source.setTag(null);
            source.setVisibility(View.GONE);
        } else {
            hideShowPicturesView();
        }
    }

    /**
     * Fades the expanded view in while its height grows from 0 to expandedHeight, both over the
     * shared duration resource. Only with TalkBack available does the end of the expansion hide
     * the collapsed view and move accessibility focus to the expander.
     */
    private void animateExpand(final View expandedDetailsView) {
        ObjectAnimator alphaAnimator = createAlphaAnimator(expandedDetailsView, true);

        expandHeightAnimator = createHeightAnimator(true, expandedHeight);
        expandHeightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyExpandHeight(animation);
            }
        });

        if (PackageInfo.isTalkBackAvailable(getContext())) {
            expandHeightAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The listener removes itself so it runs once for this animator.
                    expandHeightAnimator.removeAllListeners();
                    if (collapsedDetailsView != null) {
                        collapsedDetailsView.setVisibility(View.GONE);
                        requestAccessibilityFocus(expandedDetailsView.findViewById(
                                R.id.details_expander), 0L);
                    }
                }
            });
        }
        expandAnimatorSet = new AnimatorSet();
        expandAnimatorSet.setDuration(getResources().getInteger(
                R.integer.shrink_animation_duration));
        expandAnimatorSet.playTogether(alphaAnimator, expandHeightAnimator);
        expandAnimatorSet.start();
    }

    /**
     * Does nothing until the expanded view has a measured height. The collapsed view is shown at
     * once so it sits under the shrinking details.
     */
    private void animateCollapse(final View expandedDetailsView) {
        if (expandedDetailsView != null && expandedDetailsView.getMeasuredHeight() > 0) {
            ObjectAnimator alphaAnimator = createAlphaAnimator(expandedDetailsView, false);

            collapseHeightAnimator = createHeightAnimator(false, expandedHeight);
            collapseHeightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    applyCollapseHeight(animation);
                }
            });
            if (collapsedDetailsView != null) {
                collapsedDetailsView.setVisibility(View.VISIBLE);
            }
            if (PackageInfo.isTalkBackAvailable(getContext())) {
                collapseHeightAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        collapseHeightAnimator.removeAllListeners();
                        if (collapsedDetailsView != null) {
                            requestAccessibilityFocus(collapsedDetailsView.findViewById(
                                    R.id.show_details_collapsed_content), 0L);
                        }
                    }
                });
            }

            collapseAnimatorSet = new AnimatorSet();
            collapseAnimatorSet.setDuration(getResources()
                    .getInteger(R.integer.shrink_animation_duration));
            collapseAnimatorSet.playTogether(alphaAnimator, collapseHeightAnimator);
            collapseAnimatorSet.start();

        }
    }

    /**
     * Expanding animates alpha from 0 to 1, and collapsing from 1 to 0.
     */
    private ObjectAnimator createAlphaAnimator(View viewToAnimateIn, boolean expanding) {
        return ObjectAnimator.ofFloat(viewToAnimateIn, "alpha", expanding ? 0.0f : 1.0f,
                expanding ? 1.0f : 0.0f);
        }

    /**
     * With expandedHeight 240, an expand runs 0 to 240 and a collapse 240 to 0.
     */
    private ValueAnimator createHeightAnimator(boolean expanding, int expandedHeight) {
        return ValueAnimator.ofInt(expanding ? 0 : expandedHeight,
                expanding ? expandedHeight : 0);
        }

    /**
     * The container is added after the inflated XML children, so the details appear below them; a
     * header starts expanded.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Container for the collapsed and expanded details, which are created at runtime.
        detailsContainer = new FrameLayout(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        detailsContainer.setLayoutParams(params);
        addView(detailsContainer);
        setExpanded(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the animations so no height updates or focus requests reach a detached view.
        cancelAnimations();
    }

    private void hideShowPicturesView() {
        if (showPicturesView != null) {
            showPicturesView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Menu items go through the same id dispatch as clicks, with no source view.
        return handleHeaderTap(null, item.getItemId());
    }

    /**
     * Hide the whole message details block including the picture prompt.
     */
    public void hideMessageDetails() {
        setMessageDetailsVisibility(View.GONE);
    }

    /**
     * Sets the callbacks notified of header actions.
     */
    public void setCallbacks(MessageHeaderViewCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Stores the certificate and refreshes the signature icon right away.
     */
    public void setConversationCertificate(CertificateRecord certificate){
      this.certificate = certificate;
      updateCertificateIcon();
    }

    private void applyCollapseHeight(ValueAnimator animation) {
        applyHeight((Integer) animation.getAnimatedValue());
    }

    /**
     * On the first call, inflates and adds the expanded view, then after layout records its
     * measured height, sets its height to 0 and makes it visible. Until that posted step runs, the
     * view is invisible because of the last line.
     */
    private void prepareExpandedDetails() {
        if (expandedDetailsView == null) {
            if (ensureExpandedDetailsView()) {
                detailsContainer.addView(expandedDetailsView);
                // The measured height is only known after the next layout pass
                expandedDetailsView.post(new Runnable() {
                    @Override
                    public void run() {
                        expandedHeight = expandedDetailsView.getMeasuredHeight();

                        // set the height of the view to 0 then show it
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) expandedDetailsView
                                .getLayoutParams();
                        params.height = 0;
                        expandedDetailsView.setLayoutParams(params);
                        expandedDetailsView.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
        // setting the visibility to be invisible, since an animation will follow
        expandedDetailsView.setVisibility(View.INVISIBLE);
    }

    /**
     * Display the messages details (expand, collapse, and all that jazz)
     */
    public void setMessageDetailsVisibility(int visibility) {
        if (visibility == View.GONE) {
            hideCollapsedDetails();
            hideExpandedDetails();
            hideShowPicturesView();
        } else {
            setMessageDetailsExpanded(message != null && message.detailsExpanded);
            if (!showAllPictures && NetworkUtils.shouldHidePicturesPrompt()) {
                hideShowPicturesView();
            } else if (hasBlockedImages || showAllPictures) {
                showPicturesButton();
            } else {
                hideShowPicturesView();
            }
        }
    }

    public void setRealAccount(Account2 acct) {
        this.account = acct;
    }

    /**
     * The details are hidden immediately, whatever the new value is.
     */
    public void setSnappy(boolean snappy) {
        this.snappy = snappy;
        hideMessageDetails();
    }

    public void setViewOnlyMode(boolean viewOnlyMode) {
        this.viewOnlyMode = viewOnlyMode;
    }

    public void setAddressMap(Map addressMap) {
        this.addressMap = addressMap;
    }

    public boolean isExpanded() {
        // With no item bound, the header counts as expanded.
        return message == null || message.isExpanded();
    }

    /**
     * Does nothing until the expanded view exists; the value becomes its layout height in pixels.
     */
    private void applyHeight(int height) {
        if (expandedDetailsView != null) {
            ViewGroup.LayoutParams cdvlp = expandedDetailsView.getLayoutParams();
            cdvlp.height = height;
            expandedDetailsView.setLayoutParams(cdvlp);
        }
    }

    /**
     * Joins ["A","B","C"] with ", " into "A, B, C", keeping each element's spans; an empty array
     * gives an empty builder.
     */
    private static SpannableStringBuilder joinWithDelimiter(
        CharSequence delim, CharSequence[] elements) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        boolean first = true;
        for (CharSequence ele : elements) {
            if (first) {
                first = false;
            } else {
                text.append(delim);
            }
            text.append(ele);
        }
        return text;
    }

    /** Moves the accessibility focus to the view after the delay (a screen reader reads it next). */
    private static void requestAccessibilityFocus(final View view, long delayMillis) {
        if (view != null) {
            // Even with a zero delay the event is posted, so it is sent after the current frame's
            // work.
            view.postDelayed(() -> view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED), delayMillis);
        }
    }
}
