/*
 * Shows a keyword-filtered list of contacts in a list view, colours the first match of the keyword
 * in each name and address, and can let rows be checked. updateData copies the given contacts into
 * the visible rows. In selectable mode it also maps an incoming selection onto row positions.
 * Selected contacts that match no row are kept by their index in that selection, so they still
 * reach the listener. Every click toggles a position, then reports the visible rows and the merged
 * selection. All position sets index the rows that were current when they were built, so they must
 * be rebuilt whenever the rows change.
 */
package com.android.email.contact;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.email.R;
import com.android.email.bitmap.util.ImageUtils;
import com.android.email.utils.LogUtils;
import com.android.email.utils.SystemServicesKt;
import com.garberex.appcompat.checkbox.COUICheckBox;
import com.garberex.appcompat.contextutil.COUIContextUtil;
import com.garberex.appcompat.textutil.COUIChangeTextUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ContactSearchAdapter extends BaseAdapter {
    /**
     * List passed to the constructor or to updateData, held by reference rather than copied.
     */
    private List<DisplayContact> contacts = new ArrayList<>();
    /**
     * Copy of the list given to updateData that backs every row; each position set below indexes
     * into it.
     */
    private List<DisplayContact> visibleContacts = new ArrayList<>();
    /**
     * The selection list passed to updateData, held by reference; searchSelectedPositions indexes
     * into it.
     */
    private List<DisplayContact> searchResults = new ArrayList<>();
    private Set<Integer> selectedPositions = new HashSet<>();
    /**
     * Indices into searchResults of selected contacts that matched no visible row. Example:
     * selection [A, B] and rows [B, C] give selectedPositions {0} and this set {0}.
     */
    private Set<Integer> searchSelectedPositions = new HashSet<>();
    /**
     * Row positions drawn faded and unclickable, honoured only when disableRestricted is set.
     */
    private Set<Integer> disabledPositions = new HashSet<>();
    private OnSelectContactsListener listener;
    private Context context;
    private LayoutInflater inflater;
    private String keyword;
    private boolean hideVipIcon;
    private boolean selectable;
    private boolean disableRestricted;//是否禁用已是vip的联系人

    private class ContactSearchViewHolder {
        TextView nameView;
        TextView mailView;
        TextView letterView;
        FrameLayout headView;
        COUICheckBox checkBox;
        ImageView vipView;
        View dividerView;
    }

    public interface OnSelectContactsListener {
        void onSelectionChanged(List<DisplayContact> contacts, List<DisplayContact> selectedContacts);
    }

    public ContactSearchAdapter(Context context,
                                List<DisplayContact> contacts, String keyword,
                                boolean hideVipIcon, boolean selectable, boolean disableRestricted) {
        // The field still holds its initial empty list here, so the clear only empties that list
        // before the caller's list replaces it.
        this.contacts.clear();
        this.contacts = contacts;
        this.context = context;
        this.keyword = keyword;
        this.hideVipIcon = hideVipIcon;
        this.inflater = SystemServicesKt.getLayoutInflater(context);
        this.selectable = selectable;
        this.disableRestricted = disableRestricted;
    }

    /**
     * Both sets are rebuilt from scratch. A selected contact marks only the first row whose name
     * and email are both equal to its own. If no row matches, the contact's own index in
     * selectedContacts is recorded instead.
     */
    private void syncSelection(List<DisplayContact> selectedContacts, List<DisplayContact> contacts) {
        selectedPositions.clear();
        searchSelectedPositions.clear();
        for (int i = 0; i < selectedContacts.size(); i++) {
            String displayName = selectedContacts.get(i).getName();
            String emailAddress = selectedContacts.get(i).getEmail();
            boolean found = false;
            for (int j = 0; j < contacts.size(); j++) {
                DisplayContact c = contacts.get(j);
                if (c.getName().equals(displayName) && c.getEmail().equals(emailAddress)) {
                    selectedPositions.add(j);
                    found = true;
                    break;
                }
            }
            if (!found) {
                searchSelectedPositions.add(i);
            }
        }
    }

    void updateData(List<DisplayContact> allContacts, String keyWord, ArrayList<DisplayContact> selectedContacts) {
        this.contacts = allContacts;
        // The rows become a copy, so later changes to allContacts do not change what is shown,
        // while contacts keeps the caller's list itself.
        this.visibleContacts.clear();
        this.visibleContacts.addAll(allContacts);
        this.keyword = keyWord;
        // When not selectable, the previous position sets are kept unchanged, even though the rows
        // they index may now differ.
        if (selectable) {
            this.searchResults = selectedContacts;
            syncSelection(selectedContacts, visibleContacts);
        }
        notifyDataSetChanged();
    }

    public void setListener(OnSelectContactsListener listener) {
        this.listener = listener;
    }

    /**
     * Positions are computed against the current rows, so call this after updateData. A later
     * updateData leaves them pointing at old indices.
     */
    void setDisabledContacts(ArrayList<DisplayContact> disabledContacts) {
        updateDisabledPositions(disabledContacts, visibleContacts);
    }

    /**
     * A row is disabled when its email equals that of a disabled contact whose VIP flag is 1.
     * Every matching row is added, not only the first.
     */
    private void updateDisabledPositions(ArrayList<DisplayContact> disabledContacts, List<DisplayContact> contacts) {
        disabledPositions.clear();
        for (int i = 0; i < disabledContacts.size(); i++) {
            String emailAddress = disabledContacts.get(i).getEmail();
            DisplayContact disabledContact = disabledContacts.get(i);
            for (int j = 0; j < contacts.size(); j++) {
                if (contacts.get(j).getEmail().equals(emailAddress) &&
                        disabledContact.getVipFlag() == 1) {
                    disabledPositions.add(j);
                }
            }
        }
    }

    private List<DisplayContact> getAllSelectedContacts() {
        //基本联系人列表
        List<DisplayContact> displayContacts = getSelectedContacts();
        // Out-of-view selections are appended after the in-view ones, and only when both the
        // incoming selection and its index set are non-empty.
        int enterSize = searchResults.size();
        int noSearchedSelectSize = searchSelectedPositions.size();
        if (enterSize != 0 && noSearchedSelectSize != 0) {
            for (int noSearchedSelectIndex : searchSelectedPositions) {
                displayContacts.add(searchResults.get(noSearchedSelectIndex));
            }
            LogUtils.debug("ContactSearchAdapter", "MCA . CSA  getAllSelectedContacts   noSearchedSelectSize== %b,==enterSize==%s", noSearchedSelectSize, enterSize);
        }
        return displayContacts;
    }

    private List<DisplayContact> getSelectedContacts() {
        List<DisplayContact> displayContacts = new ArrayList<>();
        //避免越界，IndexOutOfBoundsException
        int size = visibleContacts.size();
        for (int index : selectedPositions) {
            // Skips stale positions that fall past the end of the current rows, which could
            // otherwise throw.
            if (index < size) {
                displayContacts.add(visibleContacts.get(index));
            }
        }
        return displayContacts;
    }

    private void onItemClick(int position, ContactSearchViewHolder holder, View itemView, View v) {
        // Checkbox state 2 is shown for selected rows and 0 for unselected ones, the same values
        // getView uses. The background changes at once because no refresh is requested.
        if (selectedPositions.contains(position)) {
            holder.checkBox.setState(0);
            removeSelected(position);
            itemView.setBackgroundResource(R.drawable.conversation_item_background);
        } else {
            holder.checkBox.setState(2);
            selectedPositions.add(position);
            itemView.setBackgroundResource(R.color.ColorBgPressed);
        }
        if (listener != null) {
            // The listener receives the live row list itself together with a freshly built merged
            // selection.
            listener.onSelectionChanged(visibleContacts, getAllSelectedContacts());
        }
    }

    private void removeSelected(int position) {
        Iterator<Integer> it = selectedPositions.iterator();
        while (it.hasNext()) {
            if (it.next().equals(position)) {
                it.remove();
            }
        }
    }

    /**
     * Only the first occurrence of the keyword is coloured. Example: "alice" with keyword "ice"
     * spans indices 2 to 5. Callers check that the keyword is contained before calling this.
     */
    private void highlightKeyword(String orgin, SpannableString spanStr) {
        spanStr.setSpan(new ForegroundColorSpan(
                        COUIContextUtil.getAttrColor(context, com.oplus.sauaar.R.attr.couiColorPrimary, 0)), orgin.indexOf(keyword),
                orgin.indexOf(keyword) + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Clears the lists in place, which also empties the lists the caller handed in, since they are
     * held by reference. Until setListener runs again, no selection changes are reported.
     */
    public void reset() {
        if (contacts != null) {
            contacts.clear();
        }
        if (visibleContacts != null) {
            visibleContacts.clear();
        }
        if (searchResults != null) {
            searchResults.clear();
        }

        selectedPositions.clear();
        searchSelectedPositions.clear();
        disabledPositions.clear();
        listener = null;
    }

    @Override
    public int getCount() {
        return visibleContacts.size();
    }

    @Override
    public Object getItem(int position) {
        return visibleContacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactSearchViewHolder holder;
        // Recycled rows reuse the holder stored in the view tag, so the view lookups run only once
        // per inflated row.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.contact_item, parent, false);
            holder = new ContactSearchViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.mailView = (TextView) convertView.findViewById(R.id.tv_mail);
            holder.letterView = (TextView) convertView.findViewById(R.id.tv_letter);
            holder.headView = (FrameLayout) convertView.findViewById(R.id.cv_head);
            holder.vipView = (ImageView) convertView.findViewById(R.id.iv_contact_vip);
            holder.checkBox = (COUICheckBox) convertView.findViewById(R.id.check_box);
            holder.dividerView = convertView.findViewById(R.id.contact_item_div);
            convertView.setTag(holder);
        } else {
            holder = (ContactSearchViewHolder) convertView.getTag();
        }

        DisplayContact contact = visibleContacts.get(position);
        String personal = contact.getName();
        String emailAddress = contact.getEmail();
        SpannableString spanName = new SpannableString(personal);
        SpannableString spanMail = new SpannableString(emailAddress);
        // Name and email are matched on their own, so the keyword can be highlighted in both.
        boolean nameMatch = personal.contains(keyword);
        boolean emailMatch = emailAddress.contains(keyword);
        if (nameMatch) {
            highlightKeyword(personal, spanName);
        }
        if (emailMatch) {
            highlightKeyword(emailAddress, spanMail);
        }
        holder.mailView.setText(spanMail);
        holder.nameView.setText(spanName);
        String letter = ContactHelper.getFirstLetter(personal);
        holder.letterView.setText(letter);
        COUIChangeTextUtil.adaptBoldAndMediumFont(holder.letterView.getPaint(),true);
        holder.headView.setBackground(ImageUtils.createAvatarDrawable(emailAddress));
        //最后一置底item对应间隔线处理
        boolean isLastItem = (position == getCount() - 1);
        holder.dividerView.setVisibility(isLastItem ? View.GONE : View.VISIBLE);
        //隐藏VIP
        if (!hideVipIcon) {
            holder.vipView.setVisibility(contact.getVipFlag() == 1 ? View.VISIBLE : View.GONE);
        }
        if (selectable) {
            holder.checkBox.setVisibility(View.VISIBLE);
            boolean isSelected = selectedPositions.contains(position);
            holder.checkBox.setState(isSelected ? 2 : 0);
            convertView.setBackgroundResource(isSelected ? R.color.ColorBgPressed : R.drawable.conversation_item_background);
            // A disabled row is always drawn checked, overriding its selection state. The else
            // branch restores alpha and enabled state because a recycled view may come from a
            // disabled row.
            if (disableRestricted && disabledPositions.contains(position)) {
                holder.checkBox.setState(2);
                convertView.setAlpha(0.5f);
                convertView.setEnabled(false);
            } else {
                convertView.setAlpha(1f);
                convertView.setEnabled(true);
            }
            final View itemView = convertView;
            final ContactSearchViewHolder viewHolder = holder;
            // The listener is set again on every bind, so a recycled view toggles the position it
            // now shows.
            convertView.setOnClickListener(v -> onItemClick(position, viewHolder, itemView, v));
        }
        return convertView;
    }
}
