/*
 * Shows the account's signature templates as a single-choice list with a checkbox that turns
 * signatures on or off. onCreate reads the account's template id, on/off flag and signature text.
 * Each onResume starts a background query for the templates and preselects the row whose id
 * matches the stored template id. onDestroy writes the checked row's id and the checkbox state
 * back to the account. After each load, the row count is reported to the host activity, which
 * enables its delete and edit items only when more than one template exists.
 */
package com.android.email.activity.setup;

import android.app.Activity;
import android.app.ListFragment;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.email.Email;
import com.android.email.R;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.SignatureTemplate;
import com.android.emailcommon.utility.EmailAsyncTask;

/**
 * The fragment listing the account's signature templates.
 */
public class AccountSigTempSettingFragment extends ListFragment
        implements View.OnClickListener, View.OnKeyListener, AdapterView.OnItemClickListener {

    private static String TAG = "AccountSigTempSettingFragment";
    /** The bundle key for the account id. */
    private static String ARG_ACCOUNT_ID = "accountId";

    /**
     * The internal task tracker for background tasks.
     */
    private final EmailAsyncTask.Tracker mTaskTracker = new EmailAsyncTask.Tracker();

    /**
     * The host activity, set in onAttach; it serves as the context for provider calls and for
     * reaching AccountSigTempSetting.
     */
    private Context mContext;

    private ListView mListView;
    private SignatureAdapter mAdapter;

    /**
     * Assigned on the UI thread in onSuccess; saveSettings maps the checked position to a template
     * id through it.
     */
    private Cursor mCursor;
    private long mAccountId = -1;

    /**
     * Template id stored on the account; it picks the preselected row and is the fallback value
     * saved when nothing is checked.
     */
    private int mSigTempId = 0;
    private String mDefaultSignature;
    /**
     * 1 means signatures are on; it drives the checkbox and whether rows are enabled.
     */
    private int mSigTempOnOff = 0;
    /**
     * List position to check; it stays 0 when no row matches, so the first row is checked then.
     */
    int mCheckedItem;

    CheckBox mUseSignature;

    private Account mAccount;

    public static AccountSigTempSettingFragment newInstance(long accountId) {
           final AccountSigTempSettingFragment accountSigTempSetting = new AccountSigTempSettingFragment();
        final Bundle args = new Bundle();
          args.putLong(ARG_ACCOUNT_ID, accountId);
           accountSigTempSetting.setArguments(args);
           return accountSigTempSetting;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActivity().getActionBar().show();

        final Bundle args = getArguments();
        if (args != null) {
            mAccountId = args.getLong(ARG_ACCOUNT_ID);
        }

        // mAccountId stays -1 when there are no arguments.
        mAccount = Account.restoreAccountWithId(mContext, mAccountId);
        mSigTempId = mAccount.getSigTempId();
        mSigTempOnOff = mAccount.getSigTempOnOff();
        mDefaultSignature = mAccount.getSignature();
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A ListFragment with its own layout needs a ListView with id android.R.id.list; the
        // layout must also hold the checkbox and the top view used below.
        return inflater.inflate(R.layout.account_signature_template_content, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getActivity().getActionBar().setTitle(R.string.signature_view_action_title);

        mListView = getListView();
        // Single choice lets saveSettings read one checked position.
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        mAdapter = new SignatureAdapter(mContext);

        mUseSignature = (CheckBox)getView().findViewById(R.id.checkbox_use_signature);
        mUseSignature.setChecked(mSigTempOnOff != 0);
        mUseSignature.setOnClickListener(this);

        View view = getView().findViewById(R.id.signature_top_view);
        // Focus reaching the top row is passed to the checkbox, so key navigation lands on the
        // control itself.
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                mUseSignature.requestFocus();
            }
            }
        });

        // The adapter starts with no cursor; rows appear once LoadSignatureTask delivers one.
        mListView.setAdapter(mAdapter);
        mListView.setOnKeyListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void updateSignature() {
        // The task is registered with mTaskTracker, so onDestroy can cancel it.
        new LoadSignatureTask().executeParallel(new Void[0]);
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
            super.onResume();
            // Reloads on every resume so templates added or removed in the other screens show up.
            updateSignature();
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Pending loads are cancelled before saving; saveSettings uses the cursor delivered
        // earlier. changeCursor(null) then closes that cursor.
        mTaskTracker.cancellAllInterrupt();
        saveSettings();
        if (mAdapter != null) {
            mAdapter.changeCursor(null);
        }
    }

    /**
     * Shows signature customized for UI
     */
    public void loadSettings(int mMaxCount) {
        // mMaxCount is the row count; e.g. 1 template passes false and disables the host's delete
        // and edit items.
        mUseSignature.setChecked(mSigTempOnOff == 1);
        mListView.setItemChecked(mCheckedItem, true);
        if (mContext instanceof AccountSigTempSetting) {
            ((AccountSigTempSetting)mContext).changedMenuState((mMaxCount > 1));
        }
    }
      /**
       * Save signature settings.
       */
    public void saveSettings() {
        int mNewSigTempId = mSigTempId;
        int mNewSigTempOnOff = 0;
        // If no cursor has been delivered yet, the account's current template id is kept.
        if (mCursor != null) {
            // A template id is read only when rows exist and one is checked. Example: position 2
            // checked with 7 in column 0 saves sigTempId 7; otherwise the stored id is kept.
            if (mCursor.getCount() > 0 && (mListView.getCheckedItemCount() > 0)) {
                mCheckedItem = mListView.getCheckedItemPosition();
                    mCursor.moveToPosition(mCheckedItem);
                    mNewSigTempId = mCursor.getInt(0);
            } else {
                mNewSigTempId = mSigTempId;
            }
        }

        if (mUseSignature.isChecked()) {
            mNewSigTempOnOff = 1;
        } else {
            mNewSigTempOnOff = 0;
        }

        final ContentValues cv = new ContentValues();
        // Keys are account column names passed to Account.update for this account id.
        cv.put("sigTempId", mNewSigTempId);
        cv.put("sigTempOnOff", mNewSigTempOnOff);
        Account.update(mContext, Account.CONTENT_URI, mAccountId, cv);
    }

    /**
     * An AsyncTask loading the account's signature templates in a worker thread.
     */
    private class LoadSignatureTask extends
            EmailAsyncTask<Void, Void, Cursor> {
        /**
         * -1 means no row matched, in which case onSuccess keeps the previous mCheckedItem.
         */
        private int mLoadedCheckedItem = -1;

        public LoadSignatureTask() {
            super(mTaskTracker);
        }

        private Cursor createSignatureCursor() {
            final Uri uri = ContentUris.withAppendedId(SignatureTemplate.ACCOUNT_ID_URI, mAccountId);
            // The cursor stays local to the worker thread; onSuccess assigns mCursor on the UI thread.
            final Cursor cursor = mContext.getContentResolver().query(uri, null, null, null, null);
            // Linear scan over column 0: with ids 3, 5, 9 and mSigTempId 5, the match is index 1.
            cursor.moveToFirst();
            for (int i = 0; cursor.getCount() > i; i++) {
                if (cursor.getInt(0) == mSigTempId) {
                    mLoadedCheckedItem = i;
                    break;
                }
                cursor.moveToNext();
            }
            return cursor;
        }

        @Override
        protected Cursor doInBackground(Void... params) {
            return createSignatureCursor();
        }

        @Override
        protected void onSuccess(Cursor Cursor) {

            // The adapter's old cursor is released before the new one is attached.
            final ListAdapter oldAdapter = mListView.getAdapter();
            if (oldAdapter != null) {
                if (oldAdapter instanceof CursorAdapter) {
                    ((CursorAdapter)oldAdapter).changeCursor((Cursor)null);
                }
            }

            mCursor = Cursor;
            if (mLoadedCheckedItem >= 0) {
                mCheckedItem = mLoadedCheckedItem;
            }
            mAdapter.changeCursor(Cursor);
            mListView.setAdapter(mAdapter);
            // Re-applies the checkbox and checked row to the fresh list and reports the row count
            // to the host.
            loadSettings(Cursor.getCount());
        }

        @Override
        protected void onCancelled(Cursor cursor) {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public class SignatureAdapter extends CursorAdapter {

        private LayoutInflater mInflater;
        private Context mContext;

        public SignatureAdapter(Context context) {
            // Starts without a cursor; LoadSignatureTask supplies it later.
            super(context, null, true);
            mContext = context;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return mInflater.inflate(R.layout.account_signature_template_content_item, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Rows are disabled while signatures are off.
            view.setEnabled(mSigTempOnOff == 1);
            final TextView Title = (TextView)view.findViewById(R.id.title);
            final TextView Summary = (TextView)view.findViewById(R.id.summary);
            final RadioButton button = (RadioButton)view.findViewById(R.id.check);

            cursor.getLong(0);
            // column 4: is-default flag, column 2: signature content
            final boolean isDefault = cursor.getInt(4) != 0;
            // For the default row, the account's stored signature is written whenever it differs
            // from the localized default text, and that text is shown.
            final String defaultSignatureString = context.getResources().getString(R.string.default_signature);
            String signature;
            if (isDefault) {
                final ContentValues cv = new ContentValues();
                if (!defaultSignatureString.equals(mDefaultSignature)) {
                    cv.put("signature", defaultSignatureString);
                        mAccount.update(mContext, cv);
                    mAccount.setSignature(defaultSignatureString);
                }
                signature = defaultSignatureString;
            } else {
                signature = cursor.getString(2);
            }
            // Passes the row position as the label number.
            Title.setText(AccountSigTempSetting.createSignatureLabel(mContext, cursor.getPosition(), isDefault));
            Summary.setText(signature);

            boolean clickable = true;
            if(mUseSignature.isChecked()) {
                clickable = false;
            }
            view.setClickable(clickable);
        }
    }

    @Override
    public void onClick(View v) {
        // The top view's own click flips the checkbox; a click on the checkbox has already flipped
        // it, so that branch only reads the state. Both rebind the rows to refresh their enabled
        // state.
        final int viewID = v.getId();
        if (viewID == R.id.signature_top_view) {
            mUseSignature.setChecked(!mUseSignature.isChecked());
            mSigTempOnOff = (mUseSignature.isChecked() == false) ? 0 : 1;
            mAdapter.notifyDataSetChanged();
        } else if (viewID == R.id.checkbox_use_signature) {
            mSigTempOnOff = (mUseSignature.isChecked() == false) ? 0 : 1;
            mAdapter.notifyDataSetChanged();
        }
    }

   @Override
   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
       // saveSettings reads the list's checked position rather than this field.
       mCheckedItem = position;
   }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (v.getId() == android.R.id.list) {
            // While the checkbox is checked, list keys pass through unhandled.
            if(mUseSignature.isChecked()) {
                return false;
            }

            // source 32: rear touch input
            if ((Email.VEGA_FUNCTION_REAR_TOUCH && keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                    && event.getSource() == 32)
                    || (Email.VEGA_FUNCTION_MULTI_CHECK && keyCode == KeyEvent.KEYCODE_ENTER)) {
                // These keys are consumed, so the list does not act on them when the rear touch or
                // multi-check features are on.
                return true;
            }
        }
        return false;
    }

}
