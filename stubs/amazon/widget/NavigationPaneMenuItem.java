// Stand-in for the Amazon device framework's navigation pane item (amazon.widget, served by no registry): a row's
// title, icon, badge, check state, custom row layout and the caller's data, and its sub-menu of child rows.
package amazon.widget;

import android.graphics.drawable.Drawable;

public class NavigationPaneMenuItem {
    private final NavigationPaneMenu.MenuItemType mType;
    private final long mId;
    private CharSequence mTitle;
    private Drawable mIcon;
    private CharSequence mBadgeText;
    private boolean mCheckable;
    private boolean mChecked;
    private int mCustomLayoutResourceId = -1;
    private Object mData;
    private NavigationPaneMenu mSubMenu;

    NavigationPaneMenuItem(CharSequence title, NavigationPaneMenu.MenuItemType type, long id) {
        mTitle = title;
        mType = type;
        mId = id;
    }

    public long getItemId() {
        return mId;
    }

    public NavigationPaneMenu.MenuItemType getType() {
        return mType;
    }

    public CharSequence getTitle() {
        return mTitle;
    }

    public void setTitle(CharSequence title) {
        mTitle = title;
    }

    public Drawable getIcon() {
        return mIcon;
    }

    public void setIcon(Drawable icon) {
        mIcon = icon;
    }

    public CharSequence getBadgeText() {
        return mBadgeText;
    }

    public void setBadgeText(CharSequence badgeText) {
        mBadgeText = badgeText;
    }

    public boolean isCheckable() {
        return mCheckable;
    }

    public void setCheckable(boolean checkable) {
        mCheckable = checkable;
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
    }

    public int getCustomLayoutResourceId() {
        return mCustomLayoutResourceId;
    }

    public void setCustomLayoutResourceId(int layoutId) {
        mCustomLayoutResourceId = layoutId;
    }

    public Object getData() {
        return mData;
    }

    public void setData(Object data) {
        mData = data;
    }

    public NavigationPaneMenu createSubMenu() {
        mSubMenu = new NavigationPaneMenu();
        return mSubMenu;
    }

    public boolean hasSubMenu() {
        return mSubMenu != null;
    }

    public NavigationPaneMenu getSubMenu() {
        return mSubMenu;
    }
}
