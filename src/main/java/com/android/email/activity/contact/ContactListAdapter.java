package com.android.email.activity.contact;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.loader.content.CursorLoader;
import androidx.recyclerview.widget.RecyclerView;

import com.android.email.AvatarLoader;
import com.android.email.ContactAvatarManager;
import com.android.email.R;
import com.android.email.view.FastLetterRecyclerView;
import com.android.email.view.SimpleViewHolder;
import com.android.emailcommon.provider.MailContact;
import com.meizu.common.fastscrollletter.FastScrollLetter;

import flyme.support.v7.widget.MzCursorAdapter;
import flyme.support.v7.widget.PinnedHeader.RecyclerPinnedHeaderAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The contact picker's full list: the mail contacts (one row an address), by the sort key of their names, in
 * sections of their first letter ("#" for names that start with no letter), which the fast-scroll bar and the
 * pinned header show.
 */
public class ContactListAdapter extends MzCursorAdapter<SimpleViewHolder>
        implements ContactAdapter, RecyclerPinnedHeaderAdapter, SectionIndexer {

    /** The mail contacts, an address once, by the sort key of their names. */
    public static class MailContactCursorLoader extends CursorLoader {
        public static final String[] PROJECTION = {"_id", "displayName AS display_name", "address AS data1",
                "pinYin"};

        public MailContactCursorLoader(Context context) {
            super(context, MailContact.contentUri.buildUpon().appendQueryParameter("group_by", "addressLowercase")
                    .build(), PROJECTION, null, null, "pinYin COLLATE NOCASE ASC");
        }
    }

    private final int avatarWidth;
    private final int avatarHeight;
    private AvatarLoader avatarLoader;
    private ContactAvatarManager avatarManager;
    private FastScrollLetter fastScrollLetter;
    private FastLetterRecyclerView recyclerView;
    private String[] sections = new String[0];
    private int[] sectionStarts = new int[0];

    public ContactListAdapter(Context context, Cursor cursor) {
        super(context, cursor);
        avatarWidth = context.getResources().getDimensionPixelSize(R.dimen.message_list_avator_width);
        avatarHeight = context.getResources().getDimensionPixelSize(R.dimen.message_list_avator_height);
    }

    @Override
    public void changeCursor(Cursor cursor) {
        super.changeCursor(cursor);
        List<String> letters = new ArrayList<>();
        List<Integer> starts = new ArrayList<>();
        for (int position = 0; position < getItemCount(); position++) {
            String letter = getLetter(position);
            if (letters.isEmpty() || !letters.get(letters.size() - 1).equals(letter)) {
                letters.add(letter);
                starts.add(position);
            }
        }
        sections = letters.toArray(new String[0]);
        sectionStarts = new int[starts.size()];
        for (int i = 0; i < sectionStarts.length; i++) {
            sectionStarts[i] = starts.get(i);
        }
        bindFastScrollLetter();
    }

    /** The section letter of the row: the first letter of its sort key (or name), "#" for none. */
    private String getLetter(int position) {
        Cursor cursor = (Cursor) getItem(position);
        String key = cursor.getString(3);
        if (key == null || key.isEmpty()) {
            key = cursor.getString(1);
        }
        char first = key == null || key.isEmpty() ? '#' : Character.toUpperCase(key.charAt(0));
        return first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#";
    }

    public void setAvatarLoader(AvatarLoader avatarLoader) {
        this.avatarLoader = avatarLoader;
    }

    public void setAvatarManager(ContactAvatarManager avatarManager) {
        this.avatarManager = avatarManager;
    }

    public void setFastScrollLetter(FastScrollLetter fastScrollLetter) {
        this.fastScrollLetter = fastScrollLetter;
        bindFastScrollLetter();
    }

    public void setRecyclerView(FastLetterRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        bindFastScrollLetter();
    }

    private void bindFastScrollLetter() {
        if (fastScrollLetter != null && recyclerView != null) {
            fastScrollLetter.setListView(recyclerView, this);
        }
    }

    @Override
    public String getName(int position) {
        Cursor cursor = (Cursor) getItem(position);
        return cursor != null ? cursor.getString(1) : null;
    }

    @Override
    public String getAddress(int position) {
        Cursor cursor = (Cursor) getItem(position);
        return cursor != null ? cursor.getString(2) : null;
    }

    @Override
    public String getLowercaseAddress(int position) {
        String address = getAddress(position);
        return address != null ? address.toLowerCase(Locale.ROOT) : null;
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SimpleViewHolder(new ContactListItemView(parent.getContext(), null));
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder holder, Cursor cursor) {
        String displayName = cursor.getString(1);
        String address = cursor.getString(2);
        ContactListItemView contactView = (ContactListItemView) holder.itemView;
        contactView.setmGlobalIconVisibility(false);
        contactView.setNameText(displayName, null);
        contactView.setAddressText(address, null);
        holder.itemView.setTag(address);
        Drawable avatar = avatarLoader != null
                ? avatarLoader.getAvatar(address, displayName, avatarWidth, avatarHeight) : null;
        contactView.setAvatarPhoto(avatar != null || avatarManager == null ? avatar
                : avatarManager.getAvatar(displayName));
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    /** The list position (after the list's headers) of the section's first row. */
    @Override
    public int getPositionForSection(int section) {
        int headers = recyclerView != null ? recyclerView.getHeaderViewsCount() : 0;
        return sectionStarts.length == 0 ? headers
                : sectionStarts[Math.max(0, Math.min(section, sectionStarts.length - 1))] + headers;
    }

    @Override
    public int getSectionForPosition(int position) {
        int section = 0;
        while (section + 1 < sectionStarts.length && sectionStarts[section + 1] <= position) {
            section++;
        }
        return section;
    }

    @Override
    public long getHeaderId(int position) {
        return getSectionForPosition(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return new SimpleViewHolder(new TextView(parent.getContext()));
    }

    /** The header shows the section's letter, which is also its tag. */
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewholder, int position) {
        String letter = sections.length == 0 ? "" : sections[getSectionForPosition(position)];
        ((TextView) viewholder.itemView).setText(letter);
        viewholder.itemView.setTag(letter);
    }
}
