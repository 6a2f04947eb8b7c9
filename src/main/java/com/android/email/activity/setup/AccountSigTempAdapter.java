/*
 * Binds rows of a signature cursor to list items that show a numbered label and the signature
 * text, with an optional checkbox for multi-selection. A mode of 0 hides the checkbox and a mode
 * of 1 shows it, taking each row's state from a shared map keyed by the cursor's row id. The check
 * state lives in that map and is mirrored into the ListView's checked items, and the selection
 * count is read back from the ListView. Mode 1 and the check methods need the constructor that
 * takes the ListView.
 */
package com.android.email.activity.setup;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.email.Email;
import com.android.email.R;
import com.android.email.activity.MultiCheckBehavior;
import com.android.email.activity.MultiCheckListener;

import java.util.Map;

public class AccountSigTempAdapter extends CursorAdapter
implements MultiCheckBehavior
{
    private Context mContext;
    private LayoutInflater mInflater;
    private int mMode;
    /**
     * Check state per signature id. In mode 1 it must hold an entry for every row that gets bound,
     * because bindView reads the entry's flag without a null check.
     */
    private Map<Long, AccountSigTempSetting.SigInfo> mChecked = null;
    AccountSigTempEditListFragment.onItemCheckedHandler mCallback = null;
    // notified so that the selection views can be refreshed
    private MultiCheckListener mListener = null;
    /**
     * Set only by the ListView constructor; it maps positions to ids and holds the checked items.
     */
    private ListView mListView;

    public AccountSigTempAdapter(Context context, int mode)
    {
        // No cursor yet; the true argument turns on automatic requery when the data changes.
        super(context, null, true);

        mContext = context;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMode = mode;
    }

    public void setOnItemCheckedHandler(AccountSigTempEditListFragment.onItemCheckedHandler callback)
    {
        mCallback = callback;
    }

    public AccountSigTempAdapter(Context context, ListView listView)
    {
        // Starts in mode 0, with checkboxes hidden, until setMode is called.
        this(context, 0);
        mListView = listView;
    }

    public void setMode(int mode)
    {
        mMode = mode;
    }

    public void setChecked(Map<Long, AccountSigTempSetting.SigInfo> checked)
    {
        mChecked = checked;
    }

    public void setListener(MultiCheckListener listener)
    {
        mListener = listener;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
        // The feature flag picks between two item layouts; bindView looks up the same view ids in
        // both.
        if (Email.VEGA_MULTI_CHECK_OVERLAP)
        {
            return mInflater.inflate(
                    R.layout.account_sig_temp_item_select_overlap,
                    parent, false);
        } else
        {
            return mInflater.inflate(
                    R.layout.account_sig_temp_item_select,
                    parent, false);
        }
    }

    /**
     * Binds the signature data and check state to each item
     *
     * @param view holder of layout
     * @param context context
     * @param cursor data to bind to layout
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        TextView Title = (TextView) view
                .findViewById(R.id.signature_temp_title);
        TextView Summary = (TextView) view
                .findViewById(R.id.signature_temp_summary);
        CheckBox Selected = (CheckBox) view
                .findViewById(R.id.signature_temp_checkbox);
        LinearLayout SelectedBody = (LinearLayout) view
                .findViewById(R.id.signature_temp_check_body);

        // Any mode other than 0 or 1 also hides the check views.
        int visibility = View.GONE;
        if (mMode == 0)
        {
            visibility = View.GONE;
        } else if (mMode == 1)
        {
            visibility = View.VISIBLE;
        }
        // Device GUI flags decide whether the check body, the checkbox or both take the
        // visibility.
        if (Email.VEGA_GUI_FOR_EF52SKL)
        {
            SelectedBody.setVisibility(visibility);
        } else if (Email.VEGA_GUI_FOR_EF56SKL)
        {
            SelectedBody.setVisibility(visibility);
            Selected.setVisibility(visibility);
        } else
        {
            Selected.setVisibility(visibility);
        }

        // Column 0 is the row id and column 2 the signature text.
        final long id = cursor.getLong(0);

        // Labels are numbered from 1 by cursor position, so the first row gets the label for 1.
        Title.setText(AccountSigTempSetting.createSignatureLabel(mContext,
                cursor.getPosition() + 1, false));
        Summary.setText(cursor.getString(2));

        // The text is stored as a tag only on a view's first binding; a recycled view keeps the
        // text it was first given.
        if (view.getTag(R.id.signature_temp_summary) == null) {
            view.setTag(
                R.id.signature_temp_summary,
                cursor.getString(2));
        }

        if (mMode == 1)
        {
            final AccountSigTempSetting.SigInfo sigInfo = mChecked.get(id);
            // The state is set on both the checkbox and the ListView, so getSelectedCount stays in
            // step with the map.
            Selected.setChecked(sigInfo.mChecked);
            mListView.setItemChecked(cursor.getPosition(), sigInfo.mChecked);

            Selected
                    .setButtonDrawable(R.drawable.vega_rich_list_multi_check_dflt_holo_device);
            final View fView = view;
            final Cursor fCursor = cursor;
            final int fPos = cursor.getPosition();
            final long fId = id;
            // With the multi-check feature, the checkbox takes no clicks itself; the key listener
            // below toggles it, and the listener refreshes the selection views.
            if (Email.VEGA_FUNCTION_MULTI_CHECK)
            {
                view.setBackground(null);
                Selected.setClickable(false);
                Selected.setOnKeyListener(new View.OnKeyListener()
                {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event)
                    {
                        boolean isConsumed = false;

                        if (keyCode == KeyEvent.KEYCODE_ENTER
                                || keyCode == Email.KEYCODE_REAR_TOUCH_ENTER)
                        {
                            // Toggling on release and only pressing on push makes one Enter press
                            // change the state once; both actions are consumed.
                            if (event.getAction() == KeyEvent.ACTION_UP)
                            {
                                // Toggle the check state on key release.
                                int focusPos = fPos;
                                setChecked(focusPos,
                                        !getCheckedState(v, focusPos), true);
                                if (mListener != null)
                                {
                                    mListener.updateSelectViews();
                                }
                            } else if (event.getAction() == KeyEvent.ACTION_DOWN)
                            {
                                v.setPressed(true);
                            }
                            isConsumed = true;
                        }
                        return isConsumed;
                    }
                });
                if (mListener != null)
                {
                    mListener.updateSelectViews();
                }
            } else
            {
                view
                        .setBackgroundResource(R.drawable.vega_list_activated_holo_base);
                // Without the feature, a tap on the checkbox is forwarded as a click on the whole
                // row, so the list's item click handler decides the outcome.
                Selected.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        mListView.performItemClick(fView, fPos,
                                fId);
                    }
                });
                Selected.setFocusable(false);
                view.setOnTouchListener(new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // The touch point is compared with the checkbox's hit rectangle. Returning
                        // true consumes touches outside it, so the row's own touch handling runs
                        // only inside the checkbox's area.
                        Rect hitRect = new Rect();
                        Selected.getHitRect(hitRect);
                        return !hitRect.contains((int) event.getX(), (int) event.getY());
                    }
                });
            }
        }
    }
    @Override
    public boolean getCheckedState(View view, int position)
    {
        // Positions are turned into ids through the ListView; an id with no map entry reads as
        // unchecked.
        long id = mListView.getItemIdAtPosition(position);
        AccountSigTempSetting.SigInfo value = mChecked.get(id);
        return value == null ? false : value.mChecked;
    }

    @Override
    public void setChecked(int position, boolean checkState, boolean needNotify)
    {
        long id = mListView.getItemIdAtPosition(position);
        AccountSigTempSetting.SigInfo value = mChecked.get(id);
        // Positions whose id has no map entry are ignored, and nothing is notified for them.
        if (value != null)
        {
            value.mChecked = checkState;
            mChecked.put(id, value);
            if (needNotify)
            {
                mListView.setItemChecked(position, value.mChecked);
                if (mCallback != null)
                    mCallback.onItemChecked();
            }
        }
    }

    @Override
    public int getSelectedCount()
    {
        // Counts the ListView's checked ids, which setChecked and bindView keep in step with the
        // map.
        return mListView.getCheckedItemIds().length;
    }

    @Override
    public void updateSelectedAll(boolean state)
    {
        // Each row notifies the callback through setChecked, and the callback then fires once
        // more; with 3 rows it is called 4 times.
        for (int pos = 0; pos < getCount(); pos++)
            setChecked(pos, state, true);

        if (mCallback != null)
            mCallback.onItemChecked();
    }
}
