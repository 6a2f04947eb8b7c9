/*
 * Presents a support-library MenuBuilder as rows of a ListAdapter for a peek-and-pop menu, and
 * routes its clicks, submenus and closing to a PeekMenuCallback. The constructor registers the
 * helper as a presenter of the menu, so updateMenuView refreshes the adapter when the menu's items
 * change. onMenuItemClick runs the item's action through the menu without closing it, then passes
 * plain items on to the PeekMenuCallback. A submenu gets a new helper that shares both callbacks
 * and is handed over through onSubMenuOpen. Each row's condensed title doubles as its text colour.
 */
package com.meizu.forcetouch.PeekAndPop;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuView;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.view.menu.MenuPresenter;
import androidx.appcompat.view.menu.SubMenuBuilder;

import com.meizu.forcetouch.R;

import java.util.ArrayList;

class PeekMenuHelper implements MenuPresenter, View.OnKeyListener {
    /**
     * Layout inflated for every row; getView casts the view with id textView to a TextView, so the
     * layout must contain one.
     */
    static final int itemLayoutId = R.layout.peek_menu_item_layout;
    private final Context context;
    private final LayoutInflater inflater;
    private final MenuBuilder menu;
    /**
     * Framework callback given through setCallback; it is also handed to every submenu helper
     * created here.
     */
    private Callback callback;
    private final MenuAdapter adapter;
    /**
     * May be null; every use checks for that first.
     */
    private PeekMenuCallback peekMenuCallback;


    public PeekMenuHelper(Context context,MenuBuilder menu)
    {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.menu = menu;
        adapter = new MenuAdapter(menu);
        int halfWidth = context.getResources().getDisplayMetrics().widthPixels / 2;
        // Registering makes the menu call updateMenuView on this presenter when its items change.
        menu.addMenuPresenter(this,context);
    }

    @Override
    public void onCloseMenu(MenuBuilder menuBuilder, boolean b) {
        // Only a close of this helper's own menu is forwarded; any other MenuBuilder passed in is
        // ignored.
        if (menuBuilder != menu) return;
        if (callback != null) callback.onCloseMenu(menuBuilder, b);
        if (peekMenuCallback != null) peekMenuCallback.onMenuClose();
    }

    @Override
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public boolean flagActionItems() {
        return false;
    }

    @Override
    public void updateMenuView(boolean b) {
        // MenuAdapter's override recomputes the hidden row before observers are told to reload.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    public boolean expandItemActionView(MenuBuilder menuBuilder, MenuItemImpl menuItem) {
        return false;
    }

    @Override
    public boolean collapseItemActionView(MenuBuilder menuBuilder, MenuItemImpl menuItem) {
        return false;
    }

    @Override
    public boolean onSubMenuSelected(SubMenuBuilder subMenuBuilder) {
        // A submenu with no visible items is not opened, and returning false reports the selection
        // as not handled.
        if (!subMenuBuilder.hasVisibleItems()) return false;
        // The new helper registers itself with the submenu in its constructor and gets the same
        // callbacks, so clicks and closes inside the submenu reach the same listeners.
        PeekMenuHelper subMenuHelper = new PeekMenuHelper(context, subMenuBuilder);
        subMenuHelper.setCallback(callback);
        subMenuHelper.setPeekMenuCallback(peekMenuCallback);
        if (callback != null) callback.onOpenSubMenu(subMenuBuilder);
        if(peekMenuCallback != null) peekMenuCallback.onSubMenuOpen(subMenuHelper);
        return true;
    }

    @Override
    public int getId() {
        return 0;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        return null;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {

    }

    /** The menu is shown as a list of the adapter's rows, not in a menu view. */
    @Override
    public MenuView getMenuView(ViewGroup root) {
        return null;
    }

    @Override
    public void initForMenu(Context context, MenuBuilder menu) {

    }

    public ListAdapter getAdapter() {
        return adapter;
    }


    /**
     * The position is an adapter row, which getItem maps past the hidden item.
     * FLAG_PERFORM_NO_CLOSE keeps the menu open after the action runs. Returns true only when the
     * PeekMenuCallback received the click.
     */
    public boolean onMenuItemClick(AdapterView<?> parent, View view, int position, long id) {
        MenuItemImpl menuItem = adapter.getItem(position);

        menu.performItemAction(menuItem,MenuBuilder.FLAG_PERFORM_NO_CLOSE);

        CharSequence titleCondensed = menuItem.getTitleCondensed();
        // Items with a submenu, or with the condensed title "Default", stop here and are not
        // forwarded.
        if (menuItem.hasSubMenu() || (titleCondensed != null && titleCondensed.equals("Default"))) {
            return false;
        }
        if (peekMenuCallback != null) {
            peekMenuCallback.onItemClick(parent, view, position, id);
            return true;
        }

        return false;
    }

    public interface PeekMenuCallback{
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
        void onSubMenuOpen(PeekMenuHelper helper);

        void onMenuClose();
    }

    public void setPeekMenuCallback(PeekMenuCallback callback){
        peekMenuCallback = callback;
    }

    /**
     * Rows are the menu's visible items with the single slot at hiddenIndex skipped.
     */
    private class MenuAdapter extends BaseAdapter {

        /**
         * The same MenuBuilder as the outer field, since the helper's constructor passes that one
         * in.
         */
        private MenuBuilder menu;

        private int hiddenIndex = -1;

        public MenuAdapter(MenuBuilder menu)
        {
            this.menu = menu;
            updateHiddenIndex();
        }

        /**
         * Stores the index of the expanded item within the non-action items. It stays -1 when
         * there is none or that item is not in the list.
         */
        void updateHiddenIndex() {
            MenuItemImpl actionItem = PeekMenuHelper.this.menu.getExpandedItem();
            if (actionItem != null) {
                ArrayList<MenuItemImpl> nonActionItems = PeekMenuHelper.this.menu.getNonActionItems();
                final int count = nonActionItems.size();
                for (int i = 0; i < count; i++) {
                    MenuItemImpl item = nonActionItems.get(i);

                    // Compared by reference; the first match sets the index.
                    if (item == actionItem) {
                        hiddenIndex = i;
                        return;
                    }
                }
            }

            hiddenIndex = -1;
        }

        @Override
        public int getCount() {
            ArrayList<MenuItemImpl> items = menu.getVisibleItems();
            // Example: with 5 visible items and hiddenIndex 2 the list shows 4 rows.
            if (hiddenIndex < 0) return items.size();
            else return items.size() - 1;
        }

        @Override
        public MenuItemImpl getItem(int position) {
            ArrayList<MenuItemImpl> items = menu.getVisibleItems();
            // With hiddenIndex 2, positions 0 and 1 map to items 0 and 1, and position 2 maps to
            // item 3, position 3 to item 4.
            return items.get(hiddenIndex < 0 || position < hiddenIndex ? position : position + 1);
        }

        @Override
        public long getItemId(int position) {
            return getItem(position).getItemId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Marks a freshly inflated row, whose colours this adapter has not set yet.
            boolean isFirst = false;
            if (convertView == null) {
                isFirst = true;
                convertView = inflater.inflate(itemLayoutId, parent, false);
            }

            TextView textView = (TextView) convertView.findViewById(R.id.textView);
            MenuItemImpl itemImpl = getItem(position);
            // The condensed title doubles as the text colour. A value starting with '#', such as
            // "#FF0000", is parsed; anything else, or a value that does not parse, leaves black.
            CharSequence condensed = itemImpl.getTitleCondensed();
            String color = condensed != null ? condensed.toString() : null;
            int selectedColor = Color.BLACK;
            if(color != null && !color.isEmpty() && color.charAt(0) == '#'){
                try {
                    selectedColor = Color.parseColor(color);
                } catch (IllegalArgumentException e) {
                    selectedColor = Color.BLACK;
                }
            }
            textView.setText(itemImpl.getTitle());

            // The colour list is built when a row is inflated, and rebuilt when a reused row's
            // colour differs from this item's.
            if (isFirst || textView.getTextColors().getDefaultColor() != selectedColor) {
                // The enabled state comes first because a ColorStateList uses the first state set
                // that matches. Disabled text keeps the RGB at 30% of the alpha: "#FF0000" gives
                // alpha (int) 76.5 = 76.
                int[][] states = new int[2][];
                int[] colors = new int[2];
                states[0] = new int[]{android.R.attr.state_enabled};
                colors[0] = selectedColor;
                states[1] = new int[]{-android.R.attr.state_enabled};
                colors[1] = Color.argb((int) (Color.alpha(selectedColor) * 0.3f),
                        Color.red(selectedColor), Color.green(selectedColor), Color.blue(selectedColor));
                ColorStateList colorList = new ColorStateList(states, colors);
                textView.setTextColor(colorList);
            }

            // Both branches are needed because a recycled row may come from an item with the other
            // enabled state.
            if(!itemImpl.isEnabled()){
                textView.setEnabled(false);
            }else {
                textView.setEnabled(true);
            }

            return convertView;
        }

        @Override
        public boolean isEnabled(int position) {
            MenuItemImpl itemImpl = getItem(position);
            // With no item, BaseAdapter's default applies.
            if(itemImpl == null) return super.isEnabled(position);
            return itemImpl.isEnabled();
        }

        @Override
        public void notifyDataSetChanged() {
            // The index is updated first so the getCount and getItem calls made in response to the
            // notification use it.
            updateHiddenIndex();
            super.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Consumes only the release of the menu key; its press and every other key return false.
        return event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_MENU;
    }
}
