/*
 * Keeps an editable list of up to 30 filter addresses and shows one inflated row per address, with
 * a contact badge, a name and a remove button. Adding checks for duplicates and the limit, records
 * the address, then builds the row. Building looks the address up in the contacts provider for a
 * display name and photo, falling back to one of five caller-id images chosen by row position.
 * Each row view is tagged with its address and its remove button with the row, so a click maps
 * back to the list entry. The owner activity must be set as Callback first, since every row build
 * and every removal notifies it.
 */
package com.android.email.activity.setup;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.QuickContactBadge;
import android.widget.TextView;
import android.widget.Toast;

import com.android.email.R;
import com.android.email.activity.ActivityResourceInterface;
import com.android.emailcommon.utility.Log;

import java.util.ArrayList;

public class FilterAddressesItemView extends LinearLayout implements View.OnClickListener {

    /**
     * Pairs an address with its row view only while that row is being built or refreshed;
     * instances are not kept.
     */
    public static class FilterAddressItem {
        String mAddress;
        View mView;

        FilterAddressItem(String address) {
            mAddress = address;
            mView = null;
        }
    };

    public static interface Callback {
        public void UpdateFilterAddressList();
    };

    /** custom layout */
    private final LayoutInflater mInflater;

    /** parent's context */
    private final Context mContext;

    /** To get contact icon */
    private final int CALLER_ID_IMAGE_NUMBER = 5;

    /**
     * Upper bound on the list size; addFilterAddress rejects a 31st address with a toast.
     */
    private final int MAX_ADDRESS_COUNT = 30;

    /** callback to owner activity */
    private Callback mCallback;

    /** send address list */
    private ArrayList<String> mFilterAddressList = new ArrayList<String>();

    /** number of send address */
    private int mFilterAddressCnt;

    public FilterAddressesItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mFilterAddressCnt = 0;
        mFilterAddressList.clear();
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /** Called from owner activity to define callback. */
    public void setCallback(Activity activity) {
        // The activity must implement Callback, or this cast throws ClassCastException.
        mCallback = (Callback) activity;
    }

    private View constructFilterItemView(String address) {
        FilterAddressItem fi = new FilterAddressItem(address);
        fi.mView = mInflater.inflate(R.layout.create_rules_for_filtering_contacts_list, null);
        // Called after the address is added to the list, so mFilterAddressCnt - 1 is the new row's
        // index; the third address gets sequence 2.
        return updateFilterItemView(fi/* view */, mFilterAddressCnt - 1/* sequence */);
    }

    /**
     * Rebuilds the badge, name and listener of every child using its current position, so fallback
     * images follow the order left after removals. Each row's address comes from its view tag.
     */
    public void updateFilterItemView() {
        String address;
        int count = getChildCount();
        View view;

        for (int i = 0; i < count; i++) {
            view = this.getChildAt(i);
            address = (String) view.getTag();
            FilterAddressItem fi = new FilterAddressItem(address);
            fi.mView = view;
            updateFilterItemView(fi/* view */, i/* sequence */);
        }
    }

    /**
     * The first matching contact row supplies contact_id (column 1) and display_name (column 2).
     * With a photo, the badge shows the decoded bitmap. Otherwise it takes the caller-id image at
     * mCurindex % 5, so index 7 uses entry 2.
     */
    private View updateFilterItemView(FilterAddressItem fi, int mCurindex) {
        TextView nameView = (TextView)fi.mView.findViewById(R.id.name);
        ImageButton button = (ImageButton)fi.mView.findViewById(R.id.contact_remove);
        button.setOnClickListener(this);
        // Tagging the button with its row lets onClick find which row to remove.
        button.setTag(fi.mView);

        QuickContactBadge badge = (QuickContactBadge)fi.mView.findViewById(R.id.badge);
        badge.setMaxHeight(60);

        String contact_name = null;

        // The outer finally closes this cursor on every path.
        Cursor c = isContactEmail(fi.mAddress);
        try {
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                int contact_id = c.getInt(1);
                contact_name = c.getString(2);
                badge.assignContactFromEmail(fi.mAddress, true);
                byte[] photo = getContactPhoto(contact_id);
                if (photo != null) {
                    Bitmap bmpPhoto = BitmapFactory.decodeByteArray(photo, 0, photo.length, null);
                    badge.setImageBitmap(bmpPhoto);
                } else {
                    TypedArray mCallerIdArray = mContext.getResources().obtainTypedArray(
                            ActivityResourceInterface.getId_notification_caller_id());
                    try {
                        badge.setImageDrawable(getContext().getResources().getDrawable(
                                mCallerIdArray.getResourceId(mCurindex % CALLER_ID_IMAGE_NUMBER, -1)));
                    } finally {
                        if (mCallerIdArray != null) {
                            // The TypedArray is recycled right after its resource id is read.
                            mCallerIdArray.recycle();
                        }
                    }
                }
            } else {
                badge.assignContactFromEmail(fi.mAddress, true);
                TypedArray mCallerIdArray = mContext.getResources().obtainTypedArray(
                        ActivityResourceInterface.getId_notification_caller_id());
                try {
                    badge.setImageDrawable(getContext().getResources().getDrawable(
                            mCallerIdArray.getResourceId(mCurindex % CALLER_ID_IMAGE_NUMBER, -1)));
                } finally {
                    if (mCallerIdArray != null) {
                        mCallerIdArray.recycle();
                    }
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        // When no display name is found, the row shows the raw address.
        nameView.setText(TextUtils.isEmpty(contact_name) ? fi.mAddress : contact_name);
        // The owner is notified after every row build or refresh.
        mCallback.UpdateFilterAddressList();
        return fi.mView;
    }

    private void addOneFilterAddress(String address) {
        View view = constructFilterItemView(address);
        view.setTag(address);
        addView(view);
    }

    public void addFilterAddress(String inputAddress) {
        // Duplicates are matched by exact string equality, so the same address in a different case
        // counts as new.
        if (isDuplicateAddress(inputAddress)) {
            Toast.makeText(mContext, R.string.saveas_already_exists, Toast.LENGTH_SHORT).show();
        } else {
            // The size check, the add and the count update run under the list's lock, and the row
            // is built inside it too.
            synchronized (mFilterAddressList) {
                if (mFilterAddressList.size() < MAX_ADDRESS_COUNT) {
                    mFilterAddressList.add(inputAddress);
                    mFilterAddressCnt = mFilterAddressList.size();
                    addOneFilterAddress(inputAddress);
                } else {
                    Toast.makeText(mContext, R.string.exceeded_maxcount, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Each entry goes through the single-address path, so duplicates and entries past the limit
     * are rejected one by one, each with its own toast.
     */
    public void addFilterAddress(ArrayList<String> inputAddressList) {
        for (String oneAddress : inputAddressList) {
            addFilterAddress(oneAddress);
        }
    }

    public void addFilterAddress(String[] inputAddressList) {
        for (String oneAddress : inputAddressList) {
            addFilterAddress(oneAddress);
        }
    }

    /**
     * v is the row and its tag is the address. The list entry is removed before the owner is told,
     * then the row leaves the layout. Only the first equal entry is removed.
     */
    public void removeFilterAddress(View v) {
        String address = (String) v.getTag();
        synchronized (mFilterAddressList) {
            mFilterAddressList.remove(address);
            mFilterAddressCnt = mFilterAddressList.size();
        }
        mCallback.UpdateFilterAddressList();
        removeView(v);
    }

    @Override
    public void onClick(View v) {
        // The button's tag holds its row view, set in updateFilterItemView.
        removeFilterAddress((View) v.getTag());
    }

    private Cursor isContactEmail(String address) {

        // Queries email data rows whose data1 equals the address, newest first by creation_time.
        // The cursor, which may be null, is returned for the caller to close.
        Uri uri = Uri.parse("content://com.android.contacts/data/emails");
        final String[] PROJECTION = new String[] {
                "_id", "contact_id", "display_name"
        };
        Cursor c = mContext.getContentResolver().query(
                uri, PROJECTION, "data1= ?", new String[] {
                    String.valueOf(address)
                }, "creation_time desc");

        return c == null ? null : c;

    }

    private byte[] getContactPhoto(int contact_id) {
        byte[] result = null;
        Uri uri = Uri.parse("content://com.android.contacts/contacts/" + String.valueOf(contact_id)
                + "/data");
        final String[] PROJECTION = new String[] {
            "data15"
        };
        // Selects the data row whose _id equals the contact's photo_id and reads its data15 blob.
        // Returns null when the cursor is null or empty.
        Cursor c = mContext.getContentResolver().query(uri, PROJECTION, "photo_id= _id", null, null);
        if (c == null) {
            Log.d("Utility", "getList : Cursor is null.");
            return null;
        }
        byte[] photo = null;
        try {
            if (c.getCount() > 0) {
                c.moveToFirst();
                photo = c.getBlob(0);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        result = photo;
        return result;
    }

    public int getItemCnt() {
        return mFilterAddressList.size();
    }

    public boolean isDuplicateAddress(String address) {
        return mFilterAddressList.contains(address);
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller affect the duplicate and
     * limit checks.
     */
    public ArrayList<String> getAddressList() {
        return mFilterAddressList;
    }

}
