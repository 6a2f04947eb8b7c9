/*
 * Shows one mailbox's message list in its own screen, or an attachment list when the mailbox id is
 * -7. The screen is opened through start2 with a Bundle of account and mailbox extras. onCreate
 * reads those extras, sets the action-bar title and adds the list fragment. It registers itself as
 * the message list's callback, so onMessageOpened can send a tapped message to the composer or to
 * the message pager. A layout listener on the app-bar container passes the container's bottom edge
 * to the fragment. Public helpers let callers swap a custom view into that container and switch
 * the fragment between its loading and content views.
 */
package com.android.email.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.email.EmailUseful;
import com.android.email.FolderProperties;
import com.android.email.IAppBarLayout;
import com.android.email.MessageListContext;
import com.android.email.R;

import flyme.support.v7.app.ActionBar;

import java.util.Set;

public class SecondEmailActivity extends EmailUseful.ParentNormalActivity implements MessageListFragment.Callback{
    private long accountId;
    private Handler handler;
    private ViewGroup appBarContainer;
    private Fragment currentFragment;

    /**
     * Copies every extra from the given Bundle, when there is one, and starts the screen with
     * FLAG_ACTIVITY_NEW_TASK. onCreate reads account_id, mailbox_id, mailbox_type and mailbox_name
     * from these extras.
     */
    public static void start2(Activity activity, Bundle extras){
        Intent intent = new Intent(activity, SecondEmailActivity.class);
        if(extras != null) {
            intent.putExtras(extras);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    @Override
    public void onMailboxSelected(long accountId, long mailboxId, boolean manual) {

    }

    @Override
    public void onSelectionStarted() {

    }

    @Override
    public void onSelectionFinished() {

    }

    @Override
    public void onLoadStateChanged(boolean isLoading) {

    }

    @Override
    public void onScrollChanged(int newState) {

    }

    @Override
    public void onMessagesRemoving(Set<Long> messageIds) {

    }

    @Override
    public void onMessagesDeleted(long[] messageIds) {

    }

    @Override
    public void onMessageOpened(long messageId, long messageMailboxId, long mailboxId, int type, long[] messageIds) {
        // These message types are opened in the composer.
        if (type == 1 || type == 3){
            MessageCompose.startEditDraft(SecondEmailActivity.this,  messageId);
            return;
        }
        // An id of -1 names no message to open, so the tap is only logged.
        if (messageId == -1) {
            Log.i("SecondEmailActivity", "do nothing messageId = " + messageId + ", type = " + type);
            return;
        }
        // accountId here is the field read from the launch extras, not a parameter, and messageIds
        // is passed to the pager unchanged.
        MessageViewPager.actionOpen(SecondEmailActivity.this, MessageListContext.forMailbox(accountId, mailboxId), messageId, messageIds);
    }

    @Override
    public void onRefreshing(boolean isRefreshing) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requests the split action bar on narrow screens before the activity and its content view
        // are set up.
        setUiOptions(ActivityInfo.UIOPTION_SPLIT_ACTION_BAR_WHEN_NARROW);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.second_activity_main);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        // getExtras() is dereferenced without a check, so the screen must be started with extras.
        // Each missing id reads as -1.
        long mailboxId = getIntent().getExtras().getLong("mailbox_id", -1);
        int mailboxType = getIntent().getExtras().getInt("mailbox_type", -1);
        String mailboxName = getIntent().getExtras().getString("mailbox_name");
        accountId = getIntent().getExtras().getLong("account_id", -1);
        if(mailboxId == -1 || accountId == -1){
            finish();
        }
        // -7 selects the attachment title here and AttachmentListFragment below. Any other mailbox
        // gets its title from FolderProperties, which is given the type, the id and the name from
        // the extras.
        String title = mailboxId == -7L ? getString(R.string.manage_attachments_fragment_title) : FolderProperties.getInstance(this).getDisplayNameOrDefault(mailboxType, mailboxId, mailboxName);
        actionBar.setTitle(title);
        handler = new Handler();
        appBarContainer = findViewById(R.id.view_container);
        // On a fresh start the fragment is built and added. After recreation the fragment manager
        // has already restored it, so it is only looked up by container id.
        if (savedInstanceState == null) {
            showLoading(true);
            MessageListContext messageListContext = MessageListContext.forMailbox(accountId, mailboxId);
            currentFragment = mailboxId == -7L ? AttachmentListFragment.newInstance(messageListContext.getAccountId()) : MessageListFragment.newInstance(messageListContext);
            // Only the message list reports back to this activity; the attachment list gets no
            // callback.
            if (currentFragment instanceof MessageListFragment) {
                ((MessageListFragment)currentFragment).setCallback(this);
            }
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.fragment_container, currentFragment);
            ft.commit();
        }else {
            currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        }
        // Each layout change of the app-bar container, for example when addViewToAppbarLayout
        // swaps its child, posts an update 50 ms later that gives the fragment the container's
        // bottom edge as its vertical offset. The cast requires both fragment types to implement
        // IAppBarLayout.
        appBarContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @RequiresApi(api = Build.VERSION_CODES.R)
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
               if((currentFragment instanceof MessageListFragment) || (currentFragment instanceof AttachmentListFragment)){
                   handler.postDelayed(new Runnable() {
                       @Override
                       public void run() {
                           ((IAppBarLayout)currentFragment).setVerticalOffset(appBarContainer.getBottom());
                       }
                   }, 50L);
               }
            }
        });
    }

    /**
     * With show true, hides every empty-state view it finds and the list, and shows the loading
     * view. With show false, shows the list and hides the loading view but leaves the empty-state
     * views as they are. Views absent from the fragment's layout are skipped, and a fragment with
     * no root view only produces a log line.
     */
    public void showLoading(boolean show) {
        View rootView = null;
        if (currentFragment  instanceof MessageListFragment) {
             rootView = ((MessageListFragment) currentFragment).getRootView();
        }

        if (currentFragment  instanceof  AttachmentListFragment) {
            rootView = ((AttachmentListFragment) currentFragment).getRootView();
        }

        if(rootView == null){
            Log.i("Email", "showLoading failed!");
            return;
        }
        View loadingView = rootView.findViewById(R.id.loading);
        View vipEmptyView = rootView.findViewById(R.id.vip_empty_layout);
        View emptyView = rootView.findViewById(R.id.list_empty);
        rootView.findViewById(R.id.error_empty);
        View contentView = rootView.findViewById(R.id.recyclerview);
        View attachmentEmptyTipView = rootView.findViewById(R.id.attachment_empty_tip);
        View attachmentSearchEmptyTipView = rootView.findViewById(R.id.attachment_search_empty_tip);
        if (vipEmptyView != null && show) {
            vipEmptyView.setVisibility(View.GONE);
        }
        if (attachmentEmptyTipView != null && show) {
            attachmentEmptyTipView.setVisibility(View.GONE);
        }
        if(attachmentSearchEmptyTipView != null && show){
            attachmentSearchEmptyTipView.setVisibility(View.GONE);
        }

        if (emptyView != null && show) {
            emptyView.setVisibility(View.GONE);
        }

        if (contentView != null) {
            contentView.setVisibility(show ? View.GONE : View.VISIBLE);
        }

        if (loadingView != null) {
            loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Detaches the current custom view but keeps the appBarView reference, so a later
     * addViewToAppbarLayout still tries to remove it first.
     */
    public void removeAppBarView(){
        if (appBarContainer != null && appBarView != null) {
            appBarContainer.removeView(appBarView);
        }
    }

    private View appBarView;
    /**
     * Replaces any earlier custom view with the new one. The reference is stored even when the
     * container was not found, but in that case the view is never attached.
     */
    public void addViewToAppbarLayout(View view){
        if(appBarContainer != null) {
            if (appBarView != null) {
                appBarContainer.removeView(appBarView);
            }
            appBarContainer.addView(view);
        }
        appBarView = view;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passes the account id read in onCreate, which is -1 if the extra was absent.
        UiUtilities.onActivityDestroyed(this, accountId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up arrow acts like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
