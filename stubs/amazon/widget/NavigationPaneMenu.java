// Stand-in for the Amazon device framework's navigation pane menu (amazon.widget, served by no registry): the pane's
// items in order, each a group row (a header or a normal item, which may hold a sub-menu of child rows).
package amazon.widget;

import java.util.ArrayList;
import java.util.List;

public class NavigationPaneMenu {
    public enum MenuItemType {
        NORMAL, GROUP_HEADER
    }

    private final List<NavigationPaneMenuItem> mItems = new ArrayList<NavigationPaneMenuItem>();

    public NavigationPaneMenuItem addItem(CharSequence title, MenuItemType type, long id) {
        NavigationPaneMenuItem item = new NavigationPaneMenuItem(title, type, id);
        mItems.add(item);
        return item;
    }

    public int size() {
        return mItems.size();
    }

    public NavigationPaneMenuItem getItem(int index) {
        return mItems.get(index);
    }

    /** The item of the id, in this menu or a sub-menu; null when none has it. */
    public NavigationPaneMenuItem findItemById(long id) {
        for (NavigationPaneMenuItem item : mItems) {
            if (item.getItemId() == id) {
                return item;
            }
            if (item.hasSubMenu()) {
                NavigationPaneMenuItem found = item.getSubMenu().findItemById(id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
