/*
 * An ArrayAdapter that draws IconListItem entries, each with a title, a bitmap and a command, into
 * rows inflated from the layout id passed at construction. Each row keeps a ViewHolder in its tag,
 * so recycled rows skip the view lookups. The dialog's click handler reads the command back
 * through getItem and getCommand.
 */
package com.huawei.email.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.email.utils.Utils;

import java.util.List;

public class AttachmentTypeSelectorAdapter extends ArrayAdapter<AttachmentTypeSelectorAdapter.IconListItem> {

    protected static class IconListItem {
        private final Bitmap mItemBitmapResource;
        private final String mTitle;
        /**
         * The value handed to AddAttachmentCallback.doActionByCommand when this item is tapped.
         */
        private int mCommand;

        public IconListItem(String appName, Bitmap appIcon, int command) {
            mItemBitmapResource = appIcon;
            mTitle = appName;
            mCommand = command;
        }

        public int getCommand() {
            return mCommand;
        }
    }

    /**
     * Looks up each child view the first time it is requested and caches it for later calls.
     */
    public static class ViewHolder {
        private TextView mTextView;
        private ImageView mImageView;
        private View mView;

        public ViewHolder(View view) {
            mView = view;
        }

        public TextView getTextView() {
            if (mTextView == null) {
                mTextView = (TextView) mView.findViewById(R.id.replenishment_name);
            }
            return mTextView;
        }

        public ImageView getImageView() {
            if (mImageView == null) {
                mImageView = (ImageView) mView.findViewById(R.id.replenishment_icon);
            }
            return mImageView;
        }
    }

    /**
     * The id passed to super as textViewResourceId is also the layout that getView inflates.
     * Because getView is overridden, ArrayAdapter never binds its text itself.
     */
    private int mResource;
    private LayoutInflater mInflater;
    /**
     * Replaced on every getView call, so it only holds the holder of the row bound most recently.
     */
    private ViewHolder mViewHolder;

    private void setResource(int mLayoutResourceId) {
        mResource = mLayoutResourceId;
    }

    public AttachmentTypeSelectorAdapter(Context context, int textViewResourceId,
                                         List<IconListItem> attachSelectItems) {
        super(context, textViewResourceId, attachSelectItems);
        setResource(textViewResourceId);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            // Takes layout params from the parent without attaching the view; the AdapterView
            // attaches the row itself.
            view = mInflater.inflate(mResource, parent, false);
            mViewHolder = new ViewHolder(view);
            view.setTag(mViewHolder);
        } else {
            view = convertView;
            mViewHolder = (ViewHolder) view.getTag();
        }

        IconListItem iconListItem = getItem(position);
        TextView text = mViewHolder.getTextView();
        ImageView image = mViewHolder.getImageView();
        // If a view id is missing from the layout or the item is null, that part of the row is not
        // changed.
        if (text != null && iconListItem != null) {
            text.setText(iconListItem.mTitle);
        }
        if (image != null && iconListItem != null) {
            image.setImageBitmap(iconListItem.mItemBitmapResource);
        }

        // When not displayed on self, each row gets a background without a focused state.
        if (!Utils.isDisplayOnSelf(getContext())) {
            view.setBackgroundDrawable(getContext().getDrawable(R.drawable.activatable_item_background_no_focused));
        }
        return view;
    }
}
