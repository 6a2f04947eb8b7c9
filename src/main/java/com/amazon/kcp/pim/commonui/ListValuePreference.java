/*
 * Single-choice list preference whose dialog rows come from a pluggable adapter, and whose dialog
 * closes as soon as a row or its radio button is picked. A caller may supply an adapter and
 * starting index through setAdapter; otherwise the first dialog builds a default adapter over the
 * entries and entry values, with the row for the current value checked. Picking a row runs
 * dismissDialog, which stores the index and counts the close as positive, so onDialogClosed reads
 * the adapter's value at that index and saves it if the change listener allows. mCheckedItem is
 * the state shared by the dialog, the adapter rows and the save.
 */
package com.amazon.kcp.pim.commonui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.ListPreference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

public class ListValuePreference extends ListPreference {

    /**
     * Read once per process from the first context that builds one of these, then shared by every
     * instance; sShowDialogListBackground decides whether the dialog list keeps its background.
     */
    private static boolean sInit;
    private static boolean sShowDialogListBackground;

    private Context mContext;
    /**
     * Index of the selected row; it picks the checked radio button when rows bind, and the adapter
     * value saved on close.
     */
    private int mCheckedItem;
    /**
     * Null until setAdapter is called or the first dialog is prepared; after that the same adapter
     * is reused for every later dialog.
     */
    private AbstractListValueAdapter mAdapter;

    /**
     * Caches a row's child views in the row's tag so recycled rows skip findViewById.
     */
    public static class ViewHolder {
        public TextView titleView;
        public TextView summaryView;
        public RadioButton radioView;
        public ImageView postView;
    }

    /**
     * Adds the stored string value for each row index to a plain list adapter.
     */
    public interface ListValueAdapter extends ListAdapter {
        public String getValue(int index);
    }

    public ListValuePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ListValuePreference(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        if (!sInit) {
            sShowDialogListBackground = context.getResources().getBoolean(R.bool.show_dialog_list_background);
            sInit = true;
        }

        mContext = context;
    }

    /**
     * Must run before the dialog opens to take effect, since onPrepareDialogBuilder builds a
     * default adapter only when none is set; checkedItem is a row index of this adapter.
     */
    public void setAdapter(AbstractListValueAdapter adapter, int checkedItem) {
        mAdapter = adapter;
        mCheckedItem = checkedItem;
    }

    /**
     * Applies the shared summary color each time the preference row is bound.
     */
    protected void onBindView(View view) {
        super.onBindView(view);
        PreferenceStyleUtils.stylePreference(mContext.getResources(), view);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // With no adapter, the checked row is the position of the current value among the entry
        // values, e.g. value "b" in {"a","b","c"} gives 1; an empty or unmatched value keeps the
        // previous index.
        if (mAdapter == null) {
            String value = getValue();
            if (!TextUtils.isEmpty(value)) {
                CharSequence[] entryValues = getEntryValues();
                int cnt = entryValues.length;
                for (int index = 0; index < cnt; index++) {
                    if (value.equals(entryValues[index])) {
                        mCheckedItem = index;
                        break;
                    }
                }
            }

            mAdapter = new DefaultAdapter(this);
        }

        // Rows inflate with the dialog builder's context so they take the dialog's theme rather
        // than the preference's.
        mAdapter.initLayoutInflater(builder.getContext());
        builder.setSingleChoiceItems(mAdapter, mCheckedItem,
            new DialogInterface.OnClickListener(){

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dismissDialog(dialog, which);
                }
            }
        );
        // No positive button: choosing a row both selects and confirms it.
        builder.setPositiveButton(null, null);
    }

    @Override
    protected void showDialog(Bundle state) {
        super.showDialog(state);
        if (!sShowDialogListBackground) {
            // The list view is reachable only once the dialog is shown, so its background is
            // cleared after the super call.
            AlertDialog dialog = (AlertDialog) getDialog();
            dialog.getListView().setBackground(null);
        }
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // A negative index or no adapter saves nothing, and the change listener may veto the new
        // value.
        if (positiveResult && mCheckedItem >= 0 && mAdapter != null) {
            String value = mAdapter.getValue(mCheckedItem);
            if (callChangeListener(value)) {
                setValue(value);
            }
        }
    }

    public int getCheckedItem() {
        return mCheckedItem;
    }

    public void dismissDialog(DialogInterface dialog, int which) {
        // Radio button clicks pass a null dialog, so the one currently shown is used; with no
        // dialog showing nothing happens.
        if (dialog == null) { dialog = getDialog(); }
        if (dialog != null) {
            mCheckedItem = which;
            // Recording the positive button as the one clicked makes the dismiss below end in
            // onDialogClosed(true), which saves the value at which.
            onClick(dialog, DialogInterface.BUTTON_POSITIVE);
            dialog.dismiss();
        }
    }

    @Override
    public int findIndexOfValue(String value) {
        // With an adapter set, its values are searched instead of the entry values, returning -1
        // when nothing matches; a null value matches nothing here.
        if (mAdapter != null) {
            int cnt = mAdapter.getCount();
            for (int index = 0; index < cnt; index++) {
                if (mAdapter.getValue(index).equals(value)) {
                    return index;
                }
            }
            return -1;
        } else {
            return super.findIndexOfValue(value);
        }
    }

    /**
     * Base for dialog row adapters: subclasses supply count, items and values, plus initView for
     * one-time setup of a new row and bindView for filling a row at a position. It also listens to
     * each row's radio button and reports that row's position back to the preference.
     */
    public abstract static class AbstractListValueAdapter extends BaseAdapter implements ListValueAdapter, View.OnClickListener {

        protected ListValuePreference mListView;
        protected Context mContext;
        private LayoutInflater mInflater;
        private Context mLayoutContext;
        private String mChecked, mUnchecked;

        public AbstractListValueAdapter(ListValuePreference listView) {
            mListView = listView;
            mContext = listView.getContext();

            // Spoken checked-state strings are loaded once here and appended to every row
            // description.
            mChecked = mContext.getString(R.string.tte_checked);
            mUnchecked = mContext.getString(R.string.tte_unchecked);
        }

        /**
         * Called by the preference before each dialog is built; getView needs mInflater set, so
         * rows can't be drawn before this.
         */
        private void initLayoutInflater(Context context) {
            mLayoutContext = context;
            mInflater = LayoutInflater.from(context);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder h;
            // Only a fresh row gets its views looked up and passed to initView; a recycled row
            // reuses the holder from its tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.single_list_item_two_lines, null, false);
                h = new ViewHolder();
                h.titleView = (TextView) convertView.findViewById(android.R.id.title);
                h.summaryView = (TextView) convertView.findViewById(android.R.id.summary);
                h.radioView = (RadioButton) convertView.findViewById(R.id.radio_button);
                // Not focusable, so focus and list clicks stay with the row while the button still
                // takes direct touches.
                h.radioView.setFocusable(false);
                h.radioView.setOnClickListener(this);
                h.postView = (ImageView) convertView.findViewById(R.id.post_image);
                convertView.setTag(h);
                initView(h, position);
            } else {
                h = (ViewHolder)convertView.getTag();
            }

            bindView(h, mLayoutContext, position);
            // The position is re-tagged on every bind because a recycled row may now show a
            // different position, and onClick reads this tag.
            h.radioView.setTag(position);

            String description = createContentDescription(h.titleView, h.summaryView,
                h.radioView);
            convertView.setContentDescription(description);

            return convertView;
        }

        public void onClick(View v) {
            if (v.getTag() != null) {
                // The tag is the row position set in getView; a view without a tag is ignored.
                int which = (Integer) v.getTag();
                mListView.dismissDialog(null, which);
            }
        }

        /**
         * Joins title, summary and checked state with commas, e.g. title "Daily", no summary view
         * and a checked button give "Daily, " followed by the checked string; a missing view just
         * drops its part.
         */
        private String createContentDescription(TextView titleView, TextView summaryView,
                                                RadioButton radioButton) {

            CharSequence heading = (titleView != null) ? titleView.getText() : null;
            CharSequence summary = (summaryView != null) ? summaryView.getText() : null;

            StringBuilder builder = new StringBuilder();

            if (heading != null) {
                builder.append(heading);
                builder.append(", ");
            }
            if (summary != null) {
                builder.append(summary);
                builder.append(", ");
            }
            if (radioButton != null) {
                builder.append((radioButton.isChecked()) ? mChecked : mUnchecked);

            }

            return builder.toString();
        }

        public abstract void initView(ViewHolder holder, int position);
        public abstract void bindView(ViewHolder holder, Context context, int position);

    }

    /**
     * Adapter used when none is set: it shows the preference's entries as titles and returns the
     * matching entry values, both arrays read once at construction and indexed by row position.
     */
    private static class DefaultAdapter extends AbstractListValueAdapter {

        private CharSequence[] mEntries;
        private CharSequence[] mEntryValues;

        public DefaultAdapter(ListValuePreference listView) {
            super(listView);
            mEntries = listView.getEntries();
            mEntryValues = listView.getEntryValues();
        }

        public String getValue(int index) {
            return mEntryValues[index].toString();
        }

        public int getCount() {
            return mEntryValues.length;
        }

        public Object getItem(int index) {
            return mEntries[index];
        }

        public long getItemId(int position) {
            return position;
        }

        public void initView(ViewHolder holder, int position) {
            // Default rows are title-only, so the summary and extra image are hidden once per new
            // row.
            holder.summaryView.setVisibility(View.GONE);
            holder.postView.setVisibility(View.GONE);
        }

        public void bindView(ViewHolder holder, Context context, int position) {
            holder.titleView.setText(mEntries[position]);
            // Checks only the row whose position matches the preference's current index.
            holder.radioView.setChecked(position == mListView.getCheckedItem());
        }

    }

}
