/*
 * Binds contact rows from a cursor into list items grouped under alphabet headers, with a checkbox
 * shown in multi-choice mode. A row's section is the upper-cased first character of column 7.
 * Whenever the cursor changes, refreshPosition2Section records where each section starts. bindView
 * compares each row's section with the next row's to choose headers and dividers, and
 * getPositionForSection serves the alphabet bar's jumps. Checked state comes from a list shared
 * with the caller, not from the views.
 */
package com.velberia.mail.compose;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.android.email.R;
import com.velberia.email.provider.EmailSmallBean;
import com.velberia.mail.photomanager.PhotoManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ContactListAdapter extends CursorAdapter implements SectionIndexer , View.OnClickListener{
    protected static final String TAG = "CursorAdapter";
    /**
     * Despite the name, keys are section characters as ints and values are the first cursor
     * position of that section, e.g. {65→0, 66→2}.
     */
    private Map<Integer, Integer> mPosition2Section = new HashMap<Integer, Integer>();
    private OnComposeViewClickListener mListener;
    private int mMode;
    public static final int MODE_DISPLAY = 0;
    public static final int MODE_MULTI_CHOICE = 1;
    private Context mCtx;
    /**
     * Owned by the caller and only read here, so changes made there appear at the next bind.
     */
    private ArrayList<EmailSmallBean> mAllCheckedList;

    public ContactListAdapter(Context context, Cursor c, int flags, int mode, ArrayList<EmailSmallBean> allCheckedList) {
        super(context, c, flags);
        mCtx = context;
        mMode = mode;
        mAllCheckedList = allCheckedList;
        refreshPosition2Section(c);
    }

    @Override
    public void changeCursor(Cursor cursor) {
        super.changeCursor(cursor);
        refreshPosition2Section(cursor);
    }
    
    private void refreshPosition2Section(Cursor cursor) {
        mPosition2Section.clear();
        if (cursor != null && cursor.getCount() > 0) {
            int oldSection = -1;
            // Starts before row 0 so moveToNext visits every row, and rewinds the same way
            // afterwards.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                String sortStr = cursor.getString(7);
                if (TextUtils.isEmpty(sortStr)) {
                    continue;
                }
                // Sort strings alice, amy, bob give 65, 65, 66, so the map gets 65→0 and 66→2.
                // Rows with empty sort strings are skipped and leave oldSection unchanged.
                int section = sortStr.toUpperCase().charAt(0);
                if (section != oldSection) {
                    mPosition2Section.put(section, cursor.getPosition());
                }
                oldSection = section;
            }
            cursor.moveToPosition(-1);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater mInflater = LayoutInflater.from(mCtx);
        ViewHolder holder = new ViewHolder();
        View convertView = mInflater.inflate(R.layout.contact_list_item, null);
        holder.cb = (CheckBox) convertView.findViewById(R.id.contact_list_item_cb);
        // Display mode hides the checkbox, and bindView later reads that visibility to decide
        // whether to set checked state.
        if(mMode == MODE_DISPLAY){
            holder.cb.setVisibility(View.GONE);
        }
        holder.image = (ImageView) convertView.findViewById(R.id.contact_list_item_icon);
        holder.fromFlag = (ImageView) convertView.findViewById(R.id.from_account_flag);
        holder.name = (TextView) convertView.findViewById(R.id.contact_list_item_name);
        holder.email = (TextView) convertView.findViewById(R.id.contact_list_item_mail);
        holder.alphabetHeader = (TextView) convertView.findViewById(R.id.alphabet_header);
        holder.alphabetHeaderLayout = (LinearLayout) convertView.findViewById(R.id.alphabet_header_layout);
        holder.alphabetTopDivider = convertView.findViewById(R.id.alphabet_top_divider);
        holder.alphabetBottomDivider = convertView.findViewById(R.id.alphabet_bottom_divider);
        holder.itemDivider = convertView.findViewById(R.id.item_divier);
        convertView.setTag(holder);
        return convertView;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.name.setText(cursor.getString(1));
        String email = cursor.getString(2);
        holder.email.setText(email);
        String from = cursor.getString(10);
        // Only the exact value PB in column 10 shows the source flag; null or anything else hides
        // it.
        if ("PB".equals(from)) {
            holder.fromFlag.setVisibility(View.VISIBLE);
        } else {
            holder.fromFlag.setVisibility(View.GONE);
        }

        int position = cursor.getPosition();
        // On the last row, position + 1 fails the count check in getSectionForPosition, so -1
        // comes back and is treated below as a section end.
        int sectionOfCurrentPosition = getSectionForPosition(position);
        int sectionOfNextPosition = getSectionForPosition(position + 1);
        // getSectionForPosition moved the cursor forward; step back to the current row
        cursor.moveToPrevious();
        Resources res = mCtx.getApplicationContext().getResources();
        int idealIconHeight = res.getDimensionPixelSize(R.dimen.contact_image_normal_size);
        int idealIconWidth = res.getDimensionPixelSize(R.dimen.contact_image_normal_size);
        // Width and height both use the same dimension; the address is passed both lower-cased and
        // as given.
        holder.image.setImageBitmap(PhotoManager.getIconFromContact(mCtx, holder.name.getText().toString(), email.toLowerCase(), email, idealIconWidth, idealIconHeight));


        // A row gets the header only when it is the recorded first row of its section, e.g. row 2
        // for B in the example map.
        if (position == getPositionForSection(sectionOfCurrentPosition)) {
            holder.alphabetHeaderLayout.setVisibility(View.VISIBLE);
            holder.alphabetHeader.setText(String.valueOf(getSortKey(cursor)));
        } else {
            holder.alphabetHeaderLayout.setVisibility(View.GONE);
        }
        
        int topMargin = (int) mCtx.getResources().getDimension(R.dimen.contact_name_margintop);
        // The first row gets no top margin and no divider above its header.
        if (position == 0) {
            topMargin = 0;
            holder.alphabetTopDivider.setVisibility(View.GONE);
        } else {
            holder.alphabetTopDivider.setVisibility(View.VISIBLE);
        }
        
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.alphabetHeaderLayout.getLayoutParams();
        layoutParams.setMargins(0, topMargin, 0, 0);
        holder.alphabetHeaderLayout.setLayoutParams(layoutParams);
        
        // Rows inside a section get the item divider; the last row of a section or of the list
        // gets the section bottom divider instead.
        if (-1 != sectionOfNextPosition && sectionOfCurrentPosition == sectionOfNextPosition) {
            holder.alphabetBottomDivider.setVisibility(View.GONE);
            holder.itemDivider.setVisibility(View.VISIBLE);
        } else {
            holder.alphabetBottomDivider.setVisibility(View.VISIBLE);
            holder.itemDivider.setVisibility(View.GONE);
        }
        if(holder.cb.getVisibility() == View.VISIBLE){
            if (isChecked(cursor)) {
                holder.cb.setChecked(true);
            } else {
                holder.cb.setChecked(false);
            }
        }
    }

    public void setComposeClickListener(OnComposeViewClickListener l) {
        mListener = l;
    }

    @Override
    public void onClick(View v) {
        // Expects the clicked view to carry the address string as its tag.
        String email = (String) v.getTag();
        if (mListener != null) {
            mListener.onComposed(email);
        }
    }

    private class ViewHolder {
        CheckBox cb;
        ImageView image;
        ImageView fromFlag;
        TextView name;
        TextView email;
        ImageView vip;
        ImageView compose;
        TextView alphabetHeader;
        LinearLayout alphabetHeaderLayout;
        View alphabetTopDivider;
        View alphabetBottomDivider;
        View itemDivider;
    }

    public static interface OnComposeViewClickListener {
        public void onComposed(String address);
    }

    @Override
    public int getPositionForSection(int section) {
        // Sections with no recorded start, such as letters without contacts, return -1, which
        // callers treat as no jump.
        if (mPosition2Section == null || !mPosition2Section.containsKey(Integer.valueOf(section))) {
            return -1;
        }
        return mPosition2Section.get(Integer.valueOf(section));
    }

    @Override
    public int getSectionForPosition(int position) {
        int section = -1;
        // CursorAdapter.getItem moves the shared cursor to this position, which is why bindView
        // steps back afterwards.
        Cursor cursor = (Cursor) getItem(position);
        if (cursor != null && cursor.getCount() > position) {
            String pinyin = cursor.getString(7);
            if (!TextUtils.isEmpty(pinyin)) {
                section = pinyin.toUpperCase().charAt(0);
            }
        }
        return section;
    }

    @Override
    public Object[] getSections() {
        // No section labels are supplied; jumps go through getPositionForSection instead.
        return null;
    }
    
    public static char getSortKey(Cursor cursor) {
        String str = cursor.getString(7)
                .substring(0, 1);
        // Stays 0 unless the first character is an ASCII letter, returned upper-cased, or one of
        // the three listed symbols.
        char key = 0;
        if (str.matches("[a-zA-Z]")) {
            key = str.toUpperCase().charAt(0);
        } else if (str.equals("★")) {
            key = '★';
        } else if (str.equals("#")) {
            key = '#';
        } else if (str.equals("∅")) {
            key = '∅';
        }
        return key;
    }

    private boolean isChecked(Cursor cursor) {
        EmailSmallBean emailTmp = new EmailSmallBean(cursor.getString(2), cursor.getString(1));
        // Requires an equal bean in the list, and also requires the last matching entry to have
        // exactly this row's name and email strings, columns 1 and 2.
        if (mAllCheckedList.contains(emailTmp) && mAllCheckedList.get(mAllCheckedList.lastIndexOf(emailTmp)).name.equals(emailTmp.name) && mAllCheckedList.get(mAllCheckedList.lastIndexOf(emailTmp)).email.equals(emailTmp.email)) {
            return true;
        }
        return false;
    }
}
