// Stand-in for COUI's PopupListItem (vendor UI library, served by no registry): one entry of a popup list (icon,
// title, check state, colours, red dot), with a reusable builder.
package com.garberex.appcompat.poplist;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public class PopupListItem {
    private Drawable icon;
    private int iconId;
    private String title;
    private boolean checkable;
    private boolean checked;
    private boolean enable = true;
    private boolean visible = true;
    private int itemId;
    private int itemColorSpecial = -1;
    private int titleColorInt = -1;
    private ColorStateList titleColorList;
    private Drawable operateIcon;
    private int redDotAmount = -1;
    private String redDotText;
    private ArrayList<PopupListItem> subMenuItemList;

    public PopupListItem(String title, boolean enable) {
        this(null, title, false, false, enable);
    }

    public PopupListItem(Drawable icon, String title, boolean enable) {
        this(icon, title, false, false, enable);
    }

    public PopupListItem(Drawable icon, String title, boolean checkable, boolean checked, boolean enable) {
        this.icon = icon;
        this.title = title;
        this.checkable = checkable;
        this.checked = checked;
        this.enable = enable;
    }

    public Drawable getIcon() {
        return icon;
    }

    public int getIconId() {
        return iconId;
    }

    public String getTitle() {
        return title;
    }

    public boolean isCheckable() {
        return checkable;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getItemId() {
        return itemId;
    }

    public int getItemColorSpecial() {
        return itemColorSpecial;
    }

    public int getTitleColorInt() {
        return titleColorInt;
    }

    public ColorStateList getTitleColorList() {
        return titleColorList;
    }

    public Drawable getOperateIcon() {
        return operateIcon;
    }

    public int getRedDotAmount() {
        return redDotAmount;
    }

    public String getRedDotText() {
        return redDotText;
    }

    public boolean hasSubArray() {
        return subMenuItemList != null && !subMenuItemList.isEmpty();
    }

    public static class Builder {
        private PopupListItem item = new PopupListItem(null, null, true);

        public Builder reset() {
            item = new PopupListItem(null, null, true);
            return this;
        }

        public Builder setIcon(Drawable icon) {
            item.icon = icon;
            return this;
        }

        public Builder setIconId(int iconId) {
            item.iconId = iconId;
            return this;
        }

        public Builder setTitle(String title) {
            item.title = title;
            return this;
        }

        public Builder setIsCheckable(boolean checkable) {
            item.checkable = checkable;
            return this;
        }

        public Builder setIsChecked(boolean checked) {
            item.checked = checked;
            item.checkable = item.checkable || checked;
            return this;
        }

        public Builder setIsEnable(boolean enable) {
            item.enable = enable;
            return this;
        }

        public Builder setItemId(int itemId) {
            item.itemId = itemId;
            return this;
        }

        public Builder setRedDotAmount(int amount) {
            item.redDotAmount = amount;
            return this;
        }

        public Builder setTitleColor(int color) {
            item.titleColorInt = color;
            return this;
        }

        public Builder setTitleColorList(ColorStateList colors) {
            item.titleColorList = colors;
            return this;
        }

        public PopupListItem build() {
            PopupListItem built = item;
            item = copyOf(built);
            return built;
        }

        private static PopupListItem copyOf(PopupListItem from) {
            PopupListItem to = new PopupListItem(from.icon, from.title, from.checkable, from.checked, from.enable);
            to.iconId = from.iconId;
            to.itemId = from.itemId;
            to.redDotAmount = from.redDotAmount;
            to.titleColorInt = from.titleColorInt;
            to.titleColorList = from.titleColorList;
            return to;
        }
    }
}
