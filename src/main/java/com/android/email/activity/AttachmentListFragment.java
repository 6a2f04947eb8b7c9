/*
 * Shows one account's email attachments in a list fed by a cursor loader, with search, saved sort
 * order, thumbnails, download progress, and a multi-select mode that can open the related mail,
 * share the files or save them. onCreate reads the account id and search flag from the arguments
 * and builds the bitmap loader, download manager and adapter. onActivityCreated then wires the
 * recycler view and starts loader 0, whose callbacks build a query from sortPosition, searchMode
 * and searchKeyword and swap the result into the adapter. Typing in the search box goes through a
 * delayed handler message that restarts the same loader. Download and thumbnail callbacks find
 * visible rows by their Long tag and update them in place. Selection actions map checked list
 * positions, minus the header count, onto cursor rows.
 */
package com.android.email.activity;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import android.app.LoaderManager;
import android.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.email.AsyncAttachmentBitmapLoader;
import com.android.email.AttachmentDownloadController;
import com.android.email.AttachmentDownloadManager;
import com.android.email.Email;
import com.android.email.EmailUseful;
import com.android.email.IAppBarLayout;
import com.android.email.MessageListContext;
import com.android.email.MzUtility;
import com.android.email.R;
import com.android.email.SaveFileTask;
import com.android.email.view.HighlightTextViewSnippet;
import com.android.email.view.OnKeyPreImeListenerProxy;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.utility.AttachmentUtilities;
import com.android.emailcommon.utility.UsageStatsManager;
import com.android.emailcommon.utility.Utility;
import com.meizu.common.widget.CircularProgressButton;

import flyme.support.v7.app.ActionBar;
import flyme.support.v7.app.AppCompatActivity;
import flyme.support.v7.widget.MultiChoiceView;
import flyme.support.v7.widget.MzRecyclerView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Item clicks start downloads, and the IAppBarLayout side moves the empty-list tip as the app bar
 * scrolls.
 */
public class AttachmentListFragment extends Fragment implements MzRecyclerView.OnItemClickListener, IAppBarLayout {

    /**
     * Runs loader restarts and search changes on the UI thread. It holds the fragment only weakly,
     * so a pending message does not keep a finished fragment alive. What = 1 reloads, 2 applies a
     * new keyword and reloads, and 3 clears the search.
     */
    private static class AttachmentListHandler extends Handler {
        private final WeakReference<AttachmentListFragment> fragmentRef;

        @Override
        public void handleMessage(Message msg) {
            AttachmentListFragment fragment = fragmentRef
                    .get();
            if (fragment == null) {
                return;
            }
            // paused is set in onDestroyView and cleared in onCreateView, so messages that arrive
            // while there is no view are dropped rather than run against stale views.
            if (fragment.paused) {
                return;
            }
            switch (msg.what) {
                default:
                    super.handleMessage(msg);
                    break;
                case 1:
                    fragment.loaderManager.restartLoader(0, null,
                            fragment.loaderCallbacks);
                    break;
                case 2:
                    // The keyword comes from queueSearch and is passed to the next loader through
                    // onCreateLoader.
                    fragment.searchKeyword = msg.obj.toString();
                    fragment.loaderManager.restartLoader(0, null,
                            fragment.loaderCallbacks);
                    break;
                case 3:
                    // Rebuilds the options menu, then clears the box and the keyword, but does not
                    // reload the list.
                    fragment.activity.invalidateOptionsMenu();
                    if (fragment.searchEdit != null) {
                        fragment.searchEdit.setText(null);
                    }
                    fragment.searchKeyword = null;
                    break;
            }
        }

        /**
         * Debounces typing. Each call drops any pending search message before posting a new one
         * 200 ms later, so only the last text wins. For example, keystrokes at 0, 100 and 150 ms
         * produce one search, at about 350 ms, with the final text.
         */
        public void queueSearch(String keyword) {
            if (fragmentRef.get() == null) {
                return;
            }
            removeMessages(2);
            Message message = Message.obtain(this, 2);
            message.obj = keyword;
            sendMessageDelayed(message, 200L);
        }

        private AttachmentListHandler(AttachmentListFragment attachmentListFragment) {
            fragmentRef = new WeakReference<AttachmentListFragment>(attachmentListFragment);
        }
    }

    /**
     * Receives download events for list items and forwards them to the fragment through a weak
     * reference. Events that come after the fragment is gone are ignored.
     */
    private static class AttachmentDownloadCallBack implements
            AttachmentDownloadController.AttachmentLoadingAndSaveCallback {
        private final WeakReference<AttachmentListFragment> fragmentRef;

        @Override
        public void onAttachmentLoaded(EmailContent.Attachment attachment) {
            AttachmentListFragment fragment = fragmentRef
                    .get();
            if (fragment == null) {
                return;
            }
            MzUtility.openAttachment(fragment.getActivity(), attachment);
        }

        @Override
        public void onDownloadComplete(long attachmentId) {
            AttachmentListFragment fragment = fragmentRef
                    .get();
            if (fragment == null) {
                return;
            }
            // Asks the bitmap loader for the finished attachment's thumbnail. A row is updated
            // here only when a bitmap comes back at once.
            Bitmap bitmap = fragment.bitmapLoader
                    .getCachedOrRequest(attachmentId);
            if (bitmap != null) {
                fragment.setItemThumbnail(attachmentId, bitmap);
            }
        }

        @Override
        public void onProgress(long attachmentId, int progress, int state) {
            AttachmentListFragment fragment = fragmentRef
                    .get();
            if (fragment == null) {
                return;
            }
            fragment.updateItemProgress(attachmentId, progress, state);
        }

        public AttachmentDownloadCallBack(AttachmentListFragment attachmentListFragment) {
            fragmentRef = new WeakReference<AttachmentListFragment>(attachmentListFragment);
        }
    }

    /**
     * Every restartLoader call in this class uses id 0 with these callbacks, so each reload
     * replaces the current query.
     */
    LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            loadingView.setVisibility(View.GONE);
            if ((cursor == null) || (cursor.getCount() == 0)) {
                // In search mode with an empty box, only the generic empty tip shows; the search
                // tip appears only once some text has found nothing.
                if (isSearchMode()) {
                    searchEmptyTipView
                            .setVisibility(
                                    TextUtils.isEmpty(getSearchText()) ? View.GONE : View.VISIBLE);
                    emptyTipView.setVisibility(View.VISIBLE);
                    listEmptyView.setVisibility(View.GONE);
                } else {
                    searchEmptyTipView.setVisibility(View.GONE);
                    emptyTipView.setVisibility(View.VISIBLE);
                    listEmptyView.setVisibility(View.VISIBLE);
                }
            } else {
                searchEmptyTipView.setVisibility(View.GONE);
                emptyTipView.setVisibility(View.GONE);
                listEmptyView.setVisibility(View.GONE);
            }
            // Highlighting and the filter text follow search mode, so rows bound from the new
            // cursor mark the current keyword.
            if (isSearchMode()) {
                adapter.setHighlightEnabled(true);
                adapter.setFilterText(searchKeyword);
            } else {
                adapter.setHighlightEnabled(false);
                adapter.setFilterText(null);
            }
            adapter.changeCursor(cursor);
            // The first result comes from a loader built with limited results (see
            // onCreateLoader). The limit is then lifted on that same loader before onContentChanged
            // is called. firstLoad is cleared afterwards, so every later loader is built unlimited.
            if ((firstLoad) && (loader != null)) {
                ((AttachmentListAdapter.AttachmentCursorLoader) loader).setLimitResults(false);
                loader.onContentChanged();
            }
            firstLoad = false;
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Results are limited only for the first load outside search mode. A search always
            // queries in full.
            AttachmentListAdapter.AttachmentCursorLoader attachmentCursorLoader = new AttachmentListAdapter.AttachmentCursorLoader(
                    activity, accountId, downloadManager, sortPosition, isSearchMode(), searchKeyword, firstLoad && !isSearchMode());
            return attachmentCursorLoader;
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            adapter.changeCursor(null);
        }
    };
    /**
     * Non-null only while selection mode is active. isBackAllowed and finishActionMode rely on
     * this to end the selection.
     */
    private ActionMode actionMode;
    private AsyncAttachmentBitmapLoader bitmapLoader;
    /**
     * True between onAttach and onDetach. onCreateAnimator checks it before loading an animator.
     */
    private boolean attached;
    /**
     * Set by consumeBackPress. It makes the fragment's exit use the drawer close animation.
     */
    private boolean backPressed = false;
    private Activity activity;
    private AttachmentListAdapter adapter;
    private ActionBar actionBar;
    private Context context;
    private View customActionView;
    private AttachmentDownloadCallBack downloadCallback = new AttachmentDownloadCallBack(this);
    private AttachmentDownloadManager downloadManager;
    private EditText searchEdit;
    private ImageView searchClearIcon;
    private View loadingView;
    private View emptyTipView;
    private View listEmptyView;
    private View emptyTouchView;
    private View searchEmptyTipView;
    private MultiChoiceView multiChoiceView;
    private View rootView;
    private MzRecyclerView recyclerView;

    /**
     * The last save started, or null. It stays set so the lifecycle methods can toggle its result
     * notice.
     */
    private SaveFileTask saveTask = null;

    /**
     * Comes from the arguments in onCreate and is overridden by saved state in onActivityCreated.
     * It must be settled before onCreateView reads it for padding.
     */
    private boolean searchMode;

    private View searchHeaderView;

    /**
     * The activity's loader manager, so loader 0 is shared at activity level. It is
     * package-visible because the sort dialog listener restarts it too.
     */
    LoaderManager loaderManager;

    /**
     * Index of the chosen sort option, passed to each new cursor loader and saved per the rules of
     * saveSortPosition.
     */
    int sortPosition;

    private boolean paused;

    /**
     * -1 means no account was given. Then the sort order is neither read from nor written to
     * preferences.
     */
    long accountId = -1;

    /**
     * True until the first load finishes. onCreateLoader uses it to ask for a limited first
     * result.
     */
    private boolean firstLoad = true;

    /**
     * Time of the last list click, used only by isDoubleClick.
     */
    private long lastClickTime;

    private SelectionModeCallback selectionCallback;
    private AttachmentListHandler handler;
    /**
     * The search text the loader filters by. It is set by the handler and cleared by message 3.
     */
    private String searchKeyword;

    /**
     * Key used both in the arguments and in saved instance state.
     */
    private static final String IS_SEARCH_MODE = "AttachmentListFragment.isSearchMode";

    /**
     * 创建该类fragment默认传一个key：accountId
     *
     * @param accountId-操作者的账户Id
     * @return 返回创建该fragment
     */
    public static Fragment newInstance(long accountId) {
        Fragment attachmentListFragment = new AttachmentListFragment();
        Bundle args = new Bundle();
        // This key is read back in onCreate.
        args.putLong("com.android.email.activity.AttachmentListFragment.accountId", accountId);
        attachmentListFragment.setArguments(args);
        return attachmentListFragment;
    }

    /**
     * 开启指定附件对应的邮件
     * <p>
     * 通过传入的SparseBooleanArray，循环遍历取得相应的item所在的邮件信息。
     * <h3>注意：adapter.getCursor()获取的位置含有header，因此在使用moveToPosition()等方法时，需减去header的个数</h3>
     *
     * @param info-传入的选中item的集合
     */
    private void openRelatedMail(SparseBooleanArray info) {
        Cursor c = adapter.getCursor();
        if (c == null || c.isClosed()) {
            return;
        }
        // Walks the checked positions in the array's order and stops at the first row whose column
        // 6 is not -1. Column 12 of that same row gives the mailbox.
        int count = info.size();
        long mailboxId = -1;
        long messageId = -1;
        for (int i = 0; i < count; i++) {
            if (info.valueAt(i)) {
                int position = info.keyAt(i);
                //减header的个数，才能正确的cursor中移动
                position = position - recyclerView.getHeaderViewsCount();
                // Positions past the cursor end are skipped, for example a header-adjusted
                // position that lands beyond the last row.
                if (position >= c.getCount()) {
                    continue;
                }
                c.moveToPosition(position);
                messageId = c.getLong(6);
                mailboxId = c.getLong(12);
                if (messageId != -1) {
                    break;
                }
            }
        }
        // If no usable id was found, messageId is still -1 here. The method returns when no
        // message comes back.
        EmailContent.Message message = EmailContent.Message.restoreMessageWithId(this.context, messageId);
        if (message == null) {
            return;
        }
        MessageListContext context = MessageListContext
                .forMailbox(message.mAccountKey, mailboxId);
        MessageViewPager.open(activity, context, messageId, false);
    }

    private boolean isSearchMode() {
        return searchMode;
    }

    /** The back key ends a selection in progress first (and goes no further). */
    public boolean isBackAllowed() {
        if (actionMode != null) {
            finishActionMode();
            return false;
        }
        return true;
    }

    private void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }
    }

    /**
     * Any click within 500 ms of the previous one counts as a double click. The time is updated on
     * every call, including ignored clicks. For example, clicks at 0, 300 and 900 ms: the second
     * is a double click, the third (600 ms after the second) is not.
     */
    private boolean isDoubleClick() {
        long currentTime = System.currentTimeMillis();
        long timeD = currentTime - lastClickTime;
        boolean isDoubleClick = timeD < 500;
        lastClickTime = currentTime;
        return isDoubleClick;
    }

    public String getSearchText() {
        return (searchEdit != null) ? searchEdit.getText().toString() : "";
    }

    /**
     * True only when every checked row inside the cursor has a column-5 URI that the content
     * resolver can open. A stream is opened just to probe the file and is then closed. A null or
     * closed cursor gives false, while a selection with no checked rows gives true.
     */
    private boolean areAttachmentsAvailable(SparseBooleanArray checkedArray) {
        Cursor c = adapter.getCursor();
        if ((c != null) && (!c.isClosed())) {
            for (int count = checkedArray.size(), i = 0; i < count; i++) {
                if (!checkedArray.valueAt(i)) {
                    continue;
                }
                int position = checkedArray.keyAt(i);
                position -= recyclerView.getHeaderViewsCount();
                InputStream inputStream = null;
                // Checked positions beyond the cursor end are passed over and do not count as
                // unavailable.
                if(position < c.getCount()) {
                    try {
                        c.moveToPosition(position);
                        String uriString = c.getString(5);
                        if (uriString == null) {
                            return false;
                        }
                        Uri attachmentUri = Uri.parse(uriString);
                        ContentResolver contentResolver = context.getContentResolver();
                        inputStream = contentResolver.openInputStream(attachmentUri);
                        if (inputStream == null) {
                            return false;
                        }
                        inputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e1) {
                                //Ignore
                            }
                        }
                        return false;
                    } finally {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                //Ignore
                            }
                        }
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * True when all checked rows inside the cursor carry the same column-6 message id. -1 marks
     * that no id has been seen yet. For example, ids 5, 5, 5 give true and 5, 5, 7 give false. An
     * empty selection gives true.
     */
    private boolean isSameMessage(SparseBooleanArray checkedArray) {
        Cursor c = adapter.getCursor();
        if ((c != null) && (!c.isClosed())) {
            long messageId = -1;
            for (int count = checkedArray.size(), i = 0; i < count; i++) {
                if (!checkedArray.valueAt(i)) {
                    continue;
                }
                int position = checkedArray.keyAt(i);
                position -= recyclerView.getHeaderViewsCount();
                if(position < c.getCount()) {
                    c.moveToPosition(position);
                    long curMessageId = c.getLong(6);
                    c.getString(1);
                    if ((messageId == -1) || (messageId == curMessageId)) {
                        messageId = curMessageId;
                        continue;
                    }
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * 保存指定附件，如果存在
     * <p>
     * 1.循环遍历选中的Items信息
     * <p>
     * 2.通过SaveFileTask保存落地到本地
     */
    private void saveAttachments() {
        // Works from the checked item ids, not positions, so no header offset is needed. Each id
        // is resolved through the download manager.
        long[] array = recyclerView.getCheckedItemIds();
        ArrayList<EmailContent.Attachment> attachmentArrayList = new ArrayList<>();
        for (int i = 0; i < array.length; i++) {
            EmailContent.Attachment attachmentTmp = downloadManager.getAttachment(array[i]);
            attachmentArrayList.add(attachmentTmp);
        }
        // The task is kept in saveTask so onPause and onResume can hold and give back its result notice.
        saveTask = new SaveFileTask(getActivity(), attachmentArrayList,
                Email.getSaveDirectory());
        saveTask.executeParallel();
    }

    private void setImeVisible(boolean visible) {
        if (searchEdit != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (visible) {
                inputMethodManager.showSoftInput(searchEdit, 0);
            } else {
                inputMethodManager
                        .hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
            }
        }
    }

    /**
     * The sort index is stored under one preferences key shared by all accounts. An unknown
     * account (-1) always starts at index 0.
     */
    private int getSortPosition(long accountId) {
        SharedPreferences sharedPreferences = Email.getAppContext().getSharedPreferences(
                "com.android.email_preferences", Context.MODE_PRIVATE);
        if (accountId == -1) {
            return 0;
        }
        return sharedPreferences.getInt("account_sort_position", 0);
    }

    private void initSearchView() {
        // The custom action bar view is built once. Later calls reuse it and only look up and
        // rewire its search widgets.
        if (customActionView == null) {
            actionBar.setHomeActionContentDescription(context.getResources()
                    .getString(R.string.description_navigation));
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            View mLayoutButton = LayoutInflater.from(activity).inflate(R.layout.mc_search_layout_button, null);
            View mCancel = UiUtilities.getView(mLayoutButton, R.id.mc_tv_layout);
            mCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
            mLayoutButton.setPadding(mLayoutButton.getPaddingLeft(), mLayoutButton.getPaddingTop(),
                    0, mLayoutButton.getPaddingBottom());
            actionBar.setCustomView(mLayoutButton);
            this.customActionView = actionBar.getCustomView();
        }
        // Hooking the key pre-IME listener lets a back press on an empty search box leave search.
        searchEdit = (EditText) UiUtilities.getView(customActionView, R.id.mc_search_edit);
        searchEdit.setHint(R.string.attachment_list_search_hint);
        searchClearIcon = (ImageView) UiUtilities.getView(customActionView, R.id.mc_search_icon_input_clear);
        searchClearIcon.setVisibility(TextUtils.isEmpty(getSearchText()) ? View.GONE : View.VISIBLE);
        searchEdit.addTextChangedListener(searchTextWatcher);
        this.keyPreImeListener.hookKeyPreIme(this.searchEdit);
        searchClearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (searchEdit != null) {
                    searchEdit.setText(null);
                }
                searchClearIcon.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Outside search mode, a read-only search box is placed in the host's app bar. Tapping it
     * opens AttachmentSearchActivity with this fragment's arguments, so the new screen gets the
     * same account id.
     */
    private void addSearchHeader() {
        if (!isSearchMode()) {
            searchHeaderView = getActivity().getLayoutInflater().inflate(
                    R.layout.header_search_layout, recyclerView, false);
            EditText editText = searchHeaderView.findViewById(R.id.mc_search_edit);
            editText.setFocusable(false);
            editText.setCursorVisible(false);
            editText.setHint(R.string.attachment_list_search_hint);
            editText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UsageStatsManager.getInstance().submitUsageIfEnabled("Clk_attasearch", String.valueOf(1));
                    AttachmentSearchActivity.start(getActivity(), getArguments());
                }
            });

            // Only these two host activities can hold the header; any other host gets none.
            if (getActivity() instanceof EmailActivity) {
                EmailActivity emailActivity = (EmailActivity) getActivity();
                emailActivity.addViewToAppbarLayout(searchHeaderView);
                emailActivity.setAppbarHeaderType(-7L);
            } else if (getActivity() instanceof SecondEmailActivity) {
                SecondEmailActivity emailActivity = (SecondEmailActivity) getActivity();
                emailActivity.addViewToAppbarLayout(searchHeaderView);
            }
        }
    }

    /**
     * 进入搜索模式
     */
    private void enterSearchMode() {
        // Focuses the search box and shows the keyboard. If the list carries header views, it also
        // asks the host to drop its app bar header.
        initSearchView();
        searchEdit.requestFocus();
        setImeVisible(true);
        if (recyclerView != null && recyclerView.getHeaderViewsCount() > 0) {
            if (getActivity() instanceof EmailActivity) {
                EmailActivity emailActivity = (EmailActivity) getActivity();
                emailActivity.removeAppbarHeader();
            } else if (getActivity() instanceof SecondEmailActivity) {
                SecondEmailActivity emailActivity = (SecondEmailActivity) getActivity();
                emailActivity.removeAppBarView();
            }
        }
    }

    private final TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            if (searchClearIcon != null) {
                searchClearIcon.setVisibility(editable.length() > 0 ? View.VISIBLE
                        : View.GONE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence text, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {
            // -1 means the editable has no composing span, so no search is queued while an input
            // method is still composing text; the search runs once the text is committed.
            int i = BaseInputConnection.getComposingSpanStart(searchEdit.getEditableText());
            if ((getActivity() != null) && (i == -1)) {
                handler.queueSearch(text.toString());
            }
        }
    };

    private final OnKeyPreImeListenerProxy keyPreImeListener = new OnKeyPreImeListenerProxy() {
        @Override
        public boolean onKeyPreIme(View v, int keyCode, KeyEvent event) {
            // Handles only the key-up of back, in search mode, with an empty box. It hides the
            // keyboard if shown, marks the back press for the exit animation, and consumes the
            // event. Otherwise the key goes on as usual.
            if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP) &&
                    (isSearchMode()) && (TextUtils.isEmpty(getSearchText()))) {
                if (Utility.isInputMethodShown(getActivity())) {
                    setImeVisible(false);
                }
                AttachmentListFragment.this.consumeBackPress();
                return true;
            }
            return false;
        }
    };

    /**
     * 分享指定附件，如果存在，通过其他应用分享
     * <p>
     * 循环遍历获取附件的URI信息。
     *
     * @param activity-对应的Activity
     * @param info-选中
     */
    private void shareAttachments(Activity activity, SparseBooleanArray info) {
        if (info == null || info.size() <= 0) {
            return;
        }

        Cursor c = adapter.getCursor();
        if ((c == null) || (c.isClosed())) {
            return;
        }

        int count = info.size();
        String mimeType = null;
        int mimeTypeMask = 0; // Bitmask: 1=image, 2=video, 0xf0=other
        Uri attachmentUri = null;
        int shareCount = 0;
        ArrayList<Uri> attachments = new ArrayList<Uri>();
        for (int i = 0; i < count; i++) {
            //选中时，才可操作分享
            if (info.valueAt(i)) {
                int position = info.keyAt(i);
                //减header的个数，才能正确的cursor中移动
                position = position - recyclerView.getHeaderViewsCount();
                if (position < c.getCount()) {
                    c.moveToPosition(position);
                    mimeType = c.getString(2);
                    String uriString = c.getString(5);
                    c.getString(1);

                    if (uriString == null) {
                        continue; // Skip this file - but really this is an error
                    } else {
                        attachmentUri = Uri.parse(uriString);
                        attachments.add(attachmentUri);
                        shareCount++;
                        if (mimeType != null && mimeType.startsWith("image/")) {
                            mimeTypeMask |= 1;
                        } else if (mimeType != null && mimeType.startsWith("video/")) {
                            mimeTypeMask |= 2;
                        } else {
                            mimeTypeMask |= 0xf0;
                        }
                    }
                }
            }
        }
        Intent intent = new Intent();
        // Several files go as one SEND_MULTIPLE with the combined type.
        if (shareCount > 1) {
            String attachmentType = (mimeTypeMask == 1) ? "image/*" :
                    (mimeTypeMask == 2) ? "video/*" : "*/*";
            intent.setType(attachmentType);
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments);
        } else if (shareCount == 1) {
            intent.setAction(Intent.ACTION_SEND);
            intent.setType((mimeType != null) ? mimeType : "*/*");
            intent.putExtra(Intent.EXTRA_STREAM, attachmentUri);
        }
        try {
            // The share goes through a chooser. If no activity can take it, the error is only
            // logged.
            startActivity( Intent.createChooser(intent, getString(R.string.attachment_share_action_dialog_title)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // onCreateAnimator reads this flag; onDetach clears it.
        this.attached = true;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        context = getActivity().getApplicationContext();
        loaderManager = getActivity().getLoaderManager();
        // The bitmap loader is started here and released in onDestroy. Scrolling pauses and
        // resumes it.
        bitmapLoader = new AsyncAttachmentBitmapLoader(context, photoLoaderCallback);
        bitmapLoader.start();
        downloadManager = new AttachmentDownloadManager(context, downloadCallback);
        // The adapter starts with no cursor and gets one in onLoadFinished.
        adapter = new AttachmentListAdapter(activity, null, bitmapLoader, downloadManager);
        activity.getResources().getStringArray(R.array.attachment_list_sort_options);
        Bundle args;
        if ((args = getArguments()) != null) {
            this.accountId = args.getLong("com.android.email.activity.AttachmentListFragment.accountId");
            this.searchMode = args.getBoolean(IS_SEARCH_MODE);
        }
        // Read after the arguments, because the account id decides whether the saved index is
        // used.
        sortPosition = getSortPosition(this.accountId);
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, final int nextAnim) {
        // Only an exit caused by a handled back press gets the close animation. Every other
        // transition uses the default (null).
        if (this.attached && !enter && this.backPressed) {
            return AnimatorInflater.loadAnimator(getActivity(),
                    R.animator.drawer_fragment_close_exit);
        }
        return null;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.R)
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent. The fragment manager attaches the returned view.
        rootView = inflater.inflate(R.layout.attachment_list_layout, null);
        loadingView = UiUtilities.getView(rootView, R.id.loading);
        emptyTipView = UiUtilities.getView(rootView, R.id.attachment_empty_tip);
        listEmptyView = UiUtilities.getView(rootView, R.id.list_empty);
        if(getActivity() instanceof  AttachmentSearchActivity) {
            WindowManager manager = (WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE);
            listEmptyView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int listEmptyHeight=  listEmptyView.getMeasuredHeight();
            Rect rect = manager.getCurrentWindowMetrics().getBounds();

            // Places the empty tip so the free space above and below it splits 0.82 to 1. For
            // example, a 2000 px window and a 180 px empty view give (2000 − 180) × 0.82 / 1.82 =
            // 820 px of top padding.
            int expectHeight =  (int)((rect.height() - listEmptyHeight) * 0.82/1.82);
            if(Email.DEBUG) {
                Log.d("Email", "current paddingTop = " + emptyTipView.getPaddingTop() + ", showHeight = " + expectHeight);
            }
           emptyTipView.setPadding(0,  expectHeight, 0, 0);
        }
        emptyTouchView = UiUtilities.getView(rootView, R.id.empty_view_for_touch);
        searchEmptyTipView = UiUtilities.getView(rootView, R.id.attachment_search_empty_tip);
        recyclerView = (MzRecyclerView) UiUtilities.getView(rootView, R.id.recyclerview);
        //搜索模式下为顶部留出操作栏和状态栏的高度
        if (searchMode) {
            TypedValue tv = new TypedValue();
            try {
                // If the action bar size cannot be resolved, the exception is ignored and the list
                // keeps no top padding.
                activity.getTheme().resolveAttribute(R.attr.actionBarSize, tv, true);
                int actionBarHeight = getResources().getDimensionPixelSize(tv.resourceId);
                int statusBarHeight = getResources().getDimensionPixelSize(R.dimen.status_bar_height);
                int paddingTop = actionBarHeight + statusBarHeight;
                recyclerView.setPadding(0, paddingTop, 0, 0);
            } catch (Exception ignore) {
            }
        }
        // Re-enables the handler for the new view.
        paused = false;
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Tears down what onCreate built: the loader, the bitmap loader and pending downloads,
        // then closes the adapter's cursor.
        loaderManager.destroyLoader(0);
        bitmapLoader.release();
        downloadManager.cancelAll();
        if ((adapter != null) && (adapter.getCursor() != null)) {
            adapter.getCursor().close();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Stops handler messages from touching views that are being destroyed, and ends any
        // selection in progress.
        paused = true;
        finishActionMode();
        UiUtilities.onFragmentViewDestroyed(this);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        this.attached = false;
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The save's result notice waits while the fragment is paused; onResume gives it back and
        // refreshes the storage state.
        if (saveTask != null) {
            saveTask.disableResultNotice();
        }
    }

    public View getRootView() {
        return this.rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the result notice that onPause held back.
        if (this.saveTask != null) {
            this.saveTask.enableResultNotice();
        }
        AttachmentUtilities.refreshStorageState();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // onActivityCreated restores this, and it overrides the value in the arguments.
        outState.putBoolean(IS_SEARCH_MODE, searchMode);
        super.onSaveInstanceState(outState);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.R)
    public void setVerticalOffset(int offset) {
        //根据appbar的位置调整emptyview的位置
        if(emptyTipView != null && listEmptyView != null) {
            listEmptyView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int listEmptyHeight=  listEmptyView.getMeasuredHeight();
            if(getActivity() instanceof EmailActivity || getActivity() instanceof  SecondEmailActivity) {
                WindowManager manager = (WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE);
                // Same split as in onCreateView, shifted up by the app bar's offset. With the 820
                // px example and an offset of 200, the padding becomes 620 px.
                int expectHeight = (int)((manager.getCurrentWindowMetrics().getBounds().height() - listEmptyHeight) * 0.82/1.82 - offset);
                if(Email.DEBUG) {
                    Log.d("Email", "current paddingTop = " + emptyTipView.getPaddingTop() + ", emptyHeight = " + listEmptyHeight + ", appbarBottom = " + offset);
                }
                emptyTipView.setPadding(0,  expectHeight, 0, 0);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        UsageStatsManager.getInstance().pageStart("AttachmentListFragment");
    }

    @Override
    public void onStop() {
        super.onStop();
        UsageStatsManager.getInstance().pageEnd("AttachmentListFragment");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public interface Callback {}

    public void setCallback(Callback callback) {}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A saved search flag wins over the one read from the arguments in onCreate.
        if (savedInstanceState != null) {
            this.searchMode = savedInstanceState.getBoolean(IS_SEARCH_MODE, false);
        }
        actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        // Normal mode offers the options menu and a standard action bar. Search mode instead
        // installs the search box in the action bar.
        if (!this.isSearchMode()) {
            //支持搜索选项菜单
            setHasOptionsMenu(true);
            UiUtilities.setupFragmentActionBar(this);
        } else {
            this.enterSearchMode();
        }
        // The handler is created here, and queueSearch and the loader reloads go through it.
        handler = new AttachmentListHandler(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setEnableDragSelection(true);
        recyclerView.setOnItemClickListener(this);
        recyclerView.addOnScrollListener(scrollListener);
        // The multi-choice listener is installed before the adapter, so selection mode is ready
        // when rows first appear.
        selectionCallback = new SelectionModeCallback();
        recyclerView.setMultiChoiceModeListener(selectionCallback);
        recyclerView.setChoiceMode(4);
        recyclerView.setAdapter(adapter);
        loadingView.setVisibility(View.GONE);
        // Starts the first load, which is the limited one because firstLoad is still true.
        loaderManager.restartLoader(0, null, loaderCallbacks);
        emptyTouchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // In search mode, touching the empty area hides the keyboard. Returning false lets
                // the touch carry on to other handlers.
                if (isSearchMode()) {
                    if (Utility.isInputMethodShown(getActivity())) {
                        setImeVisible(false);
                    }
                }
                return false;
            }
        });
        addSearchHeader();
        //根据列表是否已向上滚动更新appbar的状态
        if(!recyclerView.canScrollVertically(-1)) {
            EmailUseful.updateAppBarState(getActivity(), false);
        } else {
            EmailUseful.updateAppBarState(getActivity(), true);
        }
    }

    /**
     * 标记返回键已被处理，退出时据此播放关闭动画
     *
     * @return 总是返回true
     */
    public boolean consumeBackPress() {
        // Only sets the flag that onCreateAnimator reads. It does not close anything itself.
        this.backPressed = true;
        return true;
    }

    /**
     * 为list中适配过此id的item设置缩略图
     *
     * @param attachmentId-携带的item信息
     * @param bitmap-转换得到的bitmap
     */
    public void setItemThumbnail(long attachmentId, Bitmap bitmap) {
        // Scans the visible rows and sets the bitmap on every row whose tag equals the attachment
        // id. Row tags are treated as Long, and untagged rows are skipped.
        int start = recyclerView.getFirstPosition() + recyclerView.getHeaderViewsCount();
        int last = recyclerView.getLastPosition();
        for (int position = start; position <= last; position++) {
            int index = position - start;
            View itemView = recyclerView.getChildAt(index);
            if (itemView == null) {
                continue;
            }
            Object tag = itemView.getTag();
            if ((tag == null)
                    || (attachmentId != ((Long) tag).longValue())) {
                continue;
            }
            ImageView imageView = itemView
                    .findViewById(R.id.image_view);
            imageView.setImageBitmap(bitmap);
            imageView
                    .setBackgroundResource(R.drawable.attachment_avatar_bg);
        }
    }

    /**
     * 更新list中适配过此id的item的下载进度和状态
     *
     * @param attachmentId-携带的item信息
     * @param progress-为当前的进度信息
     * @param state-下载状态
     */
    public void updateItemProgress(long attachmentId, int progress, int state) {
        // Finds the first visible row tagged with this attachment id, updates its progress button,
        // and returns after it.
        int start = recyclerView.getFirstPosition() + recyclerView.getHeaderViewsCount();
        int last = recyclerView.getLastPosition();
        for (int position = start; position <= last; position++) {
            View itemView = recyclerView.getChildAt(position - recyclerView.getFirstPosition());
            if (itemView != null) {
                Object tag = itemView.getTag();
                if ((tag != null)
                        && (attachmentId == ((Long) tag).longValue())) {
                    CircularProgressButton progressButton = itemView
                            .findViewById(R.id.circular_progress_button);
                    HighlightTextViewSnippet senderNameView = itemView.findViewById(R.id.sender_name);
                    TextView sendingTimeView = itemView.findViewById(R.id.sending_time);
                    TextView sendFailedView = itemView.findViewById(R.id.send_failed);
                    AttachmentListAdapter.updateButtonState(state,
                            progressButton, true);
                    // State 1 also shows numeric progress. State 3 swaps the sender name and time
                    // for the failed label, and every other state restores them.
                    if (state == 1) {
                        progressButton.setProgressForState(progress);
                    }
                    if (state == 3) {
                        senderNameView.setVisibility(View.GONE);
                        sendingTimeView.setVisibility(View.GONE);
                        sendFailedView.setVisibility(View.VISIBLE);
                    } else {
                        senderNameView.setVisibility(View.VISIBLE);
                        sendingTimeView.setVisibility(View.VISIBLE);
                        sendFailedView.setVisibility(View.GONE);
                    }
                    return;
                }
            }
        }
    }

    /**
     * item被点击时交由此id对应的下载控制器处理
     * <p>
     * （信息请查看{@link AttachmentDownloadController}）
     */
    @Override
    public void onItemClick(RecyclerView parent, View view, int position, long id) {

        // A click within 500 ms of the last one is dropped, so one tap cannot start the same
        // download twice.
        if (isDoubleClick()) {
            return;
        }

        //获取此id的下载控制器信息
        AttachmentDownloadController controller = downloadManager.getController(id);
        // The item id selects the download controller. An id with no controller does nothing.
        if (controller == null) {
            return;
        }

        //通过控制器处理下载
        controller.startDownload();
    }

    private AsyncAttachmentBitmapLoader.PhotoLoaderCallBack photoLoaderCallback = new AsyncAttachmentBitmapLoader.PhotoLoaderCallBack() {
        @Override
        public void onCacheCleared() {
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onPhotoLoaded(long attachmentId, Bitmap bitmap) {
            setItemThumbnail(attachmentId, bitmap);
        }
    };
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView view, int newState) {
            // RecyclerView states 1 (dragging) and 2 (settling) pause thumbnail loading, and 0
            // (idle) resumes it, so images are not decoded during a fling.
            if (newState == 2 || newState == 1) {
                bitmapLoader.setPaused(true);
            } else if (newState == 0) {
                bitmapLoader.setPaused(false);
            }
        }

        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            // A list that cannot scroll further up is at its top, so the app bar is shown in its
            // top state. Otherwise it shows its scrolled state.
            if (!recyclerView.canScrollVertically(-1)) {
                EmailUseful.updateAppBarState(getActivity(), false);
            } else {
                EmailUseful.updateAppBarState(getActivity(), true);
            }
        }
    };

    /**
     * Runs the multi-select action mode. It builds the title bar with close and select-all, keeps
     * the title and select-all label in step with the checked count, and enables each menu action
     * from the checked rows.
     */
    private class SelectionModeCallback implements MzRecyclerView.MultiChoiceModeListener {
        private MenuItem openMailItem;
        private MenuItem saveItem;
        private MenuItem shareItem;

        /**
         * Enables all three actions when the count is above zero and disables them at zero.
         */
        private void setMenuItemsEnabled(int checkedCount) {
            boolean enabled = checkedCount > 0;
            openMailItem.setEnabled(enabled);
            shareItem.setEnabled(enabled);
            saveItem.setEnabled(enabled);
        }

        /**
         * Save and share need every checked file to be openable. Open mail needs all checked rows
         * to belong to one message.
         */
        private void updateMenuItems() {
            SparseBooleanArray checkedArray = recyclerView.getCheckedItemPositions();
            if (areAttachmentsAvailable(checkedArray)) {
                saveItem.setEnabled(true);
                shareItem.setEnabled(true);
            } else {
                saveItem.setEnabled(false);
                shareItem.setEnabled(false);
            }
            if (isSameMessage(checkedArray)) {
                openMailItem.setEnabled(true);
            } else {
                openMailItem.setEnabled(false);
            }
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            SparseBooleanArray checkedArray = recyclerView.getCheckedItemPositions();
            int checkedCount = checkedArray.size();
            // An array with no entries means nothing to act on. The click is still reported as
            // handled.
            if (0 == checkedCount) {
                return true;
            }
            switch (item.getItemId()) {
                case R.id.open_related_mail:
                    openRelatedMail(checkedArray);
                    break;
                case R.id.share_attachment:
                    shareAttachments(activity, checkedArray);
                    break;
                case R.id.save_attachment:
                    saveAttachments();
                    break;
            }
            return true;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            //进入选择模式
            adapter.setSelectionMode(true);
            multiChoiceView = new MultiChoiceView(getActivity());
            multiChoiceView.setOnCloseItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mode.finish();
                }
            });
            multiChoiceView.setOnSelectAllItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Acts as a toggle. When every item is checked it unchecks all, and may end
                    // the mode altogether. Otherwise it checks all and sets the title to the full
                    // count.
                    int count = adapter.getItemCount();
                    String title;
                    if (count == recyclerView.getCheckedItemCount()) {
                        recyclerView.unCheckedAll();
                        if (MzUtility.shouldFinishOnUncheckAll()) {
                            mode.finish();
                            return;
                        }
                        title = getResources().getString(R.string.select_attachment);
                        ((TextView) v).setText(R.string.mz_action_bar_multi_choice_select_all);
                        //设置Menu
                        setMenuItemsEnabled(0);
                    } else {
                        recyclerView.checkedAll();
                        title = getResources().getString(R.string.mz_action_bar_multi_choice_title, Integer.valueOf(count));
                        ((TextView) v).setText(R.string.select_all_not);
                        //设置Menu
                        setMenuItemsEnabled(count);
                    }
                    multiChoiceView.setTitle(title);
                    // Invalidating leads to onPrepareActionMode, which recomputes the title and
                    // menu from the new checks.
                    mode.invalidate();
                }
            });
            // Stored so the back key and onDestroyView can end this mode.
            actionMode = mode;
            mode.setCustomView(multiChoiceView);
            MenuInflater inflater = getActivity().getMenuInflater();
            inflater.inflate(R.menu.custom_attachmentlist_options, menu);
            saveItem = menu.findItem(R.id.save_attachment);
            openMailItem = menu.findItem(R.id.open_related_mail);
            shareItem = menu.findItem(R.id.share_attachment);
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            //退出选择模式
            actionMode = null;
            adapter.setSelectionMode(false);
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
            // Invalidating makes onPrepareActionMode re-run the menu checks for the new selection.
            mode.invalidate();
            int checkCount = recyclerView.getCheckedItemCount();
            String title = (checkCount == 0) ?
                    getString(R.string.select_attachment) :
                    getResources().getString(R.string.mz_action_bar_multi_choice_title, checkCount);
            TextView selectAllView = (TextView) multiChoiceView.getSelectAllView();
            if (checkCount == adapter.getItemCount()) {
                selectAllView.setText(R.string.select_all_not);
            } else {
                selectAllView.setText(R.string.mz_action_bar_multi_choice_select_all);
            }
            multiChoiceView.setTitle(title);
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            //更新标题、全选按钮和菜单项的状态
            int allCount = adapter.getItemCount();
            int checkCount = recyclerView.getCheckedItemCount();
            TextView selectAll = (TextView) multiChoiceView.getSelectAllView();
            Resources res = getResources();
            String title = (checkCount == 0) ? res.getString(R.string.select_attachment) :
                    res.getString(R.string.mz_action_bar_multi_choice_title, checkCount);
            multiChoiceView.setTitle(title);
            if (allCount == checkCount) {
                selectAll.setText(R.string.select_all_not);
            } else {
                selectAll.setText(R.string.mz_action_bar_multi_choice_select_all);
            }
            // Both availability checks return true for an empty selection, so a count of zero
            // needs the extra step below to turn every action off.
            updateMenuItems();
            if (checkCount == 0) {
                setMenuItemsEnabled(checkCount);
            }
            return true;
        }

    }

    /**
     * Called by the sort dialog after it reloads the list. Nothing is stored without an account.
     */
    final void saveSortPosition(long accountId, int position) {
        if (accountId == -1) {
            return;
        }
        SharedPreferences sharedPreferences = Email.getAppContext().getSharedPreferences(
                "com.android.email_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("account_sort_position", position);
        // apply writes in the background, so the new index is visible to getSortPosition at once,
        // even before it reaches disk.
        editor.apply();
    }
}
