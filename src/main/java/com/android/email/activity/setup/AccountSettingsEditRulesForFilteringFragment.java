/*
 * Shows the filtering rules returned by Utility.getFilterListFromEmail in a list. Tapping a row,
 * or the add item, hands a FilterItem (null for a new rule) to the static Callback. A selection
 * mode collects row ids in mDeleteId and deletes them from the filter list content URI. In
 * interactive tutorial mode, the add item's action view is replaced, a help popup is anchored to
 * it after 500 ms, list touches are blocked, and the add screen is started with request code 2001.
 * Several fields are static and so shared by every instance, and DeleteConfirmListener,
 * DeleteRunnable and DismissDeletePopupListener in this package write mDeleteMode, mDonePressed,
 * mDeletePopup and mDeleteId directly.
 */
package com.android.email.activity.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.email.Email;
import com.android.email.Log;
import com.android.email.R;
import com.android.email.activity.utils.InteractiveTutorialHelper;
import com.android.email.activity.utils.InteractiveTutorialPopup;
import com.android.email.util.EmailFeature;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.FilterItem;
import com.android.emailcommon.provider.QuickResponse;
import com.android.emailcommon.utility.EmailAsyncTask;
import com.android.emailcommon.utility.Utility;
import com.sec.android.touchwiz.widget.TwListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AccountSettingsEditRulesForFilteringFragment extends SettingsListBaseFragment implements View.OnClickListener {
    private EditText mEditAddress;
    /**
     * True while the list is in selection-for-delete mode; static, so it outlives a single
     * instance, which is why onCreate resets it, and DeleteConfirmListener clears it through the
     * class.
     */
    static boolean mDeleteMode = false;
    AlertDialog mDeletePopup;
    /**
     * Set when a delete is confirmed and cleared once the delete finishes; while it is true
     * onPrepareOptionsMenu disables done and hides delete, so a second delete can't start over a
     * pending one.
     */
    boolean mDonePressed = false;
    /**
     * Assigned in onAttach and read statically by DeleteRunnable for its content deletes;
     * setAdapterList casts it to Activity.
     */
    static Context mContext;
    private static AlertDialog mEditDialog;
    /**
     * Scroll position saved in onPause and applied once by setAdapterList, then reset to -1 so
     * later reloads keep their own position.
     */
    private int mPrevPosition = -1;
    private int mSavedPrevTop = -1;
    private View mView;
    private TextView mEmptyViewPopup;
    private ImageView mNoMessagesIcon;
    private Configuration mConfiguration = null;
    private int mCurrentOrientation;
    private MenuItem mAddQuickResponse;
    private int mTextMargin8;
    private int mTextMargin12;
    /**
     * Defaults to a no-op so every call site can invoke it without a null check.
     */
    private static Callback mCallback = EmptyCallback.INSTANCE;
    /**
     * Created anew in each onCreate and cancelled in onDestroy.
     */
    private static EmailAsyncTask.Tracker mTaskTracker;

    private InteractiveTutorialPopup mInteractivePopup = null;

    /**
     * Copy of the last loaded rules that backs the adapter; select-all and the item count read it,
     * and it stays null until the first load.
     */
    private ArrayList<FilterItem> mGeneratedFilterItem = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;

        // Lets the hosting AccountSettings know this fragment is attached; other hosts are not
        // told.
        if (activity instanceof AccountSettings) {
            ((AccountSettings) activity).onAttach(this);
        }
    }

    public void setCallback(Callback callback) {
        // A null argument falls back to the no-op callback rather than storing null.
        mCallback = (null == callback) ? EmptyCallback.INSTANCE : callback;
    }

    /**
     * Returns true only when back was consumed by leaving delete mode; otherwise it returns false
     * so the activity handles back, after closing the tutorial (dismiss popup, clear mode, finish)
     * or, once the help tutorial is completed, resetting that flag and reopening AccountSettings
     * with account id -1.
     */
    public boolean onBackPressed() {
        boolean returnValue = false;
        if (mDeleteMode) {
            mDeleteMode = false;
            mSelectAllLayout.setVisibility(View.GONE);
            // Reloading rebuilds the rows, and the menu is invalidated so onPrepareOptionsMenu
            // shows add and delete again instead of done and cancel.
            new LoadListTask().executeParallel();
            getActivity().invalidateOptionsMenu();
            getActivity().getActionBar().setTitle(getString(R.string.account_settings_rules_for_filtering));
            returnValue = true;
        } else {
            if (InteractiveTutorialHelper.isInteractiveTutorialMode(getActivity())) {
                if (mInteractivePopup != null && mInteractivePopup.isShowing()) {
                    mInteractivePopup.dismiss();
                    InteractiveTutorialHelper.setInteractiveTutorialMode(null);
                    getActivity().finish();
                }
            }
            if (InteractiveTutorialHelper.isHelpTutorialCompleted()) {
                InteractiveTutorialHelper.setHelpTutorialCompleted(false);
                AccountSettings.actionSettings(getActivity(), -1L);
            }
        }
        return returnValue;
    }

    @Override
    public void onCreate(Bundle icicle) {
        if (Email.DEBUG) {
            Log.d("Email", "AccountSettingsEditRulesForFilteringFragment onCreate");
        }
        super.onCreate(icicle);

        getArguments();

        mTaskTracker = new EmailAsyncTask.Tracker();
        // The static flag may still be true from an earlier instance, so every new fragment starts
        // in normal mode.
        mDeleteMode = false;
        mConfiguration = this.getResources().getConfiguration();
        // Turns on the base class's undo handling, select-all row and options menu for this list.
        setUndoMode(true);
        setRetainInstance(false);
        setEnableSelectAll(true);
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
    	// The popup is hidden before super.onResume and redrawn afterwards through
    	// forceUpdatePopup, so it is re-anchored to the current add action view.
    	if (mInteractivePopup != null && mInteractivePopup.isShowing()) {
            mInteractivePopup.dismissBeforeForceUpdate();
        }
        super.onResume();
        if (mInteractivePopup != null && mInteractivePopup.isShowingBeforeForceUpdate()) {
            forceUpdatePopup();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Records the first visible row and its top pixel offset; with no child view, such as an
        // empty list, the offset is 0.
        mPrevPosition = mListView.getFirstVisiblePosition();
        View v = mListView.getChildAt(0);
        mSavedPrevTop = (v == null) ? 0 : v.getTop();
    }

    @Override
    public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (Email.DEBUG) {
            Log.d("Email", "AccountSettingsEditRulesForFilteringFragment onCreateFragmentView");
        }
        mView = inflater.inflate(R.layout.account_settings_edit_rules_for_filtering_fragment, container, false);
        mEmptyViewPopup = (TextView) mView.findViewById(R.id.empty_view_popup);
        // The empty-list hint popup only appears when the feature flag allows it.
        if (!EmailFeature.isEnableEmptyViewPopup()) {
            mEmptyViewPopup.setVisibility(View.GONE);
        }
        mNoMessagesIcon = (ImageView) mView.findViewById(R.id.empty_view_image);
        if (null != mNoMessagesIcon) {
            if (EmailFeature.isAttExceptionDevice()) {
                mNoMessagesIcon.setImageResource(R.drawable.noitems_email_margin);
            } else {
                mNoMessagesIcon.setImageResource(R.drawable.noitems_email_margin_att);
            }
        }
        mSelectAllLayout = (LinearLayout) mView.findViewById(R.id.select_all);
        mSelectAllCheckBox = (CheckBox) mView.findViewById(R.id.select_all_checkbox);
        // Select-all toggles its checkbox, then adds or removes the id of every adapter row in
        // mDeleteId to match, redraws rows so their checkboxes follow, and refreshes the menu so
        // done enables or disables.
        mSelectAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectAllCheckBox.setChecked(!mSelectAllCheckBox.isChecked());
                // The checkbox was toggled from code rather than by touch, so the click is
                // announced for accessibility by hand.
                mSelectAllCheckBox.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
                ArrayAdapter mListAdapter = (ArrayAdapter) mListView.getAdapter();
                FilterItem QR;
                if (null != mListView && null != mListAdapter) {
                    for (int i = 0; i < mListAdapter.getCount(); i++) {
                        QR = (FilterItem) mListAdapter.getItem(i);
                        if (null != QR && null != mSelectAllCheckBox) {
                            if (mSelectAllCheckBox.isChecked()) {
                                mDeleteId.add(QR.id);
                            } else {
                                mDeleteId.remove(QR.id);
                            }
                        }
                    }
                    mListAdapter.notifyDataSetChanged();
                }
                getActivity().invalidateOptionsMenu();
            }
        });

        mListView = (TwListView) mView.findViewById(R.id.general_preferences_spam_filter_list);
        // The empty view is looked up in the list's parent, not in the fragment root.
        mEmptyView = (LinearLayout) ((ViewGroup) mListView.getParent()).findViewById(R.id.empty_view);
        mCurrentOrientation = getResources().getConfiguration().orientation;
        return mView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig != null) {
            if (mInteractivePopup != null && mInteractivePopup.isShowing()) {
                // Same popup hide-and-redraw as onResume, bracketing the layout changes below.
                mInteractivePopup.dismissBeforeForceUpdate();
            }
            mConfiguration = newConfig;
            super.onConfigurationChanged(newConfig);
            // The popup's maximum width is reread because the dimension can differ per
            // configuration.
            int maxWidth = mContext.getResources().getDimensionPixelSize(R.dimen.no_data_text_popup_max_width);
            mEmptyViewPopup.setMaxWidth(maxWidth);
            mCurrentOrientation = newConfig.orientation;
            // The empty view is attached again and forced visible when there are no rules, so it
            // shows after the layout changes.
            mListView.setEmptyView(mEmptyView);
            if (mListView.getCount() == 0) {
                mEmptyView.setVisibility(View.VISIBLE);
            }

            if (null != mEditDialog && mEditDialog.isShowing()) {
                // Hiding and showing the open edit dialog makes it lay out again under the new
                // configuration.
                mEditDialog.hide();
                mEditDialog.show();
            }
            if (InteractiveTutorialHelper.isInteractiveTutorialMode(getActivity())) {
                if (mAddQuickResponse != null) {
                    // The add item's action view is rebuilt with the tutorial layout for the new
                    // configuration.
                    updateQuickResponseView();
                }
            }
            if (mInteractivePopup != null && mInteractivePopup.isShowingBeforeForceUpdate()) {
                forceUpdatePopup();
            }
        }
    }
    /**
     * Re-anchors the tutorial popup to the add item's current action view after 500 ms;
     * mAddQuickResponse must already have been set by setupInteractiveHelp.
     */
    private void forceUpdatePopup() {
        if (InteractiveTutorialHelper.isInteractiveTutorialMode(getActivity())) {
        final Handler h = new Handler();
	        h.postDelayed(new Runnable() {
	            public void run() {
                    mInteractivePopup.forceUpdate(mAddQuickResponse.getActionView());
	            }
	        }, 500);
        }
    } 

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.account_settings_quick_response_option_white, menu);
        setupInteractiveHelp(menu);
    }

    // set up Interactive Popup view
    private void setupInteractiveHelp(Menu menu) {
        if (InteractiveTutorialHelper.isInteractiveTutorialMode(getActivity())) {
            mTextMargin8 = mContext.getResources().getDimensionPixelSize(R.dimen.action_bar_text_margin_8);
            mTextMargin12 = mContext.getResources().getDimensionPixelSize(R.dimen.action_bar_text_margin_12);
            mAddQuickResponse = menu.findItem(R.id.add_quick_response);
            updateQuickResponseView();
            View addQuickResponseView = mAddQuickResponse.getActionView();
            showAddPrioritySenderHelpPopup(addQuickResponseView);

            if (mListView != null) {
                mListView.setFocusable(false);
            }

            if (mEmptyViewPopup != null) {
                mEmptyViewPopup.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Replaces the add item's action view with the tutorial layout, keeping focus if the old view
     * had it; tapping it closes the popup and starts the add-rule screen.
     */
    private void updateQuickResponseView() {
        boolean hasFocus = false;
        View layout = mAddQuickResponse.getActionView();
        if (layout != null && layout.hasFocus()) {
            hasFocus = true;
        }

        mAddQuickResponse.setActionView(R.layout.interactive_help_add_layout);
        View addQuickResponseView = mAddQuickResponse.getActionView();
        if (hasFocus) {
            addQuickResponseView.requestFocus();
        }
        addQuickResponseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (null != mInteractivePopup && mInteractivePopup.isShowing()) {
                        mInteractivePopup.dismiss();
                    }
                    // Request code 2001 is handled in onActivityResult, which ends the tutorial.
                    startActivityForResult(AccountSettingsAddRulesforFiltering.getAddRulesforFilteringIntent(getActivity(),null), 2001);
                }
                catch (ActivityNotFoundException e) {
                    Email.loge("Email", " AcitivityNotFoundException!!!!");
                }
            }
        });
    }

    private void showAddPrioritySenderHelpPopup(final View addQuickResponseView) {
        // Runs when no popup exists yet, or when the existing one is hidden and is of the
        // HELP_FILTER_RULES type.
        if (mInteractivePopup == null || (!mInteractivePopup.isShowing() && mInteractivePopup.getLayoutType() == InteractiveTutorialPopup.LAYOUT_TYPE.HELP_FILTER_RULES)) {
            final Handler h = new Handler();
            h.postDelayed(new Runnable() {
                public void run() {
                    View v = addQuickResponseView;
                    int[] xy = new int[2];
                    // After 500 ms the anchor's window position is read; the old popup is
                    // destroyed, and a new one is drawn only when the anchor's x coordinate is
                    // positive.
                    v.getLocationInWindow(xy);
                    if (mInteractivePopup != null) {
                        mInteractivePopup.destroyPopupWindow();
                    }
                    if (xy[0] > 0) {
                        if (mInteractivePopup == null || !mInteractivePopup.isShowing()) {
                            mInteractivePopup = new InteractiveTutorialPopup(getActivity(), InteractiveTutorialPopup.LAYOUT_TYPE.HELP_FILTER_RULES);
                            mInteractivePopup.setTouchable(false);
                            mInteractivePopup.drawPopupAtLocation(v);
                            // Once tutorial mode has ended, dismissing the popup rebuilds the
                            // menu.
                            mInteractivePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    if (!InteractiveTutorialHelper.isInteractiveTutorialMode(getActivity())) {
                                        getActivity().invalidateOptionsMenu();
                                    }
                                }
                            });
                        }
                    }
                }
            }, 500);

            if (mListView != null) {
                mListView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        boolean returnValue = false;
                        if (InteractiveTutorialHelper.isInteractiveTutorialMode(getActivity())) {
                            if (mInteractivePopup != null) {
                                mInteractivePopup.showInvalidAction();
                                returnValue = true;
                            }
                        }
                        return returnValue;
                    }
                });
            }
        }
    }

    /**
     * In delete mode only done and cancel are visible, and done is enabled only when at least one
     * row is selected and no delete is pending. In normal mode only add and delete are visible;
     * delete is disabled while the undo popup floats and hidden when there are no filter addresses
     * or a delete is pending.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        int size, length, mOrientation;
        int i;
        MenuItem doneItem = null, cancelItem = null;
        mOrientation = this.getResources().getConfiguration().orientation;
        doneItem = menu.findItem(R.id.done);
        cancelItem = menu.findItem(R.id.cancel);
        size = menu.size();
        if (mDeleteMode) {
            for (i = 0; i < size; i++) {
                if (menu.getItem(i).getItemId() != R.id.done && menu.getItem(i).getItemId() != R.id.cancel) {
                    menu.getItem(i).setVisible(false);
                } else {
                    menu.getItem(i).setVisible(true);
                    if (menu.getItem(i).getItemId() == R.id.done) {
                        if (mDeleteId.size() == 0 || mDonePressed) {
                            menu.getItem(i).setEnabled(false);
                        } else {
                            menu.getItem(i).setEnabled(true);
                        }
                    }
                    if (menu.getItem(i).getItemId() == R.id.delete_quick_response) {
                        if (QuickResponse.getQuickResponsesCount(mContext) == 0 || mDonePressed) {
                            menu.getItem(i).setVisible(false);
                        }
                    }
                }
            }
        } else {
            for (i = 0; i < size; i++) {
                if (menu.getItem(i).getItemId() != R.id.delete_quick_response && menu.getItem(i).getItemId() != R.id.add_quick_response) {
                    menu.getItem(i).setVisible(false);
                } else {
                    menu.getItem(i).setVisible(true);
                    // A null address array counts as zero rules.
                    String fi[] = Utility.getFilterListaddress(mContext);
                    if (fi == null) {
                        length = 0;
                    } else length = fi.length;
                    if (menu.getItem(i).getItemId() == R.id.delete_quick_response) {
                        if (isFloatingUndoPopup()) {
                            menu.getItem(i).setEnabled(false);
                        } else menu.getItem(i).setEnabled(true);
                        if (length == 0 || mDonePressed) {
                            menu.getItem(i).setVisible(false);
                        }
                    }
                }
            }

        }
        // Portrait shows done and cancel as text that is always visible; other orientations give
        // them icons and show them only if there is room.
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait mode
            if (doneItem != null) {
                doneItem.setIcon(null);
                doneItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            }
            if (cancelItem != null) {
                cancelItem.setIcon(null);
                cancelItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            }
        } else {
            if (doneItem != null) {
                doneItem.setIcon(R.drawable.header_button_icon_done_selector_white);
                doneItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            }
            if (cancelItem != null) {
                cancelItem.setIcon(R.drawable.header_button_icon_cancel_selector_white);
                cancelItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            }

        }
        if (InteractiveTutorialHelper.isInteractiveTutorialMode(getActivity())) {
            // During the tutorial the only allowed action is adding a rule.
            menu.findItem(R.id.delete_quick_response).setEnabled(false);
        }
    }

    /**
     * @return true since all options selected were handled
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home in delete mode leaves that mode and drops the selection; otherwise it is
                // passed to the activity as back.
                if (mDeleteMode) {
                    mDeleteMode = false;
                    mSelectAllLayout.setVisibility(View.GONE);
                    mDeleteId.clear();
                    new LoadListTask().executeParallel();
                    getActivity().invalidateOptionsMenu();
                    getActivity().getActionBar().setTitle(getString(R.string.account_settings_rules_for_filtering));
                } else {
                    getActivity().onBackPressed();
                }
                break;
            case R.id.add_quick_response:
                if (!mDeleteMode) {
                    // A null FilterItem asks the callback for a new rule; ignored in delete mode.
                    mCallback.onAddRulesforFiltering(getActivity(), null);
                }
                break;
            case R.id.delete_quick_response:
                // Starts selection with nothing checked; updateSelectionMode switches the base
                // class into its selection state.
                mDeleteId.clear();
                updateSelectionMode();
                break;
            default:
                super.onOptionsItemSelected(item);
                break;
        }
        return true;
    }

    @Override
    public void onDestroy() {
        if (mInteractivePopup != null) {
            mInteractivePopup.destroyPopupWindow();
        }
        // Pending list tasks are cancelled before the fragment is torn down.
        mTaskTracker.cancellAllInterrupt();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1001:
                if (data != null) {

                    // Each string in "result" is split on ';' into contact id, address id, address
                    // and name; "12;3;a@b;Name" gives contact_id 12 and address_id 3. A malformed
                    // entry is logged and skipped, while a failure of the iterator itself stops
                    // the loop.
                    ArrayList<String> list = data.getExtras().getStringArrayList("result");
                    if (list != null && list.size() > 0) {
                        Iterator<String> it = list.iterator();
                        ArrayList<FilterItem> selectedvipContacts = new ArrayList<FilterItem>();
                        int size = list.size();
                        while (it.hasNext()) {
                            String next = null;
                            try {
                                next = it.next();
                            } catch (Exception e) {
                                Email.logd("AccountSettingsEditRulesForFilteringFragment", "onActivityResult: Caught Exception while REQUEST_CONTACT_DATA, next = " + next);
                                e.printStackTrace();
                                break;
                            }
                            FilterItem vi = new FilterItem();
                            try {
                                vi.contact_id = Integer.parseInt(next.split(";")[0]);
                                vi.address_id = Integer.parseInt(next.split(";")[1]);
                                vi.address = next.split(";")[2];
                                vi.contact_name = next.split(";")[3];
                            } catch (Exception e) {
                                Email.logd("AccountSettingsEditRulesForFilteringFragment", "onActivityResult: Caught Exception while REQUEST_CONTACT_DATA, next = " + next);
                                e.printStackTrace();
                                continue;
                            }
                            if (mEditAddress != null) {
                            }
                        }
                    }
                }
                break;

            case 2001:
                // Result of the tutorial's add-rule screen. OK marks the help tutorial completed,
                // so the next back reopens account settings. Cancel closes the popup and the
                // activity. Either way tutorial mode is cleared.
                if (resultCode == Activity.RESULT_OK) {
                    InteractiveTutorialHelper.setHelpTutorialCompleted(true);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    if (mInteractivePopup != null) {
                        mInteractivePopup.dismiss();
                    }
                    getActivity().finish();
                }
                InteractiveTutorialHelper.setInteractiveTutorialMode(null);
                break;

            default:
                break;
        }
    }


    @Override
    public Object[] getListItems(boolean isHideForUndo) {
        // Returns the same list whatever isHideForUndo is, wrapped as the single element that
        // setAdapterList reads back from index 0.
        List<FilterItem> filterItem = Utility.getFilterListFromEmail(mContext);
        return new Object[] { filterItem };
    }

    @Override
    public void setAdapterList(Object[] result) {
        List<FilterItem> filterItem = (List<FilterItem>) result[0];
        // A null result leaves the current adapter and rows untouched.
        if (filterItem != null) {
            if (mGeneratedFilterItem == null) {
                mGeneratedFilterItem = new ArrayList<FilterItem>();
            }
            // The backing list is refilled in place so select-all and the item count see the
            // latest load.
            mGeneratedFilterItem.clear();
            for (FilterItem fi : filterItem) {
                mGeneratedFilterItem.add(fi);
            }
            FilterListAdapter adapter = new FilterListAdapter(mContext, mGeneratedFilterItem);

            mListView.setAdapter(adapter);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ArrayAdapter arrayadapter = (ArrayAdapter) mListView.getAdapter();
                    FilterItem item = (FilterItem) arrayadapter.getItem(position);
                    if (mActionMode == null) {
                        FilterItem fi = (FilterItem) arrayadapter.getItem(position);
                        mCallback.onAddRulesforFiltering(getActivity(),fi);
                    } else {
                        if (!mDeleteId.contains(item.id)) {
                            mDeleteId.add(item.id);
                        } else {
                            mDeleteId.remove(item.id);
                        }
                        updateSelectionMode(false);
                    }
                }
            });
            // Restores the scroll position saved in onPause once, then forgets it.
            if (mPrevPosition > -1) {
                mListView.setSelectionFromTop(mPrevPosition, mSavedPrevTop);
                mPrevPosition = -1;
                mSavedPrevTop = -1;
            }
            ((Activity) mContext).invalidateOptionsMenu();
        }
    }

    /**
     * Each getView inflates a fresh row, using the delete layout when an action mode is active. It
     * fills in the folder name and, in that mode, ticks the checkbox if the row's id is in
     * mDeleteId. The FilterItem is kept as the row's tag, and resource 0 is passed because getView
     * does its own inflating.
     */
    private class FilterListAdapter extends ArrayAdapter<FilterItem> {
        private LayoutInflater mInflater;

        public FilterListAdapter(Context context, List<FilterItem> objects) {
            super(context, 0, objects);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ListViewHolder holder = new ListViewHolder();
            FilterItem header = getItem(position);
            View view;
            if (mActionMode != null) {
                view = mInflater.inflate(R.layout.delete_rules_for_filtering_item, parent, false);
            } else {
                view = mInflater.inflate(R.layout.rules_for_filtering_item, parent, false);
            }
            holder.folder = (TextView) view.findViewById(R.id.filter_folder_name);
            holder.folder.setText(header.folder_name);
            if (mActionMode != null) {
                holder.checkbox = (CheckBox) view.findViewById(R.id.delete_icon);
                if (mDeleteId.contains(header.id)) {
                    holder.checkbox.setChecked(true);
                } else {
                    holder.checkbox.setChecked(false);
                }
            }
            view.setTag(header);
            return view;
        }

        private class ListViewHolder {
            TextView folder;
            CheckBox checkbox;
        }
    }

    @Override
    public void onPerformDelete() {
        boolean proceed = false;
        // Nothing is deleted while the confirmation dialog is showing; the dialog's listeners
        // drive that path instead.
        if (null == mDeletePopup || !mDeletePopup.isShowing()) {
            proceed = true;
        }
        if (proceed) {
            // Deletes run on the calling thread, one content delete per selected id.
            for (Long vi : mDeleteId) {
                EmailContent.delete(mContext, EmailContent.FilterListColumns.CONTENT_URI, vi);
            }
            mDeleteId.clear();
            mDonePressed = false;
            mDeleteMode = false;
            mDeletePopup = null;
            if (null != mActionMode) {
                mActionMode.finish();
            }
            // The list, menu and title are only refreshed while the fragment is still attached.
            if (getActivity() != null) {
                new LoadListTask().executeParallel();
                getActivity().invalidateOptionsMenu();
                getActivity().getActionBar().setTitle(getString(R.string.account_settings_rules_for_filtering));
            }
        }
    }

    private static class EmptyCallback implements Callback {
        public static final Callback INSTANCE = new EmptyCallback();
        @Override
        public void onAddRulesforFiltering(Activity activity, FilterItem fi) {
        }
    }

    /**
     * Receives the activity and either the rule to edit or null to add a new one.
     */
    public interface Callback {
        void onAddRulesforFiltering(Activity activity, FilterItem fi);
    }

    @Override
    public void setSelectAllItems() {
        // Replaces the selection with every loaded rule id; it relies on a load having filled
        // mGeneratedFilterItem.
        mDeleteId.clear();
        for (FilterItem QR : mGeneratedFilterItem) {
            mDeleteId.add(QR.id);
        }
    }

    @Override
    public int getTotalItemsCnt() {
        // Reports 0 before the first load.
        return mGeneratedFilterItem == null ? 0 : mGeneratedFilterItem.size();
    }
}
