/*
 * Shows a bottom alert dialog listing folders, so the user can move the given conversations into
 * one of them. LoaderCallback builds a CursorLoader from the "folderQueryUri" argument and, when
 * loading finishes, calls populateFolders, which splits the cursor into system and user sections
 * and then either shows the dialog or shows a toast and resets. Picking a row dismisses the dialog
 * and applies two FolderOperations, for the current folder and the chosen one, through the
 * activity's ConversationUpdater. Every dismissal reports to the FolderItemClickListener and then
 * reset() drops all state. The activity, adapter, current folder and conversations must be set
 * before the loader delivers data, and the activity is held weakly and checked with isActivityGone
 * before each use.
 */
package com.android.email.ui;

import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.appcompat.app.AlertDialog;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.android.email.EmailApplication;
import com.android.email.R;
import com.android.email.providers.Account;
import com.android.email.providers.Conversation;
import com.android.email.providers.Folder;
import com.android.email.providers.UIProvider;
import com.android.email.utils.LogUtils;
import com.android.email.utils.helper.DialogHelper;
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;

public class ColorFolderSelectionDialog {

  public interface FolderItemClickListener {
    default void onSelectionStarted() {}
    default void onFolderSelected(Folder folder) {}
    default void onDialogClosed(boolean userSelectFolders) {}
  }

  /**
   * Holds a plain reference back to the dialog; once detach() nulls it, later loader results are
   * ignored.
   */
  static class LoaderCallback implements LoaderManager.LoaderCallbacks<Cursor> {
    ColorFolderSelectionDialog dialog;

    public void detach() {
      this.dialog = null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
      ColorFolderSelectionDialog dialogInner = dialog;
      if (dialog != null) {
        dialogInner.populateFolders(data);
      }

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
      // Queries UIProvider.FOLDERS_PROJECTION with no selection or sort order, using the
      // application instance as the context.
      Uri uri = args.getParcelable("folderQueryUri");
      return new CursorLoader(EmailApplication.getInstance2(), uri, UIProvider.FOLDERS_PROJECTION, null, null, null);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
      ColorFolderSelectionDialog dialogInner = dialog;
      if (dialog != null) {
        dialogInner.clearFolders();
      }

    }
  }

  /**
   * Conversations to move; their count also picks the singular or plural dialog message.
   */
  @VisibleForTesting
  Collection<Conversation> conversations;
  private WeakReference<ComponentActivity> activityRef;
  private ColorFolderSelectionDialog.LoaderCallback loaderCallback;
  private ColorFolderSelectionDialog.FolderItemClickListener clickListener;

  private SeparatedFolderListAdapter adapter;
  private Account account;
  /**
   * batch, moveTo and moveSource are passed unchanged to applyFolderOperations.
   */
  private boolean batch;
  private boolean moveTo;
  private int moveSource;
  private Folder currentFolder;

  /**
   * False while the dialog is shown and true once a row is clicked; onDialogClosed receives it.
   */
  @VisibleForTesting
  boolean itemSelected;
  @VisibleForTesting
  AlertDialog dialog;



  /**
   * The activity must implement ControllableActivity, or this cast throws ClassCastException.
   */
  private ConversationUpdater getConversationUpdater(@NonNull ComponentActivity activity) {
    return ((ControllableActivity) activity).getConversationUpdater();
  }




  /**
   * Cancel needs no work of its own; the dialog's dismissal still runs onDismissed.
   */
  private static void onCancelClicked(DialogInterface dialogInterface, int which) {

  }

  private void onItemClicked(AdapterView<?> adapterView, View view, int position, long id) {
    // Set before dismiss() so that onDismissed reports that a selection was made.
    this.itemSelected = true;
    this.dialog.dismiss();

    Object o = this.adapter.getItem(position);
    // Items of any other type are ignored after the dismissal.
    if (o instanceof FolderSelectorAdapter.FolderRow) {
      Reference<ComponentActivity> ref = this.activityRef;
      ComponentActivity activity = ref != null ? ref.get() : null;
      // If the activity is null or finishing, nothing is applied and the listener is not told.
      if (isActivityGone(activity)) return;

      if (this.clickListener != null) {
        FolderItemClickListener listener = this.clickListener;
        listener.onSelectionStarted();
      }

      Folder row = ((FolderSelectorAdapter.FolderRow) o).getFolder();

      // Both operations go in one call: the current folder flagged false first, then the chosen
      // folder flagged true.
      ArrayList<FolderOperation> ops = new ArrayList<>();
      ops.add(new FolderOperation(this.currentFolder, false));
      ops.add(new FolderOperation(row, true));

      ConversationUpdater updater = getConversationUpdater(activity);
      (updater).applyFolderOperations(ops, this.conversations, this.batch, true, this.moveTo, this.moveSource);
      if (this.clickListener != null) {
        FolderItemClickListener listener = this.clickListener;
        listener.onFolderSelected(row);
      }

      // Runs only after the listener has heard of the chosen folder.
      updater.finishFolderOperations();
    }
  }

  /**
   * Runs for every dismissal, whether by cancel, item click or dismissDialog, and clears all
   * state, so the object must be set up again before reuse.
   */
  private void onDismissed(DialogInterface dialogInterface) {
    if (this.clickListener != null) {
      this.clickListener.onDialogClosed(this.itemSelected);
    }

    this.reset();
  }

  private void populateFolders(Cursor cursor) {
    Reference<ComponentActivity> ref = this.activityRef;
    ComponentActivity activity = ref != null ? ref.get() : null;
    // A null cursor or a gone activity ends in reset() with no dialog shown.
    if (cursor != null && !isActivityGone(activity)) {
      this.adapter.clearAdapters();
      FolderSelectorAdapter systemFolders = new SystemFolderSelectorAdapter(activity, cursor, R.layout.single_folders_view, currentFolder);
      // Sections with no rows are left out of the combined adapter.
      if (systemFolders.getCount() > 0) {
        this.adapter.addAdapter(systemFolders);
      }

      Cursor usersFolderCursor = AddableFolderSelectorAdapter.getAddableFolders(cursor);
      FolderSelectorAdapter userFolders = new UserFolderHierarchicalFolderSelectorAdapter(activity, usersFolderCursor, R.layout.single_folders_view, currentFolder);
      usersFolderCursor.close();
      if (userFolders.getCount() > 0) {
        this.adapter.addAdapter(userFolders);
      }

      if (adapter.getCount() <= 0) {
        Toast.makeText(activity, "No folder available.", Toast.LENGTH_SHORT).show();
        reset();
      } else {
        initAndShowDialog(activity);
        // Destroying loader 101 once the dialog is up stops later cursor changes from calling
        // populateFolders again.
        LoaderManager.getInstance(activity).destroyLoader(101);
      }
    } else {
      reset();
    }
  }

  private void clearFolders() {
    adapter.clearAdapters();
  }

  /**
   * Detaches the loader callback first so that late results are dropped, then clears the weak
   * reference and all the fields; batch, moveTo, moveSource and itemSelected keep their values.
   */
  public void reset() {
    if (loaderCallback != null) {
      loaderCallback.detach();
      loaderCallback = null;
    }

    if (activityRef != null) {
      activityRef.clear();
      activityRef = null;
    }

    clickListener = null;
    adapter = null;
    dialog = null;
    conversations = null;
    account = null;
    currentFolder = null;
  }

  public void dismissDialog() {
    if (dialog != null && dialog.isShowing()) {
      dialog.dismiss();
    }
  }

  @VisibleForTesting
  void initAndShowDialog(ComponentActivity activity) {
    if (isActivityGone(activity)) {
      LogUtils.debug("ColorFolderSelectionDialog",
        "initAndShowDialog failed owe to destroyed activity");
      return;
    } else {
      if (dialog != null && dialog.isShowing()) {
        dialog.dismiss();
      }

      // More than one conversation selects more_mail_move_to; exactly one or none selects
      // one_mail_move_to.
      int messageId = conversations.size() > 1 ? R.string.more_mail_move_to : R.string.one_mail_move_to;
      COUIAlertDialogBuilder builder = DialogHelper.createAlertDialogBuilder(activity, com.oplus.sauaar.R.style.COUIAlertDialog_Bottom);
      builder.setMessage(messageId)
        .setAdapter(this.adapter, null)
        .setNegativeButton(R.string.cancel, (di, which) -> onCancelClicked(di, which));

      // Reset before each showing so that an earlier click doesn't carry over.
      this.itemSelected = false;
      this.dialog = builder.show();
      DialogHelper.setDialogGravityBottom(this.dialog);

      ColorFolderSelectionDialog self = this;

      // Attached to the shown dialog's ListView, because the builder's adapter was given a null
      // click listener.
      dialog.getListView().setOnItemClickListener((parent, view, position, id) -> self.onItemClicked(parent, view, position, id));
      dialog.setOnDismissListener(di -> self.onDismissed(di));
    }
  }

  @VisibleForTesting
  boolean isActivityGone(ComponentActivity activity) {
    // Treats a null or finishing activity as unusable.
    return activity == null || activity.isFinishing();
  }

  /**
   * Reports false when no dialog has been created or after reset().
   */
  public boolean isShowing() {
    return this.dialog == null ? false : this.dialog.isShowing();
  }


}
