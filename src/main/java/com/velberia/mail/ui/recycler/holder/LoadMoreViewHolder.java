/*
 * Footer row that shows either a tappable load text or a spinner with info text, depending on the
 * current folder's sync state. A tap calls the host's loadMore only while the load text is
 * visible, so taps made during loading are ignored. bindItem re-reads the folder from the host
 * each time, which lets a rebind switch the views once sync starts or finishes.
 */
package com.velberia.mail.ui.recycler.holder;

import android.view.View;
import android.widget.TextView;

import com.android.email.R;
import com.velberia.log.utils.LogUtils;
import com.velberia.mail.mutiadapter.MutiViewHolder;
import com.android.email.providers.Account;
import com.android.email.providers.Folder;
import com.velberia.mail.ui.recycler.IAdapterHost;
import com.velberia.mail.ui.recycler.item.LoadMoreItem;
import com.norvavio.mail.appcompat.app.WpsProgressBar;

public class LoadMoreViewHolder extends MutiViewHolder<LoadMoreItem> {
    private IAdapterHost mAdapterHost;
    private WpsProgressBar loadingView;
    private TextView loadText;
    private TextView loadInfo;


    public LoadMoreViewHolder(View itemView, final IAdapterHost adapterHost) {
        super(itemView);
        // The three child views are looked up once here and reused on every bind.
        loadingView = itemView.findViewById(R.id.loading_view);
        loadText = itemView.findViewById(R.id.loading_text);
        loadInfo = itemView.findViewById(R.id.loading_info);
        mAdapterHost = adapterHost;
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The visibility of the load text works as the enabled flag; bindItem sets it to
                // GONE while a sync is in progress.
                if(loadText.getVisibility() == View.VISIBLE){
                    adapterHost.loadMore();
                }
            }
        });
    }

    @Override
    public void bindItem(LoadMoreItem item) {
        //文件夹信息
        Folder folder = getFolder();
        // With no folder, the views keep whatever state the previous bind left them in.
        if(folder == null){
            return ;
        }
        itemView.requestFocus();
        // Logs -1 for the lookback when there is no account. getAccount is called twice for this.
        LogUtils.d("sync_flow", "LoadMoreViewHolder: folder: %s syncStatus: %d lastSyncResult: %d, syncLookback: %d",
                folder.name, folder.syncStatus, folder.lastSyncResult, getAccount() == null ? -1: getAccount().getSyncLookback());
        // A foreground or background sync (the program's folder counts both as in progress) shows
        // the spinner and info text. The views are only switched if the spinner is not already
        // visible.
        if (folder.isSyncInProgress()) {    //folder 正在加载状态
            if (loadingView.getVisibility() != View.VISIBLE) {
                loadingView.setVisibility(View.VISIBLE);
                loadInfo.setVisibility(View.VISIBLE);
                loadText.setVisibility(View.GONE);
            }
        } else {
            // Not syncing always resets all three views, whatever they showed before.
            loadingView.setVisibility(View.GONE);
            loadText.setVisibility(View.VISIBLE);
            loadInfo.setVisibility(View.GONE);
        }
    }

    private Folder getFolder() {
        return mAdapterHost.getControllableActivity().getFolderController().getFolder();
    }

    private Account getAccount() {
        return mAdapterHost.getControllableActivity().getAccountController().getAccount();
    }

}
