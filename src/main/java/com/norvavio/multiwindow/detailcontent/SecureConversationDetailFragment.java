/*
 * Shows conversations one per page in a ViewPager2 and sends each action-bar command to the view
 * controller of the page on screen. onCreate runs initData, which reads the account, folder, start
 * position and data source type from the arguments into fields and the view model. onInflateView2
 * sets up the pager, and onViewCreated then picks a LiveData list by source type; each emission
 * goes to dataSetChanged, which builds the adapter once and afterwards only swaps the list. Back
 * presses go through a dispatcher callback to handleOnBackPressed, which can collapse expanded
 * mode, ask to save an unsent reply, or leave. While paused, a delayed runnable is queued to
 * finish the host activity, and onResume and onDestroyView cancel it.
 */
package com.norvavio.multiwindow.detailcontent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.navigation.NavController;
import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import com.android.email.R;
import com.email.sdk.api.Account2;
import com.email.sdk.api.Conversation;
import com.email.sdk.api.Folder2;
import com.velberia.mail.ui.MailActionBarViewController;
import com.velberia.mail.ui.ConversationActionBarCallback;
import com.velberia.mail.ui.SecureConversationViewController;
import com.norvavio.mail.serialize.SerializeHelperKt;
import com.norvavio.multiwindow.action.platform.PlatformType;
import com.norvavio.multiwindow.detailcontent.viewmodel.ChatViewModel;
import com.norvavio.multiwindow.detailcontent.viewmodel.SecureConversationDetailViewModel;
import com.norvavio.multiwindow.ui.BaseFragment;

import event.UserInputEvent;

import java.util.List;

import support.FragmentSupportUtils;

import miuix.appcompat.app.WpsAlertDialog;

import bus.EventBus;

import com.norvavio.multiwindow.main.viewmode.ConversationViewMode;

import preferences.DomainSyncSettings;
import logging.Logger2;
import prefs.AccountPrefs;
import com.norvavio.multiwindow.j18.navcontroller.NavControllerWrapper;
import platform.PlatformDetector;
import helper.DialogHelper;
import navoptions.NavArgsFactory;
import util.ToastUtils;

/**
 * Implements ConversationActionBarCallback so the MailActionBarViewController built in
 * initActionBar can call the action methods below. Most of them return without doing anything
 * while no page fragment or controller is available.
 */
public class SecureConversationDetailFragment extends BaseFragment implements ConversationActionBarCallback {

    /**
     * 数据来源 1会话列表 2聊天 3广告列表 4联系人列表 5附件 6通知列表 7搜索 8中介页 10Widget
     */
   public static final int DATA_SOURCE_TYPE_CONVERSATION = 1;
    /**
     * The numeric values matter, not just their identity. initViewPager allows swiping only for
     * types up to 4 (conversation, chat, ad, contact), and star() treats types 5 and above, except
     * 8, and also type 2 differently. Renumbering therefore changes behaviour.
     */
    public static final int DATA_SOURCE_TYPE_AD_CIRCULAR = 3;
    public static final int DATA_SOURCE_TYPE_CONTACT = 4;
    public static final int DATA_SOURCE_TYPE_CHAT = 2;
    /**
     * One minute in milliseconds (60 000). It is the default self-finish delay and also the
     * per-minute multiplier in parseSelfFinishTime.
     */
    private static final int TIME_TO_SELF_FINISH = 1000 * 60;

    /**
     * Assigned in initViewPager and nulled in onDestroyView; most methods that read the current
     * page dereference it.
     */
    ViewPager2 mPager;
    private MailActionBarViewController mActionBarController;
    private Account2 mAccount;
    private Folder2 mFolder;
    private ConversationPagerAdapter mPagerAdapter;

    private DomainSyncSettings mPreferences;
    /**
     * Read from the "conversationsourceType" argument, falling back to
     * DATA_SOURCE_TYPE_CONVERSATION when absent, as with bundles from newInstance.
     */
    private int mDataSourceType;
    private SecureConversationDetailViewModel mDetailViewModel;
    /**
     * Kept current by onFragmentExpandStateChanged so handleOnBackPressed knows whether the first
     * back press should only collapse.
     */
    private boolean mIsFragmentExpand = false;
    /**
     * Read from the arguments only for the search source type, then handed to the action bar
     * controller.
     */
    private boolean misRemoteSearch = false;
    public static final int DATA_SOURCE_TYPE_NOTIFICATION = 6;
    public static final int DATA_SOURCE_TYPE_SEARCH = 7;
    public static final int DATA_SOURCE_TYPE_ATTACHMENT = 5;
    public static final int DATA_SOURCE_TYPE_RELAY = 8;
    public static final int DATA_SOURCE_TYPE_WIDGET = 10;
    /**
     * Tag for logging.
     */
    private static final String LOG_TAG = "SecureConversation";

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment. It
     * is used only to post and cancel mSelfFinishRunnable.
     */
    private final Handler mHandler = new Handler();

    /**
     * Runs after the delay computed by parseSelfFinishTime; the null check skips finishing when
     * thisActivity is null by then.
     */
    private final Runnable mSelfFinishRunnable = () -> {
        Activity activity = SecureConversationDetailFragment.this.thisActivity;
        if (activity != null) {
            activity.finish();
        }
    };

    /**
     * Enabled from construction. onViewCreated registers it with the view lifecycle owner, so it
     * is removed together with the view.
     */
    private final OnBackPressedCallback mConversationBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            SecureConversationDetailFragment.this.handleOnBackPressed();
        }
    };

    /**
     * 缓存 mPager 原本的用户输入开关状态，
     * 用于 {@link #changeUserInputEnable(boolean)} 恢复设置
     */
    private boolean mUserInputEnable = false;

    /**
     * Account and folder are wrapped by SerializeHelperKt before being stored; initData reads them
     * back as Account2 and Folder2. No source type is put here, so such instances use
     * DATA_SOURCE_TYPE_CONVERSATION.
     */
    public static SecureConversationDetailFragment newInstance(Account2 account, Folder2 folder, int position) {
        Bundle arguments = new Bundle();
        arguments.putParcelable("account", SerializeHelperKt.wrapAccount(account));
        arguments.putParcelable("folder", SerializeHelperKt.wrapFolder(folder));
        arguments.putInt("conversationPosition", position);
        SecureConversationDetailFragment fragment = new SecureConversationDetailFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    public SecureConversationDetailFragment() {
        super();
    }

    /**
     * 是否启用
     * @param enable true 禁用 反之启用
     */
    private void changeUserInputEnable(boolean enable) {
        // Passing true caches the pager's current swipe setting and turns swiping off; passing
        // false restores the cached value. Calls need to alternate: a second true in a row would
        // cache the already-disabled state, and the following false would keep swiping off.
        if (mPager == null) return;
        if (enable) {
            mUserInputEnable = mPager.isUserInputEnabled();
            mPager.setUserInputEnabled(false);
        } else {
            mPager.setUserInputEnabled(mUserInputEnable);
        }
    }

    /**
     * True only when the current page's controller exists and reports an unsaved reply.
     */
    private boolean checkSaveReplyMessage() {
        SecureConversationViewController mController = getCurrentFragmentViewController();
        return mController != null && mController.hasUnsavedReply();
    }

    private void dataSetChanged(List<Conversation> conversations) {

        // Uses the live pager item once the adapter and pager exist. Otherwise it uses the view
        // model position, which comes from the arguments or from the value saved in onPause.
        int currentPosition = (mPagerAdapter != null && mPager != null)
                ? mPager.getCurrentItem() : mDetailViewModel.getCurrentPosition();
        // An invalid position or a missing account closes the detail. For example, the list
        // shrinking from 5 to 3 items while index 4 is shown triggers this. On phones it goes
        // back; elsewhere the right pane shows the welcome page.
        if (currentPosition < 0 || conversations.size() <= currentPosition || null == mAccount) {
            if (PlatformDetector.getInstance().getPlatformType() == PlatformType.PHONE) {
                onBackPressed();
            } else {
                NavControllerWrapper rightNavController = getRightNavController();
                if (rightNavController != null) {
                    rightNavController.navigate(R.id.welcomeFragment, null, NavArgsFactory.defaultOptionsBuilder().build());
                }
            }
            return;
        }
        // The first valid emission builds the adapter, flagged for contact mode when the source
        // type is 4, and jumps to the position without animation. Later emissions only replace the
        // list, so the pager keeps its current page.
        if (mPagerAdapter == null) {
            mPagerAdapter = new ConversationPagerAdapter(this, mAccount,
                    mFolder, currentPosition, mDataSourceType == DATA_SOURCE_TYPE_CONTACT, conversations);
            mPager.setAdapter(mPagerAdapter);
            mPagerAdapter.setPager(mPager);
            mPagerAdapter.reflectFragments();
            mPagerAdapter.setSingletonMode(false);
            mPager.setCurrentItem(currentPosition, false);
        } else {
            mPagerAdapter.setConversationList(conversations);
        }
    }

    /**
     * Returns null when there is no adapter or pager, or the page fragment is not created yet. The
     * cast relies on the adapter hosting only SecureConversationViewFragment pages.
     */
    private SecureConversationViewController getCurrentFragmentViewController() {
        SecureConversationViewController controller = null;
        if (mPagerAdapter != null && mPager != null) {
            SecureConversationViewFragment fragment = (SecureConversationViewFragment) mPagerAdapter.getFragmentAt(mPager.getCurrentItem());
            if (fragment != null) {
                controller = fragment.getmViewController();
            }
        }
        return controller;
    }

    private void initActionBar() {
        // The controller is created once, with the folder looked up by id through AttachmentUtils,
        // or null without a folder. Expand support is re-evaluated on every call.
        if (mActionBarController == null) {
            mActionBarController = new MailActionBarViewController(
                    this,
                    mFolder == null ? null : com.velberia.email.mail.attachment.utils.AttachmentUtils.getFolder(thisActivity, mFolder.getId()),
                    misRemoteSearch);
        }
        mActionBarController.setSupportExpand(isFragmentSupportExpand());
    }

    private void initData() {
        // Must run after mDetailViewModel is assigned, as onCreate does. The argument position is
        // applied only while the view model still holds -1, so after recreation the position saved
        // in onPause wins. A missing bundle navigates up instead.
        mPreferences = DomainSyncSettings.getInstance(thisActivity);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mAccount = (Account2) bundle.getParcelable("account");
            mFolder = (Folder2) bundle.getParcelable("folder");
            if (mDetailViewModel.getCurrentPosition() == -1) {
                int position = bundle.getInt("conversationPosition", 0);
                mDetailViewModel.setCurrentPosition(position);
            }
            mDataSourceType = bundle.getInt("conversationsourceType", DATA_SOURCE_TYPE_CONVERSATION);
            if (mDataSourceType == DATA_SOURCE_TYPE_SEARCH) {
                misRemoteSearch = bundle.getBoolean("search_remote_email", false);
            }
        } else {
            navigateUp();
        }
    }

    @SuppressLint("CheckResult")
    private void initViewPager(View rootView) {
        // Example: on a phone with one panel, source type 2 (chat) and swiping enabled in settings
        // gives true; source type 7 (search) always gives false.
        boolean canFling = this.isPhoneOrShowOnePanel()
                && mDataSourceType <= DATA_SOURCE_TYPE_CONTACT
                && mPreferences.isConversationSwipeEnabled();
        mPager = rootView.findViewById(R.id.conversation_pane);
        mPager.setVisibility(View.VISIBLE);
        mPager.setUserInputEnabled(canFling);
        // Keeps one neighbouring page alive on each side, unless
        // ToastUtils.shouldSkipOffscreenPages says otherwise for this view.
        if(!ToastUtils.shouldSkipOffscreenPages(rootView)) {
            mPager.setOffscreenPageLimit(1);
        }
        Context activity = rootView.getContext();
        setupPageMargin(activity);
        // Each UserInputEvent switches swiping through changeUserInputEnable; isInputDisabled true
        // turns it off, false restores the cached setting.
        EventBus.getInstance().observe(
                getFragment(),
                UserInputEvent.class
        ).subscribe((userInputEvent) -> changeUserInputEnable(userInputEvent.isInputDisabled()));
    }

    private void selfFinish() {

        // Every onPause posts the runnable again; onResume removes all pending posts of it.
        mHandler.postDelayed(mSelfFinishRunnable, parseSelfFinishTime());
    }

    private int parseSelfFinishTime() {
        // Example: a setting of "5" gives 5 × 60 000 = 300 000 ms. A non-numeric or null value
        // throws NumberFormatException, which is logged, and the delay stays 60 000. The
        // multiplication is int arithmetic, so values above 35791 wrap.
        int time = TIME_TO_SELF_FINISH;
        if (thisActivity != null) {
            try {
                time = TIME_TO_SELF_FINISH * Integer.parseInt(mPreferences.getSelfFinishMinutes());
            } catch (NumberFormatException e) {
                Logger2.log(LOG_TAG, "parseSelfFinishTime e:" + e.getMessage());
            }
        }
        return time;
    }

    private void saveReplyMessage() {
        // Saves through the current page's controller; it does nothing when there is none.
        SecureConversationViewController mController = getCurrentFragmentViewController();
        if (mController != null) {
            mController.saveReplyMessage();
        }
    }


    /**
     * Sets the page margin of the conversation view pager from the list divider width.
     */
    private void setupPageMargin(Context context) {
        // The gap between pages is the theme's listDivider intrinsic width plus the gutter on both
        // sides. For example, a 1 px divider with an 8 px gutter gives 17 px. The TypedArray is
        // recycled as soon as the drawable is read, and no transformer is set when the theme has
        // no divider.
        TypedArray divider = context.obtainStyledAttributes(new int[]{
                android.R.attr.listDivider
        });
        final Drawable drawable = divider.getDrawable(0);
        divider.recycle();
        if(drawable != null) {
            final int padding = context.getResources().
                    getDimensionPixelOffset(R.dimen.conversation_page_gutter);
            try {
                int dividerWidth = drawable.getIntrinsicWidth();
                mPager.setPageTransformer(new MarginPageTransformer(dividerWidth + padding * 2));
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }


    /**
     * Shows the new-style dialog when supported, otherwise the old-style one.
     */
    private void showSaveReplyDialog() {
        boolean isNewStyle = miuix.core.util.p_2.a() > 2;
        if (isNewStyle) {
            // Support new style
            DialogHelper.createSaveReplyDialog(getActivity(), () -> {
                saveReplyMessage();
                onBackPressed();
            }, () -> this.onBackPressed()).show();
            return;
        }
        // Compatible with old style
        final WpsAlertDialog.Builder builder = new WpsAlertDialog.Builder(getActivity());
        builder.setMessage(R.string.confirm_save_message_title);
        builder.setPositiveButton(R.string.confirm_save_message_yes, (dialog, which) -> {
            saveReplyMessage();
            onBackPressed();
        });
        builder.setNegativeButton(R.string.confirm_save_message_no, (dialog, which) -> onBackPressed());
        builder.show();
    }

    @Override
    public void createFilterRule() {
        // The rule is built from the controller's current message, and the nav controller is
        // passed along for navigation.
        SecureConversationViewController vc = getCurrentFragmentViewController();
        if(vc != null){
            vc.createFilterRule(vc.getMessage(), getNavController());
        }
    }

    @Override
    public void delete() {
        SecureConversationViewController conversationViewController = getCurrentFragmentViewController();
        if (conversationViewController == null || mFolder == null) return;
        // mFolder.isTrash() is passed through to the controller. Nothing happens without a
        // controller or a folder.
        conversationViewController.delete(mFolder.isTrash());
    }

    @Override
    protected void focusFirstAccessibilityView() {
        super.focusFirstAccessibilityView();
        if (mActionBarController != null) {
            mActionBarController.focusFirstAccessibilityView();
        }
    }

    /**
     * @return The background drawable res id of the action bar.
     */
    @Override
    public int getActionBarBackgroundDrawableResID() {
        return R.drawable.action_bar_bg_surface;
    }

    @Override
    public Conversation getCurrentConversation() {
        // Null until the first data emission has created the adapter.
        if (mPagerAdapter == null) {
            return null;
        }
        return mPagerAdapter.getConversation(mPager.getCurrentItem());
    }

    public void handleOnBackPressed() {
        // The order decides what one back press does: collapse an expanded pane first, then prompt
        // about an unsaved reply, then finish the activity in an expandable layout, otherwise go
        // back normally. Example: on a pad that is expanded with a draft open, the first press
        // collapses and the second shows the dialog.
        boolean supportExpand = isFragmentSupportExpand();
        if (supportExpand && mIsFragmentExpand) {
            expandFragment(false);
        } else if (checkSaveReplyMessage()) {
            // If there is an unsaved reply message, show saving message confirmation dialog.
            showSaveReplyDialog();
        } else if (supportExpand && !mIsFragmentExpand) {
            requireActivity().finish();
        } else {
            onBackPressed();
        }
    }

    @Override
    protected boolean isFragmentSupportExpand() {
        // True only on pad or J18, when FragmentSupportUtils allows expansion, and never for the
        // chat source.
        return isPadOrJ18() && FragmentSupportUtils.canExpand(this) && mDataSourceType != DATA_SOURCE_TYPE_CHAT;
    }

    @Override
    protected boolean isRightNav() {
        return true;
    }

    @Override
    public void markUnRead() {
        SecureConversationViewController vc = getCurrentFragmentViewController();
        // Leaves the screen only when markRead(false) returns true.
        if (vc != null && vc.markRead(false)) {
            onBackPressed();
        }
    }

    @Override
    public void moveTo() {
        SecureConversationViewController conversationViewController = getCurrentFragmentViewController();
        if (conversationViewController == null) return;
        // Passes true for the notification and chat sources.
        conversationViewController.moveTo(mDataSourceType == DATA_SOURCE_TYPE_NOTIFICATION
                || mDataSourceType == DATA_SOURCE_TYPE_CHAT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setThemeRes(R.style.Theme_SecureConversationDetailFragment);
        // The view model must exist before initData, which reads and writes its position.
        this.mDetailViewModel = getFragmentViewModel(SecureConversationDetailViewModel.class);
        initData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The action bar controller appears only in onViewCreated, so menu callbacks before that
        // report false.
        return mActionBarController == null ? false : mActionBarController.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the secure conversation and account ids stored in AccountPrefs when the fragment
        // is destroyed.
        AccountPrefs.getInstance(getApplicationContext())
                .setSecureConversationId("");
        AccountPrefs.getInstance(getApplicationContext())
                .setSecureAccountId("");
    }

    @Override
    public void onDestroyView() {
        if (mPager != null) {
            // The adapter is detached before super.onDestroyView and dropped afterwards. A new
            // view then goes through dataSetChanged's first-build branch again.
            mPager.setAdapter(null); // 手动释放 ViewPager
            mPager = null;
        }

        WebViewPool.INSTANCE.destroyAll(); // 销毁 WebView 池中的所有对象，确保它们被回收
        super.onDestroyView();

        if (mPagerAdapter != null) {
            mPagerAdapter.setPager(null);
            mPagerAdapter = null;
        }
        // Cancels any pending self-finish so it cannot fire for a destroyed view.
        mHandler.removeCallbacks(mSelfFinishRunnable);
    }

    @Override
    protected void onFragmentExpandStateChanged(boolean isExpand) {
        mIsFragmentExpand = isExpand;
        if (mActionBarController != null) {
            // The action bar is shown expanded only while the pane is expanded and
            // FragmentSupportUtils still allows expansion.
            mActionBarController.setExpanded(isExpand && FragmentSupportUtils.canExpand(this));
        }
    }

    @Override
    public View onInflateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The pager is set up here, before onViewCreated starts observing data, because
        // dataSetChanged needs mPager.
        View view = inflater.inflate(R.layout.secure_conversation_detail, container, false);
        initViewPager(view);
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(@androidx.annotation.NonNull MenuItem item) {
        return mActionBarController == null ? false : mActionBarController.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stores the shown page for recreation, then queues the delayed self-finish.
        mDetailViewModel.setCurrentPosition(mPager.getCurrentItem());
        selfFinish();
    }

    @Override
    public void onPrepareOptionsMenu(@androidx.annotation.NonNull Menu menu) {
        if (mActionBarController == null) return;
        mActionBarController.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cancels the self-finish queued by onPause.
        mHandler.removeCallbacks(mSelfFinishRunnable);
    }

    @Override
    protected boolean useActionBar() {
        return false;
    }

    @Override
    protected boolean useSystemActionBar() {
        return true;
    }

    @Override
    public void onViewCreated(@androidx.annotation.NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initActionBar();

        LiveData<List<Conversation>> liveData;
        // Source 1 uses the conversation list and seeds ConversationViewMode with the account and
        // folder if it is not initialised. Source 3 uses the ad list and source 4 the contact
        // list. Every other type, including chat, notification and search, uses ChatViewModel's
        // chat list.
        if (mDataSourceType == DATA_SOURCE_TYPE_CONVERSATION) {
            ConversationViewMode conversationViewMode = getActivityViewModel(ConversationViewMode.class);
            liveData = conversationViewMode.getConversationListLiveData();
            if (!conversationViewMode.isInitialized()) {
                conversationViewMode
                        .setAccount(mAccount);
                conversationViewMode
                        .setFolder(mFolder);
            }
        }else if(mDataSourceType == DATA_SOURCE_TYPE_AD_CIRCULAR){
            liveData = getActivityViewModel(ConversationViewMode.class).getAdConversationLiveData();
        }else if(mDataSourceType == DATA_SOURCE_TYPE_CONTACT){
            liveData = getActivityViewModel(ConversationViewMode.class).getContactConversationLiveData();
        } else {
            liveData = getActivityViewModel(ChatViewModel.class).getChatConversationLiveData();
        }
        // Bound to the view lifecycle, so a recreated view subscribes again and receives the
        // latest list.
        liveData.observe(getViewLifecycleOwner(), this::dataSetChanged);

        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), mConversationBackPressedCallback);
    }

    @Override
    public void pdf() {
        SecureConversationViewController conversationViewController = getCurrentFragmentViewController();
        if (conversationViewController == null) return;
        conversationViewController.pdf();
    }

    @Override
    public void print() {
        SecureConversationViewController conversationViewController = getCurrentFragmentViewController();
        if (conversationViewController == null) return;
        conversationViewController.print();
    }

    @Override
    public void quickTranslate() {
        SecureConversationViewController conversationViewController = getCurrentFragmentViewController();
        if (conversationViewController == null) return;
        conversationViewController.quickTranslate();
    }

    @Override
    public void share() {
        SecureConversationViewController conversationViewController = getCurrentFragmentViewController();
        if (conversationViewController == null) return;
        conversationViewController.share();
    }

    public void showWelcomeBlankPage() {
        NavController navController = getNavController();
        // Without a current destination it navigates to the welcome page; otherwise it pops the
        // back stack.
        if (navController.getCurrentDestination() == null) {
            navController.navigate(R.id.welcomeFragment, null, NavArgsFactory.defaultOptionsBuilder().build());
        } else {
            popBackStack();
        }
    }

    @Override
    public void spam() {
        SecureConversationViewController conversationViewController = getCurrentFragmentViewController();
        // Does nothing when already in the spam folder.
        if (mFolder == null || conversationViewController == null || mFolder.isSpam()) return;
        conversationViewController.spam();
    }

    @Override
    public void star() {
        SecureConversationViewController conversationViewController = getCurrentFragmentViewController();
        if (conversationViewController != null) {
            // A non-null controller implies the adapter and pager exist, since
            // getCurrentFragmentViewController returns null otherwise. In the flag, && binds
            // before ||, so sources 2, 5, 6, 7 and 10 give true, while 1, 3, 4 and 8 give false.
            Conversation conversation = mPagerAdapter.getConversation(mPager.getCurrentItem());
            conversationViewController.star(
                    conversation, mDataSourceType >= DATA_SOURCE_TYPE_ATTACHMENT && mDataSourceType != DATA_SOURCE_TYPE_RELAY || mDataSourceType == DATA_SOURCE_TYPE_CHAT
            );
        }

    }

    @Override
    public boolean supportCreateFilterRule() {
        // False while no account was read from the arguments.
        if (mAccount != null) {
            return mAccount.supportsFilterRule();
        }
        return false;
    }

    @Override
    public boolean supportSpam() {
        SecureConversationViewController conversationViewController = getCurrentFragmentViewController();
        // Delegates to the current page's controller and returns false when there is none.
        return conversationViewController != null ? conversationViewController.supportSpam() : false;
    }

    @Override
    public boolean supportsStar() {
        // Starring is offered only inside a real folder that is not spam, outbox or drafts.
        return mFolder != null
                && !mFolder.isSpam()
                && !mFolder.isOutbox()
                && !mFolder.isDrafts();
    }

    @Override
    public void unSpam() {
        SecureConversationViewController conversationViewController = getCurrentFragmentViewController();
        // Reports with true only while viewing the spam folder and a controller exists.
        if (mFolder.isSpam() && conversationViewController != null) {
            conversationViewController.reportSpam(true);
        }

    }
}
