/*
 * A list row for one VIP contact, showing an avatar, a name line, an address line and a removal
 * checkbox. onFinishInflate binds the child views, so every setter and getter here needs inflation
 * to have finished first. setVipName must run before setVipEmailAddress, because the address
 * setter reads the name view's text to choose between the name-plus-address layout and the
 * address-only layout. The checkbox state and the visible texts together build the row's
 * accessibility description.
 */
package com.huawei.email.activity.vip;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.email.R;

public class VipListItem extends RelativeLayout {
    private ImageView mVipPhoto;

    private CheckBox mRemoveButton;

    private TextView mVipName;

    private TextView mVipEmailAddress;

    private TextView mOnlyVipEmailAddress;

    /**
     * Held only so callers can read it back through getVipId; nothing in this row uses it.
     */
    private long mVipId;

    private long mAccountId;

    private View mDividerLine;

    public VipListItem(Context context) {
        super(context);
    }

    public VipListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VipListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadContactAvatar(ImageView photoView, long photoId) {
        ListPhotoManager.getInstance(getContext()).loadThumbnail(
                photoView, photoId, false);
    }

    public void setAccountId(long accountId) {
        this.mAccountId = accountId;
    }

    public void setVipId(long id) {
        this.mVipId = id;
    }

    public void setVipName(String vipName) {
        if (TextUtils.isEmpty(vipName)) {
            mVipName.setText("");
            mVipName.setVisibility(View.GONE);
        } else {
            mVipName.setText(vipName);
            mVipName.setVisibility(View.VISIBLE);
        }
    }

    public void setVipEmailAddress(String vipEmailAddress) {
        // The vipName is "" or null, only show email address.
        if (TextUtils.isEmpty(mVipName.getText())) {
            mVipEmailAddress.setVisibility(View.GONE);
            mOnlyVipEmailAddress.setText(vipEmailAddress);
            mOnlyVipEmailAddress.setVisibility(View.VISIBLE);

            // Use the part of the address before "@" as the name
            String[] tempVipName = vipEmailAddress.split("@");
            if (!TextUtils.isEmpty(tempVipName[0])) {
                mVipName.setText(tempVipName[0].trim());
                mVipName.setVisibility(View.VISIBLE);
            }
        } else {
            mOnlyVipEmailAddress.setVisibility(View.GONE);
            mVipEmailAddress.setText(vipEmailAddress);
            mVipEmailAddress.setVisibility(View.VISIBLE);
        }
    }

    public long getVipId() {
        return mVipId;
    }

    public long getAccountKey() {
        return mAccountId;
    }

    public String getVipName() {
        return mVipName.getText().toString();
    }

    /**
     * Reads back whichever of the two address views the last setVipEmailAddress made visible.
     */
    public String getVipEmailAddress() {
        String address;
        if (mVipEmailAddress.getVisibility() == View.VISIBLE) {
            address = mVipEmailAddress.getText().toString();
        } else {
            address = mOnlyVipEmailAddress.getText().toString();
        }
        return address;
    }

    public void resetViews() {
        mVipPhoto.setClickable(false);
        ListPhotoManager.getInstance(getContext()).removePhoto(mVipPhoto);
    }


    public void showSelectView() {
        mRemoveButton.setVisibility(View.VISIBLE);
    }


    /**
     * INVISIBLE rather than GONE keeps the checkbox's space, so the row's layout does not shift
     * when it is hidden.
     */
    public void hidSelectView() {
        mRemoveButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Rebuilds the descriptions after setting the checkbox, so the spoken text follows the new
     * checked state.
     */
    public void setItemSelected(boolean isChoose) {
        mRemoveButton.setChecked(isChoose);
        setItemContentDescription();
    }

    private void setItemContentDescription() {
        if (mRemoveButton.isChecked()) {
            mRemoveButton.setContentDescription(
                    getResources().getString(R.string.vip_list_item_is_unselected));
        } else {
            mRemoveButton.setContentDescription(
                    getResources().getString(R.string.vip_list_item_is_selected));
        }
        setContentDescription(formatContentDescription());
    }

    /**
     * Joins the name when non-empty, then the address, then the checkbox description only while
     * the checkbox is visible, each followed by a space. A named row in selection mode reads 'Name
     * address <checkbox text>'; with the checkbox hidden it reads 'Name address '.
     */
    private String formatContentDescription() {
        StringBuilder description = new StringBuilder();
        if (!TextUtils.isEmpty(getVipName())) {
            description.append(getVipName()).append(" ");
        }
        // Email address is must
        description.append(getVipEmailAddress()).append(" ");
        if (mRemoveButton.getVisibility() == View.VISIBLE) {
            description.append(mRemoveButton.getContentDescription());
        }
        return description.toString();
    }

    public boolean isItemSelected() {
        return mRemoveButton.isChecked();
    }

    @Override
    protected void onFinishInflate() {
        // Looks up each child by id once after inflation; the photo starts non-clickable, the same
        // state resetViews restores.
        mVipPhoto = (ImageView)findViewById(R.id.vip_photo);
        mVipPhoto.setClickable(false);
        mRemoveButton = (CheckBox)findViewById(R.id.vip_remove_checkbox);
        mVipName = (TextView)findViewById(R.id.vip_name);
        mVipEmailAddress = (TextView)findViewById(R.id.vip_email_address);
        mOnlyVipEmailAddress = (TextView)findViewById(R.id.vip_Only_email_address);
        mDividerLine = findViewById(R.id.divider);
        super.onFinishInflate();
    }

    public void setDivider(boolean isShow) {
        mDividerLine.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }
}
