/*
 * Binds the sender popup's PopupListItem rows into a recycled row layout. Each row first gets
 * vertical spacing based on its place in the list, then its red dot, optional icon, title and
 * check box, in that order. Dimensions, text color, font scale and an accessibility delegate are
 * read once in the constructor and shared by all rows. AccountSpinner builds one adapter per item
 * rebuild, hands it the item list through setItems, and calls notifyDataSetChanged after changing
 * check states.
 */
package com.android.email.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.android.email.utils.ResourcesUtils;
import com.garberex.appcompat.poplist.PopupListItem;
import com.garberex.appcompat.reddot.COUIHintRedDot;
import com.garberex.appcompat.textutil.COUIChangeTextUtil;
import com.oplus.sauaar.R;

import java.util.List;

public class AccountSpinnerAdapter extends BaseAdapter {
    private Context context;
    /**
     * Set only by setItems and null before that, so setItems must run before the list asks for
     * rows; the list itself is kept, so item changes show on the next redraw.
     */
    private List<PopupListItem> items;
    /**
     * Extra outer spacing, applied only above the first row and below the last.
     */
    private int paddingVertical;
    private ColorStateList textColor;
    private float titleTextSize;
    private int itemMinHeight;
    private int itemPaddingVertical;
    /**
     * Minimum row width given to checked rows so the check box has room.
     */
    private int contentMinWidth;
    private View.AccessibilityDelegate accessibilityDelegate;
    private int titleMarginNoIcon;
    private int titleMarginLeft;
    private int titleMarginRight;
    /**
     * System font scale captured at construction; a later change is only seen by a newly built
     * adapter.
     */
    private float fontScale;


    /**
     * 发件人列表样式
     */
    public AccountSpinnerAdapter(Context context) {
        this.context = context;
        Resources resources = context.getResources();
        paddingVertical = resources.getDimensionPixelSize(R.dimen.coui_popup_list_padding_vertical);
        itemPaddingVertical = resources.getDimensionPixelSize(R.dimen.coui_popup_list_window_item_padding_top_and_bottom);
        itemMinHeight = resources.getDimensionPixelSize(R.dimen.coui_popup_list_window_item_min_height);
        contentMinWidth = resources.getDimensionPixelOffset(R.dimen.coui_popup_list_window_content_min_width_with_checkbox);

        titleMarginNoIcon = this.context.getResources().getDimensionPixelSize(R.dimen.coui_popup_list_window_item_title_margin_with_no_icon);
        titleMarginLeft = this.context.getResources().getDimensionPixelSize(R.dimen.coui_popup_list_window_item_title_margin_left);
        titleMarginRight = this.context.getResources().getDimensionPixelSize(R.dimen.coui_popup_list_window_item_title_margin_right);

        // 大字体处理
        titleTextSize = this.context.getResources().getDimensionPixelSize(R.dimen.coui_popup_list_window_item_title_text_size);
        fontScale = this.context.getResources().getConfiguration().fontScale;
        // Replaces the class name reported to accessibility services for each row's check box.
        accessibilityDelegate = new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setClassName("");
            }
        };
        // The title's per-row enabled and selected states pick its color from this state list.
        textColor = AppCompatResources.getColorStateList(this.context,
                com.android.email.R.color.compose_account_popup_list_window_text_color);
    }

    /**
     * 在checked情况下，设置checkBox的显示状态，title标题染色
     */
    private void bindCheckState(LinearLayout viewItem, CheckBox checkBox, TextView title, PopupListItem item, boolean enable) {
        if (item.isChecked()) {
            // The minimum width is only changed when it differs, because a recycled row keeps
            // whatever a previous item set.
            if (viewItem.getMinimumWidth() != contentMinWidth) {
                viewItem.setMinimumWidth(contentMinWidth);
            }
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setChecked(item.isChecked());
            // Enabled state is only applied while the check box is visible.
            checkBox.setEnabled(enable);
        } else {
            // Resets only the width this method set, leaving any other minimum width alone.
            if (viewItem.getMinimumWidth() == contentMinWidth) {
                viewItem.setMinimumWidth(0);
            }
            checkBox.setVisibility(View.GONE);
        }
        // The selected state drives the title color from textColor's state list.
        title.setSelected(item.isChecked());
    }

    /**
     * 设置图标
     */
    private void bindIcon(ImageView icon, TextView title, PopupListItem item, boolean enable) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) title.getLayoutParams();
        // An item counts as having no icon only when the resource id is 0 and the drawable is
        // null.
        if (item.getIconId() == 0 && item.getIcon() == null) {
            icon.setVisibility(View.GONE);
            layoutParams.setMarginStart(titleMarginNoIcon);
            // The end margin drops to 0 when a red dot (amount other than -1) or the check box
            // follows the title, so those trailing views sit right after it.
            if(item.getRedDotAmount() != -1 || item.isChecked()){
                layoutParams.setMarginEnd(0);
            }else{
                layoutParams.setMarginEnd(titleMarginNoIcon);
            }
        } else {
            icon.setVisibility(View.VISIBLE);
            layoutParams.setMarginStart(titleMarginLeft);
            if(item.getRedDotAmount() != -1 || item.isChecked()){
                layoutParams.setMarginEnd(0);
            }else{
                layoutParams.setMarginEnd(titleMarginRight);
            }
            // A set drawable wins over the resource id.
            Drawable drawable = (item.getIcon() == null) ? ResourcesUtils.getDrawable(item.getIconId()) : item.getIcon();
            icon.setImageDrawable(drawable);
        }
        // Margins are edited on the existing params and then reassigned, so the layout picks them
        // up.
        title.setLayoutParams(layoutParams);
    }

    /**
     * 设置显示点
     */
    private void bindRedDot(PopupListItem item, COUIHintRedDot redDot) {
        // An amount of 0 shows a plain dot in mode 1, -1 sets mode 0 without changing visibility,
        // and any other value uses mode 2; for example, 3 sets mode 2 with point number 3.
        redDot.setPointNumber(item.getRedDotAmount());
        switch (item.getRedDotAmount()) {
            // 小红点
            case 0:
                redDot.setPointMode(1);
                redDot.setVisibility(View.VISIBLE);
                break;
            // 特殊隐藏
            case -1:
                redDot.setPointMode(0);
                break;
            // 数字展示
            default:
                redDot.setPointMode(2);
                redDot.setVisibility(View.VISIBLE);

        }
    }

    /**
     * 标题染色，大字体处理
     */
    private void bindTitle(TextView title, PopupListItem item, boolean enable) {
        title.setEnabled(enable);
        title.setText(item.getTitle());
        title.setTextColor(textColor);
        // The size is taken in pixels from the dimension and adjusted for fontScale by the library
        // helper.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, COUIChangeTextUtil.getSuitableFontSize(titleTextSize, fontScale, 5));
    }

    public void setItems(List<PopupListItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id only stays tied to an item while the list order is
        // unchanged.
        return position;
    }

    /**
     * popwindow list中的每个item
     * 使用{@link #textColor}为title变色
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // First use inflates the row and caches its child views in a ViewHolder tag; recycled rows
        // reuse that tag, so every binding below runs on views that may still hold a previous
        // item's state.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(com.android.email.R.layout.compose_account_popup_list_window_item, parent, false);
            holder.icon = convertView.findViewById(com.android.email.R.id.popup_list_window_item_icon);
            holder.title = convertView.findViewById(com.android.email.R.id.popup_list_window_item_title);
            holder.content = convertView.findViewById(com.android.email.R.id.content);
            holder.redDot = convertView.findViewById(com.android.email.R.id.red_dot);
            holder.checkBox = convertView.findViewById(com.android.email.R.id.checkbox);
            // The delegate is attached only if the layout has a check box.
            if(holder.checkBox != null){
                holder.checkBox.setAccessibilityDelegate(accessibilityDelegate);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 设置间隔
        if (getCount() == 1) {
            convertView.setMinimumHeight(itemMinHeight + paddingVertical*2);
            convertView.setPadding(0, paddingVertical + itemPaddingVertical, 0, paddingVertical+itemPaddingVertical);
        } else if (position == 0) {
            convertView.setMinimumHeight(itemMinHeight + paddingVertical);
            convertView.setPadding(0, paddingVertical + itemPaddingVertical, 0, itemPaddingVertical);
        } else if (position == getCount() - 1) {
            convertView.setMinimumHeight(itemMinHeight + paddingVertical);
            convertView.setPadding(0, itemPaddingVertical, 0, paddingVertical + itemPaddingVertical);
        } else {
            convertView.setMinimumHeight(itemMinHeight);
            convertView.setPadding(0, itemPaddingVertical, 0, itemPaddingVertical);
        }

        // 是否可用
        boolean enable = items.get(position).isEnable();
        convertView.setEnabled(enable);

        // 红点
        bindRedDot(items.get(position), holder.redDot);

        // 前置图标
        bindIcon(holder.icon, holder.title, items.get(position), enable);

        // 标题
        bindTitle(holder.title, items.get(position), enable);

        // 勾选框
        bindCheckState((LinearLayout) convertView, holder.checkBox, holder.title, items.get(position), enable);

        return convertView;
    }

    /**
     * Child views looked up once at inflation and reused for every later bind of the same row.
     */
    static class ViewHolder {
        ImageView icon;
        TextView title;
        LinearLayout content;
        COUIHintRedDot redDot;
        CheckBox checkBox;
    }
}
