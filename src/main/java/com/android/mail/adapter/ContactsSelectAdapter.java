/*
 * Turns a map of per-person lists of address strings into one flat list for a ListView. Each map
 * entry becomes a header row, named from its first address, followed by one checkable row per
 * address, and only the first address of each person starts selected. getView picks a layout by
 * row type and reuses recycled views through tagged holders. changeCheckStatus flips a row's flag,
 * tells the callback whether any address is still selected, and redraws. getSelectedAddressStr
 * collects the selected address rows as display strings.
 */
package com.android.mail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.baseutils.LogUtils;
import com.android.email.R;
import com.android.email.activity.UiUtilities;
import com.android.emailcommon.mail.Address;
import com.android.email.EmailAddress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ContactsSelectAdapter extends BaseAdapter {
    private Context mContext;
    // Source data
    ArrayList<DisplayItemInfo> mSourceItemList = new ArrayList<>();
    // callback interface
    ViewInterface mCallback;

    public ContactsSelectAdapter(Context context, HashMap<Integer, ArrayList<String>> infoMap,
            ViewInterface callback) {
        mContext = context;
        mCallback = callback;
        getMultiSelectEmailItems(infoMap);
    }

    /**
     * Organize multi-select email data, and save to the mSourceItemList.
     * In the mSourceItemList, besides the email address, also has the header, which is the person's name.
     * */
    private void getMultiSelectEmailItems(HashMap<Integer, ArrayList<String>> infoMap) {
        // Groups come out in HashMap iteration order, not in order of their integer keys.
        for (Iterator<Map.Entry<Integer, ArrayList<String>>> it = infoMap.entrySet().iterator();
                it.hasNext(); ) {
            Map.Entry<Integer, ArrayList<String>> entry = it.next();
            ArrayList<String> infoList = entry.getValue();
            // Add header: use the first member's name as the header
            DisplayItemInfo headInfo = new DisplayItemInfo();
            // Only the first string names the header, so every list must be non-empty; an empty
            // list makes get(0) throw IndexOutOfBoundsException.
            EmailAddress fristEmailAddress = EmailAddress.parse(infoList.get(0));
            headInfo.setDisplayName(fristEmailAddress.getName2());
            headInfo.setType(DisplayItemInfo.TYPE_HEADER);
            mSourceItemList.add(headInfo);
            int infoSize = infoList.size();
            // Add email address
            for (int i = 0; i < infoSize; i++) {
                DisplayItemInfo displayItemInfo = new DisplayItemInfo();
                EmailAddress emailAddress = EmailAddress.parse(infoList.get(i));
                displayItemInfo.setAddress(emailAddress.getAddress2());
                displayItemInfo.setDisplayName(emailAddress.getName2());
                displayItemInfo.setType(DisplayItemInfo.TYPE_ADDRESS);
                // Select the first one of every person, the rest is not selected.
                displayItemInfo.setIsSelect(i == 0);
                mSourceItemList.add(displayItemInfo);
            }
        }
    }

    /**
     * Get the selected member's emailaddress
     * @return the format of email address is "name" <emailaddress>
     * */
    public String[] getSelectedAddressStr() {
        // Header rows are skipped by the type check below, so their selection flag never affects
        // the result.
        ArrayList<String> selectList = new ArrayList<String>();
        int size = mSourceItemList.size();
        for (int i = 0; i < size; i++) {
            DisplayItemInfo itemInfo = mSourceItemList.get(i);
            // Just save the selected member's emailaddress
            if (itemInfo.getType() == DisplayItemInfo.TYPE_ADDRESS && itemInfo.isSelect()) {
                // The format of email address is "name" <emailaddress> here too.
                selectList.add(Address.getDisplayString(itemInfo.getDisplayName(),
                        itemInfo.getAddress()));
            }
        }
        // Nothing selected gives an empty array, which changeCheckStatus uses to disable the
        // positive button.
        String[] selectArray = new String[selectList.size()];
        for (int i = 0; i < selectArray.length; i++) {
            selectArray[i] = selectList.get(i);
        }
        return selectArray;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (mSourceItemList == null) {
            return null;
        }
        // Because getViewTypeCount reports both types, ListView only passes back a convertView
        // that was built for the same type, so the tag casts below match their holders.
        int type = getItemViewType(position);
        DisplayItemInfo info = mSourceItemList.get(position);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        switch (type) {
            case DisplayItemInfo.TYPE_HEADER: {
                ViewHolderHeader headerViewHolder;
                if (convertView == null) {
                    // Inflated without a parent; the holder is stored as the tag so later recycled
                    // views skip the findViewById lookups.
                    convertView = inflater.inflate(R.layout.member_group_item, null);
                    headerViewHolder = new ViewHolderHeader(convertView);
                    convertView.setTag(headerViewHolder);
                } else {
                    headerViewHolder = (ViewHolderHeader) convertView.getTag();
                }
                headerViewHolder.nameView.setText(info.getDisplayName());
                break;
            }
            case DisplayItemInfo.TYPE_ADDRESS: {
                ViewHolderAddress addressViewHolder;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.member_sub_item, null);
                    addressViewHolder = new ViewHolderAddress(convertView);
                    convertView.setTag(addressViewHolder);
                } else {
                    addressViewHolder = (ViewHolderAddress) convertView.getTag();
                }
                // The total row count lets the holder hide the divider on the final row.
                addressViewHolder.getDisplayInfo(position, info, mSourceItemList.size());
                break;
            }
            // Reached when getItemViewType returned -1 for a null item; convertView is then
            // returned unchanged and may be null.
            default:
                LogUtils.w("ContactsSelectAdapter", "getView default type: " + type);
                break;
        }
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return mSourceItemList.get(position);
    }

    @Override
    public int getCount() {
        return mSourceItemList.size();
    }

    /**
     * Must cover every value getItemViewType returns for real rows, 0 for headers and 1 for
     * addresses.
     */
    @Override
    public int getViewTypeCount() {
        // Only header view and email address view
        return 2;
    }

    /**
     * Returning false for header rows stops the list from treating them as clickable.
     */
    @Override
    public boolean isEnabled(int position) {
        // The header can not be clicked
        return getItemViewType(position) == DisplayItemInfo.TYPE_ADDRESS;
    }

    @Override
    public int getItemViewType(int position) {
        DisplayItemInfo info = mSourceItemList.get(position);
        if (info != null) {
            return info.getType();
        }
        // -1 is not a declared row type, so getView logs it and isEnabled reports the row as
        // disabled.
        return -1;
    }

    /**
     * This item was selected/deselected, change it check status right now.
     * */
    public void changeCheckStatus(int position) {
        // The new flag is written back in place; calling this on a header row flips a flag that
        // getSelectedAddressStr ignores.
        DisplayItemInfo clickItemInfo = mSourceItemList.get(position);
        clickItemInfo.setIsSelect(!clickItemInfo.isSelect());
        mSourceItemList.set(position, clickItemInfo);
        // Judge whether the positive button can be clicked
        if (mCallback != null) {
            // Rebuilds the whole selection to test it, so the button is enabled exactly when at
            // least one address row is checked.
            mCallback.setPositiveButtonEnabled(getSelectedAddressStr().length != 0);
        }
        // Redraws the rows so the checkbox shows the new flag.
        notifyDataSetChanged();
    }

    /**
     * This class saves all email item data and header(person's name) .
     * */
    private static class DisplayItemInfo {
        public static final int TYPE_HEADER = 0;
        public static final int TYPE_ADDRESS = 1;
        private int mType;
        private String mDisplayName;
        private String mAddress;
        /**
         * Defaults to true, but each address row has its flag set explicitly when the list is
         * built; header rows keep the default, which is never read for them.
         */
        private boolean mIsSelect = true;

        public void setType(int type) {
            mType = type;
        }

        public int getType() {
            return mType;
        }

        public void setDisplayName(String displayName) {
            mDisplayName = displayName;
        }

        public String getDisplayName() {
            return mDisplayName;
        }

        public void setAddress(String address) {
            mAddress = address;
        }

        public String getAddress() {
            return mAddress;
        }

        /**
         * Mutated in place by changeCheckStatus, so the source list always holds the current
         * selection.
         */
        public void setIsSelect(boolean isSelect) {
            mIsSelect = isSelect;
        }

        public boolean isSelect() {
            return mIsSelect;
        }
    }

    /**
     * This is the header view holder
     * */
    private static class ViewHolderHeader {
        TextView nameView;

        public ViewHolderHeader(View convertView) {
            nameView = (TextView) UiUtilities.getView(convertView,
                    R.id.multi_select_member_group_name);
        }
    }

    /**
     * This is the email address view holder
     * */
    private static class ViewHolderAddress {
        TextView addressView;
        CheckBox checkBox;
        ImageView divideLine;

        public ViewHolderAddress(View convertView) {
            addressView = (TextView) UiUtilities.getView(convertView,
                    R.id.member_sub_item_address);
            checkBox = (CheckBox) UiUtilities.getView(convertView,
                    R.id.member_sub_item_check_box);
            divideLine = (ImageView) UiUtilities.getView(convertView,
                    R.id.member_sub_item_bottom_divide_line);
        }

        public void getDisplayInfo(int position, DisplayItemInfo info, int size) {
            addressView.setText(info.getAddress());
            checkBox.setChecked(info.isSelect());
            // Compares against the size of the whole list, not the group: with four rows only
            // position 3 loses its divider, and the last address of every earlier group keeps one.
            if (position == size - 1) {
                // the last one item do not have the bottom divide line
                divideLine.setVisibility(View.GONE);
            } else {
                // Set explicitly because a recycled view may have been the last row before and had
                // its divider hidden.
                divideLine.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * This interface will tell the adapter holder, the positive button can click or not.
     * */
    public interface ViewInterface {
        /**
         * Called after every selection change with false when no address is selected.
         */
        void setPositiveButtonEnabled(boolean isEnable);
    }
}
