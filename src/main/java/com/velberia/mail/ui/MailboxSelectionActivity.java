/*
 * Lets the user pick an account and then a folder, either to build a launcher shortcut or to bind
 * a home-screen widget to that folder. onCreate reads the mode from the intent or the saved state,
 * hides the window and starts observing the account list from AppViewModel. Each update runs
 * onMailboxesLoaded, which opens sign-in, jumps straight to the folders, or shows the account
 * list. Picking an account swaps in the folder sidebar, and a folder click either returns the
 * shortcut or saves the widget, then finishes. The result stays RESULT_CANCELED unless one of
 * those paths sets RESULT_OK.
 */
package com.velberia.mail.ui;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import miuix.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.android.email.R;
import com.email.sdk.api.Account2;
import com.email.sdk.api.Folder2;
import com.velberia.email.provider.WidgetProvider;
import com.velberia.mail.utils.ActionBarUtils;
import com.norvavio.mail.appcompat.app.AppCompatActivity;
import com.norvavio.multiwindow.main.HomeActivity;
import com.norvavio.multiwindow.main.ui.sidebar.SidebarFragment;

import utils.FolderTitleFormatter;
import com.velberia.log.utils.LogTag;
import util.ToastUtils;
import viewmodel.AppViewModel;
import widgetinfo.WidgetInfoStore;

import java.util.List;

public class MailboxSelectionActivity extends AppCompatActivity implements View.OnClickListener,
        WidgetFolderClickListener {

    /**
     * Mode flags, set from ACTION_CREATE_SHORTCUT or from a valid widget id in the launch intent,
     * or restored from saved state. Outside both modes, picking an account simply finishes.
     */
    private boolean createShortcut = false;
    private boolean createWidget = false;
    private int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    protected static final String TAG = LogTag.getLogTag();
    private Folder2 selectedMailbox;
    private Account2 selectedAccount;
    /**
     * resumed and listShown together decide when the hidden window appears: whichever comes
     * second, onResume or the first display of the account list, calls setVisible(true).
     */
    private boolean resumed = false;
    private boolean listShown = false;
    private View containerView;
    private View waitView;
    private Button firstButton;
    /**
     * Holds the latest list from viewModel.getAccounts(). Its items are treated as Account2, and
     * its size decides both the single-account shortcut and the back behavior.
     */
    private List mailboxes;
    private SidebarFragment sidebarFragment;
    private AppViewModel viewModel;

    private void setupActionBar(int titleId) {
        ActionBar actionBar = this.getAppCompatActionBar();

        // A zero titleId keeps the current title; onCreate passes 0 before any list is shown.
        if (titleId != 0 && actionBar != null) {
            actionBar.setTitle(titleId);
        }

        ActionBarUtils.styleActionBar(actionBar);
        if (actionBar != null) {
            actionBar.setIcon(R.mipmap.ic_launcher_mail);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void showFragment(Fragment fragment, int transit, String tag, int container) {
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.setTransition(transit);
        trans.replace(container, fragment, tag);
        trans.commit();
    }

    /**
     * Each key is read only if present. widgetId is saved only when valid, so a missing key leaves
     * the INVALID default in place.
     */
    private void restoreState(Bundle savedState) {
        if (savedState.containsKey("createShortcut")) {
            createShortcut = savedState.getBoolean("createShortcut");
        }
        if (savedState.containsKey("createWidget")) {
            createWidget = savedState.getBoolean("createWidget");
        }
        if (savedState.containsKey("widgetId")) {
            widgetId = savedState.getInt("widgetId");
        }
    }

    private void observeMailboxes() {
        // Runs on every emission, so each change to the account list reruns the selection logic in
        // onMailboxesLoaded.
        final Observer observer = new Observer() {
            @Override
            public void onChanged(Object result) {
                updateMailboxes((List) result);
            }

            public void updateMailboxes(List folders) {
                mailboxes = folders;
                onMailboxesLoaded(mailboxes);
            }
        };

        viewModel = new ViewModelProvider(this).get(AppViewModel.class);
        viewModel.getAccounts().observe(this, observer);
    }

    private void showMailboxList() {
        waitView.setVisibility(View.GONE);

        // Reuses a fragment already registered under this tag instead of replacing the container
        // again.
        MailBoxSelectionFragment fragment = (MailBoxSelectionFragment)
                getSupportFragmentManager().findFragmentByTag("list-fragment");
        if (fragment == null) {
            fragment = MailBoxSelectionFragment.newInstance();
            showFragment(fragment, FragmentTransaction.TRANSIT_FRAGMENT_OPEN,
                    "list-fragment", R.id.container);
        }

        containerView.setVisibility(View.VISIBLE);
        firstButton.setVisibility(View.VISIBLE);

        setupActionBar(R.string.activity_mailbox_selection);
    }

    private void showFolderList(Account2 account) {
        selectedAccount = account;

        waitView.setVisibility(View.GONE);

        sidebarFragment = (SidebarFragment)
                getSupportFragmentManager().findFragmentByTag("folder-fragment");
        if (sidebarFragment == null) {
            sidebarFragment = SidebarFragment.newWidgetInstance();
            showFragment(sidebarFragment, FragmentTransaction.TRANSIT_FRAGMENT_OPEN,
                    "folder-fragment", R.id.container);
        }
        // The listener is set on every call, including for a reused fragment. It is cleared in
        // onDestroy so the fragment stops pointing at this activity.
        sidebarFragment.setWidgetFolderClickListener(this);

        containerView.setVisibility(View.VISIBLE);
        firstButton.setVisibility(View.VISIBLE);

        setupActionBar(R.string.activity_folder_selection);
    }

    private void onMailboxesLoaded(List mailboxes) {
        boolean showMailboxList = true;
        // Only the shortcut and widget modes can skip the list. With no accounts, HomeActivity
        // starts with request code 2, handled in onActivityResult. A widget with exactly one
        // account goes straight to that account's folders, while a shortcut with one account still
        // shows the list.
        if (createWidget || createShortcut) {
            // Skip the account list when there is no account, or a single account for a widget.
            if (mailboxes == null || mailboxes.size() == 0) {
                //没登录账号的情况
                startActivityForResult(new Intent(this, HomeActivity.class), 2);
                showMailboxList = false;
            } else if (createWidget && mailboxes.size() == 1) {
                waitView.setVisibility(View.GONE);
                onAccountSelected((Account2) mailboxes.get(0));
                showMailboxList = false;
            }
        }

        if (showMailboxList) {
            // The activity starts hidden in onCreate; visibility is restored now if resumed,
            // otherwise in onResume.
            listShown = true;
            if (resumed) {
                setVisible(true);
            }
            showMailboxList();
        }
    }

    @Override
    public void onFolderClick(Folder2 folder) {
        // A null folder, or the folder already chosen, is ignored, so repeated clicks on the same
        // folder do not rebuild the result.
        if (folder != null && !folder.equals(selectedMailbox)) {
            selectedMailbox = folder;

            final Intent data = new Intent();
            if (createShortcut) {
                // Create a mail launcher shortcut for the selected folder of the selected account.
                Intent shortcutIntent = ActionBarUtils.createViewFolderIntent(
                        ToastUtils.toUri(selectedMailbox.getFolderUri().getUri()),
                        selectedAccount);

                data.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);

                final Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource
                        .fromContext(MailboxSelectionActivity.this, R.mipmap.ic_launcher_mail);
                data.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);

                CharSequence name = (CharSequence) FolderTitleFormatter.INSTANCE
                        .formatFolderName(selectedMailbox.getName());

                data.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);

                setResult(RESULT_OK, data);
                finish();
            } else if (createWidget) {
                // Outside both modes a folder click does nothing, because onAccountSelected has
                // already finished the activity before any folder list appears.
                saveWidget(widgetId, selectedAccount, selectedMailbox);
            }
        }
    }

    /**
     * Stores the account and folder under the widget id, asks the provider to refresh that widget,
     * then returns the id with RESULT_OK and finishes.
     */
    protected void saveWidget(int appWidgetId, Account2 account, Folder2 mailbox) {
        WidgetInfoStore.getInstance(getApplicationContext())
                .saveWidgetInfo(appWidgetId, account, mailbox);

        WidgetProvider.requestWidgetUpdate(this, appWidgetId);

        // Return an OK so that the widget picker stops now
        final Intent retValue = new Intent();
        retValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_OK, retValue);
        finish();
    }

    @Override
    protected final void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);
        switch (request) {
            case 2:
                // Any result other than RESULT_OK from the sign-in screen ends this activity. On
                // success it stays open and waits for the observed account list to change.
                if (result != RESULT_OK) {
                    // If the account was not created, finish the activity.
                    finish();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        boolean goToMailboxSelection = false;
        sidebarFragment = (SidebarFragment)
                getSupportFragmentManager().findFragmentByTag("folder-fragment");
        // Back returns to the account list only when the folder sidebar exists and there is more
        // than one account to choose from; otherwise normal back handling applies.
        if (sidebarFragment != null && mailboxes != null && mailboxes.size() > 1) {
            goToMailboxSelection = true;
        }
        if (goToMailboxSelection) {
            showMailboxList();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        // The button shown with either list cancels the whole flow, keeping the default canceled
        // result.
        if (id == R.id.first_button) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedState) {
        ActionBarUtils.setupWindow(getWindow());
        super.onCreate(savedState);

        setContentView(R.layout.mailbox_selection_activity);

        containerView = findViewById(R.id.container);
        waitView = findViewById(R.id.wait);

        firstButton = (Button) findViewById(R.id.first_button);
        firstButton.setOnClickListener(this);

        // On recreation, saved state takes the place of the launch intent. Otherwise, shortcut
        // mode comes from the intent action and widget mode from a valid widget id extra.
        if (savedState != null) {
            restoreState(savedState);
        } else {
            final Intent intent = getIntent();
            if (Intent.ACTION_CREATE_SHORTCUT.equals(intent.getAction())) {
                createShortcut = true;
            }

            widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
            if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                createWidget = true;
            }
        }
        observeMailboxes();

        // Start invisible; the activity is made visible when the account list is shown.
        setVisible(false);
        // Cancel is the default result, so leaving by any path other than a completed shortcut or
        // widget reports RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        setupActionBar(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sidebarFragment != null) {
            sidebarFragment.setWidgetFolderClickListener(null);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only stores the new intent; the mode flags read in onCreate are not re-evaluated.
        setIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            boolean goToMailboxSelection = false;
            sidebarFragment = (SidebarFragment) getSupportFragmentManager().
                    findFragmentByTag("folder-fragment");
            // Same rule as onBackPressed, except that the fallback finishes the activity instead
            // of using the default back handling.
            if (sidebarFragment != null && mailboxes != null && mailboxes.size() > 1) {
                goToMailboxSelection = true;
            }
            if (goToMailboxSelection) {
                showMailboxList();
            } else {
                finish();
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        if (listShown) {
            setVisible(true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
        savedState.putBoolean("createShortcut", createShortcut);
        savedState.putBoolean("createWidget", createWidget);
        // An invalid id is not written, which matches restoreState keeping the default when the
        // key is absent.
        if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            savedState.putInt("widgetId", widgetId);
        }
    }

    /** An account tapped in the account list (MailBoxSelectionFragment): the program's row, as the SDK account. */
    public void selectAccount(com.android.email.providers.Account account, boolean fromUser) {
        // Converts the list row to an Account2 and continues on the same path as the automatic
        // single-account case.
        onAccountSelected(FolderSelectionDialog.toSdkAccount(account));
    }

    /**
     * Outside shortcut and widget modes there is nothing left to choose, so the activity closes
     * with its default canceled result.
     */
    public void onAccountSelected(Account2 account) {
        if (createShortcut || createWidget) {
            // Show a list of mailboxes for the selected account.
            showFolderList(account);
        } else {
            finish();
        }
    }
}
