/*
 * Hosts the signature template screens for one account, which arrives as a parcelable intent
 * extra, and swaps fragments in the right pane. Every navigation path goes through open, which
 * detaches the outgoing fragment's callback, removes it and adds the next one. onAttachFragment
 * then wires the new fragment's callback and records it as the current fragment. The current
 * fragment decides which menu items show and where back leads. mPreviousFragment lets the editor
 * return to the edit list it came from. mRemovingProcess, set through the edit list callback,
 * makes back navigation do nothing until the next fragment attaches.
 */
package com.android.email.activity.setup;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.android.email.Email;
import com.android.email.EmailSky;
import com.android.email.R;
import com.android.email.activity.LocalVoiceController;
import com.android.emailcommon.provider.Account;

public class AccountSigTempSetting extends Activity {

        private static String TAG = "AccountSigTempSetting";
    /**
     * Key under which actionAccountSigTempSetting stores the account and resolveIntent reads it
     * back; both must use the same key.
     */
    private static String SIGNATURE_TEMPLATE_ACCOUNT_KEY = "account";

        private static AccountSigTempSetting INSTANCE = new AccountSigTempSetting();

        private Account mAccount;

        private int mSigTempId;

        /**
         * Set by onAttachFragment for each attached fragment except TemplatesSelectionFragment;
         * open removes it, and the menu and back handling branch on its type.
         */
        private Fragment mCurrentFragment = null;
        /**
         * Cleared on every open with a non-null prev and set only when prev is the edit list, so
         * it records whether the editor was reached from the edit list.
         */
        private Fragment mPreviousFragment = null;
        /**
         * Enables the delete and edit menu items; the list fragment sets it through
         * changedMenuState.
         */
        public boolean menu_enabled = true;
        /**
         * While true, onBack ignores back presses; the edit list sets it through its callback, and
         * any fragment attach clears it.
         */
        public boolean mRemovingProcess = false;
        /**
         * Handed to the edit list or editor in onAttachFragment and taken back in open.
         */
        EditListFragmentCallback mEditListFragmentCallback = new EditListFragmentCallback();
        EditorFragmentCallback mEditorFragmentCallback = new EditorFragmentCallback();

    /**
     * Pairs a summary text with a checked flag for one signature entry.
     */
    public static class SigInfo {
        // Summary
        public String mSummary;

        // whether checked
        public boolean mChecked = false;
    }

        // Signature template drawables (small versions)
        public static final int[] TEMPLATE_RESOURCES_SMALL = new int[] {
        R.drawable.account_sig_temp_setting_021c, R.drawable.account_sig_temp_setting_021d,
        R.drawable.account_sig_temp_setting_021e, R.drawable.account_sig_temp_setting_021f,
        R.drawable.account_sig_temp_setting_0220, R.drawable.account_sig_temp_setting_0221,
        };

        /**
         * Large template drawables, read by index through getFileNameSigTempTypeContent.
         */
        public static final int[] TEMPLATE_RESOURCES = new int[] {
                R.drawable.account_sig_temp_setting_0219, R.drawable.account_sig_temp_setting_021a,
                R.drawable.account_sig_temp_setting_021b, R.drawable.account_sig_temp_setting_0222,
                R.drawable.account_sig_temp_setting_0223, R.drawable.account_sig_temp_setting_0224,
                };
        /**
         * Six labels, one for each entry of the six-entry template arrays.
         */
        public static final String[] RESOURCE_NAMES = new String[] {
                "Sample1", "Sample2", "Sample3", "Sample4", "Sample5", "Sample6",
        };

        /**
         * onCreate reads mAccount.mId right after resolveIntent, so callers must pass a non-null
         * account.
         */
        public static void actionAccountSigTempSetting(Context context, Account Account) {
            final Intent i = new Intent(context, AccountSigTempSetting.class);
            final Bundle b = new Bundle();
            b.putParcelable(SIGNATURE_TEMPLATE_ACCOUNT_KEY, Account);
            i.putExtras(b);
            context.startActivity(i);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {

            // The theme is applied before super.onCreate and setContentView so that the views
            // inflated below use it.
            setTheme(EmailSky.getSKYTheme());
            super.onCreate(savedInstanceState);

            getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP
                    | ActionBar.DISPLAY_SHOW_TITLE);
            getActionBar().setTitle(R.string.signature_view_action_title);

            setContentView(R.layout.account_signature_template);
            // Must run before open, which reads mAccount.mId.
            resolveIntent();
            // Only on first creation; on recreation the fragment manager restores the pane's
            // fragment, and adding another would stack a duplicate.
            if (savedInstanceState == null) {
                    open(null, AccountSigTempSettingFragment.newInstance(mAccount.mId)); // Start with the top fragment.
            }
        }

        @Override
        protected void onPause() {
            super.onPause();
            // Unregisters what onResume registered, so voice control is only registered while this
            // screen is in front.
            if (Email.VEGA_FUNCTION_LOCAL_VOICE) {
            LocalVoiceController.getInstance().unRegister();
            }
        }

        @Override
        protected void onRestoreInstanceState(Bundle savedInstanceState) {
            super.onRestoreInstanceState(savedInstanceState);
        }

        @Override
        protected void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
        }

        @Override
        protected void onResume() {
            super.onResume();
            if (Email.VEGA_FUNCTION_LOCAL_VOICE) {
            LocalVoiceController.getInstance().register(null, this);
            }

            // The account may have been deleted while this screen was in the background; the
            // screen closes if its id no longer resolves.
            if (!Account.isValidId(this, mAccount.mId)) {
                finish();
            }
    }
        /**
         * setup account based on passed intent parameter
         */
        private void resolveIntent() {
            final Intent i = getIntent();
            final Bundle b = i.getExtras();

            mAccount = b.getParcelable(SIGNATURE_TEMPLATE_ACCOUNT_KEY);
            // Only the template id copy is guarded; the other methods read mAccount.mId directly.
            if (mAccount != null) {
                mSigTempId = mAccount.mSigTempId;
            }
        }

        /**
         * Opens a new fragment.
         *
         * @param prev If non-null, this fragment is removed first.
         * @param next The fragment to add.
         */
        public void open(Fragment prev, Fragment next) {
            // Checks the account again before each fragment swap.
            if (!Account.isValidId(this, mAccount.mId)) {
                    finish();
            }
            final FragmentTransaction ft = getFragmentManager().beginTransaction();
             if (prev != null) {
                 // Example: editor opened from the edit list leaves mPreviousFragment set to that
                 // list, so onBack from the editor opens a new edit list; any other prev leaves it
                 // null.
                 mPreviousFragment = null;
                 if (prev instanceof AccountSigTempEditListFragment) {
                     AccountSigTempEditListFragment mAccountSigTempEditListFragment = (AccountSigTempEditListFragment)prev;
                     // The callback is detached so the removed fragment can no longer drive
                     // navigation; onAttachFragment wires the new one.
                     mAccountSigTempEditListFragment.setCallback(null);
                     mPreviousFragment = prev;
                 } else if (prev instanceof AccountSigTempEditorFragment) {
                     AccountSigTempEditorFragment mAccountSigTempEditorFragment = (AccountSigTempEditorFragment)prev;
                     mAccountSigTempEditorFragment.setCallback(null);
                 }

                ft.remove(prev);
             }
            // commit only schedules the transaction; onAttachFragment updates mCurrentFragment
            // when next actually attaches.
            ft.add(R.id.right_pane, next);
            ft.commit();
        }

        @Override
        public void onAttachFragment(Fragment fragment) {
            super.onAttachFragment(fragment);
            // The settings fragment needs no callback and falls through to become current.
            // TemplatesSelectionFragment returns early, so the editor stays current while it is
            // shown.
            if (fragment instanceof AccountSigTempSettingFragment) {
            } else if (fragment instanceof AccountSigTempEditListFragment) {
                AccountSigTempEditListFragment mAccountSigTempEditListFragment = (AccountSigTempEditListFragment)fragment;
                mAccountSigTempEditListFragment.setCallback(mEditListFragmentCallback);
            } else if (fragment instanceof AccountSigTempEditorFragment) {
                AccountSigTempEditorFragment mAccountSigTempEditorFragment = (AccountSigTempEditorFragment)fragment;
                mAccountSigTempEditorFragment.setCallback(mEditorFragmentCallback);
            } else if (fragment instanceof AccountSigTempEditorFragment.TemplatesSelectionFragment) {
                return;
            }
            mCurrentFragment = fragment;
            if (mRemovingProcess) {
                mRemovingProcess = false;
            }
        }

        /**
         * The menu is invalidated only on a real change, which makes onPrepareOptionsMenu run
         * again with the new value.
         */
        public void changedMenuState(boolean mEnabled) {
            if (this.menu_enabled != mEnabled) {
                this.menu_enabled = mEnabled;
                invalidateOptionsMenu();
            }
        }

        @Override
        public boolean onPrepareOptionsMenu(Menu menu) {
            // The three items show only when the current fragment is neither editor nor edit list,
            // e.g. the settings list or null before the first attach. Add is always enabled there;
            // delete and edit follow menu_enabled.
            if (!(mCurrentFragment instanceof AccountSigTempEditorFragment) && !(mCurrentFragment instanceof AccountSigTempEditListFragment)) {
                menu.findItem(R.id.add_new_signature).setVisible(true);
                menu.findItem(R.id.delete_signatures).setVisible(true);
                menu.findItem(R.id.edit_signatures).setVisible(true);
                menu.findItem(R.id.delete_signatures).setEnabled(this.menu_enabled);
                menu.findItem(R.id.edit_signatures).setEnabled(this.menu_enabled);
            } else {
                menu.findItem(R.id.add_new_signature).setVisible(false);
                menu.findItem(R.id.delete_signatures).setVisible(false);
                menu.findItem(R.id.edit_signatures).setVisible(false);
            }
            return super.onPrepareOptionsMenu(menu);
        }

        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
            super.onCreateOptionsMenu(menu);
            getMenuInflater().inflate(R.menu.signature_templates_option, menu);
            return true;
        }

        @Override
        public void onBackPressed() {
            onBack();
        }

        /**
         * Back goes from the settings list to finish. From the editor it goes to the edit list if
         * the editor was reached from there, otherwise to the settings list. From anything else,
         * such as the edit list, it goes to the settings list.
         */
        public void onBack() {
            if (!mRemovingProcess) {
                if (mCurrentFragment instanceof AccountSigTempSettingFragment) {
                    finish();
                } else if (mCurrentFragment instanceof AccountSigTempEditorFragment) {
                    if (mPreviousFragment instanceof AccountSigTempEditListFragment) {
                        // Uses the same arguments as the delete menu item.
                        open(mCurrentFragment, AccountSigTempEditListFragment.newInstance(
                                        mAccount.mId, true));
                    } else {
                        open(mCurrentFragment,
                                    AccountSigTempSettingFragment.newInstance(mAccount.mId));
                    }
                } else {
                    open(mCurrentFragment, AccountSigTempSettingFragment.newInstance(mAccount.mId));
                }
            }
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            switch (item.getItemId()) {
            case android.R.id.home:
                onBack();
                break;
            case R.id.add_new_signature:
                // -1L is passed as the signature id when adding a new signature.
                open(mCurrentFragment, AccountSigTempEditorFragment.newInstance(mAccount.mId, -1L));
                break;
            case R.id.delete_signatures:
                // The delete item passes true and the edit item passes false as the second
                // argument.
                open(mCurrentFragment, AccountSigTempEditListFragment.newInstance(mAccount.mId, true));
                break;
            case R.id.edit_signatures:
                open(mCurrentFragment, AccountSigTempEditListFragment.newInstance(mAccount.mId, false));
                break;
            default:
                super.onOptionsItemSelected(item);
                break;
            }
            // Reports every item as handled, including the default case after it has been
            // delegated.
            return true;
        }

        /**
         * Default rows get a fixed string; other rows get the format resource filled with id. The
         * fragment passes the cursor position, so the third row is labelled with 2.
         */
        public static String createSignatureLabel(Context c, long id, boolean isDefault) {
                return (isDefault) ? c.getString(R.string.contact_default_signature)
                     : String.format(c.getString(R.string.signature_template_tigase), id);
        }

        /**
         * -1 maps to -1; any other index must lie in 0..5, e.g. 3 yields the fourth drawable, and
         * anything else throws ArrayIndexOutOfBoundsException.
         */
        public static int getFileNameSigTempTypeContent(int index) {
            int id = -1;
            if(index != -1 ) {
                id = TEMPLATE_RESOURCES[index];
            }
            return id;
        }


        /**
         * Cancel and OK both return to the settings list. Choosing a signature opens the editor
         * with the edit list as prev, so onBack returns to an edit list.
         */
        private class EditListFragmentCallback implements AccountSigTempEditListFragment.Callback {
            @Override
            public void onCancel() {
                open(mCurrentFragment, AccountSigTempSettingFragment.newInstance(mAccount.mId));
            }

            @Override
            public void onOk() {
                open(mCurrentFragment, AccountSigTempSettingFragment.newInstance(mAccount.mId));
            }

            @Override
            public void changeEditorFragment(long mSignatureId) {
                open(mCurrentFragment, AccountSigTempEditorFragment.newInstance(mAccount.mId, mSignatureId));
            }

            @Override
            public void onRemovingProcess(boolean mRemoveType) {
                mRemovingProcess = mRemoveType;
            }
        }

    /**
     * Both outcomes go through onBack, so the editor returns to wherever it was reached from.
     */
    private class EditorFragmentCallback implements AccountSigTempEditorFragment.Callback {
            @Override
            public void onCancel() {
                    onBack();
            }

            @Override
            public void onOk() {
                    onBack();
            }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Any open options menu is closed before the configuration change is handled.
        closeOptionsMenu();
        super.onConfigurationChanged(newConfig);
    }
}
