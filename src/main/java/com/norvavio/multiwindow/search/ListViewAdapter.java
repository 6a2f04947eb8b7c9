/*
 * Backs the search history list with up to 20 keywords, newest first, held in a list and saved to
 * the app preferences as a JSON array string. The constructor loads that string. addData and
 * removeData change the list, refresh the view and write the whole list back. Each row's delete
 * icon calls removeData with the text the row shows.
 */
package com.norvavio.multiwindow.search;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.email.R;
import com.velberia.email.Preferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ListViewAdapter extends BaseAdapter {

    private static final String TAG = "ListViewAdapter";
    /**
     * Index 0 holds the newest keyword; addData keeps the size at 20 or below.
     */
    private ArrayList<String> mData = new ArrayList<>(20);
    private LayoutInflater mInflater;
    private Context mContext;

    public ListViewAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // An empty or missing stored value leaves the history empty.
        String keyword = Preferences.getPreferences(mContext).getKeyword();
        mData.clear();
        if (TextUtils.isEmpty(keyword)) {
            return;
        }

        // String --> JSONArray
        JSONArray jsonArray;
        try {
            // If the stored text is not a JSON array, parsing throws before any keyword is added,
            // the stack trace is printed and the history stays empty.
            jsonArray = new JSONArray(keyword);
            for (int i = 0; i < jsonArray.length(); i++) {
                mData.add((String) jsonArray.get(i));
            }
            notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        // A negative position yields an empty string instead of throwing; a position at or past
        // the end still throws from the list.
        if (position < 0) {
            return "";
        }

        return mData.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // Each row is inflated once and then reused through the ViewHolder kept in the view's
            // tag.
            convertView = mInflater.inflate(R.layout.item_search_listview, null, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // An out-of-range position leaves a recycled row showing its previous text.
        if (position <= mData.size() - 1) {
            String itemValue = mData.get(position);

            holder.tvKeyword.setText(itemValue);
            holder.tvKeyword.setTag(itemValue);
        }

        return convertView;
    }

    public void addData(String getData) {
        // A repeated keyword is moved to the front rather than stored twice.
        if (mData.contains(getData)) {
            mData.remove(getData);
        }

        // keep at most 20 keywords, dropping the oldest
        if (mData.size() == 20) {
            // Example: with 20 keywords and a new one, the entry at index 19 is dropped and the
            // new one goes to index 0, leaving 20. A repeat removed above leaves 19 or fewer, so
            // nothing is dropped.
            mData.remove(19);
        }

        mData.add(0,getData);
        notifyDataSetChanged();

        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < mData.size(); i++) {
            jsonArray.put(mData.get(i));
        }
        String key = jsonArray.toString();

        // The full list is rewritten each time, so the stored string follows the in-memory order.
        Preferences.getPreferences(mContext).setKeyword(key);
    }

    public void removeData(String delData) {
        if (mData.contains(delData)) {
            mData.remove(delData);
        }
        // The list is refreshed and saved even when the keyword was absent.
        notifyDataSetChanged();

        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < mData.size(); i++) {
            jsonArray.put(mData.get(i));
        }

        String key = jsonArray.toString();

        Preferences.getPreferences(mContext).setKeyword(key);
    }

    class ViewHolder implements View.OnClickListener {

        public ImageView ivDelete;
        public TextView tvKeyword;

        public ViewHolder(View convertView) {
            tvKeyword = (TextView) convertView.findViewById(R.id.tv_item_search);
            ivDelete = (ImageView) convertView.findViewById(R.id.iv_item_delete);
            ivDelete.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.iv_item_delete) {
                // Reads the text the row currently shows, so a recycled holder removes the keyword
                // it was bound to last.
                removeData(tvKeyword.getText().toString());
            }
        }
    }

}
