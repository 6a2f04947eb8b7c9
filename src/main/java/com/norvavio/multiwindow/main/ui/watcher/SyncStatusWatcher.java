/*
 * Keeps a conversation list binding in step with the current folder from the shared
 * ApplicationViewModel. watch stores the binding and observes the folder for the view lifecycle.
 * Each change may submit a refresh for a newly selected folder, then finishes the header refresh
 * and repaints the load-more footer once syncing stops, and raises or cancels a toast bar based on
 * the folder's last sync result. setMailOperation must be called before folder changes arrive for
 * refreshes to be submitted, and unwatch drops the operation after the base release.
 */
package com.norvavio.multiwindow.main.ui.watcher;

import com.android.email.databinding.ConversationListBinding;
import com.velberia.email.retrofit.NetworkUtils;
import com.velberia.email.statistics.KsoStatProxy;
import com.velberia.email.statistics.event.PageViewEvent;
import com.velberia.mail.mutiadapter.MutiAdapter;
import com.android.email.providers.Account;
import com.android.email.providers.Folder;
import com.velberia.mail.ui.recycler.item.LoadMoreItem;
import com.velberia.mailstat.EventId;
import com.norvavio.multiwindow.main.action.RefreshAction;
import com.norvavio.multiwindow.main.operation.MailOperation;
import com.norvavio.multiwindow.main.ui.list.LifecycleStoreOwner;
import com.norvavio.multiwindow.main.ui.toast.ToastDataSource;
import com.norvavio.multiwindow.main.ui.toast.ToastHelper;
import com.norvavio.multiwindow.main.viewmode.ApplicationViewModel;
import com.norvavio.multiwindow.utils.ViewModelUtils;

public class SyncStatusWatcher extends OwnerWatcher<ConversationListBinding> {
    ConversationListBinding mBinding;
    private Folder mFolder;
    private MailOperation mMailOperation;
    private final ApplicationViewModel appModel;

    public SyncStatusWatcher(LifecycleStoreOwner owner) {
        super(owner);
        appModel = ViewModelUtils.getViewModel(owner, ApplicationViewModel.class, true);
    }

    @Override
    public void watch(ConversationListBinding binding) {
        mBinding = binding;
        appModel.getFolder().observe(mOwner.getViewLifecycleOwner(), this::onFolderChanged);
    }

    private void onFolderChanged(Folder folder) {
        if (folder == null) {
            return;
        }
        // Only a folder that differs from the last one seen triggers a refresh; inbox and
        // no-refresh folders are skipped, as is any folder while no MailOperation is set.
        if (mFolder == null || !mFolder.equals(folder)) {
            if (!folder.isInbox() && !folder.isNoRefreshFolder()) {
                RefreshAction action = new RefreshAction(folder, false);
                if (mMailOperation != null) {
                    mMailOperation.submitAction(action);
                }
            }
        }
        // mFolder is updated only after the check above, so that check compares against the
        // previous folder.
        if (mFolder == null || !mFolder.equals(folder)) {
            mFolder = folder;
        }
        // While syncing, the footer is still repainted but the header refresh is not marked
        // complete.
        if (folder.isSyncInProgress()) {
            syncStatus(false);
        } else {
            syncStatus(true);
            Account account = appModel.getAccount().getValue();
            if (!folder.isErrorIgnored()) {
                // The toast bar is raised only with a network, a last sync result of 1 or 5, and a
                // known account that passes the type check; an ignored error cancels the toast
                // instead.
                if (isExcludingNetError(folder)
                        && account != null && !account.isXiaomi()) {
                    ToastHelper.sendToastBarStatusBroadcast(false, 48,
                            account.accountKey());

                    KsoStatProxy.getInstance().onEventHappened(new PageViewEvent("mail_list",
                            EventId.emptyString, "toastbar", String.valueOf(folder.lastSyncResult)));
                }
            } else {
                if (account != null) {
                    ToastDataSource.cancelToast(account.accountKey(), 64, 48);
                }
            }
        }
    }

    private boolean isExcludingNetError(Folder f) {
        if (!NetworkUtils.isNetworkAvailable()) {
            return false;
        }

        // Example: with a network, lastSyncResult 5 gives true and 2 gives false; without a
        // network even 1 gives false.
        return (f.lastSyncResult == 1
                || f.lastSyncResult == 5) ? true : false;
    }

    private void syncStatus(Boolean needUpdateToolbar) {
        if (mBinding == null) {
            return;
        }

        if (needUpdateToolbar) {
            mBinding.headerLayout.refreshCompleted();
        }
        updateFooterView();
    }

    /**
     * Assumes mBinding is non-null, which syncStatus checks first; only an index from 0 to
     * itemCount minus 1 is notified.
     */
    private void updateFooterView() {
        if (mBinding.recycler.getAdapter() instanceof MutiAdapter) {
            MutiAdapter adapter = (MutiAdapter) mBinding.recycler.getAdapter();
            if (adapter.getItemCount() > 0) {
                int loadFooterPosition = adapter.getPosition(new LoadMoreItem());
                if (loadFooterPosition >= 0 && loadFooterPosition < adapter.getItemCount()) {
                    adapter.notifyItemChanged(loadFooterPosition);
                }
            }
        }
    }

    public void setMailOperation(MailOperation mailOperation) {
        mMailOperation = mailOperation;
    }

    @Override
    public void unwatch() {
        super.unwatch();
        mMailOperation = null;
    }

}
