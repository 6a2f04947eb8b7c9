/*
 * Builds a sectioned contact list for a RecyclerView. rebuildItems drops contacts without a name,
 * groups the rest under an initial key, sorts the keys, and flattens them into one list. That list
 * holds a header row, a "*" section and VIP entrance row in non-selectable mode only, letter or
 * "#" section rows, and contact rows. Each row's view type is the ordinal of ITEM_TYPE stored on
 * its DisplayContact. After rebuilding, selectable mode derives selected positions from
 * sourceContacts, and VIP-restricted mode flags rows whose email is VIP in baseContacts.
 * setContacts or setSourceContacts must run before anything is shown, because the list starts
 * empty.
 */
package com.android.email.contact;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.email.R;
import com.android.email.bitmap.util.ImageUtils;
import com.android.email.utils.ResourcesUtils;
import com.garberex.appcompat.checkbox.COUICheckBox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ContactsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SectionIndexer, View.OnClickListener {

    /**
     * Fired through onClick only in non-selectable mode, because binding a selectable contact row
     * replaces the row's click listener.
     */
    interface OnItemClickListener {
        void onItemClick(View view, DisplayContact item);
    }

    public interface OnSelectContactsListener {
        void onSelectionChanged(List<DisplayContact> selectedContacts);
    }

    public interface OnVipItemClickListener {
        void onVipClick();
    }

    /**
     * The contact field is filled on bind and read by the selection click handler.
     */
    public class ContactHolder extends RecyclerView.ViewHolder {
        DisplayContact contact;
        TextView nameView;
        TextView mailView;
        TextView letterView;
        FrameLayout headView;
        COUICheckBox checkBox;
        ImageView vipView;
        View dividerView;

        ContactHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            mailView = itemView.findViewById(R.id.tv_mail);
            letterView = itemView.findViewById(R.id.tv_letter);
            headView = itemView.findViewById(R.id.cv_head);
            checkBox = itemView.findViewById(R.id.check_box);
            vipView = itemView.findViewById(R.id.iv_contact_vip);
            dividerView = itemView.findViewById(R.id.contact_item_div);
        }

        static void updateDivider(ContactHolder holder, boolean visible) {
            holder.setDividerVisible(visible);
        }

        private void setDividerVisible(boolean visible) {
            dividerView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public class CharacterHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        CharacterHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.character);
        }
    }

    /**
     * Wraps the one header view given to the constructor, so only one header row can exist.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    private class VipContactEntranceHolder extends RecyclerView.ViewHolder {
        public VipContactEntranceHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Ordinals 0 to 3 are used directly as view types and stored on each DisplayContact, so
     * reordering the constants changes every row's type.
     */
    public enum ITEM_TYPE {
        ITEM_TYPE_VIP_ENTRANCE,//VIP联系人入口
        ITEM_TYPE_HEADER,
        ITEM_TYPE_CHARACTER,
        ITEM_TYPE_CONTACT;
    }

    private List<DisplayContact> displayContacts = new ArrayList<>();
    private List<String> sectionTitles = new ArrayList<>();
    private ArrayList<DisplayContact> selectedContacts = new ArrayList<>();
    /**
     * Indices into displayContacts, so they are valid only for the list built by the last rebuild.
     */
    private Set<Integer> selectedPositions = new HashSet<>();
    private Set<Integer> vipPositions = new HashSet<>();
    /**
     * Emails of selected rows, added on click and removed on deselect when not VIP-restricted.
     */
    private Set<String> selectedKeys = new HashSet<>();
    /**
     * Caller's contact list, filtered in place by rebuildItems.
     */
    private List<Contact> contacts;
    private List<DisplayContact> sourceContacts;
    /**
     * Fixed to the source list given to the constructor. setSourceContacts does not change it, so
     * VIP marking always uses that first list.
     */
    private List<DisplayContact> baseContacts;
    private OnSelectContactsListener listener;
    private OnVipItemClickListener vipClickListener;
    private View headerView;
    private boolean selectable;
    private boolean vipRestricted;
    private int vipCount = 0;
    private OnItemClickListener itemClickListener = null;

    ContactsAdapter(View header, List<Contact> contactList, List<DisplayContact> mSourceContacts, boolean isSelectable, boolean isVipRestricted) {
        this.headerView = header;
        this.contacts = contactList;
        this.sourceContacts = mSourceContacts;
        this.baseContacts = mSourceContacts;
        this.selectable = isSelectable;
        this.vipRestricted = isVipRestricted;
    }

    private void onVipEntranceClick(View view) {
        vipClickListener.onVipClick();
    }

    /**
     * Toggles the clicked position and records the email when selecting. The listener gets a new
     * list built from positions, not the selectedContacts list, which only restoreSelection fills.
     */
    private void onContactClick(int position, ContactHolder holder, RecyclerView.ViewHolder mViewHolder, View view) {
        if (selectedPositions.contains(position)) {
            holder.checkBox.setState(0);
            deselect(position);
            mViewHolder.itemView.setSelected(false);
        } else {
            holder.checkBox.setState(2);
            selectedPositions.add(position);
            selectedKeys.add(holder.contact.getEmail());
            mViewHolder.itemView.setSelected(true);
        }

        if (listener != null) {
            listener.onSelectionChanged(getContactsAt(selectedPositions));
        }
    }

    private static boolean isNameEmpty(Contact contact) {
        return TextUtils.isEmpty(contact.getName());
    }

    private void rebuildItems(boolean keepSelection) {
        List<String> keyList = new ArrayList<>();
        Map<String, List<String>> namesByKey = new HashMap<>();
        contacts.removeIf(contact -> isNameEmpty(contact));
        for (int ii = 0; ii < contacts.size(); ii++) {
            String theName = contacts.get(ii).getName();
            String groupKey;
            // A name that starts with a surrogate pair is keyed by both chars, so the whole code
            // point forms the key instead of half of one.
            if (!TextUtils.isEmpty(theName) && Character.isHighSurrogate(theName.charAt(0))) {
                groupKey = theName.substring(0, 2);
            } else {
                groupKey = String.valueOf(ContactHelper.getInitialChar(theName));
            }
            // Names are appended in contact order, and keyList gets one entry per contact, so a
            // key shared by several contacts appears several times.
            if (!namesByKey.containsKey(groupKey)) {
                List<String> nameList = new ArrayList<>();
                nameList.add(contacts.get(ii).getName());
                namesByKey.put(groupKey, nameList);
            } else {
                List<String> keyNames = namesByKey.get(groupKey);
                if (keyNames != null) {
                    keyNames.add(contacts.get(ii).getName());
                    namesByKey.put(groupKey, keyNames);
                }
            }
            keyList.add(groupKey);
        }

        Collections.sort(keyList, new ContactComparator());
        displayContacts = new ArrayList<>();
        sectionTitles = new ArrayList<>();
        // Every rebuild starts the list with the header row, so contact rows never sit at position
        // 0.
        displayContacts.add(new DisplayContact("", ITEM_TYPE.ITEM_TYPE_HEADER.ordinal()));
        // 只在非多选模式下展示VIP分组
        if (!selectable) {
            if (!sectionTitles.contains("*")) {
                sectionTitles.add("*");
                DisplayContact dp = new DisplayContact("*", ITEM_TYPE.ITEM_TYPE_CHARACTER.ordinal());
                displayContacts.add(dp);
            }
            // VIP联系人入口
            DisplayContact dp = new DisplayContact("", ITEM_TYPE.ITEM_TYPE_VIP_ENTRANCE.ordinal());
            displayContacts.add(dp);
        }

        // keyList holds exactly one entry per contact, so this loop runs once for each sorted key
        // entry.
        for (int ii = 0; ii < contacts.size(); ii++) {
            String firstChar = keyList.get(ii);
            String firstChName = ContactHelper.getFirstLetter(firstChar);
            if (!sectionTitles.contains(firstChName)) {
                // For a one-character title, String.hashCode equals its char code, so 65 to 90
                // means A to Z. Any other title is filed once under "#".
                if (firstChName.hashCode() >= 65 && firstChName.hashCode() <= 90) {
                    sectionTitles.add(firstChName);
                    DisplayContact displayContact = new DisplayContact(firstChName, ITEM_TYPE.ITEM_TYPE_CHARACTER.ordinal());
                    displayContacts.add(displayContact);
                } else if (!sectionTitles.contains("#")) {
                    sectionTitles.add("#");
                    DisplayContact displayContact = new DisplayContact("#", ITEM_TYPE.ITEM_TYPE_CHARACTER.ordinal());
                    displayContacts.add(displayContact);
                }
            }
            // The first time a key is seen, its whole group is emitted and the key is removed, so
            // repeats of that key later in keyList add nothing. Example: keys B, A, B sort to A,
            // B, B, giving A's contacts, then all of B's, then nothing.
            List<String> nameList = namesByKey.get(firstChar);
            if (nameList != null) {
                // Each name in a group is matched starting just after the previous match. Groups
                // keep contact order, so two contacts both named Ann map to two different contacts
                // instead of one twice.
                int searchIndex = 0;
                for (String name : nameList) {
                    int nextIndex = searchIndex;
                    while (searchIndex < contacts.size()) {
                        Contact contactPhone = contacts.get(searchIndex);
                        if (contactPhone.getName().equals(name)) {
                            DisplayContact displayContact = new DisplayContact(name, ITEM_TYPE.ITEM_TYPE_CONTACT.ordinal());
                            displayContact.setEmail(contactPhone.getEmail());
                            displayContact.setDisplayName(contactPhone.getDisplayName());
                            displayContact.setPhotoUri(contactPhone.getPhotoUri());
                            //vip标识
                            displayContact.setVipFlag(contactPhone.getFrequency());
                            displayContacts.add(displayContact);
                            nextIndex++;
                            break;
                        }
                        nextIndex++;
                        searchIndex++;
                    }
                    searchIndex = nextIndex;
                }
            }

            namesByKey.remove(firstChar);
        }

        // 排序后再根据多选源更新选择位置和列表数据
        if (selectable) {
            // Selection is restored after building, since rows shift whenever sections or contacts
            // change.
            restoreSelection(sourceContacts, displayContacts, keepSelection);
        }
        //标记vip联系人位置
        if (vipRestricted) {
            vipCount = markVipPositions(baseContacts, displayContacts);
        }
    }

    private void deselect(int position) {
        Iterator<Integer> it = selectedPositions.iterator();
        while (it.hasNext()) {
            if (it.next().equals(position)) {
                it.remove();
            }
        }
        // In VIP-restricted mode the email key is kept when a row is deselected.
        if (!vipRestricted && selectedKeys != null) {
            Iterator<String> singleSelectedKeysIt = selectedKeys.iterator();
            while (singleSelectedKeysIt.hasNext()) {
                if (TextUtils.equals(singleSelectedKeysIt.next(), displayContacts.get(position).getEmail())) {
                    singleSelectedKeysIt.remove();
                }
            }
        }
    }

    /**
     * Returns false for the last row, so a contact row hides its divider before a section row and
     * at the end of the list.
     */
    private boolean hasNextOfSameType(int position) {
        int totalItems = getItemCount();
        if (position == totalItems - 1) {
            return false;
        }
        return getItemViewType(position) == getItemViewType(position + 1);
    }

    // 重建列表后根据多选源恢复选中位置和列表
    private void restoreSelection(List<DisplayContact> source, List<DisplayContact> contacts, boolean keepSelection) {
        selectedPositions.clear();
        selectedContacts.clear();
        selectedKeys.clear();
        Set<String> addressSet = new HashSet<>();
        Set<String> nameSet = new HashSet<>();
        if (source != null) {
            for (DisplayContact dc : source) {
                addressSet.add(dc.getEmail());
                nameSet.add(dc.getName());
            }
        }
        // vip联系人校验不需要校验用户名称
        if (vipRestricted) {
            // With keepSelection false, a row matches on email alone.
            keepSelection = false;
        }
        for (int i = 0; i < contacts.size(); i++) {
            DisplayContact contact = contacts.get(i);
            // Name and email are checked separately against the source. A row matches when its
            // email and its name each appear somewhere in the source, not necessarily on the same
            // entry.
            if (addressSet.contains(contact.getEmail()) && (!keepSelection || nameSet.contains(contact.getName()))) {
                selectedContacts.add(contact);
                selectedPositions.add(i);
                selectedKeys.add(contact.getEmail());
            }
        }
    }

    //标记vip位置
    private int markVipPositions(List<DisplayContact> vipSourceContacts, List<DisplayContact> mDisplayContacts) {
        //标记vip联系人
        vipCount = 0;
        vipPositions.clear();
        Set<String> existVipContactSet = new HashSet<>();
        // Collects the emails of source entries whose VIP flag is 1, then sets the flag on every
        // row with that email. The flag change is made on the row objects themselves, and the
        // return value counts matched rows, so a repeated email is counted each time.
        if (vipSourceContacts != null && vipSourceContacts.size() > 0) {
            for (DisplayContact vip : vipSourceContacts) {
                if (vip.getVipFlag() == 1) {
                    existVipContactSet.add(vip.getEmail());
                }
            }
        }
        for (int i = 0; i < mDisplayContacts.size(); i++) {
            DisplayContact contact = mDisplayContacts.get(i);
            if (existVipContactSet.contains(contact.getEmail())) {
                contact.setVipFlag(1);
                vipPositions.add(i);
            }
        }
        return vipPositions.size();
    }

    private List<DisplayContact> getContactsAt(Set<Integer> selectedPositions) {
        List<DisplayContact> displayContacts = new ArrayList<>();
        int size = this.displayContacts.size();
        for (int index : selectedPositions) {
            // Skips positions past the end of the current list.
            if (index < size) {
                displayContacts.add(this.displayContacts.get(index));
            }
        }
        return displayContacts;
    }

    // 设置联系人列表时不保留选中状态
    void setContacts(List<Contact> contacts) {
        this.contacts = contacts;
        // Passing false makes selection restoring match by email alone. The given list is filtered
        // in place.
        rebuildItems(false);
        notifyDataSetChanged();
    }

    // 设置源联系人列表后重建列表
    void setSourceContacts(List<DisplayContact> mSourceContacts, boolean keepSelection) {
        this.sourceContacts = mSourceContacts;
        rebuildItems(keepSelection);
        notifyDataSetChanged();
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setListener(OnSelectContactsListener listener) {
        this.listener = listener;
    }

    public void setVipClickListener(OnVipItemClickListener listener) {
        this.vipClickListener = listener;
    }

    //根据手动选择的联系人，更新需要选择的item position
    void restoreSelectedPositions(ArrayList<DisplayContact> selectedNoKey) {
        selectedPositions.clear();
        for (int i = 0; i < selectedNoKey.size(); i++) {
            String name = selectedNoKey.get(i).getName();
            String mail = selectedNoKey.get(i).getEmail();
            for (int j = 0; j < displayContacts.size(); j++) {
                DisplayContact contact = displayContacts.get(j);
                if (TextUtils.equals(contact.getEmail(), mail) && TextUtils.equals(contact.getName(), name)) {
                    selectedPositions.add(j);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return displayContacts == null ? 0 : displayContacts.size();
    }

    @Override
    public int getItemViewType(int position) {
        return displayContacts.get(position).getType();
    }

    @Override
    public int getPositionForSection(int section) {
        // Searches the raw contact list, not the displayed rows, comparing the upper-cased first
        // char of each display name with the section as a char code. It returns an index into that
        // list, or -1.
        int count = contacts.size();
        for (int i = 0; i < count; i++) {
            if (contacts.get(i).getDisplayName().toUpperCase(Locale.getDefault()).charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the char code of the first char of the display name at this index in the raw
        // contact list.
        return contacts.get(position).getDisplayName().charAt(0);
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE.ITEM_TYPE_HEADER.ordinal()) {
            // Returns a holder around the same header view each time.
            return new HeaderViewHolder(headerView);
        }
        if (viewType == ITEM_TYPE.ITEM_TYPE_VIP_ENTRANCE.ordinal()) {
            View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_vip_entrance_layout, parent, false);
            return new VipContactEntranceHolder(layout);
        }
        if (viewType == ITEM_TYPE.ITEM_TYPE_CHARACTER.ordinal()) {
            View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_item_character, parent, false);
            return new CharacterHolder(layout);
        } else {
            View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_item, parent, false);
            // This adapter handles clicks for contact rows, reporting the contact stored in the
            // view tag.
            layout.setOnClickListener(this);
            return new ContactHolder(layout);
        }
    }

    /**
     * Clears the lists in place, including those the caller passed in, since they are held by
     * reference. It also drops all three listeners.
     */
    public void reset() {
        if (contacts != null) {
            contacts.clear();
        }
        if (displayContacts != null) {
            displayContacts.clear();
        }
        if (sourceContacts != null) {
            sourceContacts.clear();
        }
        if (baseContacts != null) {
            baseContacts.clear();
        }
        sectionTitles.clear();
        selectedContacts.clear();
        selectedPositions.clear();
        vipPositions.clear();
        selectedKeys.clear();
        listener = null;
        vipClickListener = null;
        itemClickListener = null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Position 0 is always the header and needs no binding.
        if (position > 0) {
            if (holder instanceof CharacterHolder) {
                ((CharacterHolder) holder).titleView.setText(displayContacts.get(position).getName());
            } else if (holder instanceof VipContactEntranceHolder) {
                holder.itemView.setOnClickListener(view -> onVipEntranceClick(view));
            } else if (holder instanceof ContactHolder) {
                // Looks up the views again on a new holder over the same item view. The click
                // lambda captures this holder and the bind position, so a click acts on the
                // contact bound here.
                final ContactHolder mHolder = new ContactHolder(holder.itemView);
                mHolder.contact = displayContacts.get(position);
                mHolder.nameView.setText(mHolder.contact.getName());
                mHolder.mailView.setText(mHolder.contact.getEmail());
                String letter = ContactHelper.getFirstLetter(mHolder.contact.getName());
                mHolder.headView.setBackground(ImageUtils.createAvatarDrawable(mHolder.contact.getEmail()));
                mHolder.letterView.setText(letter);
                mHolder.letterView.setFontVariationSettings(ResourcesUtils.getString(R.string.font_weight_extra_regular));
                //显示VIP标识
                mHolder.vipView.setVisibility(mHolder.contact.getVipFlag() == 1 ? View.VISIBLE : View.GONE);
                ContactHolder.updateDivider(mHolder, hasNextOfSameType(position));
                if (selectable) {
                    mHolder.checkBox.setVisibility(View.VISIBLE);
                    boolean isSelected = selectedPositions.contains(position);
                    mHolder.checkBox.setState(isSelected ? 2 : 0);
                    holder.itemView.setSelected(isSelected);
                    // VIP-restricted rows are faded and disabled. The else branch restores
                    // recycled views that previously showed such a row.
                    if (vipRestricted && mHolder.contact.getVipFlag() == 1) {
                        holder.itemView.setAlpha(0.5f);
                        holder.itemView.setEnabled(false);
                    } else {
                        holder.itemView.setAlpha(1f);
                        holder.itemView.setEnabled(true);
                    }
                    holder.itemView.setOnClickListener(view -> onContactClick(position, mHolder, holder, view));
                }
                // The tag is what onClick passes to the item click listener.
                holder.itemView.setTag(mHolder.contact);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (this.itemClickListener != null) {
            this.itemClickListener.onItemClick(view, (DisplayContact) view.getTag());
        }
    }

    List<String> getSectionTitles() {
        return sectionTitles;
    }

    /**
     * Returns the internal list itself, filled only when the list is rebuilt in selectable mode.
     */
    ArrayList<DisplayContact> getSelectedContacts() {
        return selectedContacts;
    }

    /**
     * Returns the first row whose name equals the title, or -1 when the title is not a current
     * section.
     */
    public int getPositionForTitle(String title) {
        if (sectionTitles.contains(title)) {
            for (int i = 0; i < displayContacts.size(); i++) {
                if (displayContacts.get(i).getName().equals(title)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public List<DisplayContact> getDisplayContacts() {
        return displayContacts;
    }

    /**
     * Set only by a rebuild in VIP-restricted mode, otherwise 0.
     */
    int getVipCount() {
        return vipCount;
    }
}
