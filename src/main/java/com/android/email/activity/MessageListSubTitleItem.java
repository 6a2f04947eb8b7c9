/*
 * Draws one collapsible subtitle row of the message list onto a Canvas and hit-tests its expand
 * arrow. The first instance built loads shared static dimensions, colors, paints and arrow
 * bitmaps; each instance also loads its own selector drawables and a hover manager. Callers fill
 * the public fields (texts, timestamp, expanded state, mailbox id and type), set width and height,
 * and then call onDraw. onDraw runs setLocalVariable, then calculateDrawingData, then draws the
 * date, main text, count, arrow and an optional focus frame, mirroring x positions for
 * right-to-left languages. isExtraCheckClick and the hover manager use the arrow coordinates left
 * by the most recent onDraw.
 */
package com.android.email.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.android.email.Log;
import com.android.email.Preferences;
import com.android.email.R;
import com.android.email.activity.messagelist.MessageItemHoverManager;
import com.android.email.activity.messagelist.MessageListOption;
import com.android.email.activity.override_framework.CustomMessageListView;
import com.android.email.util.EmailFeature;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.utility.Utility;

import java.text.DateFormat;
import java.util.Date;

public class MessageListSubTitleItem {
    /**
     * Log tag used by the constructor's debug message.
     */
    final String TAG = "MessageListSubTitleItem";
    private Context mContext;
    /**
    * VALUE(from XML file).
    */
    static private int sSubTitleTextPaddingLeft;
    /**
     * These static values are shared by every instance and are filled only once, by the first init
     * call.
     */
    static private int sSubTitleTextPaddingRight;
    static private int sSubTitleCountTextPaddingRight;
    static private int sSubtitleCountAllMargin;
    static private int sSubTitleArrowPaddingRightDark;
    static private int sSubTitleTextPaddingTopNormal;
    static private int sSubTitleArrowItemPaddingNormal;
    static private int sSubtitleTextSizeNormal;
    static private int sSubtitleSubTextSizeNormal;

    private int mViewHeight = 0;
    /**
     * Row height read from resources once; each instance copies it into mViewHeight through
     * setViewHeight.
     */
    static private int sViewHeight = 0;
    private int mViewWidth = 0;
    public int mColorChipResource = 0;
    public int mPosition = -1;
    public int mBgColor = -1;
    public boolean mIsLastSubtitle = false;
    public boolean mIsRead = false;
    /**
     * Added to the arrow's left edge in the left-to-right hit test, so a tap must fall to the
     * right of both the checkbox column and the arrow start.
     */
    private int mCheckboxWidth = 0;
    //for viewhovermanger
    private MessageItemHoverManager mHoverManager;
    public long mMailboxId;
    public int mMailboxType;

    public void setViewHeight() {
        mViewHeight = sViewHeight;
    }

    /**
     * Reports a tap on the expand arrow by setting extraData to id 5 with the current and toggled
     * expanded state, and returns true; otherwise it returns false and leaves extraData unchanged.
     * It reads mArrowIconLeft and mArrowIconTop from the last onDraw, so before the first draw
     * both are -1. The vertical test is strict on both ends: with top 32 and icon height 40, only
     * y from 33 to 71 counts.
     */
    public boolean isExtraCheckClick(CustomMessageListView.ExtraData extraData, int x, int y) {

        int arrow_start_x = mArrowIconLeft + mCheckboxWidth;
        int arrow_start_y = mArrowIconTop;
        int arrow_end_y = mArrowIconTop + sArrowIconUpWhiteTheme.getHeight();

        if (EmailFeature.isRTLLanguage()) {
            // In right-to-left layouts the arrow is mirrored to the left edge, so the hit zone is
            // everything left of viewWidth minus mArrowIconLeft. With width 1000 and
            // mArrowIconLeft 950 that is x up to 50; the checkbox width does not shift it here.
            arrow_start_x = mViewWidth - mArrowIconLeft;
            if (x <= arrow_start_x && y < arrow_end_y && y > arrow_start_y) {
                extraData.id = 5;
                extraData.oldValue = mIsExpanded;
                extraData.newValue = !mIsExpanded;
                return true;
            }
        } else {
            if (x > arrow_start_x && y < arrow_end_y && y > arrow_start_y) {
                extraData.id = 5;
                extraData.oldValue = mIsExpanded;
                extraData.newValue = !mIsExpanded;
                return true;
            }
        }

        return false;
    }

    /**
     * mContext and mListItemContainer must be set before init, because init reads mContext for the
     * premium folder check and passes the container to the hover manager.
     */
    public MessageListSubTitleItem(Context context, MessageListItemInnerContainer listItemContainer, boolean isTablet) {
        mContext = context;
        mListItemContainer = listItemContainer;
        Log.d(TAG, "new MessageListSubTitleItem");
        init(context, isTablet);
    }

    /**
     * Set once the shared static resources are loaded, so later instances skip that work; the
     * premium folder padding choice is therefore fixed by the first instance's context.
     */
    static private boolean sInit = false;

    private void init(Context context, boolean isTablet) {
        if (!sInit) {
            Resources res = context.getResources();
            sViewHeight = res.getDimensionPixelSize(R.dimen.message_list_subtitle_item_height);
            if (EmailFeature.isChinesePremiumFolder(mContext)) {
                sSubTitleTextPaddingLeft = res.getDimensionPixelSize(R.dimen.message_list_subtitle_item_padding_text_left_premiumfolder);
            } else {
                sSubTitleTextPaddingLeft = res.getDimensionPixelSize(R.dimen.message_list_subtitle_item_padding_text_left);
            }
            sSubTitleTextPaddingRight = res.getDimensionPixelSize(R.dimen.message_list_subtitle_item_padding_text_right);
            sSubTitleCountTextPaddingRight = res.getDimensionPixelSize(R.dimen.message_list_subtitle_item_padding_count_text_right);
            sSubTitleArrowPaddingRightDark = res.getDimensionPixelSize(R.dimen.message_list_subtitle_item_padding_arrow_right_dark);
            sSubTitleTextPaddingTopNormal = res.getDimensionPixelSize(R.dimen.message_list_subtitle_item_padding_text_top_normal);
            sSubTitleArrowItemPaddingNormal = res.getDimensionPixelSize(R.dimen.message_list_subtitle_arrow_item_padding_normal);
            sSubtitleTextSizeNormal = res.getDimensionPixelSize(R.dimen.message_list_subtitle_item_text_size_normal);
            sSubtitleSubTextSizeNormal = res.getDimensionPixelSize(R.dimen.message_list_subtitle_item_sub_text_size_normal);
            sMorePadding = res.getDimensionPixelSize(R.dimen.message_list_more_padding);
            sFontColorDarkWhiteTheme = res.getColor(R.color.message_list_subtitle_font_dark_color_white_theme);
            sFontColorThreadCountWhiteTheme = res.getColor(R.color.message_list_subtitle_font_thread_count_color_white_theme);

            // The replacement title for drafts without a subject, loaded once and shared.
            dratfNoSubject = mContext.getResources().getString(R.string.no_subject);

            sDefaultPaint.setAntiAlias(true);
            sBoldPaint.setAntiAlias(true);
            sDatePaint.setAntiAlias(true);
            // Only four of the six shared paints get this typeface; sBoldCountPaint and
            // sTextSubPaint keep the default typeface.
            Typeface tface = Typeface.create("sec-roboto-light", Typeface.NORMAL);
            sDefaultPaint.setTypeface(tface);
            sBoldPaint.setTypeface(tface);
            sDatePaint.setTypeface(tface);
            sCountPaint.setTypeface(tface);
            sCountPaint.setAntiAlias(true);
            sBoldCountPaint.setAntiAlias(true);
            sTextSubPaint.setAntiAlias(true);

            // Decoded once and shared by all instances; onDraw picks up or down by mIsExpanded,
            // and isExtraCheckClick uses the up bitmap's height.
            sArrowIconDownWhiteTheme = BitmapFactory.decodeResource(res, R.drawable.tw_expander_open_01_holo_light);
            sArrowIconUpWhiteTheme = BitmapFactory.decodeResource(res, R.drawable.tw_expander_close_01_holo_light);

            sSubtitleCountAllMargin = res.getDimensionPixelSize(R.dimen.mailbox_lsit_item_count_all_margin);

            sColorRect = new Rect();
            sDst = new Rect();
            sLineRect = new Rect();
            sShadowRect = new Rect();
            sP1 = new Paint();
            sP2 = new Paint();
            sFocusLinePaint = new Paint();
            sInit = true;
        }
        // Each row gets its own hover manager, built on every construction, unlike the static
        // resources above.
        mHoverManager = new MessageItemHoverManager(mContext, mListItemContainer);

        // Loaded per instance, so each row holds its own drawable objects.
        MSG_LIST_SUBTITLE_SELECTOR_LEFT_WHITE_THEME = context.getDrawable(R.drawable.message_list_subtitle_selector_white_theme);
        MSG_LIST_SUBTITLE_SELECTOR_LEFT_WHITE_THEME_PF = context.getDrawable(R.drawable.message_list_subtitle_selector_left_white_theme_premiumfolder);
    }

    private MessageListItemInnerContainer mListItemContainer;

    private Drawable MSG_LIST_SUBTITLE_SELECTOR_LEFT_WHITE_THEME;
    private Drawable MSG_LIST_SUBTITLE_SELECTOR_LEFT_WHITE_THEME_PF;

    public int getViewHeight() {
        return mViewHeight;
    }

    public int getBackgroundType() {
        return 2;
    }

    /**
     * Chooses the premium folder selector only when that feature is on, checkboxes are not hidden
     * and the list is not in selection mode; every other case uses the plain white theme selector.
     */
    public Drawable getBackgroundDrawable(int bgType) {
        Drawable bgDrawable = null;

        boolean isHideCheckboxes = Preferences.getPreferences(mContext).getHideCheckboxes();

        if (EmailFeature.isChinesePremiumFolder(mContext)) {
            if (!isHideCheckboxes && !MessageListFragment.isInSelectionMode()) {
                bgDrawable = MSG_LIST_SUBTITLE_SELECTOR_LEFT_WHITE_THEME_PF;
            } else {
                bgDrawable = MSG_LIST_SUBTITLE_SELECTOR_LEFT_WHITE_THEME;
            }
        } else {
            bgDrawable = MSG_LIST_SUBTITLE_SELECTOR_LEFT_WHITE_THEME;
        }

        return bgDrawable;
    }

    // The date is shown for date sorting, or in conversation mode for draft/outbox/sent-like mailboxes
    private boolean needDateText() {
        boolean needDate = false;
        if (mOption.mSortType == 0 || mOption.mSortType == 1) {
            needDate = true;
        } else if (mOption.mIsConversationMode && (mMailboxType == Mailbox.TYPE_DRAFTS || mMailboxType == Mailbox.TYPE_OUTBOX || mMailboxType == 9
                || mMailboxType == Mailbox.TYPE_SENT || mMailboxType == -5L || mMailboxType == -6L || mMailboxType == -8L)) {
            needDate = true;
        }
        return needDate;
    }

    /**
    * VARIABLE(from Adapter).
    */
    public String mSubtitleId;
    public int mSubTitleIndex;
    public int mfontSize;

    public void setViewWidth(int width) {
        mViewWidth = width;
    }

    /**
    * VARIABLE FOR ANIMATION.
    */

    public String mTextMain; // subtitle main text
    public String mTextDate; // subtitle date
    public String mTextSub; // subtitle sub main text
    public String mTextCount; // subtitle Count
    public long mTimeStamp; // for date text
    public long mTodayMilli;

    public boolean mIsExpanded;
    public int mSmsMessageCount;
    public int mPreviewLineSize;
    public boolean mNeedMorePadding;

    /**
    * VARIABLE FOR SHARED.
    */

    private int mSubTitleArrowItemPadding;
    private int mSubTitleArrowPaddingRight;
    private int mTextTopPadding;
    private Bitmap mArrowIconUp;
    private Bitmap mArrowIconDown;

    // shared font color
    static private int sFontColorDarkWhiteTheme; // white theme dark
    static private int sFontColorThreadCountWhiteTheme; // white theme thread count

    static private Bitmap sArrowIconDownWhiteTheme; // white theme, for onDraw
    static private Bitmap sArrowIconUpWhiteTheme; // white theme, for onDraw

    // shared PAINT INSTANCE,TEXT,RECT
    private static final TextPaint sDefaultPaint = new TextPaint(); // onDraw
    private static final TextPaint sBoldPaint = new TextPaint(); // onDraw
    private static final TextPaint sDatePaint = new TextPaint(); // onDraw
    private static final TextPaint sCountPaint = new TextPaint(); // onDraw
    private static final TextPaint sBoldCountPaint = new TextPaint(); // onDraw
    private static final TextPaint sTextSubPaint = new TextPaint(); // onDraw
    private static String dratfNoSubject; // for Draft String replace

    private static Rect sDst; // initial in onDraw
    private static Rect sColorRect; // from onDraw
    private static Rect sLineRect; // from onDraw
    private static Rect sShadowRect; // from onDraw
    private static Paint sP1; // from onDraw
    private static Paint sP2; // from onDraw
    private static Paint sFocusLinePaint; // from onDraw

    // shared Subtitle font,color,icon
    Paint.FontMetricsInt mFontMetricsText;

    private static int sMorePadding;

    /**
    * CUSTOMIZE FONT.
    */
    public DateFormat mDateformat; // for subtitle date

    /**
    * CHECK ADAPTER STATE.
    */
    String mPrevTextMain; // state for mTextMain, initial null
    /**
     * Space left for the main text before the date column, clamped at 0; cached until the main
     * text, count or width changes.
     */
    private int mTextMainWidth;
    private int mTextDateWidth;
    boolean mIsMainTextChanged;
    /**
     * These ellipsized strings are reused across draws while the inputs they depend on are
     * unchanged.
     */
    private CharSequence mFormattedTextMain; // do Ellipsize in onDraw()
    private CharSequence mFormattedTextDate; // do Ellipsize in onDraw()
    private CharSequence mFormattedTextCount; // do Ellipsize in onDraw()

    /**
     * Previous values compared in calculateDrawingData to decide whether layout must be
     * recomputed; null at first, so the first draw always recomputes.
     */
    String mPrevTextCount; // state for mTextCount, initial null
    String mPrevTextDate; // state for Date, initial null

    /**
    * USE INSIDE MODULE.
    */
    int mTextSize;
    int mSubTextSize;
    /**
     * Cleared to -1 so the first draw always sees a width change.
     */
    int mSnippetWidth = -1;
    int mPrevViewWidth = -1;
    int mStart = -1;
    int mEnd = -1;
    CharSequence mTempText = null;
    CharSequence mTempText2 = null;
    int mMeasureDate = 0;
    int mMeasureCount = 0;
    int mMeasureMain = 0;
    boolean mIsInConversationMode;
    MessageListOption mOption = MessageListOption.EMPTY;

    /**
    * CALCULATE COORDINATE POSITION.
    */
    int mCheckboxLeft = -1;
    int mCheckboxTop = -1;
    int mCheckboxpadding = -1;

    int mAscentText = -1;
    int mThreadTop = -1;
    int mDataTextLength = -1;
    int mDataIconLength = -1;
    int mMainTextLeftPadding = -1;
    int mCountTextLength = -1;
    int mLineStartMainText = -1;
    int mLineHeightMaintext = -1;
    int mMainTextTop = -1;
    int mAscentSubText = -1;
    int mLineStartSubText = -1;
    int mSubTextTop = -1;
    int mSubTextLeft = -1;
    int mLineHeightSnippet = -1;
    int mLineHeightMainText = -1;
    int mSnippetX = -1;
    int mSnippetY = -1;
    int mDrawX = -1;
    int mDefaultPaintStart = -1;
    int mCountTextLeft = -1;
    int mDateTextDefaultLength = -1;
    int mDateTextLeft = -1;
    /**
     * Set by onDraw and read by isExtraCheckClick; -1 until the first draw.
     */
    int mArrowIconLeft = -1;
    int mArrowIconTop = -1;

    /**
     * Because the paints are static and shared by every row, colors and bitmaps are reapplied
     * before each draw. Text sizes are set only when they differ from the current size.
     * sBoldCountPaint and sTextSubPaint follow the two sizes, but only inside those checks.
     */
    public void setLocalVariable() {
        mTextTopPadding = sSubTitleTextPaddingTopNormal;
        mTextSize = sSubtitleTextSizeNormal;
        mSubTextSize = sSubtitleSubTextSizeNormal;
        mSubTitleArrowItemPadding = sSubTitleArrowItemPaddingNormal;

        sDefaultPaint.setColor(sFontColorDarkWhiteTheme);
        sBoldPaint.setColor(sFontColorDarkWhiteTheme);
        mArrowIconUp = sArrowIconUpWhiteTheme;
        mArrowIconDown = sArrowIconDownWhiteTheme;

        sDatePaint.setColor(sFontColorThreadCountWhiteTheme);
        sCountPaint.setColor(sFontColorDarkWhiteTheme);

        // Skip Remeasuring size if it's same size
        if (sDefaultPaint.getTextSize() != mTextSize) {
            sDefaultPaint.setTextSize(mTextSize);
            sBoldPaint.setTextSize(mTextSize);
            sBoldCountPaint.setTextSize(mTextSize);
        }
        if (sDatePaint.getTextSize() != mSubTextSize) {
            sDatePaint.setTextSize(mSubTextSize);
            sCountPaint.setTextSize(mSubTextSize);
            sTextSubPaint.setTextSize(mSubTextSize);
        }

    }

    /**
     * Measures the date, count and main text and decides the date column's left edge. It
     * recomputes the main text width, ellipsized main and count strings, and count position only
     * when the main text, count or view width changed, and it records the new values for the next
     * comparison. It needs mArrowIconUp, so setLocalVariable must run first.
     */
    private void calculateDrawingData() {
        // Clear Values
        mMainTextLeftPadding = 0;

        long mailboxId = mMailboxId;
        int type = mMailboxType;
        // Null texts become empty strings, so the measuring and equals calls below cannot fail.
        if (null == mTextMain)
            mTextMain = "";

        // A draft with an empty subject shows the shared no-subject string, but only under sort
        // types 12 or 13 or in conversation mode.
        if ((mTextMain.equals("") && (type == Mailbox.TYPE_DRAFTS || mailboxId == -5L)) && 
                   (mOption.mSortType == 12 || mOption.mSortType == 13 || mOption.mIsConversationMode)) {
            mTextMain = dratfNoSubject;
        }

        if (null == mTextCount)
            mTextCount = "";

        if (null != mTextDate) {
            mMeasureDate = (int)sDatePaint.measureText(mTextDate);
        }

        if (null != mTextCount) {
            mMeasureCount = (int)sCountPaint.measureText(mTextCount);
        }

        if (null != mTextMain) {
            mMeasureMain = (int)sBoldPaint.measureText(mTextMain);

        }

        // When a date is shown, it is always rebuilt from mTimeStamp and mTodayMilli, which
        // replaces any date text set by callers.
        if (needDateText()) {
            if (null == mTextDate)
                mTextDate = "";
            mTextDate = MessagesAdapter.getSeparateStr2(mTimeStamp, mTodayMilli);
            mMeasureDate = (int)sDatePaint.measureText(mTextDate);

            // An empty date string takes no width, so the main text gets the full space.
            if (mTextDate.equals("")) {
                mMeasureDate = 0;
            }
            if (0 < mTextDate.length()) {
                mDateTextDefaultLength = mMeasureDate;
                mDataTextLength = mMeasureDate;
                mDataIconLength = sSubtitleCountAllMargin + mMeasureDate;
                // The date width is capped at the view width minus the arrow and its paddings,
                // then ellipsized to that width, so a very long date cannot push past the arrow.
                mTextDateWidth = Math.min(mMeasureDate, mViewWidth - mArrowIconUp.getWidth()
                                          - sSubTitleCountTextPaddingRight - sSubTitleArrowPaddingRightDark);
                // Attach PRV Ellipsize
                mFormattedTextDate = TextUtils.ellipsize(mTextDate, sDatePaint, mTextDateWidth, TextUtils.TruncateAt.END);
            } else {
                mDateTextDefaultLength = 0;
                mDataTextLength = 0;
                mDataIconLength = sSubtitleCountAllMargin;
            }

            // The date's left edge is measured back from the right end. With width 1000, left
            // padding 20, date width 100, arrow width 40 and arrow padding 10, it is 1000 + 20 -
            // 100 - 40 - 20 = 860.
            mDateTextLeft = mViewWidth  + sSubTitleTextPaddingLeft - mTextDateWidth - mArrowIconUp.getWidth() - (sSubTitleArrowPaddingRightDark * 2);

            mPrevTextDate = mTextDate;
        } else {
            // With no date, the same formula uses a date width of 0, so the main text can run up
            // to the arrow area.
            mDateTextLeft = mViewWidth  + sSubTitleTextPaddingLeft - mArrowIconUp.getWidth() - (sSubTitleArrowPaddingRightDark * 2);
        }

        if ((null != mTextMain && !mTextMain.equals(mPrevTextMain))
                || (mPrevViewWidth != mViewWidth)
                || (null != mTextCount && !mTextCount.equals(mPrevTextCount))) {
            // Recalculate when the main text, the count text or the view width changed

            mTextMainWidth = mDateTextLeft - sSubTitleTextPaddingRight - mMeasureCount;
            // Clamped so a narrow view or a wide count never gives TextUtils.ellipsize a negative
            // width.
            if (0 > mTextMainWidth) {
                mTextMainWidth = 0;
            }

            // Continuing the 860 example with right padding 16 and count width 50, the main text
            // gets 860 - 16 - 50 = 794 pixels before it is cut with an ellipsis.
            mFormattedTextMain = TextUtils.ellipsize(mTextMain, sBoldPaint, mTextMainWidth, TextUtils.TruncateAt.END);
            mFormattedTextCount = TextUtils.ellipsize(mTextCount, sBoldPaint, mTextMainWidth - mMeasureCount, TextUtils.TruncateAt.END);


            mLineStartMainText = mTextTopPadding; // MAIN TEXT define mLineStartMainText

            mLineHeightMaintext = (int)sBoldPaint.getFontSpacing();
            // The main text baseline is the top padding plus mThreadTop.
            mMainTextTop = mThreadTop + mLineStartMainText;

            mPrevTextMain = mTextMain;

            mIsMainTextChanged = true;

            // The count follows directly after the visible part of the main text. With left
            // padding 20, right padding 16 and a main text measuring 300, it starts at 0 + 20 + 16
            // + min(300, 794) = 336.
            mCountTextLeft = mMainTextLeftPadding + sSubTitleTextPaddingLeft + sSubTitleTextPaddingRight
                             + Math.min(mMeasureMain, mTextMainWidth);

            mPrevTextCount = mTextCount;

        } else {
            // Tells callers that the cached layout from the previous draw was reused.
            mIsMainTextChanged = false;
        }
    }

    /**
     * Draws the row in a fixed order: date, main text, count, arrow, then the optional focus
     * frame. setLocalVariable has to come first, because calculateDrawingData and the arrow code
     * read the bitmaps and paint sizes it sets.
     */
    public void onDraw(Canvas canvas) {
        //should be start point
        setLocalVariable();
        if (mHoverManager != null)
            mHoverManager.clearHoverScale();

        // Always cleared here, so within onDraw the count is drawn with sCountPaint and the arrow
        // through the plain bitmap calls.
        mIsInConversationMode = false;
        mFontMetricsText = sBoldPaint.getFontMetricsInt();
        mAscentText = mFontMetricsText.ascent;

        if (sColorRect == null) {
            sColorRect = new Rect();
        }
        calculateDrawingData();

        mLineHeightMainText = (int)sBoldPaint.getFontSpacing();

        // calculateDrawingData --> 1. draw date
        if (needDateText() && mTextDate != null
                && mTextDate.length() > 0) {
            if (EmailFeature.isRTLLanguage()) {
                sDatePaint.setTextAlign(Paint.Align.RIGHT);
                // For right-to-left layouts the date is right-aligned at the mirrored x, viewWidth
                // minus its left-to-right left edge.
                canvas.drawText(mFormattedTextDate, 0, mFormattedTextDate.length(), mViewWidth - mDateTextLeft, mTextTopPadding + mThreadTop, sDatePaint);
            } else {
                sDatePaint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(mFormattedTextDate, 0, mFormattedTextDate.length(), mDateTextLeft, mTextTopPadding + mThreadTop, sDatePaint);
            }
        }
        // 2. draw mTextMain
        if (EmailFeature.isRTLLanguage()) {
            sBoldPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mFormattedTextMain.toString(), 0, mFormattedTextMain.length(),
                            mViewWidth - mMainTextLeftPadding - sSubTitleTextPaddingLeft, mMainTextTop, sBoldPaint);

        } else {
            sBoldPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(mFormattedTextMain.toString(), 0, mFormattedTextMain.length(),
                            mMainTextLeftPadding + sSubTitleTextPaddingLeft, mMainTextTop, sBoldPaint);
        }

        // 3. draw mTextCount
        if (EmailFeature.isRTLLanguage()) {
            if (mIsInConversationMode) {
                sBoldCountPaint.setTextAlign(Paint.Align.RIGHT);
                // mNeedMorePadding moves the count further from the main text by sMorePadding,
                // mirrored in right-to-left layouts.
                canvas.drawText(mFormattedTextCount, 0, mFormattedTextCount.length(), mNeedMorePadding ? (mViewWidth - (mCountTextLeft + sMorePadding))
                                : mViewWidth - mCountTextLeft, mTextTopPadding + mThreadTop, sBoldCountPaint);
            } else {
                sCountPaint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(mFormattedTextCount, 0, mFormattedTextCount.length(), mNeedMorePadding ? (mViewWidth - (mCountTextLeft + sMorePadding))
                                : mViewWidth - mCountTextLeft, mTextTopPadding + mThreadTop, sCountPaint);
            }
        } else {
            sCountPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(mFormattedTextCount, 0, mFormattedTextCount.length(), mNeedMorePadding ? (mCountTextLeft + sMorePadding) : mCountTextLeft, mTextTopPadding + mThreadTop, sCountPaint);
        }

        // 4. draw expandIcon
        mSubTitleArrowPaddingRight = sSubTitleArrowPaddingRightDark + mArrowIconUp.getWidth();
        mArrowIconLeft = mViewWidth - mSubTitleArrowPaddingRight;
        // Vertically centered, then shifted by the arrow item padding. With height 100, icon
        // height 40 and padding 2, the top is 30 + 2 = 32.
        mArrowIconTop = (mViewHeight - mArrowIconUp.getHeight()) / 2 + mSubTitleArrowItemPadding;
        if (sDst == null) {
            sDst = new Rect();
        }
        if (EmailFeature.isRTLLanguage()) {
            // Mirrored arrow rectangle at the left edge: from the arrow padding to padding plus
            // icon width. The hover manager gets these same bounds.
            sDst.set(mSubTitleArrowPaddingRight - mArrowIconUp.getWidth(),
                     mArrowIconTop,
                     mSubTitleArrowPaddingRight,
                     mArrowIconTop + mArrowIconUp.getHeight());

            if (mIsInConversationMode) {
                canvas.drawBitmap(mIsExpanded ? mArrowIconUp : mArrowIconDown, null, sDst, sDefaultPaint);
                if (mHoverManager != null)
                    mHoverManager.setIconScale(getIconType(mIsExpanded),
                                               sDst.left, sDst.right ,
                                               sDst.top, sDst.bottom);

            } else {
                canvas.drawBitmap(mIsExpanded ? mArrowIconUp : mArrowIconDown,
                                  mSubTitleArrowPaddingRight - mArrowIconUp.getWidth(),
                                  mArrowIconTop,
                                  sDefaultPaint);
                if (mHoverManager != null)
                    mHoverManager.setIconScale(getIconType(mIsExpanded),
                                               mSubTitleArrowPaddingRight - mArrowIconUp.getWidth(),
                                               mSubTitleArrowPaddingRight,
                                               sDst.top, sDst.bottom);
            }
        } else {
            sDst.set(mArrowIconLeft,
                     mArrowIconTop,
                     mArrowIconLeft + mArrowIconUp.getWidth(),
                     mArrowIconTop + mArrowIconUp.getHeight());
            // The same bounds are passed to the hover manager with the icon type for the current
            // expanded state.
            canvas.drawBitmap(mIsExpanded ? mArrowIconUp : mArrowIconDown, mArrowIconLeft, mArrowIconTop, sDefaultPaint);
            int[] rect = new int[]{mArrowIconLeft, mArrowIconLeft + mArrowIconUp.getWidth(), mArrowIconTop, mArrowIconTop + mArrowIconUp.getHeight()};
            if (mHoverManager != null)
                mHoverManager.setIconScale(getIconType(mIsExpanded), mArrowIconLeft, mArrowIconLeft + mArrowIconUp.getWidth(),
                                           mArrowIconTop, mArrowIconTop + mArrowIconUp.getHeight());
        }

        if (sLineRect == null) {
            sLineRect = new Rect();
        }
        // Covers the last pixel row of the item.
        sLineRect.set(0, mViewHeight - 1, mViewWidth, mViewHeight);
        if (sP1 == null) {
            sP1 = new Paint();
        }
        if (sP2 == null) {
            sP2 = new Paint();
        }
        if (sFocusLinePaint == null) {
            sFocusLinePaint = new Paint();
        }

        if (mListItemContainer.isSelected()) {
        }

        // The focus frame is drawn only for a selected row in the premium folder layout, when
        // checkboxes are visible and the list is not in selection mode.
        if (EmailFeature.isChinesePremiumFolder(mContext) && mListItemContainer.isSelected()) {
            boolean isHideCheckboxes = Preferences.getPreferences(mContext).getHideCheckboxes();

            if (!isHideCheckboxes && !MessageListFragment.isInSelectionMode()) {
                int colorValue = mContext.getResources().getColor(R.color.message_list_background_focused_color_white_theme);
                sFocusLinePaint.setColor(colorValue);

                // Draw a focus frame around the item
                if (!(MessageListFragment.sFocusedForSelect || MessageListFragment.sLongPressedByOkKey)) {
                    int focusedLineWidthCP = 3;
                    int leftMargin = 0;
                    canvas.drawRect(0 + leftMargin, mViewHeight - focusedLineWidthCP - 1, mViewWidth, mViewHeight - 1, sFocusLinePaint);
                    canvas.drawRect(0 + leftMargin, 0, focusedLineWidthCP, mViewHeight - 1, sFocusLinePaint);
                    canvas.drawRect(0 + leftMargin, 0, mViewWidth, focusedLineWidthCP, sFocusLinePaint);
                    canvas.drawRect(mViewWidth - focusedLineWidthCP, 0, mViewWidth, mViewHeight - 1, sFocusLinePaint);
                }
            }
        }

        // must be Shadow Rect

        if (sShadowRect == null) {
            sShadowRect = new Rect();
        }
        sShadowRect.set(0, 0, mViewWidth, mViewHeight);

        // Recorded so the next calculateDrawingData can detect a width change.
        mPrevViewWidth = mViewWidth;

        // The per-instance bitmap references are dropped after each draw and restored by the next
        // setLocalVariable, so code that reads them outside onDraw would see null.
        mArrowIconUp = null;
        mArrowIconDown = null;
    }

    /**
     * Forwards the hover to the hover manager with message id 0 and returns its result. When the
     * secure accessibility setting reads 1 (defaulting to 0 if missing), a hover enter also asks
     * the container for accessibility focus. Any exception is printed and swallowed; the result is
     * then false unless the hover manager had already returned.
     */
    public boolean onHoverEvent(MotionEvent event) {
        boolean ret = false;
        try {
            if (mHoverManager != null) {
                mHoverManager.setMessageId(0L);
                ret =  mHoverManager.onHover(event);
            }
            if (Settings.Secure.getInt(mContext.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0) == 1) {
                if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
                    mListItemContainer.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Adds one comma-separated spoken line: main text, count, date, header type and the action the
     * arrow would perform (collapse when expanded, expand when collapsed). Missing main or count
     * text become empty parts, and the date part stays empty for older items. Only dialog ids 2
     * and 0 add text; any other id leaves the event unchanged.
     */
    public void speechFullText(AccessibilityEvent event, int dialogIdCP) {
        String headerType = mContext.getResources().getString(R.string.subtitle_tts_expandable_list);
        String buttonPressState;
        String viewedCount = "";
        if (mIsExpanded) {
            buttonPressState = mContext.getResources().getString(R.string.subtitle_tts_collapse);
        } else {
            buttonPressState = mContext.getResources().getString(R.string.csubtitle_tts_expand);
        }
        // Read the date only for items from the last six days
        if ((mTimeStamp > (mTodayMilli - 518400000L))) {
            viewedCount = Utility.getDateStringForTTS(mContext, new Date(mTimeStamp));
        }
        String from = (mTextMain != null && !mTextMain.isEmpty()) ? mTextMain : "";
        String conversationCount = (mTextCount != null && !mTextCount.isEmpty()) ? mTextCount : "";
        if (dialogIdCP == 2) {
            event.getText().add(from + ", " + conversationCount + ", " + viewedCount + ", " + headerType + ", " + buttonPressState);
        } else if (dialogIdCP == 0) {
            event.getText().add(from + ", " + conversationCount + ", " + viewedCount + ", " + headerType + ", " + buttonPressState);
        }
    }

    /**
     * Icon type sent to the hover manager for the arrow, chosen by expanded state.
     */
    public int getIconType(boolean isExpand) {
        return isExpand ? 23 : 22;
    }

    /**
     * The width goes to the hover manager and is also kept for the left-to-right arrow hit test in
     * isExtraCheckClick.
     */
    public void setCheckboxWidth(int checkBoxWidth) {
        if (mHoverManager != null) {
            mHoverManager.setCheckboxWidth(checkBoxWidth);
        }
        mCheckboxWidth = checkBoxWidth;
    }
}
