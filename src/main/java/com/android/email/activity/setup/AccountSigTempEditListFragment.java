/*
 * Lists an account's non-default signature templates in one of two modes, chosen by the "isEdit"
 * argument. In edit mode a tapped row's id goes to the host through Callback so it can open an
 * editor. In remove mode rows are toggled and the checked templates are deleted. On every resume a
 * background task queries the templates, adds per-id check state and summary to mSigInfoMap, and
 * hands the cursor to the adapter. mSigInfoMap is shared by the load task, row clicks, OK enabling
 * and the removal task, while mSelectedSet seeds new entries from saved state.
 */
package com.android.email.activity.setup;

import android.app.Activity;
import android.app.ListFragment;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.email.Email;
import com.android.email.R;
import com.android.email.activity.MultiCheckListener;
import com.android.email.activity.setup.AccountSigTempSetting.SigInfo;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.SignatureTemplate;
import com.android.emailcommon.utility.EmailAsyncTask;
import com.android.emailcommon.utility.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AccountSigTempEditListFragment extends ListFragment implements View.OnClickListener {

    /**
     * Bundle key for the account id; the mode flag is stored under the literal "isEdit".
     */
    private static String ARG_ACCOUNT_ID = "accountId";

    /**
     * Puts the id and mode in the arguments so onCreate can read them back, including after the
     * fragment is recreated. isEdit true gives edit mode, false gives remove mode.
     */
    public static AccountSigTempEditListFragment newInstance(long accountId, boolean isEdit) {
        AccountSigTempEditListFragment self = new AccountSigTempEditListFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_ACCOUNT_ID, accountId);
        args.putBoolean("isEdit", isEdit);
        self.setArguments(args);
        return self;
    }

    private ListView mListView;

    private View mOk, mCancel, mCancelOk;

    /**
     * Makes OK and Cancel act once: set on the first click, cleared in onResume and after a failed
     * removal so the buttons respond again.
     */
    private boolean mClicked = false;

    private boolean mIsEdit;

    /**
     * Check state and summary per template row id. It is a concurrent map: the load task writes it
     * from a background thread while clicks and okEnable read it on the UI thread.
     */
    private Map<Long, SigInfo> mSigInfoMap = new ConcurrentHashMap<Long, SigInfo>();

    /**
     * Ids restored from saved state. The load task reads it only to set the initial check of ids
     * not yet in mSigInfoMap.
     */
    private HashSet<Long> mSelectedSet = new HashSet<Long>();

    private AccountSigTempAdapter mListAdapter;

    private long mAccountId;

    /**
     * Starts as the no-op EmptyCallback, so calls made before setCallback do nothing instead of
     * dereferencing null.
     */
    Callback mCallback = EmptyCallback.INSTANCE;

    /**
     * Tracks the load and remove tasks so onDestroy can cancel any that are still running.
     */
    private final EmailAsyncTask.Tracker mTaskTracker = new EmailAsyncTask.Tracker();

    private Context mContext;

    /**
     * Non-null only in remove mode with Email.VEGA_FUNCTION_MULTI_CHECK set; the null checks in
     * onClick and onDestroy depend on that.
     */
    MultiCheckListener mListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the background tasks, which use it to reach the content resolver.
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        if (arg != null) {
            mAccountId = arg.getLong(ARG_ACCOUNT_ID);
            mIsEdit = arg.getBoolean("isEdit");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view =  inflater.inflate(R.layout.account_signature_template, null);
        return view;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(mIsEdit){
            getActivity().getActionBar().setTitle(R.string.edit_sig_template);
        }else{
            getActivity().getActionBar().setTitle(R.string.remove_sig_template);
        }

        mListView = getListView();
        mOk = getView().findViewById(R.id.ok);
        mCancel = getView().findViewById(R.id.cancel);
        mCancelOk = getView().findViewById(R.id.cancel_ok);
        mOk.setOnClickListener(this);
        mCancel.setOnClickListener(this);
        // Create adapter for account signature template list
        mListAdapter = new AccountSigTempAdapter(mContext, getListView());
        setListAdapter(mListAdapter);
        // Remove mode runs the adapter in mode 1 with multiple choice, shows the cancel/OK bar and
        // starts with OK disabled until okEnable finds a checked entry. Edit mode uses mode 0,
        // turns off item focus and hides the bar.
        if (IsInRemoveMode()) {
            mListAdapter.setMode(1);
            // Set divider and divider height resource informations
            mListView.setDivider(getResources().getDrawable(R.drawable.list_divider_holo_dark));
            mListView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.signature_list_dividerheight));
            mListAdapter.setChecked(mSigInfoMap);
            mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            if (Email.VEGA_FUNCTION_MULTI_CHECK) {
                mListener = new MultiCheckListener(mContext, mListView, mListAdapter);
                mListAdapter.setListener(mListener);
                // Check changes made through the multi-check listener re-run okEnable, so the OK
                // button tracks them as it does for taps.
                mListAdapter.setOnItemCheckedHandler(new onItemCheckedHandler() {
                    @Override
                    public void onItemChecked() {
                        okEnable();
                    }
                });
                mListView.setOnTouchListener(mListener);
                mListView.setOnScrollListener(mListener);
                mListView.setItemsCanFocus(true);
            }
            mCancelOk.setVisibility(View.VISIBLE);
            mOk.setEnabled(false);
        } else {
            mListAdapter.setMode(0);
            // Set divider and divider height resource informations
            mListView.setDivider(getResources().getDrawable(R.drawable.list_divider_holo_dark_nocheck));
            mListView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.signature_list_dividerheight));
            mListView.setItemsCanFocus(false);
            mCancelOk.setVisibility(View.GONE);
        }

        // Runs after the buttons are found, because restoreInstanceState enables mOk.
        if (savedInstanceState != null) {
            restoreInstanceState(savedInstanceState);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the list on every resume and clears the click guard so the buttons work again
        // after returning.
        updateSignatureTemplates();
        mClicked = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels running tasks first; a load that is cancelled closes its own cursor in
        // onCancelled. changeCursor(null) then drops the adapter's cursor.
        mTaskTracker.cancellAllInterrupt();
        if (mListAdapter != null) {
            mListAdapter.changeCursor(null);
        }
        if (mListener != null) {
            mListener.finishSelectionMode();
        }
    }

    private void updateSignatureTemplates() {
        new LoadSignatureTemplatesTask().executeParallel();
    }

    private boolean IsInRemoveMode() {
        return !mIsEdit;
    }

    /**
     * In remove mode, flips the row's entry, creating it from the summary in the row view's tag if
     * the load has not added that id, then refreshes OK and the list's checked state. Example:
     * tapping unchecked row 7 sets mSigInfoMap[7].mChecked to true and enables OK. In edit mode
     * the id goes to the host.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        if (IsInRemoveMode()) {
            SigInfo info = mSigInfoMap.get(id);
            if (info == null) {
                info = new SigInfo();
                info.mSummary = (String) v.getTag(R.id.sig_text);
            }
            info.mChecked = !info.mChecked;
            mSigInfoMap.put(id, info);
            okEnable();
            mListView.setItemChecked(position, info.mChecked);
        } else {
            mCallback.changeEditorFragment(id);
        }
    }

    /**
     * OK is enabled if at least one entry is checked; an empty map leaves it disabled.
     */
    private void okEnable() {
        boolean enabled = false;
        for (SigInfo info : mSigInfoMap.values()) {
            if (info.mChecked) {
                enabled = true;
            }
        }
        mOk.setEnabled(enabled);
    }

    /**
     * Each button acts once per mClicked cycle, and later taps only end multi-check selection. OK
     * tells the host removal has started and disables both buttons before starting the task.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.cancel:
            if (!mClicked) {
                mClicked = true;
                mCallback.onCancel();
            }
            if (mListener != null) {
                mListener.finishSelectionMode();
            }
            break;
        case R.id.ok:
            if (!mClicked) {
                mClicked = true;
                mCallback.onRemovingProcess(true);
                btnEnable(false);
                onRemoveSignatureTemplates();
            }
            if (mListener != null) {
                mListener.finishSelectionMode();
            }
            break;
        default:
            break;
        }
    }

    private void btnEnable(boolean setEnabled) {
        mCancel.setEnabled(setEnabled);
        mOk.setEnabled(setEnabled);
    }

    private void onRemoveSignatureTemplates() {
        // Collects the ids of checked entries into the array handed to the removal task.
        long[] selectedIds = new long[mSigInfoMap.keySet().size()];
        int index = 0;
        for (Long sigId : mSigInfoMap.keySet()) {
            AccountSigTempSetting.SigInfo accountInfo = mSigInfoMap.get(sigId);
            if (accountInfo.mChecked) {
                selectedIds[index++] = sigId;
            }
        }
        new RemoveSignatureTemplateTask(selectedIds).executeParallel();
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * Deletes the given templates in one batch off the UI thread. mFailed records any exception
     * from doInBackground so onSuccess can choose between a retry and completion.
     */
    private class RemoveSignatureTemplateTask extends EmailAsyncTask<Void, Void, Void> {
        private final long[] mSigIds;
        private boolean mFailed;

        public RemoveSignatureTemplateTask(long[] sigIds) {
            super(mTaskTracker);
            mSigIds = sigIds;
        }

        @Override
        protected void onPreExcute() {
            // Blocks list taps while deletion runs; onSuccess and onCancelled enable the list
            // again.
            mListView.setEnabled(false);
            super.onPreExcute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Account account = Account.restoreAccountWithId(mContext, mAccountId);
                boolean isRemovedSetSign = false;
                final ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
                // Remove signature templates
                for (long sigId : mSigIds) {
                    ops.add(ContentProviderOperation.newDelete(SignatureTemplate.CONTENT_URI)
                           .withSelection("_id=?",
                                   new String[]{String.valueOf(sigId)}).build());

                    // Notes whether the account's current signature template is among the ids
                    // being deleted.
                    if (account.getSigTempId() == sigId) {
                        isRemovedSetSign = true;
                    }
                }
                mContext.getContentResolver().applyBatch("com.android.email.provider", ops);

                if (isRemovedSetSign) {
                    // The account's signature was removed; fall back to the default template
                    Cursor defaultSignTemp = mContext.getContentResolver().query(SignatureTemplate.CONTENT_URI,
                            SignatureTemplate.CONTENT_PROJECTION, "accountKey=? AND isDefault=?",
                            new String[] { String.valueOf(mAccountId), "1" }, null);
                    // Only the first default row is used: its column 0 id becomes sigTempId. A
                    // null, closed or empty cursor leaves the account unchanged.
                    try {
                        if (defaultSignTemp != null && !defaultSignTemp.isClosed()) {
                            if (defaultSignTemp.getCount() != 0) {
                                if (defaultSignTemp.moveToFirst()) {
                                    ContentValues cv = new ContentValues();
                                    cv.put("sigTempId", defaultSignTemp.getLong(0));
                                    account.update(mContext, cv);
                                }
                            }
                        }
                    } finally {
                        if (defaultSignTemp != null && !defaultSignTemp.isClosed()) {
                            defaultSignTemp.close();
                        }
                    }
                }
            } catch (RuntimeException e) {
                // Any exception from the restore, the batch or the fallback update marks the run
                // failed.
                mFailed = true;
            } catch (Exception e) {
                mFailed = true;
            }
            return null;
        }

        @Override
        protected void onSuccess(Void result) {
            // On failure the list and buttons come back, mClicked resets so OK can be pressed
            // again, and the host gets onRemovingProcess(false) instead of onOk. On success a
            // toast is shown before onOk.
            mListView.setEnabled(true);
            super.onSuccess(result);
            btnEnable(true);
            if (mFailed) {
                mClicked = false;
                mCallback.onRemovingProcess(false);
                return;
            }
            Utility.showToast(mContext, R.string.remove_sig_template_removed);
            mCallback.onOk();
        }

        @Override
        protected void onCancelled(Void result) {
            mListView.setEnabled(true);
            btnEnable(true);
            super.onCancelled(result);
        }

    }

    /**
     * Queries the account's templates with isDefault 0 and reads column 0 as the id, 2 as the
     * summary and 4 as the default flag. It returns the cursor wrapped in an array, or null if
     * there are no rows.
     */
    private class LoadSignatureTemplatesTask extends
            EmailAsyncTask<Void, Void, Object[]> {

        public LoadSignatureTemplatesTask() {
            super(mTaskTracker);
        }

        @Override
        protected Object[] doInBackground(Void... params) {
            int count = 0;
            Object[] result = null;
            Cursor list = mContext.getContentResolver().query(SignatureTemplate.CONTENT_URI,
                    SignatureTemplate.CONTENT_PROJECTION, "accountKey=? AND isDefault=?",
                    new String[] { String.valueOf(mAccountId), String.valueOf(0) },
                    null);
            if (list != null && list.moveToFirst()) {
                do {
                    long id = list.getLong(0);
                    boolean isDefault = list.getInt(4) != 0;
                    AccountSigTempSetting.createSignatureLabel(mContext, ++count, isDefault);
                    String summary = list.getString(2);
                    // Existing entries are left as they are, so check state survives a reload. A
                    // new id starts checked only if it is in mSelectedSet: after a restore with
                    // saved ids {4}, id 4 is created checked and the rest unchecked.
                    SigInfo info = mSigInfoMap.get(id);
                    if (info == null) {
                        info = new SigInfo();
                        info.mChecked = mSelectedSet.contains(id);
                        info.mSummary = summary;
                        mSigInfoMap.put(id, info);
                    }
                } while (list.moveToNext());
                // Rewinds the cursor so the adapter reads from the first row.
                list.moveToPosition(-1);
                result = new Object[] { list };
            } else if (list != null) {
                // An empty cursor is closed here and null is returned, so onSuccess leaves the
                // current list as it is.
                list.close();
            }
            return result;
        }

        @Override
        protected void onCancelled(Object[] result) {
            // Closes the cursor from a cancelled load, since it never reaches the adapter.
            if (result != null && result[0] != null) {
                ((Cursor) result[0]).close();
            }
        }

        @Override
        protected void onSuccess(Object[] result) {
            // A null result or empty cursor keeps the current adapter and cursor.
            if (result == null || result[0] == null) {
                return;
            }

            if (result[0] != null && ((Cursor) result[0]).getCount() <= 0) {
                return;
            }

            // Clears the cursor of whatever CursorAdapter the list held, then gives mListAdapter
            // the new cursor and sets it on the list again.
            ListAdapter oldAdapter = mListView.getAdapter();
            if (oldAdapter != null) {
                if (oldAdapter instanceof CursorAdapter) {
                    ((CursorAdapter) oldAdapter).changeCursor(null);
                }
            }
            mListAdapter.changeCursor((Cursor) result[0]);
            mListView.setAdapter(mListAdapter);
        }
    }

    /**
     * No-op Callback used until setCallback installs a real one.
     */
    private static class EmptyCallback implements Callback {
        public static final Callback INSTANCE = new EmptyCallback();

        @Override
        public void onCancel() {
        }

        @Override
        public void changeEditorFragment(long sigId) {
        }

        @Override
        public void onOk() {
        }

        @Override
        public void onRemovingProcess(boolean processing) {
        }
    }

    public interface Callback {

        public void onCancel();

        /**
         * Called in edit mode with the id of the tapped template.
         */
        public void changeEditorFragment(long sigId);

        // signature with check item were removed
        public void onOk();
        /**
         * Called with true when removal starts and with false after it fails.
         */
        public void onRemovingProcess(boolean processing);
    }

    /**
     * Rebuilds mSelectedSet from the saved checked ids and enables OK if any were saved; the load
     * task then uses them for the entries it creates.
     */
    void restoreInstanceState(Bundle savedInstanceState) {
        mSelectedSet.clear();
        long[] itemIds = savedInstanceState.getLongArray(STATE_CHECKED_ITEMS);
        for (long id : itemIds) {
            mSelectedSet.add(id);
        }
        mOk.setEnabled(mSelectedSet.size() > 0);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the ids the ListView reports as checked under STATE_CHECKED_ITEMS for
        // restoreInstanceState.
        outState.putLongArray(STATE_CHECKED_ITEMS, mListView.getCheckedItemIds());
    }

    private static final String BUNDLE_KEY = "com.android.email.activity.setup.AccountSigTempEditListFragment";
    private static final String STATE_CHECKED_ITEMS = BUNDLE_KEY + ".checkedItems";
    /**
     * Set on the adapter in remove mode with multi-check; this fragment's implementation re-runs
     * okEnable.
     */
    public interface onItemCheckedHandler {
        void onItemChecked();
    }
}
