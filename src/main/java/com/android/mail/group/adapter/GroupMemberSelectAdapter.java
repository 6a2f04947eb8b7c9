/*
 * Builds a two-level, checkable list of group members: one header row per map entry, titled by the
 * string resource whose id is the entry key, with address rows parsed from that entry's email
 * strings. Headers start collapsed, so at first only headers are displayed; expanding a header
 * inserts its children right after it, and collapsing removes them. Every row starts selected. A
 * check change on a header spreads to all its children, and a change on a child updates its
 * header. Each address row's setIsSelect keeps the static sSelectSet of display strings in step;
 * getSelectedAddressArray copies that list, and the callback uses it to enable the positive
 * button.
 */
package com.android.mail.group.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.email.activity.UiUtilities;
import com.android.emailcommon.mail.Address;
import com.android.email.EmailAddress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GroupMemberSelectAdapter extends BaseAdapter {
    private Context mContext;

    /**
     * Optional listener; it is told after every check change whether any address is still
     * selected.
     */
    SelectAdapterCallback mCallback;

    /**
     * Rows currently displayed. A header's children appear in this list only while the header is
     * expanded.
     */
    ArrayList<DisplayItemInfo> mSourceItemList = new ArrayList<DisplayItemInfo>();

    /**
     * Static, so every instance shares it; each construction clears it, and the newest adapter's
     * selection replaces any earlier one.
     */
    private static ArrayList<String> sSelectSet = new ArrayList<String>();

    public interface SelectAdapterCallback {
        void setPositiveButtonEnabled(boolean enable);
    }

    public void setSelectAdapterCallback(SelectAdapterCallback callback) {
        mCallback = callback;
    }

    public GroupMemberSelectAdapter(Context context,
            HashMap<Integer, ArrayList<String>> memberInfoMap) {
        mContext = context;
        getGroupMemberItems(memberInfoMap);
    }

    private void getGroupMemberItems(HashMap<Integer, ArrayList<String>> memberInfoMap) {
        sSelectSet.clear();
        // Headers follow HashMap iteration order, not the order in which the caller filled the
        // map.
        Iterator<Map.Entry<Integer, ArrayList<String>>> i_it = memberInfoMap.entrySet().iterator();
        // Used only to drop duplicates; it is cleared for each entry, so the same address under
        // two headers is kept once per header.
        ArrayList<String> addressList = new ArrayList<String>();
        while (i_it.hasNext()) {
            Map.Entry<Integer, ArrayList<String>> entry = i_it.next();
            int typeResId = entry.getKey();
            HeaderItemInfo typeHeader = new HeaderItemInfo();
            typeHeader.setDisplayName(mContext.getResources().getString(typeResId));
            // Type 0 marks a header row, and type 1 marks an address row.
            typeHeader.setType(0);
            typeHeader.setIsSelect(true);
            mSourceItemList.add(typeHeader);
            addressList.clear();
            ArrayList<String> emailStrList = entry.getValue();
            List<AddressItemInfo> elements = new ArrayList<AddressItemInfo>();
            String emailStr;
            int size = emailStrList.size();
            for (int i = 0; i < size; i++) {
                AddressItemInfo addressItem = new AddressItemInfo();
                emailStr = emailStrList.get(i);
                // Get address and its name
                EmailAddress email = EmailAddress.parse(emailStr);
                String address = email.getAddress2();
                String name = email.getName2();
                if (name.equals(address) && name.indexOf('@') >= 0) {
                    name = name.substring(0, name.indexOf('@'));
                }
                addressItem.setAddress(address);
                addressItem.setDisplayName(name);
                addressItem.setType(1);
                addressItem.setParent(typeHeader);
                // Add this address to set in case input email duplicates
                if (!addressList.contains(address)) {
                    addressList.add(address);
                    // On a fresh item this changes the state from false to true, so the overridden
                    // setIsSelect adds the display string to sSelectSet here.
                    addressItem.setIsSelect(true);
                    elements.add(addressItem);
                }
            }

            // setElements also puts every kept child into the header's selected set, which matches
            // the children all starting selected.
            typeHeader.setElements(elements);
        }
    }

    /**
     * Copies the shared list in insertion order into an array of the same length.
     */
    public String[] getSelectedAddressArray() {
        int strLength = sSelectSet.size();
        String[] selectedArray = new String[strLength];
        int i = 0;
        Iterator<String> iterator = sSelectSet.iterator();
        while (iterator.hasNext()) {
            selectedArray[i] = iterator.next();
            i++;
        }
        return selectedArray;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        if (mSourceItemList!=null) {
            View itemView = convertView;
            LayoutInflater inflater = LayoutInflater.from(mContext);
            // With getViewTypeCount returning 2, the list passes back only recycled views of the
            // same type, so the cast of the stored holder matches.
            int type = getItemViewType(position);
            if (type == 0) {
                TypeViewHolder holder;
                if (itemView == null) {
                    itemView = inflater.inflate(R.layout.group_message_list_item_type, null);
                    holder = new TypeViewHolder(itemView);
                    itemView.setTag(holder);
                } else {
                    holder = (TypeViewHolder)itemView.getTag();
                }
                holder.getDisplayInfo(position);
            } else {
                MemberViewHolder holder;
                if (itemView == null) {
                    itemView = inflater.inflate(R.layout.group_message_list_item_member, null);
                    holder = new MemberViewHolder(itemView);
                    itemView.setTag(holder);
                } else {
                    holder = (MemberViewHolder)itemView.getTag();
                }
                // The total row count is passed so that the divider can be hidden on the very last
                // row.
                holder.getDisplayInfo(position,mSourceItemList.size());
            }
            return itemView;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids shift when expanding or collapsing moves rows.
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

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 0 for a header and 1 for an address; -1 is returned only for a null entry.
        DisplayItemInfo itemInfo = mSourceItemList.get(position);
        if (itemInfo != null) {
            return itemInfo.getType();
        }
        return -1;
    }

    private class MemberViewHolder {
        TextView nameView;

        TextView addressView;

        CheckBox checkBox;

        ImageView divideLine;

        public MemberViewHolder(View view) {
            nameView = (TextView)UiUtilities.getView(view, R.id.name);
            addressView = (TextView)UiUtilities.getView(view, R.id.address);
            checkBox = (CheckBox)UiUtilities.getView(view, R.id.checkbox);
            divideLine = (ImageView)UiUtilities.getView(view, R.id.divide);
        }

        public void getDisplayInfo(final int position,int mapSize) {
            DisplayItemInfo itemInfo = mSourceItemList.get(position);
            // The divider is hidden only when this row is the last row of the whole list, not the
            // last child of its header.
            if (position == (mapSize - 1)) {
                divideLine.setVisibility(View.GONE);
            } else {
                divideLine.setVisibility(View.VISIBLE);
            }
            addressView.setText(itemInfo.getAddress());
            nameView.setText(itemInfo.getDisplayName());
            checkBox.setChecked(itemInfo.mIsSelect);
            // The listener is replaced on every bind, so the captured position always matches the
            // row currently shown.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeCheckStatus(position);
                }
            });
        }
    }

    private class TypeViewHolder {
        ImageView expender;

        TextView typeView;

        TextView countView;

        CheckBox checkBox;

        public TypeViewHolder(View view) {
            expender = (ImageView)UiUtilities.getView(view, R.id.expender);
            typeView = (TextView)UiUtilities.getView(view, R.id.type_name);
            countView = (TextView)UiUtilities.getView(view, R.id.count);
            checkBox = (CheckBox)UiUtilities.getView(view, R.id.checkbox);
        }

        public void getDisplayInfo(final int position) {
            if (mSourceItemList.get(position) instanceof HeaderItemInfo) {
                final HeaderItemInfo itemInfo = (HeaderItemInfo)mSourceItemList.get(position);
                typeView.setText(itemInfo.getDisplayName());
                // Shows how many children are selected; for example, a header with three children
                // and one unchecked shows "(2)".
                countView.setText(String.format("(%d)", itemInfo.getSelectedElements().size()));
                expender.setImageResource(itemInfo.isExpanded() ? R.drawable.ic_expand : R.drawable.ic_collapse);
                expender.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag is toggled first, and updateSourceItem then reads it to decide
                        // whether to insert or remove the children.
                        itemInfo.setExpanded(!itemInfo.isExpanded());
                        updateSourceItem(itemInfo, itemInfo.getElements());
                    }
                });
                checkBox.setChecked(itemInfo.mIsSelect);
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changeCheckStatus(position);
                    }
                });
            }
        }
    }

    public void updateSourceItem(HeaderItemInfo header, List<AddressItemInfo> elements) {
        if (header.isExpanded()) {
            ArrayList<DisplayItemInfo> tempItemList = new ArrayList<DisplayItemInfo>();
            // Example: with rows [H1, H2] and H1 expanded to children a and b, the new list is
            // [H1, a, b, H2].
            int index = mSourceItemList.indexOf(header);
            for (int j = 0; j <= index; j++) {
                tempItemList.add(mSourceItemList.get(j));
            }
            int size = elements.size();
            for (int i = 0; i < size; i++) {
                DisplayItemInfo itemInfo = elements.get(i);
                tempItemList.add(itemInfo);
            }

            int listSize = mSourceItemList.size();
            for (int j = index + 1; j < listSize; j++) {
                tempItemList.add(mSourceItemList.get(j));
            }
            // The list field is replaced with a new list rather than edited in place.
            mSourceItemList = tempItemList;
        } else {
            // Children are removed by object identity, since the item classes do not override
            // equals.
            int size = elements.size();
            for (int i = 0; i < size; i++) {
                DisplayItemInfo itemInfo = elements.get(i);
                mSourceItemList.remove(itemInfo);
            }
        }

        notifyDataSetChanged();

    }

    /**
     * Toggles the row at this position and spreads the change: a child updates its header, and a
     * header sets all its children to the same state. sSelectSet changes through the address rows'
     * setIsSelect, and the callback and redraw follow from that.
     */
    public void changeCheckStatus(int position) {
        boolean isChecked;
        DisplayItemInfo itemInfo = mSourceItemList.get(position);
        isChecked = !itemInfo.isSelect();
        itemInfo.setIsSelect(isChecked);
        mSourceItemList.set(position, itemInfo);
        if (itemInfo instanceof AddressItemInfo) {
            // Example: if a header has three selected children and one is unchecked, the header's
            // selected set drops to 2 of 3, so the header's checkbox becomes unchecked.
            AddressItemInfo addressItemInfo = (AddressItemInfo)itemInfo;
            HeaderItemInfo parent = addressItemInfo.getParent();
            parent.changeAccordingChildStatus(addressItemInfo, isChecked);
        } else if (itemInfo instanceof HeaderItemInfo) {
            // Setting each child's state also updates sSelectSet, so checking or unchecking a
            // header adds or removes all of its addresses.
            HeaderItemInfo headerItemInfo = (HeaderItemInfo)itemInfo;
            headerItemInfo.changeCheckBox(isChecked);
        }

        if (mCallback != null) {
            // The positive button is enabled only while at least one address string remains in the
            // shared list.
            mCallback.setPositiveButtonEnabled(sSelectSet.size() == 0 ? false : true);
        }

        notifyDataSetChanged();
    }

    /**
     * Base row data shared by header and address rows; mType holds 0 or 1, which getItemViewType
     * uses.
     */
    private static class DisplayItemInfo {
        protected String mDisplayName;

        protected String mAddress;

        protected int mType;

        protected boolean mIsSelect = false;

        public void setDisplayName(String name) {
            mDisplayName = name;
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

        public void setIsSelect(boolean isSelect) {
            mIsSelect = isSelect;
        }

        public boolean isSelect() {
            return mIsSelect;
        }

        public void setType(int type) {
            mType = type;
        }

        public int getType() {
            return mType;
        }
    }

    /**
     * Header row that owns its child address rows and tracks which of them are selected; it counts
     * as selected only while every child is selected.
     */
    private static class HeaderItemInfo extends DisplayItemInfo {
        protected boolean mExpanded = false;

        /**
         * A HashSet using identity equality, so two children with identical text are still counted
         * separately.
         */
        protected HashSet<AddressItemInfo> mSelectedElements = new HashSet<AddressItemInfo>();

        protected List<AddressItemInfo> mChildElements;

        public void setExpanded(boolean isExpanded) {
            mExpanded = isExpanded;
        }

        public boolean isExpanded() {
            return mExpanded;
        }

        /**
         * Adds the children to the selected set without clearing it first, so it is meant to be
         * called once, while the set is still empty.
         */
        public void setElements(List<AddressItemInfo> elements) {
            mChildElements = elements;
            int size = mChildElements.size();
            for (int i = 0; i < size; i++) {
                mSelectedElements.add(mChildElements.get(i));
            }
        }

        public List<AddressItemInfo> getElements() {
            return mChildElements;
        }

        /**
         * With no children, 0 equals 0, so an empty header counts as all selected.
         */
        public boolean isAllSelected() {
            return mSelectedElements.size() == mChildElements.size() ? true : false;
        }

        public HashSet<AddressItemInfo> getSelectedElements() {
            return mSelectedElements;
        }

        public void changeAccordingChildStatus(AddressItemInfo info, boolean checked) {
            if (checked) {
                mSelectedElements.add(info);
            } else {
                mSelectedElements.remove(info);
            }

            // The header's own check follows its children: it is true only when all of them are
            // selected.
            setIsSelect(isAllSelected());
        }

        public void changeCheckBox(boolean checked) {
            // The selected set is cleared first, so after checking it holds exactly the children,
            // and after unchecking it holds none.
            mSelectedElements.clear();
            int size = mChildElements.size();
            if (checked) {
                for (int j = 0; j < size; j++) {
                    AddressItemInfo addressItemInfo = mChildElements.get(j);
                    addressItemInfo.setIsSelect(true);
                    mSelectedElements.add(addressItemInfo);
                }
            } else {
                for (int j = 0; j < size; j++) {
                    AddressItemInfo addressItemInfo = mChildElements.get(j);
                    addressItemInfo.setIsSelect(false);
                }
            }

        }
    }

    /**
     * Address row whose selection state is mirrored into the shared sSelectSet.
     */
    private static class AddressItemInfo extends DisplayItemInfo {
        protected HeaderItemInfo mParent;

        public void setParent(HeaderItemInfo parent) {
            mParent = parent;
        }

        public HeaderItemInfo getParent() {
            return mParent;
        }

        @Override
        public void setIsSelect(boolean isSelect) {
            // The shared list is changed only on a real state change, so setting the same state
            // again adds no duplicate and removes nothing.
            if (mIsSelect != isSelect) {
                // The entry is the combined display string of name and address, and it is matched
                // again the same way when removed.
                String address = Address.getDisplayString(mDisplayName, mAddress);
                if (isSelect) {
                    sSelectSet.add(address);
                } else {
                    sSelectSet.remove(address);
                }
            }
            super.setIsSelect(isSelect);
        }
    }
}
