/*
 * Builds and immediately shows a dropdown popup below an anchor view, listing fixed items that
 * each carry a title and an icon resource. The constructor inflates the list, sizes it to its
 * rows, measures the whole popup to fix its size, and centers it horizontally on the anchor. A row
 * click passes that item's id to the listener and closes the popup. The anchor must already be
 * measured when this object is created, since its measured width sets the offset.
 */
package com.amazon.kcp.pim.commonui;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amazon.pim.platform.widget.PlatPopupWindow;

import java.util.ArrayList;

/**
 * In Activities with an ActionBar, the popup window is anchored.
 *
 */
public class ActionBarSubMenu implements AdapterView.OnItemClickListener {
    /**
     * Holds resource ids rather than resolved strings or drawables; the adapter resolves them each
     * time a row is drawn.
     */
    public static class Item {
        private int mId, mTitleResId, mIconResId;

        public Item (int id, int titleResId, int iconResId) {
            mId = id;
            mTitleResId = titleResId;
            mIconResId = iconResId;
        }
    }

    public static interface ActionBarSubMenuListener {
        public void actionItemSelected (int id);
    }

    Context mContext;
    ArrayList<Item> mItems;
    SubMenuAdapter mMenuAdapter;
    ActionBarSubMenuListener mMenuClickedListener;
    PopupWindow mPopup;
    ListView mMenuItemList;
    View mAnchorView;

    /**
     * Create a popup window configured to look like the ActionBar's dropdown
     * menus, at the small, bare minimum.
     * @param context The context; the Activity which invokes it must provide one.
     * @param items The list of Actions which will be part of the popup.
     * @param listener The ActionBarSubMenuListener to which the result of a click will be reported.
     * @param anchorView The View the popup is anchored to.
     */
    public ActionBarSubMenu(Context context, ArrayList<Item> items,
                            ActionBarSubMenuListener listener, View anchorView) {
        this.mContext = context;
        this.mItems = items;
        this.mMenuClickedListener = listener;
        this.mAnchorView = anchorView;
        // Showing happens inside initView, so constructing the object is what displays the popup.
        initView();
    }

    private void initView () {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.actionbar_submenu, null, false);
        mMenuItemList = (ListView) v.findViewById(R.id.menu_list);
        mMenuAdapter = new SubMenuAdapter(mContext, mItems);
        mMenuItemList.setAdapter(mMenuAdapter);
        mMenuItemList.setOnItemClickListener(this);
        // Called after the adapter is set, so the list height can come from its rows before the
        // popup is measured below.
        Utils.setListViewSizeBasedOnChildren(mMenuItemList);

        final Resources res = mContext.getResources();
        mPopup = new PlatPopupWindow(v);
        // Focusable and outside-touchable, so a touch outside the popup closes it.
        mPopup.setFocusable(true);
        mPopup.setBackgroundDrawable(res.getDrawable(R.drawable.mail_menu_popup));
        mPopup.setOutsideTouchable(true);
        // Unspecified specs let the content take its natural size; the background padding is then
        // added to both dimensions.
        v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        final int padding = res.getDimensionPixelSize(R.dimen.action_bar_popup_background_padding);
        final int w = v.getMeasuredWidth() + padding;
        final int h = v.getMeasuredHeight() + padding;
        mPopup.setWidth(w);
        mPopup.setHeight(h);

        final int popupWidth = w;
        final int anchorWidth = mAnchorView.getMeasuredWidth();
        // Shifts the popup left by half its width and right by half the anchor's, so their centers
        // line up: a 200 px popup under a 60 px anchor gets xOff = -100 + 30 = -70.
        final int xOff = -popupWidth / 2 + anchorWidth / 2; //centered on anchorView
        // Negated so the popup is pulled up by the configured offset instead of pushed down.
        final int yOff = - res.getDimensionPixelOffset(R.dimen.dropdown_menu_vertical_offset);

        mPopup.showAsDropDown(mAnchorView, xOff, yOff);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Adapter positions map directly onto the items list, so the listener receives the id
        // stored in that Item.
        Item selectedItem = mMenuAdapter.getItem (position);
        if (mMenuClickedListener != null) {
            mMenuClickedListener.actionItemSelected (selectedItem.mId);
            mPopup.dismiss();
        }
    }

    /**
     * Reads the same item list as the outer menu; each row shows that item's resolved title and
     * icon.
     */
    class SubMenuAdapter extends ArrayAdapter<Item> {

        private Context mContext;
        private ArrayList<Item> mItems;
        Resources resources;

        public SubMenuAdapter(Context context, ArrayList<Item> items) {
            super(context, R.layout.actionbar_submenu_item, items);
            mItems = items;
            mContext = context;
            resources = mContext.getResources();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Recycled rows are reused as they are, so every row sets both title and icon each
            // time to overwrite the previous contents.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.actionbar_submenu_item, parent, false);
            }

            Item item = mItems.get (position);
            String itemTitle = resources.getString(item.mTitleResId);
            TextView t = (TextView) convertView.findViewById(R.id.menu_title);
            ImageView i = (ImageView) convertView.findViewById(R.id.menu_icon);
            t.setText(itemTitle);
            i.setImageResource(item.mIconResId);

            return convertView;
            }
    }
}
