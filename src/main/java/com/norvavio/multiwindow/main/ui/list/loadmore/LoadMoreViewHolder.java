/*
 * Binds the load-more footer row and switches it between a clickable load-more text and a progress
 * view with info text. The choice depends on whether the current folder, read from the shared
 * application view model, reports a load-more sync. Clicks go to the OnClickDeliver set by the
 * view provider, along with the bound item and its adapter position.
 */
package com.norvavio.multiwindow.main.ui.list.loadmore;

import android.view.View;
import android.widget.TextView;

import com.android.email.R;
import com.velberia.mail.mutiadapter.MutiViewHolder;
import com.android.email.providers.Folder;
import com.velberia.mail.ui.recycler.item.LoadMoreItem;
import com.norvavio.mail.appcompat.app.WpsProgressBar;
import com.norvavio.multiwindow.main.ui.list.LifecycleStoreOwner;
import com.norvavio.multiwindow.main.ui.selection.OnClickDeliver;
import com.norvavio.multiwindow.main.viewmode.ApplicationViewModel;
import com.norvavio.multiwindow.utils.ViewModelUtils;

public class LoadMoreViewHolder extends MutiViewHolder<LoadMoreItem> {

    private final WpsProgressBar loadingView;
    private final TextView loadText;
    private final TextView loadInfo;
    private LoadMoreItem itemBound;
    private OnClickDeliver<LoadMoreItem> onClickDeliver;
    private final ApplicationViewModel viewModel;

    public LoadMoreViewHolder(View itemView, LifecycleStoreOwner owner) {
        super(itemView);
        loadingView = itemView.findViewById(R.id.loading_view);
        loadText = itemView.findViewById(R.id.loading_text);
        loadInfo = itemView.findViewById(R.id.loading_info);
        viewModel = ViewModelUtils.getViewModel(owner, ApplicationViewModel.class, true);
        // A click while the progress view is showing does nothing, and with no deliverer set,
        // clicks are dropped.
        itemView.setOnClickListener(v -> {
            // Clicks only count while the "load more" text is shown
            if(loadText.getVisibility() == View.VISIBLE) {
                if (onClickDeliver != null) {
                    onClickDeliver.onClick(itemBound, getBindingAdapterPosition());
                }
            }
        });
    }

    public void setOnClickDeliver(OnClickDeliver<LoadMoreItem> onClickDeliver) {
        this.onClickDeliver = onClickDeliver;
    }

    @Override
    public void bindItem(LoadMoreItem data) {
        // The item is stored before the folder check, so a null folder still updates the click
        // target but leaves the views as they were.
        this.itemBound = data;
        Folder folder = getFolder();
        if (folder == null) {
            return;
        }
        itemView.requestFocus();
        if (folder.isSyncLoadmore()) {
            // The syncing views are set only when the progress view is not yet visible, so
            // rebinding during a sync leaves them untouched.
            if (loadingView.getVisibility() != View.VISIBLE) {
                loadingView.setVisibility(View.VISIBLE);
                loadInfo.setVisibility(View.VISIBLE);
                loadText.setVisibility(View.GONE);
            }
        } else {
            loadingView.setVisibility(View.GONE);
            loadText.setVisibility(View.VISIBLE);
            loadInfo.setVisibility(View.GONE);
        }
    }
    private Folder getFolder() {
        return viewModel.getFolder().getValue();
    }
}
