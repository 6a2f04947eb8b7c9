/*
 * Binds a cursor of one account's VIP contacts, loaded by VipCursorLoader, to rows that show an
 * avatar, a name, an address and an animated check box. Each row reads the address and display
 * name from columns 1 and 2 of the loader's projection, tags the row view with the address and
 * opens the contact when the avatar is tapped. The avatar comes from the AvatarLoader when one is
 * set and returns a drawable; otherwise it comes from the ContactAvatarManager. While the check
 * box animates, the end margin of the right-hand block grows with it.
 */
package com.android.email.activity;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.email.AvatarLoader;
import com.android.email.ContactAvatarManager;
import com.android.email.MzUtility;
import com.android.email.R;
import androidx.loader.content.CursorLoader;
import com.android.email.view.CircleImageView;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.provider.MailContact;
import com.meizu.common.widget.AnimCheckBox;

import flyme.support.v7.widget.MzCursorAdapter;

public class VipListAdapter extends MzCursorAdapter<VipListAdapter.ViewHolder>{
    private LayoutInflater inflater;
    private ContactAvatarManager contactAvatarManager;
    private AvatarLoader avatarLoader;
    private Context context;

    /**
     * Avatar size in pixels requested from AvatarLoader for each row.
     */
    public int avatarWidth;
    public int avatarHeight;

    private final int itemPaddingSide;
    private final int itemMarginRight;

    public VipListAdapter(Context context, Cursor c) {
        super(context, c, 0);
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        avatarWidth = context.getResources()
                .getDimensionPixelSize(R.dimen.message_list_avator_width);
        avatarHeight = context.getResources()
                .getDimensionPixelSize(R.dimen.message_list_avator_height);
        itemPaddingSide = context.getResources()
                .getDimensionPixelSize(R.dimen.mz_preference_item_padding_side);
        itemMarginRight = context.getResources()
                .getDimensionPixelSize(R.dimen.message_list_item_margin_right);
    }

    /**
     * Returns column 1, the address, for the row at position, or null when the adapter gives no
     * cursor there.
     */
    public String getAddress(int position){
        Cursor cursor = (Cursor)getItem(position);
        return cursor != null ? cursor.getString(1) : null;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, Cursor cursor) {
        String address = cursor.getString(1);
        String name = cursor.getString(2);
        holder.photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Address address1 = new Address(address, name);
                MzUtility.openContactAsync(address1, context, context.getString(R.string.vip_detail_activity_title));
            }
        });
        // Each animation frame sets the end margin to (side padding + check box width) scaled by
        // the progress v, plus the fixed right margin. Example: padding 16, width 48, margin 8 and
        // v 0.5 give (16 + 48) * 0.5 = 32, plus 8, which is 40 px. At v 0 only the 8 remains.
        holder.checkBox.setUpdateListener(new AnimCheckBox.UpdateListener() {
            @Override
            public void getUpdateTransition(float v) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)holder.rightLayout.getLayoutParams();
                if(layoutParams != null){
                    layoutParams.setMarginEnd(((int)((itemPaddingSide + holder.checkBox.getWidth()) * v)) + itemMarginRight);
                    holder.rightLayout.setLayoutParams(layoutParams);
                }

            }
        });
        holder.nameView.setText(name);
        holder.addressView.setText(address);
        holder.itemView.setTag(address);
        // The fallback avatar is built from the name alone, so contactAvatarManager must be set
        // whenever the AvatarLoader is absent or returns null.
        Drawable avatar = null;
        if(avatarLoader != null) {
            avatar = avatarLoader.getAvatar(address, name, avatarWidth, avatarHeight);
        }
        if(avatar != null){
            holder.photoView.setImageDrawable(avatar);
        }else {
            avatar = contactAvatarManager.getAvatar(name);
            holder.photoView.setImageDrawable(avatar);
        }
    }

    public static class VipCursorLoader extends CursorLoader {
        /**
         * The column order fixes the indexes the adapter reads: 1 is address and 2 is displayName.
         */
        public static final String[] projection = {"_id", "address", "displayName"};
        public VipCursorLoader(Context context, long accountId) {
            // Selects the account's contacts whose flagVip is 1, ordered by pinYin.
            super(context, MailContact.contentUri, projection,
                    "accountKey =? AND flagVip =1 ", new String[]{Long.toString(accountId)}, "pinYin");
            context.getApplicationContext();
        }

        @Override
        public Cursor loadInBackground() {
            return super.loadInBackground();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.vip_multiseletion_item, parent, false);
        return new ViewHolder(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{

        public final CircleImageView photoView;
        public final TextView nameView;
        public final TextView addressView;
        public final LinearLayout rightLayout;
        public final AnimCheckBox checkBox;

        public ViewHolder(View view){
            super(view);
            this.photoView = (CircleImageView) view.findViewById(R.id.photo);
            this.nameView = (TextView) view.findViewById(R.id.name);
            this.addressView = (TextView) view.findViewById(R.id.address);
            this.rightLayout = (LinearLayout) view.findViewById(R.id.right_layout);
            // The check box is found by the platform checkbox id, so the row layout must declare
            // it with android.R.id.checkbox.
            this.checkBox = (AnimCheckBox) view.findViewById(android.R.id.checkbox);
        }
    }

    public void setContactAvatarManager(ContactAvatarManager contactAvatarManager) {
        this.contactAvatarManager = contactAvatarManager;
    }

    public void setAvatarLoader(AvatarLoader avatarLoader) {
        this.avatarLoader = avatarLoader;
    }
}
