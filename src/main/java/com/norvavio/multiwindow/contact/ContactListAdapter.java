/*
 * Feeds ContactContent rows to a list view, showing name, address, an optional photo, and an
 * alphabet header above the first contact of each initial letter. setContacts copies the rows and
 * maps each upper-cased first pinyin character to the position where its run starts. bindView
 * compares each row's position to that map to decide whether the header and divider show. Each
 * row's delete area asks for confirmation in a dialog, then reports the contact's email to the
 * registered OnDeleteContactListener.
 */
package com.norvavio.multiwindow.contact;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.email.R;
import com.velberia.email.provider.ContactContent;
import com.velberia.mail.photomanager.PhotoManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import miuix.appcompat.app.WpsAlertDialog;

import bitmap.BitmapUtils;

public class ContactListAdapter extends BaseAdapter {
    /**
     * The adapter owns this copy of the rows; setContacts replaces its contents and does not keep
     * the caller's list.
     */
    private ArrayList contacts = new ArrayList(20);
    /**
     * Keys are char codes boxed as Integer; values are the first position of each run of equal
     * initials.
     */
    private Map letterPositions = new HashMap();
    private boolean showPhotos = true;
    private LayoutInflater inflater;
    Context context;
    private ContactListAdapter.OnDeleteContactListener deleteListener;

    public ContactListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public ContactListAdapter(Context context, boolean showPhotos) {
        this(context);
        this.showPhotos = showPhotos;
    }

    /**
     * Without a registered listener, a confirmed delete does nothing.
     */
    final void notifyDelete(String id) {
        if (this.deleteListener != null) {
            this.deleteListener.onDelete(id);
        }

    }

    /**
     * Maps the first pinyin character to the header shown. A Latin letter becomes its upper case,
     * "#" and the empty-set sign keep their own character, and anything else gives char 0. For
     * example, pinyin "zhang" gives 'Z'. The pinyin must be non-null and non-empty, or substring
     * throws.
     */
    public static char getAlphabetHeader(ContactContent contactContent) {
        char header = 0;
        String pinyin = contactContent.getPinyin();
        String letter = pinyin.substring(0, 1);
        if (letter.matches("[a-zA-Z]")) {
            header = letter.toUpperCase().charAt(0);
            return header;
        } else {
            if (letter.equals("#")) {
                // 35 and 8709 are the code points of "#" and U+2205, so these two letters map to
                // themselves.
                header = 35;
            }

            if (letter.equals("\u2205")) {
                header = 8709;
            }

            return header;
        }
    }

    /**
     * Records the first row of each run of consecutive contacts sharing an upper-cased pinyin
     * initial. Contacts with empty pinyin are skipped and do not break a run. If a letter
     * reappears after another, the later run overwrites the earlier position; for example,
     * initials A, A, B, A give A→3 and B→2. Only a list sorted by pinyin gives one run per letter.
     */
    private void buildLetterIndex(List contacts) {
        if (contacts == null) {
            return;
        }
        letterPositions.clear();
        int character = -1;
        for (int i = 0; i < contacts.size(); ++i) {
            ContactContent contact = (ContactContent) contacts.get(i);
            String pinyin = contact.getPinyin();
            if (TextUtils.isEmpty(pinyin)) {
                continue;
            }

            int letter = pinyin.toUpperCase().charAt(0);
            if (letter != character) {
                letterPositions.put(letter, i);
            }
            character = letter;
        }
    }

    /**
     * Rows are recycled, so each bind sets the visibility of the flag, the header and the divider
     * again.
     */
    protected void bindView(final HolderView holder, final ContactContent content, int position) {
        String name = content.getName();
        String mail = content.getEmail();
        holder.nameView.setText(name);
        holder.mailView.setText(mail);
        if ("PB".equals(content.getMyEmail())) {
            holder.fromAccountFlag.setVisibility(View.VISIBLE);
        } else {
            holder.fromAccountFlag.setVisibility(View.GONE);
        }
        holder.checkBox.setVisibility(View.GONE);
        if (this.showPhotos) {
            Resources r = context.getResources();
            int width = r.getDimensionPixelSize(R.dimen.contact_image_normal_size);
            int height = r.getDimensionPixelSize(R.dimen.contact_image_normal_size);
            // The photo lookup uses the lower-cased address. When the bitmap is missing or not
            // valid, the icon is cleared so a recycled row shows no stale photo.
            Bitmap contactImage = PhotoManager.getIconFromContact(context, name, null, mail.toLowerCase(), width, height);
            if (BitmapUtils.isValid(contactImage)) {
                holder.icon.setImageBitmap(contactImage);
            } else {
                holder.icon.setImageDrawable(null);
            }
        } else {
            holder.icon.setVisibility(View.GONE);
        }
        int currentPosition = position;
        // Rows without pinyin look up -1, which is never a key, so they get no header. For
        // example, if the B run starts at 2, only row 2 shows the B header and divider.
        int alphaPosition = getPositionForLetter(TextUtils.isEmpty(content.getPinyin()) ? -1 : content.getPinyin().toUpperCase().charAt(0));
        if (currentPosition == alphaPosition) {
            holder.bottomDivider.setVisibility(View.VISIBLE);
            holder.alphabetHeader.setText(String.valueOf(getAlphabetHeader(content)));
            holder.alphabetHeader.setVisibility(View.VISIBLE);
        } else {
            holder.alphabetHeader.setVisibility(View.GONE);
            holder.bottomDivider.setVisibility(View.GONE);
        }
        int mTop = (int) context.getResources().getDimension(R.dimen.contact_name_margintop);
        // The first row never shows the divider, and its header gets no top margin, whatever the
        // letter check decided.
        if (position == 0) {
            holder.bottomDivider.setVisibility(View.GONE);
            mTop = 0;
        }
        ConstraintLayout.LayoutParams param = (ConstraintLayout.LayoutParams) holder.alphabetHeader.getLayoutParams();
        // The margin is set on every bind, because a recycled row still has the previous row's
        // layout params.
        param.setMargins(0, mTop, 0, 0);
        holder.alphabetHeader.setLayoutParams(param);
        holder.deleteContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks while the delete area is not visible are ignored.
                if (holder.deleteContainer.getVisibility() != View.VISIBLE) {
                    return;
                }
                WpsAlertDialog.Builder builder = new WpsAlertDialog.Builder(context);
                builder.setMessage(context.getResources().getString(R.string.delete_contact_content));
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The contact captured at this bind is the one reported, even if the row
                        // has been recycled since the dialog opened.
                        notifyDelete(content.getEmail());
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });
    }

    /**
     * The list must be non-null for addAll. The index is rebuilt from the copy, but nothing here
     * notifies the adapter's observers.
     */
    public void setContacts(List contacts) {
        this.contacts.clear();
        this.contacts.addAll(contacts);
        this.buildLetterIndex(this.contacts);
    }

    @Override
    public ContactContent getItem(int position) {
        return (ContactContent) this.contacts.get(position);
    }

    /**
     * Returns -1 when no run starts with the given character.
     */
    public int getPositionForLetter(int c) {
        if (this.letterPositions != null && this.letterPositions.containsKey(c)) {
            int position = (Integer) this.letterPositions.get(c);
            return position;
        } else {
            return -1;
        }
    }

    @Override
    public int getCount() {
        return this.contacts.size();
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id names a different contact after setContacts reorders
        // the rows.
        return (long) position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final HolderView holder;
        // A new row is inflated and its views are looked up once. The holder goes into both the
        // row's tag and the swipeable content's tag.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.contact_list_item, (ViewGroup) null);
            holder = new HolderView();
            convertView.setTag(holder);
            holder.checkBox = (ImageView) convertView.findViewById(R.id.contact_list_item_cb);
            holder.icon = (ImageView) convertView.findViewById(R.id.contact_list_item_icon);
            holder.fromAccountFlag = (ImageView) convertView.findViewById(R.id.from_account_flag);
            holder.nameView = (TextView) convertView.findViewById(R.id.contact_list_item_name);
            holder.mailView = (TextView) convertView.findViewById(R.id.contact_list_item_mail);
            holder.alphabetHeader = (TextView) convertView.findViewById(R.id.alphabet_header);
            holder.swipeableContent = (FrameLayout) convertView.findViewById(R.id.swipeable_content);
            holder.contactContainer = (FrameLayout) convertView.findViewById(R.id.contact_container);
            holder.deleteView = (ImageView) convertView.findViewById(R.id.contact_delete);
            holder.deleteContainer = (LinearLayout) convertView.findViewById(R.id.delete_container);
            holder.bottomDivider = convertView.findViewById(R.id.item_bottom_divider);
            holder.swipeableContent.setTag(holder);
            holder.itemView = convertView;
        } else {
            holder = (HolderView) convertView.getTag();
        }
        ContactContent content = (ContactContent) this.contacts.get(position);
        this.bindView(holder, content, position);
        return convertView;
    }

    public void setOnDeleteContactListener(OnDeleteContactListener listener) {
        this.deleteListener = listener;
    }

    public interface OnDeleteContactListener {
        void onDelete(String email);
    }

    /** The views of one row, kept in its tag (and its swipeable content's). */
    static class HolderView {
        ImageView checkBox;
        ImageView icon;
        ImageView fromAccountFlag;
        TextView nameView;
        TextView mailView;
        TextView alphabetHeader;
        FrameLayout swipeableContent;
        FrameLayout contactContainer;
        ImageView deleteView;
        LinearLayout deleteContainer;
        View bottomDivider;
        View itemView;
    }
}
