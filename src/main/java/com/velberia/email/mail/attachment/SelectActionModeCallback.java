/*
 * Runs a multi-select action mode over the attachment list shown in a RecyclerView. On creation it
 * clears the selected ids and checked positions, puts the adapter into mode 1 and shows a title of
 * zero out of the item count. A button2 click switches between selecting every row and selecting
 * none. On destroy it restores mode 0 and re-enables the search field. Both selection collections
 * come from the constructor and are changed in place, so the caller sees every change. The
 * listener receives the open ActionMode on create and null on destroy, and the bottom layout's
 * visibility follows the start of the mode's animation.
 */
package com.velberia.email.mail.attachment;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.velberia.email.mail.attachment.utils.AttachmentUtils;
import com.velberia.mail.utils.Utils;

import java.util.List;
import java.util.Set;

import miuix.view.ActionModeAnimationListener;
import miuix.view.EditActionMode;

public class SelectActionModeCallback implements ActionMode.Callback {

    private final View mBottomLayout;
    private final RecyclerView mRecyclerView;
    private final EditText mSearchInput;
    /**
     * Selected item ids, cleared and refilled in place and never replaced, so the list the caller
     * passed in stays current.
     */
    private final List<Long> mSelectedIds;
    private final AttachmentManagerAdapter mAdapter;
    /**
     * Adapter positions of checked rows; the select-all branch fills this set in step with
     * mSelectedIds, one position per id.
     */
    private final Set<Integer> mCheckedMap;
    /**
     * Set in onCreateActionMode and cleared in onDestroyActionMode; addAnimationListener needs it
     * to be non-null.
     */
    private ActionMode mActionMode;

    public interface UpdateActionModeListener {
        void updateActionMode(ActionMode actionMode);
    }

    private final UpdateActionModeListener mListener;

    public SelectActionModeCallback(RecyclerView recyclerView, View bottomLayout,
                                    EditText searchInput, List<Long> selectedIds,
                                    Set<Integer> checkedMap, UpdateActionModeListener listener) {
        mRecyclerView = recyclerView;
        mBottomLayout = bottomLayout;
        mSearchInput = searchInput;
        mSelectedIds = selectedIds;
        mCheckedMap = checkedMap;
        mListener = listener;
        // The adapter is read once here, so the RecyclerView must already hold an
        // AttachmentManagerAdapter or this cast fails; an adapter set later is not seen.
        mAdapter = (AttachmentManagerAdapter) mRecyclerView.getAdapter();
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // 设置为已打开的ActionMode
        if(mListener != null) {
            mListener.updateActionMode(mode);
        }
        // Must be assigned before addAnimationListener below, which returns at once while
        // mActionMode is null.
        mActionMode = mode;
        // 清除选中列表和选中UI
        mSelectedIds.clear();
        mCheckedMap.clear();
        addAnimationListener();
        AttachmentUtils.updateTopTitles(mRecyclerView.getContext(),
                mActionMode, 0, mAdapter.getItemCount());
        // 进入选择模式
        mAdapter.setCabMode(1);
        mAdapter.notifyDataSetChanged();
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // 清空选中列表
        mSelectedIds.clear();
        // 禁用输入框
        mSearchInput.setEnabled(false);
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() == android.R.id.button1) {
            // 关闭操作
            mode.finish();
        }else if(item.getItemId() == android.R.id.button2){
            // 根据当前所有选中的数量，来设置是执行全选操作还是反选
            boolean needSelectAll = mAdapter.getItemCount() != mSelectedIds.size();
            mCheckedMap.clear();
            mSelectedIds.clear();
            if(needSelectAll){
                for(int i = 0;i < mAdapter.getItemCount(); i++){
                    mCheckedMap.add(i);
                    // Each id comes from the adapter at the same position that was just added to
                    // mCheckedMap.
                    mSelectedIds.add(mAdapter.getItemId(i));
                }
            }
            mAdapter.notifyDataSetChanged();
            // 更新标题数量
            AttachmentUtils.updateTopTitles(mRecyclerView.getContext(),
                    mode, mCheckedMap.size(), mAdapter.getItemCount());
        }
        // Returns true for every item, including ids it does not handle.
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // 设置为空ActionMode
        if(mListener != null) {
            mListener.updateActionMode(null);
        }
        mSearchInput.setEnabled(true);
        mCheckedMap.clear();
        // 恢复普通模式
        mAdapter.setCabMode(0);
        mAdapter.notifyDataSetChanged();
        if(mActionMode != null){
            ((EditActionMode)mActionMode).addAnimationListener(null);
            mActionMode = null;
        }
    }

    private void addAnimationListener() {
        if(mActionMode == null){
            return;
        }
        ((EditActionMode)mActionMode).addAnimationListener(new ActionModeAnimationListener() {
            @Override
            public void onStart(boolean in) {
                // Passes the animation's in flag straight through as the visibility choice for the
                // bottom layout.
                Utils.setBottomLayoutVisibility(mBottomLayout, in);
            }

            @Override
            public void onUpdate(boolean in, float factor) {

            }

            @Override
            public void onStop(boolean in) {

            }
        });
    }
}
