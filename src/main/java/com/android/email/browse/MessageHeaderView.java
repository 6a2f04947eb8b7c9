/*
 * Shows one message's header in a conversation: a sender line, plus a details block listing from,
 * to, cc, bcc, date and attachment count that can be expanded and collapsed. After inflation,
 * bindViews finds the child views and wires clicks. initialize supplies the address map, callbacks
 * and veiled matcher, and builds the assistant that formats address summaries. bind then takes a
 * header item, copies the message's address arrays and send state, sets the sender line and fills
 * the details. The toggle or rotate view runs toggleDetails, which either flips visibility at once
 * when isEml is set or animates the details height; frames, layouts and finishToggle push the new
 * header height to the item or the callbacks.
 */
package com.android.email.browse;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.text.BidiFormatter;

import com.android.email.ContactInfoSource;
import com.android.email.R;
import com.android.email.contact.ContactEditActivity;
import com.android.email.photomanager.LetterTileProvider;
import com.android.email.providers.Account;
import com.android.email.utils.LogUtils;
import com.android.email.utils.MeasureUtils;
import com.android.email.utils.ResourcesUtils;
import com.android.email.utils.Utils;
import com.android.email.utils.VeiledAddressMatcher;
import com.android.emailcommon.mail.Address;
import com.garberex.appcompat.rotateview.COUIRotateView;
import com.garberex.appcompat.textviewcompatutil.COUITextViewCompatUtil;
import com.google.common.annotations.VisibleForTesting;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

/**
 * Represents an expanded message header in the conversation view.
 */
public class MessageHeaderView extends SnapHeader implements View.OnClickListener,
        ConversationContainer.DetachListener {
    private static final String LOG_TAG = "MessageHeaderView";

    /**
     * Recipient address strings copied from the bound message in bindMessage; null or empty arrays
     * hide the matching cc or bcc row.
     */
    private String[] toArray;
    private String[] ccArray;
    private String[] bccArray;
    /**
     * The item this view is bound to; null before bind and after unbind, and every bound operation
     * checks or depends on it.
     */
    @VisibleForTesting
    ConversationViewAdapter.MessageHeaderItem headerItem;
    /**
     * Holds the message's from addresses, which setEmailNameAndAddress uses for the from row.
     */
    private String[] message;
    private VeiledAddressMatcher veiledMatcher;
    private Map<String, Address> addressMap;
    /**
     * Copied from the message; getHeaderTitle maps some of its values to a status string instead
     * of the sender name.
     */
    private int sendState;
    /**
     * Last display name computed by getHeaderTitle's default branch; showContactDetails falls back
     * to the sender text while it is empty.
     */
    private CharSequence headerTitle;
    private BidiFormatter bidiFormatter;
    /**
     * Built by createAssistant and needed by setEmailNameAndAddress, so initialize must run before
     * a non-refresh bind fills the details.
     */
    private MessageHeaderAssistant assistant;
    private ContactInfoSource contactInfoSource;
    /**
     * Rebuilt on each updateVisibility so that only labels of shown rows take part in width
     * equalizing.
     */
    private final ArrayList<TextView> labelViews = new ArrayList<>();
    /**
     * When true, details toggle instantly through toggleExpanded rather than through the height
     * animators.
     */
    private Boolean isEml = false;

    @VisibleForTesting
    ViewGroup headerContent;
    @VisibleForTesting
    TextView sender;
    @VisibleForTesting
    TextView detailsToggle;
    @VisibleForTesting
    COUIRotateView rotateView;
    @VisibleForTesting
    LinearLayout detailsLayout;
    @VisibleForTesting
    LinearLayout fromLayout;
    @VisibleForTesting
    TextView fromTitle;
    @VisibleForTesting
    TextView fromView;
    @VisibleForTesting
    LinearLayout toLayout;
    @VisibleForTesting
    TextView recipient;
    @VisibleForTesting
    LinearLayout ccLayout;
    @VisibleForTesting
    TextView cc;
    @VisibleForTesting
    LinearLayout bccLayout;
    @VisibleForTesting
    TextView bcc;

    @VisibleForTesting
    TextView date;
    @VisibleForTesting
    TextView recipientTitle;
    @VisibleForTesting
    TextView ccTitle;
    @VisibleForTesting
    TextView bccTitle;
    @VisibleForTesting
    TextView dateTitle;
    @VisibleForTesting
    LinearLayout attachmentCountLayout;
    @VisibleForTesting
    TextView attachmentTitle;
    @VisibleForTesting
    TextView attachmentView;
    private final int contactImageWidth;
    private final int contactImageHeight;
    /**
     * Cached pixel height of the details block; 0 means not yet measured, and measureDetailsHeight
     * retries until it gets a positive value.
     */
    private int detailsHeight;

    /**
     * Created lazily and reused; both capture detailsHeight and the layout params at creation and
     * are dropped in onDetachedFromWindow.
     */
    @VisibleForTesting
    ValueAnimator collapseAnimator;
    @VisibleForTesting
    ValueAnimator expandAnimator;
    /**
     * Local details state; it flips only in finishToggle or toggleExpanded, separately from the
     * item's flag that setExpanded writes.
     */
    @VisibleForTesting
    boolean expanded = false;
    @VisibleForTesting
    protected ConversationMessage sourceMessage;
    @VisibleForTesting
    protected Address senderAddress;
    /**
     * Held weakly so this view does not keep the callback target alive; finishToggle checks both
     * the reference and its referent.
     */
    @VisibleForTesting
    WeakReference<MessageHeaderViewCallbacks> callbacks;

    public MessageHeaderView(Context c, AttributeSet attrs) {
        // Passes -1 as the default style attribute.
        this(c, attrs, -1);
    }

    public MessageHeaderView(Context c, AttributeSet attrs, int defStyle) {
        super(c, attrs, defStyle);

        final Resources res = getResources();
        contactImageWidth = res.getDimensionPixelSize(R.dimen.contact_image_width);
        contactImageHeight = res.getDimensionPixelSize(R.dimen.contact_image_height);
    }

    /**
     * Copies everything the header shows from the item's message. With refresh true it sets the
     * sender line and then unbinds, skipping the details; otherwise it fills the details too. A
     * null item or message leaves the view unchanged.
     */
    private void bindMessage(boolean refresh) {
        if (headerItem == null || headerItem.getMessage() == null) {
            return;
        }
        sourceMessage = headerItem.getMessage();
        // Attachment row visibility is only updated when the message has a conversation; otherwise
        // it keeps its previous state.
        if (sourceMessage.getConversation() != null) {
            final int attachmentCount = sourceMessage.getAttachmentCount(false);
            setViewsVisibility(attachmentCount > 0 ? View.VISIBLE : View.GONE,
                    attachmentCountLayout);
        }

        // Syncs the view's activated state with the item's expanded flag before the fields below
        // are read.
        setExpanded(headerItem.isExpanded());
        message = sourceMessage.getFromAddresses();
        toArray = sourceMessage.getToAddresses();
        ccArray = sourceMessage.getCcAddresses();
        bccArray = sourceMessage.getBccAddresses();
        sendState = sourceMessage.sendingState;
        // Must precede getHeaderTitle, whose default branch reads senderAddress.
        updateSender();
        sender.setText(getHeaderTitle());

        if (refresh) {
            unbind();
        } else {
            updateVisibility();
        }
    }

    /**
     * Null entries are skipped, so views missing from the layout do not throw.
     */
    private static void setViewsVisibility(int visibility, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
    }

    private void updateVisibility() {
        // True when the message has cc addresses; it drives ccLayout and ccTitle despite its name.
        final boolean bccVisible  = ccArray != null && ccArray.length != 0;
        final boolean ccVisible;
        // Mirrors the cc check for bcc addresses; the result drives bccLayout and bccTitle.
        if (bccArray != null && bccArray.length != 0) {
            ccVisible = true;
        } else {
            ccVisible = false;
        }
        setViewsVisibility(View.VISIBLE, fromLayout);
        setViewsVisibility(View.VISIBLE, toLayout);
        setViewsVisibility(bccVisible ? View.VISIBLE : View.GONE, ccLayout);
        setViewsVisibility(ccVisible ? View.VISIBLE : View.GONE, bccLayout);
        // From, date, attachment and recipient labels are always equalized; cc and bcc labels join
        // only when their rows are shown.
        labelViews.clear();
        labelViews.add(fromTitle);
        labelViews.add(dateTitle);
        labelViews.add(attachmentTitle);
        labelViews.add(recipientTitle);
        if (bccVisible) {
            labelViews.add(ccTitle);
        }
        if (ccVisible) {
            labelViews.add(bccTitle);
        }
        equalizeLabelWidths();
        bindDetails();
    }

    /**
     * Fills the date, the attachment count and each address row. The cc and bcc rows are shown
     * only when their arrays are non-empty, repeating the visibility that updateVisibility already
     * set.
     */
    private void bindDetails() {
        final int attachmentCount = sourceMessage.getAttachmentCount(false);
        date.setText(headerItem.getDateText());
        attachmentView.setText(
                ResourcesUtils.getQuantityStringWithArgs(R.plurals.num_attachments, attachmentCount,
                        new Object[] {attachmentCount}));
        setEmailNameAndAddress(fromView);
        setEmailNameAndAddress(recipient);
        if (ccArray != null && ccArray.length != 0) {
            setEmailNameAndAddress(cc);
            ccLayout.setVisibility(View.VISIBLE);
        } else {
            ccLayout.setVisibility(View.GONE);
        }

        if (bccArray != null && bccArray.length != 0) {
            setEmailNameAndAddress(bcc);
            bccLayout.setVisibility(View.VISIBLE);
        } else {
            bccLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Measures each label at its natural size with an unspecified spec, then sets every label to
     * the widest; labels measuring 80, 120 and 95 px all become 120 px wide.
     */
    private void equalizeLabelWidths() {
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int maxWidth = 0;

        for (TextView view : labelViews) {
            view.measure(widthSpec, widthSpec);
            final int labelWidth = view.getMeasuredWidth();
            if (maxWidth < labelWidth) {
                maxWidth = labelWidth;
            }
        }

        for (TextView view : labelViews) {
            view.setWidth(maxWidth);
        }
    }

    /**
     * Opens contact details for the sender. It needs both a sender email address and a display
     * name; if either is missing it logs and does nothing.
     */
    private void showContactDetails() {
        String senderAddress = null;
        final Address senderAddressEmail = this.senderAddress;
        if (senderAddressEmail != null) {
            senderAddress = senderAddressEmail.getAddress();
        }

        final CharSequence displayName;
        // An empty or null headerTitle falls back to whatever the sender line currently shows.
        if (TextUtils.isEmpty(headerTitle)) {
            displayName = sender.getText();
        } else {
            displayName = headerTitle;
        }
        if (senderAddress == null || displayName == null) {
            LogUtils.debug(LOG_TAG,
                    "toggleContactDetails contentAddress is null: %b or contentName is null: "
                            + "%b", (senderAddress == null),
                    (displayName == null));
            return;
        }
        ContactEditActivity.openContactDetails(getContext(), getAccount(), senderAddress,
                displayName.toString());
    }

    /**
     * Without isEml, the sender line is hidden while details are expanded; INVISIBLE keeps its
     * space so the header does not shift.
     */
    private void toggleDetails() {
        if (isEml) {
            toggleExpanded();
        } else {
            if (expanded) {
                sender.setVisibility(View.VISIBLE);
                collapseDetails();
            } else {
                sender.setVisibility(View.INVISIBLE);
                expandDetails();
            }
        }
    }

    private Account getAccount() {
        return ConversationMessage.getAccount(sourceMessage);
    }

    /**
     * Cached on first use: the adapter's formatter when the item has one, otherwise the default
     * instance. A formatter cached while no item is bound stays in use.
     */
    private BidiFormatter getBidiFormatter() {
        if (bidiFormatter == null) {
            final ConversationViewAdapter adapter = headerItem != null ?
                    headerItem.getAdapter() : null;
            if (adapter == null) {
                bidiFormatter = BidiFormatter.getInstance();
            } else {
                bidiFormatter = adapter.getBidiFormatter();
            }
        }
        return bidiFormatter;
    }

    private CharSequence getHeaderTitle() {

        CharSequence result = null;
        // Values 1, 2 and 4 show the sending string and -1 shows the failure string; only the
        // other values compute and store headerTitle from the sender.
        switch (sendState) {
            case 1:
            case 2:
            case 4:
                result =  getResources().getString(R.string.sending);
                break;
            case -1:
                result =  getResources().getString(R.string.message_failed);
                break;
            default:
                headerTitle = getDisplayName(senderAddress);
                result = getBidiFormatter().unicodeWrap(headerTitle);
                break;
        }
        return result;
    }


    /**
     * Builds a 200 ms animator that runs the details height from 0 to detailsHeight when
     * expanding, or back when collapsing. Each frame goes through applyAnimationFrame, and the end
     * calls finishToggle.
     */
    private ValueAnimator createHeightAnimator(boolean expand) {
        final LinearLayout.LayoutParams detailsParams =
                (LinearLayout.LayoutParams) detailsLayout.getLayoutParams();
        final int startValue = expand ? 0 : detailsHeight;
        final int endValue = expand ? detailsHeight : 0;

        final ValueAnimator animator = ValueAnimator.ofInt(startValue, endValue)
                .setDuration(200L);
        animator.addUpdateListener((animation) -> {
            onAnimationUpdate(detailsParams, endValue, startValue, animation);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // expanded is still false during an expand animation because it flips only in
                // finishToggle, so only expansion makes the hidden block visible here.
                if (!expanded) {
                    // make the detailsLayout visible
                    detailsLayout.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                finishToggle(detailsParams);
            }
        });
        return animator;
    }

    private void ensureCollapseAnimator() {
        if (collapseAnimator == null) {
            collapseAnimator = createHeightAnimator(false /* expand */);
        }
    }

    private void ensureExpandAnimator() {
        if (expandAnimator == null) {
            expandAnimator = createHeightAnimator(true /* expand */);
        }
    }

    /**
     * Returns the personal name, falling back to the bare address when the name is empty; a null
     * address yields an empty string.
     */
    private static String getDisplayName(Address emailAddress) {
        if (emailAddress == null) {
            return "";
        }
        String sender = emailAddress.getPersonal();
        if (TextUtils.isEmpty(sender)) {
            sender = emailAddress.getAddress();
        }
        return sender;
    }

    /**
     * Picks the address array by the view's id, and any other id returns without change. Each call
     * overwrites the item's recipientSummaryText, so after bindDetails it holds the last row
     * built, bcc when shown.
     */
    private void setEmailNameAndAddress(TextView addressView) {
        String[] emailArray = null;
        switch (addressView.getId()) {
            case R.id.tv_Bcc:
                emailArray = bccArray;
                break;
            case R.id.tv_Cc:
                emailArray = ccArray;
                break;
            case R.id.tv_From:
                emailArray = message;
                break;
            case R.id.tv_Recipient:
                emailArray = toArray;
                break;
            default:
                return;
        }

        headerItem.recipientSummaryText = assistant
                .buildHeaderSummary(getContext(), getAccount(), addressMap,
                        53, emailArray, true);
        addressView.setText(headerItem.recipientSummaryText);
        addressView.setMovementMethod(CustomLinkedMovementMethod.INSTANCE);
    }

    private void onAnimationUpdate(LinearLayout.LayoutParams detailsParams, int endValue,
                                   int startValue, ValueAnimator animation) {
        // animate detailsLayout height & alpha
        applyAnimationFrame(animation, detailsParams, endValue, startValue);
    }

    /**
     * Helper function to set click listeners on views. If these views are null, it fails
     * gracefully.
     */
    @VisibleForTesting
    void setClickListeners(View... views) {
        for (View v : views) {
            if (v != null) {
                v.setOnClickListener(this);
            }
        }
    }

    /**
     * A newly created animator starts at once; an existing one is not restarted while running, so
     * repeated taps during a collapse are ignored.
     */
    @VisibleForTesting
    void collapseDetails() {
        if (collapseAnimator == null) {
            ensureCollapseAnimator();
        } else if (collapseAnimator.isRunning()) {
            return;
        }
        rotateView.startCollapseAnimation();
        collapseAnimator.start();
    }

    @VisibleForTesting
    void expandDetails() {
        // A details height that is not positive aborts the expansion, leaving the state untouched
        // so a later tap retries.
        if (!measureDetailsHeight()) {
            LogUtils.debug(LOG_TAG, "Error checking the height of mDetailsHeaderViewGroup!");
            return;
        }

        if (expandAnimator == null) {
            ensureExpandAnimator();
        } else if (expandAnimator.isRunning()) {
            return;
        }

        rotateView.startExpandAnimation();
        expandAnimator.start();
    }

    @VisibleForTesting
    protected void updateSender() {
        // senderAddress is looked up from the from string when it is non-empty. An empty from
        // clears it.
        String fromString = sourceMessage.getFrom();
        // An empty or null from value clears senderAddress; otherwise it is looked up in the
        // address map and may still come back null.
        if (TextUtils.isEmpty(fromString)) {
            fromString = "";  // Empty sender.
            senderAddress = null;
        } else {
            senderAddress = lookupAddress(fromString);
        }

        if (senderAddress == null) {
            LogUtils.debug(LOG_TAG, "sender is null and from: %s", fromString);
        }
    }

    @VisibleForTesting
    void updateItemHeight() {
        // Measures before the null check, so the measurement happens even when there is no item to
        // store it.
        final int newHeight = measureHeight();
        if (headerItem == null) {
            LogUtils.debug(LOG_TAG, "mMessageHeaderItem is null");
            return;
        }
        headerItem.setHeight(newHeight);
    }

    @Override
    public void onDetachedFromParent() {
        unbind();
    }

    @Override
    public void initialize(Map<String, Address> map, MessageHeaderViewCallbacks callbacks,
                                       ContactInfoSource contactInfoSource,
                                       VeiledAddressMatcher veiledMatcher) {
        setAddressMap(map);
        setCallbacks(callbacks);
        setContactInfoSource(contactInfoSource);
        setVeiledMatcher(veiledMatcher);
        createAssistant();
    }

    @Override
    public boolean isBoundTo(ConversationOverlayItem item) {
        // Compares by reference, not by equality.
        return (item == headerItem);
    }

    @Override
    public void refresh() {
        bindMessage(/* refresh */ false);
    }

    @Override
    public void onSnap() {
    }

    /**
     * Clearing both fields makes handleClick ignore taps and lets the next bind rebind even the
     * same item.
     */
    @Override
    public void unbind() {
        headerItem = null;
        sourceMessage = null;
    }

    @VisibleForTesting
    boolean measureDetailsHeight() {
        // INVISIBLE lets the block be measured without showing it. When the block has no parent,
        // its last measured height is used instead.
        if (detailsHeight == 0) {
            detailsLayout.setVisibility(View.INVISIBLE);
            final ViewGroup vg = (ViewGroup) detailsLayout.getParent();
            final int height = vg == null ? detailsLayout.getMeasuredHeight() :
                    MeasureUtils.measureChildHeight(detailsLayout, vg);
            if (height <= 0) {
                LogUtils.debug(LOG_TAG, "Unable to measure the height of mDetailsHeaderViewGroup!");
                return false;
            }

            detailsHeight = height;
        }
        return true;
    }

    /**
     * Called when the expanded/collapsed state of the details has been toggled and any
     * animations have completed.
     */
    @VisibleForTesting
    void finishToggle(LinearLayout.LayoutParams detailsParams) {
        // Flips the state first so the callback, the toggle label and the final visibility all see
        // the new value.
        expanded = !expanded;
        final int newHeight = measureHeight();
        if (callbacks != null) {
            final MessageHeaderViewCallbacks titleCallbacks = callbacks.get();
            if (titleCallbacks != null) {
                titleCallbacks.onDetailsToggled(headerItem, expanded, newHeight);
            }
        }

        if (expanded) {
            detailsLayout.setAlpha(1f);
            detailsToggle.setText(R.string.conversation_detail_hide);
        } else {
            detailsLayout.setVisibility(View.GONE);
            detailsToggle.setText(R.string.conversation_detail_show);
        }

        // reset the height to WRAP_CONTENT, which is its natural desired height.
        detailsParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        detailsLayout.setLayoutParams(detailsParams);
    }

    @VisibleForTesting
    void applyAnimationFrame(ValueAnimator animation, LinearLayout.LayoutParams detailsParams,
                             int endValue, int startValue) {
        final int value = (Integer) animation.getAnimatedValue();
        detailsParams.height = value;
        detailsLayout.setLayoutParams(detailsParams);

        // The value runs between 0 and detailsHeight in either direction, so alpha tracks it from
        // 0 to 1. With detailsHeight 300, a frame at 150 gives alpha 0.5.
        float alpha = value / (float) Math.abs(endValue - startValue);
        detailsLayout.setAlpha(alpha);

        // Pushes the changing header height to the item on every frame so the conversation layout
        // follows the animation.
        updateItemHeight();
    }

    /**
     * Toggles the details without animation.
     */
    @VisibleForTesting
    void toggleExpanded() {
        // Used on the isEml path: flips the state and swaps visibility immediately. It does not
        // call finishToggle, so callbacks are not notified.
        expanded = !expanded;
        if (expanded) {
            // Just toggle the details layout here.
            sender.setVisibility(View.INVISIBLE);
            detailsLayout.setVisibility(View.VISIBLE);
            detailsToggle.setText(R.string.conversation_detail_hide);
            rotateView.startExpandAnimation();
        } else {
            sender.setVisibility(View.VISIBLE);
            detailsLayout.setVisibility(View.GONE);
            detailsToggle.setText(R.string.conversation_detail_show);
            rotateView.startCollapseAnimation();
        }
    }

    @Override
    public void onClick(View v) {
        handleClick(v, v.getId());
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling and dropping the animators makes them rebuild, with fresh layout params and
        // height, if the view is attached again.
        if (collapseAnimator != null) {
            collapseAnimator.cancel();
            collapseAnimator = null;
        }

        if (expandAnimator != null) {
            expandAnimator.cancel();
            expandAnimator = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Runs after every layout so the item's stored height matches any resize.
        super.onLayout(changed, left, top, right, bottom);

        // The above layout call will possibly resize the view and its children. Measure the
        // new size and propagate it to our item.
        updateItemHeight();
    }

    public Address lookupAddress(String emailAddress) {
        return Utils.getAddress(addressMap, emailAddress);
    }

    /**
     * Uses the current veiledMatcher, so it must run after setVeiledMatcher, as initialize does.
     * Each call replaces the assistant with a new one and a new tile provider.
     */
    public void createAssistant() {
        LetterTileProvider tileProvider = new LetterTileProvider(getContext().getResources());
        assistant = new MessageHeaderAssistant(tileProvider,
                veiledMatcher, BidiFormatter.getInstance());
    }

    /**
     * Looks up every child view by id. Run from onFinishInflate, so the view fields are null until
     * inflation completes. It clears the activated state and routes clicks on the header content,
     * toggle, sender line and rotate view to onClick.
     */
    @VisibleForTesting
    void bindViews() {
        sender = (TextView) findViewById(R.id.tv_emailName);
        detailsToggle = (TextView) findViewById(R.id.tv_Details);
        rotateView = (COUIRotateView) findViewById(R.id.detail_rotate_view);
        fromLayout = (LinearLayout) findViewById(R.id.ll_From);
        fromTitle = (TextView) findViewById(R.id.tv_From_title);
        fromView = (TextView) findViewById(R.id.tv_From);
        toLayout = (LinearLayout) findViewById(R.id.ll_To);
        recipient = (TextView) findViewById(R.id.tv_Recipient);
        ccLayout = (LinearLayout) findViewById(R.id.ll_Cc);
        cc = (TextView) findViewById(R.id.tv_Cc);
        bccLayout = (LinearLayout) findViewById(R.id.ll_Bcc);
        bcc = (TextView) findViewById(R.id.tv_Bcc);
        date = (TextView) findViewById(R.id.tv_date);
        recipientTitle = (TextView) findViewById(R.id.tv_Recipient_title);
        ccTitle = (TextView) findViewById(R.id.tv_Cc_title);
        bccTitle = (TextView) findViewById(R.id.tv_Bcc_title);
        dateTitle = (TextView) findViewById(R.id.tv_date_title);
        attachmentCountLayout = (LinearLayout) findViewById(R.id.ll_attachment_count);
        attachmentTitle = (TextView) findViewById(R.id.tv_attachment_title);
        attachmentView = (TextView) findViewById(R.id.tv_attachment);
        headerContent = (ViewGroup) findViewById(R.id.layout_header_content);
        detailsLayout = (LinearLayout) findViewById(R.id.layout_details_header);
        setExpanded(false);

        setClickListeners(headerContent, detailsToggle, sender, rotateView);
        COUITextViewCompatUtil.setPressRippleDrawable(sender);
    }

    public interface MessageHeaderViewCallbacks {
        /**
         * Called by finishToggle after the state flips, with the item, the new state and the
         * freshly measured header height.
         */
        void onDetailsToggled(ConversationViewAdapter.MessageHeaderItem messageHeaderItem,
                boolean expanded, int newHeight);
    }

    /**
     * The view getters return children found by bindViews, so they return null before inflation
     * finishes.
     */
    public TextView getBccTextView() {
        return bcc;
    }

    public TextView getCcTextView() {
        return cc;
    }

    public TextView getEmailNameTextView() {
        return sender;
    }

    public TextView getFromTextView() {
        return fromView;
    }

    public TextView getRecipientTextView() {
        return recipient;
    }

    public void setCallbacks(MessageHeaderViewCallbacks callbacks) {
        this.callbacks = new WeakReference<MessageHeaderViewCallbacks>
                (callbacks);
    }

    public void setContactInfoSource(ContactInfoSource contactInfoSource) {
        this.contactInfoSource = contactInfoSource;
    }

    @VisibleForTesting
    void setExpanded(boolean expanded) {
        setActivated(expanded);
        if (headerItem != null) {
            headerItem.setExpanded(expanded);
        }

    }

    /**
     * Needs bindViews to have run, since it hides detailsLayout directly.
     */
    public void setIsEml(Boolean isEml) {
        this.isEml = isEml;
        detailsLayout.setVisibility(View.GONE);
    }

    public void setVeiledMatcher(VeiledAddressMatcher veiledMatcher) {
        this.veiledMatcher = veiledMatcher;
    }

    public void setAddressMap(Map<String, Address> addressMap) {
        this.addressMap = addressMap;
    }

    public void bind(ConversationViewAdapter.MessageHeaderItem headerItem,
                                      boolean measureOnly) {
        // Rebinding happens only for a different item or when none is bound; passing the bound
        // item again changes nothing.
        if (this.headerItem == null || this.headerItem != headerItem) {
            this.headerItem = headerItem;
            bindMessage(measureOnly);
        }
    }

    public boolean hasHeaderItem() {
        return headerItem != null;
    }

    public boolean isDetailsCollapsed() {
        // Returns true when unbound; otherwise it returns the item's expanded flag.
        return headerItem == null || headerItem.isExpanded();
    }

    /**
     * Measures this view against its parent. When it has no parent, it logs an error with a stack
     * trace and returns the current height instead.
     */
    @VisibleForTesting
    int measureHeight() {
        // Measure the resulting header height.
        final ViewGroup vg = (ViewGroup) getParent();
        if (vg == null) {
            // Detached from the parent, so the measurement would be incorrect.
            LogUtils.errorThrowable(LOG_TAG, new Error(),
                    "Unable to measure height of detached header");
            return getHeight();
        }
        return MeasureUtils.measureChildHeight(this, vg);
    }

    /**
     * Handle clicks in the header.
     */
    public boolean handleClick(View v, int id) {
        // Taps after unbind, or before any bind, are ignored and report false.
        if (sourceMessage == null) {
            LogUtils.info(LOG_TAG, "ignoring message header tap on unbound view");
            return false;
        }

        switch (id) {
            case R.id.detail_rotate_view:
            case R.id.tv_Details:
                toggleDetails();
                return true;
            case R.id.tv_emailName:
                showContactDetails();
                return true;
        }

        // Any other id, including the header content's, is logged and reports false.
        LogUtils.info(LOG_TAG, "unrecognized header tap: %d", id);
        return false;
    }

    public void refreshExpandedState(ConversationViewAdapter.MessageHeaderItem headerItem) {
        // Rebinds only for the bound item and only when the activated state differs from
        // isDetailsCollapsed; bindMessage then resyncs them through setExpanded.
        if (this.headerItem != null && this.headerItem == headerItem
                && isActivated() != isDetailsCollapsed()) {
            bindMessage(false);
        }
    }

    /**
     * The Huawei secure page's signed/encrypted marks of the header (security: its S/MIME flags):
     * this header has no such marks, so nothing is shown.
     */
    public void showSignOrEncryptIcon(int security) {
    }

    /**
     * The Huawei header's area of a cancelled meeting, opened for such a message: this header has no such area, so
     * nothing opens.
     */
    public void openShowInvite() {
    }
}
