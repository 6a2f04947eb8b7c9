/*
 * RecyclerView adapter listing contacts by name and email, with an optional generated avatar and
 * section headers. setContacts records the first list position of each section character, then
 * submits the list to the async differ. bindItem shows a header and divider only on a row whose
 * position equals the recorded start of its section. Row clicks go to the listener with the
 * contact at the holder's current position.
 */
package com.velberia.contact.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.AsyncDifferConfig;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.android.email.R;
import com.velberia.mail.photomanager.PhotoManager;
import com.norvavio.mail.rom.db.mode.Contact;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import bitmap.BitmapUtils;

public class BContactListAdapter extends ListAdapter<Contact, RecyclerView.ViewHolder> {
    private Context context;
    OnRecycleItemClickListener itemClickListener;
    /**
     * Maps a section character code, boxed as Integer, to the first list index of that section;
     * setContacts only adds or overwrites entries.
     */
    private Map sectionPositions;
    /**
     * True unless the three-argument constructor passes false.
     */
    private boolean showAvatars;

    public interface OnRecycleItemClickListener {
        void onItemClick(Contact contact, View view);
    }

    public BContactListAdapter(Context context, OnRecycleItemClickListener onRecycleItemClickListener) {
        // Two rows are the same item when their ids match, and have the same content when id, name
        // and email all match; TextUtils.equals treats two nulls as equal.
        super(new AsyncDifferConfig.Builder(new DiffUtil.ItemCallback<Contact>() {
            @Override
            public boolean areContentsTheSame(Contact contact, Contact contact2) {
                return sameContent(contact, contact2);
            }

            @Override
            public boolean areItemsTheSame(Contact contact, Contact contact2) {
                return sameId(contact, contact2);
            }

            public boolean sameContent(Contact contact, Contact contact2) {
                return contact.getId() == contact2.getId() && TextUtils.equals(contact.getName(), contact2.getName()) && TextUtils.equals(contact.getEmail(), contact2.getEmail());
            }

            public boolean sameId(Contact contact, Contact contact2) {
                return contact.getId() == contact2.getId();
            }
        }).build());
        this.sectionPositions = new HashMap();
        this.showAvatars = true;
        this.context = context;
        this.itemClickListener = onRecycleItemClickListener;
    }

    /**
     * Looks only at the first character: an ASCII letter comes back uppercased, '#' or a digit
     * gives '#', the empty-set sign is kept, and anything else gives char 0. For example "bob@x"
     * gives 'B' and "7up" gives '#'. A zero-length string throws StringIndexOutOfBoundsException
     * from substring.
     */
    public static char getSectionLetter(String str) {
        String substring = str.substring(0, 1);
        if (substring.matches("[a-zA-Z]")) {
            return substring.toUpperCase().charAt(0);
        }
        if (substring.equals("#")) {
            return '#';
        }
        if (substring.equals("\u2205")) {
            return (char) 8709;
        }
        return (substring.charAt(0) <= '9' && substring.charAt(0) >= '0') ? '#' : (char) 0;
    }

    /**
     * Expects a list ordered so that addresses sharing a first character sit together. It records
     * each index where the uppercased first character changes, with digits folded into '#'. For
     * example "alice", "amy", "bob", "3c" gives A→0, B→2, #→3. Because previous starts at -1,
     * index 0 is always recorded.
     */
    private void buildSectionIndex(List list) {
        int previous = -1;
        for (int i = 0; i < list.size(); i++) {
            char letter = ((Contact) list.get(i)).getEmailAddress().toUpperCase().charAt(0);
            if (letter >= '0' && letter <= '9') {
                letter = '#';
            }
            // remember the first position of each section letter
            if (letter != previous) {
                // put overwrites, so a character that appears in two separate runs keeps the start
                // of the later run.
                this.sectionPositions.put(Integer.valueOf(letter), Integer.valueOf(i));
            }
            previous = letter;
        }
    }

    /**
     * Returns the first index recorded for the section character, or -1 when none was recorded.
     * Digit codes 48 to 57 are looked up as 35 ('#'), matching how buildSectionIndex stores them.
     */
    public int getPositionForSection(int section) {
        // digits share the '#' section
        if (section >= 48 && section <= 57) {
            section = 35;
        }
        Map map = this.sectionPositions;
        if (map == null || !map.containsKey(Integer.valueOf(section))) {
            return -1;
        }
        return ((Integer) this.sectionPositions.get(Integer.valueOf(section))).intValue();
    }

    public void bindItem(final ContactViewHolder contactViewHolder, int position) {
        Contact contact = getItem(position);
        int dimension = 0;
        String mail = contact.getEmail();
        String name = contact.getName();
        contactViewHolder.nameView.setText(name);
        contactViewHolder.emailView.setText(mail);
        if (this.showAvatars) {
            Resources resources = this.context.getApplicationContext().getResources();
            // Width and height both come from the same dimension, so the avatar is square.
            int dimensionPixelSize = resources.getDimensionPixelSize(R.dimen.contact_image_normal_size);
            int dimensionPixelSize2 = resources.getDimensionPixelSize(R.dimen.contact_image_normal_size);
            Bitmap avatar = PhotoManager.createAvatarBitmap(name, mail.toLowerCase(), dimensionPixelSize2, dimensionPixelSize);
            if (BitmapUtils.isValid(avatar)) {
                contactViewHolder.avatarView.setImageBitmap(avatar);
            } else {
                // Clearing the image stops a recycled holder from keeping another contact's
                // avatar.
                contactViewHolder.avatarView.setImageDrawable(null);
            }
        } else {
            contactViewHolder.avatarView.setVisibility(View.GONE);
        }
        String emailAddress = contact.getEmailAddress();
        // A row heads its section only when its position matches the index stored for its first
        // character. With the example above, position 2 ("bob") looks up 'B', gets 2, and shows
        // the header; position 1 ("amy") gets 0 and hides it.
        if (position == getPositionForSection(emailAddress.toUpperCase().charAt(0))) {
            contactViewHolder.dividerView.setVisibility(View.VISIBLE);
            // The header text comes from getSectionLetter on the raw address, while the lookup
            // used the uppercased character. The two agree for letters and digits.
            contactViewHolder.headerView.setText(String.valueOf(getSectionLetter(emailAddress)));
            contactViewHolder.headerView.setVisibility(View.VISIBLE);
        } else {
            contactViewHolder.headerView.setVisibility(View.GONE);
            contactViewHolder.dividerView.setVisibility(View.GONE);
        }
        // Every header except the first row's gets a top margin. The first row also loses its
        // divider, overriding the VISIBLE set above.
        if (position != 0) {
            dimension = (int) this.context.getResources().getDimension(R.dimen.contact_name_margintop);
        } else {
            contactViewHolder.dividerView.setVisibility(View.GONE);
        }
        // The margin is reset on every bind because recycled holders keep the params from their
        // last row.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) contactViewHolder.headerView.getLayoutParams();
        layoutParams.setMargins(0, dimension, 0, 0);
        contactViewHolder.headerView.setLayoutParams(layoutParams);
        contactViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time, not captured at bind time, because items may
                // have moved since. It is -1 (NO_POSITION) while the holder is detached from the
                // data.
                int adapterPosition = contactViewHolder.getAdapterPosition();
                if (adapterPosition == -1 || BContactListAdapter.this.itemClickListener == null) {
                    return;
                }
                BContactListAdapter.this.itemClickListener.onItemClick(BContactListAdapter.this.getItem(adapterPosition), view);
            }
        });
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ContactViewHolder(LayoutInflater.from(this.context).inflate(R.layout.contact_list_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((ContactViewHolder) viewHolder, position);
    }

    public void setContacts(List list) {
        // The index is rebuilt synchronously before submitList diffs in the background. It already
        // describes the new list while the old rows may still be on screen.
        buildSectionIndex(list);
        submitList(list);
    }

    public BContactListAdapter(Context context, OnRecycleItemClickListener onRecycleItemClickListener, boolean showAvatars) {
        this(context, onRecycleItemClickListener);
        this.showAvatars = showAvatars;
    }

    /**
     * Looks each child view up once per inflated row.
     */
    static class ContactViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarView;
        View dividerView;
        TextView emailView;
        TextView headerView;
        TextView nameView;

        public ContactViewHolder(View view) {
            super(view);
            this.avatarView = (ImageView) view.findViewById(R.id.contact_list_item_icon);
            this.nameView = (TextView) view.findViewById(R.id.contact_list_item_name);
            this.emailView = (TextView) view.findViewById(R.id.contact_list_item_mail);
            this.headerView = (TextView) view.findViewById(R.id.alphabet_header);
            this.dividerView = view.findViewById(R.id.item_bottom_divider);
            // The row layout's checkbox is always hidden by this adapter.
            view.findViewById(R.id.contact_list_item_cb).setVisibility(View.GONE);
        }
    }
}
