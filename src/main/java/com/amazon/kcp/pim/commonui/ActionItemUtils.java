/*
 * Wires menu items whose action views contain a button with id action_item so that the button acts
 * as the menu item, for an activity, a fragment or an action mode. Each public onCreateOptionsMenu
 * overload builds a click listener and hands it to the shared private loop, which tags each button
 * with its MenuItem. On click the tag is read back: an item with a submenu opens an
 * ActionItemPopupMenu anchored on the button, and any other item goes to the matching selection
 * handler. onPrepareOptionsMenu later refreshes the buttons' text and enabled state, and
 * MenuAdapter lists only the visible submenu entries.
 */
package com.amazon.kcp.pim.commonui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amazon.pim.platform.widget.PlatPopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds static utility methods for creating menus.  Must be called from
 * the relevant callbacks in Activities.
 *
 */
public class ActionItemUtils
{
    public static final void onCreateOptionsMenu(final Activity activity, final Menu menu)
    {
        // Closes over the activity so clicks reach it long after this call returns.
        final android.view.View.OnClickListener onActionItemClickListener = new android.view.View.OnClickListener()
        {
            public void onClick(final View v)
            {
                final Object tag_o = v.getTag();
                // The tag was set to the MenuItem by the shared loop; views carrying any other tag
                // are ignored.
                if (tag_o instanceof MenuItem)
                {
                    final MenuItem item = (MenuItem)tag_o;
                    // handleSubMenu returns true once it has shown the popup, so an item with a
                    // submenu never reaches the selection handler directly; the entry picked in
                    // the popup does instead.
                    if (!handleSubMenu(activity, null, v, item))
                    {
                        onOptionsItemSelected(activity, null, item);
                    }
                }
                return;
            }
        };
        onCreateOptionsMenu(menu, onActionItemClickListener);
    }

    /**
     * With no fragment the activity handles the item; with a fragment, the activity gets it only
     * when the fragment's handler returns false.
     */
    private static void onOptionsItemSelected(final Activity activity, final Fragment fragment, final MenuItem item)
    {
        if (fragment == null)
        {
            activity.onOptionsItemSelected(item);
        }
        else
        {
            if (!fragment.onOptionsItemSelected(item))
            {
                fragment.getActivity().onOptionsItemSelected(item);
            }
        }
        return;
    }

    public static final void onCreateOptionsMenu(final Fragment fragment, final Menu menu)
    {
        final android.view.View.OnClickListener onActionItemClickListener = new android.view.View.OnClickListener()
        {
            public void onClick(final View v)
            {
                final Object tag_o = v.getTag();
                if (tag_o instanceof MenuItem)
                {
                    final MenuItem item = (MenuItem)tag_o;
                    // fragment.getActivity() is read at click time, so the fragment must still be
                    // attached when its button is clicked.
                    if (!handleSubMenu(fragment.getActivity(), fragment, v, item))
                    {
                        onOptionsItemSelected(fragment.getActivity(), fragment, item);
                    }
                }
                return;
            }
        };
        onCreateOptionsMenu(menu, onActionItemClickListener);
    }

    public static final void onPrepareOptionsMenu(final Menu menu)
    {
        // Visible items only: a hidden item's button keeps whatever text and enabled state it last
        // had.
        final int size = menu.size();
        for (int i = 0; i < size; i++)
        {
            final MenuItem item = menu.getItem(i);
            if (item.isVisible())
            {
                final View view = item.getActionView();
                if (view != null)
                {
                    final Button button = (Button)view.findViewById(R.id.action_item);
                    if (button != null)
                    {
                        // Copies state from the MenuItem to the button, so changes made to the
                        // item before this call show up on the button.
                        button.setEnabled(item.isEnabled());
                        button.setText(item.getTitle());
                    }
                }
            }
        }
        return;
    }

    /**
     * Action mode variant: selections go to the callback's onActionItemClicked instead of the
     * activity or fragment handlers.
     */
    public static final void onCreateOptionsMenu(final Activity activity, final ActionMode mode, final ActionMode.Callback callback, final Menu menu)
    {
        final android.view.View.OnClickListener onActionItemClickListener = new android.view.View.OnClickListener()
        {
            public void onClick(final View v)
            {
                final Object tag_o = v.getTag();
                if (tag_o instanceof MenuItem)
                {
                    final MenuItem item = (MenuItem)tag_o;
                    if (!handleSubMenu(activity, mode, callback, v, item))
                    {
                        onOptionsItemSelected(activity, mode, callback, item);
                    }
                }
                return;
            }
        };
        onCreateOptionsMenu(menu, onActionItemClickListener);
    }

    private static void onOptionsItemSelected(final Activity activity, final ActionMode mode, final ActionMode.Callback callback, final MenuItem item)
    {
        // A null callback makes the click do nothing.
        if (callback != null)
        {
            callback.onActionItemClicked(mode, item);
        }
        return;
    }

    public interface OnActionItemClickListener
    {
        void onItemSelected(MenuItem item);
    }

    /**
     * Popup listing a submenu's visible entries under an anchor; the constructor builds and sizes
     * it, and show() displays it.
     */
    public static class ActionItemPopupMenu
    {
        private Context mContext;
        private PopupWindow mPopup;
        private View mAnchor;

        public ActionItemPopupMenu(final Activity activity, final OnActionItemClickListener listener, final View anchor, final Menu subMenu)
        {
            mContext = activity;
            mAnchor = anchor;
            final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View popView = inflater.inflate(R.layout.actionbar_submenu, null, false);
            final ListView listview = (ListView)popView.findViewById(R.id.menu_list);
            final MenuAdapter adapter = new MenuAdapter(inflater, subMenu);
            listview.setAdapter(adapter);
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                public void onItemClick(final AdapterView< ? > parent, final View view, final int pos, final long id)
                {
                    // The popup is dismissed before the listener runs, so anything the listener
                    // opens appears with this popup already closed.
                    mPopup.dismiss();
                    if (listener != null)
                    {
                        // getItemAtPosition goes through MenuAdapter.getItem, which indexes the
                        // visible-only list, so positions already skip hidden items.
                        listener.onItemSelected((MenuItem)parent.getItemAtPosition(pos));
                    }
                    return;
                }
            });
            Utils.setListViewSizeBasedOnChildren(listview);

            final Resources res = activity.getResources();
            mPopup = new PlatPopupWindow(popView);
            mPopup.setFocusable(true);
            mPopup.setBackgroundDrawable(res.getDrawable(R.drawable.mail_menu_popup));
            mPopup.setOutsideTouchable(true);
            // Measured with unspecified specs to get the content's natural size; the background
            // padding is added to both dimensions.
            popView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            final int padding = res.getDimensionPixelSize(R.dimen.action_bar_popup_background_padding);
            final int w = popView.getMeasuredWidth() + padding;
            final int h = popView.getMeasuredHeight() + padding;
            mPopup.setWidth(w);
            mPopup.setHeight(h);
        }

        /**
         * Show the popup. The anchor view must already be measured.
         */
        public void show()
        {
            final int popupWidth = mPopup.getWidth();
            final int anchorWidth = mAnchor.getMeasuredWidth();
            // Arithmetic shift halves the difference: a 60 px anchor and a 200 px popup give
            // (60-200)>>1 = -70, and an odd difference such as -141 rounds down to -71.
            final int xOff = (anchorWidth - popupWidth) >> 1; //center on anchor
            final int yOff = mContext.getResources().getDimensionPixelOffset(R.dimen.dropdown_menu_vertical_offset);
            // Negated so the popup is pulled up by the configured offset.
            mPopup.showAsDropDown(mAnchor, xOff, -yOff);
            return;
        }
    }

    /**
     * Takes a snapshot of the submenu's visible items at construction; visibility changes made
     * afterwards do not reach this adapter.
     */
    private static class MenuAdapter extends BaseAdapter
    {
        private final LayoutInflater mInflater;
        private final List<MenuItem> mVisibleMenus;
        private final Menu mSubMenu;
        /**
         * True when any visible item has an icon; decides whether rows without an icon keep an
         * empty icon slot.
         */
        private boolean hasIcon;

        public MenuAdapter(final LayoutInflater inflater, final Menu subMenu)
        {
            mSubMenu = subMenu;
            mVisibleMenus = new ArrayList<MenuItem>(mSubMenu.size());
            final int size = mSubMenu.size();
            for (int i = 0; i < size; i++)
            {
                final MenuItem item = mSubMenu.getItem(i);
                if (item.isVisible())
                {
                    mVisibleMenus.add(item);
                    // hasIcon starts false as a field default, and the OR keeps it true once any
                    // visible item has an icon.
                    hasIcon |= item.getIcon() != null;
                }
            }
            mInflater = inflater;
        }

        public int getCount()
        {
            return mVisibleMenus.size();
        }

        public Object getItem(final int position)
        {
            return mVisibleMenus.get(position);
        }

        public long getItemId(final int position)
        {
            return mVisibleMenus.get(position).getItemId();
        }

        public View getView(final int position, View convertView, final ViewGroup parent)
        {
            if (convertView == null)
            {
                convertView = mInflater.inflate(R.layout.actionbar_submenu_item, parent, false);
            }

            final MenuItem item = mVisibleMenus.get(position);
            final TextView t = (TextView) convertView.findViewById(R.id.menu_title);
            final ImageView i = (ImageView) convertView.findViewById(R.id.menu_icon);
            t.setText(item.getTitle());
            if (item.getIcon() != null)
            {
                i.setImageDrawable(item.getIcon());
                convertView.findViewById(R.id.menu_icon_frame).setVisibility(View.VISIBLE);
            }
            else
            {
                // When some other row has an icon, INVISIBLE keeps the empty frame's space so the
                // titles stay aligned; when none do, GONE removes the frame from every row.
                convertView.findViewById(R.id.menu_icon_frame).setVisibility(hasIcon ? View.INVISIBLE : View.GONE);
            }

            return convertView;
        }

        /**
         * A disabled menu item makes its row non-clickable in the ListView.
         */
        public boolean isEnabled(final int position)
        {
            return mVisibleMenus.get(position).isEnabled();
        }
    }

    /**
     * Returns true when the item has a submenu and a popup was shown for it, and false otherwise
     * so the caller handles the item itself. A pick in the popup goes through the same
     * activity-or-fragment routing as a direct click.
     */
    private static final boolean handleSubMenu(final Activity activity, final Fragment fragment, final View anchor, final MenuItem item)
    {
        boolean retr = false;
        if (item.hasSubMenu())
        {
            final ActionItemPopupMenu menu = new ActionItemPopupMenu(activity, new OnActionItemClickListener()
            {
                public void onItemSelected(final MenuItem item)
                {
                    onOptionsItemSelected(activity, fragment, item);
                    return ;
                }
            }, anchor, item.getSubMenu());
            menu.show();
            retr = true;
        }
        return retr;
    }

    /**
     * Same as the overload above, except that a pick in the popup goes to the action mode
     * callback, and a null callback ignores it.
     */
    private static final boolean handleSubMenu(final Activity activity, final ActionMode mode, final ActionMode.Callback callback, final View anchor, final MenuItem item)
    {
        boolean retr = false;
        if (item.hasSubMenu())
        {
            final ActionItemPopupMenu menu = new ActionItemPopupMenu(activity, new OnActionItemClickListener()
            {
                public void onItemSelected(final MenuItem item)
                {
                    if (callback != null)
                    {
                        callback.onActionItemClicked(mode, item);
                    }
                    return ;
                }
            }, anchor, item.getSubMenu());
            menu.show();
            retr = true;
        }
        return retr;
    }

    /**
     * Buttons are found by id inside each action view; items with no action view, or with no such
     * button, are skipped. The tag stores the item so the shared click listener can tell which
     * item was clicked.
     */
    private static final void onCreateOptionsMenu(final Menu menu, final android.view.View.OnClickListener onActionItemClickListener)
    {
        final int size = menu.size();
        for (int i = 0; i < size; i++)
        {
            final MenuItem item = menu.getItem(i);
            final View view = item.getActionView();
            if (view != null)
            {
                final Button button = (Button)view.findViewById(R.id.action_item);
                if (button != null)
                {
                    button.setText(item.getTitle());
                    button.setEnabled(item.isEnabled());
                    button.setOnClickListener(onActionItemClickListener);
                    button.setTag(item);
                }
            }
        }
        return;
    }

}
