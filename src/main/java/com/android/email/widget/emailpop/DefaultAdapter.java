/*
 * Adapts a list of PopupListItem objects to a ListView popup with one row per item and a thin row
 * between each pair, so n items give 2n-1 rows. getItemViewType sorts positions into item rows and
 * two kinds of gap rows, and getView builds or recycles each kind. Item rows go through a
 * ViewHolder, then bindPadding, bindRedDot, bindIcon, bindTitle and bindCheckState in that order,
 * because the check state can recolor the title. Sizes and colors are read once in the
 * constructor. setListView must be called for accessibility clicks to reach the list, and
 * setSubItemPositions picks which gaps use the wider spacing height.
 */
package com.android.email.widget.emailpop;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.core.widget.CompoundButtonCompat;

import com.garberex.appcompat.contextutil.COUIContextUtil;
import com.garberex.appcompat.darkmode.COUIDarkModeUtil;
import com.garberex.appcompat.list.COUIBackgroundAnimationUtil;
import com.garberex.appcompat.poplist.PopupListItem;
import com.garberex.appcompat.reddot.COUIHintRedDot;
import com.garberex.appcompat.textutil.COUIChangeTextUtil;
import com.garberex.appcompat.tintimageview.COUITintUtil;
import com.oplus.sauaar.R;

import java.util.List;

/**
 * Popup list adapter: items sit at even list positions, dividers at the odd positions between them.
 */
public class DefaultAdapter extends BaseAdapter {

    private Context context;
    /**
     * Backing items; item k sits at list row 2k, and the row between items k-1 and k is row 2k-1.
     */
    private List<PopupListItem> items;
    /**
     * Extra vertical padding added only to the first and last rows, so the popup's outer padding
     * lies inside those rows (see bindPadding).
     */
    private int listPaddingVertical;
    private int itemPaddingVertical;
    private int itemMinHeight;
    private int checkableMinWidth;
    private int titleMarginStart;
    private float titleTextSize;
    /**
     * Font scale captured at construction; a configuration change after that is not seen by
     * bindTitle.
     */
    private float fontScale;
    private int dividerHeight;
    private int popupMarginHorizontal;
    private int dividerSpacing;
    private ColorStateList defaultTextColor;
    private ColorStateList customTextColor;
    /**
     * Target of item clicks raised through accessibility; stays null until setListView.
     */
    private ListView listView;
    /**
     * Color for the title and checkbox of a checked item; it overrides whatever color bindTitle
     * chose.
     */
    private int selectedTextColor;
    /**
     * Item indexes whose preceding gap row uses dividerSpacing instead of dividerHeight; see
     * isSubItem.
     */
    private int[] subItemPositions;
    private boolean fontSizeLimited = false;
    private int maxLines = 0;
    private boolean fixedTextSize = false;
    private View.AccessibilityDelegate accessibilityDelegate = new View.AccessibilityDelegate() {
        public void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfo accessibilityNodeInfo) {
            super.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfo);
            accessibilityNodeInfo.setClassName("");
        }
    };


    static class ViewHolder {

        ImageView imageView;

        TextView textView;

        CheckBox checkBox;

        COUIHintRedDot hintRedDot;

        ImageView arrowView;

        COUIBackgroundAnimationUtil animationUtil;

        /**
         * List row this holder was last bound to, refreshed on each bind so the accessibility
         * click reports the current row and not the one the view was created for.
         */
        int position;

        ViewHolder() {
        }
    }

    /**
     * Row count for i items: 3 items give 5 rows (items at 0, 2, 4, gaps at 1, 3). For 0 it would
     * give -1, which getCount avoids.
     */
    public static final int toListCount(int i) {
        return (i * 2) - 1;
    }

    /**
     * True for even rows, and even rows are the item rows: getItemViewType maps them to type 0,
     * which getView renders through createItemView.
     */
    public static final boolean isDividerPosition(int i) {
        return i % 2 == 0;
    }

    /**
     * Integer division maps row 4 to item 2 and gap row 3 to item 1, which is why getView uses i -
     * 1 to reach the item above a gap.
     */
    public static final int toItemPosition(int i) {
        return i / 2;
    }

    /**
     * Reads all dimensions once and keeps them in pixels. The styled array holds two attributes,
     * but only index 1 is read; it supplies selectedTextColor and falls back to the library's
     * selected text color resource. The array is recycled straight after that read.
     */
    public DefaultAdapter(Context context, List<PopupListItem> list) {
        this.context = context;
        this.items = list;
        Resources resources = this.context.getResources();
        this.listPaddingVertical = resources.getDimensionPixelSize(R.dimen.coui_popup_list_padding_vertical);
        this.itemPaddingVertical = resources.getDimensionPixelSize(R.dimen.coui_popup_list_window_item_padding_top_and_bottom);
        this.itemMinHeight = resources.getDimensionPixelSize(R.dimen.coui_popup_list_window_item_min_height);
        this.checkableMinWidth = resources.getDimensionPixelOffset(R.dimen.coui_popup_list_window_content_min_width_with_checkbox);
        this.titleMarginStart = this.context.getResources().getDimensionPixelSize(R.dimen.coui_popup_list_window_item_title_margin_left);
        this.titleTextSize = (float) this.context.getResources().getDimensionPixelSize(R.dimen.coui_popup_list_window_item_title_text_size);
        this.dividerHeight = this.context.getResources().getDimensionPixelSize(2131166529);
        this.dividerSpacing = this.context.getResources().getDimensionPixelSize(2131166531);
        this.popupMarginHorizontal = this.context.getResources().getDimensionPixelOffset(com.support.poplist.R.dimen.coui_popup_list_window_margin_horizontal);
        this.fontScale = this.context.getResources().getConfiguration().fontScale;
        TypedArray styledAttributes = context.obtainStyledAttributes(new int[]{R.attr.couiPopupListWindowTextColor, R.attr.couiColorPrimaryTextOnPopup});

        this.defaultTextColor = this.context.getResources().getColorStateList(R.color.coui_popup_list_window_text_color_light, this.context.getTheme());
        this.selectedTextColor = styledAttributes.getColor(1, this.context.getResources().getColor(R.color.coui_popup_list_selected_text_color));
        styledAttributes.recycle();
    }

    /**
     * Type 0 is an item row at an even position. Odd positions are gap rows: type 2 when a
     * sub-item list is set and isSubItem matches, type 1 otherwise. These three values must stay
     * within getViewTypeCount.
     */
    public int getItemViewType(int i) {
        if (isDividerPosition(i)) {
            return 0;
        }
        if (this.subItemPositions != null && isSubItem(i)) {
            return 2;
        }
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getCount() {
        // An empty list gives 0 rather than toListCount(0) = -1.
        return !this.items.isEmpty() ? toListCount(this.items.size()) : 0;
    }

    @Override
    public Object getItem(int position) {
        // Gap rows also resolve to an item here: row 3 maps to item 1, the item below that gap.
        return this.items.get(toItemPosition(position));
    }

    @Override
    public long getItemId(int position) {
        // The id is the list row itself; the accessibility click passes it back through
        // getItemIdAtPosition.
        return (long) position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        int itemViewType = getItemViewType(i);
        if (itemViewType == 0) {
            return createItemView(i, view, viewGroup);
        } else if (itemViewType != 1 && itemViewType != 2) {
            Log.e("DefaultAdapter", "viewType error");
            return null;
        } else {
            // Gap row i takes its left inset from the item above it, item (i - 1) / 2.
            PopupListItem popupListItem = this.items.get(toItemPosition(i - 1));
            int marginStart;
            if (popupListItem.getIconId() == 0 && popupListItem.getIcon() == null) {
                marginStart = this.popupMarginHorizontal;
            } else {
                // the divider starts below the title, past the icon of the item above
                Drawable icon = popupListItem.getIcon() == null ? this.context.getResources().getDrawable(popupListItem.getIconId()) : popupListItem.getIcon();
                // Example: a horizontal margin of 16, a title margin of 12 and a 24 px wide icon
                // give a start margin of 52, so the line begins under the title text instead of
                // under the icon.
                marginStart = this.popupMarginHorizontal + this.titleMarginStart + icon.getIntrinsicWidth();
            }
            // Type 2 gaps use the spacing height and type 1 gaps the divider height. The end
            // margin is always the popup's horizontal margin, and the color comes from the theme's
            // divider attribute on each bind.
            return createDividerView(view, itemViewType == 2 ? this.dividerSpacing : this.dividerHeight, marginStart, this.popupMarginHorizontal, COUIContextUtil.getAttrColor(this.context, R.attr.couiColorDivider));
        }
    }

    @NonNull
    private View createDividerView(View view, int height, int marginStart, int marginEnd, int color) {
        int dividerHeight = height;
        if (view == null) {
            LinearLayout linearLayout = new LinearLayout(this.context);
            view = linearLayout;
            View divider = new View(this.context);
            // The line is hidden from accessibility, and force dark is switched off so the theme
            // color is drawn unchanged.
            ViewCompat.setImportantForAccessibility(divider, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO);
            COUIDarkModeUtil.setForceDarkAllow(divider, false);
            divider.setBackgroundColor(color);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dividerHeight);
            layoutParams.setMarginStart(marginStart);
            layoutParams.setMarginEnd(marginEnd);
            linearLayout.addView(divider, layoutParams);
        } else {
            View divider = ((LinearLayout) view).getChildAt(0);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) divider.getLayoutParams();
            // Height, margins and color are reapplied on reuse, because the item above (and so the
            // icon inset) differs from row to row.
            layoutParams.height = dividerHeight;
            layoutParams.setMarginStart(marginStart);
            layoutParams.setMarginEnd(marginEnd);
            divider.setLayoutParams(layoutParams);
            divider.setBackgroundColor(color);
        }
        return view;
    }

    @NonNull
    private View createItemView(final int listPosition, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        int itemPosition = toItemPosition(listPosition);
        if (view == null) {
            viewHolder = new ViewHolder();
            View itemView = LayoutInflater.from(this.context).inflate(R.layout.coui_popup_list_window_item, viewGroup, false);
            viewHolder.imageView = itemView.findViewById(com.android.email.R.id.popup_list_window_item_icon);
            viewHolder.textView = itemView.findViewById(com.android.email.R.id.popup_list_window_item_title);
            viewHolder.checkBox = itemView.findViewById(com.android.email.R.id.checkbox);
            viewHolder.hintRedDot = itemView.findViewById(com.android.email.R.id.red_dot);
            viewHolder.arrowView = itemView.findViewById(com.android.email.R.id.submenuarrow);
            itemView.setClickable(true);
            itemView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                // An accessibility click is turned into a normal list item click at the holder's
                // current row, so OnItemClickListener handling applies. If no list view has been
                // set, it logs and reports the action as not handled.
                public boolean performAccessibilityAction(View host, int action, Bundle bundle) {
                    super.performAccessibilityAction(host, action, bundle);
                    if (action == AccessibilityNodeInfo.ACTION_CLICK) {
                        if (DefaultAdapter.this.listView != null) {
                            int position = ((ViewHolder) host.getTag()).position;
                            DefaultAdapter.this.listView.performItemClick(host, position, DefaultAdapter.this.listView.getItemIdAtPosition(position));
                            return true;
                        }
                        Log.e("DefaultAdapter", "mListView is null");
                    }
                    return false;
                }
            });
            // maxLines and the font size limit are applied only when the view is created, so
            // changing them later does not affect rows already inflated.
            if (this.maxLines > 0) {
                viewHolder.textView.setMaxLines(this.maxLines);
            }
            if (this.fontSizeLimited) {
                COUIChangeTextUtil.adaptFontSize(viewHolder.textView, 4);
            }
            // Press feedback: the background animates to the theme's press color with a 50 appear
            // duration and 0 disappear duration. The touch listener is switched off via
            // operateTouchListener(false).
            viewHolder.animationUtil = new COUIBackgroundAnimationUtil();
            viewHolder.animationUtil.setDisappearDuration(0);
            viewHolder.animationUtil.setAppearDuration(50);
            viewHolder.animationUtil.init(itemView, 0, COUIContextUtil.getAttrColor(itemView.getContext(), R.attr.couiColorPressBackground), true);
            viewHolder.animationUtil.operateTouchListener(false);
            itemView.setTag(viewHolder);
            view = itemView;
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.position = listPosition;
        bindPadding(view, itemPosition);
        boolean enable = this.items.get(itemPosition).isEnable();
        view.setEnabled(enable);
        // The red dot is bound only for enabled items.
        if (enable) {
            bindRedDot(this.items.get(itemPosition), viewHolder.hintRedDot);
        }
        bindIcon(viewHolder.imageView, viewHolder.textView, this.items.get(itemPosition), enable);
        bindTitle(viewHolder.textView, this.items.get(itemPosition), enable);
        bindCheckState((LinearLayout) view, viewHolder.checkBox, viewHolder.arrowView, viewHolder.textView, this.items.get(itemPosition), enable);
        return view;
    }

    /**
     * Adds the list's vertical padding to the outer edge of the outer rows. Example: item padding
     * 8 and list padding 4 give the first row padding 12 above and 8 below, the last row 8 above
     * and 12 below, and a single row 12 on both sides, with the minimum height raised by the same
     * extra amount. Horizontal padding is left as it is.
     */
    private void bindPadding(View view, int itemPosition) {
        if (this.items.size() == 1) {
            view.setMinimumHeight(this.itemMinHeight + (this.listPaddingVertical * 2));
            view.setPadding(view.getPaddingStart(), this.itemPaddingVertical + this.listPaddingVertical, view.getPaddingEnd(), this.itemPaddingVertical + this.listPaddingVertical);
        } else if (itemPosition == 0) {
            view.setMinimumHeight(this.itemMinHeight + this.listPaddingVertical);
            view.setPadding(view.getPaddingStart(), this.itemPaddingVertical + this.listPaddingVertical, view.getPaddingEnd(), this.itemPaddingVertical);
        } else if (itemPosition == this.items.size() - 1) {
            view.setMinimumHeight(this.itemMinHeight + this.listPaddingVertical);
            view.setPadding(view.getPaddingStart(), this.itemPaddingVertical, view.getPaddingEnd(), this.itemPaddingVertical + this.listPaddingVertical);
        } else {
            view.setMinimumHeight(this.itemMinHeight);
            view.setPadding(view.getPaddingStart(), this.itemPaddingVertical, view.getPaddingEnd(), this.itemPaddingVertical);
        }
    }

    /**
     * The text appearance is applied first so later color and size calls win over it. Color
     * priority: an item special color other than -1 wins outright. Otherwise the default list is
     * set, then replaced by customTextColor if present, else by the item's color list, else by its
     * color int when that is >= 0.
     */
    private void bindTitle(TextView textView, PopupListItem popupListItem, boolean enable) {
        textView.setEnabled(enable);
        textView.setTextAppearance(2132019155);
        textView.setText(popupListItem.getTitle());
        if (popupListItem.getItemColorSpecial() != -1) {
            textView.setTextColor(popupListItem.getItemColorSpecial());
        } else {
            textView.setTextColor(this.defaultTextColor);
            ColorStateList colorStateList = this.customTextColor;
            if (colorStateList != null) {
                textView.setTextColor(colorStateList);
            } else if (popupListItem.getTitleColorList() != null) {
                textView.setTextColor(popupListItem.getTitleColorList());
            } else if (popupListItem.getTitleColorInt() >= 0) {
                textView.setTextColor(popupListItem.getTitleColorInt());
            }
        }
        if (this.fixedTextSize) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
        } else {
            // Without the fixed 16dp size, the base title size is scaled by the stored font scale
            // through getSuitableFontSize with level 5.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, COUIChangeTextUtil.getSuitableFontSize(this.titleTextSize, this.fontScale, 5));
        }
    }

    /**
     * imageView here is the holder's submenu arrow. Checkable rows get the wider minimum width. An
     * item with a sub-array shows the arrow instead of the checkbox, and the checkbox is visible
     * only when checked.
     */
    private void bindCheckState(LinearLayout linearLayout, CheckBox checkBox, ImageView imageView, TextView textView, PopupListItem popupListItem, boolean enable) {
        boolean hasSubArray = popupListItem.hasSubArray();
        if (popupListItem.isCheckable()) {
            if (linearLayout.getMinimumWidth() != this.checkableMinWidth) {
                linearLayout.setMinimumWidth(this.checkableMinWidth);
            }
            if (hasSubArray) {
                imageView.setVisibility(View.VISIBLE);
                checkBox.setVisibility(View.GONE);
            } else {
                imageView.setVisibility(View.GONE);
                if (popupListItem.isChecked()) {
                    checkBox.setVisibility(View.VISIBLE);
                } else {
                    checkBox.setVisibility(View.GONE);
                }
                if (popupListItem.getOperateIcon() != null) {
                    checkBox.setButtonDrawable(popupListItem.getOperateIcon());
                }
                checkBox.setChecked(popupListItem.isChecked());
                checkBox.setEnabled(enable);
                if (popupListItem.isChecked()) {
                    textView.setTextColor(this.selectedTextColor);
                    // A ColorStateList with one empty state set matches every state, so the
                    // checkbox drawable takes selectedTextColor whatever its state.
                    COUITintUtil.tintDrawable(CompoundButtonCompat.getButtonDrawable(checkBox), new ColorStateList(new int[][]{new int[0]}, new int[]{this.selectedTextColor}));
                }
            }
        } else {
            // The minimum width is cleared only if it is exactly the checkable width, so a minimum
            // width set some other way is kept.
            if (linearLayout.getMinimumWidth() == this.checkableMinWidth) {
                linearLayout.setMinimumWidth(0);
            }
            checkBox.setVisibility(View.GONE);
            imageView.setVisibility(!hasSubArray ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Text takes precedence: non-empty red dot text shows the dot in mode 2 with that text.
     * Otherwise the amount decides: -1 sets mode 0 and leaves visibility untouched, 0 shows mode
     * 1, and any other value shows mode 2 with that number.
     */
    private void bindRedDot(PopupListItem popupListItem, COUIHintRedDot hintRedDot) {
        if (!TextUtils.isEmpty(popupListItem.getRedDotText())) {
            hintRedDot.setPointMode(2);
            hintRedDot.setVisibility(View.VISIBLE);
            hintRedDot.setPointText(popupListItem.getRedDotText());
            return;
        }
        hintRedDot.setPointNumber(popupListItem.getRedDotAmount());
        int redDotAmount = popupListItem.getRedDotAmount();
        if (redDotAmount != -1) {
            if (redDotAmount != 0) {
                hintRedDot.setPointMode(2);
                hintRedDot.setVisibility(View.VISIBLE);
                return;
            }
            hintRedDot.setPointMode(1);
            hintRedDot.setVisibility(View.VISIBLE);
            return;
        }
        hintRedDot.setPointMode(0);
    }

    /**
     * The icon is shown when the item has a drawable or a non-zero resource id, and the drawable
     * wins when both exist. The title's start margin is set only when an icon is shown.
     */
    private void bindIcon(ImageView imageView, TextView textView, PopupListItem popupListItem, boolean enable) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
        if (popupListItem.getIconId() != 0 || popupListItem.getIcon() != null) {
            imageView.setVisibility(View.VISIBLE);
            layoutParams.setMarginStart(this.titleMarginStart);
            imageView.setImageDrawable(popupListItem.getIcon() == null ? this.context.getResources().getDrawable(popupListItem.getIconId()) : popupListItem.getIcon());
        } else {
            imageView.setVisibility(View.GONE);
        }
        textView.setLayoutParams(layoutParams);
    }

    /**
     * Matches gap row i when i == 2p - 1 for some listed item p. For example, p = 2 selects row 3,
     * the gap between items 1 and 2, which getItemViewType then reports as type 2.
     */
    boolean isSubItem(int i) {
        int[] positions = this.subItemPositions;
        if (positions == null) {
            return false;
        }
        for (int listCount : positions) {
            if (toListCount(listCount) == i) {
                return true;
            }
        }
        return false;
    }

    void setSubItemPositions(int[] positions) {
        this.subItemPositions = positions;
    }

    public void setItems(List<PopupListItem> list) {
        this.items = list;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }
}
