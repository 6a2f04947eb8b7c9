/*
 * Shows the task filter list: each entry of the task_navigate string array becomes a row with the
 * account colour chip and the filter name. onActivityCreated sets up a single-choice list,
 * restores the saved filter index and starts LoadNavigateTask, which builds the rows and looks up
 * the account's task mailbox off the main thread, then binds a SimpleAdapter and checks the saved
 * row. A row click stores its index and calls the OperatorManagerInterface, so setOperatorManager
 * has to come before any click and setAccountInfo before the load starts. onDestroy cancels a
 * pending load.
 */
package com.android.exchange.tasks.activity;

import android.app.Activity;
import android.app.ListFragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.android.email.Email;
import com.android.email.R;
import com.android.email.RefreshManager;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.utility.Utility;

import java.util.ArrayList;
import java.util.HashMap;

public class TaskNavigateFragment extends ListFragment implements AdapterView.OnItemClickListener {

    private static final String STATE_KEY_FILTER_INDEX = "com.android.exchange.tasks.activity.FilterIndex";
    /**
     * Map key for the filter name; paired with "_id" in the adapter's from list.
     */
    private static String NAVIGATE_ITEM_KEY = "NavigateItemKey";

    private long mAccountId;
    OperatorManagerInterface mOPManager = null;
    /**
     * Remains -1 until the background load finds the task mailbox, and getTaskMailboxId returns
     * that value until then.
     */
    private long mMailboxId;

    private LoadNavigateTask mLoadNavigateTask = null;
    SimpleAdapter mDataAdapter;
    /**
     * Position of the checked filter; saved across recreation and reapplied once the adapter is
     * set.
     */
    private int mFilterIndex = 0;
    private RefreshManager mRefreshManager;
    private ListView mListView;
    private Activity mActivity;

    public TaskNavigateFragment() {
        super();
        // -1 marks no account or mailbox yet; setAccountInfo supplies the account that the load
        // reads.
        mAccountId = -1;
        mMailboxId = -1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (Email.DEBUG) {
            Log.d("Email", "TaskNavigateFragment onCreate");
        }
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {

        return inflater.inflate(R.layout.task_navigate_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (Email.DEBUG) {
            Log.d("Email", "TaskNavigateFragment onActivityCreated");
        }
        super.onActivityCreated(savedInstanceState);

        // Set up our ListView
        mListView = getListView();
        mListView.setOnItemClickListener(this);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        registerForContextMenu(mListView);

        // If there was a saved state, retrieve the filter position
        if (savedInstanceState != null) {
            // Restored before the load starts, so onPostExecute checks the restored row.
            mFilterIndex = savedInstanceState.getInt(STATE_KEY_FILTER_INDEX);
        }

        // Kick off the initial load of the navigate items
        mLoadNavigateTask = new LoadNavigateTask();
        mLoadNavigateTask.execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Stored in the field so that onSaveInstanceState can keep it.
        mFilterIndex = position;
        // Notify the selected filter
        mOPManager.navigateTasks(mFilterIndex);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_KEY_FILTER_INDEX, mFilterIndex);
    }

    public void setAccountInfo(final long accountId) {
        mAccountId = accountId;
    }

    public long getTaskMailboxId() {
        return mMailboxId;
    }

    public void setOperatorManager(final OperatorManagerInterface opManager) {
        mOPManager = opManager;
    }

    /**
     * Try to cancel the loadTask when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelTask();
    }

    private void cancelTask() {
        // Cancels any running load and drops the reference.
        Utility.cancelTaskAndInterrupt(mLoadNavigateTask);
        mLoadNavigateTask = null;
    }

    private class LoadNavigateTask extends
            AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> {

        @Override
        protected ArrayList<HashMap<String, Object>> doInBackground(Void... params) {
            ArrayList<HashMap<String, Object>> navigateItems = new ArrayList<HashMap<String, Object>>();
            CharSequence[] navigateValues = getResources().getTextArray(R.array.task_navigate);
            for (CharSequence cs : navigateValues) {
                HashMap<String, Object> infos = new HashMap<String, Object>();
                // Every row carries the account id under "_id"; the binder turns it into the
                // colour chip.
                infos.put("_id", mAccountId);
                infos.put(NAVIGATE_ITEM_KEY, cs);
                navigateItems.add(infos);
            }

            // 查询任务的mailbox (mailbox type 67: tasks)
            mMailboxId = Mailbox.findMailboxOfType(mActivity, mAccountId, Mailbox.TYPE_TASKS);

            // mMailboxId is assigned on the worker thread before the rows are returned.
            return navigateItems;
        }

        @Override
        protected void onPostExecute(ArrayList<HashMap<String, Object>> dataList) {
            // From keys map to view ids by position: "_id" goes to the colour chip and the filter
            // name goes to the name text.
            mDataAdapter = new SimpleAdapter(mActivity, dataList, R.layout.task_navigate_item,
                    new String[] {
                            "_id", NAVIGATE_ITEM_KEY
                    }, new int[] {
                            R.id.color_chip, R.id.navigate_item_name
                    });
            mDataAdapter.setViewBinder(new TaskNavigateItemBinder());

            mListView.setItemsCanFocus(false);
            mListView.setAdapter(mDataAdapter);

            mListView.setItemsCanFocus(false);

            // Checks the restored filter so the single-choice list shows it; the index is 0 on a
            // fresh start.
            mListView.setItemChecked(mFilterIndex, true);
            // Switches the ListFragment from its progress state to the list.
            setListShown(true);

        }
    }

}
