/*
 * Popup that lets the user pick a destination mailbox for moving or copying a set of messages.
 * launch packs the message IDs, source account, source mailbox and mode into intent extras.
 * onCreate reads them and starts loader 1101, whose MessageChecker resolves and validates the
 * source account and mailbox in the background. A valid result stores those IDs and starts loader
 * 1100, which fills MailboxChoiceAdapter with candidate mailboxes; tapping a row moves or copies
 * the messages and finishes with RESULT_OK. An invalid result finishes the popup, and Controller
 * mailbox errors are shown as toasts.
 */
package com.android.email.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowInsetsController;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.email.Controller;
import com.android.email.ControllerResultUiThreadWrapper;
import com.android.email.Email;
import com.android.email.MessagingExceptionStrings;
import com.android.email.R;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.utility.Utility;

import flyme.support.v7.app.LitePopupActivity;
import flyme.support.v7.widget.MzRecyclerView;

import java.lang.ref.WeakReference;

public class MailboxChoiceActivity extends LitePopupActivity
        implements MzRecyclerView.OnItemClickListener {
    private MzRecyclerView recyclerView;
    private MailboxChoiceAdapter adapter;

    private Context appContext;
    private Controller controller;
    private Controller.Result controllerResult;

    /**
     * Messages to act on. A missing or empty array makes onCreate call finish().
     */
    private long[] messageIds;
    /**
     * true means move and false means copy. The initial value is always overwritten in onCreate by
     * the extra, which defaults to false when absent.
     */
    private boolean deleteMode = true;

    /**
     * Source account and mailbox, -1 when unknown. The checker may derive them, and they are
     * overwritten with its result before the mailbox list loads.
     */
    private long accountId = -1L;
    private long mailboxId = -1L;


    public static Intent newIntent(
            Context context, long[] messageIds, long accountId, long mailboxId, boolean delete) {
        Intent intent = new Intent(context, MailboxChoiceActivity.class);
        intent.putExtra("extra_messages", messageIds);
        intent.putExtra("extra_account", accountId);
        intent.putExtra("extra_mailbox", mailboxId);
        intent.putExtra("extra_delete", delete);
        return intent;
    }

    private void applyLightStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Passing 0 as the value together with the light-status-bar mask clears that flag. The
            // call exists only from API 30, so older versions keep the theme's appearance.
            getWindow().getInsetsController().setSystemBarsAppearance(0,
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
        }
    }

    /**
     * A negative requestCode starts the popup without expecting a result.
     */
    public static void launch(Activity activity, long[] messageIds,
            long accountId, long mailboxId, boolean delete, int requestCode) {
        Intent intent = newIntent(activity, messageIds, accountId, mailboxId, delete);
        if (requestCode >= 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    public static void launchWithoutResult(Activity activity, long[] messageIds, boolean delete) {
        // Passes -1 for account and mailbox, so MessageChecker must derive them. That happens only
        // for a single message; with several messages the checker returns -1 IDs and the popup
        // closes.
        launch(activity, messageIds, -1L, -1L, delete, -1);
    }

    private void initController() {
        controller = Controller.getInstance();
        // Results go through a wrapper built with a Handler created here on the UI thread, and
        // ControllerResults holds the activity only weakly. The callback is removed again in
        // onDestroy.
        controllerResult = new ControllerResultUiThreadWrapper<>(new Handler(),
                new ControllerResults(this));
        controller.addResultCallback(controllerResult);
        // Only the checker loader starts here; loader 1100 waits for a valid checker result.
        getSupportLoaderManager().initLoader(1101, null,
                new MessageCheckerCallback());
    }

    private void fitStatusBarWithUiMode() {
        // Only the night bit of uiMode is tested. In day mode nothing is changed, so an appearance
        // cleared earlier stays cleared.
        final int mode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (mode == Configuration.UI_MODE_NIGHT_YES) applyLightStatusBar();
    }

    private void initView() {
        recyclerView = findViewById(R.id.recyclerview);
        // The adapter starts with no cursor; rows appear when MailboxesLoaderCallbacks hands one
        // over.
        adapter = new MailboxChoiceAdapter(appContext, null);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(appContext));
        recyclerView.setEnableDragSelection(false);
        recyclerView.setOnItemClickListener(this);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Re-checks night mode when the configuration changes while the activity stays alive.
        fitStatusBarWithUiMode();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fitStatusBarWithUiMode();
        setContentView(R.layout.activity_recyclerview);

        appContext = getApplicationContext();
        Intent intent = getIntent();
        messageIds = intent.getLongArrayExtra("extra_messages");
        accountId = intent.getLongExtra("extra_account", -1L);
        mailboxId = intent.getLongExtra("extra_mailbox", -1L);
        deleteMode = intent.getBooleanExtra("extra_delete", false);
        // finish() only schedules closing, so the rest of onCreate still runs; the checker
        // tolerates a null array.
        if (messageIds == null || messageIds.length == 0) {
            finish();
        }
        getSupportActionBar().setTitle(deleteMode ? R.string.message_move_title:
                R.string.message_copy_title);
        initView();
        initController();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Loaders are torn down and the Controller callback removed, so no result reaches this
        // activity after it is destroyed.
        getLoaderManager().destroyLoader(1100);
        getLoaderManager().destroyLoader(1101);
        controller.removeResultCallback(controllerResult);
    }

    @Override
    public void onItemClick(RecyclerView parent, View view, int position, long id) {
        // The row ID is the destination mailbox _id. This local hides the source mailboxId field.
        long mailboxId = adapter.getItemId(position);
        if (deleteMode) {
            ActivityHelper.moveMessages(appContext, mailboxId, messageIds);
        } else {
            ActivityHelper.copyMessages(appContext, mailboxId, messageIds);
        }
        // RESULT_OK is set only after the move or copy has been requested; leaving with Back keeps
        // the default canceled result.
        setResult(Activity.RESULT_OK);
        finish();
    }

    private static class ControllerResults extends Controller.Result {
        private final WeakReference<MailboxChoiceActivity> activityRef;

        public ControllerResults(MailboxChoiceActivity act) {
            activityRef = new WeakReference<>(act);
        }

        @Override
        public void onMailboxResult(MessagingException result, long accountId, long mailboxId,
                                       String folderServerId, int progress) {
            final MailboxChoiceActivity activity = activityRef.get();
            // Ignores successes (a null result) and calls that arrive after the activity is
            // finishing or has been collected.
            if (result != null && activity != null && !activity.isFinishing()) {
                String errorMessage =
                        MessagingExceptionStrings.getErrorString(Email.getAppContext(), result);
                // A message is built for every error but shown only when the exception type is
                // non-zero.
                if (result.getExceptionType() != 0) {
                    Utility.showToastText(Email.getAppContext(), errorMessage);
                }
            }
        }
    }

    /** Triggers message ID check (accountId and mailboxId can be updated). */
    private class MessageCheckerCallback implements LoaderManager.LoaderCallbacks<IdContainer> {
        @Override
        public Loader<IdContainer> onCreateLoader(int id, Bundle args) {
            // The checker receives the inverse of deleteMode, so its flag is true when copying.
            return new MessageChecker(appContext, accountId, mailboxId, messageIds, !deleteMode);
        }

        @Override
        public void onLoadFinished(Loader<IdContainer> loader, IdContainer container) {
            // Results that arrive after destruction are dropped.
            if (isDestroyed()) return;
            // A null container (missing message, account or mailbox, or a refused copy) or either
            // ID at -1 closes the popup.
            if (container == null || container.accountId == -1L
                    || container.mailboxId == -1L) {
                finish();
                return;
            }
            accountId = container.accountId;
            mailboxId = container.mailboxId;
            // initLoader reuses loader 1100 if it already exists, so a repeated checker result
            // does not start a second mailbox query.
            getSupportLoaderManager().initLoader(1100, null, new MailboxesLoaderCallbacks());
        }

        @Override
        public void onLoaderReset(Loader<IdContainer> loader) {
        }
    }

    private class MailboxesLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return MailboxChoiceAdapter.createLoader(appContext.getApplicationContext(), accountId, mailboxId);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // The cursor is closed here because it will not be handed to the adapter.
            if (isDestroyed()) {
                if (data != null) data.close();
                return;
            }
            // An empty list also calls finish(). The cursor is still passed to the adapter below.
            if (data == null || data.getCount() == 0) {
                finish();
            }
            adapter.changeCursor(data);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Drops the cursor when the loader resets, so the adapter stops reading from it.
            adapter.changeCursor(null);
        }
    }

    /**
     * Immutable pair returned by MessageChecker; -1 in either field means there is no usable
     * source.
     */
    private static class IdContainer {
        private final long accountId;
        private final long mailboxId;

        private IdContainer(long accountId, long mailboxId) {
            this.accountId = accountId;
            this.mailboxId = mailboxId;
        }
    }

    /**
     * Verifies account and mailbox corresponding to the specified messages and in case of
     * error/invalid content returns null or account and mailbox IDs equal to -1.
     */
    private static class MessageChecker extends AsyncTaskLoader<IdContainer> {
        /**
         * Inverse of the activity's flag: true when copying.
         */
        private final long[] messageIds;
        private final boolean deleteMode;
        private long accountId = -1L;
        private long mailboxId = -1L;

        public MessageChecker(Context context, long accountId, long mailboxId,
                long[] messageIds, boolean deleteMode) {
            super(context);
            this.accountId = accountId;
            this.mailboxId = mailboxId;
            this.messageIds = messageIds;
            this.deleteMode = deleteMode;
        }

        @Override
        public IdContainer loadInBackground() {
            final Context context = getContext();
            // For exactly one message, that message's account and mailbox replace the passed IDs.
            // For several messages, the passed IDs are used as given.
            if (messageIds != null && messageIds.length == 1) {
                EmailContent.Message message =
                        EmailContent.Message.restoreMessageWithId(context, messageIds[0]);
                if (message == null) {
                    return null;
                }
                accountId = message.mAccountKey;
                mailboxId = message.mMailboxKey;
            }
            // Unknown IDs are returned in a container rather than as null; the callback closes the
            // popup in both cases.
            if (accountId == -1L || mailboxId == -1L) {
                return new IdContainer(accountId, mailboxId);
            }

            final Account account = Account.restoreAccountWithId(context, accountId);
            if (account == null) {
                return null;
            }
            // Because the flag is inverted, this rejects only copies from accounts that do not
            // support copying, and shows a toast first.
            if (account.isCopyUnsupported(context) && deleteMode) {
                accountId = -1L;
                Utility.showToast(context, R.string.cannot_copy_protocol_not_supported_toast);
                return null;
            }

            final Mailbox mailbox =
                    mailboxId > -1L ? Mailbox.restoreMailboxWithId(context, mailboxId) : null;
            // A mailbox ID that no longer resolves yields null.
            if (mailboxId > -1L && mailbox == null) {
                return null;
            }
            // Example: for a source mailbox whose canMoveMessagesFrom is false, both IDs become -1
            // and a toast is shown. The returned container then closes the popup.
            if  (mailboxId > -1L &&
                    !mailbox.canMoveMessagesFrom()) {
                accountId = -1L;
                mailboxId = -1L;
                Utility.showToast(context, R.string.cannot_move_special_mailboxes_toast);
            }

            return new IdContainer(accountId, mailboxId);
        }

        @Override
        protected void onStartLoading() {
            // No result is cached, so every start of the loader runs loadInBackground again.
            forceLoad();
        }

        @Override
        protected void onReset() {
            // Cancels any running load and stops delivery.
            cancelLoad();
            stopLoading();
        }

        @Override
        protected void onStopLoading() {
            cancelLoad();
        }
    }
}
