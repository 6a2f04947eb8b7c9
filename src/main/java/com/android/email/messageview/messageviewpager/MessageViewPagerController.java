/*
 * Keeps a swipeable pager of message-view fragments in an activity and routes activity events to
 * the fragment on the current page, and for some events to its two neighbours as well. show builds
 * a new MessageViewPagerAdapter over the FolderWatcher's messages, sets it on the pager and moves
 * to the requested message; hide and onDestroy release that adapter through cleanup. Each fragment
 * lookup goes through the adapter and returns null while no pager or adapter exists, so the
 * forwarding methods then do nothing. On devices with a split action bar, a bottom bar of reply,
 * forward and navigation buttons is inflated once in the constructor; its clicks go to the current
 * fragment and its enabled state follows that fragment's menu state.
 */
package com.android.email.messageview.messageviewpager;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemProperties;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.email.Email;
import com.android.email.Log;
import com.android.email.R;
import com.android.email.ViewPatternMatching;
import com.android.email.activity.MessageListXL;
import com.android.email.activity.MessagesAdapter;
import com.android.email.activity.UIHandler;
import com.android.email.activity.messagelist.FolderWatcher;
import com.android.email.messageview.MessageViewFragment;
import com.android.email.messageview.MessageViewFragmentBase;
import com.android.email.messageview.util.DVFSHelperWrapper;
import com.android.email.util.EmailFeature;

public class MessageViewPagerController implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Found after the view stub is inflated in show; null until the first show.
     */
    private MessageViewPager mPager = null;
    private MessagesAdapter mListAdapter = null;
    /**
     * Built by show and dropped by cleanup; together with mPager it decides whether the fragment
     * lookups return anything.
     */
    private MessageViewPagerAdapter mPagerAdapter = null;

    /**
     * Bottom split action bar; stays null unless the constructor ran on a split-action-bar device
     * and found the stub and layout, and every split-bar step checks it first.
     */
    private LinearLayout mLinearLayoutSplitActionbar = null;

    private FragmentManager mFragmentManager;

    private MessageViewFragment.Callback mCallback = null;

    private boolean mInitialConversationLoading;
    /**
     * True between a completed show and the next hide; while true, show first tries to reuse the
     * current adapter before rebuilding.
     */
    private boolean mShown;
    private int mStartSplitPoint = 0;
    /**
     * Last value given to onSplitChanged, read back by getIsSplitMode.
     */
    private boolean mIsSplitMode = false;
    /**
     * Recomputed at the end of each show; when true, both navigation overloads disable the newer
     * and older split buttons.
     */
    public boolean mIsSingleMode = false;
    /**
     * Created once per controller and handed to each adapter show builds; refreshData uses it to
     * refresh and update the cursor.
     */
    private ActivityController mActivityController;
    /**
     * Width from the last onLayoutChange, starting at 0, so the first call with a nonzero width
     * counts as a change.
     */
    private int mWidth = 0;
    private Activity mActivity;
    /**
     * Application context, used for resources and feature checks; toasts and view lookups use
     * mActivity instead.
     */
    private Context mContext;
    final boolean USE_TASK_REFRESH = false;

    /**
     * Takes the activity's fragment manager up front because every adapter built in show is given
     * it.
     */
    public MessageViewPagerController(Activity activity, MessageViewFragment.Callback callback, FolderWatcher folderwatcher) {
        mActivity = activity;
        mFragmentManager = activity.getFragmentManager();
        mCallback = callback;
        mActivityController = new ActivityController(activity, folderwatcher);
        mContext = activity.getApplicationContext();

        // creating SplitActionbar for Easy Mode
        if (EmailFeature.isSplitActionBarDevice()) {
            createSplitActionBar(activity);
        }
    }

    /**
     * Either reuses the adapter already showing or builds a new one. In the reuse path, when the
     * adapter already has a position for the value, the pager jumps there without animation and
     * the method returns unless changePager is set; a negative position falls through to cleanup
     * and a full rebuild. changeVisibility makes the pager visible and requires it to exist.
     * Throws NullPointerException when the pager or adapter is missing, and
     * IllegalArgumentException when a normal open gets position -2.
     */
    public void show(MessageViewValue initialMessageViewValue, FolderWatcher folderwatcher, boolean changeVisibility, boolean changePager) {
        if (EmailFeature.DEBUG_MESSAGE_OPEN_TIME_CHECK) {
            EmailFeature.debugTime("DEBUG_MESSAGE_OPEN_TIME_CHECK", "MessageViewPagerController::show"
                    + "(mailboxId[" + initialMessageViewValue.mMailboxId
                    + "] messageId[" + initialMessageViewValue.mMessageId + "]) - start");
        }

        // Create message viewpager's view.
        ViewStub messageViewpagerStub = (ViewStub)mActivity.findViewById(R.id.viewstub_pager);
        // The stub is only found before its first inflate, since inflating replaces it in the view
        // hierarchy; later calls go straight to the pager lookup.
        if (messageViewpagerStub != null) {
            messageViewpagerStub.inflate();
        }
        mPager = (MessageViewPager)mActivity.findViewById(R.id.messageview_pager);
        // Applied on every show, and only after mPager is assigned, since the margin drawable is
        // set on the pager.
        setupPageMargin(mContext);

        // Without both a callback and a watcher, the pager keeps whatever callback it was given
        // before.
        if (mCallback != null && folderwatcher != null) {
            mPager.setCallback(mCallback, folderwatcher);
        }

        // Always start loading conversation on show.
        mInitialConversationLoading = true;

        if (mShown) {
            if (EmailFeature.DEBUG_NEWPAGER) {
                Email.logd2("DEBUG_NEWPAGER", "[MVP] show, but already shown");
            }
            if (mPagerAdapter != null) {
                // A position of 0 or more means the adapter already holds this message, so the
                // existing pages can be reused instead of rebuilt.
                final int position = mPagerAdapter.getMessageViewPosition(initialMessageViewValue);

                // Update the adapter's single mode for the message being shown.
                mPagerAdapter.setIsSingleMode(initialMessageViewValue);

                if (position >= 0) {
                    // The conversation is already loaded. show it.
                    if (mPager != null) {
                        // No smooth scroll, so the pager does not animate across every page
                        // between the old and new positions.
                        mPager.setCurrentItem(position, false /* smoothScroll */);
                    }
                    // Called after the jump so the adapter acts on the new current item.
                    mPagerAdapter.onPageChange();

                    // Setup Message title.
                    MessageViewFragment messageViewFragment = getCurrentMessageViewFragment();
                    if (messageViewFragment != null) {
                        if (EmailFeature.isChinesePremiumFolder(mContext)) {
                            messageViewFragment.setActionBarTitle(true);
                        } else {
                            messageViewFragment.setActionBarTitle(false);
                        }
                    }

                    // Set adapter.
                    if (!changePager) {
                        // Reuse is complete: mShown stays true and the existing adapter is kept.
                        return;
                    }
                    if (mPager != null && mPagerAdapter != null) {
                        // After the adapter is set again, execution still reaches cleanup below
                        // and a new adapter replaces this one.
                        mPager.setAdapter(mPagerAdapter);
                    }
                }
            }

            // Reached when there is no adapter, the message has no position, or changePager was
            // true; the old adapter is unlinked from the controller and pager before a new one is
            // built.
            cleanup();
        }

        // Make pager visibility (If hide-to-show case).
        if (changeVisibility) {
            // Making the pager visible needs the pager, so a missing one fails here rather than
            // later.
            if (mPager == null) {
                Log.d("MessageViewPagerController", "[HJP] mPager = null ");
                throw new NullPointerException();
            }
            mPager.setVisibility(View.VISIBLE);
        }

        // New Message View Pager Adapter.
        if (mPager != null) {
            // The adapter receives this controller and is linked to the shared activity controller
            // and the pager; cleanup undoes those last two links.
            mPagerAdapter = new MessageViewPagerAdapter(
                    folderwatcher,
                    mFragmentManager, initialMessageViewValue, this);
            mPagerAdapter.setSingletonMode(false);
            mPagerAdapter.setActivityController(mActivityController);
            mPagerAdapter.setPager(mPager);
        }

        if (EmailFeature.DEBUG_NEWPAGER) {
            Email.logd2("DEBUG_NEWPAGER", "[MVP] show, adapter=%s", (mPagerAdapter != null ? mPagerAdapter : "null"));
        }

        if (EmailFeature.DEBUG_NEWPAGER) {
            final int filterCode = mPagerAdapter != null ? mPagerAdapter.getCount() : 0;
            Email.logd2("DEBUG_NEWPAGER", "[MVP] init pager adapter, count=%d initialConv=%s adapter=%s", filterCode, initialMessageViewValue, (mPagerAdapter != null ? mPagerAdapter : "null"));
        }

        if (mPagerAdapter != null) {
            mPagerAdapter.getMessageViewPosition(initialMessageViewValue);
        }

        // Fails when the stub or layout gave no pager, since the rest of show needs both the pager
        // and the adapter.
        if (mPager == null || mPagerAdapter == null) {
            throw new NullPointerException();
        }

        mPager.setAdapter(mPagerAdapter);

        int initialPosition = 0;
        if (mPagerAdapter != null) {
            // Read after setAdapter, so the position comes from the adapter the pager now uses.
            initialPosition = mPagerAdapter.getMessageViewPosition(initialMessageViewValue);
        }

        // Only a non-negative position moves the pager; other negative values leave it on whatever
        // item the new adapter starts at.
        if (initialPosition >= 0) {
            if (EmailFeature.DEBUG_NEWPAGER) {
                Email.logd2("DEBUG_NEWPAGER", "[MVP] *** pager fragment init pos=%d", initialPosition);
            }
            if (mPager != null) {
                mPager.setCurrentItem(initialPosition);
            }
        } else if (initialMessageViewValue.mMessageOpenMode == UIHandler.SELECT_MESSAGE_NORMAL && (initialPosition == -2)) {
            // Only a normal open whose lookup returns -2 is rejected; the same result from a
            // widget or indicator-bar open does not throw.
            throw new IllegalArgumentException();
        }

        // Set only once the adapter is in place, so the next show can take the reuse path; single
        // mode is then true only in conversation view mode for widget or indicator-bar opens.
        mShown = true;

        // Single mode when opened from the widget or the indicator bar in conversation view mode.
        mIsSingleMode = EmailFeature.isConversationViewMode()
                && (initialMessageViewValue.mMessageOpenMode == UIHandler.SELECT_MESSAGE_ON_WIDGET ||
                    initialMessageViewValue.mMessageOpenMode == UIHandler.SELECT_MESSAGE_ON_INDICATORBAR);
        if (EmailFeature.DEBUG_MESSAGE_OPEN_TIME_CHECK) {
            EmailFeature.debugTime("DEBUG_MESSAGE_OPEN_TIME_CHECK", "MessageViewPagerController::show()" + " - end");
        }
    }

    // Move left-side message with bubble.
    public boolean onPageLeft() {
        // Returns false when there is no pager; otherwise whatever pageLeft reports.
        boolean retVal = false;

        if (mPager != null) {
            MessageViewFragment f = getCurrentMessageViewFragment();
            if (f != null) {
                // The page being left is told to hide before the pager moves, while it is still
                // the current item.
                f.pageHide();
            }

            retVal = mPager.pageLeft(200);
        }

        return retVal;
    }

    // Move right-side message with bubble.
    public boolean onPageRight() {
        // Returns false when there is no pager; otherwise whatever pageRight reports.
        boolean retVal = false;

        if (mPager != null) {
            MessageViewFragment f = getCurrentMessageViewFragment();
            if (f != null) {
                // As in onPageLeft, the current page hides before the pager moves away from it.
                f.pageHide();
            }

            retVal = mPager.pageRight(200);
        }

        return retVal;
    }

    /**
     * Marks the controller hidden first, so the next show builds a new adapter. With
     * changeVisibility, the current page and its neighbours stop loading and the pager and split
     * bar are hidden; the current page also drops its custom view and resets its delete item. In
     * every case the adapter is detached from the pager and released.
     */
    public void hide(boolean changeVisibility) {
        mShown = false;

        if (changeVisibility) {
            // The three fragments are looked up before setAdapter(null) and cleanup, because after
            // those every lookup returns null.
            final MessageViewFragment f = getCurrentMessageViewFragment();
            final MessageViewFragment prev = getPrevMessageViewFragment();
            final MessageViewFragment next = getNextMessageViewFragment();
            if (f != null) {
                f.controlViewCustomView(false);
                f.initializeDeleteItem();
                f.stopLoading();
            }
            if (prev != null) {
                prev.stopLoading();
            }
            if (next != null) {
                next.stopLoading();
            }
            if (mPager != null) {
                mPager.setVisibility(View.GONE);
            }

            if(mLinearLayoutSplitActionbar != null){
                mLinearLayoutSplitActionbar.setVisibility(View.GONE);
            }
        }

        if (EmailFeature.DEBUG_NEWPAGER) {
            Email.logd2("DEBUG_NEWPAGER", "[MVP] IN CPC.hide, clearing adapter and unregistering list observer");
        }
        if (mPager != null) {
            // The pager lets go of the adapter before cleanup drops this controller's own
            // reference to it.
            mPager.setAdapter(null);
        }

        cleanup();

        // The DVFSHelperWrapper instance for this context is destroyed on every hide, whether or
        // not the pager was hidden.
        DVFSHelperWrapper.getInstance(mContext).onDestroy();
    }

    /**
     * Releases the adapter links like hide, but leaves the pager's adapter, visibility and mShown
     * as they are.
     */
    public void onDestroy() {
        cleanup();
    }

    /**
     * Clears the adapter's links to the activity controller and the pager before dropping it, so
     * an adapter still referenced elsewhere no longer reaches them. Afterwards every fragment
     * getter returns null until show builds a new adapter. A second call does nothing because
     * mPagerAdapter is already null.
     */
    private void cleanup() {
        if (mPagerAdapter != null) {
            mPagerAdapter.setActivityController(null);
            // Also be sure to remove the reference to this pager in the Adapter
            mPagerAdapter.setPager(null);
            mPagerAdapter = null;
        }
    }

    /**
     * Builds the gap drawable between pages from the theme's list divider and the gutter
     * dimension, passing the gutter width as the first and third inset arguments, 0 as the second
     * and fourth, and the border colour last.
     */
    private void setupPageMargin(Context context) {
        TypedArray array = context.obtainStyledAttributes(new int[] {android.R.attr.listDivider});
        Drawable divider = array.getDrawable(0);
        // Recycled right after reading, since only this one attribute is needed.
        array.recycle();
        int width = context.getResources().getDimensionPixelOffset(R.dimen.conversation_page_gutter);
        Drawable pageMarginDrawable = new PageMarginDrawable(divider, width, 0, width, 0, context.getResources().getColor(R.color.conversation_view_border_color));
        if (mPager != null) {
            mPager.setPageMarginDrawable(pageMarginDrawable);
        }
    }

    /**
     * Get the currently visible and active messageview fragment.
     */
    public MessageViewFragment getCurrentMessageViewFragment() {
        // Maps the pager's current index to the adapter's fragment, or null when either is
        // missing; the cast requires each page to be a MessageViewFragment.
        return mPager != null && mPagerAdapter != null ?
                (MessageViewFragment) mPagerAdapter.getFragmentAt(mPager.getCurrentItem()) : null;
    }

    /**
     * Get the previous message's messageview fragment.
     */
    public MessageViewFragment getPrevMessageViewFragment() {
        // Uses the index one below the current item, so on the first page getFragmentAt receives
        // -1 and the result depends on how the adapter handles that.
        return mPager != null && mPagerAdapter != null ?
                (MessageViewFragment) mPagerAdapter.getFragmentAt(mPager.getCurrentItem() - 1) : null;
    }

    /**
     * Get the next message's messageview fragment.
     */
    public MessageViewFragment getNextMessageViewFragment() {
        // Uses the index one above the current item; on the last page this is past the end and is
        // left to getFragmentAt.
        return mPager != null && mPagerAdapter != null ?
                (MessageViewFragment) mPagerAdapter.getFragmentAt(mPager.getCurrentItem() + 1) : null;
    }

    // Get messageview fragment using message id.
    public MessageViewFragment getMessageViewFragmentUsingMessageId(
            long messageId) {
        // Looks up by message id rather than by position, so it can return a page that is not the
        // current one.
        return mPager != null && mPagerAdapter != null ?
                (MessageViewFragment) mPagerAdapter.getFragmentMessageId(messageId) : null;
    }

    // Show details.
    public void onShowDetails(boolean bOpen) {
        // Like most methods below, this forwards to the current page only and does nothing when no
        // page is shown.
        MessageViewFragment f = getCurrentMessageViewFragment();
        if (f != null) {
            f.onShowDetails(bOpen);
        }
    }

    public void setBubbleLayout(int layout) {
        MessageViewFragment f = getCurrentMessageViewFragment();
        if (f != null) {
            f.setBubbleLayout(layout);
        }
    }

    public void setHasOptionsMenu(boolean hadOptionsMenu) {
        MessageViewFragment f = getCurrentMessageViewFragment();
        if (f != null) {
            f.setHasOptionsMenu(hadOptionsMenu);
        }
    }

    public void onMessageViewClosed() {
        MessageViewFragment f = getCurrentMessageViewFragment();
        if (f != null) {
            f.onMessageViewClosed();
        }
    }

    /**
     * Updates the current fragment's menu, then the split bar's reply, reply-all and forward
     * state, then its newer and older buttons, whose focusability follows their enabled state. In
     * single mode both navigation buttons end up disabled and unfocusable whatever the arguments;
     * for example newer=true and older=true still leaves both off.
     */
    public void setNavigationMenu(boolean newer, boolean older) {
        MessageViewFragment f = getCurrentMessageViewFragment();
        if (f != null) {
            f.setNavigationMenu(newer, older);
            setEnableBottomActionBarButton(f);
            if(mLinearLayoutSplitActionbar != null) {
                View newerButton = mLinearLayoutSplitActionbar.findViewById(R.id.newer_split);
                View olderButton = mLinearLayoutSplitActionbar.findViewById(R.id.older_split);
                if (mIsSingleMode) {
                    newerButton.setEnabled(false);
                    olderButton.setEnabled(false);

                    newerButton.setFocusable(false);
                    olderButton.setFocusable(false);
                } else {
                    newerButton.setEnabled(newer);
                    newerButton.setFocusable(newer);
                    olderButton.setEnabled(older);
                    olderButton.setFocusable(older);
                }
            }
        }
    }

    /**
     * Variant for a given fragment that need not be the current one. It sets enabled state only,
     * not focus, and touches the split bar only outside easy home mode; a NullPointerException
     * from a missing button is swallowed, and the fragment's own menu has already been updated by
     * then.
     */
    public void setNavigationMenu(MessageViewFragment f, boolean newer, boolean older) {
        if (f != null) {
            f.setNavigationMenu(newer, older);
            // Navigation buttons of the split action bar, outside easy mode
            if (mLinearLayoutSplitActionbar != null) {
                try {
                    if (!EmailFeature.isEasyHomeMode(mContext)) {
                        View newerButton = mLinearLayoutSplitActionbar.findViewById(R.id.newer_split);
                        View olderButton = mLinearLayoutSplitActionbar.findViewById(R.id.older_split);
                        if (mIsSingleMode) {
                            newerButton.setEnabled(false);
                            olderButton.setEnabled(false);
                        } else {
                            newerButton.setEnabled(newer);
                            olderButton.setEnabled(older);
                        }
                    }
                } catch (NullPointerException e) {
                }
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        MessageViewFragment f = getCurrentMessageViewFragment();
        if (f != null) {
            f.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] strings, int[] grantResults) {
        MessageViewFragment f = getCurrentMessageViewFragment();
        if (f != null) {
            f.onRequestPermissionsResult(requestCode, strings, grantResults);
        }
    }

    /**
     * The neighbours get the new size too, so pages already built beside the current one show it
     * when swiped in.
     */
    public void setViewFontSize(int size, float textSizeScale) {
        MessageViewFragment f = getCurrentMessageViewFragment();
        if (f != null) {
            f.setViewFontSize(size, textSizeScale);
        }

        f = getPrevMessageViewFragment();
        if (f != null) {
            f.setViewFontSize(size, textSizeScale);
        }

        f = getNextMessageViewFragment();
        if (f != null) {
            f.setViewFontSize(size, textSizeScale);
        }
    }

    public void setSendingProgressFlag(boolean bool) {
        MessageViewFragment f = getCurrentMessageViewFragment();
        if (f != null) {
            f.setSendingProgressFlag(bool);
        }
    }

    /**
     * Writes the flag straight into the current fragment's mFlagFavoriteUnChecked field instead of
     * calling a method on it.
     */
    public void setSelectionMode(boolean bool) {
        MessageViewFragment f = getCurrentMessageViewFragment();
        if (f != null) {
            f.mFlagFavoriteUnChecked = bool;
        }
    }

    public void changeFavoriteStatus(long messageId, boolean changeFavorite) {
        MessageViewFragment f = getCurrentMessageViewFragment();
        if (f != null) {
            // The favourite change runs between unregistering and re-registering the assistant
            // menu, in that order.
            f.unregisterAssistantMenu();
            f.changeFavoriteStatus(messageId, changeFavorite);
            f.registerAssistantMenu();
        }
    }

    public void stopLoading() {
        MessageViewFragment f = getCurrentMessageViewFragment();
        if (f != null) {
            f.stopLoading();
        }
    }

    public ViewPatternMatching getViewPatternMatching() {
        MessageViewFragment f = getCurrentMessageViewFragment();
        return f != null ? f.getViewPatternMatching() : null;
    }

    /**
     * Passes true as the third argument to the current page and both neighbours when width differs
     * from the last recorded width. mWidth is updated only after all three calls, so they all get
     * the same answer: with mWidth 0 and width 1080 each gets true, and a second call with 1080
     * gives false.
     */
    public void onLayoutChange(boolean isSplitMode, boolean isSplitPaneVisible , int width) {
        MessageViewFragment f = getCurrentMessageViewFragment();
        if (f != null) {
            f.onLayoutChange(isSplitMode, isSplitPaneVisible, (mWidth != width)?true:false);
        }
        f = getPrevMessageViewFragment();
        if (f != null) {
            f.onLayoutChange(isSplitMode, isSplitPaneVisible, (mWidth != width)?true:false);
        }
        f = getNextMessageViewFragment();
        if (f != null) {
            f.onLayoutChange(isSplitMode, isSplitPaneVisible, (mWidth != width)?true:false);
        }
        mWidth = width;
    }

    /**
     * Returns true only when the current page had an attachment layout open and this call closed
     * it; false otherwise, including when no page is shown.
     */
    public boolean closeAttachmentLayout() {
        MessageViewFragment f = getCurrentMessageViewFragment();
        if (f != null && f.isAttachmentLayout()) {
            f.closeAttachmentLayout();
            return true;
        } else {
            return false;
        }
    }

    public void updateStatusShowPicture() {
        MessageViewFragment f = getCurrentMessageViewFragment();
        if (f != null) {
            f.updateStatusShowPicture();
        }
    }

    public Dialog saveRecipientAsGroupDialog() {
        MessageViewFragment f = getCurrentMessageViewFragment();
        return f != null ? f.saveRecipientAsGroupDialog() : null;
    }

    /**
     * The fragment is told first, then the pager.
     */
    public void onFragmentOut() {
        MessageViewFragment f = getCurrentMessageViewFragment();
        if (f != null) {
            f.onFragmentOut();
        }
        if (mPager != null) {
            mPager.onFragmentOut();
        }
    }

    /**
     * The current page is told about the pane change now, and its neighbours wait for it: a
     * one-shot listener loads prev and next when the current page reports it finished, then
     * removes itself. The neighbours are the ones found at call time, even if the pager moves
     * before then. onFragmentIn runs afterwards whether or not a current page exists.
     */
    public void onAfterVisiblePanesChange() {
        MessageViewFragment f = getCurrentMessageViewFragment();
        final MessageViewFragment prev = getPrevMessageViewFragment();
        final MessageViewFragment next = getNextMessageViewFragment();

        if (f != null) {
            f.setPageFinishedListener(new MessageViewFragmentBase.PageFinishedListener() {
                @Override
                public void onPageFinishedListener() {
                    if (prev != null) {
                        prev.onLoadMessage();
                    }
                    if (next != null) {
                        next.onLoadMessage();
                    }
                    // Clearing the listener makes each registration fire only once.
                    f.setPageFinishedListener(null);
                }
            });
            f.onAfterVisiblePanesChange();
        }

        onFragmentIn();
    }

    /**
     * The fragment is told first, then the pager, the reverse of nothing; same order as
     * onFragmentOut.
     */
    public void onFragmentIn() {
        MessageViewFragment f = getCurrentMessageViewFragment();
        if (f != null) {
            f.onFragmentIn();
        }
        if (mPager != null) {
            mPager.onFragmentIn();
        }
    }

    /**
     * Records the split state for getIsSplitMode, then passes it to the current page and the
     * pager.
     */
    public void onSplitChanged(boolean isSplitView) {
        mIsSplitMode = isSplitView;
        MessageViewFragment f = getCurrentMessageViewFragment();
        if (f != null) {
            f.onSplitChanged(isSplitView);
        }
        if (mPager != null) {
            mPager.onSplitChanged(isSplitView);
        }
    }

    public boolean getIsSplitMode() {
        return mIsSplitMode;
    }

    /**
     * Only aborts a scroll in progress, and only when a current page exists; newConfig is not
     * read.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        MessageViewFragment f = getCurrentMessageViewFragment();
        if (f != null) {
            if(mPager != null) {
                mPager.abortScroll();
            }
        }
    }

    /**
     * The fragment is told first, then the pager.
     */
    public void onActionModeOpen(boolean isActionMode) {
        MessageViewFragment f = getCurrentMessageViewFragment();
        if (f != null) {
            f.onActionModeOpen(isActionMode);
        }
        if (mPager != null) {
            mPager.onActionModeOpen(isActionMode);
        }
    }

    /**
     * Refresh the neighbouring pages for autofit once the current page has finished loading.
     */
    public void onAutofitChange() {
        // Same deferral as onAfterVisiblePanesChange, but nothing is started on the current page
        // here: the neighbours get onAutofitChange only once it reports its page finished. Without
        // a current page the neighbours are not updated.
        MessageViewFragment f = getCurrentMessageViewFragment();
        final MessageViewFragment prev = getPrevMessageViewFragment();
        final MessageViewFragment next = getNextMessageViewFragment();
        if (f != null) {
            f.setPageFinishedListener(new MessageViewFragmentBase.PageFinishedListener() {
                @Override
                public void onPageFinishedListener() {
                    if (prev != null) {
                        prev.onAutofitChange();
                    }
                    if (next != null) {
                        next.onAutofitChange();
                    }
                    f.setPageFinishedListener(null);
                }
            });
        }
    }

    // creating SplitActionbar for Easy Mode
    private void createSplitActionBar(Activity activity) {
        // This local shadows the field of the same name; both hold the same activity, since the
        // constructor sets the field first.
        final Activity mActivity = activity;
         try{
             ViewStub viewStubActionBar = (ViewStub)mActivity.findViewById(R.id.viewstub_split_actionbor);
             if(viewStubActionBar != null){
                 viewStubActionBar.inflate();
                 // Looked up only after inflating, so the bar stays null when the stub is absent.
                 mLinearLayoutSplitActionbar = (LinearLayout) ((MessageListXL)activity).findViewById(R.id.messageview_fragment_splitactionbar_layout);
                 if (mLinearLayoutSplitActionbar != null) {
                     View replyButtonEasyMode = mLinearLayoutSplitActionbar.findViewById(R.id.reply_split_easymode);
                     View forwardButtonEasyMode = mLinearLayoutSplitActionbar.findViewById(R.id.forward_split_easymode);
                     replyButtonEasyMode.setOnClickListener(this);
                     forwardButtonEasyMode.setOnClickListener(this);
                     View replyButton = mLinearLayoutSplitActionbar.findViewById(R.id.reply_split);
                     View replyAllbutton = mLinearLayoutSplitActionbar.findViewById(R.id.reply_all_split);
                     View forwardButton = mLinearLayoutSplitActionbar.findViewById(R.id.forward_split);
                     View nextButton = mLinearLayoutSplitActionbar.findViewById(R.id.newer_split);
                     View preButton = mLinearLayoutSplitActionbar.findViewById(R.id.older_split);

                     LinearLayout replyLayout = (LinearLayout) mLinearLayoutSplitActionbar.findViewById(R.id.reply_split_layout);
                     LinearLayout replyAllLayout = (LinearLayout) mLinearLayoutSplitActionbar.findViewById(R.id.reply_all_split_layout);
                     LinearLayout forwardLayout = (LinearLayout) mLinearLayoutSplitActionbar.findViewById(R.id.forward_split_layout);
                     LinearLayout nextLayout = (LinearLayout) mLinearLayoutSplitActionbar.findViewById(R.id.newer_split_layout);
                     LinearLayout preLayout = (LinearLayout) mLinearLayoutSplitActionbar.findViewById(R.id.older_split_layout);

                     // Content descriptions go on the wrapping layouts, which are separate views
                     // from the buttons found above.
                     replyLayout.setContentDescription(mActivity.getString(R.string.reply_action));
                     replyAllLayout.setContentDescription(mActivity.getString(R.string.reply_all_action_tts));
                     forwardLayout.setContentDescription(mActivity.getString(R.string.forward_action));
                     nextLayout.setContentDescription(mActivity.getString(R.string.general_preference_auto_advance_newer));
                     preLayout.setContentDescription(mActivity.getString(R.string.general_preference_auto_advance_older));

                     replyButton.setOnClickListener(this);
                     replyButton.setOnLongClickListener(new View.OnLongClickListener() {
                         @Override
                         public boolean onLongClick(View view) {
                             // Shows the label as a toast near the button; returning true consumes
                             // the long press so no click follows it.
                             showToastForBottomActionbar(R.string.reply_action,0,view);
                             return true;
                         }
                     });
                     // The tooltip reads the button's own content description, not the one just
                     // set on its wrapping layout.
                     replyButton.setTooltipText(replyButton.getContentDescription()); // Samsung hover pop-up type 1: the description as tooltip

                     replyAllbutton.setOnClickListener(this);
                     replyAllbutton.setOnLongClickListener(new View.OnLongClickListener() {
                         @Override
                         public boolean onLongClick(View view) {
                             showToastForBottomActionbar(R.string.reply_all_action,0,view);
                             return true;
                         }
                     });
                     replyAllbutton.setTooltipText(replyAllbutton.getContentDescription()); // Samsung hover pop-up type 1: the description as tooltip

                     forwardButton.setOnClickListener(this);
                     forwardButton.setOnLongClickListener(new View.OnLongClickListener() {
                         @Override
                         public boolean onLongClick(View view) {
                             showToastForBottomActionbar(R.string.forward_action,0,view);
                             return true;
                         }
                     });
                     forwardButton.setTooltipText(forwardButton.getContentDescription()); // Samsung hover pop-up type 1: the description as tooltip

                     nextButton.setOnClickListener(this);
                     nextButton.setOnLongClickListener(new View.OnLongClickListener() {
                         @Override
                         public boolean onLongClick(View view) {
                             showToastForBottomActionbar(R.string.general_preference_auto_advance_newer,0,view);
                             return true;
                         }
                     });
                     nextButton.setTooltipText(nextButton.getContentDescription()); // Samsung hover pop-up type 1: the description as tooltip

                     preButton.setOnClickListener(this);
                     preButton.setOnLongClickListener(new View.OnLongClickListener() {
                         @Override
                         public boolean onLongClick(View view) {
                             showToastForBottomActionbar(R.string.general_preference_auto_advance_older,0,view);
                             return true;
                         }
                     });
                     preButton.setTooltipText(preButton.getContentDescription()); // Samsung hover pop-up type 1: the description as tooltip
                 }
             }
         } catch (NullPointerException npe ) {
             Email.logd2("MVP", "createSplitActionbar : NPE has occured");
             npe.printStackTrace();
         }
    }

    /**
     * Places a toast at the bottom-right so it lines up with the pressed button. The x offset is
     * the gap between the button's right edge and the screen's right edge: screen 1080, button at
     * x 800 with width 200 gives 80. The y offset is the gap from the button's top to the screen
     * bottom in multi-window mode, such as 1920 - 1800 = 120, and otherwise just the button's
     * height.
     */
    private void showToastForBottomActionbar(final int resID, final int duration, View item){
        int ScreenHeight = mContext.getResources().getDisplayMetrics().heightPixels;
        int ScreenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        int[] xy = {0,0};
        item.getLocationOnScreen(xy);
        final int marginOfX = ScreenWidth-xy[0]-item.getWidth();
        final int marginOfY = (isMultiWindows())?(ScreenHeight-xy[1]):item.getHeight();
        // Built and shown through runOnUiThread, with the custom transient layout replacing the
        // default toast view and its text set from the same resource.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mActivity != null){
                    Toast toast = Toast.makeText(mActivity, resID, duration);
                    toast.setGravity(Gravity.BOTTOM|Gravity.RIGHT, marginOfX, marginOfY);
                    LayoutInflater inflater = (LayoutInflater) mActivity
                            .getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
                    View v = inflater.inflate(R.layout.tw_transient_notification, null);
                    toast.setView(v);
                    TextView myToastText = (TextView) v.findViewById(R.id.msg_toast);
                    myToastText.setText(resID);
                    toast.show();
                }
            }
        });
    }
    /**
     * True only when the system property reads exactly "1"; any other value gives false.
     */
    public boolean isMultiWindows(){
        String multi = SystemProperties.get("sys.multiwindow.running");
        return "1".equals(multi);
    }

    /**
     * Receives clicks from every split-bar button and hands them to the current page; with no page
     * shown the click is dropped.
     */
    @Override
    public void onClick(View view) {
        MessageViewFragment f = getCurrentMessageViewFragment();
        if (f != null) {
            f.onClick(view);
        }
    }

    /**
     * Returns false when no page is shown, so the long press is left unconsumed.
     */
    @Override
    public boolean onLongClick(View v) {
        MessageViewFragment f = getCurrentMessageViewFragment();
        return f != null ? f.onLongClick(v) : false;
    }

    /**
     * Acts only when a split bar exists, a page is current and a menu is given. The bar is shown
     * in portrait, hidden in landscape, and hidden whenever the page shows an attachment layout. A
     * missing menu item throws a NullPointerException that is swallowed, leaving the items after
     * it unchanged. The result is false in every case.
     */
    public boolean onPrepareOptionsMenu(Menu menu, boolean isSplitMode) {
        MessageViewFragment f = getCurrentMessageViewFragment();
        if (mLinearLayoutSplitActionbar != null) {
            if (f != null && menu != null) {
                int Orientation = mContext.getResources().getConfiguration().orientation;
                // if the orientation is portrait mode, show the extra bottom action
                if (Orientation == Configuration.ORIENTATION_PORTRAIT) {
                    mLinearLayoutSplitActionbar.setVisibility(View.VISIBLE);
                } else {
                    // if the orientation is landscape mode, hide the extra bottom actionbar
                    mLinearLayoutSplitActionbar.setVisibility(View.GONE);
                }

                if (!f.isAttachmentLayout()) {
                    try {
                        // With autofit the font-size item is hidden; without it, shown.
                        if (EmailFeature.IsUseAutofit()) {
                            //if autofit is supported, font size is not changed.
                            menu.findItem(R.id.change_font_size).setVisible(false);
                        } else {
                            menu.findItem(R.id.change_font_size).setVisible(true);
                        }
                        menu.findItem(R.id.account_settings).setVisible(true);
                        menu.findItem(R.id.help_menu).setVisible(f.enableHelpMenu());
                        menu.findItem(R.id.edit_scheduled_mail).setVisible(true);
                    } catch (NullPointerException npe) {}
                } else {
                    try {
                        // In an attachment layout only split landscape keeps font size, settings
                        // and help visible, leaving edit_scheduled_mail as it was; every other
                        // case hides all four items.
                        if (isSplitMode && Orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            menu.findItem(R.id.change_font_size).setVisible(true);
                            menu.findItem(R.id.account_settings).setVisible(true);
                            menu.findItem(R.id.help_menu).setVisible(f.enableHelpMenu());
                        } else {
                            menu.findItem(R.id.change_font_size).setVisible(false);
                            menu.findItem(R.id.account_settings).setVisible(false);
                            menu.findItem(R.id.help_menu).setVisible(false);
                            menu.findItem(R.id.edit_scheduled_mail).setVisible(false);
                        }
                        // Runs in both attachment cases, overriding the portrait show above.
                        mLinearLayoutSplitActionbar.setVisibility(View.GONE);
                    } catch (NullPointerException npe) {}
                }
            }
        }
        return false;
    }

    /**
     * Mirrors the fragment's reply and forward availability onto the split bar. In easy home mode,
     * reply is enabled when either reply or reply-popup is allowed, the popup icon wins when popup
     * is allowed, and a disabled reply or forward keeps its icon but gets the dim text colour.
     * Other modes enable reply, reply-all from the popup flag, and forward separately, with
     * reply-all also losing focus when disabled. A missing view silently stops the rest.
     */
    public void setEnableBottomActionBarButton(MessageViewFragment f) {
        if (f != null && mLinearLayoutSplitActionbar != null) {
            try {
                if (EmailFeature.isEasyHomeMode(mContext)) {
                    View replyButtonEasyMode = mLinearLayoutSplitActionbar.findViewById(R.id.reply_split_easymode);
                    View forwardButtonEasyMode = mLinearLayoutSplitActionbar.findViewById(R.id.forward_split_easymode);
                    ImageView replyIconEasyMode = (ImageView) mLinearLayoutSplitActionbar.findViewById(R.id.reply_split_icon_easymode);
                    View forwardIconEasyMode = mLinearLayoutSplitActionbar.findViewById(R.id.forward_split_icon_easymode);
                    TextView replyTextEasyMode = (TextView) mLinearLayoutSplitActionbar.findViewById(R.id.reply_split_text_easymode);
                    TextView forwardTextEasyMode = (TextView) mLinearLayoutSplitActionbar.findViewById(R.id.forward_split_text_easymode);

                    replyButtonEasyMode.setEnabled(f.enableReplyItem() || f.enableReplyPopupItem());
                    forwardButtonEasyMode.setEnabled(f.enableForwardItem());
                    replyIconEasyMode.setEnabled(f.enableReplyItem() || f.enableReplyPopupItem());
                    forwardIconEasyMode.setEnabled(f.enableForwardItem());

                    if (f.enableReplyPopupItem()) {
                        replyIconEasyMode.setImageResource(R.drawable.actionbar_easymode_icon_reply_popup_selector_white);
                        replyTextEasyMode.setTextColor(mContext.getResources().getColor(R.color.text_white_selector));
                    } else {
                        if (f.enableReplyItem()) {
                            replyIconEasyMode.setImageResource(R.drawable.actionbar_easymode_icon_reply_selector_white);
                            replyTextEasyMode.setTextColor(mContext.getResources().getColor(R.color.text_white_selector));
                        } else {
                            replyTextEasyMode.setTextColor(mContext.getResources().getColor(R.color.text_dim_color));
                        }
                    }

                    if (f.enableForwardItem()) {
                        forwardTextEasyMode.setTextColor(mContext.getResources().getColor(R.color.text_white_selector));
                    } else {
                        forwardTextEasyMode.setTextColor(mContext.getResources().getColor(R.color.text_dim_color));
                    }
                } else {
                    View replyButton = mLinearLayoutSplitActionbar.findViewById(R.id.reply_split);
                    View replyAllbutton = mLinearLayoutSplitActionbar.findViewById(R.id.reply_all_split);
                    View forwardButton = mLinearLayoutSplitActionbar.findViewById(R.id.forward_split);

                    replyButton.setEnabled(f.enableReplyItem());
                    replyAllbutton.setEnabled(f.enableReplyPopupItem());
                    replyAllbutton.setFocusable(f.enableReplyPopupItem());
                    forwardButton.setEnabled(f.enableForwardItem());
                }
            } catch (NullPointerException npe) { }
        }
    }

    /**
     * Refreshes the activity controller's cursor from the watcher right away, then posts the
     * cursor update and adapter notification to a Handler on the calling thread's Looper, so they
     * run on a later pass of that loop. If hide ran in between, mPagerAdapter is null and only the
     * cursor is updated.
     */
    public void refreshData(FolderWatcher folderwatcher) {
        if (mActivityController != null && folderwatcher != null) {
            mActivityController.refreshCursor(folderwatcher);
        }
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Holding the imitation cursor's lock makes updateCursor and notifyDataSetChanged
                // one step relative to other code that locks the same cursor, so the adapter is
                // notified about the cursor it was just given.
                synchronized (mActivityController.getMessageViewPagerImitationCursor()) {
                    if (mActivityController != null) {
                        mActivityController.updateCursor();
                    }
                    if (mPagerAdapter != null) {
                        mPagerAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Restores the deleted view of the given message in the current fragment.
     */
    public void restoreDeletedView(long messageId, boolean update) {
        // Both lookups return the same fragment, since nothing between them moves the pager or
        // changes the adapter.
        if(getCurrentMessageViewFragment() != null){
            getCurrentMessageViewFragment().restoreDeleteId(messageId, update);
        }
    }

    /**
     * Only the neighbours are updated; the current page is left alone.
     */
    public void onShowImageUpdate() {
        MessageViewFragment prev = getPrevMessageViewFragment();
        MessageViewFragment next = getNextMessageViewFragment();
        if (prev != null) {
            prev.onShowPicturesInHtml();
        }
        if (next != null) {
            next.onShowPicturesInHtml();
        }
    }

    /**
     * Applied to the current, previous and next pages in that order, so all three built pages
     * share the pressed state.
     */
    public void pressSplitBar() {
        final MessageViewFragment f = getCurrentMessageViewFragment();
        final MessageViewFragment prev = getPrevMessageViewFragment();
        final MessageViewFragment next = getNextMessageViewFragment();
        if (f != null) {
            f.pressSplitBar();
        }

        if (prev != null) {
            prev.pressSplitBar();
        }

        if (next != null) {
            next.pressSplitBar();
        }

    }

    /**
     * Mirrors pressSplitBar, releasing the current, previous and next pages in that order.
     */
    public void releaseSplitBar () {
        final MessageViewFragment f = getCurrentMessageViewFragment();
        final MessageViewFragment prev = getPrevMessageViewFragment();
        final MessageViewFragment next = getNextMessageViewFragment();

        if (f != null) {
            f.releaseSplitBar();
        }

        if (prev != null) {
            prev.releaseSplitBar();
        }

        if (next != null) {
            next.releaseSplitBar();
        }
    }
}
