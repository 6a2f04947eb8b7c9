/*
 * Lists email attachments from the provider and lets the user open, download, cancel, sort,
 * search, delete, forward and share them. Loading runs in two stages. A mailbox query first
 * collects the ids of mailboxes whose top ancestor is not trash or junk, and only then is the
 * attachment query started, filtered by those ids, the account and any search or sender extra from
 * the intent. The saved sort choice picks either an SQL order or a SortCursor wrapper when rows
 * arrive. A modal multi-select mode tracks checked rows and slides in a bottom bar whose buttons
 * act on them, while a main-thread Handler subclass runs UI updates and download or cancel work
 * sent by numeric message codes.
 */
package com.velberia.email.mail.attachment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.core.app.ActivityCompat;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.email.R;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.email.NotificationController;
import com.velberia.email.mail.attachment.utils.AttachmentUtils;
import com.velberia.email.permissons.PermissionUtil;
import com.velberia.email.service.attachment.AttachmentDataPoolHandler;
import com.velberia.email.statistics.KingsoftAgent;
import com.android.emailcommon.utility.AttachmentUtilities;
import com.velberia.emailcommon.utility.Utility;
import com.velberia.mail.browse.AttachmentActionHandler;
import com.velberia.mail.browse.ConversationItemView;
import com.android.email.providers.Account;
import com.android.email.providers.Attachment;
import com.android.email.providers.MailAppProvider;
import com.velberia.mail.ui.FeedbackEnabledActivity;
import com.velberia.log.utils.LogUtils;
import com.velberia.mail.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import miui.app.Activity;
import miui.app.AlertDialog;
import miuix.view.ActionModeAnimationListener;
import miuix.view.EditActionMode;
import miuix.view.SearchActionMode;

/**
 * One onCreateLoader/onLoadFinished pair serves both queries, told apart by loader id, and the
 * activity hands itself to attachment dialogs as their context.
 */
@SuppressLint("ValidFragment")
public class AttachmentManagerActivity extends Activity implements
        LoaderManager.LoaderCallbacks<Cursor>, FeedbackEnabledActivity, AttachmentUtilities.PushWpsOfficeCallback {
    private static final String LOG_TAG = "AttachmentManager";
    private final String TAG = "AttachmentManagerActivity";
    /**
     * Duration in milliseconds of the bottom bar slide, used for both showing and hiding it.
     */
    public final int mAnimateTime = 300;
    /**
     * Intent extra key; when true, the action bar home icon shows the inbox drawable instead of
     * the back arrow, though either icon calls onBackPressed.
     */
    public static String FROME_SLIDING_MENU = "from_sliding_menu";
    /**
     * Column list for every attachment CursorLoader, built once from the attachment manager
     * columns merged with the joined message columns.
     */
    private static String[] mJointProjection = AttachmentUtils.mergeProjection(
            AttachmentContants.ATTACHMENT_MGR_PROJECTION,
            AttachmentContants.JOINT_MESSAGE_PROJECTION);
    /**
     * Shared preferences file is named after LOG_TAG, and LATEST_SORT_CHOICE stores the last index
     * picked in the sort dialog.
     */
    private static final String PREF_FILENAME = LOG_TAG;
    private static final String LATEST_SORT_CHOICE = "latestSortChoice";
    private LoaderManager mLoaderManager;

    private AttHandler mHandler = null;

    /**
     * MAILBOX_LOADER runs first; ATTACHMENT_LOADER is started from its results and restarted on
     * each sort change.
     */
    private static final int ATTACHMENT_LOADER = 10;
    private static final int MAILBOX_LOADER = 11;

    private ListView mListview;
    private AttachmentManagerCursorAdapter mAdapter;

    /**
     * Index into the sort string array: 0 keeps the SQL order from getCursorLoader, and 1 to 4
     * make onLoadFinished wrap the cursor in a SortCursor.
     */
    private int mCurrentSortCmd = 0;
    /**
     * Recomputed each time the attachment loader is created and passed to the account selection
     * builder in getCursorLoader.
     */
    private boolean mIsCombineAccount = true;

    private AttachmentActionHandler mAttachmentActionHandler;

    private View mSearchWidgetAnchorView;
    private ActionBar mActionBar;
    private View mActionBarView;
    /**
     * While selection is open, mActionMode and mActionCABMode hold the same mode; mActionMode is
     * cast for the animation listener, while mActionCABMode decides whether a tap on the search
     * field closes selection instead of opening search.
     */
    private ActionMode mActionMode;
    private ActionMode mActionCABMode;
    /**
     * Row ids of checked items in check order, read by the delete, forward and share buttons;
     * cleared when the selection mode is created or prepared, not when it is destroyed.
     */
    private ArrayList<Long> mSelectedIds = new ArrayList<Long>();
    /**
     * Built once in onCreate and shown again each time message 513 arrives.
     */
    private AlertDialog mSortAlertDialog = null;

    /**
     * These views live inside the list's empty view group; messages 259 and 260 switch between the
     * spinner and the no-attachment text and image.
     */
    private LinearLayout mEmptyGroup;
    private TextView mEmptyView;
    private ProgressBar mLoadingIndicator;
    private ImageView mNoAttachment;
    private EditText searchEDT;

    /**
     * Comma-separated mailbox ids, or "0" when none qualify; it must be set before the attachment
     * loader is created because getCursorLoader builds its filter selection from it.
     */
    private String mAllInboxIds;
    /**
     * Starts empty but is overwritten from the "searchAttachment" extra each time the attachment
     * loader is created, so it becomes null when that extra is absent.
     */
    private String mStrSearchFilter = "";

    private SharedPreferences mSharedPrefrences;

    private Context mContext;
    /**
     * Data positions (list position minus header views) of checked rows; this same set instance is
     * passed to the adapter constructor in onCreate.
     */
    private Set<Integer> mCheckedMap = new HashSet<Integer>();

    /**
     * Button labels loaded when selection starts and swapped onto button2 by updateTopTitles.
     */
    private String strSelectAll;
    private String strSelectNone;

    private SearchActionMode.Callback mSearchActionModeCallback = new SearchActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            SearchActionMode searchMode = (SearchActionMode) mode;
            // The search mode is given the anchor view and animates the list; long click is turned
            // off so a long press cannot start multi-select during search, and onDestroyActionMode
            // turns it back on.
            searchMode.setSearchView(mSearchWidgetAnchorView);
            searchMode.setAnimatedView(mListview);
            mListview.setLongClickable(false);
            searchEDT = searchMode.getSearchEditText();
            searchEDT.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView view, int action, KeyEvent event) {
                    boolean result = false;
                    switch (action) {
                        case EditorInfo.IME_ACTION_SEARCH: {
                            // A blank or whitespace-only query starts nothing, yet result is still
                            // set to true, so the IME search key is consumed either way.
                            if (!view.getText().toString().trim().equals("")) {
                                executeSearch(view.getText().toString().trim());
                            }
                            result = true;
                        }
                            break;
                        default: {
                        }
                    }
                    return result;
                };
            });

            searchEDT.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Losing focus hides the soft keyboard so it does not stay open after the
                    // field is left.
                    if (!hasFocus) {
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            });
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Styling is reapplied each time the mode is prepared; returning false reports that
            // the menu was not changed.
            util.ToastUtils.applySearchFieldStyle(getResources(), searchEDT);
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            mListview.setLongClickable(true);
        }
    };

    /**
     * One entry of id and open time is added each time showAttachment runs, and all are written in
     * one batch from onDestroy; access goes through two synchronized methods because the flush
     * runs on another thread.
     */
    private ArrayList<PreviewTime> mPreviewTimeQueue = new ArrayList<PreviewTime>();

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Read and write storage permissions are both checked, and any missing ones are
            // requested together with request code 1005; in that case this tap does nothing more.
            ArrayList<String> permissions = new ArrayList<>();
            boolean permissionReadCheck = PermissionUtil.grantedPermission(AttachmentManagerActivity.this, "android.permission.READ_EXTERNAL_STORAGE");
            if (!permissionReadCheck) {
                permissions.add("android.permission.READ_EXTERNAL_STORAGE");
            }
            boolean permissionWriteCheck = PermissionUtil.grantedPermission(AttachmentManagerActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE");
            if (!permissionWriteCheck) {
                permissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
            }
            if (permissions.size() > 0) {
                ActivityCompat.requestPermissions(AttachmentManagerActivity.this, permissions.toArray(new String[permissions.size()]), 1005);
            } else {
                // Conversation views and message rows open the Intent kept in a view tag; only
                // rows with a visible attachment_container reach the attachment logic, which uses
                // the row id as the attachment id.
                if (view instanceof ConversationItemView) {
                    try {
                        mContext.startActivity((Intent) view.getTag());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    View attView = view.findViewById(R.id.attachment_container);
                    // A hidden attachment container marks a message row, whose mail_content tag
                    // holds the Intent that opens the message.
                    if (attView.getVisibility() == View.INVISIBLE) {
                        View mail_content = view.findViewById(R.id.mail_content);
                        Intent intent = (Intent) mail_content.getTag();
                        try {
                            mContext.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return;
                    }
                    // The attachment is read fresh from the provider so its state reflects any
                    // change since the list loaded; null means the row was deleted meanwhile.
                    EmailContent.Attachment attachment = EmailContent.Attachment.restoreAttachmentWithId(getApplicationContext(), id);
                    if (attachment == null) {
                        LogUtils.w(LOG_TAG, "Attachment id: " + id + "is deleted!");
                        Utility.showToast(mContext, R.string.attachment_not_exists);
                        return;
                    }
                    Attachment uiAttachment = com.velberia.mail.utils.AttachmentUtils.convertAttachmentToUiAttachment(attachment);

                    // Three busy states block the tap with their own toast, checked in this order:
                    // a cancel in progress, a cancel due to a slow network, and decoding.
                    if (AttachmentDataPoolHandler.isCancelingDownload(id)) {
                        LogUtils.w(LOG_TAG, "it is canceling the downloading now, please wait...");
                        Utility.showToast(mContext, R.string.attachment_canceling);
                        return;
                    }
                    if (AttachmentDataPoolHandler.isNetworkSlowCancelDownload(id)) {
                        LogUtils.w(LOG_TAG, "it is canceling the downloading now because of network slow, please wait...");
                        Utility.showToast(mContext, R.string.att_download_failed_network_slow);
                        return;
                    }
                    if (AttachmentDataPoolHandler.isDecoding(id)) {
                        LogUtils.w(LOG_TAG, "it is decoding the attachment now, please wait...");
                        Utility.showToast(mContext, R.string.attachment_decoding);
                        return;
                    }
                    if (AttachmentUtils.isAttachmentSaved(attachment)) {
                        // When the saved file's URI still resolves, it goes through
                        // moveAttachmentToExternal; a non-empty returned path replaces mContentUri
                        // on this object, and mUiDestination is set to 1 before showAttachment
                        // runs.
                        if (attachment.getContentUri() != null && AttachmentUtils.attachmentExists(AttachmentManagerActivity.this, Uri.parse(attachment.getContentUri()))) {
                            String fp = AttachmentUtils.moveAttachmentToExternal(mContext, attachment);
                            if (!TextUtils.isEmpty(fp)) {
                                attachment.mContentUri = fp;
                            }
                            attachment.mUiDestination = 1;
                        }
                        showAttachment(attachment);
                    } else {
                        // STATE_NOT_SAVED checks external space before asking the dialog fragment
                        // to download with mode 0; STATE_FAILED retries the same way unless the
                        // failure reason is 35, which shows request_entity_large instead; any
                        // other state offers cancel with mode 2.
                        if (attachment.mUiState == Attachment.STATE_NOT_SAVED) {
                            if (!AttachmentUtils.isEligibleForDownloadExternal(attachment.mSize)) {
                                Utility.showToast(mContext,
                                        R.string.dialog_insufficient_space_on_external);
                                return;
                            } else {
                                AttachmentDialogFragment.downloadAttachment(uiAttachment, getSupportFragmentManager(), 0, getActivityContext());
                            }
                        } else if (attachment.mUiState == Attachment.STATE_FAILED) {
                            if (attachment.iDownloadFailureReason.intValue() == 35) {
                                Utility.showToast(mContext, R.string.request_entity_large);
                                return;
                            }
                            AttachmentDialogFragment.downloadAttachment(uiAttachment, getSupportFragmentManager(), 0, getActivityContext());
                        } else {
                            AttachmentDialogFragment.cancelAttachment(uiAttachment, getSupportFragmentManager(), 2, getActivityContext());
                        }
                    }
                }
            }
        }
    };
    private AdapterView.OnItemLongClickListener mItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                       long id) {
            return true;
        }
    };

    private MenuItem.OnMenuItemClickListener mOnMenuItemClickListener = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                default:
                    break;
            }
            return false;
        }
    };

    private View mBottomLayout;

    /**
     * Showing animates translationY from the bar height down to 0 and sets VISIBLE at the start,
     * so the bar slides up into view. Hiding runs the reverse and sets GONE only at the end, so
     * the bar stays drawn while it slides away. For example, if bottom_menu_view_height resolves
     * to 150 px, showing animates translationY from 150 to 0 over mAnimateTime.
     */
    private void setmBottomLayoutVisibility(boolean isShow) {
        if (isShow) {
            ObjectAnimator mAnim = ObjectAnimator.ofFloat(mBottomLayout, "translationY",
                    new float[] {mContext.getResources().getDimension(R.dimen.bottom_menu_view_height), 0f });
            // set the duration for the animation
            mAnim.setDuration(mAnimateTime);
            // set the view visible when animation starts
            mAnim.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                    mBottomLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
            mAnim.start();
        } else {
            ObjectAnimator mAnim = ObjectAnimator.ofFloat(mBottomLayout, "translationY",
                    new float[] {0f, mContext.getResources().getDimension(R.dimen.bottom_menu_view_height) });
            mAnim.setDuration(mAnimateTime);
            // set the view gone when animation ends
            mAnim.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    mBottomLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }
            });
            mAnim.start();
        }
    }

    /**
     * Links the bottom bar to the selection mode's own enter and exit animation: onStart receives
     * true when entering and shows the bar, false when leaving and hides it. It needs mActionMode
     * to be assigned already, which onCreateActionMode does first.
     */
    private void addAnimationListener() {
        if (mActionMode != null) {
            ((EditActionMode) mActionMode)
                    .addAnimationListener(new ActionModeAnimationListener() {

                        @Override
                        public void onStop(boolean leavingEditMode) {
                        }

                        @Override
                        public void onStart(boolean enteringEditMode) {
                            setmBottomLayoutVisibility(enteringEditMode);
                        }

                        @Override
                        public void onUpdate(boolean enteringEditMode, float percentComplete) {
                        }
                    });
        }
    }

    /**
     * Wires the three bottom bar buttons, so it must run after setContentView; each button records
     * a statistics event before acting.
     */
    private void bottomLayoutOnclick() {
        findViewById(R.id.att_bottom_btn_delete).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                KingsoftAgent.onEventHappened("WPSMAIL_A03");
                // Manually uncheck all the checked items
                mAdapter.clearPosition();

                // Deletion reads mSelectedIds before the mode is finished, because finishing runs
                // onDestroyActionMode, which resets the check state.
                deleteCheckFiles();
                if (mActionMode != null) {
                    mActionMode.finish();
                }

            }

        });

        findViewById(R.id.att_bottom_btn_send_to_other).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                KingsoftAgent.onEventHappened("WPSMAIL_A04");
                // Forwarding uses the ids collected by onItemCheckedStateChanged; finishing the
                // mode afterwards hides the bar.
                forwardAttachmentByEmail(mSelectedIds);
                if (mActionMode != null) {
                    mActionMode.finish();
                }
            }

        });

        findViewById(R.id.att_bottom_btn_share).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                KingsoftAgent.onEventHappened("WPSMAIL_A05");
                // Rows deleted since selection are skipped silently, but the first attachment not
                // yet downloaded stops the share with a toast and leaves the selection mode open.
                ArrayList<String> contentUris = new ArrayList<String>();
                for (Long id : mSelectedIds) {
                    EmailContent.Attachment attachment = EmailContent.Attachment.restoreAttachmentWithId(mContext, id);
                    if (attachment == null) {
                        continue;
                    }
                    // Only downloaded attachments can be shared
                    if (attachment.mUiState != Attachment.STATE_SAVED) {
                        Utility.showToast(AttachmentManagerActivity.this, R.string.download_before_sharing);
                        return;
                    }
                    contentUris.add(attachment.getContentUri());
                }
                // The mode is closed before the chooser opens, so returning from the share shows
                // the normal list.
                if (mActionMode != null) {
                    mActionMode.finish();
                }
                share(contentUris);
            }

        });
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Order matters here: the content view must exist before any findViewById, mHandler before
     * adapter.setHandler, and the search anchor needs search_container from the layout. The
     * attachment query is not started here; only the mailbox loader is, and its results start the
     * attachment loader.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mSharedPrefrences =
                this.getSharedPreferences(PREF_FILENAME, Context.MODE_PRIVATE);

        // The dialog's preselected item is the saved choice only when the restore flag is on,
        // otherwise 0, the same rule used for mCurrentSortCmd below.
        mSortAlertDialog =  new AlertDialog.Builder(mContext)
                        .setTitle(R.string.sort_attachment)
                        .setSingleChoiceItems(getResources().getStringArray(R.array.menu_att_mgr_sort_string_array)
                                , AttachmentOffOn.isRestoreSortStateEabled  ? mSharedPrefrences.getInt(LATEST_SORT_CHOICE, 0) : 0, new SortChoiceDialog())
                        .create();
        mActionBar = getActionBar();
        setContentView(R.layout.att_mgr_activity_layout);
        Intent it = getIntent();
        boolean isFromSildMenu = it.getBooleanExtra(FROME_SLIDING_MENU, false);
        // Reads the search extra from the intent; it must follow getActionBar because it does
        // nothing when mActionBar is null.
        customizeActionbar(isFromSildMenu);
        mLoaderManager = getLoaderManager();
        mHandler = new AttHandler();

        mAttachmentActionHandler = new AttachmentActionHandler(this, null);
        // The adapter starts with a null cursor, so the list stays empty until onLoadFinished
        // swaps in the attachment rows.
        mAdapter = new AttachmentManagerCursorAdapter(
                this, R.layout.att_mgr_group_layout, null,
                AttachmentContants.ATT_FROM_COLUMNS, AttachmentContants.ATT_TO_VIEWS, 0, mCheckedMap);

        mAdapter.setHandler(mHandler);
        mSearchWidgetAnchorView = inflateSearchView(this, mSearchActionModeCallback);

        mListview = (ListView) findViewById(R.id.att_mgr_activity_listview);
        mListview.setAdapter(mAdapter);
        mListview.setOnItemClickListener(mItemClickListener);
        mBottomLayout = findViewById(R.id.bottom_custom_view);
        bottomLayoutOnclick();

        mListview.setOnItemLongClickListener(mItemLongClickListener);

        // In modal multiple-choice mode a long press opens the selection action mode, handled by
        // the MultiChoiceModeListener set below.
        mListview.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);

        mListview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Manually clear the check status position.
                mAdapter.clearPosition();
            }
        });
        mListview.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {

            // Each time the mode is prepared, mSelectedIds is emptied; returning true lets the
            // mode proceed.
            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                mSelectedIds.clear();
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Resets all check state and puts the adapter back to mode 0 from the mode 1 used
                // while selecting; the animation listener is removed before the mode reference is
                // dropped.
                mCheckedMap.clear();
                mAdapter.setCheckedPos(-1);
                mAdapter.notifyDataSetChanged();

                mAdapter.clearCabSet();
                mAdapter.setMode(0);
                mActionCABMode = null;
                if(mActionMode != null ){
                    ((EditActionMode)mActionMode).addAnimationListener(null);
                    mActionMode = null;
                }
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {

                getMenuInflater();
                // The mode is stored before addAnimationListener and updateTopTitles run, because
                // both use it; any leftover selection is cleared so the new mode starts empty.
                mActionMode = mode;
                mSelectedIds.clear();
                mCheckedMap.clear();
                mAdapter.clearPosition();
                mAdapter.clearCabSet();
                strSelectAll = mContext.getString(R.string.str_select_all);
                strSelectNone = mContext.getString(R.string.str_select_none);
                addAnimationListener();
                updateTopTitles(mode);
                mAdapter.setMode(1);
                mActionCABMode = mode;
                if(mListview!=null&& mListview instanceof FlingListView){
                    ((FlingListView)mListview).clearState();
                }
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

                item.getItemId();
                // button1 closes selection; button2 toggles between checking and unchecking every
                // row.
                if (item.getItemId() == android.R.id.button1){
                    mode.finish();
                    mAdapter.clearPosition();
                } else if (item.getItemId() == android.R.id.button2) {
                    // When every row is checked, each row is unchecked, and once mCheckedMap is
                    // empty onItemCheckedStateChanged finishes the mode. Otherwise the collections
                    // are cleared first: while the mode is open each setItemChecked call reaches
                    // onItemCheckedStateChanged, so rows that were already checked would otherwise
                    // be added to mSelectedIds twice.
                    if (mListview.getCount() == mListview.getCheckedItemCount()) {
                        for (int iIndex = 0; iIndex < mListview.getCount(); iIndex++) {
                            mListview.setItemChecked(iIndex, false);
                        }
                        mAdapter.setRemovedPos(-1);
                    } else {
                        mCheckedMap.clear();
                        mSelectedIds.clear();
                        mAdapter.clearPosition();
                        for (int iIndex = 0; iIndex < mListview.getCount(); iIndex++) {
                            mListview.setItemChecked(iIndex, true);
                        }
                        mAdapter.setCheckedPos(-1);
                    }
                }
                return true;
            }

            // Keeps mCheckedMap, mSelectedIds and the adapter in step with the list. Positions
            // become data positions by subtracting header views; with one header, list position 3
            // is stored as 2. Unchecking the last row finishes the mode.
            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id,
                                                  boolean checked) {
                updateTopTitles(mode);
                int dataPostion = position - mListview.getHeaderViewsCount();
                if (checked) {
                    mCheckedMap.add(dataPostion);
                    mSelectedIds.add(id);
                    mAdapter.setCheckedPos(dataPostion);
                } else {
                    mCheckedMap.remove(dataPostion);
                    mSelectedIds.remove(id);
                    mAdapter.setRemovedPos(dataPostion);
                    if (mCheckedMap.isEmpty()) {
                        mAdapter.setCheckedPos(-1);
                        mode.finish();
                    }
                }
                mAdapter.notifyDataSetChanged();
            }

        });
        mListview.setClickable(true);

        mEmptyGroup = (LinearLayout) findViewById(R.id.empty_view_group);
        // The ListView shows this group only while the adapter has no rows, so the messages that
        // change its children have no effect when rows exist.
        mListview.setEmptyView(mEmptyGroup);

        mEmptyView = (TextView) findViewById(R.id.att_mgr_empty_view);
        mLoadingIndicator = (ProgressBar) findViewById(R.id.att_mgr_loading);
        mNoAttachment = (ImageView) findViewById(R.id.att_mgr_no_attachment);
        int defaultSortCmd = 0;

        // mCurrentSortCmd is restored here so the first attachment query already uses the saved
        // order.
        mCurrentSortCmd = (AttachmentOffOn.isRestoreSortStateEabled)? mSharedPrefrences.getInt(LATEST_SORT_CHOICE, defaultSortCmd ) : defaultSortCmd;

        /** Begins the "mailbox list"  */
        mLoaderManager.initLoader(MAILBOX_LOADER, null, this);

        // show loading
        mHandler.obtainMessage(259).sendToTarget();
    }

    /**
     * Inflates search_stub into search_container and returns its input field, which the search
     * mode uses as its anchor. A tap records one of two statistics events depending on whether the
     * title shows a search result; if selection mode is open, the tap closes it instead of
     * starting search.
     */
    private View inflateSearchView(Activity mActivity, ActionMode.Callback searchCallback) {
        FrameLayout searchContainer = (FrameLayout) mActivity
                .findViewById(R.id.search_container);
        mActivity.getLayoutInflater().inflate(R.layout.search_stub, searchContainer);
        TextView searchView = (TextView) searchContainer
                .findViewById(android.R.id.input);
        searchView.setHint(R.string.attachment_list_search_hint);
        final ActionMode.Callback searchCalllback = searchCallback;
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((TextView) mActionBarView.findViewById(R.id.ab_title)).getText().toString().contains(mContext.getResources().getString(R.string.search_result))) {
                    KingsoftAgent.onEventHappened("WPSMAIL_A14");
                } else {
                    KingsoftAgent.onEventHappened("WPSMAIL_A02");
                }
                if (mActionCABMode == null) {
                    startActionMode(searchCalllback);
                } else {
                    mActionCABMode.finish();
                    mAdapter.clearPosition();
                }
            }
        });

        return searchView;

    }

    /**
     * Opens a new instance of this activity with the "searchAttachment" extra instead of filtering
     * in place; onCreateLoader reads that extra from getIntent().getExtras(). Nothing happens when
     * the local search flag is off.
     */
    public void executeSearch(String queryString) {
        if (AttachmentOffOn.isLocalSearchEabled) {
            Intent searchPageIntent = new Intent(this, AttachmentManagerActivity.class);
            searchPageIntent.putExtra("searchAttachment", queryString);
            try {
                startActivity(searchPageIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Installs a custom action bar view. When the intent carries a search query, the title shows
     * search_result and the subtitle the query, until updateActionbarTitle sets them again. With
     * no action bar, mActionBarView stays null, which updateActionbarTitle checks.
     */
    private void customizeActionbar(boolean isFromSildMenu) {
        if (mActionBar != null) {
            mActionBarView = getLayoutInflater().inflate(
                    R.layout.attach_actionbar_view, null);
            TextView title = (TextView) mActionBarView
                    .findViewById(R.id.ab_title);
            TextView subtitle = (TextView) mActionBarView
                    .findViewById(R.id.ab_subtitle);
            if (this.getIntent() != null && this.getIntent().getExtras() != null && this.getIntent().getExtras().getString("searchAttachment") != null) {
                title.setText(getApplicationContext().getResources().getString(R.string.search_result));
                subtitle.setText(this.getIntent().getExtras().getString("searchAttachment"));
            }

            ImageView backIcon = (ImageView) mActionBarView.findViewById(R.id.ic_home);
            if (isFromSildMenu) {
                backIcon.setImageResource(R.drawable.conversationlist_backgroup_actionbar_inbox);
            } else {
                backIcon.setImageResource(R.drawable.miui_actionbar_back);
            }
            backIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AttachmentManagerActivity.this.onBackPressed();
                }
            });
            ImageView sortIcon = (ImageView) mActionBarView.findViewById(R.id.sort_img_attachment);
            sortIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // show the sort dialog
                    mHandler.obtainMessage(513).sendToTarget();
                    if (((TextView) mActionBarView.findViewById(R.id.ab_title)).getText().toString().contains(mContext.getResources().getString(R.string.search_result))) {
                        KingsoftAgent.onEventHappened("WPSMAIL_A13");
                    } else {
                        KingsoftAgent.onEventHappened("WPSMAIL_A01");
                    }
                }
            });
            mActionBar.setCustomView(mActionBarView, new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.WRAP_CONTENT));
            mActionBar.setDisplayShowCustomEnabled(true);
        }

    }
    /**
     * The unzipped path and MIME type are ignored; only the context and attachment are passed on.
     */
    @Override
    public void openAttachmentAfterPushWPS(Context context, Attachment attachment, String unzippedFilePath, String mimeType) {
        AttachmentUtils.showAttachmentAfterPushWps(context, attachment);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home goes back, but super still runs and its result is what is returned.
        if (item.isCheckable()) {
            item.setChecked(true);
        }
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each selected id is removed in a separate call with a one-item list.
     */
    public void deleteCheckFiles() {
        if (!mSelectedIds.isEmpty()) {
            for (Long id : mSelectedIds) {
                mAttachmentActionHandler.removeAttachments(java.util.Collections.singletonList(id));
            }
        }
        Utility.showToast(mContext, R.string.file_deleted_success);
    }

    /**
     * A null or empty list, or a null intent from buildSendFile, shows select_no_file. Blank URI
     * strings are dropped before parsing, and a failure to start the chooser is only printed.
     */
    private void share(ArrayList<String> contentUris) {
        if ((contentUris == null) || (contentUris.isEmpty())) {
            LogUtils.w(LOG_TAG, "empty");
            Utility.showToast(this, R.string.select_no_file);
            return;
        }

        ArrayList<Uri> streams = new ArrayList<Uri>();

        for (String uriStr : contentUris) {
            if (uriStr != null && uriStr.trim().length() > 0) {
                streams.add(Uri.parse(uriStr));
            }
        }
        // Prompt the user with a chooser of apps to share with
        final Intent send = AttachmentManagerUtilities.buildSendFile(this, streams);

        if (send != null) {
            try {
                startActivity(Intent.createChooser(send, getResources().getText(R.string.sharing)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Utility.showToast(this, R.string.select_no_file);
        }
    }

    /**
     * Created in onCreate on the main thread, so handleMessage runs there. Codes: 257 and 258
     * download or cancel through the dialog fragment, 261 cancels directly, 259 shows loading, 260
     * shows the empty state, 513 opens the sort dialog, 771 deletes one attachment, and 772 resets
     * the fling list. attId is read from the data bundle for every message and is 0 when absent.
     */
    private class AttHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            int attId = msg.getData().getInt("attId");
            if (msg.what == 257) {
                downloadOrCancelAttachment(attId, true);
            } else if (msg.what == 258) {
                downloadOrCancelAttachment(attId, false);
            } else if (msg.what == 772) {
                FlingListView flingListView = (FlingListView) mListview;
                flingListView.clearState();
            } else if (msg.what == 261) {
                mAttachmentActionHandler.cancelAttachment((long) attId);
            }  else if (msg.what == 259) {
                // show loading
                mEmptyView.setVisibility(View.GONE);
                mNoAttachment.setVisibility(View.GONE);
                mLoadingIndicator.setVisibility(View.VISIBLE);
                mLoadingIndicator.setIndeterminate(true);
            } else if (msg.what == 260) {
                // show empty view
                mEmptyView.setVisibility(View.VISIBLE);
                mNoAttachment.setVisibility(View.VISIBLE);
                mLoadingIndicator.setVisibility(View.GONE);
                mLoadingIndicator.setIndeterminate(false);
            }else if (msg.what == 513) {
                FlingListView flingListView = (FlingListView) mListview;
                flingListView.clearState();
                mSortAlertDialog.show();
            } else if (msg.what == 771) {
                // Message 771 carries its id in arg1, an int widened to long, not in the data
                // bundle.
                long deletedId = (long) msg.arg1;
                mAttachmentActionHandler.removeAttachments(java.util.Collections.singletonList(deletedId));
                FlingListView flingListView = (FlingListView) mListview;
                flingListView.clearState();
            }
            else {
                LogUtils.e(LOG_TAG, "Unknown command ID : %d", msg.what);
            }
        }

        /**
         * The provider read runs on a new thread, and the dialog work is posted back to mHandler
         * so the fragment manager is used only on the main thread; a missing attachment does
         * nothing. These calls pass modes 1 and 3, while the item click passes 0 and 2.
         */
        private void downloadOrCancelAttachment(int attId, boolean download) {
            new Thread() {
                public void run() {
                    final EmailContent.Attachment attachment = EmailContent.Attachment.restoreAttachmentWithId(
                            getActivityContext(), attId);
                    if (attachment != null) {
                        mHandler.post(new Runnable() {
                            public void run() {
                                if (download) {
                                    AttachmentDialogFragment.downloadAttachment(attachment, getSupportFragmentManager(), 1, getActivityContext());
                                } else {
                                    AttachmentDialogFragment.cancelAttachment(attachment, getSupportFragmentManager(), 3, getActivityContext());
                                }
                            }
                        });
                    }
                }
            }.start();
        }

    }

    /**
     * Applies the choice, then saves it synchronously with commit even when it matches the current
     * sort and sort does nothing.
     */
    public class SortChoiceDialog implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {

            sort(which);

            SharedPreferences.Editor editor = mSharedPrefrences.edit();
            editor.putInt(LATEST_SORT_CHOICE, which);
            editor.commit();
            dialog.dismiss();
        }

    }

    /**
     * Picks the label for sort command 0 to 4; any other value, or a null action bar view, leaves
     * the texts as they are. For example, cmd 2 with a null filter gives title attachment_mgr_name
     * and subtitle att_mgr_title_order_name. Case 4 falls into default's break with the same
     * result.
     */
    private void updateActionbarTitle(int cmd, String strSearchFilter) {
        if (mActionBarView != null) {
            TextView title = (TextView) mActionBarView.findViewById(R.id.ab_title);
            TextView subtitle = (TextView) mActionBarView.findViewById(R.id.ab_subtitle);
            switch (cmd) {

                case 0:
                    title.setText(buildActionTitle(strSearchFilter, getString(R.string.menu_att_mgr_order_default)));
                    subtitle.setText(buildActionSubTitle(strSearchFilter, getString(R.string.menu_att_mgr_order_default)));
                    break;
                case 1:
                    title.setText(buildActionTitle(strSearchFilter, getString(R.string.att_mgr_title_order_mime)));
                    subtitle.setText(buildActionSubTitle(strSearchFilter, getString(R.string.att_mgr_title_order_mime)));
                    break;
                case 2:
                    title.setText(buildActionTitle(strSearchFilter, getString(R.string.att_mgr_title_order_name)));
                    subtitle.setText(buildActionSubTitle(strSearchFilter, getString(R.string.att_mgr_title_order_name)));
                    break;
                case 3:
                    title.setText(buildActionTitle(strSearchFilter, getString(R.string.att_mgr_title_order_sender)));
                    subtitle.setText(buildActionSubTitle(strSearchFilter, getString(R.string.att_mgr_title_order_sender)));
                    break;
                case 4:
                    title.setText(buildActionTitle(strSearchFilter, getString(R.string.att_mgr_title_order_rev_date)));
                    subtitle.setText(buildActionSubTitle(strSearchFilter, getString(R.string.att_mgr_title_order_rev_date)));
                default:
                    break;
            }
        }
    }

    /**
     * Only whether the filter is null counts, so an empty string still gives the search title;
     * strSortCmd does not affect the result.
     */
    private String buildActionTitle(String strSearchFilter, String strSortCmd) {
        String titleContentString;
        if (strSearchFilter != null) {
            titleContentString = getString(R.string.search_result);
        } else {
            titleContentString = getString(R.string.attachment_mgr_name);
        }
        return titleContentString;
    }

    /**
     * A non-null filter becomes the subtitle; otherwise the sort label does.
     */
    private String buildActionSubTitle(String strSearchFilter, String strSortCmd) {
        String subtitleContentString;
        if (strSearchFilter != null) {
            subtitleContentString =  strSearchFilter;
        } else {
            subtitleContentString =  strSortCmd;
        }
        return subtitleContentString;
    }

    /**
     * Choosing the current sort again does nothing, with no loading state and no reload.
     */
    private void sort(int sortCmd) {
        if (mCurrentSortCmd != sortCmd) {
            // show loading
            mHandler.obtainMessage(259).sendToTarget();
            // The field is assigned before restartLoader. The loader is rebuilt so onCreateLoader
            // applies the SQL order, and onLoadFinished reads mCurrentSortCmd to pick the
            // SortCursor column.
            mCurrentSortCmd = sortCmd;
            mLoaderManager.restartLoader(ATTACHMENT_LOADER, getIntent().getExtras(), this);
        }
    }

    /**
     * Deleted ids are skipped, and the remaining rows are converted to UI attachments for a new
     * message from the account returned by getAccount().
     */
    private void forwardAttachmentByEmail(ArrayList<Long> attIds) {
        if (attIds == null || attIds.size() == 0) {
            LogUtils.w(LOG_TAG, "no attachment!");
            return;
        }

        Account selectedAccount = getAccount();
        ArrayList<Attachment> attachments = new ArrayList<Attachment>();
        for (Long attId : attIds) {
            EmailContent.Attachment attachment = EmailContent.Attachment.restoreAttachmentWithId(mContext, attId);
            if (attachment != null) {
                attachments.add(com.velberia.mail.utils.AttachmentUtils.convertAttachmentToUiAttachment(attachment));
            }
        }
        com.android.email.utils.helper.AttachmentHelper.composeWithAttachments(mContext, selectedAccount, attachments);
    }

    private Account getAccount() {
        return AttachmentUtils.getLastViewedAccount();
    }

    /**
     * Records the open time in milliseconds since the epoch; it runs on the UI thread from
     * showAttachment.
     */
    private synchronized void addAttachmentPreviewTime(long attId) {
        mPreviewTimeQueue.add(new PreviewTime(attId, System.currentTimeMillis()));
    }

    /**
     * Writes each queued time to the provider, then empties the queue so a second call writes
     * nothing.
     */
    private synchronized void updateAllPreviewTime() {
        if (mPreviewTimeQueue == null || mPreviewTimeQueue.size() == 0) {
            return;
        }
        for (PreviewTime pt : mPreviewTimeQueue) {
            com.email.sdk.utility.AttachmentUtilities.INSTANCE.updatePreviewTime(
                    pt.mAttachmentId, pt.mPreviewTime);
        }
        mPreviewTimeQueue.clear();
    }

    /**
     * The flush runs on a named background thread, started before super.onDestroy, so the provider
     * writes do not hold up teardown.
     */
    @Override
    protected void onDestroy() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                updateAllPreviewTime();
            }
        }, "AttachmentManagerActivityonDestroy").start();
        super.onDestroy();
    }

    /**
     * The preview time is recorded before the file check, so a missing file also gets a time. An
     * exception while opening shows the activity-not-found dialog. A missing file sends message
     * 261 to cancel its download and asks the user to download again.
     */
    private void showAttachment(EmailContent.Attachment attachment) {
        addAttachmentPreviewTime(attachment.mId);
        if (attachment.getContentUri() != null
                && AttachmentUtils.attachmentExists(this,
                        Uri.parse(attachment.getContentUri()))) {
            try {
                KingsoftAgent.onEventHappened("WPSMAIL_A0E");
                AttachmentUtils.showAttachment(mContext, attachment);
            } catch (Exception e) {
                AttachmentDialogFragment.showActivityNotFoundDialog(getSupportFragmentManager());
            }

        } else {
            Message message = new Message();
            // The handler reads attId as an int from the bundle, so the long id is converted
            // through its decimal text.
            message.getData().putInt("attId", Integer.valueOf(attachment.mId + ""));
            // stop the download of this attachment
            message.what = 261;
            mHandler.sendMessage(message);
            Utility.showToast(this, R.string.file_not_found_redownload);
        }

    }

    /**
     * Builds the attachment query from the extras keys "account", "senderAddress" and
     * "searchAttachment". A given account key also clears that account's failed-download
     * notification. With no key, or no account found for it, the last viewed account is used. Any
     * extras at all switch the empty text to no_matched_attachment. The title is reset without a
     * filter here, and getCursorLoader sets the search title when a filter is present.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        CursorLoader cursorLoader = null;

        if (id == ATTACHMENT_LOADER) {
            long accountKey = -1;
            // -1 stands for no account key and skips the lookup and the notification cancel.
            if (bundle != null) {
                accountKey = bundle.getLong("account", -1);
            }
            Account account = null;
            if (accountKey != -1) {
                NotificationController controller = NotificationController.getInstance(this);
                controller.cancelAttachmentDownloadFailedNotification(accountKey);
                account = MailAppProvider.getInstance().getAccountFromAccountKey(accountKey);
            }

            if (account == null) {
                account = AttachmentUtils.getLastViewedAccount();
            }

            // Combined view applies when no account is found or when the account's address equals
            // the combined-view label string.
            mIsCombineAccount = (account == null) ? true :
                    getResources().getString(R.string.mailbox_list_account_selector_combined_view).equals(
                            account.getEmailAddress());

            String strSenderEmail = "";
            if (bundle != null) {
                strSenderEmail = bundle.getString("senderAddress");
                mStrSearchFilter = bundle.getString("searchAttachment");
                mEmptyView.setText(R.string.no_matched_attachment);
            }

            updateActionbarTitle(mCurrentSortCmd, null);
            cursorLoader = getCursorLoader(
                    account,
                    mStrSearchFilter,
                    strSenderEmail,
                    (mCurrentSortCmd == 0) ? true : false);
        } else if (id == MAILBOX_LOADER) {
            // Only _id, type and parentKey are needed, and with no selection every mailbox row is
            // returned.
            cursorLoader = new CursorLoader(this, Mailbox.CONTENT_URI,
                    new String[] {
                            "_id",
                            "type",
                            "parentKey"
                    }, null, null, null);
        } else {
            // An unknown id logs and returns null.
            LogUtils.e(LOG_TAG, "An invalid loader id: %d", id);
        }

        return cursorLoader;

    }

    private CursorLoader getCursorLoader(
            Account accout,
            String strSearchFilter,
            String strSenderEmail,
            boolean isDefaultSort) {

        // " 1 = 1" keeps the "and" chain valid when there is no search or sender filter. A search
        // filter takes precedence over a sender address.
        String specialSelection = " 1 = 1" ;
        String previewTimeSelection = "";

        List<String> lstParam = new ArrayList<String>();

        if (strSearchFilter != null && !strSearchFilter.isEmpty()) {
            // The escaped query is wrapped in % wildcards and bound twice, once for each parameter
            // of the search selection; for "rep" the pattern is %rep% after escaping.
            StringBuffer sbParam = new StringBuffer("%" + AttachmentUtils.buildEscapeParam(strSearchFilter) + "%");
            specialSelection =  AttachmentUtils.buildSearchSelection("?");
            lstParam.add(sbParam.toString());
            lstParam.add(sbParam.toString());
            updateActionbarTitle(mCurrentSortCmd, strSearchFilter);
        } else if (strSenderEmail != null && !strSenderEmail.isEmpty()) {
            specialSelection =  AttachmentUtils.buildSenderEmailSelection(strSenderEmail);
            lstParam.add(strSenderEmail);
        }
        // The default sort orders by "previewTime desc,recvTime desc", putting recently opened
        // files first and then the newest. The other sorts use "recvTime desc", and onLoadFinished
        // reorders the rows afterwards.
        if (isDefaultSort) {
            previewTimeSelection = "previewTime desc,";
        }
        return new CursorLoader(
                getApplicationContext(),
                EmailContent.Attachment.CONTENT_URI,
                mJointProjection,
                AttachmentUtils.buildFilterSelection(mAllInboxIds) + " and "
                + AttachmentUtils.buildAccountEmailSelection(mIsCombineAccount, accout) + " and "
                + specialSelection,
                lstParam.toArray(new String[]{}),
                previewTimeSelection + "recvTime desc"
        );
    }

    /**
     * Attachment rows are wrapped in a SortCursor for non-zero sorts (1 mimeType, 2 fileName, 3
     * senderAddress, 4 recvTime), the title is refreshed, the cursor is swapped into the adapter
     * and 260 is sent. Mailbox rows become the id list, and then the attachment loader is started.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
        int id = loader.getId();

        if (id == ATTACHMENT_LOADER) {
            Cursor cursor = c;
            if (mCurrentSortCmd != 0) {
                String sortCondition = "recvTime";
                switch (mCurrentSortCmd) {
                    case 1:
                        sortCondition = "mimeType";
                        break;
                    case 2:
                        sortCondition = "fileName";
                        break;
                    case 3:
                        sortCondition = "senderAddress";
                        break;
                    case 4:
                        sortCondition = "recvTime";
                        break;

                    default:
                        sortCondition = "recvTime";
                        LogUtils.e(LOG_TAG, "weird loader id:%d", loader.getId());
                        break;
                }
                cursor = new SortCursor(c, sortCondition);
            }

            if (!TextUtils.isEmpty(mStrSearchFilter)) {
                updateActionbarTitle(mCurrentSortCmd, mStrSearchFilter);
            } else {
                updateActionbarTitle(mCurrentSortCmd, null);
            }

            mAdapter.swapCursor(cursor);

            // show empty view
            mHandler.obtainMessage(260).sendToTarget();

        } else if (id == MAILBOX_LOADER) {
            // Missing columns fall back to id 0, type -1 and parent 0 for that row.
            if (c != null) {
                HashMap<Long, MailboxRecord> mailboxEntries = new HashMap<Long, MailboxRecord>();

                try {
                    while (c.moveToNext()) {

                        long mailId = 0;
                        int mailType = -1;
                        long mailParentKey = 0;

                        int idIdx = c.getColumnIndex("_id");
                        if (idIdx != -1) {
                            mailId = c.getLong(idIdx);
                        }

                        int typeIdx = c.getColumnIndex("type");
                        if (typeIdx != -1) {
                            mailType = c.getInt(typeIdx);
                        }

                        int parentKeyIdx = c.getColumnIndex("parentKey");
                        if (parentKeyIdx != -1) {
                            mailParentKey = c.getLong(parentKeyIdx);
                        }

                        mailboxEntries.put(mailId, new MailboxRecord(mailId, mailType, mailParentKey));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // On a read error, the method returns before the attachment loader starts, so
                    // the loading state stays on screen.
                    return;
                } finally {
                    // The loader owns this cursor and may deliver it again, so it is rewound to
                    // before the first row for the next moveToNext loop.
                    c.moveToPosition(-1);
                }

                mAllInboxIds = getMailboxIdsByType(mailboxEntries);
                // Replacing an empty result with "0" keeps the id list passed to
                // buildFilterSelection non-empty.
                if (mAllInboxIds == null || mAllInboxIds.isEmpty()) {
                    mAllInboxIds = String.valueOf(0);
                }

                // Begins the "attachments list"
                mLoaderManager.initLoader(ATTACHMENT_LOADER, getIntent().getExtras(), this);
            }
        } else {
            LogUtils.e(LOG_TAG, "invalid loader id: %d", id);
        }

    }

    /**
     * Holds one mailbox row's id, type and parent key for the ancestor walk.
     */
    private class MailboxRecord {
        long mId;
        int mType;
        long mParentKey;

        public MailboxRecord(long id, int type, long parentKey) {
            mId = id;
            mType = type;
            mParentKey = parentKey;
        }
    }

    /**
     * Keeps each mailbox whose top ancestor is not trash or junk. For example, mailbox 5 of an
     * ordinary type with parent 2, where mailbox 2 is TYPE_TRASH with parent -1, ends with the
     * trash type and is left out. The returned string joins the kept ids with commas, e.g. 3,8,12,
     * in HashMap iteration order.
     */
    private String getMailboxIdsByType(HashMap<Long, MailboxRecord> mailboxEntries) {
        Iterator<Map.Entry<Long, MailboxRecord>> it = mailboxEntries.entrySet().iterator();

        ArrayList<Long> mailboxIds = new ArrayList<Long>();
        while (it.hasNext()) {
            Map.Entry<Long, MailboxRecord> entry = it.next();
            MailboxRecord mr = entry.getValue();
            long parentKey = mr.mParentKey;
            long mId = mr.mId;
            int mailType = mr.mType;

            // The walk stops at parent -1 or at a parent missing from the map; mailType then holds
            // the type of the last ancestor found, or the mailbox's own type if none was found.
            while (parentKey != -1) {
                long mailId = parentKey;
                MailboxRecord next = mailboxEntries.get(mailId);
                if (next == null) {
                    break;
                }
                parentKey = next.mParentKey;
                mailType = next.mType;
            }

            // Skip mailboxes whose top-level ancestor has type 6 or 7
            if (mailType != Mailbox.TYPE_TRASH && mailType != Mailbox.TYPE_JUNK) {
                LogUtils.d(LOG_TAG, "Got it: %d", entry.getKey());
                mailboxIds.add(entry.getKey());
            }
        }

        StringBuilder sb = new StringBuilder();
        if (mailboxIds.size() == 1) {
            sb.append(mailboxIds.get(0));
        } else if (mailboxIds.size() > 1) {
            sb.append(mailboxIds.get(0));
            for (int i = 1; i < mailboxIds.size(); i++) {
                sb.append(",").append(mailboxIds.get(i));
            }
        } else {
            // An empty list returns "", which onLoadFinished turns into "0".
            LogUtils.e(LOG_TAG, "there is no inbox folder!");
        }
        return sb.toString();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Runs for either loader, and in both cases it empties the adapter.
        mAdapter.swapCursor(null);
    }

    /**
     * Pairs an attachment id with the time it was opened, until updateAllPreviewTime writes it.
     */
    private class PreviewTime {
        private long mAttachmentId;
        private long mPreviewTime;

        public PreviewTime(long attId, long time) {
            mAttachmentId = attId;
            mPreviewTime = time;
        }
    }

    public void updateTopTitles(ActionMode mode) {
        if (mode != null) {
            // The count comes from the list's own checked item count, so it is correct before this
            // activity's sets change; button2 reads "select none" only when every row is checked,
            // otherwise "select all".
            mode.setTitle(Utils.formatPlural(mContext, R.plurals.num_selected,
                    mListview.getCheckedItemCount()));
            if(mListview.getCount() == mListview.getCheckedItemCount())
                ((EditActionMode)mode).setButton(android.R.id.button2, strSelectNone);
            else
                ((EditActionMode)mode).setButton(android.R.id.button2, strSelectAll);
        }
    }

    @Override
    public Context getActivityContext() {
        // Passed to dialog fragment calls and provider reads that need a Context.
        return this;
    }
}
