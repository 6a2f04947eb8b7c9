/*
 * Shows the blacklist rows of type 1 from the BlackList provider, newest first, in a multi-select
 * list, and lets the user delete any chosen rows. A cursor loader feeds the adapter and switches
 * between the list and the empty layout. Long-press selection starts an action mode, handled by
 * SelectionModeCallback, which keeps the title, the select-all toggle and the delete item in line
 * with the checked count. Delete opens a bottom dialog, and on confirmation the checked ids are
 * removed one by one through the content resolver on a background task.
 */
package com.android.email.activity.setup;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.app.LoaderManager;
import android.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import com.android.email.EmailUseful;
import com.android.email.MzUtility;
import com.android.email.R;
import com.android.email.data.ThrottlingCursorLoader;
import com.android.email.view.CustomMzPAGEmptyLayout;
import com.android.email.view.EmailLinearLayoutManager;
import com.android.emailcommon.provider.BlackList;
import com.android.emailcommon.utility.EmailAsyncTask;
import com.android.emailcommon.utility.Utility;
import com.meizu.common.widget.AnimCheckBox;

import flyme.support.v7.app.ShowAtBottomAlertDialog;
import flyme.support.v7.widget.MultiChoiceView;
import flyme.support.v7.widget.MzCursorAdapter;
import flyme.support.v7.widget.MzRecyclerView;
import flyme.support.v7.widget.RecyclerViewItemAnimator;

import java.util.HashSet;
import java.util.Set;

public class CustomBlackLists extends EmailUseful.ParentNormalActivity{
    private MzRecyclerView recyclerView;
    private MzCursorAdapter adapter;

    private MultiChoiceView multiChoiceView;
    private ActionMode actionMode;
    /**
     * Bottom padding, in pixels, added to the list while an action mode is showing; read once in
     * onCreate.
     */
    private int smartBarHeight;

    private android.view.View emptyView;
    private CustomMzPAGEmptyLayout emptyLayout;

    /**
     * Application context, used in onCreate for the layout manager.
     */
    Context appContext;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, CustomBlackLists.class);
        activity.startActivity(intent);
    }

    /**
     * Loader id 1 is created in onCreate and destroyed in onDestroy; these callbacks are the only
     * place the adapter's cursor changes.
     */
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Drops the adapter's cursor reference once the loader discards its data, so no row is
            // bound from a closed cursor.
            adapter.changeCursor(null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // A null cursor counts as empty, so the list is hidden and both empty views are shown.
            if (cursor == null || cursor.getCount() == 0) {
                recyclerView.setVisibility(android.view.View.GONE);
                emptyView.setVisibility(android.view.View.VISIBLE);
                emptyLayout.setVisibility(android.view.View.VISIBLE);
            } else{
                recyclerView.setVisibility(android.view.View.VISIBLE);
                emptyView.setVisibility(android.view.View.GONE);
                emptyLayout.setVisibility(android.view.View.GONE);
            }
            // The swap returns the previous cursor instead of closing it, so it is closed here
            // once the adapter no longer uses it.
            Cursor oldCursor = adapter.swapCursorWithAnimation(cursor);
            if (oldCursor != null) {
                oldCursor.close();
            }
            // A reload can change the rows while a selection is open, so the action mode is asked
            // to run onPrepareActionMode again.
            if(actionMode != null){
                actionMode.invalidate();
            }
        }

        @Override
        public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
            // Query filter "type=1" with "_id DESC" ordering, so the newest entries come first.
            return new ThrottlingCursorLoader(CustomBlackLists.this,
                    BlackList.contentUri,
                    BlackList.projection,
                    "type=1",
                    null,
                    "_id DESC");
        }
    };

    /**
     * Binds each cursor row to a single-line item that has an animated check box. The
     * constructor's from array is not used.
     */
    class CustomAdapter extends MzCursorAdapter<CustomAdapter.ViewHolder> {
        private LayoutInflater inflater;
        private int sidePadding;
        private int rightMargin;

        public CustomAdapter(android.content.Context context, Cursor c, int[] from) {
            super(context, c, 0);
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Both dimensions feed the end-margin animation in onBindViewHolder.
            sidePadding = context.getResources().getDimensionPixelSize(R.dimen.mz_preference_item_padding_side);
            rightMargin = context.getResources().getDimensionPixelSize(R.dimen.single_line_item_margin_right);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, Cursor cursor) {
            // Column index 1 of BlackList.projection is shown as the row title.
            String title = cursor.getString(1);
            holder.titleView.setText(title);
            // As the check box animates in or out, the text area's end margin grows from
            // rightMargin by up to sidePadding plus the check box width, so the text makes room
            // for the box. For example, rightMargin 16, sidePadding 24, a 48 px box and progress
            // 0.5 give 16 + (int)(0.5 * 72) = 52.
            holder.checkBox.setUpdateListener(new AnimCheckBox.UpdateListener() {
                @Override
                public void getUpdateTransition(float progress) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.contentLayout.getLayoutParams();
                    // A null LayoutParams is skipped, because the view has not been laid out with
                    // RelativeLayout params.
                    if (layoutParams != null) {
                        layoutParams.setMarginEnd(rightMargin + (int) (progress * (sidePadding + holder.checkBox.getWidth())));
                        holder.contentLayout.setLayoutParams(layoutParams);
                    }
                }
            });
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.simple_multiseletion_item, parent, false);
            return new ViewHolder(view);
        }


        class ViewHolder extends RecyclerView.ViewHolder {
            public final TextView titleView;
            public final LinearLayout contentLayout;
            public final AnimCheckBox checkBox;

            public ViewHolder(View view) {
                super(view);
                titleView = (TextView) view.findViewById(R.id.title);
                contentLayout = (LinearLayout) view.findViewById(R.id.content_layout);
                checkBox = (AnimCheckBox) view.findViewById(android.R.id.checkbox);
            }

        }
    }


    /**
     * Drives the multi-choice action mode: it builds the custom title bar, publishes the mode in
     * actionMode, and updates the title and delete item on each check change.
     */
    private class SelectionModeCallback implements MzRecyclerView.MultiChoiceModeListener {

        /**
         * Set in onCreateActionMode. Every updateDeleteEnabled call assumes the menu has already
         * been inflated.
         */
        private MenuItem deleteItem;

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {

            multiChoiceView = new MultiChoiceView(CustomBlackLists.this);

            multiChoiceView.setOnCloseItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mode.finish();
                }
            });

            multiChoiceView.setOnSelectAllItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggle: if every row is checked, all are unchecked, and on Flyme OS 4 the
                    // mode ends outright. Otherwise all rows are checked, and the title shows the
                    // row count.
                    int result = adapter.getItemCount();
                    String title = null;
                    if (result == recyclerView.getCheckedItemCount()) {
                        recyclerView.unCheckedAll();
                        if (MzUtility.isFlymeOs4()){
                            mode.finish();
                            return;
                        }
                        title = getResources().getString(R.string.select_black_list);

                        ((TextView) view).setText(R.string.mz_action_bar_multi_choice_select_all);
                        updateDeleteEnabled(0);
                    } else {
                        recyclerView.checkedAll();
                        title = getResources().getString(R.string.mz_action_bar_multi_choice_title, result);

                        ((TextView) view).setText(R.string.select_all_not);
                        updateDeleteEnabled(result);
                    }
                    multiChoiceView.setTitle(title);
                }
            });
            // Reserves bottom space the height of the smart bar while selecting.
            // onDestroyActionMode sets it back to 0.
            mode.setCustomView(multiChoiceView);

            if (recyclerView != null) {
                recyclerView.setPadding(recyclerView.getPaddingLeft(),
                        recyclerView.getPaddingTop(), recyclerView.getPaddingRight(), smartBarHeight);
            }
            // Published so that loader reloads can invalidate the mode and finishActionMode can
            // close it.
            actionMode = mode;

            getMenuInflater().inflate(R.menu.custom_blacklist_options, menu);
            deleteItem = menu.findItem(R.id.delete);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // With nothing checked, every action item is consumed without effect.
            Set<Long> checkedIds = getCheckedIds();
            if (checkedIds.isEmpty()) {
                return true;
            }
            int id = item.getItemId();
            if (id == R.id.delete) {
                showDeleteDialog(checkedIds);
            }
            return true;
        }


        @Override
        public void onDestroyActionMode(ActionMode mode) {
            actionMode = null;
            if (recyclerView != null) {
                recyclerView.setPadding(recyclerView.getPaddingLeft(),
                        recyclerView.getPaddingTop(), recyclerView.getPaddingRight(), 0);
            }

        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {

            int selectMode = R.string.mz_action_bar_multi_choice_select_all;
            if (recyclerView.getCheckedItemCount() == recyclerView.getCount()) {
                selectMode = R.string.select_all_not;
            }
            ((TextView) multiChoiceView.getSelectAllView()).setText(selectMode);

            String title = null;
            int checkedSum = recyclerView.getCheckedItemCount();
            if (checkedSum == 0) {
                title = getString(R.string.select_black_list);
            } else {
                title = getResources().getString(R.string.mz_action_bar_multi_choice_title, checkedSum);
            }
            multiChoiceView.setTitle(title);
            updateDeleteEnabled(checkedSum);
        }

        /**
         * Delete is enabled only when at least one row is checked.
         */
        private void updateDeleteEnabled(int checkedSum) {
            boolean enable = checkedSum > 0;
            deleteItem.setEnabled(enable);
        }
    }

    private void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    /**
     * Copies the list's checked stable ids into a set. An empty selection yields an empty set.
     */
    private Set<Long> getCheckedIds() {
        Set<Long> ids = new HashSet<>();
        long[] checkedItemIds = recyclerView.getCheckedItemIds();
        for (long id : checkedItemIds) {
            ids.add(id);
        }
        return ids;
    }

    /**
     * The id set is captured before the action mode ends, so clearing the selection does not
     * change what gets deleted. Each id is deleted through its own row URI on a parallel
     * background task.
     */
    private void deleteBlackLists(final Set<Long> ids) {
        Utility.prepareForDelete(this);
        finishActionMode();
        new EmailAsyncTask<Void, Void, Void>(null) {
            @Override
            protected Void doInBackground(Void... voids) {
                for(long id : ids){
                    Uri delUri = ContentUris.withAppendedId(BlackList.contentUri, id);
                    getContentResolver().delete(delUri, null, null);
                }
                return null;
            }
        }.executeParallel();
    }

    /**
     * The dialog has a single red item whose text carries the checked count. Choosing it (index 0)
     * starts the deletion, and dismissing the dialog deletes nothing.
     */
    private void showDeleteDialog(final Set<Long> ids) {
        ColorStateList blackColor = CustomBlackLists.this.getResources()
                .getColorStateList(R.color.mz_alert_showat_bottom_red);

        // The count shown comes from the list's checked count at the time the dialog opens, not
        // from ids.size().
        int blackSize = recyclerView.getCheckedItemCount();
        String blackDeleteTip = String.format(
                getString(R.string.delete_num_black_person),
                blackSize);
        String[] blackdel = {blackDeleteTip};

        new ShowAtBottomAlertDialog.Builder(this).setItems(blackdel,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                deleteBlackLists(ids);
                                break;
                        }
                    }
                }, true, new ColorStateList[]{blackColor}).create().show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blacklist);
        appContext = CustomBlackLists.this.getApplicationContext();

        recyclerView = (MzRecyclerView) findViewById(R.id.recycler_view);
        emptyView = findViewById(android.R.id.empty);
        emptyLayout = (CustomMzPAGEmptyLayout) findViewById(R.id.list_empty);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new EmailLinearLayoutManager(appContext));

        // The list owns the selection state, and the callback only reacts to it.
        SelectionModeCallback callback = new SelectionModeCallback();
        recyclerView.setMultiChoiceModeListener(callback);
        recyclerView.setChoiceMode(4);
        recyclerView.setEnableDragSelection(true);
        recyclerView.setItemAnimator(new RecyclerViewItemAnimator(recyclerView));

        smartBarHeight = getResources().getDimensionPixelOffset(R.dimen.mz_smartbar_height);
        // Starts with no cursor. The first data arrives through onLoadFinished after initLoader.
        adapter = new CustomAdapter(this, null, null);
        recyclerView.setAdapter(adapter);

        getLoaderManager().initLoader(1, null, loaderCallbacks);
    }

    @Override
    protected void onDestroy() {
        // Same loader id as initLoader in onCreate.
        getLoaderManager().destroyLoader(1);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
