/*
 * Drives a bottom action bar for a multi-selection of conversations in an aggregation list.
 * Checked conversations are kept twice, in a ConversationCheckedSet keyed by id and in a plain set
 * of ids, and every add or remove touches both. updateMenuState reads the set to relabel the star
 * and read items and store an intent of flags on them. A tapped item reaches
 * dispatchNavigationAction either directly or through the delete dialog. That method applies the
 * change to the list fragment and posts a message to the controller's thread handler. initialize
 * must run before any item is tapped.
 */
package com.android.email.browse;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.android.email.R;
import com.android.email.oplusui.widget.AdaptiveNavigationView;
import com.android.email.providers.Account;
import com.android.email.providers.Conversation;
import com.android.email.providers.Folder;
import com.android.email.ui.AggregationController;
import com.android.email.ui.AggregationListFragment;
import com.android.email.ui.ConversationCheckedSet;
import com.android.email.utils.ClickEventUtils;
import com.android.email.utils.Converter;
import com.android.email.utils.IntentExtends;
import com.android.email.utils.TypeCastingHelper;
import com.android.email.utils.helper.EmailDialogDeleteHelper;
import com.garberex.appcompat.contextutil.COUIContextUtil;
import com.garberex.appcompat.material.bottomnavigation.BottomNavigationView;

import java.util.HashSet;
import java.util.Iterator;

public class SelectedConversationsNavigationView extends AdaptiveNavigationView implements BottomNavigationView.OnNavigationItemSelectedListener {
    private Account account;
    private AggregationController aggregationController;
    private final ConversationCheckedSet checkedConversations = new ConversationCheckedSet();
    private final HashSet<Long> checkedConversationIds = new HashSet<>();
    private AlertDialog deleteDialog;
    private Folder folder;

    /**
     * The dialog and button arguments are ignored; the call only forwards the menu id and intent
     * captured when the dialog was built.
     */
    private void onDeleteDialogClicked(Intent intent, int menuId, DialogInterface dialog, int which) {
        dispatchNavigationAction(intent, menuId);
    }

    public SelectedConversationsNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The count comes from the id set. isSystemFolder is false when no folder is set, and the
     * all-selected flag is false when the controller has no list fragment. The dialog is kept in
     * deleteDialog so a configuration change can dismiss it.
     */
    private void showDeleteDialog(final int menuId, final Intent intent) {
        int checkedCount = this.checkedConversationIds.size();
        boolean isSystemFolder = this.folder != null && this.folder.isSystemFolder();
        AggregationListFragment aggregationListFragment = this.aggregationController.getListFragment();
        this.deleteDialog = EmailDialogDeleteHelper.INSTANCE.createDeleteEmailDialog(getContext(), isSystemFolder, aggregationListFragment != null ? aggregationListFragment.isAllSelected() : false, checkedCount, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                SelectedConversationsNavigationView.this.onDeleteDialogClicked(intent, menuId, dialogInterface, which);
            }
        });
    }

    /**
     * Adds to both collections but does not refresh the menu, so callers must call refreshMenu
     * afterwards. A repeated id leaves the id set unchanged.
     */
    public void checkConversation(Conversation conversation) {
        this.checkedConversations.put(conversation.id, conversation);
        this.checkedConversationIds.add(Long.valueOf(conversation.id));
    }

    /**
     * Clears both collections together so they stay in step; the menu is not refreshed here.
     */
    public void clearChecked() {
        this.checkedConversations.clear();
        this.checkedConversationIds.clear();
    }

    @SuppressLint({"getLastPathSegmentRisk"})
    public void dispatchNavigationAction(Intent intent, int menuId) {
        AggregationListFragment aggregationListFragment = this.aggregationController.getListFragment();
        if (aggregationListFragment == null) {
            return;
        }
        // The clone gives the handler thread a snapshot that later toggles cannot change. The
        // fragment calls below still receive the live set.
        HashSet<Long> data = (HashSet) TypeCastingHelper.castOrNull(this.checkedConversationIds.clone());
        // The message uses code 6 and targets the controller's thread handler; the bundle is
        // attached just before sending.
        Message msg = Message.obtain(this.aggregationController.getThreadHandler(), 6);
        msg.obj = data;
        Bundle bundle = new Bundle();
        bundle.putString("conversationId", Converter.toStringValue(Long.valueOf(this.aggregationController.getConversationId())));
        bundle.putInt("folderType", this.folder.type);
        bundle.putString("accountId", Converter.toStringValue(Long.valueOf(this.account.getId())));
        bundle.putString("folderId", this.folder.folderUri.uri.getLastPathSegment());
        bundle.putInt("limit", 0);
        bundle.putInt("navId", menuId);
        if (menuId == R.id.navigation_star) {
            // A missing extra counts as true. For example, when every checked conversation is
            // starred, allStarred is true and the fragment gets false, meaning unstar. If one is
            // unstarred, it gets true.
            boolean allStarred = IntentExtends.readBooleanExtra(intent, "allStarred", true);
            bundle.putBoolean("allMark", allStarred);
            aggregationListFragment.applyNavigationAction(menuId, this.checkedConversationIds, !allStarred);
        } else if (menuId == R.id.navigation_read) {
            boolean allRead = IntentExtends.readBooleanExtra(intent, "allRead", true);
            bundle.putBoolean("allMark", allRead);
            aggregationListFragment.applyNavigationAction(menuId, this.checkedConversationIds, !allRead);
        } else if (menuId == R.id.navigation_delete) {
            // Delete always passes false. The move action gets no fragment call at all and is only
            // posted as a message.
            aggregationListFragment.applyNavigationAction(menuId, this.checkedConversationIds, false);
        }
        msg.setData(bundle);
        msg.sendToTarget();
    }

    /**
     * conversationId is not stored. Registering this view as the listener routes taps into
     * onNavigationItemSelected.
     */
    public void initialize(long conversationId, Account account, AggregationController aggregationController, Folder folder) {
        this.account = account;
        this.aggregationController = aggregationController;
        this.folder = folder;
        setOnNavigationItemSelectedListener(this);
    }

    /**
     * Flips membership in both collections, then refreshes the menu so the icons and titles match
     * the new selection.
     */
    public void toggleConversation(Conversation conversation) {
        long id = conversation.id;
        if (this.checkedConversations.containsId(id)) {
            this.checkedConversations.removeById(id);
            this.checkedConversationIds.remove(Long.valueOf(conversation.id));
        } else {
            this.checkedConversations.put(id, conversation);
            this.checkedConversationIds.add(Long.valueOf(conversation.id));
        }
        refreshMenu();
    }

    public void refreshMenu() {
        updateMenuState(false);
    }

    /**
     * The scan starts with both flags true and clears one on the first unread or unstarred
     * conversation. With no selection both stay true, so the items show remove-star and
     * mark-unread while disabled. For example, two read conversations with one starred give
     * allUnread true and allStared false: the item offers mark unread and add star.
     */
    public void updateMenuState(boolean forceToBasic) {
        boolean allUnread = true;
        boolean allStared = true;
        Iterator<Conversation> it = this.checkedConversations.getConversations().iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            Conversation conversation = it.next();
            if (!conversation.read) {
                allUnread = false;
            }
            if (!conversation.starred) {
                allStared = false;
            }
            // Once both flags are cleared, the remaining conversations cannot change the result
            if (!allUnread && !allStared) {
                break;
            }
        }
        Menu menu = getMenu();
        // This intent is read back from item.getIntent() in onNavigationItemSelected; "allRead"
        // holds the all-read flag.
        Intent intent = new Intent();
        intent.putExtra("allRead", allUnread);
        intent.putExtra("allStarred", allStared);
        MenuItem starItem = menu.findItem(R.id.navigation_star);
        starItem.setIntent(intent);
        // The tint is reset on the current icon before a new icon resource replaces it.
        starItem.getIcon().setTintList(null);
        starItem.setIcon(allStared ? R.drawable.conversation_list_navigation_tool_icon_star_selector : R.drawable.conversation_list_navigation_tool_icon_star_outline_selector);
        starItem.setTitle(allStared ? R.string.remove_star : R.string.navigation_menu_add_star);
        MenuItem unreadToolbar = menu.findItem(R.id.navigation_read);
        unreadToolbar.setIntent(intent);
        unreadToolbar.getIcon().setTintList(null);
        unreadToolbar.setIcon(allUnread ? R.drawable.conversation_list_navigation_tool_icon_unread_selector : R.drawable.conversation_list_navigation_tool_icon_read_selector);
        unreadToolbar.setTitle(allUnread ? R.string.mark_unread : R.string.mark_read);
        // Items are enabled only while at least one conversation is checked.
        boolean isEnabled = !this.checkedConversations.isEmpty();
        int l = menu.size();
        for (int i = 0; i < l; i++) {
            menu.setGroupEnabled(i, isEnabled);
            // Tint is cleared when items are enabled or forceToBasic is set. Otherwise each icon
            // is tinted with the theme's disabled neutral colour, so forceToBasic keeps the normal
            // colours on an empty selection.
            if (isEnabled || forceToBasic) {
                menu.getItem(i).getIcon().setTintList(null);
            } else {
                menu.getItem(i).getIcon().setTint(COUIContextUtil.getAttrColor(getContext(), com.oplus.sauaar.R.attr.couiColorDisabledNeutral));
            }
        }
    }

    /**
     * Dismissing here drops the dialog together with the menu id and intent its listener captured.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Dialog dialog = this.deleteDialog;
        if (dialog != null && dialog.isShowing()) {
            this.deleteDialog.dismiss();
        }
    }

    /**
     * Rapid repeat taps are dropped. Returning false in every path tells BottomNavigationView not
     * to mark the tapped item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        if (ClickEventUtils.isRapidClick()) {
            return false;
        }
        int itemId = item.getItemId();
        Intent intent = item.getIntent();
        switch (itemId) {
            // Delete waits for the confirmation dialog. Move, read and star dispatch immediately,
            // using the flags stored on the item's intent by updateMenuState.
            case R.id.navigation_delete:
                showDeleteDialog(itemId, intent);
                break;
            case R.id.navigation_move:
            case R.id.navigation_read:
            case R.id.navigation_star:
                dispatchNavigationAction(intent, itemId);
                break;
            default:
                break;
        }
        return false;
    }
}
