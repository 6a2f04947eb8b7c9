/*
 * Shows a flattened FolderInfo tree as a list that can be expanded and collapsed. Each row is
 * indented by its depth, coloured by its flag and by whether it is the current mailbox, and given
 * a plus or minus icon depending on whether its first child is already in the list. Outside dialog
 * mode, a tap to the left of the icon's right edge inserts a folder's children directly after it,
 * or removes the deeper rows that follow it. The list passed in is changed in place and backs the
 * adapter, so rows are added and removed there before notifyDataSetChanged.
 */
package com.android.email.activity;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.email.R;

import java.util.ArrayList;

/**
 * Folder list adapter.
 *
 */
class FolderListAdapter extends ArrayAdapter<FolderInfo> {
    /**
     * Pixels of indent per depth level, applied to the icon and also to the touch threshold.
     */
    private static int DEPTH_PADDING = 48;
    private Context mContext;
    private int mViewResourceId;
    /**
     * The same list object given to ArrayAdapter, so expanding and collapsing change what the
     * adapter shows.
     */
    private ArrayList<FolderInfo> adapterFolderList = new ArrayList<FolderInfo>();
    private long currentMailboxID = -1;
    /**
     * Set by a press inside the icon area and cleared on every release, so a tap counts only when
     * both the press and the release fall inside that area.
     */
    private boolean mDownEvent = false;
    private boolean mIsDialog = false;
    ViewHolder holder = null;

    public FolderListAdapter(Context context, int textViewResourceId,
            ArrayList<FolderInfo> folderList, boolean isDialog) {
        super(context, textViewResourceId, folderList);
        adapterFolderList = folderList;
        mViewResourceId = textViewResourceId;
        mContext = context;
        mIsDialog = isDialog;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(mViewResourceId, null);
            holder = new ViewHolder();
            holder.text = (TextView) v.findViewById(R.id.maillist_item_text);
            holder.icon = (ImageView) v.findViewById(R.id.maillist_item_icon);
            holder.llout = (LinearLayout) v.findViewById(R.id.maillist_item_llout);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        if (null != adapterFolderList) {
            String folder_name = adapterFolderList.get(position).folderName;
            // A notOpenFlag of 0 shows grey text, and any other value shows black.
            if (adapterFolderList.get(position).notOpenFlag == 0)
                holder.text.setTextColor(Color.GRAY);
            else
                holder.text.setTextColor(Color.BLACK);
            // Blue for the current mailbox is set after the grey or black choice, so it wins.
            if (currentMailboxID != -1
                    && adapterFolderList.get(position).folderID == currentMailboxID)
                holder.text.setTextColor(Color.BLUE);
            holder.text.setText(folder_name);
            if (adapterFolderList.get(position).childFolderList.size() > 0) {
                holder.icon.setImageResource(R.drawable.senders_plus_icon);
            } else if (adapterFolderList.get(position).childFolderList.size() == 0) {
                holder.icon.setImageResource(R.drawable.white_noti_icon);
            }
            // for long folder name
            holder.text.setSelected(true);
        }
        holder.icon.setPadding(adapterFolderList.get(position).depth * DEPTH_PADDING, 0, 0, 0);
        // The first child being in the list means the folder is expanded, so the plus icon is
        // replaced by the minus icon.
        if ((adapterFolderList.get(position).childFolderList.size() > 0)
                && (adapterFolderList.contains(adapterFolderList.get(position).childFolderList.get(
                        0)))) {
            holder.icon.setImageResource(R.drawable.senders_minus_icon);
        }
        // Rows in dialog mode get no toggle listener and work as plain rows.
        if (!mIsDialog) {
            v.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int x = (int) event.getX();
                    // Threshold is the icon's right edge plus the depth indent. With a depth of 2
                    // it is the icon's x plus its width plus 96.
                    int startX = ((ViewHolder) v.getTag()).icon.getWidth() + (int) ((ViewHolder) v.getTag()).icon.getX()
                            + ((adapterFolderList.get(position).depth) * DEPTH_PADDING);
                    boolean ret = false;
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Returning true for a press in the icon area keeps the gesture on
                            // this listener, so the UP event arrives here.
                            if (x < startX) {
                                mDownEvent = true;
                                ret = true;
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            if (mDownEvent && x < startX) {
                                v.playSoundEffect(SoundEffectConstants.CLICK);
                                clickFolderListIcon(position);
                                ret = true;
                            }
                            mDownEvent = false;
                            break;
                        default:
                            break;
                    }
                    return ret;
                }
            });
        }
        return v;
    }

    @Override
    public int getCount() {
        return adapterFolderList.size();
    }

    /**
     * Clears the destination list and copies every element of the source into it, in order.
     */
    public void update(ArrayList<FolderInfo> srcFolderList, ArrayList<FolderInfo> destFolderList) {
        destFolderList.clear();
        for (FolderInfo aFolderInfo : srcFolderList) {
            destFolderList.add(aFolderInfo);
        }
    }

    private void clickFolderListIcon(final int position) {
        if (adapterFolderList.get(position).childFolderList.size() > 0) {
            // The first child missing from the list means the folder is collapsed, so all its
            // direct children are inserted in order at position + 1, position + 2 and so on.
            if (!adapterFolderList.contains(adapterFolderList.get(position).childFolderList.get(0))) {
                for (int i = 0; i < adapterFolderList.get(position).childFolderList.size(); i++) {
                    adapterFolderList.add(position + 1 + i, adapterFolderList.get(position).childFolderList.get(i));
                }
                notifyDataSetChanged();
            } else {
                // Collapsing walks forward from the next row, stopping at the first root or the
                // first row at the clicked folder's depth. Only rows deeper than the clicked one
                // are collected. For example, with the clicked row at depth 1 followed by rows at
                // depths 2, 3 and 1, the first two are removed.
                ArrayList<FolderInfo> removeFolderList = new ArrayList<FolderInfo>();
                int i = position + 1;
                while (i < adapterFolderList.size()) {
                    if (adapterFolderList.get(i).parentFolderId == -1
                            || adapterFolderList.get(position).depth == adapterFolderList.get(i).depth) {
                        break;
                    }
                    if (adapterFolderList.get(position).depth < adapterFolderList.get(i).depth) {
                        removeFolderList.add(adapterFolderList.get(i));
                    }
                    i++;
                }
                // Rows are collected first and removed afterwards, so indices stay valid during
                // the walk.
                adapterFolderList.removeAll(removeFolderList);
                notifyDataSetChanged();
            }
        }
    }

    class ViewHolder {
        TextView text;
        ImageView icon;
        LinearLayout llout;
    }
    public void setCurrentMailboxId(long mailboxId) {
        currentMailboxID = mailboxId;
    }

}
