/*
 * Shows the messages of one merged conversation as a chat list with a quick reply bar and a
 * selection mode, driven by the fragment that its callback returns. onCreate reads the fragment
 * arguments into the account, folder, merged ids and merge message. onCreateView then inflates and
 * wires the views, and onViewCreated builds the view models, adapter and differ; this order
 * matters because each step uses fields set by the one before. The view model's chat list is
 * converted on a pool thread, then mapped to provider rows and submitted through an
 * AsyncListDiffer to the adapter. In selection mode, mSelectedIds holds adapter positions that the
 * bottom menu actions, action bar titles and edit menu queries all read. Typed quick reply text is
 * sent directly, saved on back, or carried into full compose.
 */
package com.velberia.mail.chat;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import miuix.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.email.NavGraphMobileDirections;
import com.android.email.R;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.velberia.email.EmailApplication;
import com.velberia.email.Preferences;
import com.velberia.email.statistics.KingsoftAgent;
import com.velberia.email.statistics.KsoStatProxy;
import com.velberia.email.statistics.event.PageClickEvent;
import com.velberia.emailcommon.utility.Utility;
import com.velberia.log.utils.LogUtils;
import com.velberia.mail.maillist.controller.ConversationListBottomMenuViewController;
import com.velberia.mail.maillist.view.ConversationListBottomMenuView;
import com.velberia.mail.preferences.MailPrefs;
import com.android.email.providers.Account;
import com.android.email.providers.Conversation;
import com.android.email.providers.Folder;
import com.android.email.providers.Message;
import com.android.email.providers.UIProvider;
import com.android.email.provider.EmailProvider;
import com.email.sdk.customUtil.sdk.Uri2;
import com.velberia.mail.ui.FolderSelectionDialog;
import com.velberia.mail.ui.QuickReplyBottomBar;
import com.velberia.mail.ui.QuickReplyEditText;
import com.velberia.mail.utils.ComposeMailUtils;
import com.velberia.mail.utils.PerformanceLogUtils;
import com.velberia.mail.utils.ThreadPoolUtil;
import com.velberia.mail.utils.Utils;
import com.norvavio.mail.appcompat.app.WpsProgressBar;
import com.norvavio.multiwindow.compose.ComposeDirectionsBuilder;
import com.norvavio.multiwindow.detailcontent.viewmodel.ChatViewModel;
import com.norvavio.multiwindow.main.action.Action;
import com.norvavio.multiwindow.main.action.ActionResponse;
import com.norvavio.multiwindow.main.action.DeleteAction;
import com.norvavio.multiwindow.main.action.MoveAction;
import com.norvavio.multiwindow.main.action.ReadAction;
import com.norvavio.multiwindow.main.action.StarAction;
import com.norvavio.multiwindow.main.viewmode.ConversationViewMode;
import com.norvavio.multiwindow.ui.BaseFragment;
import com.norvavio.multiwindow.utils.KeyboardUtil;
import com.norvavio.multiwindow.view.OnAttachStateChangeListenerAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import miuix.appcompat.app.Fragment;
import miuix.appcompat.app.WpsAlertDialog;

/**
 * Handles clicks in the quick reply bar, the chat callbacks the adapter makes, and the bottom
 * menu's selection actions; it holds no view until onCreateView runs.
 */
public class ChatViewController implements View.OnClickListener, ChatViewUtils.ChatFragmentOperation,
        ConversationListBottomMenuViewController.ConversationListBottomMenuClickListener {

    private static final String TAG = "ChatViewFragment";
    private Account mAccount;
    /**
     * Set into the action bar title by initializeActionBar.
     */
    private String mRawsubject = "";
    /**
     * Merged message ids read from the arguments and passed to the view model's chat list query;
     * null makes initViewModel pop the screen.
     */
    public String mConversationMergeMIDs;
    /**
     * Mailbox id that receiveInfo finds by type for the account, passed along with the chat list
     * query.
     */
    private long mSendBoxId;
    private Folder mFolder;
    private boolean isFromVirtualFolder;
    /**
     * Written by mOnGlobalLayoutListener on every layout pass and read by the input size listener.
     */
    private boolean mKeyboardVisible;
    private ConversationListBottomMenuView mBottomMenuView;
    /**
     * Mailbox and account keys come from the merge message and stay 0 when it can't be restored.
     */
    private long mMailBoxKey;
    private long mAccountKey;
    private FragmentActivity mContext;
    private ChatViewModel mChatViewModel;
    private ChatViewAdapter mAdapter;

    private ViewGroup mMeasureView;
    private RecyclerView mRecyclerview;
    private QuickReplyBottomBar mQRBar;
    private QuickReplyEditText mQREditText;
    private TextView mQRButton;
    private View mRootView;
    private WpsProgressBar loadingView;

    private TextView mSenderTitle;

    private ImageView mQuickReplyLayer;

    private ImageView mBackBtn;
    private ImageView mActionModeSelect;

    private NavController mNavController;
    private TextView mActionModeTitle;
    private ChatViewControllerCallback mChatCallback;
    /**
     * Diffs each newly converted list off the main thread and dispatches the changes to the
     * adapter, which is also registered as its list listener.
     */
    private AsyncListDiffer<ChatMessage> mAsyncListDiffer;
    /**
     * Message restored by the id in the arguments; null sends initViewModel back out of the
     * screen.
     */
    private EmailContent.Message mMergeMessage;
    private boolean mIsSelectMode;
    /**
     * Selected adapter positions, not ids; contains and remove compare Integer values, so each
     * position appears at most once.
     */
    private final Vector<Integer> mSelectedIds = new Vector<>();
    private ConversationViewMode mListViewMode;

    /**
     * Enabled from construction; initViewModel adds it with the fragment as lifecycle owner, so
     * the dispatcher uses it only while that fragment is started.
     */
    private final OnBackPressedCallback mSelectBackPressedCallback = new OnBackPressedCallback(
            true) {

        @Override
        public void handleOnBackPressed() {
            handleBackPressed();
        }
    };

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The send button stays disabled while the input is empty.
            mQRButton.setEnabled(!TextUtils.isEmpty(s));
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private QuickReplyEditText.OnEditTextSizeChangedListener mOnEditTextSizeChangedListenr =
            new QuickReplyEditText.OnEditTextSizeChangedListener() {
                @Override
                public boolean onSizeChanged2(int w, int h, int oldw, int oldh) {
                    // The scroll is posted so that it runs after the new input height has been
                    // laid out; it applies only while the keyboard is up.
                    if (mKeyboardVisible) {
                        mRecyclerview.post(new Runnable() {
                            @Override
                            public void run() {
                                int minHeight = mContext.getResources().getDimensionPixelSize(R.dimen.quick_reply_input_height);
                                // The nudge happens only when the input has shrunk back to its
                                // single-line height; e.g. after sending, the height drops to that
                                // dimension and the list is scrolled 1 px vertically (the -1
                                // horizontal part does nothing in a vertical list).
                                if (h == minHeight) {
                                    mRecyclerview.smoothScrollBy(-1, 1);
                                }
                            }
                        });
                        return false;
                    }
                    return false;
                }
            };

    /**
     * Last state reported by the scroll listener; isScrolling is true while dragging or settling.
     */
    private int mScrollState = 0;
    public boolean isScrolling() {
        return mScrollState != RecyclerView.SCROLL_STATE_IDLE;
    }

    private final RecyclerView.OnScrollListener mRecyclerViewScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            mScrollState = newState;
        }
    };

    /**
     * The callback supplies the fragment; onDestroy nulls it, after which getCurrentFragment
     * returns null and back handling does nothing.
     */
    public ChatViewController(ChatViewControllerCallback callback) {
        mChatCallback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
        // The activity must be set before receiveInfo, which restores the merge message and looks
        // up the sent mailbox through it.
        mContext = mChatCallback.getFragment().getActivity();
        receiveInfo();
    }

    public void onViewCreated(View view) {
        // Must follow onCreateView: initAdapter needs mRecyclerview and mMeasureView, and
        // findNavController needs the view to sit inside a navigation host.
        mIsSelectMode = false;
        mNavController = Navigation.findNavController(view);
        initViewModel();
        initAdapter();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.chat_view_layout, container, false);
        initView();
        return mRootView;
    }

    private void initView() {
        mRecyclerview = (RecyclerView) mRootView.findViewById(R.id.recyclerView);
        mMeasureView = (ViewGroup) mRootView.findViewById(R.id.chat_measure_view);
        loadingView = (WpsProgressBar) mRootView.findViewById(R.id.load_chat_email);
        // The spinner shows and the list stays hidden until chatCacheItemDataChanged delivers the
        // first converted list.
        loadingView.setVisibility(View.VISIBLE);
        mRecyclerview.setVisibility(View.GONE);
        mRecyclerview.setLayoutManager(new LinearLayoutManager(mContext));
        // The quick reply bar must be found before initQuickReplyOpen wires its icons.
        initQuickReplyBar();
        initQuickReplyOpen();
        initBottomLayout();
        mQuickReplyLayer = (ImageView) mRootView.findViewById(R.id.chat_quick_reply_cover_layout);
        // Tapping the cover layer over the list closes the quick reply input.
        mQuickReplyLayer.setOnClickListener(view -> {
            KingsoftAgent.onEventHappened("WPSMAIL_quick_reply_06");
            showQREditText(false);
        });
    }


    /**
     * Opens full compose as a reply or reply-all to the first row, carrying the typed text;
     * nothing happens when the list has no reply message yet.
     */
    private void replay() {
        final Message message = getReplyMessage();
        if (message == null || mContext == null ) {
            return;
        }
        BaseFragment fragment = (BaseFragment) getCurrentFragment();
        KeyboardUtil.hideSoftInput(mQRBar.replyInput, 0);
        NavController controller = fragment.getActivityNavController();
        ComposeDirectionsBuilder builder;
        if (mQRBar.getReplyAllSelected()) {
            KingsoftAgent.onEventHappened("WPSMAIL_quick_reply_04");
            builder = ComposeDirectionsBuilder.replayAll();
        } else {
            KingsoftAgent.onEventHappened("WPSMAIL_quick_reply_03");
            builder = ComposeDirectionsBuilder.replay();
        }
        // Navigation is posted so it runs on a later frame, after the keyboard hide request; the
        // body is read at that point, and only then is the input cleared and closed.
        mQRBar.expandIcon.post(new Runnable() {
            @Override
            public void run() {
                builder.setMessage(message.id).setAccount(mAccount).setBody(
                    mQREditText.getEditableText().toString());
                controller.navigate(builder.buildMailDirections());
                mQREditText.setText("");
                showQREditText(false);
            }
        });
    }

    private void initQuickReplyOpen() {
        // The expand icon and the to and cc texts all route to onClick, which opens full compose.
        if (mQRBar.expandIcon != null) {
            mQRBar.expandIcon.setOnClickListener(this);
            mQRBar.toText.setOnClickListener(this);
            mQRBar.ccText.setOnClickListener(this);
        }
        // Switching between reply and reply-all records an event and recomputes the recipients
        // from the current first row.
        mQRBar.setOnReplyAllSelectedListener(replyAllSelected -> {
            if (replyAllSelected) {
                KingsoftAgent.onEventHappened("WPSMAIL_quick_reply_02");
            } else {
                KingsoftAgent.onEventHappened("WPSMAIL_quick_reply_01");
            }
            Account account = getAccount();
            Message currentMessage = getReplyMessage();
            mQRBar.updateRecipients(currentMessage, account);
        });
    }

    private void initViewModel() {
        // Without a merge message, merged ids or folder the screen pops itself and no observer is
        // attached.
        if (mMergeMessage == null || mConversationMergeMIDs == null || mFolder == null
                ) {
            onBackPressed();
            return;
        }
        Fragment fragment = mChatCallback.getFragment();
        // Both view models are scoped to the activity, so they outlive this fragment's view; the
        // observers below are bound to the view lifecycle instead.
        mChatViewModel = new ViewModelProvider(mContext).get(ChatViewModel.class);
        mListViewMode = new ViewModelProvider(mContext).get(ConversationViewMode.class);
        // The program's message has no WPS chat key column: read as absent (0).
        int type = 0;
        // Each new chat list goes to chatMessageDataChanged, which converts it on a pool thread;
        // the result comes back through the convert cache LiveData observed below.
        mChatViewModel.getChatMessageListLiveData(mConversationMergeMIDs, mAccountKey, FolderSelectionDialog.toSdkFolder(mFolder),
                type, mSendBoxId, isFromVirtualFolder).observe(fragment.getViewLifecycleOwner(),
                list -> chatMessageDataChanged((List<com.email.sdk.api.ChatMessage>) list));

        mChatViewModel.getConvertCacheLiveData()
                .observe(fragment.getViewLifecycleOwner(),
                        list -> chatCacheItemDataChanged(toChatMessages((List<com.email.sdk.api.ChatMessage>) list)));
        mContext.getOnBackPressedDispatcher()
                .addCallback(fragment, mSelectBackPressedCallback);
    }

    private void initAdapter() {
        // The adapter gets the measure view so it can measure rows off screen; the differ is
        // created after it because it dispatches into the adapter.
        mAdapter = new ChatViewAdapter(this.getCurrentFragment(), this,mAccount);
        mAdapter.setMeasureView(mMeasureView);
        mRecyclerview.setAdapter(mAdapter);
        registerListener();
        initAsyncDiff();
    }

    /**
     * Rebinds the visible rows when the adapter reports that any of them was drawn for a different
     * width, for example after a window resize.
     */
    private void verifyIfNeedNotifyListViewChange() {
        final Fragment fragment = getCurrentFragment();
        // Skips the check unless the fragment is resumed and the list has rows.
        if (fragment == null || !fragment.isResumed() || mRecyclerview == null || mAdapter == null || mAdapter.getItemCount() == 0) {
            return;
        }
        final int viewWidth = mRecyclerview.getMeasuredWidth();
        final RecyclerView.LayoutManager layoutManager = mRecyclerview.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            final int firstPos = linearLayoutManager.findFirstVisibleItemPosition();
            // With first visible position 3 and last 7, count is 5 and positions 3 through 7 are
            // checked and, if needed, rebound.
            final int count = linearLayoutManager.findLastVisibleItemPosition() - firstPos + 1;

            boolean needRedraw = false;
            // The loop is also bounded by the child count, since the layout can hold fewer
            // children than the computed range.
            for (int i = 0; i < count && i < mRecyclerview.getChildCount(); ++i) {
                final View view = mRecyclerview.getChildAt(i);
                final int position = i + firstPos;
                if (mAdapter.needTriggerReDraw(view, viewWidth, position)) {
                    needRedraw = true;
                    break;
                }
            }

            if (needRedraw) {
                LogUtils.d(TAG, "currentList need redraw!");
                mAdapter.setPageWidth(viewWidth);
                mAdapter.notifyItemRangeChanged(firstPos, count);
            }
        }
    }

    public void onResume() {
        // Posted so that the measured width reflects layout after resume.
        mRecyclerview.post(() -> verifyIfNeedNotifyListViewChange());
    }

    /**
     * Back on the WPS mail screen, asked before the screen's own handling: leaves select mode, or offers to save
     * the typed quick reply; false when neither applies.
     */
    public boolean handleBackPress() {
        if (isIsSelectMode()) {
            exitSelectMode();
            return true;
        }
        if (hasReplyMessage()) {
            showSaveReplyDialog();
            return true;
        }
        return false;
    }

    /**
     * Used by the dispatcher callback and the action bar back button; same order as
     * handleBackPress, but with nothing to handle it pops the screen.
     */
    private void handleBackPressed() {
        if (isIsSelectMode()) {
            exitSelectMode();
        } else if (hasReplyMessage()) {
            showSaveReplyDialog();
        } else {
            onBackPressed();
        }
    }

    private void handleActionSelect() {
        // Toggles by count: with 4 rows and 2 selected, the missing positions are added to make 4;
        // with all 4 selected, the selection is cleared.
        if (mAdapter.getItemCount() == mSelectedIds.size()) {
            mSelectedIds.clear();
        } else {
            for (int i = 0; i < mAdapter.getItemCount(); i++) {
                if (!mSelectedIds.contains(i)) {
                    mSelectedIds.add(i);
                }
            }
        }
        refreshActionModeUI();
    }

    public ChatViewModel getChatViewModel() {
        return this.mChatViewModel;
    }

    public Fragment getCurrentFragment() {
        return mChatCallback == null ? null : mChatCallback.getFragment();
    }

    private void initAsyncDiff() {
        DiffUtil.ItemCallback<ChatMessage> mDiffUtilCallback =
                new DiffUtil.ItemCallback<ChatMessage>() {
                    @Override
                    public boolean areItemsTheSame(@NonNull ChatMessage oldItem,
                            @NonNull ChatMessage newItem) {
                        // Rows are the same item when their ids match; contents are compared with
                        // equals, so a changed read or star state rebinds that row.
                        return oldItem.id == newItem.id;
                    }

                    @Override
                    public boolean areContentsTheSame(@NonNull ChatMessage oldItem,
                            @NonNull ChatMessage newItem) {
                        if (oldItem.equals(newItem)) {
                            return true;
                        }
                        return false;
                    }
                };
        mAsyncListDiffer = new AsyncListDiffer<ChatMessage>(mAdapter, mDiffUtilCallback);
        mAsyncListDiffer.addListListener(mAdapter);
    }

    private void initQuickReplyBar() {
        mQRBar = (QuickReplyBottomBar) mRootView.findViewById(R.id.quick_reply_bar);
        // INVISIBLE keeps the bar's space in the layout until chatCacheItemDataChanged shows it
        // for the first list with rows.
        mQRBar.setVisibility(View.INVISIBLE);
        mQREditText = (QuickReplyEditText) mQRBar.replyInput;
        mQREditText.setOnSizeChangedListener(mOnEditTextSizeChangedListenr);
        mQREditText.addTextChangedListener(mTextWatcher);
        mQRButton = mQRBar.replyButton;
        mQRButton.setOnClickListener(this);
        mQRButton.setEnabled(false);
        mQRBar.restoreState(1, 1);

        // The forward, reply-all and reply views are optional in the bar's layout, so each is
        // wired only when present.
        if (mQRBar.mForwardTv != null) {
            mQRBar.mForwardTv.setOnClickListener(view -> forward());
        }

        TextView replyAll = mQRBar.mReplyAll;
        if (replyAll != null) {
            replyAll.setOnClickListener((view) -> {
                handleReply(true);
            });
        }

        View reply = mQRBar.mReply;
        if (reply != null) {
            reply.setOnClickListener((view) -> {
                handleReply(false);
            });
        }
    }

    /** Opens compose forwarding the reply message, with the typed quick reply text as its body. */
    public void forward() {
                    // Records the event before checking for a message, so it is counted even when
                    // nothing opens.
                    KingsoftAgent.onEventHappened("WPSMAIL_quick_reply_07");
                    final Message message = getReplyMessage();
                    if (message == null || mContext == null) {
                        return;
                    }
                    final BaseFragment fragment = (BaseFragment) getCurrentFragment();
                    final NavController controller = fragment.getActivityNavController();
                    final NavGraphMobileDirections.LaunchCompose args = ComposeDirectionsBuilder.forward()
                            .setMessage(message.id)
                            .setAccount(mAccount)
                            .setBody(mQREditText.getEditableText().toString())
                            .buildMailDirections();
                    // NavController.navigate throws for an action the current destination doesn't
                    // define, so it returns here instead; the typed text is then kept.
                    if (controller.getCurrentDestination().getAction(args.getActionId()) == null) {
                        return;
                    }
                    controller.navigate(args);
                    mQRBar.replyInput.setText("");
    }

    /** The menu's reply and reply-all: the quick reply input opens for that choice. */
    public void replyTo(boolean isReplyAll) {
        handleReply(isReplyAll);
    }

    private void handleReply(boolean isReplyAll) {
        // Opens the quick reply input for the chosen mode, focuses it, and shows the keyboard with
        // refreshed recipients.
        mQRBar.quick_replay.setVisibility(View.VISIBLE);
        mQRBar.setReplyAllSelected(isReplyAll);
        mQREditText.requestFocus();
        showQREditText(true);
    }

    /**
     * True only when the input exists and holds text; back then asks whether to save it.
     */
    private boolean hasReplyMessage() {
        return mQREditText != null && !TextUtils.isEmpty(mQREditText.getText());
    }

    private void showSaveReplyDialog() {
        WpsAlertDialog.Builder builder = new WpsAlertDialog.Builder(mContext);
        builder.setMessage(R.string.confirm_save_message_title);
        // Both answers leave the screen; only the positive one saves the text first.
        builder.setPositiveButton(R.string.confirm_save_message_yes, (dialog, which) -> {
            saveReplyMessage();
            onBackPressed();
        });
        builder.setNegativeButton(R.string.confirm_save_message_no, (dialog, which) -> {
            onBackPressed();
        });
        builder.show();
    }

    private void saveReplyMessage() {
        if (mQRBar != null) {
            // The reply-all choice is remembered as 1, plain reply as 0, before the text is saved
            // against the first row.
            if (mQRBar.getReplyAllSelected()) {
                MailPrefs.get(mContext).setQuickReplyType(1);
            } else {
                MailPrefs.get(mContext).setQuickReplyType(0);
            }
            ComposeMailUtils.createQuickSaveReplyMessage(mContext, mQREditText, mAccount, getReplyMessage());
            mQREditText.setText("");
            showQREditText(false);
        }
    }

    private void onBackPressed() {
        final Fragment currentFragment = getCurrentFragment();
        if (currentFragment != null) {
            ((ChatViewFragment) currentFragment).popBackStack();
        }
    }


    private void showQREditText(boolean isShown) {
        if (mQRBar != null) {
            // Showing recomputes the recipients from the current first row before raising the
            // keyboard.
            if (isShown) {
                Account account = getAccount();
                Message uiMessage = getReplyMessage();
                mQRBar.updateRecipients(uiMessage, account);
                KeyboardUtil.showSoftInput(mQREditText);
            } else {
                // Closing with text still typed records a page click event.
                if (!TextUtils.isEmpty(mQREditText.getText())) {
                    KsoStatProxy.getInstance().onEventHappened(new PageClickEvent("body", "inbody"));
                }
            }
            // Both directions animate the bar's icons and the cover layer.
            mQRBar.animateIconAlpha(isShown, mQuickReplyLayer);
        }
    }

    private void registerListener() {
        mRecyclerview.addOnScrollListener(mRecyclerViewScrollListener);
        View mContainer = mRootView.findViewById(R.id.chat_view_layout);
        // The layout listener is removed on detach and again in onDestroyView.
        mContainer.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
        mContainer.addOnAttachStateChangeListener(new OnAttachStateChangeListenerAdapter() {
            @Override
            public void onViewDetachedFromWindow(View v) {
                v.getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
            }
        });
    }

    ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // The visible frame excludes the area the keyboard covers; with screen height 2400,
            // frame top 80 and frame height 1400, 920 px lie below the frame.
            Rect r = new Rect();
            mContext.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            int height = mContext.getResources().getDisplayMetrics().heightPixels;
            // More than 100px hidden below the visible frame means the soft keyboard is shown
            if (height - r.top - r.height() > 100) {
                mKeyboardVisible = true;
            } else {
                mKeyboardVisible = false;
            }
        }
    };

    public void receiveInfo() {
        Bundle bundle = getArguments();
        // Without arguments the screen pops; the fields stay unset and initViewModel pops again.
        if (bundle == null) {
            onBackPressed();
        } else {
            mConversationMergeMIDs = bundle.getString("conversation_merge_ids");
            mAccount = bundle.getParcelable("account");
            mFolder = bundle.getParcelable("folder");
            isFromVirtualFolder = bundle.getBoolean("is_from_virtual_folder");
            // The merge message is read from the provider by the id argument; a missing row leaves
            // it null.
            mMergeMessage = EmailContent.Message.restoreMessageWithId(mContext,
                    bundle.getLong("id"));
            mSendBoxId = Mailbox.findMailboxOfType(mContext, mAccount.accountKey(),
                    5);
        }

        // The keys stay 0 when the merge message could not be restored.
        if (mMergeMessage != null) {
            mMailBoxKey = mMergeMessage.mMailboxKey;
            mAccountKey = mMergeMessage.mAccountKey;
        }
    }

    public void initBottomLayout() {
        mBottomMenuView = (ConversationListBottomMenuView) mRootView.findViewById(
                R.id.new_cl_btn_panel);
        mBottomMenuView.initMenuButtonView();
        // This controller receives the bottom menu's move, delete, read and star clicks.
        mBottomMenuView.getController().registBottomMenuClickListener(this);
    }

    private void chatMessageDataChanged(List<com.email.sdk.api.ChatMessage> chatMessageList) {
        // An empty chat list means the conversation has no messages left, so the screen closes.
        if (chatMessageList.size() == 0) {
            onBackPressed();
            return;
        }
        // The conversion runs on a shared pool thread; its result reaches chatCacheItemDataChanged
        // through the view model's LiveData.
        ThreadPoolUtil.getCommonThreadPool().execute(
                () -> mChatViewModel.chatMessageConvertToChatCacheItem(chatMessageList,
                        mMailBoxKey, FolderSelectionDialog.toSdkAccount(mAccount)));
    }

    private void chatCacheItemDataChanged(List<ChatMessage> mConvertCacheList) {
        // The selection holds positions: once the new list is shown, each selected message is
        // selected at its position there.
        List<Long> selectedMessageIds = new ArrayList<>();
        // Ids are read from the adapter's current list before the new one is submitted, and
        // positions with no row are dropped.
        for (int i = 0; i < mSelectedIds.size(); i++) {
            ChatMessage message = mAdapter.getItem(mSelectedIds.get(i));
            if (message != null) {
                selectedMessageIds.add(message.id);
            }
        }
        // Runs once the new list is committed; e.g. positions [0, 2] holding ids 11 and 13, where
        // 11 is gone and 13 is now at position 1, become [1].
        mAsyncListDiffer.submitList(mConvertCacheList, () -> {
            mSelectedIds.clear();
            for (int i = 0; i < mConvertCacheList.size(); i++) {
                ChatMessage message = mConvertCacheList.get(i);
                if (message != null && selectedMessageIds.contains(message.id)) {
                    mSelectedIds.add(i);
                }
            }
            if (isIsSelectMode()) {
                refreshActionModeUI();
            }
        });
        // From the first delivery on, the spinner is replaced by the list.
        loadingView.setVisibility(View.GONE);
        mRecyclerview.setVisibility(View.VISIBLE);
        if (!mConvertCacheList.isEmpty()) {
            // The first row is the reply target, so it decides whether reply-all is offered; the
            // bar is shown only once rows exist.
            ChatMessage  replyMessage = mConvertCacheList.get(0);
            mQRBar.setVisibility(View.VISIBLE);
            if (replyMessage != null && replyMessage.getAccount() != null) {
                mQRBar.updateReplyAllVisibility(replyMessage.getAccount(), replyMessage);
            }
        }
        // In select mode this swaps the bottom panels back and refreshes the titles for the new
        // list.
        updateBottomMenuVisibleStatus();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The expand icon and the recipient texts open full compose; the reply button sends at
        // once.
        if (id == R.id.quick_reply_icon_expand || id == R.id.quick_reply_to_text
                || id == R.id.quick_reply_cc_text) {
            replay();
        } else if (id == R.id.reply) {
            Message replayMessage = getReplyMessage();
            if (replayMessage == null) {
                return;
            }
            hideSoftKeyboard();
            if (mQRBar.getReplyAllSelected()) {
                KingsoftAgent.onEventHappened("C18");
            } else {
                KingsoftAgent.onEventHappened("WPSMAIL_quick_reply_05");
            }
            // With the send confirmation preference on, a dialog asks first; otherwise the reply
            // is sent immediately.
            if (Preferences.getPreferences(mContext).getConfirmSend()) {
                popConfirmDialog(replayMessage);
            } else {
                sendEmail(replayMessage);
            }
        }
    }

    private Message getReplyMessage() {
        // Looks up the adapter's first row again by id through the provider; null when the adapter
        // is gone, empty or the row is missing.
        if (mAdapter != null && mAdapter.getItemCount() > 0) {
            ChatMessage chatMessage = mAdapter.getItem(0);
            if (chatMessage == null) {
                return null;
            }
            return getUiMessageFromId(mContext, chatMessage.id);
        }
        return null;
    }

    private void markStar(boolean value) {
        // The conversations are collected before exitSelectMode, which clears the selection.
        if (mSelectedIds.isEmpty()) {
            return;
        }
        submitAction(new StarAction(getSelectedConversations(), value));
        exitSelectMode();
    }

    private void markRead(boolean value) {
        if (mSelectedIds.isEmpty()) {
            return;
        }
        submitAction(new ReadAction(getSelectedConversations(), value));
        exitSelectMode();
    }

    private void moveTo() {
        // Records the event even when nothing is selected.
        KingsoftAgent.onEventHappened("WPSMAIL_CON_07");
        if (mSelectedIds.isEmpty()) {
            return;
        }
        // Captured before the dialog opens, so the move applies to the selection as it was at that
        // moment.
        Collection<Conversation> selectedConversations = getSelectedConversations();
        FolderSelectionDialog dialog = FolderSelectionDialog.getInstance(mContext, mAccount,
                selectedConversations, true, mFolder);
        // With no dialog, nothing is moved and select mode stays on.
        if (dialog != null) {
            dialog.setOnFolderSelectListener(
                    new FolderSelectionDialog.OnFolderSelectListener() {
                        @Override
                        public void onFolderSelected(Folder destination) {
                            final MoveAction action = new MoveAction(selectedConversations,
                                    destination);
                            submitAction(action);
                            final Context context = EmailApplication.getInstance().getApplicationContext();
                            if (context != null) {
                                Utility.showToast(context.getString(
                                        R.string.conversation_folder_moved, destination.name));
                            }
                            exitSelectMode();
                        }

                        // Cancelling also leaves select mode, dropping the selection.
                        @Override
                        public void onCanceled() {
                            exitSelectMode();
                        }
                    });
            dialog.show();
        }
    }

    private void delete() {
        if (mSelectedIds.isEmpty()) {
            return;
        }
        submitAction(new DeleteAction(getSelectedConversations()));
        mSelectedIds.clear();
        exitSelectMode();
    }

    /**
     * Maps selected positions to conversations, skipping rows that are missing, have no folder, or
     * have no conversation; the result can be shorter than the selection.
     */
    private Collection<Conversation> getSelectedConversations() {
        Collection<Conversation> list = new ArrayList<>();
        for (int i = 0; i < mSelectedIds.size(); i++) {
            ChatMessage message = mAdapter.getItem(mSelectedIds.get(i));
            if (message != null) {
                Folder folder = message.getFolder(mContext);
                if (folder != null) {
                    Conversation c = getViewConversation(folder, message.id);
                    if (c != null) {
                        list.add(c);
                    }
                }
            }
        }
        return list;
    }

    private void submitAction(Action action) {
        // The observer removes itself on the response whose request equals this action, ignoring
        // responses to other actions; it is bound to the view lifecycle.
        final LiveData<ActionResponse> liveData = mListViewMode.submitAction(action);
        liveData.observe(getCurrentFragment().getViewLifecycleOwner(), new Observer<ActionResponse>() {
            @Override
            public void onChanged(ActionResponse response) {
                if (response.request.equals(action)) {
                    LogUtils.d(TAG, "response %s", response);
                    liveData.removeObserver(this);
                }
            }
        });
    }

    private void popConfirmDialog(final Message toSendMessage) {
        new WpsAlertDialog.Builder(mContext)
                .setTitle(R.string.confirm_send_title)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(com.market.sdk.R.string.send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendEmail(toSendMessage);
                    }
                }).create().show();
    }

    private void sendEmail(Message toSendMessage) {
        if (mQRBar != null) {
            // Saves the reply-all choice like saveReplyMessage, then sends, records the event and
            // clears and closes the input.
            if (mQRBar.getReplyAllSelected()) {
                MailPrefs.get(mContext).setQuickReplyType(1);
            } else {
                MailPrefs.get(mContext).setQuickReplyType(0);
            }
            ComposeMailUtils.createQuickReplyMessage(mContext, false, mQREditText, mAccount, toSendMessage);
            KsoStatProxy.getInstance().onEventHappened(new PageClickEvent("body", "inbody"));
            mQREditText.setText("");
            showQREditText(false);
        }
    }

    private void hideSoftKeyboard() {
        KeyboardUtil.hideSoftInput(mQREditText);
    }

    @Override
    public Vector getSelectId() {
        // Returns the live selection itself, which the adapter reads when binding rows.
        return mSelectedIds;
    }

    @Override
    public boolean supportsStarred() {
        // Starring is off in drafts, trash and spam; it reads mFolder without a null check.
        return !mFolder.isDraft() && !mFolder.isTrash() && !mFolder.isSpam();
    }

    @Override
    public void onViewClick(int position) {
        final ChatMessage message = mAdapter.getItem(position);
        if (message == null) {
            return;
        }
        // A performance timer keyed by the message id starts before the detail view opens.
        PerformanceLogUtils.pStart(
                "open_email_from_conversation" + message.id,
                "open_email_from_conversation");
        viewConversation(message, position);
    }

    @Override
    public void onActionModeItemClick(int position) {
        // Taps toggle a row only in select mode; otherwise onViewClick handles them.
        if (isIsSelectMode()) {
            onItemCheckedStateChanged(position);
        }
    }

    @Override
    public void onViewLongClick(View view, int position) {
        // A long press starts a new selection holding just that row.
        enterSelectMode();
        onItemCheckedStateChanged(position);
    }

    /**
     * Opens the detail screen through this view's navigation controller, with the row's folder and
     * its position in the chat list; a row with no folder opens nothing.
     */
    private void viewConversation(ChatMessage message, int currentPosition) {
        if (message == null) {
            return;
        }
        final Folder folder = message.getFolder(mContext);
        if (folder == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("account", mAccount);
        bundle.putParcelable("folder", folder);
        bundle.putInt("conversationPosition", currentPosition);
        bundle.putInt("conversationsourceType", 2);
        mNavController.navigate(R.id.secureConversationDetailFragment, bundle);
    }

    private Conversation getViewConversation(Folder folder, long conversationId) {
        // The folder's list uri is converted by its string form into the SDK's Uri type for the
        // view model lookup.
        return toListConversation(mChatViewModel.getViewConversation(
                Uri2.Companion.parse(folder.conversationListUri.toString()), conversationId));
    }

    /** The program's conversation row for the SDK conversation the view model finds (its id, uri, read and star). */
    private static Conversation toListConversation(com.email.sdk.api.Conversation conversation) {
        if (conversation == null) {
            return null;
        }
        return new Conversation.Builder().setId(conversation.getId())
                .setUri(conversation.getUri() == null ? null : Uri.parse(conversation.getUri().toString()))
                .setRead(conversation.isRead()).setStarred(conversation.isStarred()).build();
    }

    /** The chat rows of the view model's SDK chat messages: each message's row of the program's provider. */
    private List<ChatMessage> toChatMessages(List<com.email.sdk.api.ChatMessage> sdkMessages) {
        List<ChatMessage> messages = new ArrayList<>();
        for (com.email.sdk.api.ChatMessage sdkMessage : sdkMessages) {
            // Each SDK message costs one provider query by its conversation id on the thread that
            // delivers the LiveData; messages without a row are left out.
            Cursor cursor = mContext.getContentResolver().query(
                    EmailProvider.uiUri("uimessage", sdkMessage.getConversationId()),
                    UIProvider.MESSAGE_PROJECTION, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        messages.add(new ChatMessage(cursor));
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return messages;
    }

    /** The message with this id, as the program's provider shows it; null when there is none. */
    private static Message getUiMessageFromId(Context context, long messageId) {
        // try-with-resources closes the cursor and skips the close when the query returns null.
        try (Cursor cursor = context.getContentResolver().query(EmailProvider.uiUri("uimessage", messageId),
                UIProvider.MESSAGE_PROJECTION, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? new Message(cursor) : null;
        }
    }

    private Bundle getArguments() {
        final Fragment fragment = getCurrentFragment();
        return fragment != null ? fragment.getArguments() : null;
    }

    /**
     * Nulls mAdapter after detaching it, so the adapter-guarded methods become no-ops until a new
     * view is created.
     */
    public void onDestroyView() {
        hideSoftKeyboard();
        if (mRecyclerview != null) {
            mRecyclerview.setVisibility(View.GONE);
            mRecyclerview.setAdapter(null);
            mAdapter = null;
        }
        if (mRootView != null) {
            View view = mRootView.findViewById(R.id.chat_view_layout);
            if (view != null) {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
            }
        }
    }

    public void onDestroy() {
        mChatCallback = null;
        // The view model is cleared only when navigation has left the chat destination; while the
        // chat screen is still current, its data is kept.
        if (mNavController != null && mNavController.getCurrentDestination() != null
                && mNavController.getCurrentDestination().getId() != R.id.chatViewFragment) {
            if (mChatViewModel != null) {
                mChatViewModel.onCleared();
            }
        }
    }

    public Account getAccount() {
        return mAccount;
    }

    /**
     * Must run before select mode is entered, since updateTopTitles uses the title, back and
     * select views it finds.
     */
    public void initializeActionBar(ActionBar actionBar, boolean hasNav) {
        if (actionBar == null) {
            return;
        }
        Utils.setActionBarBigTitleDisable(actionBar);
        RelativeLayout actionbarLayout = (RelativeLayout) LayoutInflater.from(actionBar.getThemedContext()).inflate(R.layout.chat_view_action_bar, null);
        actionBar.setDisplayShowCustomEnabled(true);
        // The custom view fills the whole bar, replacing the standard title.
        actionBar.setCustomView(actionbarLayout, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        final View titleLayout = actionbarLayout.findViewById(R.id.chat_actionbar_container);
        mSenderTitle = (TextView) titleLayout.findViewById(R.id.chat_main_title);
        mSenderTitle.setText(mRawsubject);
        mBackBtn = (ImageView) actionbarLayout.findViewById(R.id.chat_home_btn);
        // The back button is shown only when hasNav is true, and it goes through the same handling
        // as system back.
        mBackBtn.setVisibility(hasNav ? View.VISIBLE : View.GONE);
        mBackBtn.setOnClickListener(view -> handleBackPressed());
        mActionModeTitle = (TextView) actionbarLayout.findViewById(R.id.action_mode_title);
        mActionModeSelect = (ImageView) actionbarLayout.findViewById(R.id.select_button);
        mActionModeSelect.setOnClickListener(view -> handleActionSelect());
    }

    /**
     * Each bottom menu button maps to one selection action; read and star pass true, unread and
     * unstar pass false.
     */
    @Override
    public void onBottomMovetoMenuSelected() {
        moveTo();
    }

    @Override
    public void onBottomDeleteMenuSelected() {
        delete();
    }

    @Override
    public void onBottomReadMenuSelected() {
        markRead(true);
    }

    @Override
    public void onBottomUnreadMenuSelected() {
        markRead(false);
    }

    @Override
    public void onBottomStartMenuSelected() {
        markStar(true);
    }

    @Override
    public void onBottomUnStartMenuSelected() {
        markStar(false);
    }

    public void enableLongClick(boolean enable) {
        if (mAdapter != null) {
            mAdapter.enableLongClick(enable);
        }
    }

    public void requestListRefresh() {
        if (mAdapter != null) {
            // Rebinds every row so that selection marks are redrawn.
            mAdapter.notifyDataSetChanged();
        }
    }

    public boolean isIsSelectMode() {
        return mIsSelectMode;
    }

    private void enterSelectMode() {
        // Any earlier selection is cleared, the bottom menu replaces the quick reply bar, and the
        // list's own long click is turned off.
        mIsSelectMode = true;
        mSelectedIds.clear();
        updateBottomPanelVisible(true);
        updateTopTitles();
        mRecyclerview.setLongClickable(false);
    }

    private void exitSelectMode() {
        mIsSelectMode = false;
        updateBottomPanelVisible(false);
        updateTopTitles();
        // destroyActionMode clears the selection and re-enables long click, then pops the screen
        // if the list has emptied.
        destroyActionMode();
    }

    private void onItemCheckedStateChanged(int position) {
        // -1 is ignored, but the UI is still refreshed.
        if (position != -1) {
            if (!mSelectedIds.contains(position)) {
                mSelectedIds.add(position);
            } else {
                // The cast removes by value; remove(int) would remove by index instead.
                mSelectedIds.remove((Object)position);
            }
        }
        refreshActionModeUI();
    }

    private void refreshActionModeUI() {
        requestListRefresh();
        updateTopTitles();
        updateBottomIcon();
    }

    private void updateTopTitles() {
        if (mIsSelectMode) {
            mActionModeTitle.setVisibility(View.VISIBLE);
            mActionModeSelect.setVisibility(View.VISIBLE);
            mSenderTitle.setVisibility(View.GONE);
            mBackBtn.setImageResource(R.drawable.miui_common_btn_bg_dark_selector);
            mBackBtn.setContentDescription(mBackBtn.getResources().getString(R.string.cancel));
            // The title shows the selected count as a plural string, e.g. 3 selected.
            mActionModeTitle.setText(Utils.formatPlural(mContext, R.plurals.num_selected, mSelectedIds.size()));
            // All-selected is judged by count, matching handleActionSelect.
            boolean allSelected = mAdapter.getItemCount() == mSelectedIds.size();
            mActionModeSelect.setImageResource(allSelected ? R.drawable.ic_select_all
                    : R.drawable.miui_common_btn_bg_light_selector);
            mActionModeSelect.setContentDescription(mContext.getResources().getString(allSelected ? R.string.str_select_none : R.string.str_select_all));
        } else {
            mActionModeTitle.setVisibility(View.GONE);
            mActionModeSelect.setVisibility(View.GONE);
            mSenderTitle.setVisibility(View.VISIBLE);
            mBackBtn.setImageResource(R.drawable.ic_action_back);
            mBackBtn.setContentDescription(mBackBtn.getResources().getString(R.string.back));
        }
    }

    private void updateBottomPanelVisible(boolean isShown) {
        mBottomMenuView.setBottomPanelVisible(isShown);
        // The bottom menu and the quick reply bar are never shown together.
        mQRBar.setVisibility(isShown ? View.GONE : View.VISIBLE);
    }

    private void updateBottomMenuVisibleStatus() {
        if (isIsSelectMode()) {
            // Acts only when the bottom menu is hidden, for example after chatCacheItemDataChanged
            // has shown the quick reply bar again.
            if (mBottomMenuView.getVisibility() == View.GONE) {
                mBottomMenuView.setVisibility(View.VISIBLE);
                mQRBar.setVisibility(View.GONE);
                updateBottomIcon();
            }
        }
        updateTopTitles();
    }

    private void destroyActionMode() {
        mSelectedIds.clear();
        mRecyclerview.setLongClickable(true);
        requestListRefresh();
        checkAdapterCount();
    }

    public void checkAdapterCount() {
        // An empty list leaves nothing to show, so the screen pops.
        if (mAdapter != null && mAdapter.getItemCount() == 0) {
            onBackPressed();
        }
    }

    private void updateBottomIcon() {
        boolean hasUnread = false;
        boolean hasStarred = false;
        boolean capableFolder = true;
        boolean capableAll = true;
        // With two selected rows, one unread and one starred, hasUnread and hasStarred are both
        // true; any row with no folder turns off both capability flags.
        for (int i = 0; i < mSelectedIds.size(); i++) {
            ChatMessage message = mAdapter.getItem(mSelectedIds.get(i));
            if (message != null) {
                if (!message.read) {
                    hasUnread = true;
                }
                if (message.starred) {
                    hasStarred = true;
                }
                Folder folder = message.getFolder(mContext);
                if (folder == null) {
                    capableAll = false;
                    capableFolder = false;
                }
            }
        }
        // The open folder's capability flag limits only capableAll.
        if (!mFolder.supportsCapability(16384)) {
            capableAll = false;
        }
        mBottomMenuView.setCabModeButtonVisible(true, capableAll, capableFolder, !hasUnread, false, hasStarred, supportsStarred());
    }

    /** Which reply actions the menu offers: 1 none (no message yet), 2 reply and forward, 3 reply all too. */
    public int getViewMode() {
        if (mAdapter == null || mAdapter.getItemCount() == 0 || mAdapter.getItem(0) == null) {
            return 1;
        }
        ChatMessage first = mAdapter.getItem(0);
        if (first.getAccount() == null) {
            return 2;
        }
        // Whether reply-all is offered comes from the boolean that updateReplyAllVisibility
        // returns for the first row.
        return mQRBar.updateReplyAllVisibility(first.getAccount(), first) ? 3 : 2;
    }

    /** Accessibility focus goes to the chat's title first. */
    public void focusFirstView() {
        if (mSenderTitle != null) {
            mSenderTitle.sendAccessibilityEvent(android.view.accessibility.AccessibilityEvent.TYPE_VIEW_FOCUSED);
        }
    }

    /** The content stays clear of the bars that cover the window's edges. */
    public void setContentInsets(Rect insets) {
        if (mRootView != null && insets != null) {
            // Padding the root by the insets keeps the list and the bars inside the uncovered
            // area.
            mRootView.setPadding(insets.left, insets.top, insets.right, insets.bottom);
        }
    }

    public void exitEditMode() {
        exitSelectMode();
    }

    /** Selects every row, or clears the selection when all are selected already. */
    public void selectAll() {
        handleActionSelect();
    }

    public boolean isAllSelected() {
        // Judged by count alone, like handleActionSelect.
        return mAdapter != null && mAdapter.getItemCount() == mSelectedIds.size();
    }

    /** 1 while nothing is selected (no action applies), else 0. */
    public int getEditState() {
        return mSelectedIds.isEmpty() ? 1 : 0;
    }

    /** The edit menu's actions for the selection, by the same rules as the bottom bar's buttons. */
    public ActionVisibility getActionVisibility() {
        boolean hasUnread = false;
        boolean hasStarred = false;
        boolean capableFolder = true;
        for (int i = 0; i < mSelectedIds.size(); i++) {
            ChatMessage message = mAdapter.getItem(mSelectedIds.get(i));
            if (message != null) {
                // E.g. one read and one unread row make hasUnread true, so read is offered and
                // unread is not.
                hasUnread |= !message.read;
                hasStarred |= message.starred;
                if (message.getFolder(mContext) == null) {
                    capableFolder = false;
                }
            }
        }
        // Move also needs the open folder's capability flag; delete needs only that every selected
        // row has a folder.
        boolean capableAll = capableFolder && mFolder.supportsCapability(16384);
        ActionVisibility visibility = new ActionVisibility();
        visibility.readVisible = hasUnread;
        visibility.unreadVisible = !hasUnread;
        visibility.starVisible = supportsStarred() && !hasStarred;
        visibility.cancelStarVisible = supportsStarred() && hasStarred;
        visibility.moveToVisible = capableAll;
        visibility.deleteVisible = capableFolder;
        return visibility;
    }

    /** Which of the edit menu's actions are shown. */
    public static class ActionVisibility {
        public boolean readVisible;
        public boolean unreadVisible;
        public boolean starVisible;
        public boolean cancelStarVisible;
        public boolean moveToVisible;
        public boolean deleteVisible;
    }
}
