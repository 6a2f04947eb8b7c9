package com.android.email.activity.messagelist;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.email.R;
import com.android.email.util.EmailFeature;
import com.android.emailcommon.utility.Log;

import java.util.ArrayList;

/**
 * Adapter for the row of priority senders. Besides the senders themselves, the list may start with
 * an "All" entry (mId -1) and end with an "add" entry (mId -2). getView, isEnabled and
 * getAddPrioritySenderPosition tell these entries apart by mId.
 */
public class PrioritySenderAdapter extends BaseAdapter {

    static private final int[] PRIORITY_THUMNAIL_RES = {
            R.drawable.email_priority_thumnail_01,
            R.drawable.email_priority_thumnail_02,
            R.drawable.email_priority_thumnail_03
    };

    private static class PriorityItem {
        public View priorityItem;
        public ImageView priorityThumnail;
        public TextView priorityBadge;
        public ImageView priorityDelete;
        public TextView priorityName;
        public ImageView prioritySelected;
        public View lastPadding;
    }

    private final LayoutInflater mInflater;
    /**
     * This array runs parallel to PRIORITY_THUMNAIL_RES. A slot stays null if loading its drawable
     * ran out of memory.
     */
    private final Drawable[] PRIORITY_THUMNAIL_DRAWABLE;
    private Context mContext = null;
    private String mSelectedVIPAddress = null;
    private boolean mShowSettingItem = true;
    private boolean mEditMode = false;
    private ArrayList<String> mDeletedList = new ArrayList<String>();
    private PrioritySenderManager.OnPriorityListener mOnPriorityListener;
    private ArrayList<VIPData> mVIPList = null;

    public PrioritySenderAdapter(Context Context, ArrayList<VIPData> vipData, PrioritySenderManager.OnPriorityListener OnPriorityListener) {
        super();
        mContext = Context;
        mInflater = (LayoutInflater) Context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // This must run after mContext is assigned, because makeDefaultVIP reads mContext.
        makeDefaultVIP(vipData);
        mOnPriorityListener = OnPriorityListener;
        PRIORITY_THUMNAIL_DRAWABLE = new Drawable[PRIORITY_THUMNAIL_RES.length];
        for (int i = 0; i < PRIORITY_THUMNAIL_RES.length; i++) {
            try {
                PRIORITY_THUMNAIL_DRAWABLE[i] = Context.getResources().getDrawable(PRIORITY_THUMNAIL_RES[i]);
            } catch (OutOfMemoryError oe) {
                Log.d("PrioritySenderAdapter:init", "OutOfMemoryError");
                oe.printStackTrace();
            }
        }
    }

    /**
     * Builds mVIPList. With 3 senders it is [All, s1, s2, s3, Add] (5 items). With 1 sender it is
     * [s1, Add]. With null or empty input it is just [Add]. With 25 or more senders it is [All,
     * s1..sN] and has no Add entry.
     */
    private void makeDefaultVIP(ArrayList<VIPData> vipData) {
        mVIPList = new ArrayList<VIPData>();
        if (vipData != null && vipData.size() > 0) {
            // The "All" entry is added only when there are at least two senders.
            if (vipData.size() > 1) {
                VIPData vipAll = new VIPData();
                vipAll.mName = mContext.getString(R.string.account_setup_options_mail_window_all);
                vipAll.mAddress = "AllVIP";
                vipAll.mId = -1;
                Drawable drawable = mContext.getDrawable(R.drawable.ripple_circle);
                Drawable thumnail = mContext.getResources().getDrawable(R.drawable.email_priority_thumnail_group);
                LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] {thumnail, drawable});
                vipAll.mImage = layerDrawable;
                mVIPList.add(vipAll);
            }
            mShowSettingItem = true;
            mVIPList.addAll(vipData);

            // At 25 or more senders the add entry is left out.
            if (vipData.size() >= 25)
                mShowSettingItem = false;
        }

        if (mShowSettingItem) {
            VIPData vipPlus = new VIPData();
            vipPlus.mId = -2;
            vipPlus.mAddress = "AddVIP";
            vipPlus.mName = "";
            Drawable drawable = mContext.getDrawable(R.drawable.ripple_circle);
            Drawable thumnail = mContext.getResources().getDrawable(R.drawable.selector_priority_add);
            LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] {thumnail, drawable});
            vipPlus.mImage = layerDrawable;
            mVIPList.add(vipPlus);
        }
    }

    /**
     * Caches the child views in the tag so a recycled view can be rebound without looking them up
     * again.
     */
    private View newView(ViewGroup parent) {
        View view = mInflater.inflate(R.layout.priority_sender_item, parent, false);
        PriorityItem priorityItem = new PriorityItem();
        priorityItem.priorityItem = view.findViewById(R.id.priority_image);
        priorityItem.priorityThumnail = (ImageView) view.findViewById(R.id.priority_thumnail);
        priorityItem.priorityBadge = (TextView) view.findViewById(R.id.priority_badge);
        priorityItem.priorityDelete = (ImageView) view.findViewById(R.id.priority_delete);
        // The delete icon does not take clicks, so taps on it fall through to the item.
        priorityItem.priorityDelete.setClickable(false);
        priorityItem.priorityName = (TextView) view.findViewById(R.id.priority_name);
        priorityItem.prioritySelected = (ImageView) view.findViewById(R.id.priority_selected);
        priorityItem.lastPadding = view.findViewById(R.id.priority_lastpadding);
        view.setTag(priorityItem);
        return view;
    }

    @Override
    public int getCount() {
        return mVIPList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = newView(parent);
        }
        PriorityItem priorityItem = (PriorityItem) view.getTag();
        // A recycled view may have been hidden by the add entry in edit mode, so visibility is
        // reset on every bind.
        view.setVisibility(View.VISIBLE);
        priorityItem.priorityThumnail.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

        if (EmailFeature.IsAmoledDisplay()) {
            priorityItem.priorityBadge.setTextColor(
                    mContext.getResources().getColor(R.color.priority_sender_white_text_color));
        } else {
            priorityItem.priorityBadge.setTextColor(
                    mContext.getResources().getColor(R.color.priority_sender_white_text_color_tft));
        }

        // mId -1 is the "All" entry, mId -2 is the add entry, and any other value is a sender.
        VIPData vipData = mVIPList.get(position);
        if (vipData.mId == -1) {
            priorityItem.priorityDelete.setVisibility(View.INVISIBLE);
            priorityItem.priorityName.setVisibility(View.VISIBLE);

            if (mEditMode) {
                priorityItem.priorityThumnail
                        .setBackground(mContext.getResources().getDrawable(R.drawable.email_priority_thumnail_group_dim));
                priorityItem.priorityName
                        .setTextColor(mContext.getResources().getColor(R.color.priority_sender_white_text_diabled_color));

            } else {
                priorityItem.priorityThumnail.setBackground(vipData.mImage);
                if (EmailFeature.IsAmoledDisplay()) {
                    priorityItem.priorityName
                            .setTextColor(mContext.getResources().getColor(R.color.priority_sender_white_text_color));
                } else {
                    priorityItem.priorityName
                            .setTextColor(mContext.getResources().getColor(R.color.priority_sender_white_text_color_tft));
                }
            }
            // The "All" badge shows the sum over every list entry. For example, unread counts of 2
            // and 5 show 7.
            int sumOfUnreadCount = 0;
            for (VIPData vip : mVIPList) {
                sumOfUnreadCount += vip.mUnreadCount;
            }

            if (sumOfUnreadCount > 0 && !mEditMode) {
                String unreadCount = String.format("%d", sumOfUnreadCount);
                priorityItem.priorityBadge.setText(unreadCount);
                priorityItem.priorityBadge.setVisibility(View.VISIBLE);
                priorityItem.priorityThumnail.setContentDescription(vipData.mName + "," + unreadCount);
            } else {
                priorityItem.priorityBadge.setVisibility(View.INVISIBLE);
                priorityItem.priorityThumnail.setContentDescription(vipData.mName);
            }
            priorityItem.priorityName.setText(vipData.mName);

            // "All" is selected when nothing specific is selected
            if (mEditMode || (mSelectedVIPAddress != null && !mSelectedVIPAddress.equals("") &&
                    !vipData.mAddress.equals(mSelectedVIPAddress))) {
                priorityItem.prioritySelected.setVisibility(View.INVISIBLE);
            } else {
                priorityItem.prioritySelected.setVisibility(View.VISIBLE);
                // Moves accessibility focus to the selected thumbnail.
                priorityItem.priorityThumnail.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
            }
        } else if (vipData.mId == -2) {
            if (mEditMode) {
                // In edit mode the add entry is hidden, but getCount still counts it.
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
                priorityItem.priorityDelete.setVisibility(View.INVISIBLE);
                priorityItem.priorityBadge.setVisibility(View.INVISIBLE);
                priorityItem.priorityName.setVisibility(View.INVISIBLE);
                priorityItem.priorityThumnail.setBackground(vipData.mImage);
                priorityItem.priorityThumnail.setContentDescription(
                        mContext.getResources().getString(R.string.add_priority_senders_title));
                priorityItem.priorityThumnail.setTooltipText(priorityItem.priorityThumnail.getContentDescription()); // Samsung hover pop-up type 1: the description as tooltip
                priorityItem.prioritySelected.setVisibility(View.INVISIBLE);

                if (EmailFeature.IsAmoledDisplay()) {
                    priorityItem.priorityName
                            .setTextColor(mContext.getResources().getColor(R.color.priority_sender_white_text_color));
                } else {
                    priorityItem.priorityName
                            .setTextColor(mContext.getResources().getColor(R.color.priority_sender_white_text_color_tft));
                }

                if (mEditMode) {
                    priorityItem.priorityName
                            .setTextColor(mContext.getResources().getColor(R.color.priority_sender_white_text_diabled_color));
                } else {
                    if (EmailFeature.IsAmoledDisplay()) {
                        priorityItem.priorityName
                                .setTextColor(mContext.getResources().getColor(R.color.priority_sender_white_text_color));
                    } else {
                        priorityItem.priorityName
                                .setTextColor(mContext.getResources().getColor(R.color.priority_sender_white_text_color_tft));
                    }
                }

                if (mEditMode) {
                    priorityItem.priorityName
                            .setTextColor(mContext.getResources().getColor(R.color.priority_sender_white_text_diabled_color));
                } else {
                    if (EmailFeature.IsAmoledDisplay()) {
                        priorityItem.priorityName
                                .setTextColor(mContext.getResources().getColor(R.color.priority_sender_white_text_color));
                    } else {
                        priorityItem.priorityName
                                .setTextColor(mContext.getResources().getColor(R.color.priority_sender_white_text_color_tft));
                    }
                }
            }
        } else {
            if (mEditMode) {
                priorityItem.priorityBadge.setVisibility(View.INVISIBLE);
                priorityItem.priorityDelete.setVisibility(View.VISIBLE);
            } else {
                priorityItem.priorityDelete.setVisibility(View.INVISIBLE);

                if (vipData.mUnreadCount > 0) {
                    String unreadCount = String.format("%d", vipData.mUnreadCount);
                    priorityItem.priorityBadge.setText(unreadCount);
                    priorityItem.priorityBadge.setVisibility(View.VISIBLE);
                    priorityItem.priorityThumnail.setContentDescription(vipData.mName + "," + vipData.mUnreadCount);
                } else {
                    priorityItem.priorityBadge.setVisibility(View.GONE);
                    priorityItem.priorityThumnail.setContentDescription(vipData.mName);
                }
            }
            // This is reset on every bind because the view may have been recycled from the add
            // entry, which sets 1.
            priorityItem.priorityThumnail.setTooltipText(null); // Samsung hover pop-up type 0: none
            priorityItem.priorityName.setVisibility(View.VISIBLE);
            if (vipData.mImage == null) {
                Drawable drawable = mContext.getDrawable(R.drawable.ripple_circle);
                // The fallback thumbnail is picked by mId modulo the array length. For example,
                // mId 7 gives 7 % 3 = 1, the second drawable. The cast applies before the modulo.
                Drawable thumnail = PRIORITY_THUMNAIL_DRAWABLE[(int)mVIPList.get(position).mId % PRIORITY_THUMNAIL_DRAWABLE.length];
                LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] {thumnail, drawable});
                priorityItem.priorityThumnail.setBackground(layerDrawable);
            } else {
                priorityItem.priorityThumnail.setBackground(vipData.mImage);
            }
            priorityItem.priorityName.setText(vipData.mName);

            if (EmailFeature.IsAmoledDisplay()) {
                priorityItem.priorityName.setTextColor(mContext.getResources()
                        .getColor(R.color.priority_sender_white_text_color));
            } else {
                priorityItem.priorityName.setTextColor(mContext.getResources()
                        .getColor(R.color.priority_sender_white_text_color_tft));
            }

            // The selection marker shows only for an exact address match outside edit mode. An
            // empty address is never marked.
            if (mEditMode || TextUtils.isEmpty(vipData.mAddress) ||
                    !vipData.mAddress.equals(mSelectedVIPAddress)) {
                priorityItem.prioritySelected.setVisibility(View.INVISIBLE);
            } else {
                priorityItem.prioritySelected.setVisibility(View.VISIBLE);
                priorityItem.priorityThumnail.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
            }
        }

        // The background is set in both branches so a recycled view does not keep the wrong one.
        if (vipData.mId == -2 || vipData.mId == -1) {
            priorityItem.priorityItem.setBackground(null);
        } else
            priorityItem.priorityItem.setBackground(mContext.getResources()
                    .getDrawable(R.drawable.priority_sender_add_thumbnail_bg));

        // Only the last item shows the trailing spacer. INVISIBLE keeps its space, while GONE
        // removes it.
        if (getCount() - 1 == position) {
            priorityItem.lastPadding.setVisibility(View.INVISIBLE);
        } else {
            priorityItem.lastPadding.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Removes a sender, records its address for getDeletedList, then notifies the listener before
     * refreshing the views.
     */
    public void removeItem(VIPData data) {
        final VIPData mData = data;
        if (mDeletedList == null || mData == null || mVIPList == null)
            return;

        mVIPList.remove(mData);
        // Drops "All" once fewer than two senders remain. For example, [All, s1, s2, Add] minus s1
        // leaves 3 items, which become [s2, Add].
        if (mVIPList.size() == 3 && mVIPList.get(0).mId == -1) {
            mVIPList.remove(0);
        }

        mDeletedList.add(mData.mAddress);
        mOnPriorityListener.onChange();
        notifyDataSetChanged();
    }

    /**
     * This only sets the flag and does not refresh views. Callers must trigger a redraw
     * themselves.
     */
    public void setEditMode(boolean editmode) {
        mEditMode = editmode;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        // In edit mode the "All" and add entries cannot be selected.
        if (mEditMode) {
            if (mVIPList.get(position).mId == -1)
                return false;
            else if (mVIPList.get(position).mId == -2)
                return false;
        }
        return true;
    }

    /**
     * destPositon is an index into the list after the removal. For example, [A,B,C,D] with (1,3)
     * gives [A,C,D,B].
     */
    public void changeOrder(int startPosition, int destPositon) {
        VIPData vipData = mVIPList.get(startPosition);
        mVIPList.remove(startPosition);
        mVIPList.add(destPositon, vipData);
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return mVIPList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item id is mId, so the "All" entry reports -1 and the add entry -2.
        return mVIPList.get(position).mId;
    }

    public String getSelectedAddress() {
        return mSelectedVIPAddress;
    }

    public void setSelectedAddress(String address) {
        mSelectedVIPAddress = address;
    }

    /**
     * getView and the click handlers read mContext, so no views should be bound after this call.
     */
    public void release() {
        mContext = null;
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<String> getDeletedList() {
        return mDeletedList;
    }

    /**
     * Scans from the end because the add entry is always last when present. Returns -1 when there
     * is none, as with 25 or more senders.
     */
    public int getAddPrioritySenderPosition() {
        int curPos= -1;
        for (int i = mVIPList.size() - 1 ; i >= 0 ; i--) {
            if (getItemId(i) == -2) {
                curPos = i;
                return curPos;
            }
        }
        return curPos;
    }
}
