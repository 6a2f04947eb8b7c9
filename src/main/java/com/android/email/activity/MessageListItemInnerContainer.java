/*
 * Hosts a MessageListItem, a MessageListSubTitleItem, or both, and hands measuring, drawing, hover
 * and accessibility to the one that mItemMode selects. init must set the mode before measure or
 * draw; mode 0 uses the item, mode 1 the subtitle. Mode 3 creates both helpers but measures zero
 * height and draws nothing. Helpers are created lazily and kept until clearItem drops them. The
 * plain getters return null for a helper that was never created, and the methods that call a
 * helper directly need it to exist.
 */
package com.android.email.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.samsung.android.widget.HoverPopupWindow;

public class MessageListItemInnerContainer extends View {

    private MessageListItem mListItem;
    private MessageListSubTitleItem mListSubItem;
    // 0: item, 1: subtitle, 3: both
    public int mItemMode = -1;

    public MessageListItemInnerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageListItemInnerContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MessageListItemInnerContainer(Context context, MessageListItemOuterContainer outContainer) {
        super(context);
    }

    /**
     * A helper is only created when it is absent, so a second init with another mode keeps the
     * earlier helper. changeStyle only affects helpers created during this call.
     */
    public void init(Context context, boolean changeStyle, int itemMode, MessageListItemOuterContainer outContainer) {
        mItemMode = itemMode;

        if (itemMode == 1) {
            if (mListSubItem == null) {
                mListSubItem = new MessageListSubTitleItem(context, this, changeStyle);
            }
        } else if (itemMode == 0) {
            if (mListItem == null) {
                mListItem = new MessageListItem(context, this, changeStyle);
            }
        } else if (itemMode == 3) {
            if (mListItem == null) {
                mListItem = new MessageListItem(context, this, changeStyle);
            }
            if (mListSubItem == null) {
                mListSubItem = new MessageListSubTitleItem(context, this, changeStyle);
            }
        }
    }

    public MessageListItem getListItem() {
        return mListItem;
    }

    /**
     * Lazily creates the item with this view as its container; later calls return the same
     * instance whatever their changeStyle.
     */
    public MessageListItem getListItem(Context context, boolean changeStyle) {
        if (mListItem == null) {
            mListItem = new MessageListItem(context, this, changeStyle);
        }
        return mListItem;
    }

    public MessageListSubTitleItem getListSubTitleItem() {
        return mListSubItem;
    }

    public MessageListSubTitleItem getListSubTitleItem(Context context,
            boolean changeStyle) {
        if (mListSubItem == null) {
            mListSubItem = new MessageListSubTitleItem(context, this, changeStyle);
        }
        return mListSubItem;
    }

    /**
     * The next init or context getter creates fresh helpers.
     */
    public void clearItem() {
        mListItem = null;
        mListSubItem = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int viewWidth = getMeasuredWidth();
        // This spec height is used only when no branch below replaces it.
        int viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Every existing helper gets the width, whatever the mode.
        if (mListSubItem != null) {
            mListSubItem.setViewWidth(viewWidth);
        }
        if (mListItem != null) {
            mListItem.setViewWidth(viewWidth);
        }
        if (mItemMode == 1) {
            if (mListSubItem != null) {
                mListSubItem.setViewHeight();
                viewHeight = mListSubItem.getViewHeight();
            }
        } else if (mItemMode == 0) {
            if (mListItem != null) {
                mListItem.setViewHeight();
                viewHeight = mListItem.getViewHeight();
            }
        } else {
            viewHeight = 0;
        }

        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Modes other than 0 and 1 draw nothing.
        if (mItemMode == 1) {
            if (mListSubItem != null) {
                mListSubItem.onDraw(canvas);
            }
        } else if (mItemMode == 0) {
            if (mListItem != null) {
                mListItem.onDraw(canvas);
            }
        }
    }

    /**
     * Modes 0 and 1 need their helper created first; other modes return false.
     */
    public boolean onHoverEventInner(MotionEvent event) {
        boolean ret = false;
        if (mItemMode == 0) {
            ret = mListItem.onHoverEvent(event);
        } else if (mItemMode == 1) {
            ret = mListSubItem.onHoverEvent(event);
        }

        return ret;
    }

    @Override
    public void onPopulateAccessibilityEvent(AccessibilityEvent event) {
        // Speech text is filled in only when the view gains accessibility focus.
        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
            if (mItemMode == 0) {
                mListItem.speechFullText(event, 0);
            } else if (mItemMode == 1) {
                mListSubItem.speechFullText(event, 0);
            }
        }
    }

    /**
     * These accessors call the helper directly, so it must already exist.
     */
    public int getSubtitleBgType() {
        return mListSubItem.getBackgroundType();
    }

    public int getItemBgType() {
        return mListItem.getBackgroundType();
    }

    public Drawable getSubtitleBgDrawable(int viewWidth) {
        return mListSubItem.getBackgroundDrawable(viewWidth);
    }

    public Drawable getItemBgDrawable(int viewWidth) {
        return mListItem.getBackgroundDrawable(viewWidth);
    }

    public int getSubtitleHeight() {
        return mListSubItem.getViewHeight();
    }

    /**
     * Recomputes the item height before reading it, while getSubtitleHeight returns the last
     * stored value.
     */
    public int getItemHeight() {
        mListItem.setViewHeight();
        return mListItem.getViewHeight();
    }

    /**
     * Only modes 0 and 1 pass the width on; the getters used here do not create helpers.
     */
    public void setCheckboxWidth(int subTitleWidth) {
        if (mItemMode == 0) {
            getListItem().setCheckboxWidth(subTitleWidth);
        } else if (mItemMode == 1) {
            getListSubTitleItem().setCheckboxWidth(subTitleWidth);
        }
    }

    /** Samsung's View.setHoverPopupType: 0 shows nothing on hover, another type the row's hover pop-up. */
    public void setHoverPopupType(int type) {
        HoverPopupWindow.setHoverPopupType(this, type);
    }

    /** The row's hover pop-up; null while its type is 0. */
    public HoverPopupWindow getHoverPopupWindow(int which) {
        return HoverPopupWindow.getHoverPopupWindow(this, which);
    }
}
