/*
 * Shows the contact list with an alphabet bar for jumping between sections and a search field that
 * filters through the controller. The controller reads the intent and loads data, reporting
 * through onLoadDataFinish and onLoadDataReset, which create or re-point the adapter. Scrolling
 * moves the bar's highlight to the first visible row's section, and touching a bar letter scrolls
 * the list. A flag keeps these two from echoing each other. While search is open, each text change
 * goes to the controller and the bar is hidden.
 */
package com.velberia.mail.compose;

import android.app.ActionBar;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.email.R;
import com.velberia.email.permissons.PermissionCallback;
import com.velberia.email.provider.EmailSmallBean;
import com.velberia.email.statistics.KingsoftAgent;
import com.velberia.emailcommon.utility.Utility;
import com.velberia.mail.compose.controller.ContactListDisplayActivityController;

import java.util.ArrayList;

import miui.app.Activity;
import miuix.view.SearchActionMode;

public class ContactListDisplayActivity extends Activity implements AdapterView.OnItemClickListener,
        View.OnClickListener, AlphabetBar.OnTouchingLetterChangedListener , TextWatcher, 
        AbsListView.OnScrollListener{
    private ListView mListView;
    protected ContactListAdapter mAdapter;
    private AlphabetBar mAlphabetBar;
    private View mEmptyView;
    protected ContactListDisplayActivityController mActivityController;
    private TextView mActionbarTitle;
    private EditText searchEDT;
    private View mSearchWidgetAnchorView;
    /**
     * False for one scroll callback after a bar touch, so the list's jump does not move the
     * highlight back.
     */
    private boolean mNeedUpdateAlphabetBar = true;
    public static final String NAME = "name";
    public static final String EMAIL = "email";
    /**
     * Passed by reference to the adapter, which reads it to mark rows as checked.
     */
    public ArrayList<EmailSmallBean> mAllCheckedList = new ArrayList<EmailSmallBean>();
    private PermissionCallback mPermissionCallback;

    /**
     * Given to both the controller and the adapter, so they agree on whether rows are selectable.
     */
    protected int mMode = ContactListAdapter.MODE_DISPLAY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivityController = new ContactListDisplayActivityController(this, mMode);
        setContentView(R.layout.contact_list);
        // An intent the controller rejects ends the activity before any view is set up.
        if (!mActivityController.handleIntent(getIntent())) {
            finish();
            return;
        }
        initActionbar();
        // onLoadDataFinish uses mListView, which setupViews assigns, so results must not arrive
        // before onCreate returns.
        mActivityController.initData();
        setupViews();
    }

    private void initActionbar() {
        ActionBar actionbar = getActionBar();
        if (actionbar != null) {
            actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionbar.setCustomView(R.layout.contact_display_action_bar);
            mActionbarTitle = (TextView) actionbar.getCustomView().findViewById(
                    R.id.contact_actionbar_title);
            View actionbarBackBtn = actionbar.getCustomView().findViewById(
                    R.id.contact_actionbar_back_btn);
            actionbarBackBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    public void setTitle(String title) {
        if (mActionbarTitle != null) {
            mActionbarTitle.setText(title);
        }
    }

    private void setupViews() {
        mListView = (ListView) findViewById(R.id.contact_list_tv);
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(this);
        mEmptyView = findViewById(R.id.empty_view);
        // The inflated search input becomes the view that the search action mode attaches to.
        mSearchWidgetAnchorView = inflateSearchView(this, mSearchActionModeCallback);
        initAlphabetBar();
    }

    private void initAlphabetBar() {
        mAlphabetBar = (AlphabetBar) findViewById(R.id.alphabet_bar);
        mAlphabetBar.setVisibility(View.VISIBLE);
        TextView alphabetToast = (TextView) findViewById(R.id.alphabet_toast);
        mAlphabetBar.setAlphabetToast(alphabetToast);
        mAlphabetBar.setOnTouchingLetterChangedListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks before the first load are ignored; getItem returns the cursor moved to the
        // clicked row.
        if (mAdapter != null) {
        	mActivityController.handleListViewItemClick((Cursor) mAdapter.getItem(position));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ic_home:
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    public void onTouchingLetterChanged(String s) {
        if (mAdapter != null && !TextUtils.isEmpty(s)) {
            // The letter's char code is the section key, so touching B looks up 66 and jumps to
            // its first row, e.g. 2. Letters without rows leave the list where it is.
            int position = mAdapter.getPositionForSection(s.charAt(0));
            if (position != -1) {
                mListView.setSelection(position);
            }
            // Set even when no jump happens, so the next scroll callback is skipped once.
            mNeedUpdateAlphabetBar = false;
        }
    }

    /**
     * Inflates search view to given {@code viewStub}. The inflated view will be
     * returned if the client needs to do further customization.
     */
    private View inflateSearchView(Activity activity, ActionMode.Callback searchCallback) {
        FrameLayout viewStub = (FrameLayout) activity.findViewById(R.id.search_container);
        activity.getLayoutInflater().inflate(R.layout.search_stub, viewStub);
        TextView view = (TextView) viewStub.findViewById(android.R.id.input);
        view.setHint(R.string.contact_list_search_hint);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KingsoftAgent.onEventHappened("WPSMAIL_MC3E");
                // Tapping the field only opens the search action mode, whose callback wires up the
                // real edit text.
                startActionMode(searchCallback);
            }
        });
        return view;
    }

    private SearchActionMode.Callback mSearchActionModeCallback = new SearchActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            SearchActionMode miuiMode = (SearchActionMode) mode;
            miuiMode.setSearchView(mSearchWidgetAnchorView);
            miuiMode.setAnimatedView(mListView);
            searchEDT = miuiMode.getSearchEditText();
            searchEDT.setHint(R.string.contact_list_search_hint);
            // The activity acts as text watcher only while search is open.
            searchEDT.addTextChangedListener(ContactListDisplayActivity.this);
            searchEDT.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
                    }
                }                
            });
            // Hidden for the duration of search and shown again in onDestroyActionMode.
            mAlphabetBar.setVisibility(View.GONE);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            util.ToastUtils.applySearchFieldStyle(getResources(), searchEDT);
            // Returning false tells the framework the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing the text before removing the watcher makes onTextChanged send an empty
            // query to the controller on exit.
            searchEDT.setText("");
            searchEDT.removeTextChangedListener(ContactListDisplayActivity.this);
            mAlphabetBar.setVisibility(View.VISIBLE);
        }

    };
    
    public void onLoadDataFinish(Cursor cursor) {
        if (cursor != null) {
            // The first result builds the adapter, registered for content changes. Later results
            // go through changeCursor, which closes the previous cursor and rebuilds the section
            // map.
            if (mAdapter == null) {
                mAdapter = new ContactListAdapter(this, cursor, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, mMode, mAllCheckedList);
            } else {
                mAdapter.changeCursor(cursor);
            }
            // Attached only once, since the same adapter instance is reused.
            if (mListView.getAdapter() == null) {
                mListView.setAdapter(mAdapter);
            }
        }
        // A null or empty result installs the empty view, which the list shows whenever it has no
        // rows.
        if (cursor == null || cursor.getCount() == 0) {
            mListView.setEmptyView(mEmptyView);
        }
    }
    
    public void onLoadDataReset() {
        if (mAdapter != null) {
            // swapCursor, unlike changeCursor, leaves the old cursor open and does not rebuild the
            // section map.
            mAdapter.swapCursor(null);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence info, int start, int before, int count) {
        // Sent for every change, carrying the whole current text.
        mActivityController.searchContact(info.toString());
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        // When the flag is false, this callback only re-arms it, consuming the scroll caused by a
        // bar touch.
        if (mAdapter != null && mNeedUpdateAlphabetBar) {
            if (mAlphabetBar.getVisibility() == View.VISIBLE) {
                int section = mAdapter.getSectionForPosition(firstVisibleItem);
                // The int section is narrowed to a char, so -1 from an empty sort string or a
                // missing row becomes 0xFFFF.
                mAlphabetBar.updateCurrentSection((char) section, false, true);
            }
        } else {
            mNeedUpdateAlphabetBar = true;
        }
    }
    
    public void setPermissionCallback(PermissionCallback permissionCallback){
        this.mPermissionCallback = permissionCallback;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(mPermissionCallback != null){
            mPermissionCallback.onPermissionCallback(requestCode, permissions, grantResults);
            // Each callback handles one result and is then dropped, so a later request needs
            // setPermissionCallback again.
            mPermissionCallback = null;
        }
    }
}
