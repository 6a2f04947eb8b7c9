/*
 * Shows the stored friend mailbox entries as a list: a plain list, or in select mode a
 * multi-choice list whose checked rows the OK button removes. newInstance puts the mode in the
 * arguments and onCreate reads it back; onActivityCreated wires the views and the adapter, and
 * each onResume reloads the rows through FriendMailboxTask. Checked row ids survive reloads
 * through mSelectedSet. onPause and restoreInstanceState fill it, the task takes it and maps ids
 * to positions, and onSuccess checks those positions again. The Callback tells the host about
 * cancel, OK, empty state and menu state.
 */
package com.android.email.activity;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.email.Email;
import com.android.email.R;
import com.android.emailcommon.logger.LL;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.FriendMailbox;
import com.android.emailcommon.utility.EmailAsyncTask;
import com.android.emailcommon.utility.Utility;

import java.util.HashSet;
import java.util.Set;

public class FriendListFragment extends ListFragment implements View.OnClickListener{

    public static String LOG_TAG = "FriendListFragment";

    /**
     * Argument key under which newInstance stores the mode that onCreate reads back.
     */
    public static String FRIEND_LIST_FRAGMENT_MODE = "friend_list_fragment_mode";
    /**
     * IsInSelectMode compares only against SELECT_MODE, so every other value gets the plain-list
     * setup, MODE_NONE included.
     */
    public static int MODE_NONE = -1;
    public static int LIST_MODE = 0;
    public static int SELECT_MODE = 1;

    /**
     * Stays MODE_NONE only when there is no arguments bundle; a bundle without the key yields 0
     * from getInt, which is LIST_MODE.
     */
    private int mMode = MODE_NONE;

    private Context mContext;

    private ListView mListView;
    private FriendMailboxAdapter mAdapter;
    private View mOk;
    private View mCancel;
    /**
     * The first OK or Cancel click sets this, so the callback and the removal run at most once;
     * this class never clears it.
     */
    private boolean mClicked = false;
    private Cursor mCursor;

    /**
     * Tracks the loads this fragment starts so onDestroy can cancel them.
     */
    private final EmailAsyncTask.Tracker mTaskTracker = new EmailAsyncTask.Tracker();
    /**
     * Starts as a no-op so the fragment can call it without null checks before setCallback is
     * used.
     */
    Callback mCallback = EmptyCallback.INSTANCE;

    private View mCancelOk;

    /**
     * Ids of rows to check again after the next reload; onPause and restoreInstanceState fill it
     * and FriendMailboxTask takes it over.
     */
    private HashSet<Long> mSelectedSet = new HashSet<Long>();

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * The mode goes into the arguments, so it is kept when the system recreates the fragment.
     */
    public static FriendListFragment newInstance(int mode) {
        FriendListFragment fragment = new FriendListFragment();
        Bundle args = new Bundle();
        args.putInt(FRIEND_LIST_FRAGMENT_MODE, mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mMode = args.getInt(FRIEND_LIST_FRAGMENT_MODE);
        }
        // Needed for onPrepareOptionsMenu to run, and that method hides refresh and compose in
        // select mode.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The flag picks between two layouts. Each must provide the list, the empty text, ok,
        // cancel and the bottom menu that onActivityCreated looks up.
        return Email.VEGA_CUSTOM_EMPTY_LIST_FRAGMENT ?
                inflater.inflate(R.layout.custom_empty_list_fragment, null) :
                inflater.inflate(R.layout.list_fragment, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mListView = getListView();
        mCancelOk = getView().findViewById(R.id.vega_list_mode_bottom_menu);
        mOk = getView().findViewById(R.id.ok);
        // OK starts disabled and is enabled only once the list reports at least one checked id.
        enableOkButton(false);
        mCancel = getView().findViewById(R.id.cancel);
        ((TextView)getView().findViewById(R.id.empty)).setText(
                getResources().getString(R.string.blocked_recipient_option_empty));

        mOk.setOnClickListener(this);
        mCancel.setOnClickListener(this);

        // The adapter starts with no cursor; rows appear once FriendMailboxTask delivers one.
        mAdapter = new FriendMailboxAdapter(mContext, mMode);
        setListAdapter(mAdapter);

        // Select mode keeps multiple checked positions and shows the OK/Cancel bar. With the
        // multi-check flag, one MultiCheckListener is created once and reused, and it handles
        // touch and scroll on the list.
        if (IsInSelectMode(mMode)) {
            mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            mListView.setDivider(getResources().getDrawable(R.drawable.vega_divider_alpha));
            mListView.setDividerHeight(getResources()
                    .getDimensionPixelSize(R.dimen.dialog_divider_item_height));
            mCancelOk.setVisibility(View.VISIBLE);
            if (Email.VEGA_FUNCTION_MULTI_CHECK) {
                if (mListener == null)
                    mListener = new MultiCheckListener(mContext, mListView, mAdapter);
                mListView.setOnTouchListener(mListener);
                mListView.setOnScrollListener(mListener);
                mListView.setItemsCanFocus(true);
            }
        } else {
            mCancelOk.setVisibility(View.GONE);
            mListView.setItemsCanFocus(false);
            mListView.setDivider(getResources().getDrawable(R.drawable.vega_divider_override));
            mListView.setDividerHeight(getResources()
                    .getDimensionPixelSize(R.dimen.dialog_divider_item_height));
        }

        // Restoring refills mSelectedSet, and the reload that onResume starts turns those ids back
        // into checked rows.
        if (savedInstanceState != null) {
            restoreInstanceState(savedInstanceState);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (IsInSelectMode(mMode)) {
            menu.findItem(R.id.refresh).setEnabled(false);
            menu.findItem(R.id.refresh).setVisible(false);
            menu.findItem(R.id.compose).setEnabled(false);
            menu.findItem(R.id.compose).setVisible(false);
        } else {
            menu.findItem(R.id.refresh).setVisible(true);
            menu.findItem(R.id.compose).setEnabled(true);
            menu.findItem(R.id.compose).setVisible(true);
        }
    }

    private void enableOkButton(boolean enable) {
        mOk.setEnabled(enable);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Runs after the list has toggled the clicked row, so OK tracks whether any row is checked
        // now.
        long[] chekcedId = mListView.getCheckedItemIds();
        mOk.setEnabled(chekcedId.length > 0);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Takes a snapshot of the checked ids, not positions, so the reload in onResume can check
        // the same rows even if their order changed.
        mSelectedSet.clear();
        mSelectedSet = Utility.toLongSet(mListView.getCheckedItemIds());
    }

    @Override
    public void onResume() {
        super.onResume();
        updateFriendMailbox();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels pending loads, then detaches the adapter's cursor (changeCursor closes the old
        // one) and ends any active multi-check selection.
        mTaskTracker.cancellAllInterrupt();
        if (mAdapter != null)
            mAdapter.changeCursor(null);

        if (mListener != null)
            mListener.finishSelectionMode();
    }

    private void updateFriendMailbox() {
        // Each call starts a separate load, and that load takes whatever ids mSelectedSet holds at
        // that moment.
        new FriendMailboxTask().executeParallel();
    }

    public boolean IsInSelectMode(int mode) {
        return (mode == SELECT_MODE);
    }

    public int getMode() {
        return mMode;
    }

    /**
     * Queries every friend mailbox row in the background and returns {cursor, positions to check},
     * or null when the query gives no cursor.
     */
    private class FriendMailboxTask extends EmailAsyncTask<Void, Void, Object[]> {

        private final HashSet<Long> mSavedIds;

        public FriendMailboxTask() {
            super(mTaskTracker);
            // Takes the saved ids on the UI thread so the background load reads its own set.
            mSavedIds = mSelectedSet;
            mSelectedSet = new HashSet<Long>();
        }

        @Override
        protected Object[] doInBackground(Void ... params) {
            Object[] resultArray = null;

            mCursor = mContext.getContentResolver().query(FriendMailbox.CONTENT_URI,
                       FriendMailbox.CONTENT_PROJECTION,
                       null,
                       null,
                       null);

            HashSet<Integer> mSelectedPosition = null;

            if (mCursor != null) {
                // Translate the previously selected ids into list positions
                if (mSavedIds != null && mSavedIds.size() > 0) {
                    mSelectedPosition = new HashSet<Integer>();
                    // i counts rows in cursor order, which matches adapter positions. Example:
                    // saved ids {7, 12} with rows whose ids are 3, 7, 9, 12 give positions {1, 3};
                    // saved ids with no row are dropped.
                    int i = 0;
                    if (mCursor.moveToNext()) {
                        do {
                            long id = mCursor.getLong(0);
                            if (mSavedIds.contains(id))
                                mSelectedPosition.add(i);
                            i++;
                        } while (mCursor.moveToNext());
                    }
                    // This set was taken out of mSelectedSet in the constructor, so clearing it
                    // leaves the fragment's current set untouched.
                    mSavedIds.clear();
                }
                // Rewinds so the adapter reads the cursor from its first row.
                mCursor.moveToPosition(-1);
                resultArray = new Object[] {mCursor, mSelectedPosition};
            }

            return resultArray;
        }

        @Override
        protected void onSuccess(Object[] result) {
            if (result != null && result[0] != null) {
                // The cursor of the adapter now on the list is released before the new one is
                // attached.
                ListAdapter oldAdapter = mListView.getAdapter();
                if (oldAdapter != null && oldAdapter instanceof CursorAdapter) {
                    ((CursorAdapter) oldAdapter).changeCursor(null);
                }

                Cursor resultCursor = (Cursor)result[0];
                mAdapter.changeCursor(resultCursor);
                // setAdapter clears the list's checked items, so the saved positions are checked
                // only after it.
                mListView.setAdapter(mAdapter);
                if (result[1] != null) {
                    HashSet<Integer> mSelectedPosition = (HashSet<Integer>)result[1];
                    for (int i : mSelectedPosition)
                        mListView.setItemChecked(i, true);
                    mSelectedPosition.clear();
                }
                // Row count decides both host calls: empty text when there are 0 rows, menu
                // enabled when there is at least one.
                mCallback.onSetEmptyText(resultCursor.getCount() == 0);
                mCallback.onChangedMenuState(resultCursor.getCount() > 0);

                // Brings the multi-check selection views in line with the checks just restored.
                if (mListener != null)
                    mListener.updateSelectViews();
            }
        }

        @Override
        protected void onCancelled(Object[] result) {
            // The fragment is gone, so the loaded cursor is closed instead of attached.
            if (result != null && result[0] != null) {
                ((Cursor) result[0]).close();
            }
        }
    }

    /**
     * Maps the checked ids to their addresses, deletes every friend row with those addresses and
     * clears the friend flag on messages that match the same where clause, then unchecks all rows.
     * If the ids map to no address, nothing is deleted.
     */
    private void onRemove() {
        long[] checked = mListView.getCheckedItemIds();
        int checkedSize = checked.length;
        if (checkedSize > 0) {
            Set<String> addressSet = FriendMailbox.getEmailAddressesWithIds(mContext, checked);
            if (addressSet.size() > 0) {
                String where = FriendMailbox.buildAddressSelection(addressSet);
                FriendMailbox.deleteFriendMailbox(mContext, where, null);
                EmailContent.Message.updateFlagFriendWithValue(mContext, where, null, false);
            }
        }
        mListView.clearChoices();
    }

    @Override
    public void onClick(View v) {
        // Only the first OK or Cancel click reaches the callback, but every click still ends
        // multi-check selection.
        switch (v.getId()) {
            case R.id.cancel:
                if (!mClicked) {
                    mClicked = true;
                    mCallback.onCancel();
                }
                if (mListener != null)
                    mListener.finishSelectionMode();
                break;
            case R.id.ok:
                if (!mClicked) {
                    mClicked = true;
                    // The flag picks the app's themed toast helper or a plain Toast; both show the
                    // same message before the removal.
                    if (LL.VEGA_SUPPORT_TOAST_THEHE) {
                        UiUtilities.showToast(mContext, R.string.vega_removed_blocked_recipient);
                    } else {
                        Toast.makeText(mContext, R.string.vega_removed_blocked_recipient, Toast.LENGTH_SHORT)
                        .show();
                    }
                    onRemove();
                    mCallback.onOk();
                }
                if (mListener != null)
                    mListener.finishSelectionMode();
                break;
            default:
                break;
        }
    }

    /**
     * No-op Callback used until setCallback installs a real one.
     */
    private static class EmptyCallback implements Callback {
        public static final Callback INSTANCE = new EmptyCallback();

        public void onCancel() {
        }

        public void onOk() {
        }

        public void onSetEmptyText(boolean show) {
        }

        public void onChangedMenuState(boolean enabled) {
        }
    }

    /**
     * onSetEmptyText gets true when the list has no rows, and onChangedMenuState gets true when it
     * has any.
     */
    public interface Callback {
        public void onCancel();
        public void onOk();
        public void onSetEmptyText(boolean show);
        public void onChangedMenuState(boolean enabled);
    }

    /**
     * Loads the ids saved by onSaveInstanceState into mSelectedSet for the next reload and enables
     * OK if any were checked. Expects the array under the same key that onSaveInstanceState
     * writes.
     */
    void restoreInstanceState(Bundle savedInstanceState) {
        mSelectedSet.clear();
        for (long id :savedInstanceState.getLongArray("com.android.email.activity.FriendListFragment.checkedItems"))
            mSelectedSet.add(id);
        enableOkButton(mSelectedSet.size() > 0);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves ids rather than positions so rows can be matched again after the data reloads.
        outState.putLongArray("com.android.email.activity.FriendListFragment.checkedItems", mListView.getCheckedItemIds());
    }

    /**
     * Binds friend rows to FriendListItem views. Through MultiCheckBehavior, it lets the
     * multi-check listener read and change checked state on the fragment's ListView and keep OK in
     * step.
     */
    public class FriendMailboxAdapter extends CursorAdapter implements MultiCheckBehavior {

        private final HashSet<Long> mSelectedSet = new HashSet<Long>();
        private LayoutInflater mInflater;
        private Context mContext;
        private int mMode;

        public FriendMailboxAdapter(Context context, int mode) {
            // Starts without a cursor, and the third argument asks CursorAdapter to requery on
            // content changes.
            super(context, null, true);
            mContext = context;
            mInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mMode = mode;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Either layout must inflate to a FriendListItem with the child ids it looks up.
            return Email.VEGA_MULTI_CHECK_OVERLAP ?
                    mInflater.inflate(R.layout.vega_friend_list_item_overlap, parent, false) :
                    mInflater.inflate(R.layout.vega_friend_list_item, parent, false);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Writes the current position and list id onto the possibly recycled row, so the
            // listeners set in bindView act on the row shown now.
            FriendListItem fItem =
                    (FriendListItem)super.getView(position, convertView, parent);

            fItem.mPosition = position;
            fItem.mId = ((ListView)parent).getItemIdAtPosition(position);

            return fItem;
        }

        @Override
        public void bindView(final View view, final Context context, Cursor cursor) {
            final FriendListItem fFItem = (FriendListItem)view;
            final View fView = view;
            final CheckBox Selected = fFItem.mSelected;
            final LinearLayout SelectedBody = (LinearLayout)view.findViewById(R.id.selected_body);
            final TextView nameTV = fFItem.mDisplayName;
            final TextView emailTV = fFItem.mEmailAddress;

            // The checkbox area is visible only in select mode.
            SelectedBody.setVisibility(IsInSelectMode(mMode) ? View.VISIBLE : View.GONE);

            if (Email.VEGA_FUNCTION_MULTI_CHECK) {
                if (IsInSelectMode(mMode)) {
                    view.setBackground(null);
                    Selected.setClickable(false);
                    // Enter or the rear-touch Enter key marks the checkbox pressed on key down. On
                    // key up it clears that and flips the row's checked state. Both actions are
                    // consumed; other keys pass through.
                    Selected.setOnKeyListener(new View.OnKeyListener() {
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            boolean consumed = false;
                            if (keyCode == KeyEvent.KEYCODE_ENTER
                                    || keyCode == Email.KEYCODE_REAR_TOUCH_ENTER) {
                                if (event.getAction() == KeyEvent.ACTION_UP) {
                                    v.setPressed(false);
                                    int focusPos = fFItem.mPosition;
                                    // Reads the current state from the checkbox and sets the
                                    // opposite in the ListView. For example, an unchecked row at
                                    // position 2 becomes checked, and OK is checked again.
                                    setChecked(focusPos, !getCheckedState(v, focusPos), true);
                                    if (mListener != null)
                                        mListener.updateSelectViews();
                                } else if (event.getAction() == KeyEvent.ACTION_DOWN)
                                    v.setPressed(true);
                                consumed = true;
                            }
                            return consumed;
                        }
                    });
                }
            } else {
                // Without multi-check, a tap on the checkbox becomes an item click, so the
                // ListView toggles the row, and the checkbox is kept out of focus.
                view.setBackgroundResource(R.drawable.vega_list_item_selector);
                Selected.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        mListView.performItemClick(fView, fFItem.mPosition, fFItem.mId);
                    }
                });
                Selected.setFocusable(false);
                // Returns true for touches outside the checkbox's hit rect, which stops the row
                // view from handling those itself.
                view.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        Rect hitRect = new Rect();
                        Selected.getHitRect(hitRect);
                        return !hitRect.contains((int)event.getX(), (int)event.getY());
                    }
                });
            }

            // Display name and address come from columns 1 and 2 of the projection.
            String displayName = cursor.getString(1);
            String emailAddress = cursor.getString(2);

            // A null name shows the no-sender label. The literal text "null" shows the part of the
            // address before '@', so local@domain shows local.
            if (displayName == null)
                displayName = mContext.getResources().getString(R.string.message_no_sender_label);

            if (displayName.equals("null"))
                displayName = emailAddress.split("@")[0];

            nameTV.setText(displayName);
            emailTV.setText(emailAddress);
        }

        /**
         * Takes the state from the view, not the ListView. A FriendListItem reports its checkbox,
         * a CheckBox reports itself, anything else counts as unchecked, and position is not used.
         */
        public boolean getCheckedState(View view, int position) {
            if (view instanceof FriendListItem) {
                FriendListItem fItem = (FriendListItem)view;
                return fItem.mSelected.isChecked();
            } else if (view instanceof CheckBox)
                return ((CheckBox)view).isChecked();
            return false;
        }

        /**
         * Checks through the ListView and keeps OK enabled only while any row is checked.
         */
        public void setChecked(int position, boolean checked, boolean nofiry) {
            mListView.setItemChecked(position, checked);
            mOk.setEnabled(mListView.getCheckedItemIds().length > 0);
        }

        /**
         * getCheckedItemIds works here because CursorAdapter reports stable ids.
         */
        public int getSelectedCount() {
            return mListView.getCheckedItemIds().length;
        }

        /**
         * Checks or unchecks every row, and OK is enabled exactly when select-all was requested.
         */
        public void updateSelectedAll(boolean selected) {
            for (int i = 0; i < getCount(); i++)
                mListView.setItemChecked(i, selected);
            enableOkButton(selected);
        }
    }

    /**
     * Created in onActivityCreated only in select mode with the multi-check flag and null
     * otherwise, so each use checks it.
     */
    MultiCheckListener mListener;
}
