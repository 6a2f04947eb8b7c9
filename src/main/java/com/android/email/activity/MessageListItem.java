package com.android.email.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.CursorAdapter;

import com.amazon.pim.utils.AddressWrapper;
import com.android.email.activity.override_framework.CustomMessageListView;

import java.util.List;

/**
 * One row of the message (or conversation) list: the adapter copies the row's values into the
 * public fields, then the row draws itself - account colour chip, selection box, sender line with
 * the date and marks at its end, subject and snippet - at the positions of
 * {@link MessageListItemCoordinates}.
 */
public class MessageListItem extends View {
    /** Whether the row shows a selection box. */
    public enum SelectionState { SELECTABLE, UNSELECTABLE }

    private static final int COLOR_UNREAD = Color.BLACK;
    private static final int COLOR_READ = Color.DKGRAY;
    private static final int COLOR_SNIPPET = Color.GRAY;
    private static final int COLOR_VIP = Color.rgb(0x00, 0x66, 0xcc);
    private static final int COLOR_PRIORITY = Color.RED;

    public long mMessageId;
    public long mMailboxId;
    public long mAccountId;
    public boolean mRead;
    public boolean mIsFlagged;
    public boolean mHasInvite;
    public boolean mHasBeenRepliedTo;
    public boolean mHasBeenForwarded;
    public boolean mHasAttachment;
    public boolean mHasPriority;
    public boolean mIsVipMessage;
    /** The account's colour, or null when the list shows no account colours. */
    public Paint mColorChipPaint;
    public String mConversationHash;
    /** The conversation's message count; -1 on a plain message row. */
    public int mConversationCount;
    public long mConversationId;
    public AddressWrapper[] mSenderList;
    public List<String> mSenderReadList;
    public Sender mSender;

    private CharSequence mSubject;
    private CharSequence mSnippet;
    private String mFormattedDate;
    private SelectionState mSelectionState = SelectionState.UNSELECTABLE;
    private boolean mForceExactHeight;

    private final TextPaint mPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    public MessageListItem(Context context) {
        super(context);
    }

    /** The row of the inner container of a list-row (it measures and draws this row). */
    public MessageListItem(Context context, MessageListItemInnerContainer container, boolean changeStyle) {
        super(context);
    }

    /** Background types of the inner container: a read row, an unread row (2 is its subtitle's). */
    private static final int BG_READ = 0;
    private static final int BG_UNREAD = 1;

    /** The pointer hovers over the row, which shows the hover highlight. */
    public boolean mIsHoverHighlight;
    /** The row's message is the one open beside the list. */
    public boolean mIsSelectedMessageId;
    /** The row is a text message; this program's rows are all mail. */
    public boolean isSms;
    /** The number of snippet lines the row shows. */
    public int mPreviewLineSize = 1;
    /** The index of the row's subtitle (its group) in the list; -1 outside a group. */
    public int mParentIndex = -1;
    /** The row's position in the list. */
    public int mPosition = -1;
    private int mViewWidth;
    private int mViewHeight;
    private int mCheckboxWidth;

    /** The width the container measured. */
    public void setViewWidth(int width) {
        mViewWidth = width;
    }

    /** The height of a row of the set width. */
    public void setViewHeight() {
        mViewHeight = MessageListItemCoordinates.forWidth(getContext(), mViewWidth).height;
    }

    public int getViewHeight() {
        return mViewHeight;
    }

    /** The width of the check box beside the row. */
    public void setCheckboxWidth(int checkboxWidth) {
        mCheckboxWidth = checkboxWidth;
    }

    /** The top margin that centres a check box of the given size on the row. */
    public int getTopMargin(int checkBoxSize) {
        return Math.max(0, (mViewHeight - checkBoxSize) / 2);
    }

    /** The row read out: sender, subject, snippet and date. */
    public void speechFullText(AccessibilityEvent event, int dialogId) {
        event.getText().add(buildContentDescription());
    }

    public int getBackgroundType() {
        return mRead ? BG_READ : BG_UNREAD;
    }

    /** The row's background of the given type: an unread row is tinted. */
    public Drawable getBackgroundDrawable(int bgType) {
        return new ColorDrawable(bgType == BG_UNREAD ? Color.rgb(0xee, 0xf3, 0xfb) : Color.WHITE);
    }

    /** The row has no tap area of its own beside the check box: nothing is hit. */
    public boolean isExtraCheckClick(CustomMessageListView.ExtraData extraData, int x, int y) {
        return false;
    }

    /**
     * Starts a bind: the values of the row this view showed before are dropped. The adapter
     * binding it may be given (its callers pass none).
     */
    public void bindViewInit(CursorAdapter adapter) {
        mSender = null;
        mSenderList = null;
        mSenderReadList = null;
        mColorChipPaint = null;
    }

    /** Ends a bind: the row is measured and drawn again with its new values. */
    public void bindViewDone() {
        requestLayout();
        invalidate();
    }

    public void setTimestamp(long timestamp) {
        mFormattedDate = DateUtils.getRelativeTimeSpanString(getContext(), timestamp).toString();
    }

    public void setText(CharSequence subject, CharSequence snippet, boolean changeContentDescription) {
        boolean changed = changeContentDescription
                || !TextUtils.equals(subject, mSubject) || !TextUtils.equals(snippet, mSnippet);
        mSubject = subject;
        mSnippet = snippet;
        if (changed) {
            setContentDescription(buildContentDescription());
        }
    }

    public void setState(SelectionState state, boolean redraw) {
        mSelectionState = state;
        if (redraw) {
            invalidate();
        }
    }

    /** The next measure takes the height of the layout params as it is (a shrinking row). */
    public void forceExactHeightMeasureOnce() {
        mForceExactHeight = true;
    }

    public long getMessageId() {
        return mMessageId;
    }

    public long getMailboxId() {
        return mMailboxId;
    }

    public long getAccountId() {
        return mAccountId;
    }

    public String getConversationHash() {
        return mConversationHash;
    }

    /** Sets the paint's typeface in the given style, faking bold or italic the face lacks. */
    public static void setTypeface(Paint paint, int style) {
        Typeface typeface = Typeface.create(paint.getTypeface(), style);
        paint.setTypeface(typeface);
        int missing = style & ~typeface.getStyle();
        paint.setFakeBoldText((missing & Typeface.BOLD) != 0);
        paint.setTextSkewX((missing & Typeface.ITALIC) != 0 ? -0.25f : 0f);
    }

    /** Undoes the fake bold and italic that {@link #setTypeface} may have set. */
    public static void resetFakePaintOptions(Paint paint) {
        paint.setFakeBoldText(false);
        paint.setTextSkewX(0f);
    }

    private String buildContentDescription() {
        StringBuilder sb = new StringBuilder();
        if (mSender != null && mSender.getSenderDisplay() != null) {
            sb.append(mSender.getSenderDisplay()).append(", ");
        }
        if (mSubject != null) {
            sb.append(mSubject).append(", ");
        }
        if (mSnippet != null) {
            sb.append(mSnippet).append(", ");
        }
        if (mFormattedDate != null) {
            sb.append(mFormattedDate);
        }
        return sb.toString();
    }

    /** The marks at the end of the sender line: conversation count, flags, attachment, date. */
    private String getMarks() {
        StringBuilder sb = new StringBuilder();
        if (mConversationCount > 1) sb.append('(').append(mConversationCount).append(") ");
        if (mHasPriority) sb.append("! ");
        if (mHasInvite) sb.append("\u2709 ");
        if (mHasBeenRepliedTo) sb.append("\u21a9 ");
        if (mHasBeenForwarded) sb.append("\u21aa ");
        if (mHasAttachment) sb.append("\u2398 ");
        if (mIsFlagged) sb.append("\u2605 ");
        if (mFormattedDate != null) sb.append(mFormattedDate);
        return sb.toString();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height;
        if (mForceExactHeight && getLayoutParams() != null && getLayoutParams().height >= 0) {
            height = getLayoutParams().height;
            mForceExactHeight = false;
        } else {
            height = MessageListItemCoordinates.forWidth(getContext(), width).height;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        MessageListItemCoordinates c = MessageListItemCoordinates.forWidth(getContext(), getWidth());
        TextPaint paint = mPaint;

        if (mColorChipPaint != null) {
            canvas.drawRect(0, 0, c.chipWidth, getHeight(), mColorChipPaint);
        }
        if (mSelectionState == SelectionState.SELECTABLE) {
            paint.setColor(COLOR_READ);
            paint.setStyle(isActivated() ? Paint.Style.FILL : Paint.Style.STROKE);
            int top = (getHeight() - c.checkmarkSize) / 2;
            canvas.drawRect(c.checkmarkX, top, c.checkmarkX + c.checkmarkSize,
                    top + c.checkmarkSize, paint);
            paint.setStyle(Paint.Style.FILL);
        }

        // The marks and date, right-aligned on the sender line.
        paint.setTypeface(Typeface.DEFAULT);
        paint.setTextSize(c.smallTextSize);
        paint.setColor(mHasPriority ? COLOR_PRIORITY : COLOR_READ);
        String marks = getMarks();
        float marksWidth = paint.measureText(marks);
        canvas.drawText(marks, c.dateXEnd - marksWidth, c.sendersY - c.sendersAscent, paint);

        // The sender line.
        paint.setTextSize(c.textSize);
        paint.setColor(mIsVipMessage ? COLOR_VIP : (mRead ? COLOR_READ : COLOR_UNREAD));
        float sendersAvail = Math.max(0, c.sendersWidth - marksWidth - c.padding);
        if (mSender != null && mSender.getSenderDisplay() != null) {
            setTypeface(paint, mRead ? Typeface.NORMAL : Typeface.BOLD);
            CharSequence senders = TextUtils.ellipsize(mSender.getSenderDisplay(), paint,
                    sendersAvail, TextUtils.TruncateAt.END);
            mSender.drawSender(canvas, paint, senders, c, c.sendersX, mRead, false);
        }

        // Subject and snippet.
        paint.setTextSize(c.smallTextSize);
        setTypeface(paint, mRead ? Typeface.NORMAL : Typeface.BOLD);
        paint.setColor(mRead ? COLOR_READ : COLOR_UNREAD);
        if (mSubject != null) {
            canvas.drawText(TextUtils.ellipsize(mSubject, paint, c.subjectWidth,
                    TextUtils.TruncateAt.END).toString(), c.subjectX, c.subjectY, paint);
        }
        resetFakePaintOptions(paint);
        paint.setTypeface(Typeface.DEFAULT);
        paint.setColor(COLOR_SNIPPET);
        if (mSnippet != null) {
            canvas.drawText(TextUtils.ellipsize(mSnippet, paint, c.subjectWidth,
                    TextUtils.TruncateAt.END).toString(), c.subjectX, c.snippetY, paint);
        }
    }
}
