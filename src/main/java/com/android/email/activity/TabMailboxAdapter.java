/*
 * Supplies a horizontal strip of mailbox tabs, each with a name, an unread badge and an activated
 * state that marks the selected mailbox. Lists arrive in two ways. setMailboxes installs a list
 * and a selection directly, while setPendingMailboxes stages a list that setUnreadData later fills
 * with unread counts and publishes. Tapping a different tab records it as selected and reports it
 * to MailboxController. After each refresh, scrollToSelected uses the shared Handler to
 * smooth-scroll to the selected tab, so setRecyclerView must be called before that scroll runs.
 */
package com.android.email.activity;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.email.R;

import flyme.support.v7.widget.MzRecyclerView;

import java.util.LinkedList;
import java.util.List;

public class TabMailboxAdapter extends MzRecyclerView.Adapter<TabMailboxAdapter.ViewHolder>{
    private List<AccountSelectionManager.MailBoxEntity> mailboxes;
    /**
     * Id of the selected tab, or null when none is chosen. When it is null, bind falls back to a
     * rule based on mailbox type and id.
     */
    private Long selectedMailboxId;
    private MzRecyclerView recyclerView;
    /**
     * Position last scrolled to; it changes only when the delayed scroll actually runs.
     */
    private int selectedPosition;
    private String logTag = "TabMailboxAdapter";
    private boolean suspended;
    private List<AccountSelectionManager.MailBoxEntity> pendingMailboxes;
    private boolean clickEnabled = true;
    private final Context context;
    private Handler handler;

    public TabMailboxAdapter(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * Finds the index of the selected id, using 0 when the id is not in the list, and skips the
     * scroll if that index is already the stored position. Example: with ids 10, 20, 30 and 30
     * selected, the position is 2. If selectedPosition is already 2 nothing is posted; otherwise
     * the scroll runs 80 ms later.
     */
    private void scrollToSelected() {
        if(selectedMailboxId == null){
            return;
        }
        int position = 0;
        for (int i =0; i< mailboxes.size(); i++) {
            AccountSelectionManager.MailBoxEntity mailBoxEntity = mailboxes.get(i);
            if (mailBoxEntity.id == selectedMailboxId){
                position = i;
                break;
            }
        }
        if(position == selectedPosition){
            return;
        }
        int finalPosition = position;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                selectedPosition = finalPosition;
                recyclerView.smoothScrollToPosition(finalPosition);
            }
        }, 80);
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView titleView;
        TextView unreadView;
        AccountSelectionManager.MailBoxEntity mailbox;
        View rootView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(R.id.tv_tab_title);
            this.unreadView = itemView.findViewById(R.id.tab_mailbox_unread);
            this.rootView = itemView;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are dropped while clicks are disabled. A tap on the tab that is already
                    // selected does nothing. A new selection is not redrawn here; it shows on the
                    // next bind.
                    if(!clickEnabled){
                        return;
                    }
                    Log.d(logTag, "selectedMailboxId: " + selectedMailboxId);
                    if (mailbox != null) {
                        if (selectedMailboxId == null || selectedMailboxId != mailbox.id) {
                            selectedMailboxId = mailbox.id;
                            MailboxController.INSTANCE.onMailboxSelected(mailbox.accountId, mailbox.id, false);
                        }
                    }
                }
            });
        }

        public void bind(int position){
            mailbox = mailboxes.get(position);
            titleView.setText(mailbox.mailboxName);
            if(mailbox.unreadCount != 0) {
                unreadView.setVisibility(View.VISIBLE);
                // Counts above 999 are capped, so 1200 shows as 999+. A zero count hides the
                // badge.
                unreadView.setText(mailbox.unreadCount > 999 ? "999+" :  String.valueOf(mailbox.unreadCount));
            }else {
                unreadView.setVisibility(View.GONE);
            }
            if(selectedMailboxId != null) {
                if (selectedMailboxId == mailbox.id) {
                    rootView.setActivated(true);
                } else {
                    rootView.setActivated(false);
                }
            }else {
                // With no selection, any tab of type 0 or with id -2 is shown as activated, so
                // more than one tab can be activated at once.
                if (mailbox.type == 0 || mailbox.id == -2L) {
                    rootView.setActivated(true);
                }else {
                    rootView.setActivated(false);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        if(mailboxes != null){
            return mailboxes.size();
        }
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    public void setSuspended(boolean suspend){
        // Only the change from suspended to resumed triggers a full refresh.
        if(suspended && !suspend){
            notifyDataSetChanged();
        }
        suspended = suspend;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflaterView = LayoutInflater.from(context).inflate(R.layout.top_tab_item_view, null);
        return new ViewHolder(inflaterView);
    }

    public void setClickEnabled(boolean enabled){
        clickEnabled = enabled;
    }

    public void setUnreadData(AccountSelectionSlideView.UnreadData data){
        // Requires setPendingMailboxes to have been called first. Counts are written into the
        // staged entries in place, and then that same list replaces the shown one.
        for (AccountSelectionManager.MailBoxEntity pendingMailbox : pendingMailboxes) {
            AccountSelectionManager.applyUnreadCount(pendingMailbox, data);
        }
            mailboxes = pendingMailboxes;
            Log.d(logTag, "setMailboxUnread size = " + mailboxes.size());
            notifyDataSetChanged();
        scrollToSelected();
    }

    public void setPendingMailboxes(List<AccountSelectionManager.MailBoxEntity> mailboxList) {
        pendingMailboxes = mailboxList;
    }

    public void setRecyclerView(MzRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Over-scroll is turned on only when the strip can scroll left or right, so a
                // strip that fits its width does not stretch.
                TabMailboxAdapter.this.recyclerView.setOverScrollEnable(TabMailboxAdapter.this.recyclerView.canScrollHorizontally(1) || TabMailboxAdapter.this.recyclerView.canScrollHorizontally(-1));
            }
        });
    }

    public void setMailboxes(LinkedList<AccountSelectionManager.MailBoxEntity> list, long mailboxId) {
        // The selection is updated even when list is null; in that case the previous list stays.
        // If there is no list at all, nothing is refreshed.
        this.selectedMailboxId = mailboxId;
        if (list != null){
            this.mailboxes = list;
        }
        if(this.mailboxes == null){
            return;
        }
        notifyDataSetChanged();
        scrollToSelected();
    }
}
