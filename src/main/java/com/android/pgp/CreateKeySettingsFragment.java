/*
 * Collects a user name, email address, passphrase, key algorithm, key length and optional expiry
 * period, checks them, and starts PGP key-pair generation through PGPManager. onCreateView builds
 * the form through initUI, and onCreateOptionsMenu puts Done and Cancel buttons in the action bar;
 * Done runs exportDone, which validates each field, sets mExpiryDate through createEpxirydate and
 * then calls createKey. createKey registers an updater whose onResult packs the outcome into a
 * Message for mHandler, which stores the generated pair on success and then closes the fragment
 * through closeCreateKeyPrefFragment. The algorithm and key-length spinners share keylengthchoice
 * and keyLengthAdapter, so onCreateKeyLenSpinner must have run before an algorithm selection is
 * delivered. The host may be MessageCompose or a PreferenceActivity, and closing and menu handling
 * branch on which one it is.
 */
package com.android.pgp;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceActivity;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.velberia.email.EmailAddressValidator;
import com.android.email.R;
import com.android.email.activity.MessageCompose;
import com.android.emailcommon.pgp.PGPKey;
import com.android.emailcommon.pgp.PGPKeyManager;
import com.android.emailcommon.pgp.PGPManager;
import com.android.emailcommon.pgp.PGPOperationResultData;
import com.android.emailcommon.utility.Log;

import java.io.IOException;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

public class CreateKeySettingsFragment extends Fragment implements View.OnClickListener,
        View.OnKeyListener {
    /**
     * Set to the host activity in onCreateView and used for every toast, adapter and progress
     * dialog, so none of those steps can run before the view is created.
     */
    private Context mContext;

    private ActionBar mActionBar;
    private EmailAddressValidator mEmailValidator = new EmailAddressValidator();
    /**
     * One toast shared by the user-name filter, so repeated rejected input replaces its text
     * instead of queueing a new toast each time.
     */
    private Toast mToast = null;
    private View mCreateView;
    private PGPManager mPGPMgr;

    private PGPKeyManager mPGPKeyMgr;

    /**
     * Trimmed email text from exportDone, passed as the first PGPKey argument in createKey.
     */
    private String mUserId;

    private EditText mEdPassWrd;
    private EditText mEdRePassWrd;
    private String mPassword;
    private String mRePassword;
    private EditText mEdUserName;
    private EditText mEdUserEmail;

    private String mUsername;
    private Spinner mKeyAlgType;

    /**
     * Id of the selected algorithm Choice (2 for the DSA entry, 1 for the RSA entry). Only the
     * algorithm spinner's listener writes it.
     */
    private int mKeyAlgChoice;
    private String mAccountEmailID = null;
    private String mSenderName = null;
    private Spinner mKeyLenSpinner;
    private Spinner mKeyexpirytime;
    private PGPManager.PGPUpdater mUpdater;
    private Button mDoneButton;
    private Button mCancelButton;
    private LinearLayout mKeyExpiryLayout;
    private CheckBox mKeyExpirycheck;
    /**
     * Null when the no-expiry checkbox is checked; otherwise the current time plus the entered
     * period, as computed by createEpxirydate.
     */
    private GregorianCalendar mExpiryDate;
    private Vector<Choice> algorithmChoices = new Vector<Choice>();
    /**
     * Backing list of keyLengthAdapter; the algorithm listener rewrites it in place and then
     * notifies the adapter, so the length spinner always shows this list's current contents.
     */
    private Vector<Choice> keylengthchoice = new Vector<Choice>();
    private ArrayAdapter<Choice> algorithmAdapter = null;
    private ArrayAdapter<Choice> keyLengthAdapter = null;
    private Callback mCallback;
    private EditText mKeyExpirylen;
    PGPKey mKey;
    boolean mbgenrevcert;
    /**
     * Set by the key-length spinner listener from the selected Choice id (1024 or 2048) and passed
     * to PGPKey.
     */
    private int mKeylength;
    private ProgressDialog mProgressDialog;
    /**
     * Written by the updater's onResult when the result carries a key pair, and read by mHandler
     * when it stores the pair; onResult assigns it before sending the message.
     */
    private com.android.emailcommon.pgp.PGPKey.PGPKeyPairParams mKeyParams;

    MenuItem mCancelItem = null;
    MenuItem mDoneItem = null;

    /**
     * True when the arguments carry no "account_id"; onResume then shows the soft keyboard once
     * and clears the flag.
     */
    private boolean createdFromComposer = false;

    /**
     * Declares no methods; setCallback only stores an instance in mCallback.
     */
    public interface Callback {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("CreateKeySettingsFragment", "onCreate");
        setHasOptionsMenu(true);
        Log.d("OpenPGP", getClass().toString() + " onCreate()");
        getActivity().getActionBar().setTitle(null);
        if (getArguments() != null) {
            // Only an argument bundle that lacks the "account_id" key sets the flag; with no
            // arguments at all it stays false.
            createdFromComposer = (getArguments().getString("account_id") == null);
        }
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    protected void onCreateAlgTypeSpinner(View view) {
        mKeyAlgType = (Spinner) view.findViewById(R.id.list_key_algorithms);
        // Insertion order fixes the positions: index 0 is DSA (id 2) and index 1 is RSA (id 1).
        // The listener below and the key-length listener both depend on these positions.
        algorithmChoices.add(new Choice(2, getResources().getString(R.string.dsa)));
        algorithmChoices.add(new Choice(1, getResources().getString(R.string.rsa)));
        algorithmAdapter = new ArrayAdapter<Choice>(mContext,
                R.layout.account_setup_basic_spinner, algorithmChoices);
        algorithmAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mKeyAlgType.setAdapter(algorithmAdapter);
        // Selecting each index in turn leaves the last one selected, so RSA at index 1 is the
        // initial algorithm.
        int size = algorithmChoices.size();
        for (int i = 0; i < size; i++) {
            mKeyAlgType.setSelection(i);
        }
        mKeyAlgType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                    long id) {
                Choice KeyAlgChoice = (Choice) mKeyAlgType.getSelectedItem();
                // The id comes from the selected item, not from position, so the algorithm check
                // is independent of list order.
                mKeyAlgChoice = KeyAlgChoice.getId();

                // DSA keys only offer a 1024 bit length
                if (mKeyAlgChoice == 2) {
                    keylengthchoice.clear();
                    keylengthchoice.add(new Choice(1024, "1024"));
                    keyLengthAdapter.notifyDataSetChanged();
                    // For DSA the position is 0, so this selects index 0 of the rebuilt list, its
                    // only entry, 1024.
                    mKeyLenSpinner.setSelection(position, true);
                } else {
                    keylengthchoice.clear();
                    keylengthchoice.add(new Choice(1024, "1024"));
                    keylengthchoice.add(new Choice(2048, "2048"));
                    keyLengthAdapter.notifyDataSetChanged();
                    if (keylengthchoice != null) {
                        // After the rebuild the list holds two entries, so lastIndex is 1 and
                        // switching to RSA preselects 2048.
                        int lastIndex = keylengthchoice.size() - 1;
                        if (lastIndex > 0)
                            mKeyLenSpinner.setSelection(lastIndex);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    protected void onCreateKeyLenSpinner(View view) {
        mKeyLenSpinner = (Spinner) view.findViewById(R.id.list_key_length);
        keylengthchoice.add(new Choice(1024, "1024"));
        keylengthchoice.add(new Choice(2048, "2048"));
        keyLengthAdapter = new ArrayAdapter<Choice>(mContext,
                R.layout.account_setup_basic_spinner, keylengthchoice);
        keyLengthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mKeyLenSpinner.setAdapter(keyLengthAdapter);
        // As with the algorithm spinner, the loop ends on the last index, so 2048 is the initial
        // length.
        int size = keylengthchoice.size();
        for (int i = 0; i < size; i++) {
            mKeyLenSpinner.setSelection(i);
        }

        mKeyLenSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                    long id) {
                Choice keylenChoice = (Choice) mKeyLenSpinner.getSelectedItem();
                mKeylength = keylenChoice.getId();
                if (mKeylength == 2048) {
                    // 2048 sits at index 1, the same index as RSA in algorithmChoices, so picking
                    // 2048 selects RSA. This keeps the pair consistent, because the DSA list
                    // offers only 1024.
                    mKeyAlgType.setSelection(position, true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

    }

    protected void onCreateKeyExpiry(View view) {
        Log.d("CreateKeySettingsFragment", "onCreateKeyExpiry");
        Vector<Choice> choices3 = new Vector<Choice>();
        mKeyExpirylen = (EditText) view.findViewById(R.id.keyexpires);
        mKeyexpirytime = (Spinner) view.findViewById(R.id.expirytime);
        // Default period of 1 with the cursor after it; combined with the first unit entry (year)
        // this gives a one-year expiry if left unchanged.
        mKeyExpirylen.setText("1");
        mKeyExpirylen.setSelection("1".length());
        // Ids 1, 2 and 3 are the year, month and day cases of the switch in createEpxirydate.
        choices3.add(new Choice(1, getResources().getString(R.string.key_epxiry_year)));
        choices3.add(new Choice(2, getResources().getString(R.string.key_epxiry_month)));
        choices3.add(new Choice(3, getResources().getString(R.string.key_epxiry_day)));
        ArrayAdapter<Choice> keyepxiryadapter = new ArrayAdapter<Choice>(mContext,
                R.layout.account_setup_basic_spinner, choices3);
        keyepxiryadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mKeyexpirytime.setAdapter(keyepxiryadapter);
        //to handle key expiry layout and check box events
        mKeyExpiryLayout = (LinearLayout) view
                .findViewById(R.id.account_require_login_checkbox_layout);
        // Taps on the whole row reach onClick, which toggles the checkbox and updates the expiry
        // fields.
        mKeyExpiryLayout.setOnClickListener(this);
        mKeyExpirycheck = (CheckBox) view.findViewById(R.id.selected);
        // handleKeyExpiredCheck changes this field's forward focus, so it must be found before
        // that method can run; initUI looks it up again afterwards.
        mEdUserEmail = (EditText) view.findViewById(R.id.user_email_edit);
        mKeyExpirycheck.setTooltipText(null);
    }

    /**
     * Characters rejected by the user-name filter, each compared as a one-character string.
     */
    private static final String[] INVALID_CHAR = { "\\", "/", ":", "*", "?", "\"",
            "<", ">", "|", "\n" };

    private InputFilter[] getEditTextFilter() {
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                    Spanned dest, int dstart, int dend) {
                // Don't allow invalid character.
                CharSequence result;
                // Any banned character rejects the whole inserted chunk: pasting "a/b" matches
                // "/", so nothing from "a/b" is inserted. Returning "" replaces the source range
                // with nothing, and null keeps the input unchanged under the InputFilter contract.
                for (int i = 0; i < INVALID_CHAR.length; i++) {
                    if (source.toString().indexOf(INVALID_CHAR[i]) >= 0) {
                        // Inform the user about invalid character.
                        if (mToast == null) {
                            mToast = Toast.makeText(mContext,
                                    R.string.saveas_invalid_character,
                                    Toast.LENGTH_SHORT);
                        } else {
                            mToast.setText(R.string.saveas_invalid_character);
                        }
                        mToast.show();
                        result = "";
                        return result;
                    }
                }
                return null;
            }
        };
        return FilterArray;
    }

    protected void initUI(View parentView) {
        // The length spinner is set up after the algorithm spinner, but the algorithm listener
        // only touches keyLengthAdapter when a selection is delivered, by which time both exist.
        onCreateAlgTypeSpinner(parentView);
        onCreateKeyLenSpinner(parentView);
        onCreateKeyExpiry(parentView);
        mEdUserName = (EditText) parentView.findViewById(R.id.user_name_edit);
        mEdUserEmail = (EditText) parentView.findViewById(R.id.user_email_edit);
        mEdUserName.setFilters(getEditTextFilter());

        // Prefill rules for the sender name: an empty name leaves the field blank, 1 to 49
        // characters are used as given, and 50 or more are cut to the first 50. For example, a
        // 60-character name becomes its first 50 characters, which also passes exportDone's limit
        // of 50.
        int max = 50;
        String truncatedName = null;
        if (getArguments() != null) {
            mSenderName = getArguments().getString("SenderName");
            if (mSenderName != null) {
                if ((mSenderName.length() > 0) && (mSenderName.length() < max)) {
                    mEdUserName.setText(mSenderName);
                    mEdUserName.setSelection(mEdUserName.length());
                } else if (mSenderName.length() >= max) {
                    truncatedName = mSenderName.substring(0, max);
                    mEdUserName.setText(truncatedName);
                    mEdUserName.setSelection(mEdUserName.length());
                }
            }
        }
        if (getArguments() != null) {
            mAccountEmailID = getArguments().getString("EmailId");
            if (mAccountEmailID != null) {
                // The cursor is placed after the prefilled address so typing appends to it.
                mEdUserEmail.setText(mAccountEmailID);
                mEdUserEmail.setSelection(mAccountEmailID.length());
            }
        }
        // The name field takes initial focus, and the soft-input mode set later keeps the keyboard
        // up for it.
        mEdUserName.requestFocus();
    }

    /**
     * Finds the parent view of the action bar home element.
     *
     * @return the parent of the home element
     */
    private View getActionBarHomeView() {
        Window window = getActivity().getWindow();
        View dv = window.getDecorView();

        View v = null;

        // The home view's id is resolved by name in the "android" package at runtime rather than
        // through a compiled constant.
        int homeResId = getResources().getIdentifier("home", "id", "android");

        View homeimage = dv.findViewById(homeResId);
        // The parent of the home view is returned; onCreateView then takes that parent's parent
        // and removes it from focus traversal.
        View homeview = (View) homeimage.getParent();

        if (homeview instanceof View)
            v = homeview;

        return v;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d("CreateKeySettingsFragment", "onCreateView");
        mContext = getActivity();
        // A fresh PGPManager is made each time the view is created, and createKey later takes its
        // key manager from it.
        mPGPMgr = new PGPManager(mContext,false);
        View rootView = inflater.inflate(R.layout.create_key_view, container, false);
        LinearLayout layout = (LinearLayout) rootView
                .findViewById(R.id.create_key_linear);

        mCreateView = rootView;
        initUI(rootView);
        // Restoring the checkbox must follow initUI, which creates the views, and
        // handleKeyExpiredCheck then reapplies the enabled state and focus order that the restored
        // value implies.
        if (savedInstanceState != null) {
            if (mKeyExpirycheck != null) {
                mKeyExpirycheck.setChecked(savedInstanceState.getBoolean("key_expire_checkbox"));
            }
            handleKeyExpiredCheck();
        }
        mEdPassWrd = (EditText) mCreateView.findViewById(R.id.passphrase);
        mEdRePassWrd = (EditText) mCreateView.findViewById(R.id.repassphrase);
        // The four text fields share onKey, which consumes up and down D-pad presses while one of
        // them has focus.
        mEdUserName.setOnKeyListener(this);
        mEdUserEmail.setOnKeyListener(this);
        mEdPassWrd.setOnKeyListener(this);
        mEdRePassWrd.setOnKeyListener(this);
        View hv = getActionBarHomeView();
        if (hv != null) {
            // The container two levels above the home view is made non-focusable, which keeps it
            // out of focus traversal.
            LinearLayout hvl = (LinearLayout) hv.getParent();
            if (hvl != null) {
                if (hvl instanceof LinearLayout) {
                    LinearLayout rl = hvl;
                    rl.setFocusable(false);
                }
            }
        }
        // Keeps the soft keyboard shown while this form is on screen; onResume may switch it to
        // hidden.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
           default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    /**
     * Checks fields in a fixed order and stops at the first failure with a toast, returning false:
     * name, email, passphrase, re-entered passphrase, match, then expiry. It returns true as soon
     * as createKey has been called; generation finishes later through mHandler.
     */
    private boolean exportDone() {
        boolean exported = false;

        if (mEdUserName != null) {
            // Concatenating with "" turns the Editable into a String, and trimming makes a name of
            // only spaces count as empty.
            mUsername = ("" + mEdUserName.getText()).trim();
            if (mUsername.isEmpty()) {
                Toast.makeText(mContext, R.string.enter_user_name,
                        Toast.LENGTH_SHORT).show();
                return exported;
            }
            // Same 50-character limit that initUI applies when prefilling.
            if (mUsername.length() > 50) {
                String message = String.format(
                        getString(R.string.error_user_length),
                        50);
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT)
                        .show();
                return exported;
            }
        }
        // Unlike the name field, the email field has no null check here, so it must have been
        // created by initUI.
        mUserId = ("" + mEdUserEmail.getText()).trim();
        if (mUserId.isEmpty()) {
            Toast.makeText(mContext, R.string.enter_user_email,
                    Toast.LENGTH_SHORT).show();
            return exported;

        } else if (mUserId.length() > 256) {
            String message = String.format(
                    getString(R.string.error_email_length),
                    256);
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT)
                    .show();
            return exported;
        }
        // An address of at most 256 characters must still pass the validator, whose rejection
        // shows a long toast.
        boolean isValidId = validateEmailId(mUserId);
        if (!isValidId) {
            Toast.makeText(mContext, R.string.error_email_id,
                    Toast.LENGTH_LONG).show();
            return exported;
        } else {
            // Passphrases are not trimmed, so leading and trailing spaces are part of the
            // passphrase and must match exactly.
            mPassword = mEdPassWrd.getText().toString();
            if (mPassword.isEmpty()) {
                Toast.makeText(mContext, R.string.error_passphrase_null,
                        Toast.LENGTH_SHORT).show();
                return exported;
            }
            if (mPassword.length() > 2048) {
                String message = String.format(
                        getString(R.string.error_passphrase_length),
                        2048);
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT)
                        .show();
                return exported;
            }
            mRePassword = mEdRePassWrd.getText().toString();
            if (mRePassword.isEmpty()) {
                Toast.makeText(mContext,
                        R.string.error_passphrase_re_enter,
                        Toast.LENGTH_SHORT).show();
                return exported;
            }
            if (mRePassword.length() > 2048) {
                String message = String.format(
                        getString(R.string.error_passphrase_length),
                        2048);
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT)
                        .show();
                return exported;
            }
            // contentEquals compares character by character, so differing case or spacing fails.
            if (!mPassword.contentEquals(mRePassword)) {
                Toast.makeText(mContext,
                        R.string.error_passphrase_not_match,
                        Toast.LENGTH_SHORT).show();
                return exported;
            }

        }
        // createEpxirydate has already shown a toast when it returns 3, so nothing more happens
        // and exportDone returns false.
        if (createEpxirydate() == 3) {/*Key_Expiry_Invalid*/
        } else {
            mbgenrevcert = false;

            createKey();
            exported = true;
        }
        return exported;
    }

    /**
     * Returns 3 when the period is rejected and 2 otherwise. As a side effect it sets mExpiryDate,
     * which createKey passes to PGPKey.
     */
    private int createEpxirydate() {
        GregorianCalendar createdate = new GregorianCalendar();
        int expirylength = -1;

        createdate.setTime(new Date());

        // A checked box means no expiry, so mExpiryDate stays null and the period fields are
        // ignored.
        if (!mKeyExpirycheck.isChecked()) {
            mKeyExpirylen = (EditText) mCreateView
                    .findViewById(R.id.keyexpires);
            if (mKeyExpirylen != null) {
                String expirylen = ("" + mKeyExpirylen.getText()).trim();
                // An empty field maps to -1, so it fails the negative check below with the same
                // toast as a negative entry.
                if (expirylen.length() == 0) {
                    expirylength = -1;
                } else {
                    expirylength = Integer.parseInt(expirylen);
                }
                // Zero passes, giving an expiry equal to the current time.
                if (expirylength < 0) {
                    Toast.makeText(mContext,
                            R.string.error_expiration_index,
                            Toast.LENGTH_SHORT).show();
                    return (3);/*Key_Expiry_Invalid*/
                }
            }

            Choice keyexpiry = (Choice) mKeyexpirytime.getSelectedItem();
            switch (keyexpiry.getId()) {
                case 1: // years
                    // Every unit is capped at 100 years. Here the period is already in years, so
                    // 100 is accepted and 101 is rejected.
                    if ((float)(expirylength / 1.0F) > 100.0F) {
                        String message = String.format(
                                getString(R.string.error_max_expiration_time),
                                100);
                        Toast.makeText(mContext, message, Toast.LENGTH_SHORT)
                                .show();
                        return (3);/*Key_Expiry_Invalid*/
                    }
                    createdate.add(GregorianCalendar.YEAR, expirylength);
                    break;
                case 2: // months
                    // Months are divided by 12: 1200 gives exactly 100 and is accepted, while 1201
                    // gives about 100.08 and is rejected.
                    if ((float)(expirylength / 12.0F) > 100.0F) {
                        String message = String.format(
                                getString(R.string.error_max_expiration_time),
                                100);
                        Toast.makeText(mContext, message, Toast.LENGTH_SHORT)
                                .show();
                        return (3);/*Key_Expiry_Invalid*/
                    }
                    createdate.add(GregorianCalendar.MONTH, expirylength);
                    break;
                case 3: // days
                    // Days are divided by 365: 36500 gives 100 and is accepted, while 36501 is
                    // rejected.
                    if ((float)(expirylength / 365.0F) > 100.0F) {
                        String message = String.format(
                                getString(R.string.error_max_expiration_time),
                                100);
                        Toast.makeText(mContext, message, Toast.LENGTH_SHORT)
                                .show();
                        return (3);/*Key_Expiry_Invalid*/
                    }
                    createdate.add(GregorianCalendar.DAY_OF_YEAR, expirylength);
                    break;
                // An unknown unit id only logs, leaving createdate at the current time, and still
                // returns 2.
                default:
                    Log.e("OpenPGP", getClass().toString()
                            + " createEpxirydate() default error");
            }
            mExpiryDate = createdate;
        } else {
            mExpiryDate = null;
        }
        return (2);
    }

    /**
     * Built with no Looper argument, so it is bound to the thread that constructs the fragment.
     * Whatever thread onResult runs on, the toasts, dialog and fragment removal happen here.
     */
    final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            mPGPKeyMgr = mPGPMgr.getPGPKeyManager();
            Bundle data = msg.getData();
            if (data != null) {
                // Bundle.getInt returns 0 for a missing key, so a bundle without these entries
                // falls to the error branch.
                int returnvalue = data.getInt("errorvalue");
                int opstatus = data.getInt("Status");
                String exception = data.getString("exception");

                // Storing happens only for Status 1 with errorvalue 2. Status 1 with any other
                // errorvalue shows nothing but still closes the fragment below.
                if (opstatus == 1) {

                    if (returnvalue == 2) {
                        try {
                            showProgressDailog(getString(R.string.pgp_store_keymessage));
                            // Uses the mKeyParams that onResult saved before it sent this message.
                            mPGPKeyMgr.storeKeyPair(mKeyParams);
                        } catch (IOException e1) {
                            String error;
                            error = "" + e1;
                            Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
                            // On a store failure the finally block dismisses the dialog, and this
                            // return skips closing, so the form stays open.
                            return;
                        } finally {
                            dismissProgressDailog();
                        }

                        // Hides the action-bar buttons so Done cannot start a second generation
                        // before the fragment closes.
                        Toast.makeText(mContext, R.string.keypairs_generated,
                                Toast.LENGTH_LONG).show();
                        if (mDoneButton != null) {
                            mDoneButton.setVisibility(View.GONE);
                        }
                        if (mCancelButton != null) {
                            mCancelButton.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // Given error from manager
                    if (exception != null) {
                        Toast.makeText(mContext, exception, Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        String error = mContext
                                .getString(R.string.error_create_key);
                        Toast.makeText(mContext, error, Toast.LENGTH_SHORT)
                                .show();
                    }
                }
                // Every path except the store failure ends here, dismissing any dialog and closing
                // the fragment.
                dismissProgressDailog();
                closeCreateKeyPrefFragment();
            }

        }
    };

    /**
     * Builds a PGPKey from the validated fields, registers an updater that relays the asynchronous
     * result to mHandler, and starts generation. The immediate return code decides whether a
     * progress dialog is shown.
     */
    private void createKey() {
        mUpdater = new PGPManager.PGPUpdater() {

            @Override
            public void onProgressUpdate(int percentComplete) {

            }

            @Override
            public void onResult(int result, Exception exception, PGPOperationResultData data) {
                // When data is null or its operation is not 1, msgData stays null, and
                // Message.getData later creates an empty Bundle. The handler then reads Status 0
                // and shows the generic error.
                Message msg = new Message();
                Bundle msgData = null;
                String error = null;
                // 1 is the create key operation
                if ((data != null) && (data.mPgpOperation == 1)) {
                    PGPKey.PGPKeyPairParams keyParams = (PGPKey.PGPKeyPairParams) data.mKeypair;
                    // The exception's string form is added to the result bundle under "exception",
                    // which the handler shows in place of the generic error.
                    error = (exception != null) ? "" + exception : null;
                    msgData = data.mMsg;
                    if (keyParams != null) {
                        mKeyParams = keyParams;
                    }
                }
                if (msgData != null) {
                    msgData.putString("exception", error);
                }
                msg.setData(msgData);
                mHandler.sendMessage(msg);
            }
        };
        mKey = new PGPKey(mUserId, "test", mUsername, mPassword, mKeyAlgChoice,
                mKeylength, mExpiryDate, mbgenrevcert);
        // The updater must be registered before createKey so the result callback is in place when
        // generation reports back.
        mPGPMgr.setPGPUpdater(mUpdater);
        mPGPKeyMgr = mPGPMgr.getPGPKeyManager();
        int retvalue = 0;

        try {
            retvalue = mPGPKeyMgr.createKey(mKey);
        } catch (Exception e) {
            Toast.makeText(mContext, R.string.error_create_key,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // The return code picks the outcome: 28 shows the invalid-date message, 12 shows a
        // progress dialog that mHandler dismisses when the result arrives, and any other value
        // shows the generic error.
        if (retvalue == 28) {
            Toast.makeText(mContext, R.string.error_invalid_date,
                    Toast.LENGTH_LONG).show();

        } else if (retvalue == 12) {
            showProgressDailog(getString(R.string.key_generate));
        } else {
            Toast.makeText(mContext, R.string.error_create_key,
                    Toast.LENGTH_SHORT).show();
        }

    }

    public void onResume() {
        super.onResume();
        // If the expiry-length field has focus while the no-expiry box is checked, that field is
        // disabled, so the keyboard is hidden instead of kept visible.
        if (mKeyExpirylen.isFocused() && mKeyExpirycheck.isChecked()) {
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        } else {
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        // Shows the keyboard only on the first resume after opening without "account_id"; clearing
        // the flag stops later resumes from repeating it.
        if (createdFromComposer) {
            showSoftKeyboard(true);
            createdFromComposer = false;
        }
    }

    public void onDestroy() {
        // Dismissing before destruction removes the dialog's window, and clearing the reference
        // makes a later showProgressDailog build a new dialog.
        dismissProgressDailog();
        mProgressDialog = null;

        super.onDestroy();
        // The buttons live in the activity's action bar, not in this fragment's view, so they are
        // hidden explicitly.
        if (mDoneButton != null) {
            mDoneButton.setVisibility(View.GONE);
        }
        if (mCancelButton != null) {
            mCancelButton.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a non-cancelable spinner dialog on first use and reuses it afterwards. A null message
     * with no dialog does nothing, and a dialog already showing keeps its current message.
     */
    public void showProgressDailog(String displayMessage) {
        if ((mProgressDialog == null) && (displayMessage != null)) {
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setMessage(displayMessage);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.show();
        } else if ((mProgressDialog != null) && (!mProgressDialog.isShowing())) {
            mProgressDialog.setMessage(displayMessage);
            mProgressDialog.show();
        }
    }

    /**
     * Helper function to dismiss Progress Dialog
     */
    public void dismissProgressDailog() {
        // Safe to call repeatedly: it only dismisses a dialog that exists and is showing.
        if (mProgressDialog != null) {
            if (mProgressDialog != null) {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        }
    }

    private void showSoftKeyboard(boolean state) {
        InputMethodManager imm =
                (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
        // The accessory keyboard state is the platform's hardware keyboard state: 1 when one is attached
        int acc = getResources().getConfiguration().hardKeyboardHidden
                == Configuration.HARDKEYBOARDHIDDEN_NO ? 1 : 0;
        // Never show the soft keyboard while an accessory keyboard is attached
        if (acc != 0) {
            state = false;
        }
        // Showing or hiding acts on the currently focused view; with no focused view nothing
        // changes.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            if (state) {
                imm.showSoftInput(view, 0);
            } else {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Handles both hosts. In MessageCompose it clears the attach flag, notifies the activity and
     * removes this fragment by its tag. In a PreferenceActivity it finishes the preference panel
     * with RESULT_OK.
     */
    public void closeCreateKeyPrefFragment() {
        if (getActivity() instanceof MessageCompose) {
            android.app.FragmentManager fm = getFragmentManager();
            Fragment fragment = fm
                    .findFragmentByTag("CreateKeySettingsFragment");
            if (fragment != null) {
                if (getActivity() instanceof MessageCompose) {
                    if (mActionBar != null) {
                        // Remove Cancel and Done Button from Actionbar
                        mActionBar.setDisplayShowCustomEnabled(false);
                    }
                }
                // The static flag is cleared before finishCreateKeyFragment is called, so the
                // activity sees the fragment as detached.
                MessageCompose.isCreateKeyFragmentAttached = false;
                ((MessageCompose) getActivity()).finishCreateKeyFragment();
                FragmentTransaction ft = fm.beginTransaction();
                ft.remove(fragment);
                // commitAllowingStateLoss lets the removal go through even after the host has
                // saved its state, and executePendingTransactions applies it at once instead of on
                // a later pass.
                ft.commitAllowingStateLoss();
                fm.executePendingTransactions();
            }
        }
        if (getActivity() instanceof PreferenceActivity) {
            PreferenceActivity pa = (PreferenceActivity) getActivity();
            pa.finishPreferencePanel(this, Activity.RESULT_OK, null);
        }
    }

    public boolean validateEmailId(String emailId) {
        // The input is trimmed again, so addresses with surrounding spaces are judged without
        // them.
        return (mEmailValidator.isValid(emailId.trim()));
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The custom action-bar view must be installed before it is read for the Cancel and Done
        // buttons below.
        configureActionBar(0);
        if (mActionBar != null) {
            View customView = mActionBar.getCustomView();
            if (customView != null) {
                mCancelButton = (Button) customView
                        .findViewById(R.id.menu_cancel);
                mCancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel closes the form without creating a key.
                        closeCreateKeyPrefFragment();
                    }
                });
                mDoneButton = (Button) customView
                        .findViewById(R.id.menu_done);
                mDoneButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Done runs the full validation; on any failure the form stays open with a
                        // toast.
                        exportDone();
                    }
                });
            }
        }
    }

    private void configureActionBar(int titleId) {
        mActionBar = getActivity().getActionBar();
        if (mActionBar != null) {
            // setDisplayOptions with a single flag replaces all display options, so only the
            // custom view is shown.
            mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            mActionBar.setCustomView(R.layout.custom_action_bar_donecancel);
        }
    }

    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the composer's menu group and its attach, send, cancel and save items while this
        // form covers the compose screen.
        menu.setGroupVisible(R.id.group_compose, false);
        if (getActivity() instanceof MessageCompose) {
            getActivity().getActionBar().setTitle(null);
            MenuItem attachItem = menu.findItem(R.id.menu_composer_attach);
            attachItem.setVisible(false);
            attachItem = menu.findItem(R.id.menu_composer_send);
            attachItem.setVisible(false);
            attachItem = menu.findItem(R.id.menu_composer_cancel);
            attachItem.setVisible(false);
            attachItem = menu.findItem(R.id.menu_composer_save);
            attachItem.setVisible(false);
        }
        if (getActivity() instanceof PreferenceActivity) {
            // In a PreferenceActivity, the add-account and delete-account items are hidden when
            // present.
            MenuItem optionMenu = menu.findItem(R.id.add_new_account);
            if (optionMenu != null) {
                optionMenu.setVisible(false);
            }
            optionMenu = menu.findItem(R.id.delete_account);
            if (optionMenu != null) {
                optionMenu.setVisible(false);
            }
        }
        super.onPrepareOptionsMenu(menu);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int oritentation = getResources().getConfiguration().orientation;
    }

    @Override
    public void onClick(final View view) {
        // Only the expiry row is registered with this listener; every other id is ignored.
        switch (view.getId()) {
            case R.id.account_require_login_checkbox_layout:
                // The row acts as the checkbox's touch target: it toggles the box, reports a click
                // on the checkbox for accessibility, then updates the dependent fields.
                mKeyExpirycheck.toggle();
                mKeyExpirycheck.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
                handleKeyExpiredCheck();
                // The platform's spinner closes its drop-down on the touch that reaches this row
                break;
            default:
                break;
        }
    }

    private void handleKeyExpiredCheck() {
        // Checked means the key never expires, so the period and unit inputs are disabled.
        if (mKeyExpirycheck.isChecked()) {
            Log.d("CreateKeySettingsFragment", "handleKeyExpiredCheck() checked");
            mKeyExpirylen.setEnabled(false);
            mKeyexpirytime.setEnabled(false);
            // Forward focus from the email field skips the disabled period field and goes straight
            // to the passphrase; when unchecked it goes to the period field instead.
            mEdUserEmail.setNextFocusForwardId(R.id.passphrase);
        } else {
            Log.d("CreateKeySettingsFragment", "handleKeyExpiredCheck() not checked");
            mKeyExpirylen.setEnabled(true);
            mKeyexpirytime.setEnabled(true);
            mKeyexpirytime.setPressed(false);
            mEdUserEmail.setNextFocusForwardId(R.id.keyexpires);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        if (mKeyExpirycheck != null) {
            // Saved under the same key that onCreateView reads back when restoring.
            outState.putBoolean("key_expire_checkbox", mKeyExpirycheck.isChecked());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        int keyaction = event.getAction();
        // Only key-down events are examined; key-up and other actions fall through and return
        // false.
        if (keyaction == KeyEvent.ACTION_DOWN) {

            boolean dpadkey = false;
            // dpadkey is true only for this exact source value (258) and flag value (6).
            if ((event.getSource() == 258) && (event.getFlags() == 6)) {
                dpadkey = true;
            } else {
                dpadkey = false;
            }

            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (mEdUserName != null && true == mEdUserName.hasFocus() ||
                            mEdUserEmail != null && true == mEdUserEmail.hasFocus() ||
                            mEdPassWrd != null && true == mEdPassWrd.hasFocus() ||
                            mEdRePassWrd != null && true == mEdRePassWrd.hasFocus()
                                    && dpadkey == true) {
                        // Returning true consumes the key, so the focused view gets no default
                        // handling for it.
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (mEdUserName != null && true == mEdUserName.hasFocus() ||
                            mEdUserEmail != null && true == mEdUserEmail.hasFocus() ||
                            mEdPassWrd != null && true == mEdPassWrd.hasFocus() ||
                            mEdRePassWrd != null && true == mEdRePassWrd.hasFocus()
                                    && dpadkey == true) {
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }

        // Returning false leaves every other key to the view's normal handling.
        return false;
    }

}
