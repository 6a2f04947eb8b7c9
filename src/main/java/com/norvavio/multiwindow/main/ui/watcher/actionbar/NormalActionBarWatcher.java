/*
 * Runs the main mail-list action bar. Tapping the title opens an account chooser, tapping the
 * filter label opens a filter chooser, and tapping the info icon either resends the outbox or
 * marks the listed conversations read. The chosen filter lives in mListViewMode's live filter,
 * which watch observes; filterChanged then pushes each value to the list, the cache control, the
 * title and the info layout. updateInfoLayout runs again after folder changes, select-mode
 * changes, filter changes and finished mark-read actions, so the icon and the unread badge match
 * the current state.
 */
package com.norvavio.multiwindow.main.ui.watcher.actionbar;

import android.database.Cursor;
import android.view.View;
import android.widget.Toast;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.android.email.R;
import com.android.email.databinding.ConversationFilterPopupwindowBinding;
import com.android.emailcommon.provider.EmailContent;
import com.velberia.email.retrofit.NetworkUtils;
import com.velberia.email.statistics.KingsoftAgent;
import com.velberia.email.statistics.KsoStatProxy;
import com.velberia.email.statistics.event.PageClickEvent;
import com.velberia.emailcommon.utility.Utility;
import com.velberia.mail.mutiadapter.IItem;
import com.velberia.mail.mutiadapter.ISelectionTracker;
import com.android.email.providers.Account;
import com.android.email.providers.Conversation;
import com.android.email.providers.Folder;
import com.velberia.mail.utils.ThreadPoolUtil;
import com.velberia.mail.utils.Utils;
import com.norvavio.multiwindow.main.action.ActionResponse;
import com.norvavio.multiwindow.main.action.ReadAction;
import com.norvavio.multiwindow.main.action.RefreshAction;
import com.norvavio.multiwindow.main.operation.CacheControl;
import com.norvavio.multiwindow.main.ui.list.LifecycleStoreOwner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import miuix.appcompat.app.ActionBar;
import miuix.popupwidget.widget.DropDownSingleChoiceMenu;

public class NormalActionBarWatcher extends ActionBarWatcher {
    /**
     * Set while an outbox query runs on the pool thread, so further resend taps start no second
     * query until the runnable clears it.
     */
    private boolean mQueryOutBox;
    /**
     * Kept so dismiss can close them; each show call replaces the field with a newly built menu.
     */
    private DropDownSingleChoiceMenu mFilterPopup;
    private DropDownSingleChoiceMenu mAccountPopup;
    /**
     * Inflated by the first showFilterPopup and reused after that; the release helper in this
     * package clears it.
     */
    ConversationFilterPopupwindowBinding mFilterBinding;
    /**
     * The menu position last picked in the filter popup, not the filter value. For example, in the
     * unread folder position 1 means filter 2. clearFilterFlag resets it to 0.
     */
    private int selected;
    public NormalActionBarWatcher(LifecycleStoreOwner owner) {
        super(owner);
    }

    @Override
    protected void onActionBarAttached() {
        super.onActionBarAttached();
        mBinding.legacyInfoInboxLayout.setOnClickListener(this::onInfoIconClick);
        mBinding.titleContainer.setOnClickListener(this::onTitleClick);
    }

    @Override
    public void watch(ActionBar actionBar) {
        super.watch(actionBar);
        // The observer is tied to the view lifecycle owner, so it stops with the view. Null values
        // are skipped, and any non-null value, even a repeat of the current one, is applied again.
        mListViewMode.getLiveFilter().observe(mOwner.getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                if (integer != null) {
                    filterChanged(integer);
                }
            }
        });
    }

    @Override
    public boolean isSimpleStyle() {
        return false;
    }

    protected void onTitleClick(View v) {
        if (!isSelectMode()) {
            // The account list is mAppMode's current live value and may be null; showAccountsPopup
            // returns early for a null list or one with a single account.
            showAccountsPopup(mAppMode.getAccounts().getValue(), getAccount(), v);
        }
    }
    @Override
    protected void onFilterClick(View v) {
        super.onFilterClick(v);
        if (!isSelectMode()) {
            showFilterPopup(getFolder());
        }
    }

    @Override
    protected void onFolderChanged(Folder folder) {
        super.onFolderChanged(folder);
        // The cache gets the new folder together with the current filter, which is 0 when no
        // filter value has been set.
        CacheControl.getInstance().cacheControl(folder, getFilter());
        updateInfoLayout();
    }

    /**
     * Puts the longest item text in the filter label. For item lengths 3, 6, 6 and 5, the first
     * 6-length item wins, because only a strictly longer string replaces the current one.
     */
    private void updateFilterInfo(List<String> list) {
        String result = "";
        for (String str : list) {
            if (result.length() < str.length()) {
                result = str;
            }
        }
        mBinding.ctvFilter.setText(result);
    }

    @Override
    protected void clearFilterFlag() {
        // Resets the live filter and the remembered menu position together, so the popup's
        // highlight stays on position 0 to match filter 0.
        super.clearFilterFlag();
        mListViewMode.setLiveFilter(0);
        selected = 0;
    }

    /**
     * Picks a format string by filter value (1 unread, 2 cc, 3 me) and fills in the folder name.
     * Any other value, 0 included, uses "%s", so the title is just the folder name. The folder
     * must be non-null.
     */
    public String getFilterTitle(int filter, Folder folder){
        String title = (filter == 1) ? getContext().getResources().getString(R.string.filter_title_unread) :
                (filter == 2) ? getContext().getResources().getString(R.string.filter_title_cc) :
                (filter == 3) ? getContext().getResources().getString(R.string.filter_title_me) : "%s";
        return String.format(title, folder.name);
    }

    public void showFilterPopup(Folder folder) {
        // Nothing is shown without a folder, since both the items and the position map depend on
        // it.
        if(folder == null) {return;}

        if(mFilterBinding == null) {
            mFilterBinding = ConversationFilterPopupwindowBinding.inflate(getInflater());
        }

        List<String> list = getFilterItem(folder);
        updateFilterInfo(list);

        // menu position -> filter value (the unread folder has no "unread" item)
        HashMap<Integer, Integer> flag = new HashMap<>();
        // The unread folder has no unread item, so its positions 1 and 2 shift to filters 2 and 3.
        // In other folders each position maps to the same filter value.
        if (folder.isUnread()) {
            flag.put(0, 0);
            flag.put(1, 2);
            flag.put(2, 3);
        } else {
            flag.put(0, 0);
            flag.put(1, 1);
            flag.put(2, 2);
            flag.put(3, 3);
        }

        mFilterPopup = new DropDownSingleChoiceMenu(getContext());

        mFilterPopup.setItems(list);
        // Highlights the position chosen last time, stored as a position rather than as a filter
        // value.
        mFilterPopup.setSelectedIndex(selected);
        mFilterPopup.setAnchorView(mBinding.ctvFilter);
        mFilterPopup.setMenuListener(new DropDownSingleChoiceMenu.OnMenuListener() {
            @Override
            public void onMenuShown() {

            }

            @Override
            public void onDismiss() {

            }
            @Override
            public void onItemSelected(DropDownSingleChoiceMenu menu, int position) {
                // Picking the current position again changes nothing. A new position sets the
                // mapped filter, which reaches filterChanged through the observer in watch, and
                // asks the opened conversation view to scroll to the top.
                if (selected != position) {
                    mListViewMode.setLiveFilter(flag.get(position));
                    mOpenedConversationVM.setScrollTop(true);
                }
                selected = position;
            }

        });
        mFilterPopup.show();
    }

    /**
     * Builds the items in the order all, unread, cc, me, leaving out unread for the unread folder;
     * this order has to match the position map in showFilterPopup.
     */
    private List<String> getFilterItem(Folder folder) {
        List<String> list = new ArrayList<>();
        list.add(getContext().getResources().getString(R.string.filter_item_all));
        if (!folder.isUnread()) {
            list.add(getContext().getResources().getString(R.string.filter_item_unread));
        }
        list.add(getContext().getResources().getString(R.string.filter_item_cc));
        list.add(getContext().getResources().getString(R.string.filter_item_me));
        return list;
    }

    /*
     * 选择、显示账号
     * */
    public void showAccountsPopup(final List<Account> accounts, Account currAccount, View anchor) {
        // At least two accounts are needed; with zero or one there is nothing to switch to.
        if (accounts == null || accounts.isEmpty() || accounts.size() <= 1) {
            return;
        }
        String[] items = new String[accounts.size()];
        // This local shadows the field of the same name. It becomes the index of the account whose
        // email matches currAccount, or stays 0 if none match. Null entries leave a null label and
        // are never matched, and currAccount must be non-null.
        int selected = 0;
        for (int i = 0; i < accounts.size(); i++) {
            Account account = accounts.get(i);
            if (account != null) {
                items[i] = account.displayName;
                if (currAccount.getEmailAddress().equals(account.getEmailAddress())) {
                    selected = i;
                }
            }
        }
        mAccountPopup = new DropDownSingleChoiceMenu(getContext());
        mAccountPopup.setAnchorView(mBinding.tvPlaceholder);
        mAccountPopup.setItemsFromArray(items);
        mAccountPopup.setSelectedIndex(selected);
        mAccountPopup.setMenuListener(new DropDownSingleChoiceMenu.OnMenuListener() {
            @Override
            public void onMenuShown() {

            }

            @Override
            public void onDismiss() {

            }

            @Override
            public void onItemSelected(DropDownSingleChoiceMenu menu, int position) {
                // The current account is read before setAccount so the old and new ones can be
                // compared below. Picking the same account again just sets it again, without
                // resetting the list.
                Account account = getAccount();
                Account anAccount = accounts.get(position);
                mAppMode.setAccount(anAccount);
                //切换账号的时候清空列表的选择信息
                if (account != null && !account.equals(anAccount)) {
                    mListViewMode.resetList();
                }
                uploadEvents(accounts, position);
            }
        });
        mAccountPopup.show();
    }
    private void uploadEvents(List<Account> accounts, int clickPos) {
        // Position 0 of a multi-account list is logged as change_combine_account and every other
        // pick as change_account; for example, choosing index 2 logs change_account.
        if (accounts != null && accounts.size() > 1 && clickPos == 0) {
            KsoStatProxy.getInstance().onEventHappened(new PageClickEvent("mail_list", "change_combine_account"));
        } else {
            KsoStatProxy.getInstance().onEventHappened(new PageClickEvent("mail_list", "change_account"));
        }
    }

    protected void onInfoIconClick(View v) {
        if (mFolder == null) return;
        // In the outbox the icon resends. In other folders it marks read only when
        // showLegacyInfoLayout allows it, which means the unread folder, or the inbox under filter
        // 1.
        if (mFolder.isOutbox()) {
            resendAll();
        }else{
            if(showLegacyInfoLayout(mFolder)){
                markAllRead();
            }
        }

    }

    private void markAllRead() {
        // Only unread Conversation keys from mSelectable are gathered; other item types and read
        // conversations are skipped.
        if(mSelectable == null) return;
        List<Conversation> list = new ArrayList<>();
        for (IItem key : mSelectable.getSelectableKeys()) {
            if (key instanceof Conversation) {
                Conversation item = (Conversation) key;
                if (item.read) continue;
                list.add(item);
            }
        }
        ReadAction readAction = new ReadAction(list, true);
        LiveData<ActionResponse> responseLiveData = mListViewMode.submitAction(readAction);
        // A one-shot observer: it refreshes the info layout on the first response and then removes
        // itself, so later responses on the same LiveData do not run it again.
        responseLiveData.observe(mOwner, new Observer<ActionResponse>() {
            @Override
            public void onChanged(ActionResponse actionResponse) {
                updateInfoLayout();
                responseLiveData.removeObserver(this);
            }
        });
    }

    private void resendAll() {
        // There are three toast outcomes before any query: an empty outbox, a sync already
        // running, or no network. Only a non-empty, idle outbox with a network connection goes on
        // to checkSendResult.
        if (mFolder != null && mFolder.totalCount > 0) {
            if (mFolder.isSyncInProgress()) {
                Utility.showToast(getContext().getString(R.string.outbox_alert_duplicate_click), Toast.LENGTH_SHORT);
            } else {
                if (NetworkUtils.isNetworkAvailable()) {
                    checkSendResult();
                } else {
                    Utility.showToast(getContext().getString(R.string.network_not_available), Toast.LENGTH_SHORT);
                }
            }
        } else {
            Utility.showToast(getContext().getString(R.string.outbox_no_mails), Toast.LENGTH_SHORT);
        }
    }

    private void checkSendResult() {
        if (mQueryOutBox) {
            return;
        }
        mQueryOutBox = true;
        ThreadPoolUtil.getCommonThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = null;
                // assume there is something to resend unless the query proves otherwise
                boolean hasFailedMessage = true;
                try {
                    // Counts messages in this mailbox whose syncServerId is null or casts to an
                    // integer below 3, with the last path segment of the folder URI as the mailbox
                    // key. An exception during the query or the count leaves hasFailedMessage
                    // true, so a resend is still requested.
                    String mailboxKey = mFolder.folderUri.uri.getLastPathSegment();
                    cursor = getContext().getContentResolver().query(EmailContent.Message.CONTENT_URI, EmailContent.Message.CONTENT_PROJECTION,
                            "mailboxKey=? and (syncServerId is null or CAST(syncServerId AS integer)<3)", new String[]{mailboxKey}, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (cursor != null) {
                    try {
                        hasFailedMessage = cursor.getCount() != 0;
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        cursor.close();
                    }
                }
                // A non-zero count shows the sending toast and submits a refresh of the folder. A
                // zero count shows the resend-failed toast and records the failure.
                if (hasFailedMessage) {
                    Utility.showToast(getContext().getString(R.string.sending_message), Toast.LENGTH_SHORT);
                    requestSync();
                } else {
                    Utility.showToast(getContext().getString(R.string.outbox_alert_failed_edit_resend), Toast.LENGTH_SHORT);
                    KingsoftAgent.recordSendFail();
                }
                // Cleared only at the end of the runnable, so resend taps are ignored until this
                // run finishes.
                mQueryOutBox = false;
            }
        });
    }

    private void requestSync() {
        RefreshAction refresh = new RefreshAction(mFolder, false);
        mListViewMode.submitAction(refresh);
    }

    @Override
    public void onEnterSelectMode(ISelectionTracker tracker) {
        super.onEnterSelectMode(tracker);
        updateInfoLayout();
    }

    @Override
    public void onExitSelectMode(ISelectionTracker tracker) {
        super.onExitSelectMode(tracker);
        updateInfoLayout();
    }

    private void filterChanged(int filter) {
        // Nothing is applied without both an account and a folder. The list filter is set before
        // the mBinding check, so it still reaches mListViewMode when there is no binding.
        if (getAccount() == null || getFolder() == null) return;
        mListViewMode.setFilter(filter);
        if(mBinding == null) return;
        // Filter 1 makes the info layout visible and any other filter makes it INVISIBLE;
        // updateInfoLayout at the end may then change either to GONE.
        if (filter == 1) {
            mBinding.legacyInfoInboxLayout.setVisibility(View.VISIBLE);
        } else {
            mBinding.legacyInfoInboxLayout.setVisibility(View.INVISIBLE);
        }
        CacheControl.getInstance().cacheControl(getFolder(), filter);
        // The title is rewritten only when no tracker is set or the tracker is not in select mode.
        if (mTracker == null || !mTracker.isSelectMode()) {
            updateFilterTitle(filter);
        }
        updateInfoLayout();
    }

    @Override
    protected void updateFilterTitle(int filter) {
        String titleStr = getFilterTitle(filter, getFolder());
        mBinding.legacyTitle.setText(titleStr);
    }

    protected void updateInfoLayout() {
        if (getAccount() == null || getFolder() == null) return;
        Folder folder = getFolder();
        // Precedence: a starred folder or select mode hides the layout. Otherwise the outbox shows
        // the resend icon with no count, and a folder passing showLegacyInfoLayout shows the
        // mark-read icon with an optional count.
        if (folder.isStarred()) {
            mBinding.legacyInfoInboxLayout.setVisibility(View.GONE);
        } else if (isSelectMode()) {
            mBinding.legacyInfoInboxLayout.setVisibility(View.GONE);
        } else {
            int unReadNum = getFolder().unreadCount;
            if (folder.isOutbox()) {
                mBinding.legacyInfoInboxLayout.setVisibility(View.VISIBLE);
                mBinding.legacyUnread.setVisibility(View.GONE);
                mBinding.actionbarLegacyInfoIcon.setVisibility(View.VISIBLE);
                mBinding.actionbarLegacyInfoIcon.setImageResource(R.drawable.ic_sending);
                mBinding.actionbarLegacyInfoIcon.setContentDescription(getContext().getResources().getString(R.string.menu_resend_all));
            } else if(showLegacyInfoLayout(folder)) {
                mBinding.legacyInfoInboxLayout.setVisibility(View.VISIBLE);
                mBinding.actionbarLegacyInfoIcon.setVisibility(View.VISIBLE);
                mBinding.actionbarLegacyInfoIcon.setImageResource(R.drawable.ic_mark_read_selector);
                mBinding.actionbarLegacyInfoIcon.setContentDescription(getContext().getResources().getString(R.string.mark_read));

                // The count is visible only when unread is above 0 and showNumber holds; its text
                // and padding are set even while it is hidden.
                boolean showNum = showNumber(folder);
                if(unReadNum > 0 && showNum){
                    mBinding.legacyUnread.setVisibility(View.VISIBLE);
                }else {
                    mBinding.legacyUnread.setVisibility(View.GONE);
                }
                mBinding.legacyUnread.setText(Utils.getUnreadCountString(getContext(), unReadNum));
                // Padding steps with the number of digits: below 10 uses pading2, 10 to 99 uses
                // pading1, and 100 or more uses pading0. For example, 42 unread picks pading1.
                int pading = unReadNum < 10 ? (int) getContext().getResources().getDimension(R.dimen.unread_textview_pading2) :
                        unReadNum < 100 ? (int) getContext().getResources().getDimension(R.dimen.unread_textview_pading1) :
                                (int) getContext().getResources().getDimension(R.dimen.unread_textview_pading0);
                mBinding.legacyUnread.setPadding(pading, 0, pading, 0);
            } else {
                mBinding.legacyInfoInboxLayout.setVisibility(View.GONE);
            }
        }

    }
    /**
     * This differs from showLegacyInfoLayout: the unread folder gets a count only under filter 0.
     * So the unread folder under filter 2 shows the mark-read icon without a number.
     */
    private boolean showNumber(Folder folder) {
        if(folder == null) return false;
        int filter = getFilter();
        if (folder.isUnread() && filter == 0) {
            //默认unread文件夹显示未读数
            return true;
        }  else if (folder.isInbox() && filter == 1) {
            //inbox 文件显示未读数
            return true;
        }
        return false;
    }


    private boolean showLegacyInfoLayout(Folder folder) {
        if(folder == null) return false;
        //默认unread文件夹显示未读数
        if(folder.isUnread()) return true;
         int filter = getFilter();
        //inbox 文件显示标记已读
        if (folder.isInbox() && filter == 1) {
            return true;
        }
        return false;
    }





    private int getFilter() {
        // A null value, meaning the filter was never set, counts as 0, the all-items filter.
        Integer filter = mListViewMode.getLiveFilter().getValue();
        return (filter == null) ? 0 : filter;
    }

    @Override
    public void dismiss(){
        // Only popups that were created at some point are closed.
        super.dismiss();
        if(this.mFilterPopup != null) {
            this.mFilterPopup.dismissPopup();
        }

        if(this.mAccountPopup != null) {
            this.mAccountPopup.dismissPopup();
        }
    }




}
