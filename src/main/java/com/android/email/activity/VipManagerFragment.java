/*
 * Lists one account's VIP mail contacts and lets the user add or remove them. onCreate reads the
 * account id from the arguments, onActivityCreated sets up the action bar, the multi-choice list
 * and avatar loading, and onResume starts loader 0, whose cursor is swapped into the adapter while
 * the empty and list views are toggled. Adding runs from the options menu: pickContacts opens a
 * picker, onActivityResult passes its result to addContacts, and a background task there sets
 * flagVip or inserts contacts, capped at 500, before the loader is attached again. Removing runs
 * from the multi-choice action mode: a confirmation dialog leads to removeVipContacts, which
 * clears flagVip on the chosen rows. Avatars arrive asynchronously, are matched to visible rows by
 * an address tag, and are paused while the list scrolls.
 */
package com.android.email.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import com.android.email.AvatarLoader;
import com.android.email.ContactAvatarManager;
import com.android.email.EmailUseful;
import com.android.email.LauncherMenuUtil;
import com.android.email.MzUtility;
import com.android.email.R;
import com.android.email.utility.PermissionUtils;
import com.android.email.view.CircleImageView;
import com.android.email.view.EmailLinearLayoutManager;
import com.android.email.view.MessagelistTitleView;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.MailContact;
import com.android.emailcommon.provider.ProviderUnavailableException;
import com.android.emailcommon.utility.EmailAsyncTask;
import com.android.emailcommon.utility.UsageStatsManager;
import com.android.emailcommon.utility.Utility;

import flyme.support.v7.app.ActionBar;
import flyme.support.v7.app.AppCompatActivity;
import flyme.support.v7.app.ShowAtBottomAlertDialog;
import flyme.support.v7.widget.MultiChoiceView;
import flyme.support.v7.widget.MzRecyclerView;
import flyme.support.v7.widget.RecyclerViewItemAnimator;

import java.util.HashSet;
import java.util.Set;

public class VipManagerFragment extends Fragment implements MzRecyclerView.OnItemClickListener,
        ComponentCallbacks2{
    private Activity activity ;
    private  MultiChoiceView multiChoiceView;
    private ActionBar actionBar;
    private MessagelistTitleView titleView;
    /**
     * Application context set in onCreate; used for resources, provider queries and the cursor
     * loader.
     */
    private Context context;
    /**
     * Account whose VIP contacts are shown. It is read once in onCreate and used by the loader and
     * by both background write tasks.
     */
    private long accountId;
    private VipListAdapter adapter;
    private MzRecyclerView recyclerView;
    private LoaderManager loaderManager;
    private ViewGroup customViewContainer;
    private View loadingView;
    private View emptyView;
    private View emptyListView;
    private AvatarLoader avatarLoader;
    private ContactAvatarManager contactAvatarManager;
    private SelectionModeCallback selectionModeCallback;
    /**
     * A cleared avatar cache redraws every row, while a single loaded bitmap goes only to the
     * visible rows whose tag equals its address (see setContactPhoto).
     */
    private AvatarLoader.PhotoLoaderCallBack photoLoaderCallback = new AvatarLoader.PhotoLoaderCallBack() {
        @Override
        public void onCacheCleared() {
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onAvatarLoaded(String address, Bitmap avatar) {
            setContactPhoto(address, new BitmapDrawable(context.getResources(), avatar));
        }
    };
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Runs when loader 0 is reset, for example by destroyLoader(0) in onDestroyView, so
            // the adapter stops using the cursor.
            adapter.changeCursor(null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // Every finished load hides the spinner shown in onActivityCreated. A count of zero
            // shows both empty views and hides the list; any positive count does the reverse.
            loadingView.setVisibility(View.GONE);
            int count = cursor.getCount();
            if (count > 0) {
                emptyView.setVisibility(View.GONE);
                emptyListView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }else {
                emptyView.setVisibility(View.VISIBLE);
                emptyListView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
            // The adapter returns the cursor it held before, which may be null (it starts with a
            // null cursor); that old cursor is closed here, while the new one is now held by the
            // adapter.
            Cursor oldCursor = adapter.swapCursorWithAnimation(cursor);
            if(oldCursor != null){
                oldCursor.close();
            }

        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {

            // The loader is built for the account read in onCreate, so it must not be created
            // before onCreate has run.
            return new VipListAdapter.VipCursorLoader(context,accountId);
        }

    };

    @Override
    public void onItemClick(RecyclerView parent, View view, int position, long id) {

    }

    /**
     * Drives the multi-choice action mode. A custom MultiChoiceView shows the checked count and a
     * select-all toggle, and the delete item is enabled only while at least one row is checked.
     */
    private class SelectionModeCallback implements MzRecyclerView.MultiChoiceModeListener {
        /**
         * Delete item looked up in onCreateActionMode; the other callbacks rely on it having been
         * set there.
         */
        private MenuItem menuItem;
        private void setDeleteItemEnabled(int checkedCount) {
            boolean isDeleteEnabled = checkedCount > 0;
            menuItem.setEnabled(isDeleteEnabled);
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // A click with nothing checked is consumed and does nothing. Only the delete item
            // acts, and its dialog finishes the mode after the removal is started.
            final Set<Long> checkedIds = getCheckedIds();
            if (checkedIds.isEmpty()) {
                return true;
            }

            switch (item.getItemId()) {
                case R.id.delete:
                    showDeleteConfirmDialog(checkedIds, mode);
                    break;
            }
            return true;
        }

        @Override
        public boolean onCreateActionMode(final ActionMode actionMode, Menu menu) {
            multiChoiceView = new MultiChoiceView(getActivity());
            multiChoiceView.setOnCloseItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionMode.finish();
                }
            });
            multiChoiceView.setOnSelectAllItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String title;
                    // If every row is already checked, the toggle clears all checks; otherwise it
                    // checks all of them. For example, with 3 rows and 1 checked it calls
                    // checkedAll, the title is formatted with 3, the label switches to the
                    // deselect text, and delete is enabled.
                    int currentCount = adapter.getItemCount();
                    int checkedCount = recyclerView.getCheckedItemCount();
                    if (currentCount == checkedCount) {
                        recyclerView.unCheckedAll();
                        // On the branch where MzUtility.isFlymeOs4() is true, clearing all ends
                        // the action mode instead of resetting the title and the label.
                        if (MzUtility.isFlymeOs4()) {
                            actionMode.finish();
                            return;
                        }
                        title = getResources().getString(R.string.select_vip_account);
                        ((TextView)v) .setText(R.string.mz_action_bar_multi_choice_select_all);
                        setDeleteItemEnabled(0);
                    } else {
                        recyclerView.checkedAll();
                        title = getResources().getString(R.string.mz_action_bar_multi_choice_title,currentCount);
                        ((TextView)v).setText(R.string.select_all_not);
                        setDeleteItemEnabled(currentCount);
                    }
                    multiChoiceView.setTitle(title);
                }
            });

            actionMode.setCustomView(multiChoiceView);
            getActivity().getMenuInflater().inflate(R.menu.custom_viplist_options, menu);
            // The delete item is kept so that setDeleteItemEnabled can toggle it as checks change.
            menuItem = menu.findItem(R.id.delete);
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            menuItem.setVisible(false);
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
            // mode can be null here, and then only the title and the delete state are refreshed.
            // If the list has no rows left, the hosting activity is closed instead.
            if (mode != null) {
                if (recyclerView.getCount() == 0) {
                    activity.finish();
                    return;
                }
                mode.invalidate();
            }
            int selectCount = recyclerView.getCheckedItemCount();
            // With zero checked rows the generic prompt is shown; otherwise the counted title is
            // used, for example 2 checked rows format mz_action_bar_multi_choice_title with 2.
            String title = selectCount == 0 ? getString(R.string.select_vip_account)
                    : getResources().getString(R.string.mz_action_bar_multi_choice_title, selectCount);
            multiChoiceView.setTitle(title);
            setDeleteItemEnabled(selectCount);
        }

        /**
         * Re-syncs the title and the select-all label with the current checks. It returns false
         * because the menu itself is not changed here.
         */
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            int totalItemCount = adapter.getItemCount();
            int checkedItemCount = recyclerView.getCheckedItemCount();
            TextView tvSelectAll = (TextView) multiChoiceView.getSelectAllView();
            String title = checkedItemCount == 0 ? getString(R.string.select_vip_account)
                    : getResources().getString(R.string.mz_action_bar_multi_choice_title, checkedItemCount);
            multiChoiceView.setTitle(title);
            if(totalItemCount == checkedItemCount) {
                tvSelectAll.setText(R.string.select_all_not);
            } else {
                tvSelectAll.setText(R.string.mz_action_bar_multi_choice_select_all);
            }
            return false;
        }

    }
    /**
     * Copies the checked item ids into a set, so any duplicate ids collapse into one entry.
     */
    private Set<Long> getCheckedIds() {
        Set<Long> checkIds = new HashSet<>();
        long[] checkedItemIds = recyclerView.getCheckedItemIds();
        for (int i = 0; i < checkedItemIds.length; i++) {
            checkIds.add(checkedItemIds[i]);
        }
        return checkIds;
    }

    /**
     * Shows a single red-tinted bottom sheet item that carries the checked count read when the
     * dialog opens. Only the ids captured by the caller are removed on confirmation.
     */
    private void showDeleteConfirmDialog(final Set<Long> checkedThreadIds, final ActionMode actionMode) {
        ColorStateList[] colorStateLists = new ColorStateList[1];
        colorStateLists[0] = getResources().getColorStateList(R.color.mz_alert_showat_bottom_red);

        int selectCount = recyclerView.getCheckedItemCount();
        String[] items = new String[]{String.format(getString(R.string.delete_num_vip_person), selectCount)};
        ShowAtBottomAlertDialog.Builder builder = new ShowAtBottomAlertDialog.Builder(getActivity());
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Index 0 is the only item, the delete entry. Removal starts in the background,
                // and the action mode is finished at once.
                if (0 == which) {
                    removeVipContacts(checkedThreadIds);
                    actionMode.finish();
                }
            }
        }, true, colorStateLists);
        builder.create().show();
    }

    /**
     * The arguments must hold the account id key read in onCreate. They may also hold
     * multiple_pick_contacts, which onActivityCreated adds right away.
     */
    public static Fragment newInstance(Bundle arguments) {
        Fragment f = new VipManagerFragment();
        f.setArguments(arguments);
        return f;
    }

    /**
     * Each parcelable must be a ContentValues with "address" and optionally "displayName". In the
     * background it counts current VIPs, marks existing contacts as VIP, inserts missing ones, and
     * stops at 500 VIPs in total. Null or empty input does nothing.
     */
    private void addContacts(final Parcelable[] contacts) {
        if (contacts == null || contacts.length <= 0) {
            return;
        }
        new EmailAsyncTask<Void, Void, Void>(null) {

            @Override
            protected Void doInBackground(Void... params) {
                // Counts the rows already flagged VIP for this account; this is the starting point
                // for the 500 cap.
                int vipNumber = EmailContent.count(context, MailContact.CONTENT_URI, "accountKey =? AND flagVip =1 ",
                        new String[]{Long.toString(accountId)});
                String exceedMax = context.getResources()
                        .getString(R.string.exceed_vip_max_count_error);
                if( vipNumber >= 500){
                    Utility.showToast(getActivity(),exceedMax);
                    return null;
                }
                boolean exceed = false;
                // Starts from the existing count so the cap covers the total, not only this batch.
                // For example, with 498 VIPs and 5 new picks, the loop breaks after the second
                // addition brings the total to 500.
                long addPersonNumber = vipNumber;
                for (Parcelable parcelable : contacts) {
                    ContentValues contact = (ContentValues) parcelable;
                    String displayName = contact.getAsString("displayName");
                    String address = contact.getAsString("address");
                    String[] constraint;
                    // Contacts without an address are skipped. The lookup compares lowercased
                    // addresses, so a difference only in case matches the same row.
                    if(address != null){
                        constraint = new String[] {Long.toString(accountId),address.toLowerCase()};
                    }else {
                        continue;
                    }
                    Cursor c = context.getContentResolver().query(MailContact.CONTENT_URI,
                            new String[]{"_id", "addressLowercase", "flagVip"},
                            "accountKey =? AND addressLowercase =? ",
                            constraint, null);

                    try {
                        if (c == null) {
                            // A null cursor means the provider could not be queried; the exception
                            // propagates out of doInBackground, and the finally block has nothing
                            // to close.
                            throw new ProviderUnavailableException();
                        } else if (c.moveToFirst()) {//如果已经存在此联系人
                            long id = c.getLong(0);
                            int flagVip = c.getInt(2);
                            // Only contacts not yet flagged are updated and counted; contacts that
                            // are already VIPs leave the total unchanged.
                            if (0 == flagVip) {
                                ContentValues cv = new ContentValues();
                                cv.put("flagVip", 1);
                                Uri uri = ContentUris.withAppendedId(MailContact.CONTENT_URI, id);
                                activity.getContentResolver().update(uri, cv, null, null);
                                addPersonNumber++;
                            }
                        } else {//不存在此联系人时
                            // A new contact row is filled with lowercased address, pinyin and
                            // first-letter fields derived from the display name, plus the last
                            // send time found for the address.
                            long lastSendTime = MailContact.getLastSendTime(context,address);
                            MailContact mailContact = new MailContact();
                            mailContact.address = address;
                            mailContact.displayName = displayName;
                            mailContact.addressLowercase = address.toLowerCase();
                            mailContact.accountKey = accountId;
                            mailContact.pinYin = Utility.getPinYin(displayName);
                            mailContact.flagVip = true;
                            mailContact.lastSendTime = lastSendTime;
                            mailContact.pinYinFirstLetter = Utility.getPinYinFirstLetter(mailContact.displayName);
                            mailContact.firstLetterNumber = Utility.getFirstLetterNumber(mailContact.pinYin);
                            mailContact.save(context);
                            addPersonNumber++;
                        }
                    } finally {
                        if (c != null) {
                            c.close();
                        }
                    }
                    if(addPersonNumber>=500){
                        exceed = true;
                        break;
                    }

                }
                if (exceed) {
                    if (getActivity() != null){
                        // the activity may already be gone
                        Utility.showToast(getActivity(),exceedMax);
                    }
                }
                // The usage event is sent only when at least one contact was flagged or inserted
                // in this run.
                if(addPersonNumber>vipNumber){
                    UsageStatsManager.getInstance().submitUsageIfEnabled("Clk_add_contacts",String.valueOf(1));
                }
                return null;
            }

            @Override
            protected void onSuccess(Void aVoid) {
                super.onSuccess(aVoid);
                // Runs on completion; initLoader attaches the callbacks to loader 0 and creates it
                // if it does not exist yet.
                loaderManager.initLoader(0, null, loaderCallbacks);
                long defaultAccountId = Account.getDefaultAccountId(context);
                // Launcher mailbox items are refreshed only when this is the default account.
                if (accountId == defaultAccountId) {
                    LauncherMenuUtil.getInstance().updateMailboxItems(accountId);
                }

            }
        }.executeSerial();
    }
    /**
     * Clears flagVip on the given contact ids without deleting the rows. The set is non-empty here
     * because onActionItemClicked returns early on an empty selection.
     */
    private void removeVipContacts(final Set<Long> checkedThreadIds) {
        new EmailAsyncTask<Void, Void, Void>(null) {

            @Override
            protected Void doInBackground(Void... params) {
                StringBuffer checkedIdsBuffer = new StringBuffer();
                int size =  checkedThreadIds.size();
                checkedIdsBuffer.append("(");
                int i = 0;
                // Appends a comma after every id except the last by counting against the set size,
                // so {5, 9} becomes "(5,9)" and the selection reads "_id IN (5,9)".
                for(long vipId : checkedThreadIds){
                    if(i != size-1){
                        checkedIdsBuffer.append(vipId).append(",");
                    }else {
                        checkedIdsBuffer.append(vipId);
                    }
                    i++;
                }
                checkedIdsBuffer.append(")");
                ContentValues cv = new ContentValues();
                cv.put("flagVip", 0);
                activity.getContentResolver().update(MailContact.CONTENT_URI, cv, "_id IN " + checkedIdsBuffer, null);
                return null;
            }

            @Override
            protected void onSuccess(Void aVoid) {
                long defaultAccountId = Account.getDefaultAccountId(context);
                if (accountId == defaultAccountId) {
                    LauncherMenuUtil.getInstance().updateMailboxItems(accountId);
                }
                super.onSuccess(aVoid);
            }
        }.executeSerial();
    }

    /**
     * Without READ_CONTACTS it requests the permission with code 101 and returns without opening
     * the picker. Otherwise it opens the picker for request code 0, which onActivityResult
     * handles.
     */
    private void pickContacts() {
        if (!PermissionUtils.hasPermission(Manifest.permission.READ_CONTACTS)) {
            PermissionUtils.requestPermissionForFragment(this, Manifest.permission.READ_CONTACTS, 101,
                    getString(R.string.permission_msg_contacts));
            return;
        }
        Intent intent = new Intent("com.android.email.intent.action.CONTACT_MULTIPLE_PICK");
        int totalLength = 0;
        if (adapter != null && adapter.getItemCount() > 0) {
            int count = adapter.getItemCount();
            ContentValues[] cvs = new ContentValues[count];
            for (int i = 0; i < count; i++) {
                String address = adapter.getAddress(i);
                ContentValues contact = new ContentValues();
                contact.put("address", address);
                cvs[i] = contact;
                // Sizes each address with getBytes() in the default charset; the total decides
                // whether the list is attached.
                totalLength += address.getBytes().length;
            }
            // The current VIP addresses go to the picker under multiple_pick_contacts only while
            // they total less than 524288 bytes (512 × 1024); above that the picker opens with no
            // list.
            if (totalLength < 1024 * 512) {
                intent.putExtra("multiple_pick_contacts", cvs);
            }
        }
        startActivityForResult(intent, 0);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null) {
            return;
        }
        // Only a successful result for request code 0 is used. It reads back the same
        // multiple_pick_contacts key and passes the array to addContacts.
        if (resultCode == AppCompatActivity.RESULT_OK && requestCode == 0) {
            Bundle extras = data.getExtras();
            if (extras != null && extras.containsKey("multiple_pick_contacts")) {
                addContacts(extras.getParcelableArray("multiple_pick_contacts"));
            }
        }
    }

    /**
     * Called from onActivityCreated after the adapter and the recycler exist. An existing
     * avatarLoader is reused, but each call builds a new ContactAvatarManager and hands both to
     * the adapter.
     */
    protected void setupAvatarListeners() {
        if (null == context) {
            return;
        }
        if (null == avatarLoader) {
            avatarLoader = new AvatarLoader(activity, photoLoaderCallback);
        }
        contactAvatarManager = new ContactAvatarManager(context, null);

        if (null != recyclerView) {
            recyclerView.setOnScrollListener(scrollListener);
        }
        if (null != adapter) {
            adapter.setAvatarLoader(avatarLoader);
            adapter.setContactAvatarManager(contactAvatarManager);
        }
    }
    /**
     * The AbsListView constants share the values 0, 1 and 2 with RecyclerView's idle, dragging and
     * settling states. Avatar loading pauses during any drag or fling and resumes once the list is
     * idle.
     */
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener()  {

        @Override
        public void onScrollStateChanged(RecyclerView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    avatarLoader.setPaused(true);
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    avatarLoader.setPaused(false);
                    break;
            }
        }

        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            // canScrollVertically(-1) is false only at the top of the list, so the title bar
            // divider is hidden there and shown everywhere else.
            if (!VipManagerFragment.this.recyclerView.canScrollVertically(-1)) {//滚到头
                EmailUseful.setTitleBarDividerVisible(getActivity(),false);
            } else {
                EmailUseful.setTitleBarDividerVisible(getActivity(),true);
            }
        }
    };
    /**
     * getActivity() is attached at this point. accountId comes from the arguments, and
     * Bundle.getLong returns 0 when the key is absent.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        context = activity.getApplicationContext();
        loaderManager = getLoaderManager();

        // The adapter starts with no cursor; onLoadFinished supplies the first one.
        adapter = new VipListAdapter(activity,null);
        accountId = getArguments().getLong("com.android.VipManagerActivity.AccountId");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.vip_manager_fragment_menu_option, menu);

    }
    public void setContactPhoto(String address,Drawable drawable){
        if (null == address) {
            return;
        }
        // Walks only the attached child views, so rows that are off screen are not touched here.
        // Each row's tag holds its address, which must equal the given address exactly.
        int totalItemCount = recyclerView.getLayoutManager().getChildCount();
        for (int i = 0; i < totalItemCount; i++) {
            View itemView = recyclerView.getChildAtExt(i);
            if (null == itemView)
                continue;
            CharSequence id = (String) itemView.getTag();
            if (address.equals(id)) {
                CircleImageView photoIv = (CircleImageView) itemView.findViewById(R.id.photo);
                photoIv.setImageDrawable(drawable);
            }
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup,
                             Bundle savedInstanceState) {
        // Inflates with no parent and keeps the spinner, list and empty views for the loader
        // callbacks.
        View view = inflater.inflate(R.layout.vip_list, null);
        loadingView = UiUtilities.findView(view, R.id.loading);
        recyclerView = (MzRecyclerView) UiUtilities.findView(view, R.id.recycler_view);
        emptyView = UiUtilities.findView(view,R.id.empty);
        emptyListView = UiUtilities.findView(view,R.id.empty_list);
        return view;
    }
    /**
     * Destroying loader 0 runs onLoaderReset, which drops the adapter's cursor; the avatar loader
     * and the style observer are then released before super.
     */
    @Override
    public void onDestroyView() {
        getLoaderManager().destroyLoader(0);
        if (null != avatarLoader) {
            avatarLoader.destroy();
        }
        if (null != contactAvatarManager) {
            contactAvatarManager.unregisterStyleObserver();
        }

        super.onDestroyView();
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The add item opens the picker, and the call still falls through to super's result.
        if (id == R.id.add_vip) {
            pickContacts();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The add item is set visible every time the menu is prepared.
        menu.findItem(R.id.add_vip).setVisible(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume creates loader 0. On later resumes LoaderManager reuses the existing
        // loader and redelivers any data it already holds.
        loaderManager.initLoader(0, null, loaderCallbacks);
    }

    @Override
    public void onTrimMemory(int level) {
        // At TRIM_MEMORY_MODERATE or any more severe level the avatar cache is cleared; lower
        // levels keep it.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_MODERATE) {
            if (null != avatarLoader) {
                avatarLoader.clearAll();
            }
            return;
        }
    }
    /**
     * The order matters: the layout manager, multi-choice listener and adapter are set before
     * setupAvatarListeners, which needs the adapter to hand avatar loaders to. The spinner stays
     * visible until the first load finishes.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        // show the custom view with home as up
        actionBar.setDisplayOptions(20);
        actionBar.setCustomView(R.layout.action_bar_custom_view);
        customViewContainer = (ViewGroup) actionBar.getCustomView();
        titleView = (MessagelistTitleView) UiUtilities.findView(customViewContainer,
                R.id.action_bar_view);
        titleView.setVisibility(View.VISIBLE);
        titleView.setTitle(context.getResources().getString(R.string.email_menu_vip_contacts));
        recyclerView.setHasFixedSize(true);
        EmailLinearLayoutManager emailLinearLayoutManager = new EmailLinearLayoutManager(context);
        recyclerView.setLayoutManager(emailLinearLayoutManager);
        selectionModeCallback = new SelectionModeCallback();
        recyclerView.setMultiChoiceModeListener(selectionModeCallback);
        recyclerView.setChoiceMode(4);
        recyclerView.setEnableDragSelection(true);
        recyclerView.setItemAnimator(new RecyclerViewItemAnimator(recyclerView));
        recyclerView.setAdapter(adapter);
        setHasOptionsMenu(true);
        setupAvatarListeners();
        loadingView.setVisibility(View.VISIBLE);
        Bundle arguments = getArguments();
        // Contacts passed in the launch arguments are added right away, through the same path as
        // picker results.
        if (arguments != null) {
            if (arguments
                    .containsKey("multiple_pick_contacts")) {
                addContacts(arguments
                        .getParcelableArray("multiple_pick_contacts"));
            }
        }

    }
}
