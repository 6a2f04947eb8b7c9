/*
 * Binds a RecyclerView of conversations to lifecycle-scoped view models and turns row clicks and
 * swipes into mail operations. watch must run first: it creates the adapter, selection tracker and
 * MailOperation, configures layout and touch handling, registers row providers, then observes the
 * folder and the subclass's conversation LiveData. Each list emission is queued on DrawerIdler,
 * filtered to rows of the list's account, marked with selection state, handed to the adapter, and
 * followed by a MarkSeenAction. Clicks open a conversation through the item selector or, in CAB
 * mode, toggle its selection. unwatch drops the adapter, tracker, selector and operation again.
 */
package com.norvavio.multiwindow.main.ui.watcher.list;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.ListUpdateCallback;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StatedLinearLayoutManager;

import com.android.email.R;
import com.google.common.collect.Lists;
import com.velberia.email.Preferences;
import com.velberia.emailcommon.utility.Utility;
import com.velberia.mail.mutiadapter.IItem;
import com.velberia.mail.mutiadapter.MutiAdapter;
import com.velberia.mail.preferences.MailPrefs;
import com.email.sdk.api.Account2;
import com.email.sdk.api.Folder2;
import com.email.sdk.customUtil.sdk.Uri2;
import com.android.email.providers.Account;
import com.android.email.providers.Conversation;
import com.android.email.providers.Folder;
import com.android.email.providers.MailAppProvider;
import com.velberia.mail.ui.recycler.filter.EmptyFilter;
import com.velberia.mail.ui.recycler.provider.EmptyProvider;
import com.norvavio.multiwindow.action.platform.PlatFormUtilKt;
import com.norvavio.multiwindow.j18.screenMode.ScreenManagerKt;
import com.norvavio.multiwindow.main.action.MarkSeenAction;
import com.norvavio.multiwindow.main.operation.MailOperation;
import com.norvavio.multiwindow.main.ui.list.ConversationItemView;
import com.norvavio.multiwindow.main.ui.list.ConversationProvider;
import com.norvavio.multiwindow.main.ui.list.DrawerIdler;
import com.norvavio.multiwindow.main.ui.list.ItemTouchConsumer;
import com.norvavio.multiwindow.main.ui.list.ItemTouchHelper;
import com.norvavio.multiwindow.main.ui.list.LifecycleStoreOwner;
import com.norvavio.multiwindow.main.ui.list.SwipeableConversationItemView;
import com.norvavio.multiwindow.main.ui.selection.AppSelectionTracker;
import com.norvavio.multiwindow.main.ui.selection.SelectionListener;
import com.norvavio.multiwindow.main.ui.selector.ItemSelector;
import com.norvavio.multiwindow.main.ui.watcher.OwnerWatcher;
import com.norvavio.multiwindow.main.ui.watcher.actionbar.ActionBarWatcher;
import com.norvavio.multiwindow.main.ui.watcher.ViewProviderHost;
import com.norvavio.multiwindow.main.viewmode.ApplicationViewModel;
import com.norvavio.multiwindow.main.viewmode.ConversationViewMode;
import com.norvavio.multiwindow.main.viewmode.ListViewMode;
import com.norvavio.multiwindow.navcontroller.INavControllerOwner;
import com.norvavio.multiwindow.utils.ViewModelUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import miuix.appcompat.app.WpsAlertDialog;

public abstract class ListWatcher extends OwnerWatcher<RecyclerView> implements ItemTouchConsumer, ViewProviderHost {

    protected MutiAdapter mAdapter;
    protected RecyclerView mRecyclerView;
    protected AppSelectionTracker mTracker;
    protected ApplicationViewModel mAppModel;
    protected ConversationViewMode mListViewMode;
    /**
     * Holds the conversation currently opened; unlike the other two view models it is fetched with
     * the last argument false.
     */
    protected ListViewMode openedConversationVM;
    private MailOperation mMailOperation;
    /**
     * Selection id handed to the AppSelectionTracker.
     */
    private final static String selectionId = "list-selection";
    protected ItemSelector<Conversation> mItemSelector;

    public ListWatcher(LifecycleStoreOwner owner) {
        super(owner);
        // View models are resolved at construction, so getListFolder and getListAccount can read
        // mListViewMode before watch runs.
        mAppModel = ViewModelUtils.getViewModel(owner, ApplicationViewModel.class, true);
        mListViewMode = ViewModelUtils.getViewModel(owner, ConversationViewMode.class, true);
        openedConversationVM = ViewModelUtils.getViewModel(owner, ListViewMode.class, false);
    }

    /**
     * The tracker needs the adapter already set on the RecyclerView, and MailOperation gets the
     * same tracker instance.
     */
    private void attach(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        mAdapter = new MutiAdapter();
        mRecyclerView.setAdapter(mAdapter);

        // isShowAvatar reads the owner's activity and arguments, so the owner must be attached
        // when watch runs.
        mTracker = new AppSelectionTracker(recyclerView, selectionId,isShowAvatar());
        mAdapter.attachSelectionTracker(mTracker);
        mAdapter.addListUpdateCallback(mListUpdateCallback);

        mMailOperation = new MailOperation();
        mMailOperation.setTracker(mTracker);
    }

    @Override
    public void watch(RecyclerView viewGroup) {
        // attach must come first because configRecyclerView and onCreateProvider both use
        // mRecyclerView and mAdapter; an empty list is set before observers so the adapter has
        // data before the first emission arrives.
        attach(viewGroup);
        configRecyclerView();
        onCreateProvider();
        mAdapter.setUpDataSet(Lists.newArrayList());
        registerObservers();
    }

    private void configRecyclerView() {
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new StatedLinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // This watcher is the ItemTouchConsumer, so swipes arrive in onSwiped.
        ItemTouchHelper touchHelper = new ItemTouchHelper(this);
        touchHelper.attachToRecyclerView(mRecyclerView);
    }

    private boolean isShowAvatar(){
        FragmentActivity activity = mOwner.requireActivity();
        // Avatars show only when the watch type is not contact editing and the user preference is
        // on.
        return !isContactEdit()
                && MailPrefs.get(activity).getShowSenderImages();
    }

    private boolean isContactEdit(){
        Bundle arguments = getArguments();
        if (arguments != null) {
            // A missing key reads as 0; only WATCH_TYPE_CONTACT counts as contact editing.
            int watchType = arguments.getInt("watch_type", 0);
            if (watchType == ActionBarWatcher.WATCH_TYPE_CONTACT) {
                return true;
            }
        }
        return false;
    }

    protected void registerObservers() {
        // Removing first avoids registering the same observer twice; LiveData rejects re-adding
        // one observer under a different lifecycle owner, which a new view lifecycle owner would
        // be. Observing the view lifecycle stops delivery once the view is destroyed.
        mAppModel.getFolder().removeObserver(folderObserver);
        mAppModel.getFolder().observe(mOwner.getViewLifecycleOwner(), folderObserver);
        getDataSet().removeObserver(listObserver);
        getDataSet().observe(mOwner.getViewLifecycleOwner(), listObserver);
    }

    protected void onCreateProvider() {
        ConversationProvider provider = new ConversationProvider(mAdapter);
        provider.setOnClickDeliver((conversation, position) -> {
            // Outside CAB mode a click opens the row; inside it the click only toggles the row's
            // selection.
            if(!isInCabMode()) {
                if (getItemSelector() != null) {
                    Conversation openedConversationData = openedConversationVM.getOpenedConversationData();
                    // The previous position is read before the view model changes, so the old row
                    // can still be found and redrawn.
                    int previousPosition = mAdapter.getPosition(openedConversationData);
                    if (!isDuplicateClick(conversation, position, openedConversationData)) {
                        // The old row is redrawn only when a different conversation was open; a
                        // null opened conversation skips it.
                        if (openedConversationData != null && !openedConversationData.equals(conversation)) {
                            mAdapter.notifyItemChanged(previousPosition);
                        }
                        // In a draft folder the opened conversation is not recorded, but the
                        // selector still receives the click.
                        if (!getListFolder().isDraft()){
                            openedConversationVM.setOpenedConversationData(conversation);
                        }
                        getItemSelector().select(conversation, position);
                        // The row is looked up again by conversation rather than using the click
                        // position.
                        mAdapter.notifyItemChanged(mAdapter.getPosition(conversation));
                    }
                }
            }else {
                if(mTracker.isSelected(conversation)){
                    mTracker.deselect(conversation);
                }else {
                    mTracker.select(conversation);
                }
            }
        });
        provider.setProviderHost(this);
        // Registration order: conversation rows, then the empty-state provider and its filter.
        mAdapter.registerProviders(provider);
        EmptyProvider empty = new EmptyProvider();
        mAdapter.registerProviders(empty);
        mAdapter.registerFilters(new EmptyFilter());
    }

    /**
     *
     * @return true 拦截事件，不让点击
     */
    private boolean isDuplicateClick(Conversation conversation, int position,Conversation openedConversation){
        // A click is blocked only when it hits the conversation already shown on the right pane.
        // Then a messageType 0 row outside the outbox is always blocked; any other row is blocked
        // unless this is a NormalListWatcher. Example: in two-pane mode, tapping the open inbox
        // conversation again returns true and is ignored.
        if(isRightPosition(position,openedConversation)){
            if(conversation.messageType == 0 && !getListFolder().isOutbox()){
                return true;
            }else {
                return !isNormalWatcher();
            }
        }
        return false;
    }

    /**
     * 双栏模式下，点击项即为右侧当前打开的会话（右侧不是欢迎页）
     * @param position 点击项的位置
     * @param openedConversation 当前选中项conversation
     */
    private boolean isRightPosition(int position, Conversation openedConversation){
        // All four must hold: pad or two-panel mode, the click position equals the opened
        // conversation's position by type, the right nav controller has a destination, and that
        // destination is not the welcome fragment.
        return PlatFormUtilKt.isPadOrJ18Extra(mOwner,()->ScreenManagerKt.isShouldShowTwoPanel(mOwner))
                && position == mAdapter.getPositionByType(openedConversation)
                && mOwner.getRightNavController().getCurrentDestination() != null
                && mOwner.getRightNavController().getCurrentDestination().getId() != R.id.welcomeFragment;
    }

    private boolean isNormalWatcher(){
        return this instanceof NormalListWatcher;
    }

    protected ItemSelector<Conversation> getItemSelector() {
        return mItemSelector;
    }

    /** The opened conversation, as the SDK conversation the list's rows show (see SwipeableConversationItemView). */
    @Override
    public com.email.sdk.api.Conversation getConversation() {
        // Null when nothing is opened; otherwise converted on each call.
        Conversation opened = openedConversationVM.getOpenedConversationData();
        return opened == null ? null : SwipeableConversationItemView.toSdkConversation(opened);
    }

    protected abstract LiveData<List<Conversation>> getDataSet();

    /**
     * A null list is ignored entirely, including the MarkSeenAction.
     */
    protected void dataSetChanged(List<Conversation> dataSet) {
        if (dataSet != null) {
            if (mAdapter != null) {
                List<IItem> newDataSet = new ArrayList<>();
                Account account = getListAccount();
                for (Conversation conversation : dataSet) {
                    // Each conversation is changed in place: the virtual flag comes from the list
                    // account, and isSelected is re-read from the tracker so selection survives a
                    // data refresh.
                    conversation.virtualAccount = (account != null && account.isVirtualAccount());
                    conversation.isSelected = (getTracker() != null && getTracker().isSelected(conversation));
                    // Example: list account uri A, rows from A and B, not virtual: only the A row
                    // is kept; with a virtual account every row is kept.
                    if (canAddList(account, conversation)) {
                        newDataSet.add(conversation);
                    }
                }
                mAdapter.setUpDataSet(newDataSet);
            }
            // Submitted on every non-null emission, even when the adapter is already gone.
            if (mMailOperation != null) {
                mMailOperation.submitAction(new MarkSeenAction(getListFolder()));
            }
        }
    }

    private boolean canAddList(Account account, Conversation conversation) {
        // && binds tighter than ||: a row passes when it is virtual, or when a non-null account
        // uri equals its accountUri; a null account drops every non-virtual row.
        return (conversation.virtualAccount || account != null && account.uri != null && account.uri.equals(conversation.accountUri));
    }


    public AppSelectionTracker getTracker() {
        return mTracker;
    }

    public MutiAdapter getAdapter() {
        return mAdapter;
    }

    public void addSelectionListener(SelectionListener... listener) {
        mTracker.addSelectionListener(listener);
    }

    @Override
    public boolean isInCabMode() {
        // False before attach and after unwatch, since the tracker is null then.
        return mTracker != null && mTracker.isSelectMode();
    }

    @Override
    public Context getContext() {
        // Valid only between watch and unwatch; mRecyclerView is null otherwise.
        return mRecyclerView.getContext();
    }

    /** The list's folder, as the SDK folder row the list's rows and swipe helper read (its id, name, type, account). */
    @Override
    public Folder2 getFolder() {
        Folder folder = getListFolder();
        if (folder == null) return null;
        // A new Folder2 is built on each call from the name, mapped mailbox type, id and account
        // key.
        Folder2 folder2 = new Folder2(folder.name, Folder2.typeFromMailboxType(folder.type));
        folder2.setId(folder.id);
        folder2.setAccountId(folder.accountKey);
        return folder2;
    }

    /** The folder whose conversations the list shows (the one its query reads). */
    protected Folder getListFolder() {
        return mListViewMode.getFolder();
    }

    public MailOperation getMailOperation() {
        return mMailOperation;
    }

    @Override
    public void onSwiped(ConversationItemView view, int direction) {
        // The swiped view's holder gives the adapter position; the item there is taken to be a
        // Conversation.
        Conversation conversation = (Conversation) mAdapter.getItem(
                mRecyclerView.findContainingViewHolder(view).getBindingAdapterPosition());
        List<Conversation> conversations = Collections.singletonList(conversation);
        if (mMailOperation != null) {
            // Direction 1 deletes, 2 flips the read flag, 3 flips the star; other values do
            // nothing. recordStateChange runs even when no operation is set.
            if (direction == 1) {
                handleDelete(conversations, conversation);
            } else if (direction == 2) {
                mMailOperation.read(conversations, !conversation.read);
            } else if (direction == 3) {
                mMailOperation.star(conversations, !conversation.starred);
            }
        }
        view.recordStateChange(direction);
    }

    @Override
    public INavControllerOwner getNavControllerOwner() {
        return mOwner;
    }

    @Override
    public Activity getActivity() {
        return mOwner.requireActivity();
    }

    @Override
    public Bundle getArguments() {
        return mOwner.getArguments();
    }

    /**
     * The list's account, as the SDK account row the list's rows read; a virtual account's list shows
     * each row's account type.
     */
    @Override
    public Account2 getAccount(){
        Account account = getListAccount();
        if (account == null) return null;
        // A new Account2 on each call; the uri is carried over by reparsing its string form.
        Account2 account2 = new Account2(account.getEmailAddress());
        account2.setId(account.accountKey());
        account2.setName(account.displayName);
        if (account.uri != null) account2.setUri(Uri2.Companion.parse(account.uri.toString()));
        account2.setDisplayAccountType(account.isVirtualAccount());
        return account2;
    }

    public Account getListAccount() {
        return mListViewMode.getAccount();
    }

    /**
     * @return 如果是虚拟账号，则通过 account uri 从数据源中找出真实的account信息，普通账号直接返回当前账户
     */
    public Account getRealAccount(Uri uri){
        // For a virtual account the real account is looked up by the given uri; for any other
        // account the uri is ignored.
        Account account = getListAccount();
        if(account != null && account.isVirtualAccount()){
            account = MailAppProvider.getInstance().getAccountFromAccountUri(uri);
        }
        return account;
    }

    @Override
    public void unwatch() {
        // The selector and operation are cleared so a subclass's lazy getter builds fresh ones on
        // the next watch. The adapter is detached from the RecyclerView and its callback removed
        // before the references are dropped; the base class runs last.
        mItemSelector = null;
        mMailOperation = null;
        if (mRecyclerView != null) {
            mRecyclerView.setAdapter(null);
            mRecyclerView = null;
        }
        if (mAdapter != null) {
            mAdapter.removeListUpdateCallback(mListUpdateCallback);
            mAdapter = null;
        }
        if (mTracker != null) {
            mTracker.removeAllListeners();
            mTracker = null;
        }
        super.unwatch();
    }

    private void handleDelete(Collection<Conversation> conversations, Conversation conversation) {
        Preferences preferences = Preferences.getPreferences(getContext().getApplicationContext());
        Folder folder = getListFolder();
        // The account is resolved from the conversation's own uri, so rows under a virtual list
        // are checked against their real account.
        Account account = getRealAccount(conversation.accountUri);
        String senderEmail = conversation.getSenderEmail();
        // Deletes at once when the delete prompt is off, the folder reports isDeleteNotSpamFolder,
        // or the sender is the account itself; otherwise asks first.
        if (!preferences.isOpenDeleteMessage() || folder.isDeleteNotSpamFolder() || Utility.isFromMe(account, senderEmail)){
            mMailOperation.delete(conversations);
            return;
        }
        WpsAlertDialog.Builder builder = new WpsAlertDialog.Builder(getActivity());
        builder.setTitle(R.string.delete_message_dialog_title);
        builder.setMessage(R.string.delete_message_dialog_content);
        builder.setPositiveButton(R.string.delete_message_dialog_right_button, (dialog, which) ->{
            dialog.dismiss();
            mMailOperation.delete(conversations);
        });
        // Both buttons delete; this one also calls Utility.handleSpam, but only with a non-empty
        // sender and a resolved account.
        builder.setNegativeButton(R.string.delete_message_dialog_left_button, (dialog, which) ->{
            dialog.dismiss();
            mMailOperation.delete(conversations);
            if(!TextUtils.isEmpty(senderEmail) && account != null) {
                Utility.handleSpam(senderEmail, account.getEmailAddress(), false,getContext());
            }
        });
        builder.show();
    }

    /**
     * Empty hook, called through folderObserver on each folder change; subclasses can override it.
     */
    protected void folderChanged(Folder folder) {

    }

    private final Observer<List<Conversation>> listObserver = new Observer<List<Conversation>>() {
        @Override
        public void onChanged(List<Conversation> data) {
            List finalDataSet = data;
            // Applying the list waits for DrawerIdler; the view model's reset flag is cleared only
            // after the list has been applied.
            DrawerIdler.INSTANCE.enqueue(() -> {
                dataSetChanged(finalDataSet);
                if (mListViewMode.isReset()) {
                    mListViewMode.setReset(false);
                }
            });
        }
    };

    private final ListUpdateCallback mListUpdateCallback = new ListUpdateCallback() {

        @Override
        public void onInserted(int position, int count) {
            // Rows inserted at the top scroll the list to 0 only when the first visible row is 0
            // or none (-1). Example: first visible row 5 means the user scrolled away, so the
            // position is kept.
            if (position == 0 && mRecyclerView != null) {
                RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    int position1 = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                    if (position1 <= 0) {
                        mRecyclerView.scrollToPosition(0);
                    }
                }
            }
        }

        // Removals, moves and changes need no handling here.
        @Override
        public void onRemoved(int position, int count) {

        }

        @Override
        public void onMoved(int fromPosition, int toPosition) {

        }

        @Override
        public void onChanged(int position, int count, @Nullable Object payload) {

        }
    };

    /**
     * Method reference so registerObservers can remove and re-add the same instance.
     */
    private final androidx.lifecycle.Observer<Folder> folderObserver = this::folderChanged;

}
