/*
 * Feeds a RecyclerView with one row per mailbox, followed by a single trailing row for creating a
 * folder. The caller supplies the list through setMailboxList, and the view model's mMailBox
 * decides which row shows the check mark. getItemCount and getItemViewType together make positions
 * 0 to size-1 folder rows and position size the button row. Both kinds of row report taps through
 * one AdapterView.OnItemClickListener with a null parent and id -1. Binding dereferences the
 * context and the view model, so set both before the list is displayed.
 */
package com.velberia.email.mail.filter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.email.R;
import com.velberia.email.mail.filter.viewmodel.EmaiLFilterViewModel;
import com.norvavio.multiwindow.bean.UiMailbox;

import java.util.ArrayList;
import java.util.List;

public class EmailFilterFolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type codes that getItemViewType returns and onCreateViewHolder switches on to pick a
     * layout and holder class.
     */
    private static final int FOLDER_TYPE = 0;
    private static final int BUTTON_TYPE = 1;
    /**
     * Starts empty, so before any list is set getItemCount is 1 and only the create-folder row
     * shows.
     */
    List<UiMailbox> mMailboxList = new ArrayList<>();
    EmaiLFilterViewModel mEmailFilterViewModel;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    private Context mContext;

    public void setEmailFilterViewModel(EmaiLFilterViewModel emailFilterViewModel) {
        this.mEmailFilterViewModel = emailFilterViewModel;
    }

    public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.mOnItemClickListener = itemClickListener;
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    /**
     * Keeps the caller's list reference instead of copying it, then rebinds every row; the list
     * must not be null because getItemCount reads its size.
     */
    public void setMailboxList(List<UiMailbox> mMailboxList) {
        this.mMailboxList = mMailboxList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        RecyclerView.ViewHolder viewHolder;
        View view;
        // Any view type other than FOLDER_TYPE gets the create-folder layout and ButtonViewHolder.
        if(viewType == FOLDER_TYPE){
            view = LayoutInflater.from(context)
                    .inflate(R.layout.email_filter_rule_folder_choose_view, parent, false);
            viewHolder = new EmailFilterFolderAdapter.ViewHolder(view);
        }else {
            view = LayoutInflater.from(context)
                    .inflate(R.layout.email_filter_rule_folder_choose_add_view, parent, false);
            viewHolder = new EmailFilterFolderAdapter.ButtonViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Branches on the holder class, which follows from getItemViewType: only position ==
        // mMailboxList.size() gets a ButtonViewHolder.
        if(holder instanceof EmailFilterFolderAdapter.ViewHolder) {
            EmailFilterFolderAdapter.ViewHolder viewHolder = (EmailFilterFolderAdapter.ViewHolder) holder;
            UiMailbox mailbox = mMailboxList.get(position);
            viewHolder.mTvFolderName.setText(mailbox.mDisplayName);
            // The accessibility label is the display name followed by the R.string.folder resource
            // text.
            viewHolder.mTvFolderName.setContentDescription(mailbox.mDisplayName + mContext.getResources().getString(R.string.folder));
            // The check mark shows only when a mailbox is selected in the view model and its id
            // equals this row's id; INVISIBLE instead of GONE keeps the mark's space in the row.
            if (mEmailFilterViewModel.mMailBox != null && mEmailFilterViewModel.mMailBox.mId == mailbox.mId) {
                viewHolder.mImgChoose.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mImgChoose.setVisibility(View.INVISIBLE);
            }

            // The lambda captures the bound position: with three mailboxes, tapping the second row
            // reports position 1 with the tapped view.
            viewHolder.mVgItemView.setOnClickListener(view -> {
                if(mOnItemClickListener != null){
                    mOnItemClickListener.onItemClick(null, view, position, -1);
                }
            });
        }else{
            EmailFilterFolderAdapter.ButtonViewHolder viewHolder = (EmailFilterFolderAdapter.ButtonViewHolder) holder;
            // The create-folder row reports its position, which equals the mailbox count, and a
            // null view; with three mailboxes it reports 3.
            viewHolder.mVgCreateFolder.setOnClickListener(view -> {
                mOnItemClickListener.onItemClick(null, null, position, -1);
                });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 3 mailboxes, positions 0, 1 and 2 are FOLDER_TYPE and position 3 is
        // BUTTON_TYPE.
        return position < mMailboxList.size() ? FOLDER_TYPE : BUTTON_TYPE;
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the create-folder row, which is present even when the mailbox list is
        // empty.
        return mMailboxList.size() + 1;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        View mVgItemView;
        TextView mTvFolderName;
        ImageView mImgChoose;

        public ViewHolder(View view) {
            super(view);
            mVgItemView = view.findViewById(R.id.ll_item);
            mImgChoose = view.findViewById(R.id.img_local_folder_choosed);
            mTvFolderName = view.findViewById(R.id.tv_local_folder_name);
        }
    }

    /**
     * Holds only the clickable container of the create-folder row.
     */
    static class ButtonViewHolder extends RecyclerView.ViewHolder {
        ViewGroup mVgCreateFolder;

        public ButtonViewHolder(View view) {
            super(view);
            mVgCreateFolder = view.findViewById(R.id.ll_create_local_folder);
        }
    }

}
