/*
 * Renders one message-list row as a horizontal LinearLayout with two children: a hand-measured
 * container and an option panel placed just past the row's right edge. The container holds the
 * title line, snippet, optional summary, body preview, time, status icons, group badge and
 * selection checkbox. setContent and the flag setters fill these views. The container's onMeasure
 * caches each text view's size in a TextViewHolder, and its onLayout uses those sizes to stack the
 * rows, mirroring x in right-to-left locales. Swipes translate the container, and because its
 * translation is copied onto the option panel, the panel slides in from the right for
 * selectSwipeOption to hit-test. Checkbox animation progress arrives in getUpdateTransition, which
 * sets swipeOffset, optionWidth and swipeState; measuring and layout read these fields.
 */
package com.android.email.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.email.MzUtility;
import com.android.email.R;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.utility.Utility;
import com.meizu.common.util.DateTimeUtils;
import com.meizu.common.widget.AnimCheckBox;

import java.util.Arrays;

/**
 * The row is also the AnimCheckBox update listener, so checkbox animation progress arrives in
 * getUpdateTransition.
 */
public class MessageListItemView extends LinearLayout
        implements AnimCheckBox.UpdateListener, View.OnClickListener, SwipeableItem {
    /**
     * Identity of the bound message. setContent resets swipeState when it changes, and setFavorite
     * and setRead compare against it to decide whether a pending local flag change still applies.
     */
    public long messageId;
    /**
     * Receives the mailboxId argument of setContent, not its folderId argument.
     */
    public long folderId;
    public boolean topicMode;
    public Address sender;
    public String title;
    public String label;
    private String snippet;
  private String body;
    private String summaryText;
    /**
     * Cached from the last setContent; a change forces the title and snippet text to be rebuilt.
     */
    public boolean grouped;
    /**
     * Last count passed to setContent; it drives the group badge and is forwarded by setUnread to
     * setUnreadIcon.
     */
    public int messageCount;

    /**
     * Highlight terms passed along with the title, snippet and summary text. They are compared
     * with Arrays.equals, so an equal new array does not trigger a rebuild.
     */
    String[] recipients;

    public boolean unread;
    /**
     * Set by setUnreadIcon. It stays true until setRead receives data for the same message
     * carrying the same value; while it is true, setRead ignores data that differs.
     */
    private boolean unreadSet;
    public boolean starred;
    /**
     * Same role as unreadSet but for starred: set by setStarVisible and cleared in setFavorite.
     */
    private boolean starSet;
    /**
     * Mirrors the attachment icon's visibility, so setContent touches the icon only when the flag
     * changes. It starts false to match the icon's initial GONE.
     */
    private boolean attachment;

    private Callback callback;
    private CheckBoxOutListener checkBoxListener;

    /**
     * Option panel images, chosen in showSwipeOptions from the current starred and unread flags.
     */
    public Drawable swipeStarIcon;
    public Drawable swipeUnreadIcon;
    public Drawable swipeStarRemoveIcon;
    public Drawable swipeUnreadRemoveIcon;

    /**
     * Measured and laid out only while VISIBLE; it starts INVISIBLE.
     */
    private AnimCheckBox checkBox;

    public Drawable stateToIcon;
    public Drawable stateCcIcon;
    public Drawable stateReplyIcon;
    public Drawable stateForwardIcon;
    /** The top line's mark of a meeting message: an invitation, a cancellation, an acceptance, a refusal. */
    public Drawable inviteDrawable;
    public Drawable cancelDrawable;
    public Drawable acceptDrawable;
    public Drawable declineDrawable;

    /**
     * Each holder pairs a text view with its size from the last measure pass. onLayout places the
     * view from that size, and while swipeState is -1 the old size is reused without remeasuring.
     */
    private TextViewHolder titleHolder = new TextViewHolder();
    private TextViewHolder snippetHolder = new TextViewHolder();
    private TextViewHolder summaryHolder = new TextViewHolder();
    private TextViewHolder bodyHolder = new TextViewHolder();
    private TextViewHolder timeHolder = new TextViewHolder();

    private ImageView unreadIcon;
    private ImageView starIcon;
    private ImageView attachmentIcon;
    private ImageView todoIcon;
    private GroupCountView groupCount;

    private LayoutInflater inflater;

    // colors
    private int dimTextColor;  // the timestamp text color
    private int titleColor;
    /**
     * Used for the summary and body text. It is also used for an empty title when the two ids
     * passed to setContent are equal.
     */
    private int summaryColor;

    // spacing in px
    private int verticalMargin;
    private int sideMargin; // 圖標和邊框之間的距離
    private int sideMarginRight; // 圖標和邊框之間的距離
    private int titleRightMargin;  // the right side spacing between the title and the time
    private int unreadLeftMargin;
    private int starLeftMargin;
    private int titleBottomMargin;  // the bottom spacing of the title
    private int lineSpace;
    private int secondaryMarginRight;
    private int remindRightMargin; //圖標與圖標間距
    private int attachRightMargin;
    private int paddingSide;
    private int mailStateRightMargin;

    private int titleTextSize;      // the size of the title text
    private int secondaryTextSize;
    private int timeTextSize;

    private String noRecipientText;
    private String noSubjectText;
    private String noContentText;

    /**
     * Width from the latest measure spec. The outer onMeasure and onLayout reuse it, so the
     * container must be measured before them.
     */
    private int viewWidth;
    /**
     * Starts at a resource height and is recomputed on every container measure as contentHeight
     * plus twice verticalMargin.
     */
    private int itemHeight;
    private int searchItemHeight;
    private int availableWidth;     // the width availble for the text views
    /**
     * Sum of the visible rows' heights and the gaps after them, built in onMeasure; onLayout
     * centres this block vertically.
     */
    private int contentHeight;
    /**
     * Always sideMargin after a measure; the start x of every text row.
     */
    private int contentLeft;

    /**
     * Easing used by animateSwipeTo: a cubic path on API 21 and later, DecelerateInterpolator
     * before that.
     */
    private TimeInterpolator swipeInterpolator;

    // References to the views that reveal on swipe.
    private View optionView;
    /**
     * Pixels by which the time and the second-row icons move away from the right edge.
     * getUpdateTransition sets it as the checkbox animates; it is 0 at ratio 0.
     */
    private int swipeOffset;
    private ImageView optionUnreadImage;
    private ImageView optionStarImage;
    private TextView optionUnreadText;
    private TextView optionStarText;
    private ViewGroup optionUnreadContainer;
    private ViewGroup optionStarContainer;

    /**
     * Holds "flagFavorite", "flagRead" or null, written by the last UP or CANCEL in
     * selectSwipeOption.
     */
    private String swipeColumn;
    /**
     * Read once from the locale at construction. When true, each child's x is mirrored as
     * viewWidth minus x minus its width.
     */
    boolean rtl = false;
    /**
     * Width kept free at the right of the title, snippet, summary and body. getUpdateTransition
     * sets it to paddingSide plus the checkbox width, or to 0.
     */
    int optionWidth = 0;

    /**
     * At 0, onMeasure and onLayout resize and place the text rows. At -1 (set while the checkbox
     * transition is between its ends, or at its end when unchecked) the rows keep their last size
     * and, mostly, their last position.
     */
    int swipeState = 0;
    /**
     * True from showSwipeOptions until animateSwipeTo is asked for destination 0; animateSwipeTo
     * does nothing while it is false.
     */
    private boolean swiping = false;

    /**
     * RTL is the only type that lets updateSwipeTranslation move the row.
     */
    private Type swipeType = Type.NONE;
    /**
     * Kept so that a new swipe or animation can cancel the one still running.
     */
    Animator swipeAnimator;

    /**
     * Largest leftward travel in px, used as the clamp in updateSwipeTranslation.
     */
    private final float swipeOptionSize;

    public MessageListItemView(final Context context, Callback callback) {
        this(context, null, callback);
    }

    public MessageListItemView(final Context context, AttributeSet attrs, Callback callback) {
        this(context, attrs, 0, callback);
    }

    public MessageListItemView(final Context context, AttributeSet attrs, int defStyle,
                               Callback callback) {
        super(context, attrs, defStyle);

        // onInterceptTouchEvent calls this without a null check, so it must be non-null before the
        // first touch.
        this.callback = callback;

        setOrientation(LinearLayout.HORIZONTAL);
        rtl = MzUtility.isRtlLocale(context);
        swipeOptionSize = getResources().getDimension(R.dimen.message_list_item_option_size);
        initResources(context);
    }

    /**
     * Loads colours, sizes, strings and drawables, then builds the child tree. initViews must
     * create swipeableContainer before anything is added to it. The option panel is added after
     * it, making the panel the outer layout's second child.
     */
    private final void initResources(Context context) {
        setBackgroundResource(R.drawable.message_list_item_bg_selector);

        final Resources resources = context.getResources();
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        stateToIcon = resources.getDrawable(R.drawable.state_to, null);
        stateCcIcon = resources.getDrawable(R.drawable.state_cc, null);
        stateReplyIcon = resources.getDrawable(R.drawable.state_reply, null);
        stateForwardIcon = resources.getDrawable(R.drawable.state_forwarding, null);
        inviteDrawable = resources.getDrawable(R.drawable.ic_calendar_event_small, null);
        cancelDrawable = resources.getDrawable(R.drawable.ic_calendar_cancel, null);
        acceptDrawable = resources.getDrawable(R.drawable.compose_event_check, null);
        declineDrawable = resources.getDrawable(R.drawable.ic_cancel, null);
        itemHeight  = resources.getDimensionPixelSize(R.dimen.message_list_item_height_default);
        searchItemHeight = resources.getDimensionPixelSize(R.dimen.message_list_item_height_default_search);


        final int avatarWidth = resources.getDimensionPixelSize(R.dimen.message_list_avator_width);
        final int avatarLeftMargin =
                resources.getDimensionPixelSize(R.dimen.message_list_item_avator_left_margin);
        final int avatarRightMargin =
                resources.getDimensionPixelSize(R.dimen.message_list_item_avator_right_margin);
        final int avatarTopMargin =
                resources.getDimensionPixelSize(R.dimen.message_list_item_avator_top_margin);

        verticalMargin =
                resources.getDimensionPixelSize(R.dimen.message_list_item_margin_vertical);
        final int topicModeAvatarLeftMargin =
                resources.getDimensionPixelSize(R.dimen.message_list_item_topicmode_left_margin);
        sideMargin = resources.getDimensionPixelSize(R.dimen.message_list_item_margin_side);
        sideMarginRight = resources.getDimensionPixelSize(R.dimen.message_list_item_margin_side);
        paddingSide = resources.getDimensionPixelSize(R.dimen.mz_preference_item_padding_side);
        titleBottomMargin = resources.getDimensionPixelSize(
                R.dimen.message_list_item_title_margin_bottom_default);  // 每行之間的距離
        lineSpace =resources.getDimensionPixelSize(R.dimen.message_list_item_content_line_space_default);
        titleRightMargin = resources.getDimensionPixelSize(
                R.dimen.message_list_item_title_right_margin);
        secondaryMarginRight = resources.getDimensionPixelSize(
                R.dimen.message_list_item_secondary_margin_right);    // 時間和圖標與邊緣的距離
        unreadLeftMargin = resources.getDimensionPixelSize(
                R.dimen.message_list_item_unread_left_margin);        // 未讀圖標左邊距，到邊框的距離
        starLeftMargin = resources.getDimensionPixelSize(
                R.dimen.message_list_item_star_left_margin);
        remindRightMargin =resources.getDimensionPixelSize(
                R.dimen.message_list_item_remind_right_margin);
        attachRightMargin =resources.getDimensionPixelSize(
                R.dimen.message_list_item_attach_right_margin);
        mailStateRightMargin =resources.getDimensionPixelSize(R.dimen.message_list_item_mail_state_right_margin);

        final int swipeSize =
                resources.getDimensionPixelSize(R.dimen.message_list_item_swipe_size_middle);
        dimTextColor = resources.getColor(R.color.text_black_45_color);
        titleColor = resources.getColor(R.color.mz_list_text_color_title);
        summaryColor = resources.getColor(R.color.list_summary_color);

        titleTextSize = resources.getDimensionPixelSize(R.dimen.mz_list_item_title_text_size);
        final int topicTitleTextSize =
                resources.getDimensionPixelSize(R.dimen.message_list_item_topic_text_size);

        secondaryTextSize = resources.getDimensionPixelSize(R.dimen.mz_text_size_h11);
        timeTextSize = resources.getDimensionPixelSize(R.dimen.message_list_item_time_font_size);
        noRecipientText = resources.getString(R.string.mesasge_view_no_recevier);
        noSubjectText = resources.getString(R.string.mesasge_view_no_subject);
        noContentText = resources.getString(R.string.mesasge_view_no_content);
        final int swipeTitleTopMargin = resources.getDimensionPixelSize(
                R.dimen.message_list_item_swipe_title_top_margin);
        final int swipeIconTopMargin = resources.getDimensionPixelSize(
                R.dimen.message_list_item_swipe_icon_top_margin);
        // The interpolator assigned here is the one animateSwipeTo uses; PathInterpolator exists
        // only from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            swipeInterpolator = new PathInterpolator(0.05f, 0, 0.05f, 1);
            new PathInterpolator(0.42f, 0, 0.26f, 1);
        } else {
            swipeInterpolator = new DecelerateInterpolator();
            new DecelerateInterpolator();
        }
        // Creates the container that every addView below depends on.
        initViews(context);
        addView(swipeableContainer);
        // Each text view is single line, ellipsized at the end and sized in px through
        // createSnippet.
        titleHolder.view = createSnippet(titleColor, titleTextSize, TextUtils.TruncateAt.END);
        titleHolder.view.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        snippetHolder.view = createSnippet(titleColor, secondaryTextSize, TextUtils.TruncateAt.END);
        summaryHolder.view = createSnippet(summaryColor, secondaryTextSize, TextUtils.TruncateAt.END);
        bodyHolder.view = createSnippet(summaryColor, secondaryTextSize, TextUtils.TruncateAt.END);
        timeHolder.view = createSnippet(dimTextColor, timeTextSize, TextUtils.TruncateAt.END);
        swipeableContainer.addView(titleHolder.view);
        swipeableContainer.addView(snippetHolder.view);
        swipeableContainer.addView(summaryHolder.view);
        swipeableContainer.addView(bodyHolder.view);
        swipeableContainer.addView(timeHolder.view);
        // Gap between the text and its start drawable: the snippet gets its drawable through
        // setTopLineDrawable, and the summary shows stateToIcon.
        snippetHolder.view.setCompoundDrawablePadding(mailStateRightMargin);
        summaryHolder.view.setCompoundDrawablePadding(mailStateRightMargin);
        summaryHolder.view.setCompoundDrawablesRelativeWithIntrinsicBounds(stateToIcon, null, null, null);
        // The summary row stays GONE, so it takes no height, until setIsSearchMode(true).
        summaryHolder.view.setVisibility(GONE);

        starIcon = new ImageView(context);
        starIcon.setContentDescription(getResources().getString(R.string.description_star));
        starIcon.setImageResource(R.drawable.ic_star);
        starIcon.setVisibility(GONE);
        swipeableContainer.addView(starIcon);

        attachmentIcon = new ImageView(context);
        attachmentIcon.setContentDescription(getResources().getString(R.string.description_attachment));
        attachmentIcon.setImageResource(R.drawable.ic_attachment);
        attachmentIcon.setVisibility(GONE);
        swipeableContainer.addView(attachmentIcon);

        todoIcon = new ImageView(context);
        todoIcon.setImageResource(R.drawable.ic_to_do);
        todoIcon.setVisibility(GONE);
        swipeableContainer.addView(todoIcon);

        unreadIcon = new ImageView(context);
        unreadIcon.setImageResource(R.drawable.ic_unread);
        unreadIcon.setVisibility(GONE);
        swipeableContainer.addView(unreadIcon);

        // Not clickable or focusable, so taps and focus reach the row itself; the update listener
        // routes animation progress to getUpdateTransition.
        checkBox = new AnimCheckBox(context, null, 0, R.style.Widget_DeviceDefault_CompoundButton_CheckButtonlessMultiple_Color_Blue);
        checkBox.setId(android.R.id.checkbox);
        checkBox.setInitVisible(INVISIBLE);
        checkBox.setClickable(false);
        checkBox.setFocusable(false);
        checkBox.setUpdateListener(this);
        swipeableContainer.addView(checkBox);

        groupCount = new GroupCountView(context);
        swipeableContainer.addView(groupCount);

        swipeStarIcon = resources.getDrawable(R.drawable.ic_swipe_star, null);
        swipeUnreadIcon = resources.getDrawable(R.drawable.ic_swipe_unread, null);
        swipeStarRemoveIcon = resources.getDrawable(R.drawable.ic_swipe_star_remove, null);
        swipeUnreadRemoveIcon = resources.getDrawable(R.drawable.ic_swipe_unread_remove, null);

        // Inflated without a parent; the outer onMeasure and onLayout alone size and place it.
        optionView = inflater.inflate(R.layout.message_list_item_option, null);
        addView(optionView);
        optionUnreadImage = (ImageView) optionView.findViewById(R.id.option_image_unread);
        optionStarImage = (ImageView) optionView.findViewById(R.id.option_image_star);
        optionUnreadText = (TextView) optionView.findViewById(R.id.option_text_unread);
        optionStarText = (TextView) optionView.findViewById(R.id.option_text_star);
        optionStarContainer = (ViewGroup) optionView.findViewById(R.id.option_star);
        optionUnreadContainer = (ViewGroup) optionView.findViewById(R.id.option_unread);
    }

    /**
     * Created in initViews. It holds all row content and is the view that swipes translate.
     */
    private ViewGroup swipeableContainer;

    //        注意重入次序并不是这个view出现的上下顺序
    private void initViews(Context context) {
    swipeableContainer = new ViewGroup(context) {
        // Derives the row height from whatever children are visible. The time is measured first
        // and keeps its natural width; the title fills what remains. The icons are summed before
        // the snippet so the snippet gets the leftover width. Star, unread icon and checkbox sit
        // in gutters or float, so they add nothing to widths or height.
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            viewWidth = MeasureSpec.getSize(widthMeasureSpec);
            contentHeight = 0;
            contentLeft = sideMargin;

            // Measure the unread icon, if it's visible
            if (isViewVisible(unreadIcon)) {  //为了测量尺寸

                // Measured at its intrinsic size; it sits in the left gutter at unreadLeftMargin
                // and takes none of availableWidth.
                unreadIcon.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            }

            // Example: viewWidth 1080 with both side margins 48 gives availableWidth 984.
            availableWidth = viewWidth - contentLeft - sideMarginRight;
            int secondaryWidth = titleRightMargin;  // 用于记录测量过的view占用的宽
            // Measure the time first because we give the title/snippet as much space as they need,
            // but the time keeps its minimum size.

            if (isViewVisible(timeHolder.view)) {
                // Capped at availableWidth minus swipeOffset, so the time can shrink while the
                // checkbox slides in.
                timeHolder.view.measure(
                        MeasureSpec.makeMeasureSpec(availableWidth - swipeOffset,
                                MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                timeHolder.width = timeHolder.view.getMeasuredWidth();
                timeHolder.height = timeHolder.view.getMeasuredHeight();
                secondaryWidth += timeHolder.width;
            }

            // Title width is (availableWidth-timeWidth)
            if (isViewVisible(titleHolder.view)) {
                    // When swipeState is -1 the title is not remeasured; the cached holder height
                    // still feeds contentHeight below.
                    if (swipeState >= 0) {
                    titleHolder.view.measure(
                            MeasureSpec.makeMeasureSpec(
                                    availableWidth - secondaryWidth - optionWidth,//titleHolder.view顯示的寬度
                                    MeasureSpec.AT_MOST),
                            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    titleHolder.width = titleHolder.view.getMeasuredWidth();
                    titleHolder.height = titleHolder.view.getMeasuredHeight();
                }
                contentHeight += titleHolder.height + titleBottomMargin;
            }

            // Measure the icons for the second row.
            int iconsWidth = 0;
            if (isViewVisible(groupCount)) {
                groupCount.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                iconsWidth += groupCount.getMeasuredWidth();
            }
            if (isViewVisible(todoIcon)) {
                todoIcon.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                if (iconsWidth != 0) iconsWidth += remindRightMargin;
                iconsWidth += todoIcon.getMeasuredWidth();
            }
            if (isViewVisible(attachmentIcon)) {
                attachmentIcon.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                if (iconsWidth != 0) iconsWidth += attachRightMargin;
                iconsWidth += attachmentIcon.getMeasuredWidth();
            }
            // There's (availableWidth-iconsWidth) for snippet.
            if (isViewVisible(snippetHolder.view)) {
                if (swipeState >= 0) {//0可见，-1不可见
                    if (iconsWidth != 0) iconsWidth += secondaryMarginRight;
                    // The snippet width excludes the icons and optionWidth. Example: 984 -
                    // (116+16) - 0 = 852 when secondaryMarginRight is 16.
                    snippetHolder.view.measure(
                            MeasureSpec.makeMeasureSpec(availableWidth - iconsWidth - optionWidth,
                                    MeasureSpec.AT_MOST),
                            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    snippetHolder.width = snippetHolder.view.getMeasuredWidth();
                    snippetHolder.height = snippetHolder.view.getMeasuredHeight();

                }
                contentHeight += snippetHolder.height + lineSpace;
            }
            // The star icon isn't a part of the flow.
            if (isViewVisible(starIcon)) {
                starIcon.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            }
            if (isViewVisible(summaryHolder.view)) {
                if (swipeState >= 0) {
                    summaryHolder.view.measure(
                            MeasureSpec.makeMeasureSpec(availableWidth - optionWidth,
                                    MeasureSpec.AT_MOST),
                            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    summaryHolder.width = summaryHolder.view.getMeasuredWidth();
                    summaryHolder.height = summaryHolder.view.getMeasuredHeight();
                }
                contentHeight += summaryHolder.height + lineSpace;
            }
            if (isViewVisible(bodyHolder.view)) {
                if (swipeState >= 0) {
                    bodyHolder.view.measure(
                            MeasureSpec.makeMeasureSpec(availableWidth - optionWidth,
                                    MeasureSpec.AT_MOST),
                            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    bodyHolder.width = bodyHolder.view.getMeasuredWidth();
                    bodyHolder.height = bodyHolder.view.getMeasuredHeight();
                }
                contentHeight += bodyHolder.height;
            }
            if (isViewVisible(checkBox)) {
                checkBox.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            }

            // Example: title 60 + titleBottomMargin 10 + snippet 45 + lineSpace 6 + body 45 gives
            // contentHeight 166; with verticalMargin 20 the row is 206.
            itemHeight = contentHeight + verticalMargin * 2;

            setMeasuredDimension(viewWidth, itemHeight);
        }

        // Places the children top to bottom from the holder sizes cached in onMeasure. The
        // right-side items are anchored at contentRight, which moves left by swipeOffset.
        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            final int contentRight = viewWidth - sideMarginRight - swipeOffset;
            // Because onMeasure sets itemHeight to contentHeight plus twice verticalMargin, this
            // start equals verticalMargin; for example (206-166)/2 = 20.
            int nextContentTop = (itemHeight - contentHeight) / 2;//itemHeight - contentHeight就是縱向上的span

            if (isViewVisible(timeHolder.view)) {
                // Centres the time on the title row. Example: title height 60 and time height 40
                // give an offset of 10.
                final int verticalOffset = (titleHolder.height - timeHolder.height) / 2;
                final int timeY = nextContentTop + verticalOffset;
                final int timeX = contentRight - timeHolder.width;

                if (!rtl) {
                    timeHolder.view.layout(timeX, timeY, contentRight, timeY + timeHolder.height);
                } else {
                    // Mirrored x. Example: viewWidth 1080, timeX 912 and width 120 give left 48
                    // and right 168.
                    timeHolder.view.layout(viewWidth - timeX - timeHolder.width, timeY, viewWidth - timeX, timeY + timeHolder.height);
                }
            }

            if (isViewVisible(unreadIcon)) {
                // Centred on the title row in the left gutter; its x ignores contentLeft.
                int iconY = nextContentTop + (titleHolder.height - unreadIcon.getMeasuredHeight()) / 2;
                if (!rtl) {
                    unreadIcon.layout(unreadLeftMargin, iconY,
                            unreadLeftMargin + unreadIcon.getMeasuredWidth(),
                            iconY + unreadIcon.getMeasuredHeight());
                } else {
                    unreadIcon.layout(viewWidth - (unreadLeftMargin + unreadIcon.getMeasuredWidth()), iconY,
                            viewWidth - unreadLeftMargin, iconY + unreadIcon.getMeasuredHeight());
                }
            }
            int defaultIconLeft = contentLeft;
            if (isViewVisible(titleHolder.view)) {
                final int leftX = defaultIconLeft;
                // While swipeState is -1, the title is re-placed only if its left has drifted past
                // contentLeft; otherwise it keeps its previous bounds.
                if (swipeState >= 0 || titleHolder.view.getLeft() > contentLeft) {
                    if (!rtl) {
                        titleHolder.view.layout(leftX, nextContentTop,
                                leftX + titleHolder.width, nextContentTop + titleHolder.height);
                    } else {
                        titleHolder.view.layout(viewWidth - leftX - titleHolder.width, nextContentTop,
                                viewWidth - leftX, nextContentTop + titleHolder.height);
                    }
                }
                nextContentTop += titleHolder.height + titleBottomMargin;
            }
            {
                // Position the icons for the second row.
                int nextSecondaryRight = contentRight;
                // Second-row icons are placed from contentRight leftwards, with nextSecondaryRight
                // tracking the left edge of the last one placed.
                if (isViewVisible(groupCount)) {
                    int y = nextContentTop + (snippetHolder.height - groupCount.getMeasuredHeight()) / 2;
                    int x = nextSecondaryRight - groupCount.getMeasuredWidth();
                    if (!rtl) {
                        groupCount.layout(x, y,
                                x + groupCount.getMeasuredWidth(), y + groupCount.getMeasuredHeight());
                    } else {
                        groupCount.layout(viewWidth - x - groupCount.getMeasuredWidth(), y,
                                viewWidth - x, y + groupCount.getMeasuredHeight());
                    }
                    nextSecondaryRight = x;
                }

                if (isViewVisible(attachmentIcon)) {
                    int y = nextContentTop + (snippetHolder.height - attachmentIcon.getMeasuredHeight()) / 2;
                    // The attachment gap is applied only when the badge sits to its right.
                    if (isViewVisible(groupCount)) {
                        nextSecondaryRight -= attachRightMargin;
                    }
                    int x = nextSecondaryRight - attachmentIcon.getMeasuredWidth();
                    if (!rtl) {
                        attachmentIcon.layout(x, y,
                                x + attachmentIcon.getMeasuredWidth(), y + attachmentIcon.getMeasuredHeight());
                    } else {
                        attachmentIcon.layout(viewWidth - x - attachmentIcon.getMeasuredWidth(), y,
                                viewWidth - x, y + attachmentIcon.getMeasuredHeight());
                    }
                    nextSecondaryRight = x;
                }
                if (isViewVisible(todoIcon)) {
                    int y = nextContentTop + (snippetHolder.height - todoIcon.getMeasuredHeight()) / 2;
                    int x = nextSecondaryRight - todoIcon.getMeasuredWidth();
                    if (nextSecondaryRight != contentRight) x -= remindRightMargin;
                    if (!rtl) {
                        todoIcon.layout(x, y,
                                x + todoIcon.getMeasuredWidth(), y + todoIcon.getMeasuredHeight());
                    } else {
                        todoIcon.layout(viewWidth - x - todoIcon.getMeasuredWidth(), y,
                                viewWidth - x, y + todoIcon.getMeasuredHeight());
                    }
                }

                // Position the star icon.
                if (isViewVisible(starIcon)) {
                    // Centred on the snippet row in the left gutter, at starLeftMargin from the
                    // edge.
                    int starY = nextContentTop + (snippetHolder.height - starIcon.getMeasuredHeight()) / 2;

                    if (!rtl) {
                        starIcon.layout(starLeftMargin, starY, starLeftMargin + starIcon.getMeasuredWidth(), starY + starIcon.getMeasuredHeight());
                    } else {
                        starIcon.layout(viewWidth - starLeftMargin - starIcon.getMeasuredWidth(), starY,
                                viewWidth - starLeftMargin, starY + starIcon.getMeasuredHeight());
                    }

                }

//                邮件主体Email title部分
                if (isViewVisible(snippetHolder.view)) {
                    // While swipeState is -1 the snippet is not moved, but nextContentTop still
                    // advances by its cached height so the lower rows stay aligned.
                    if (swipeState >= 0) {
                        if (!rtl) {
                            snippetHolder.view.layout(
                                    defaultIconLeft,
                                    nextContentTop,
                                    defaultIconLeft + snippetHolder.width,
                                    nextContentTop + snippetHolder.height);
                        } else {
                            snippetHolder.view.layout(viewWidth - defaultIconLeft - snippetHolder.width, nextContentTop,
                                    viewWidth - defaultIconLeft, nextContentTop + snippetHolder.height);
                        }
                    }
                    nextContentTop += snippetHolder.height + lineSpace;
                }

//                邮件主体来信邮箱部分
                if (isViewVisible(summaryHolder.view)) {
                    if (swipeState >= 0) {
                        if (!rtl) {
                            summaryHolder.view.layout(defaultIconLeft, nextContentTop,
                                    defaultIconLeft + summaryHolder.width, nextContentTop + summaryHolder.height);
                        } else {
                            summaryHolder.view.layout(viewWidth - defaultIconLeft - summaryHolder.width, nextContentTop,
                                    viewWidth - defaultIconLeft, nextContentTop + summaryHolder.height);
                        }
                    }
                    nextContentTop += summaryHolder.height + lineSpace;
                }

                //邮件主体内容部分
                if (isViewVisible(bodyHolder.view)) {
                    if (swipeState >= 0) {
                        if (!rtl) {
                            bodyHolder.view.layout(defaultIconLeft, nextContentTop,
                                    defaultIconLeft + bodyHolder.width, nextContentTop + bodyHolder.height);
                        } else {
                            bodyHolder.view.layout(viewWidth - defaultIconLeft - bodyHolder.width, nextContentTop,
                                    viewWidth - defaultIconLeft, nextContentTop + bodyHolder.height);
                        }
                    }
                    nextContentTop += bodyHolder.height;
                }

                if (isViewVisible(checkBox)) {
                    // The checkbox is pinned to the row edge, not to contentRight, so swipeOffset
                    // does not move it; it is centred on the full item height.
                    int checkBoxRight = viewWidth - sideMarginRight;
                    int y = (itemHeight - checkBox.getMeasuredHeight()) / 2;
                    if (!rtl) {
                        checkBox.layout(checkBoxRight - checkBox.getMeasuredWidth(), y, checkBoxRight, y + checkBox.getMeasuredHeight());
                    } else {
                        checkBox.layout(sideMarginRight, y, sideMarginRight + checkBox.getMeasuredWidth(), y + checkBox.getMeasuredHeight());
                    }
                }
            }

        }

        // Copies every translation, including animator frames, onto the option panel. Because the
        // panel sits just past viewWidth, a negative translation of the container slides the panel
        // into view.
        @Override
        public void setTranslationX(float translationX) {
            super.setTranslationX(translationX);
            optionView.setTranslationX(translationX);
        }
    };
    }

    /**
     * Builds a single-line HighlightTextViewSnippet; the size is given in raw pixels, so text
     * scaling does not apply to these sizes.
     */
    private HighlightTextViewSnippet createSnippet(int textColor, int textSize,
                                                   TextUtils.TruncateAt ellipsize) {
        final HighlightTextViewSnippet view = new HighlightTextViewSnippet(getContext());
        view.setSingleLine();
        view.setTextColor(textColor);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        view.setEllipsize(ellipsize);
        return view;
    }

    /**
     * True when the event's y lies strictly between this view's top (getY) and its bottom; both
     * branches test the same range.
     */
    public boolean isInBounds(MotionEvent event) {
        return rtl ? event.getY() > getY() && event.getY() < getBottom()
                : event.getY() > getY() && event.getY() < getBottom();
    }

    /**
     * A null view counts as not visible, and so does INVISIBLE; only VISIBLE passes.
     */
    protected boolean isViewVisible(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /**
     * Records a local star change. starSet then makes setFavorite ignore differing data for this
     * message until the data matches.
     */
    public void setStarVisible(boolean _show) {
        starSet = true;
        starred = _show;
        starIcon.setVisibility(_show ? View.VISIBLE : View.GONE);
    }

    public void setUnread(boolean _unread) {
        setUnreadIcon(_unread, messageCount);
    }

    /**
     * Records a local read-state change. The icon mapping matches setRead: shown when the flag is
     * false.
     */
    public void setUnreadIcon(boolean _unread, int count) {
        unreadSet = true;
        unread = _unread;
        unreadIcon.setVisibility(_unread ? View.GONE : View.VISIBLE);
    }

    /**
     * The new position is the current translation plus dx, clamped to [-swipeOptionSize, 0], and
     * is applied only for RTL swipes; any other type snaps back to 0. Example: size 300, current
     * -250 and dx -100 give -350, clamped to -300.
     */
    public void updateSwipeTranslation(float dx) {
        float maxSwipe = 0f - swipeOptionSize;
        float move = getSwipeX() + dx;
        float swipe;

        if (swipeType == Type.RTL) {
            swipe = move > 0 ? 0 : (move < 0 && move < maxSwipe ? maxSwipe : move);
        } else {
            //begin不能右移
            swipe = 0;
        }
        getSwipeableView().setTranslationX(swipe);
    }

    /**
     * Only a full return to 0 clears the white background set by showSwipeOptions.
     */
    public void resetBackground(float destination) {
        if (destination == 0f) {
            swipeableContainer.setBackgroundResource(android.R.color.transparent);
        }
    }

    public void showSwipeOptions(Type type) {
        // swiping is set before cancelling: a cancelled animator still fires onAnimationEnd, which
        // sees swiping true and leaves the background alone.
        swiping = true;
        swipeType = type;

        if (swipeAnimator != null && swipeAnimator.isRunning()) {
            swipeAnimator.cancel();
        }

        optionUnreadContainer.setBackgroundResource(R.color.message_list_item_swipe_background_unread);
        // Image and label for each option follow the current unread and starred values, so the
        // panel shows the action for the current state.
        optionUnreadImage.setImageDrawable(unread ? swipeUnreadIcon : swipeUnreadRemoveIcon);
        optionUnreadText.setText(unread
                ? R.string.list_swipe_title_set_unread : R.string.list_swipe_title_set_read);
        optionUnreadText.setTextColor(getResources().getColor(R.color.message_list_item_swipe_text_color_unread));

        optionStarContainer.setBackgroundResource(R.color.message_list_item_swipe_background_star);
        optionStarImage.setImageDrawable(starred ? swipeStarRemoveIcon : swipeStarIcon);
        optionStarText.setText(starred
                ? R.string.list_swipe_title_remove_star : R.string.list_swipe_title_set_star);
        optionStarText.setTextColor(getResources().getColor(R.color.message_list_item_swipe_text_color_star));

        // Gives the sliding content an opaque background; resetBackground clears it when the row
        // returns to 0.
        swipeableContainer.setBackgroundResource(R.color.frament_backgroud_white_color);
    }

    /**
     * x is measured from the option panel's left edge where it is shown, matching the option
     * containers' coordinates inside optionView. Example: viewWidth 1080 with the panel moved in by
     * 300, touch at 1000 gives 220. Only UP and CANCEL can select; other actions return false and
     * leave swipeColumn unchanged.
     */
    public boolean selectSwipeOption(MotionEvent event) {
        // Subtracting the panel's current on-screen left puts x in the containers' own
        // coordinates.
        float x = event.getX() - (optionView.getLeft() + optionView.getTranslationX());
        boolean selected = false;

        if (event.getAction() == MotionEvent.ACTION_CANCEL
                || event.getAction() == MotionEvent.ACTION_UP) {
            // The star container is tested first. The bounds are strict, so a touch exactly on a
            // container edge counts as outside it.
            if (x > optionStarContainer.getLeft() && x < optionStarContainer.getRight()) {
                selected = true;
                swipeColumn = "flagFavorite";
            } else if (x > optionUnreadContainer.getLeft() && x < optionUnreadContainer.getRight()) {
                selected = true;
                swipeColumn = "flagRead";
            } else {
                swipeColumn = null;
            }
        }
        return selected;
    }

    /**
     * Animates the container's translation to destination over 500 ms. A destination of 0 ends the
     * swipe, which lets the end listener clear the background; other destinations keep swiping
     * set, so the background stays.
     */
    public void animateSwipeTo(float destination) {
        if (!swiping) {
            return;
        }

        if (destination == 0f) {
            swiping = false;
            swipeType = Type.NONE;
        }

        // Cancelling the running animator also fires its onAnimationEnd; resetBackground acts only
        // if that animator's own destination was 0.
        if (swipeAnimator != null && swipeAnimator.isRunning()) {
            swipeAnimator.cancel();
        }

        // The "translationX" property drives the container's setTranslationX override, so the
        // option panel moves with each frame.
        swipeAnimator = ObjectAnimator.ofFloat(getSwipeableView(), "translationX", destination);
        swipeAnimator.setDuration(500);
        swipeAnimator.setInterpolator(swipeInterpolator);

        swipeAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Skipped when a new swipe started before this animation finished.
                if (!swiping) {
                    resetBackground(destination);
                }
            }
        });
        swipeAnimator.start();
    }

    /**
     * Null until an UP or CANCEL lands outside both options, or before any selection is made.
     */
    public String getSwipeColumn() {
        return swipeColumn;
    }

    public Type getSwipeType() {
        return swipeType;
    }

    /**
     * Current translation of the content container; updateSwipeTranslation adds its dx to this
     * value.
     */
    public float getSwipeX() {
        return getSwipeableView().getTranslationX();
    }

    public View getSwipeableView() {
        return swipeableContainer;
    }

    /**
     * Notified on each ACTION_DOWN inside the row, before the children see it.
     */
    public interface Callback {
        void onItemTouched(MessageListItemView view);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // ev.getY() + getTop() <= getBottom() holds when y is no greater than the row height. The
        // callback is notified, and the default interception result is returned, so the event is
        // not consumed here.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && (ev.getY() + getTop()) <= getBottom()) {
            callback.onItemTouched(MessageListItemView.this);
        }

        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Receives the checkbox animation ratio from 0 to 1. swipeOffset grows linearly: paddingSide
     * 48 and checkbox width 72 give 60 at ratio 0.5 and 120 at 1.
     */
    @Override
    public void getUpdateTransition(float ratio) {
        swipeOffset = (int) ((paddingSide + checkBox.getWidth()) * ratio);
        if (checkBoxListener != null) {
            checkBoxListener.onCheckedChanged(ratio == 1f);
        }

        // At ratio 0, a row that was in state 0 keeps the checkbox's width reserved, a row in
        // state -1 drops the reservation, and both return to state 0. Between the ends, the text
        // rows are frozen at -1.
        if (ratio == 0f) {
            if (swipeState == 0) {
                optionWidth = paddingSide + checkBox.getWidth();
            } else if (swipeState == -1) {
                optionWidth = 0;
            }
            swipeState = 0;
        } else {
            swipeState = -1;
            if (ratio == 1f) {
                // At ratio 1 the listener's isChecked chooses: checked rows unfreeze with space
                // reserved, unchecked rows stay frozen with none reserved. With no listener, the
                // row stays at -1.
                if (checkBoxListener != null) {
                    if (checkBoxListener.isChecked()) {
                        swipeState = 0;
                        optionWidth = paddingSide + checkBox.getMeasuredWidth();
                    } else {
                        optionWidth = 0;
                    }
                }
            }
        }

        // Only the container relayouts; its onMeasure reads the new swipeOffset, optionWidth and
        // swipeState.
        swipeableContainer.requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The container always spans the row. The panel sits from viewWidth to viewWidth plus its
        // measured width, outside the row until translated.
        swipeableContainer.layout(0, 0, viewWidth, itemHeight);
        optionView.layout(viewWidth, 0, viewWidth + optionView.getMeasuredWidth(), itemHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The container goes first because its onMeasure sets viewWidth and itemHeight, which size
        // this view below.
        swipeableContainer.measure(widthMeasureSpec, heightMeasureSpec);
        optionView.measure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(viewWidth, itemHeight);
    }

    /*
    *set每一个item的内容
     */
    public void setContent(long messageId, long mailboxId, long folderId, Address sender, String title, String snippet,
                           String summary, String body, Long timestamp, String label, boolean grouped,
                           boolean hasAttachment, int messageCount, String[] recipients, boolean hasToDo) {
        // A recycled row bound to a different message drops any frozen state so its text rows are
        // measured for the new content.
        if (this.messageId != messageId) {
            swipeState = 0;
        }
        this.messageId = messageId;
        this.folderId = mailboxId;
        this.sender = sender;
        this.messageCount = messageCount;
        this.label = label;
        // The formatted time is compared with the cached text so setText runs only when the string
        // changes.
        String durationString = DateTimeUtils.formatTimeStampString(getContext(), timestamp, 0);
        if (!Utility.areStringsEqual(summaryText, durationString)) {
            summaryText = durationString;
            timeHolder.view.setText(durationString);
        }
        if (attachment != hasAttachment) {
            attachment = hasAttachment;
            attachmentIcon.setVisibility(attachment ? VISIBLE : GONE);
        }

        if (hasToDo) {
            todoIcon.setVisibility(VISIBLE);
        } else {
            todoIcon.setVisibility(GONE);
        }

        // The badge shows only for a group of two or more. Example: 5 shows "5" and 150 shows
        // "99+".
        if (grouped && messageCount > 1) {
            groupCount.setVisibility(VISIBLE);
            String container = String.valueOf(messageCount);
//            超过99的数量显示为99+
            container = messageCount > 99 ? "99+" : container;

            groupCount.setText(container);

        } else {
            groupCount.setVisibility(GONE);
        }

        // Title and snippet are rebuilt when grouping, title, snippet or recipients change, and
        // always when the title or snippet is empty.
        if (this.grouped != grouped || Utility.isEmpty(snippet) || Utility.isEmpty(title)
                || !Utility.areStringsEqual(this.snippet, snippet) || !Utility.areStringsEqual(this.title, title) || !Arrays.equals(this.recipients, recipients)) {
            this.grouped = grouped;
            this.snippet = snippet;
            this.title = title;
            this.recipients = recipients;
            String snippetString = snippet;
            // Keeps at most the first 40 UTF-16 chars of the snippet.
            if (snippet != null && snippet.length() > 40) {
                snippetString = snippet.substring(0, 40);
            }
            // An empty title shows noRecipientText, and an empty snippet shows noSubjectText.
            String recipientString = noRecipientText;
            if (!Utility.isEmpty(title)) {
                recipientString = title;
            }

            if (Utility.isEmpty(snippetString)) {
                snippetString = noSubjectText;
            }

            if (mailboxId == folderId && Utility.isEmpty(title)) {
                titleHolder.view.setTextColor(summaryColor);
            } else {
                titleHolder.view.setTextColor(titleColor);
            }
//	使用setText(text, recipients)，将recipients text highlight
            titleHolder.view.setText(recipientString, recipients);
            snippetHolder.view.setText(snippetString, recipients);
        }

        // A null cached body or any change rebuilds the preview; a null or empty body shows
        // noContentText.
        if (this.body == null || !this.body.equals(body)) {
            this.body = body;
            String bodyString;
            if (!Utility.isEmpty(body)) {
                if(body.length()>40){
                    try{
                        // Cuts one code point after index 40, so a pair starting there stays
                        // whole. Example: a 50-char BMP body keeps 41 chars. If the offset call
                        // throws, it falls back to 40 chars.
                        bodyString = body.substring(0,body.offsetByCodePoints(40,1));
                    } catch (Exception e){
                        bodyString = body.substring(0, 40);
                    }
                } else {
                    bodyString = body;
                }

            } else {
                bodyString = noContentText;
            }
            bodyHolder.view.setText(bodyString);
        }

        // The summary is written only while the row is visible, which setIsSearchMode turns on.
        if (isViewVisible(summaryHolder.view)) {
            summaryHolder.view.setText(summary, recipients);
        }
    }

    /**
     * Reconciles incoming data with a local star change. Example: the user stars a message
     * (starSet true); data saying false is ignored; later data saying true clears starSet, and
     * from then on data is applied directly. A different message id always applies the data.
     */
    public void setFavorite(long messageId, boolean flagFavorite) {
        if (this.messageId != messageId) {
            starSet = false;
        }

        if (!starSet) {
            starred = flagFavorite;
            starIcon.setVisibility(starred ? VISIBLE : GONE);
            return;
        }

        if (this.starred == flagFavorite) {
            starSet = false;
        }
    }

    /**
     * Turns the summary row on; passing false changes nothing, so once shown the row stays
     * visible. The height set here is recomputed by the container's next measure.
     */
    public void setIsSearchMode(boolean isSearchMode) {
        if (isSearchMode) {
            itemHeight = searchItemHeight;
            if (null != summaryHolder.view) {
                summaryHolder.view.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Stores the flag only when it differs from the current value.
     */
    public void setIsTopicMode(boolean topicMode) {
        if (this.topicMode != topicMode) {
            this.topicMode = topicMode;
        }
    }

    /**
     * Same reconciliation as setFavorite, driven by unreadSet. When the data applies, the icon is
     * shown for false and hidden for true.
     */
    public void setRead(long messageId, boolean unread, boolean hasJunk) {
        if (this.messageId != messageId) {
            unreadSet = false;
        }

        if (!unreadSet) {
            this.unread = unread;
            unreadIcon.setVisibility(unread ? GONE : VISIBLE);
            return;
        }

        if (this.unread == unread) {
            unreadSet = false;
        }
    }
//    设置左侧的图标
    public void setTopLineDrawable(Drawable topLineDrawable) {
        if (null == snippetHolder || null == snippetHolder.view) {
            return;
        }
        // Replaces the snippet's start drawable only when the reference differs, avoiding a
        // needless relayout.
        final Drawable[] drawables = snippetHolder.view.getCompoundDrawablesRelative();
//        若没有图标或者当前图标与要设置的不一致就重新设下
        if (null == drawables || drawables[0] != topLineDrawable) {
            snippetHolder.view.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    topLineDrawable, null, null, null);
        }
    }

    /**
     * The listener is consulted in getUpdateTransition: isChecked at ratio 1 and onCheckedChanged
     * on every update.
     */
    public void setcheckBoxCallback(CheckBoxOutListener listener) {
        checkBoxListener = listener;
    }

    @Override
    public void onClick(View view) {

    }

    public void setAvatar(boolean enabled, Drawable drawable) {
    }

    public void setAvatarRes(boolean enabled, int res) {
    }

    /**
     * Implemented by the host to tell the row whether it is checked and to hear when the checkbox
     * transition reaches or leaves its end.
     */
    public interface CheckBoxOutListener {
        public boolean isChecked();

        public void onCheckedChanged(boolean checked);
    }

    /**
     * Size cache filled in onMeasure and read in onLayout; both fields are 0 until the view's
     * first measure.
     */
    private class TextViewHolder {
        private HighlightTextViewSnippet view;
        private int width;
        private int height;
    }
}
