/*
 * Backs a dialog list whose rows are radio buttons in single-choice mode or check boxes in
 * multi-choice mode, fixed by the multiChoice flag. checkedStates holds per-row checks,
 * selectedPosition the one chosen row, and disabledStates rows that ignore input. getView inflates
 * a row, binds title, summary, divider and icon, and attaches a click listener that updates this
 * state and reports the row and its new check state to the MultiChoiceItemClickListener.
 */
package com.android.email.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.android.email.R;
import com.garberex.appcompat.checkbox.COUICheckBox;

import java.util.Arrays;

class RemindSingleChoiceListAdapter extends BaseAdapter {
    private Context context;
    private int layoutResId;
    private CharSequence[] items;
    private int[] iconIds;
    private CharSequence[] summaries;
    private boolean pendingUpdate = false;
    private boolean dirty = false;
    private boolean[] checkedStates;
    private boolean[] disabledStates;
    private boolean multiChoice;
    private int selectedPosition = -1;
    private int checkedCount;
    private MaxCheckedListener maxCheckedListener;
    private MultiChoiceItemClickListener itemClickListener;

    public RemindSingleChoiceListAdapter(Context context, int layout, CharSequence[] items, CharSequence[] summaries, boolean[] checked, boolean multiChoice) {
        this.context = context;
        this.layoutResId = layout;
        this.items = items;
        this.summaries = summaries;
        this.multiChoice = multiChoice;
        // One slot per item; items must not be null here, since its length is read.
        this.checkedStates = new boolean[items.length];
        if (checked != null) {
            restoreChecked(checked);
        }
        // All rows start enabled, and checkedCount starts at 0, which leaves the number of checked
        // boxes unlimited.
        this.disabledStates = new boolean[this.items.length];
        this.checkedCount = 0;
    }

    private int countChecked() {
        boolean[] states = this.checkedStates;
        int length = states.length;
        int count = 0;

        for (int index = 0; index < length; ++index) {
            boolean check = states[index];
            if (check) {
                ++count;
            }
        }

        return count;
    }

    private void restoreChecked(boolean[] checked) {
        int i;
        if (this.multiChoice) {
            // Multi choice copies as many flags as both arrays hold; extra flags on either side
            // are ignored.
            for (i = 0; i < checked.length && i < this.checkedStates.length; ++i) {
                this.checkedStates[i] = checked[i];
            }
        } else {
            this.selectedPosition = -1;

            // Single choice keeps only the first true flag: {false, true, true} gives
            // selectedPosition 1, and checkedStates stays all false.
            for (i = 0; i < checked.length && i < this.checkedStates.length; ++i) {
                if (checked[i]) {
                    this.selectedPosition = i;
                    break;
                }
            }
        }

    }

    private static boolean consumeTouch(View v, MotionEvent e) {
        // Returning true consumes every touch, so a disabled row never sees a click.
        return true;
    }

    private void bindCheckBoxClick(ViewHolder holder, final int position, View view) {
        // Views are recycled, so the check box is reset on every bind.
        View boundCheckBox = view.findViewById(R.id.checkbox);
        // COUICheckBox state 2 is used for checked and 0 for unchecked throughout this adapter,
        // matching checkedStates.
        if (boundCheckBox instanceof COUICheckBox) {
            ((COUICheckBox)boundCheckBox).setState(this.checkedStates[position] ? 2 : 0);
        }
        // The listener captures this bind's position, so a reused view reports the row it now
        // shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View checkBox = view.findViewById(R.id.checkbox);
                if (checkBox instanceof COUICheckBox) {
                    COUICheckBox couiCheckBox = (COUICheckBox)checkBox;
                    // A checked box always unchecks. An unchecked box checks only when
                    // checkedCount is 0 or fewer than checkedCount rows are checked; with
                    // checkedCount 3 and three rows checked, the box stays unchecked and
                    // maxCheckedListener receives 3.
                    if (couiCheckBox.getState() == 2) {
                        couiCheckBox.setState(0);
                        checkedStates[position] = false;
                    } else if (checkedCount > 0 && checkedCount <= countChecked()) {
                        if (maxCheckedListener != null) {
                            maxCheckedListener.maxCheckedNotice(checkedCount);
                        }
                    } else {
                        couiCheckBox.setState(2);
                        checkedStates[position] = true;
                    }

                    // The listener is told in every case, and a refused check reports false.
                    if (itemClickListener != null) {
                        itemClickListener.onClick(position, couiCheckBox.getState() == 2);
                    }
                } else if (checkBox instanceof CheckBox) {
                    // A plain CheckBox only toggles the widget and leaves checkedStates as it was.
                    CheckBox cb = (CheckBox)checkBox;
                    cb.setChecked(!cb.isChecked());
                    if (itemClickListener != null) {
                        itemClickListener.onClick(position, cb.isChecked());
                    }
                }
            }
        });
    }

    private void bindRadioClick(ViewHolder holder, final int position, View view) {
        // Radio state is set from selectedPosition on every bind, since views are reused.
        holder.radioButton.setChecked(position == this.selectedPosition);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled rows ignore clicks; selectRadio refreshes the list so the previously
                // chosen radio clears.
                if (!disabledStates[position]) {
                    selectRadio(position);
                    if (itemClickListener != null) {
                        itemClickListener.onClick(position, true);
                    }
                }
            }
        });
    }

    @Override
    public long getItemId(int position) {
        return (long)position;
    }

    @Override
    public int getCount() {
        return this.items == null ? 0 : this.items.length;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The holder and the disabled look are set up only when a row is inflated; a reused view
        // keeps both.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(this.layoutResId, parent, false);
            holder.icon = (ImageView)convertView.findViewById(2131296368);
            holder.textLayout = (LinearLayout)convertView.findViewById(R.id.text_layout);
            holder.title = (TextView)convertView.findViewById(android.R.id.text1);
            holder.summary = (TextView)convertView.findViewById(R.id.summary_text2);
            holder.divider = (ImageView)convertView.findViewById(R.id.divider);
            holder.radioLayout = (FrameLayout)convertView.findViewById(com.oplus.sauaar.R.id.radio_layout);
            holder.radioButton = (RadioButton)convertView.findViewById(R.id.radio_button);
            if (this.disabledStates[position]) {
                holder.title.setEnabled(false);
                holder.summary.setEnabled(false);
                if (!this.multiChoice) {
                    holder.radioButton.setEnabled(false);
                }

                convertView.setOnTouchListener((v, e) -> {
                    return consumeTouch(v, e);
                });
            }

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        if (this.multiChoice) {
            this.bindCheckBoxClick(holder, position, convertView);
        } else {
            this.bindRadioClick(holder, position, convertView);
        }

        CharSequence title = this.getItem(position);
        CharSequence summary = this.getSummary(position);
        holder.title.setText(title);
        // Rows without a summary hide the summary view, so the title stands alone.
        if (TextUtils.isEmpty(summary)) {
            holder.summary.setVisibility(View.GONE);
        } else {
            holder.summary.setVisibility(View.VISIBLE);
            holder.summary.setText(summary);
        }

        if (holder.divider != null) {
            // Every row but the last shows a divider: with 4 rows, rows 0 to 2 show one and row 3
            // does not; a single row shows none.
            if (this.getCount() != 1 && position != this.getCount() - 1) {
                holder.divider.setVisibility(View.VISIBLE);
            } else {
                holder.divider.setVisibility(View.GONE);
            }
        }

        // Icons are drawn only when iconIds is set; a resource that yields no drawable hides the
        // icon view.
        if (this.iconIds != null) {
            Drawable icons = AppCompatResources.getDrawable(this.context, this.iconIds[position]);
            if (icons != null) {
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageDrawable(icons);
            } else {
                holder.icon.setVisibility(View.GONE);
            }
        }

        return convertView;
    }


    public void clearSelection() {
        // Only single-choice mode is cleared; multi-choice checks are left as they are.
        if (!this.multiChoice) {
            Arrays.fill(this.checkedStates, false);
            this.selectedPosition = -1;
            this.notifyDataSetChanged();
        }

    }

    @Override
    public CharSequence getItem(int position) {
        return this.items == null ? null : this.items[position];
    }

    public CharSequence getSummary(int position) {
        if (this.summaries == null) {
            return null;
        } else {
            // summaries may be shorter than items; rows past its end get no summary.
            return position >= this.summaries.length ? null : this.summaries[position];
        }
    }

    public void setItemClickListener(MultiChoiceItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void selectRadio(int position) {
        // Ignored in multi-choice mode or for an out-of-range position; otherwise exactly one slot
        // of checkedStates ends up true.
        if (!this.multiChoice && position >= 0 && position < this.getCount()) {
            Arrays.fill(this.checkedStates, false);
            this.checkedStates[position] = true;
            this.selectedPosition = position;
            this.notifyDataSetChanged();
        }

    }

    static class ViewHolder {
        ImageView icon;
        LinearLayout textLayout;
        ImageView divider;
        TextView title;
        TextView summary;
        FrameLayout radioLayout;
        RadioButton radioButton;

        ViewHolder() {
        }
    }

    public interface MaxCheckedListener {
        void maxCheckedNotice(int maxCount);
    }

    public interface MultiChoiceItemClickListener {
        void onClick(int position, boolean checked);
    }
}
