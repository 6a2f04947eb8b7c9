package com.android.email.widget.slide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.email.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A list row whose content slides left to reveal its menu items behind it, the delete item last.
 * A slide past most of the row's width deletes the row, when fast delete is on and the row can be
 * deleted. A hidden item is the start item: a slide to the right reveals it, and a tap selects it.
 */
public class SlideItemView extends FrameLayout {
    private static final float FAST_DELETE_RATIO = 0.6f;
    private static final int CLOSE_DURATION = 200;

    /** Told about the row's sliding, its menu and its deletion. */
    public interface Callback {
        void onBeingDraggedChanged(boolean isDragging);

        void onStartMenuItemSelected(SlideMenuItem menuItem, int color);

        void onMenuItemClick(SlideMenuItem menuItem);

        void onSlideStateChanged(SlideItemView view, int slideDx);

        boolean isSlideAllowed();

        void onSlideReset(SlideItemView item);

        void onRecyclerViewChanged(SlideRecyclerView recyclerView);
    }

    private final List<SlideMenuItem> menuItems = new ArrayList<>();
    private final LinearLayout menuContainer;
    private final LinearLayout startContainer;
    private final int touchSlop;
    private View contentView;
    private Callback callback;
    private boolean sliding;
    private boolean menuRevealed;
    private boolean menuEnabled = true;
    private boolean enableFastDelete;
    private boolean canDelete = true;
    private boolean springAnimation;
    private int menuItemStyle;
    private SlideMenuItem deleteItem;
    private float downX;
    private float downY;
    private float startTranslation;

    public SlideItemView(Context context) {
        this(context, null);
    }

    public SlideItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        menuContainer = new LinearLayout(context);
        menuContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(menuContainer, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));
        startContainer = new LinearLayout(context);
        addView(startContainer, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));
        final SlideMenuItem delete = new SlideMenuItem(context, R.id.slide_delete,
                R.drawable.conversation_list_navigation_tool_icon_delete);
        delete.setIconColorRes(R.color.conversation_item_btn_delete);
        delete.setTextRes(R.string.delete);
        updateDeleteItemState(true, delete);
    }

    public Callback getCallback() {
        return callback;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public boolean getSliding() {
        return sliding;
    }

    public void setSliding(boolean sliding) {
        this.sliding = sliding;
    }

    public int getMenuItemStyle() {
        return menuItemStyle;
    }

    public void setMenuItemStyle(int style) {
        menuItemStyle = style;
    }

    public boolean getEnableFastDelete() {
        return enableFastDelete;
    }

    public void setEnableFastDelete(boolean enable) {
        enableFastDelete = enable;
    }

    public boolean getCanDelete() {
        return canDelete;
    }

    public void setCanDelete(boolean canDelete) {
        this.canDelete = canDelete;
    }

    public void setSpringAnimation(boolean spring) {
        springAnimation = spring;
    }

    public void setMenuEnabled(boolean enabled) {
        menuEnabled = enabled;
    }

    /** The row's content, in front of the menu. */
    public void setContentView(View view) {
        if (contentView != null) {
            removeView(contentView);
        }
        contentView = view;
        addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public View getContentView() {
        return contentView;
    }

    public void setContentSelected(boolean selected) {
        if (contentView != null) {
            contentView.setSelected(selected);
        }
    }

    /** Puts the item before the delete item. */
    public void addMenuItem(SlideMenuItem item) {
        menuItems.add(deleteItem != null ? menuItems.size() - 1 : menuItems.size(), item);
        rebuildMenu();
    }

    /** Puts the item first, nearest the content. */
    public void insertMenuItem(SlideMenuItem item) {
        menuItems.add(0, item);
        rebuildMenu();
    }

    /** Shows the delete item (enabled) or takes it away. */
    public void updateDeleteItemState(boolean enable, SlideMenuItem item) {
        if (deleteItem != null) {
            menuItems.remove(deleteItem);
        }
        deleteItem = enable ? item : null;
        if (deleteItem != null) {
            menuItems.add(deleteItem);
        }
        rebuildMenu();
    }

    /** The delete item is dimmed while the row cannot be deleted. */
    public void updateDeleteItemColor() {
        for (int i = 0; i < menuContainer.getChildCount(); i++) {
            final View itemView = menuContainer.getChildAt(i);
            if (itemView.getTag() == deleteItem && deleteItem != null) {
                itemView.setAlpha(canDelete ? 1f : 0.4f);
            }
        }
    }

    private void rebuildMenu() {
        menuContainer.removeAllViews();
        startContainer.removeAllViews();
        for (SlideMenuItem item : menuItems) {
            final TextView itemView = new TextView(getContext());
            itemView.setTag(item);
            itemView.setGravity(Gravity.CENTER);
            itemView.setText(item.getCurrentText());
            itemView.setCompoundDrawablesWithIntrinsicBounds(null, item.getCurrentIcon(), null,
                    null);
            itemView.setBackgroundColor(item.getIconColor());
            itemView.setOnClickListener(v -> onMenuItemClicked(item));
            (item.isVisible() ? menuContainer : startContainer).addView(itemView,
                    new LinearLayout.LayoutParams(item.getWidth(),
                            ViewGroup.LayoutParams.MATCH_PARENT));
        }
        updateDeleteItemColor();
    }

    private void onMenuItemClicked(SlideMenuItem item) {
        if (item == deleteItem) {
            if (canDelete) {
                deleteRow((int) contentView.getTranslationX());
            }
            return;
        }
        if (callback != null) {
            if (item.isVisible()) {
                callback.onMenuItemClick(item);
            } else {
                callback.onStartMenuItemSelected(item, item.getIconColor());
            }
        }
        closeSlideMenu();
    }

    private int getMenuWidth() {
        return menuEnabled ? getItemsWidth(true) : 0;
    }

    private int getStartWidth() {
        return getItemsWidth(false);
    }

    private int getItemsWidth(boolean visible) {
        int width = 0;
        for (SlideMenuItem item : menuItems) {
            if (item.isVisible() == visible) {
                width += item.getWidth();
            }
        }
        return width;
    }

    /** Whether a slide to the right reveals an item of the row. */
    public boolean hasStartItems() {
        return getStartWidth() > 0;
    }

    public boolean isMenuRevealed() {
        return menuRevealed;
    }

    public boolean isOpen() {
        return menuRevealed;
    }

    private boolean canSlide() {
        return contentView != null && (getMenuWidth() > 0 || getStartWidth() > 0)
                && (callback == null || callback.isSlideAllowed());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canSlide()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                startTranslation = contentView.getTranslationX();
                return false;
            case MotionEvent.ACTION_MOVE:
                final float dx = ev.getX() - downX;
                return Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canSlide()) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                startTranslation = contentView.getTranslationX();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!sliding) {
                    if (startTranslation == 0f && callback != null) {
                        callback.onSlideReset(this);
                    }
                    // The items show their state as it is now: the row binds it after they were added.
                    rebuildMenu();
                    setDragging(true);
                }
                final float limit = enableFastDelete && canDelete && menuEnabled ? getWidth()
                        : getMenuWidth();
                final float translation = Math.max(-limit,
                        Math.min(getStartWidth(), startTranslation + ev.getX() - downX));
                contentView.setTranslationX(translation);
                if (callback != null) {
                    callback.onSlideStateChanged(this, (int) translation);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setDragging(false);
                settle();
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void setDragging(boolean dragging) {
        sliding = dragging;
        if (callback != null) {
            callback.onBeingDraggedChanged(dragging);
        }
    }

    /** Opens, closes or deletes the row after the finger lifted. */
    private void settle() {
        final float dx = -contentView.getTranslationX();
        if (enableFastDelete && canDelete && dx > getWidth() * FAST_DELETE_RATIO) {
            deleteRow((int) -dx);
        } else if (-dx > getStartWidth() / 2f && getStartWidth() > 0) {
            contentView.animate().translationX(getStartWidth()).setDuration(CLOSE_DURATION);
            menuRevealed = true;
        } else if (dx > getMenuWidth() / 2f && getMenuWidth() > 0) {
            contentView.animate().translationX(-getMenuWidth()).setDuration(CLOSE_DURATION);
            menuRevealed = true;
        } else {
            closeSlideMenu();
        }
    }

    private void deleteRow(int fromDx) {
        final ViewParent parent = findRecyclerView();
        if (!(parent instanceof SlideRecyclerView)) {
            closeSlideMenu();
            return;
        }
        sliding = true;
        new SlideItemViewDeleteAnimation(contentView, this, 0, 0, (SlideRecyclerView) parent,
                fromDx).startAnimation();
    }

    private ViewParent findRecyclerView() {
        ViewParent parent = getParent();
        while (parent != null && !(parent instanceof SlideRecyclerView)) {
            parent = parent.getParent();
        }
        return parent;
    }

    /** Slides the content back over the menu. */
    public void closeSlideMenu() {
        menuRevealed = false;
        if (contentView != null) {
            if (springAnimation) {
                contentView.animate().translationX(0f).setDuration(CLOSE_DURATION);
            } else {
                contentView.setTranslationX(0f);
            }
        }
    }

    public void closeSlide() {
        closeSlideMenu();
    }

    /** Puts the row back at rest at once. */
    public void resetSlideState() {
        menuRevealed = false;
        sliding = false;
        if (contentView != null) {
            contentView.animate().cancel();
            contentView.setTranslationX(0f);
        }
    }
}
