/*
 * Wraps a conversation list row in a swipe layout whose trailing edge reveals move-to, read/unread
 * and delete buttons. onFinishInflate finds the buttons and the item view, and init must then run
 * to wire the activity controller, the adapter, the drag edge and the buttons the current folder
 * allows. Each time the row starts to open, the button icons are reloaded from the conversation's
 * read state, and onClick closes the swipe before passing the action to
 * AbstractActivityController. Delete sets the adapter's delayed-refresh flag, which blocks further
 * swipes and makes the adapter refresh once a row closes.
 */
package com.android.mail.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.android.baseutils.LogUtils;
import com.android.email.browse.ConversationItemView;
import com.android.email.providers.Conversation;
import com.android.email.providers.Folder;
import com.android.email.utils.Utils;
import com.huawei.emailcommon.report.EmailBigDataReport;
import com.huawei.mail.utils.CommonHelper;

import huawei.android.widget.SimpleSwipeListener;
import huawei.android.widget.SwipeLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import com.android.email.ui.AbstractActivityController;
import com.android.email.ui.AnimatedRecyclerAdapter;
import com.android.email.ui.ControllableActivity;
import com.android.email.ui.SwipeableRecyclerView;

public class EmailSwipeLayout extends SwipeLayout implements View.OnClickListener {

    private AbstractActivityController mActivityController = null;
    private ImageView mMarkRead;
    private ImageView mTrash;
    private ImageView mMoveTo;
    /**
     * Holds the three buttons and receives the target list built by showSwipeButton and the layout
     * direction.
     */
    private SwipeLinearLayout mBottomWrapper;
    private boolean mIsRtl;
    /**
     * resetSwipeStatus treats a value strictly between 0 and 1 as a partly open swipe.
     */
    private float mFraction = 0.0F;
    private boolean mIsRead;
    private Folder mFolder;
    /**
     * Folder type read in init; it decides whether the read/unread and trash buttons are shown.
     */
    private int sMailboxType;
    /**
     * One map per visible button, with its view id under VIEW_ID and its resolved color under
     * VIEW_COLOR, kept in button order.
     */
    private ArrayList<HashMap<String, Integer>> mTargetViews = null;
    private  ConversationItemView mConversationItemView;
    private AnimatedRecyclerAdapter mAdapter;
    /**
     * 满参构造
     * @param context 上下文
     * @param attrs 属性集
     * @param defStyleAttr 控件式样id
     */
    public EmailSwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 构造函数
     * @param context 上下文
     * @param attrs 属性集
     */
    public EmailSwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 构造函数
     * @param context 上下文
     */
    public EmailSwipeLayout(Context context) {
        this(context, null);
    }

    /**
     * 完成加载
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These lookups must finish before init, which uses the buttons and mBottomWrapper.
        mMarkRead = (ImageView) findViewById(R.id.mark_as_read_icon);
        mMoveTo = (ImageView) findViewById(R.id.move_to_icon);
        mTrash = (ImageView) findViewById(R.id.delete_icon);
        mBottomWrapper = (SwipeLinearLayout) findViewById(R.id.bottom_wrapper);
        mConversationItemView = (ConversationItemView) findViewById(R.id.conversation_item_view);
    }

    /**
     * 初始化
     * @param activity 当前的swipe Activity
     * @param adapter 列表适配器
     */
    public void init(ControllableActivity activity, AnimatedRecyclerAdapter adapter) {
        // The cast requires the activity's account controller to be an AbstractActivityController;
        // otherwise it throws ClassCastException.
        final AbstractActivityController activityController = (AbstractActivityController)
                activity.getAccountController();
        mActivityController = activityController;
        mAdapter = adapter;
        setShowMode(SwipeLayout.ShowMode.PullOut);
        mIsRtl = CommonHelper.isDeviceUsingRtlLanguage(getContext());

        /* Set the drag area on the trailing edge */
        if (mIsRtl) {
            // The drag edge follows the trailing side, left for right-to-left languages and right
            // otherwise, so the buttons pull out from the end of the row.
            addDrag(SwipeLayout.DragEdge.Left, findViewById(R.id.bottom_wrapper));
        } else {
            addDrag(SwipeLayout.DragEdge.Right, findViewById(R.id.bottom_wrapper));
        }
        // Requires a current folder; the type read from it stays fixed for this row until init
        // runs again.
        mFolder = activityController.getFolder();
        sMailboxType = mFolder.getCurrentFolderType();
        // Must run before setTargetView below, since it creates the mTargetViews list that is
        // passed there.
        showSwipeButton();
        addSwipeListener(new SimpleSwipeListener() {
            @Override
            public void onStartOpen(final SwipeLayout swipeLayout) {

                // init the swipeButton
                initSwipeButton();
            }

            @Override
            public void onClose(final SwipeLayout swipeLayout) {
                // set choker state
                mBottomWrapper.resetSimpleChoker();
                /*
                 * Delayed list refresh is carried out once the swipe view has closed.
                   中文名称：Swipe关闭后执行延迟的列表刷新
                 */

                if (mAdapter.getIfNeedDelayRefreshList()) {
                    // This runs only after a delete has set the delay flag: any open options row
                    // is closed first, then notifyDataSetChanged rebinds every row.
                    if (mAdapter.getOptionsViewShowingState()) {
                        mAdapter.closeShownOptionsView();
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onOpen(final SwipeLayout swipeLayout) {
                // report big data of swipe out OptionsView
                EmailBigDataReport.reportSwpipeOutOptionsView(getContext());
            }
        });
        /* add the target views */
        mBottomWrapper.setTargetView(mTargetViews);
        // set direction
        mBottomWrapper.setDirection(mIsRtl);
        addRevealListener(R.id.bottom_wrapper, new SwipeLayout.OnRevealListener() {
            @Override
            public void onReveal(final View child, final DragEdge edge, final float
                    fraction, final int distance) {
            }
        });
        addSwipeDenier(new SwipeLayout.SwipeDenier() {

            @Override
            public boolean shouldDenySwipe(final MotionEvent ev) {
                // Returns true, blocking swipes on this row, while the adapter's delayed-refresh
                // flag is set.
                if (mAdapter.getIfNeedDelayRefreshList()) {
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * Resets the button panel with resetSimpleChoker and reloads the icons from the current
     * conversation's read state.
     */
    public void resetOption(){
        mBottomWrapper.resetSimpleChoker();
        initSwipeButton();
    }
    private void initSwipeButton() {
        // Requires the item view to have a bound conversation; a null conversation throws here.
        Conversation con = getCurrentConversation();
        mIsRead = con.isRead();

        int id;
        // The read state chooses both this icon and the content description set below.
        if (mIsRead) {
            id = R.drawable.email_swipe_layout_00f4;
        } else {
            id = R.drawable.email_swipe_layout_00ee;
        }
        mMarkRead.setImageResource(id);
        mTrash.setImageResource(R.drawable.email_swipe_layout_00fd);
        mMoveTo.setImageResource(R.drawable.email_swipe_layout_00fa);

        String tips;
        if (mIsRead) {
            tips = getResources().getString(R.string.tips);
        } else {
            tips = getResources().getString(R.string.email_swipe_layout_0085);
        }
        mMarkRead.setContentDescription(tips);

        mMarkRead.setOnClickListener(this);
        mTrash.setOnClickListener(this);
        mMoveTo.setOnClickListener(this);
    }

    public void showSwipeButton() {
        // Builds a new list each time, so repeated calls don't pile up entries; buttons are added
        // in the order move-to, read/unread, trash.
        mTargetViews = new ArrayList<HashMap<String, Integer>>();
        mBottomWrapper.setVisibility(View.VISIBLE);

        addTargetViews(showMoveToMenu(), mMoveTo, R.color.email_swipe_layout_000d);
        addTargetViews(showReadUnreadMenu(), mMarkRead, R.color.email_swipe_layout_000e);
        addTargetViews(showTrashMenu(), mTrash, R.color.email_swipe_layout_0010);
    }

    /**
     * Shows the option view and records it as a target, or hides it.
     * @param isShown whether the option is shown
     * @param target the option view
     * @param bgColor color resource id for the option
     */
    public void addTargetViews(boolean isShown, View target, int bgColor) {
        if (isShown) {
            HashMap<String, Integer> view = new HashMap<String, Integer>();
            target.setVisibility(View.VISIBLE);
            view.put("VIEW_ID", target.getId());
            // Resolves the color resource to its ARGB value now, so the panel receives the color
            // itself rather than a resource id.
            view.put("VIEW_COLOR", getContext().getColor(bgColor));
            mTargetViews.add(view);
        } else {
            target.setVisibility(View.GONE);
        }
    }

    private Conversation getCurrentConversation() {
        return mConversationItemView.getConversation();
    }

    private Collection<Conversation> getCurrentConversationSet() {
        Conversation con = getCurrentConversation();
        // Returns null rather than an empty set when no conversation is bound, so callers must
        // check.
        if (con == null) {
            LogUtils.w("EmailSwipeLayout", "getCurrentConversationSet->current conversation is" +
                    " null");
            return null;
        }

        HashSet<Conversation> targets = new HashSet<Conversation>();
        targets.add(con);
        return targets;
    }

    public boolean isActivityControllerValidate() {
        if (mActivityController == null) {
            LogUtils.e("EmailSwipeLayout", "isActivityControllerValidate->aac is null");
        }
        return mActivityController != null;
    }

    /**
     * mIsRead is toggled only when the controller and conversation are valid, and onClick reports
     * the value it holds afterwards.
     */
    private void onReadUnreadViewClicked() {
        final Collection<Conversation> targets = getCurrentConversationSet();
        final Conversation con = getCurrentConversation();

        if (!isActivityControllerValidate() || (targets == null) || (con == null)) {
            LogUtils.w("EmailSwipeLayout", "onReadUnreadViewClicked->aac is invalidate or current" +
                    " conversation is null");
            return;
        }
        mIsRead = !mIsRead;
        final Runnable unReadRunnable = new Runnable() {
            @Override
            public void run() {
                // Passes !con.isRead(), so an unread conversation is marked read and a read one is
                // marked unread.
                mActivityController.markConversationsRead(0, targets, !con.isRead(), false);
            }
        };
        // close the shown option menu
        mAdapter.closeShownOptionsView();

        // Runs at once on the calling thread; wrapping the call in a Runnable does not delay it.
        unReadRunnable.run();
        // On pads using the tablet UI with a non-collapsible list, the read flag is also copied to
        // the conversation held by the current secure view fragment when its id matches.
        if (Utils.useTabletUIforPad(getResources())
                && !Utils.isListCollapsibleForPad(getResources())) {
            SecureConversationViewFragment fragment = mActivityController
                    .getCurrentSecureConversationViewFragmentForPad();

            if (fragment == null || fragment.getConversation() == null) {
                LogUtils.w("EmailSwipeLayout", "onReadUnreadViewClicked->fragment or its " +
                        "conversation is null");
                return;
            }
            if (fragment.getConversation().id == con.id) {
                fragment.getConversation().read = con.read;
            }
        }
    }

    public void onDeleteViewClicked() {
        if (!isActivityControllerValidate()) {
            return;
        }

        mActivityController.confirmAndDelete(getCurrentConversationSet());
        /* Refresh the list once the swipe view has closed
                对adapter置延迟刷新
         */
        mAdapter.setIfNeedDelayRefreshList(true);
        // Together with the flag set above, disabling swipe keeps this row closed until the
        // adapter refreshes on close.
        setSwipeEnabled(false);
    }

    private boolean showReadUnreadMenu() {
        // Read/unread is offered only for the inbox, scheduled, VIP, unread and default folder
        // types.
        return (sMailboxType == Folder.TYPE_INBOX || sMailboxType ==
                Folder.TYPE_SCHEDULED || sMailboxType == Folder.TYPE_VIP ||
                sMailboxType == Folder.TYPE_UNREAD || sMailboxType ==
                Folder.TYPE_DEFAULT);
    }

    /**
     * If current mailbox doesn't support the capability,<br/>
     * then will hide current option button.<br/>
     */
    private boolean showMoveToMenu() {
        // Move-to is offered only when the folder reports the capability flag passed here.
        return mFolder.supportsCapability(16384);
    }

    private void onMovetoViewClicked() {
        if (!isActivityControllerValidate()) {
            return;
        }
        // Uses the controller's current account and folder rather than the mFolder captured in
        // init.
        mActivityController.moveConversationsToFolder(mActivityController.getAccount(),
                mActivityController.getFolder(),
                getCurrentConversationSet(),
                mActivityController.getActivityContext(), mActivityController, true, true);
    }

    private boolean showTrashMenu() {
        // Trash is hidden only when the folder type is 0.
        return sMailboxType != 0;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The swipe closes before the action runs, and it does so for every tap, including ids not
        // handled below.
        close();
        switch (id) {
            case R.id.move_to_icon:
                onMovetoViewClicked();
                // report big data of swipe button
                EmailBigDataReport.reportClickOptionView(getContext(),
                        4);
                break;
            case R.id.mark_as_read_icon:
                onReadUnreadViewClicked();
                // The reported value comes from mIsRead after onReadUnreadViewClicked has run, and
                // that method toggles it only on its valid path.
                EmailBigDataReport.reportClickOptionView(getContext(),
                        mIsRead ? 1 :
                                2);
                break;
            case R.id.delete_icon:
                onDeleteViewClicked();
                // report big data of swipe button
                EmailBigDataReport.reportClickOptionView(getContext(),
                        3);

                break;
            default:
                break;
        }
    }

    public ConversationItemView getConversationItemView(){
        return mConversationItemView;
    }

    public SwipeableRecyclerView getListView(){
        // Assumes the direct parent is a SwipeableRecyclerView. Otherwise the cast throws.
        return (SwipeableRecyclerView)getParent();
    }

    public void resetSwipeStatus() {
        /* close a partially opened swipe */
        if (mFraction > 0 && mFraction < 1.0F) {
            LogUtils.i("EmailSwipeLayout", "resetSwipeStatus fraction: " + mFraction);
            close(false);
            invalidate();
            mFraction = 0.0F;
        }
    }
}
