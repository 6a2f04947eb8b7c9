/*
 * A dialog fragment that collects one e-mail address, either a priority sender (mode 1, with
 * contact autocomplete) or a blocked sender (any other mode, accepting an address or a domain).
 * onCreateDialog picks the layout and wiring from the mode, shows the AlertDialog, and then sets
 * up button state and the soft keyboard. Text edits drive whether the positive button is enabled.
 * Button presses, cancel and dismiss are reported through Callback, to the target fragment if one
 * was set and otherwise to the hosting activity. In priority mode an interactive tutorial popup
 * may be anchored to the positive button and redrawn after rotation.
 */
package com.android.email.activity.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.util.Rfc822Tokenizer;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.android.email.Email;
import com.android.email.EmailAddressAdapter;
import com.android.email.EmailLog;
import com.android.email.Log;
import com.android.email.R;
import com.android.email.activity.AddressTextView;
import com.android.email.activity.utils.InteractiveTutorialHelper;
import com.android.email.activity.utils.InteractiveTutorialPopup;
import com.android.email.activity.utils.InteractiveTutorialPopup.LAYOUT_TYPE;
import com.android.email.util.EmailFeature;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.provider.VipItem;
import com.android.emailcommon.utility.Utility;
import com.samsung.android.multiwindow.MultiWindowStyle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implements the dialog's button listener and the back-before-IME hook of AddressTextView, so that
 * the priority field can report back presses through setupPrioritySenderState.
 */
public class AddressDialogFragment extends DialogFragment implements DialogInterface.OnClickListener,
        AddressTextView.EditTextOnKeyPreImeListener {

    /**
     * Receives the dialog's outcome; getCallback casts the target fragment or the activity to this
     * type, so whichever host is used must implement it.
     */
    public interface Callback {
        public void AddressDialogFragmentPositive(String address);
        
        public void AddressDialogFragmentNegative();
        
        public void AddressDialogFragmentDismiss();
        
        public void AddressDialogFragmentCancel();
    }

    private static final String TAG = "AddressDialogFragment";

    private static final String ARGUMENT_DIALOG_TITLE = "AddressDialogFragment.Title";

    private static final String ARGUMENT_DIALOG_MODE = "AddressDialogFragment.Mode";

    private static final String ARGUMENT_EDIT_ADDRESS = "AddressDialogFragment.EditAddress";

    private static final String ARGUMENT_POSITIVE_BUTTON = "AddressDialogFragment.PButtonString";

    private static final String ARGUMENT_NEGATIVE_BUTTON = "AddressDialogFragment.NbuttonString";

    /**
     * Autocomplete source for the priority field; also started again for a chosen partition when a
     * "show more" row is picked.
     */
    private EmailAddressAdapter mAddressAdapter;

    /**
     * Holds an AddressTextView in priority mode and a plain EditText otherwise; each cast to
     * AddressTextView in this class runs only on priority-mode paths.
     */
    private EditText mEditAddress;

    private AlertDialog mAlertDialog;

    /**
     * Read from the arguments in onCreateDialog; equal to PRIORITYSENDERS selects the priority
     * layout, and any other value selects the block-sender layout.
     */
    private int mMode;

    private static final int PRIORITYSENDERS = 1;

    private String mEditingAddr;

    /**
     * Caret position captured in onPause, saved across recreation, and put back in onResume.
     */
    private int position;

    private final int AutoCompleteReceipientMinCharNum = 1;

    /**
     * The current tutorial popup; each new popup replaces the reference, and the touch listener
     * reads it at touch time, so it always dismisses the latest one.
     */
    private InteractiveTutorialPopup mInteractivePopup = null;
    
    /**
     * Updated on each configuration change so that delayed popup redraws can tell if the device
     * has rotated again since they were posted.
     */
    private int mCurrentOrientation;

    /**
     * Last result of getUserInputType for the block-sender text: 0 invalid, 1 full address, 2
     * domain.
     */
    int inputType = 0;

    /**
     * Only one toast is kept so a new limit warning cancels the previous one instead of queuing
     * behind it.
     */
    private Toast mToast = null;
    
    private static final String ARGUMENT_POSITION = "AddressDialogFragment.Position";

    /**
     * Puts every setting in the arguments bundle so that it survives recreation. A non-null
     * callbackFragment becomes the target fragment, which getCallback prefers over the activity.
     * Pass -1 as NbuttonString to build the dialog without a negative button.
     */
    public static AddressDialogFragment newInstance(int title, int mode, int PbuttonString,
            int NbuttonString, String editItem, Fragment callbackFragment) {
        AddressDialogFragment addressDialogFragment = new AddressDialogFragment();

        Bundle b = new Bundle();

        b.putInt(ARGUMENT_DIALOG_TITLE, title);
        b.putInt(ARGUMENT_DIALOG_MODE, mode);
        b.putInt(ARGUMENT_POSITIVE_BUTTON, PbuttonString);
        b.putInt(ARGUMENT_NEGATIVE_BUTTON, NbuttonString);
        b.putString(ARGUMENT_EDIT_ADDRESS, editItem);

        addressDialogFragment.setArguments(b);

        if (callbackFragment != null) {
            addressDialogFragment.setTargetFragment(callbackFragment, 0);
        }
        return addressDialogFragment;
    }
    
    /**
     * Takes only the address out of the VipItem; a null item leaves the field empty. No target
     * fragment is set here, so callbacks go to the hosting activity.
     */
    public static AddressDialogFragment newInstance(int title, int mode, int PbuttonString,
            int NbuttonString, VipItem editItem, Activity callbackActivity) {
        AddressDialogFragment addressDialogFragment = new AddressDialogFragment();

        Bundle b = new Bundle();

        b.putInt(ARGUMENT_DIALOG_TITLE, title);
        b.putInt(ARGUMENT_DIALOG_MODE, mode);
        b.putInt(ARGUMENT_POSITIVE_BUTTON, PbuttonString);
        b.putInt(ARGUMENT_NEGATIVE_BUTTON, NbuttonString);
        b.putString(ARGUMENT_EDIT_ADDRESS, editItem != null ? editItem.address : null);
        addressDialogFragment.setArguments(b);
      
        return addressDialogFragment;
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // position was last updated in onPause, which runs before state is saved.
        outState.putInt(ARGUMENT_POSITION, position);
        super.onSaveInstanceState(outState);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only a recreated fragment restores the caret; a fresh one keeps 0.
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt(ARGUMENT_POSITION);
        }
        
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();

        Bundle arguments = getArguments();
        int title = arguments.getInt(ARGUMENT_DIALOG_TITLE);
        // The mode must be read before inflating, since it selects both the layout and the setup
        // path.
        mMode = arguments.getInt(ARGUMENT_DIALOG_MODE);
        int PbuttonString = arguments.getInt(ARGUMENT_POSITIVE_BUTTON);
        int NbuttonString = arguments.getInt(ARGUMENT_NEGATIVE_BUTTON);
        mEditingAddr = arguments.getString(ARGUMENT_EDIT_ADDRESS, null);

        LayoutInflater factory = LayoutInflater.from(context);
        final View layout = factory.inflate(
                (mMode == PRIORITYSENDERS) ? R.layout.create_vip_contacts_popup
                        : R.layout.blacklist_add_popup, null);
        mCurrentOrientation = getResources().getConfiguration().orientation;

        // Each layout method assigns mEditAddress, so it must run before the focus listener below
        // is attached.
        if (mMode == PRIORITYSENDERS) {
            setPrioritySenderLayout(layout);
        } else {
            setSpamAddressLayout(layout);
        }
        
        // Hides the soft keyboard as soon as the field loses focus, for example when focus moves
        // to a dialog button.
        mEditAddress.setOnFocusChangeListener(new OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
               
                if (! hasFocus) {
                    InputMethodManager imm = InputMethodManager.peekInstance();
                  
                    if (imm != null && mEditAddress != null) {
                    
                        imm.hideSoftInputFromWindow(mEditAddress.getWindowToken(), 0);
                    }
                }
            }
        });
        
        // -1 is the marker from newInstance for "no negative button".
        if (NbuttonString != -1) {
         mAlertDialog = new AlertDialog.Builder(getActivity()).setTitle(getString(title))
                    .setView(layout).setPositiveButton(getString(PbuttonString), this)
                    .setNegativeButton(getString(NbuttonString), this).create();
        } else {
            mAlertDialog = new AlertDialog.Builder(getActivity()).setTitle(getString(title)).
                    setView(layout).setPositiveButton(getString(PbuttonString), this).create();
        }
        
        // The dialog is shown here because AlertDialog creates its buttons only then; the setup
        // methods below call getButton and would get null before this.
        mAlertDialog.show();
        if (mMode == PRIORITYSENDERS) {
            setupPrioritySenderState();
        } else {
            setupSpamAddressState();
        }
        return mAlertDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Unlike onClick and onCancel, this null-checks the callback, since dismissal can happen
        // while the host is detached.
        if (getCallback() != null)
            getCallback().AddressDialogFragmentDismiss();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        if (newConfig != null) {
            // The popup is taken down before the layout changes and redrawn later by
            // forceUpdatePopup.
            if (mInteractivePopup != null && mInteractivePopup.isShowing()) {
                mInteractivePopup.dismissBeforeForceUpdate();
            }

            super.onConfigurationChanged(newConfig);
            mCurrentOrientation = newConfig.orientation;

            // Landscape priority mode asks the field to keep the IME visible after rotation.
            if (mEditAddress != null && mMode == PRIORITYSENDERS
                    && mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                ((AddressTextView) mEditAddress).ensureImeVisible(true);
            }

            // With the carrier flag set, the dialog may lay out over the whole screen only while
            // in landscape tutorial mode; otherwise the flag is cleared so the window returns to
            // normal placement.
            if (Utility.IS_CARRIER_CHINA && mAlertDialog != null) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                        && InteractiveTutorialHelper.isInteractiveTutorialMode(getActivity())) {
                    mAlertDialog.getWindow().addFlags(
                            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
                } else {
                    mAlertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
                }
            }

            // Redraws only a popup that was dismissed above for this update.
            if (mInteractivePopup != null && mInteractivePopup.isShowingBeforeForceUpdate()) {
                forceUpdatePopup(mCurrentOrientation);
            }

            // Drops any highlighted row in the autocomplete list, since the drop-down is laid out
            // again after rotation.
            if (mMode == PRIORITYSENDERS) {
                ((AddressTextView) mEditAddress).clearListSelection();
            }
        }

    }
    
    /**
     * Waits 900 ms for the new layout to settle, then redraws the popup, but only if the
     * orientation still matches the one captured when the task was posted. If the device turned
     * twice, the older task does nothing and the newer one redraws.
     */
    private void forceUpdatePopup(final int orientation) {
        if (InteractiveTutorialHelper.isInteractiveTutorialMode(getActivity())) {
            
            Handler h = new Handler();
            h.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (orientation == mCurrentOrientation ) {
                        View v = null;
                        if (mInteractivePopup != null) {
                            // This popup type needs the positive button as its anchor; if the
                            // dialog is gone there is nothing to anchor to, so the redraw is
                            // skipped. Other types are redrawn with a null anchor.
                            if (mInteractivePopup.getLayoutType() == LAYOUT_TYPE.HELP_ADD_PRIORITY_SENDER_EMAIL_ADDRESS) {
                                if (mAlertDialog != null && mAlertDialog.isShowing())
                                    v = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                                if (v == null)
                                    return;
                            }

                            mInteractivePopup.forceUpdate(v);
                        }
                    }
                    
                }
                
            }, 900);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        switch (which) {

            case DialogInterface.BUTTON_POSITIVE:
                // The keyboard is hidden before the callback so that it does not stay on screen
                // after the dialog closes.
                InputMethodManager imm = ((InputMethodManager) getActivity().getSystemService(
                        Activity.INPUT_METHOD_SERVICE));
                if (imm != null && mEditAddress != null) {
                    if (Utility.isInputMethodShown(getActivity())) { // Samsung's isInputMethodShown: the window's keyboard
                        imm.hideSoftInputFromWindow(mEditAddress.getWindowToken(), 0);
                    }

                    // Passes the raw field text, untrimmed; the button is only enabled while the
                    // text passes validation.
                    getCallback().AddressDialogFragmentPositive(mEditAddress.getText().toString());
                }
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                getCallback().AddressDialogFragmentNegative();
                break;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        getCallback().AddressDialogFragmentCancel();
    }

    /**
     * A target fragment wins over the activity. A host that does not implement Callback makes the
     * cast throw ClassCastException.
     */
    private Callback getCallback() {
        Callback callback = null;
        Fragment fragment = getTargetFragment();

        if (fragment != null) {
            callback = (Callback)fragment;
        } else {
            callback = (Callback)getActivity();
        }
        return callback;
    }

    private void setPrioritySenderLayout(View v) {

        mEditAddress = (AddressTextView) v.findViewById(R.id.vip_address);
        // In right-to-left languages the text is aligned to the end of the field.
        if ( EmailFeature.isRTLLanguage() ) {
            mEditAddress.setGravity(Gravity.END);
            mEditAddress.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        }
        
        // Threshold 1 starts suggestions after a single typed character.
        mAddressAdapter = new EmailAddressAdapter(getActivity(), -1);

        ((AddressTextView) mEditAddress).setAdapter(mAddressAdapter);
        ((AddressTextView) mEditAddress).setTokenizer(new Rfc822Tokenizer());
        ((AddressTextView) mEditAddress).setThreshold(AutoCompleteReceipientMinCharNum);
        
        MultiWindowStyle multiWindowStyle = new MultiWindowStyle(getActivity()); // Samsung's Activity.getMultiWindowStyle()
        
        // Pen window style gets a dedicated drop-down height
        if (multiWindowStyle.getType() == 2) {
            int dropDownHeight =
                    getActivity().getResources().getDimensionPixelSize(R.dimen.pen_windown_priority_drop_down_height);
              ((AddressTextView) mEditAddress).setDropDownHeight(dropDownHeight);
        }
       
        ((AddressTextView) mEditAddress).setOnItemClickListener(new OnItemClickListener() {            
            
            // Rows are read back from their views: text1 carries the label and text2 the address
            // or, for a "show more" row, a partition index. Rows without these views throw
            // NullPointerException, which is caught so the click is ignored.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    TextView text1 = (TextView)view.findViewById(R.id.text1);
                    TextView text2 = (TextView)view.findViewById(R.id.text2);
                    TextView view1 = (TextView)view.findViewById(R.id.textdummy1);
                    String tempText1 = text1.getText().toString().trim();
                    String tempText2 = text2.getText().toString().trim();
                    String showMore = getResources().getString(R.string.gal_search_show_more);
                    showMore = showMore.trim();
                    String search_empty = getResources().getString(R.string.search_empty);
                    search_empty = search_empty.trim();

                    // The empty-result row is a placeholder and picking it does nothing.
                    if (tempText1 != null && tempText1.equalsIgnoreCase(search_empty)) {
                        return;
                    }

                    // For a "show more" row, text2 is parsed as the partition to search, and the
                    // drop-down is re-shown one second later through showMoreHandler.
                    if (tempText1 != null && tempText1.equalsIgnoreCase(showMore)) {
                        int partitionIndex = Integer.parseInt(tempText2);
                        mAddressAdapter.doGalSearch(partitionIndex);
                        // Re-show the drop-down shortly after the GAL search starts
                        showMoreHandler.sendEmptyMessageDelayed(SHOWMOREDELAY, 1000);
                    } else {
                        // A normal row replaces the whole field with its address, puts the caret
                        // at the end and closes the list; addresses of four characters or fewer,
                        // or invalid ones, are ignored.
                        if (tempText2.length() > 4 && Address.isAllValid(tempText2)) {
                            ((AddressTextView) mEditAddress).setText(tempText2);
                            ((AddressTextView) mEditAddress)
                                    .setSelection(((AddressTextView) mEditAddress).getText()
                                            .length());
                            ((AddressTextView) mEditAddress).dismissDropDown();
                        }
                    }
                } catch (NullPointerException e) {
                    return;
                }
            }
        });
        
        mEditAddress.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
              
                // When Done is pressed with no suggestions, the empty drop-down is closed.
                // Returning false lets the default Done handling still run.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (mEditAddress != null && mAddressAdapter != null) {
                        if (mAddressAdapter.getCount() == 0) {
                            ((AddressTextView) mEditAddress).dismissDropDown();
                        }
                    }
                }
                return false;
            }
        });
        
        mEditAddress.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Releasing the D-pad centre key brings the soft keyboard back for the field; the
                // event is not consumed.
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    InputMethodManager imm = InputMethodManager.peekInstance();

                    if (imm != null && mEditAddress != null) {
                        imm.viewClicked(mEditAddress);
                        imm.showSoftInput(mEditAddress, 0);
                    }
                }

                return false;
            }
        });

        // Prefill happens before the filters and watcher are attached, so the text is neither
        // length-checked nor rewritten, and the button state is set later in
        // setupPrioritySenderState.
        if (mEditingAddr != null) {
            ((AddressTextView) mEditAddress).setText(mEditingAddr);
        }
        
        // Always returns null, so the typed text is accepted as is; its work is a side effect that
        // rewrites the field. Spannable sources are skipped and only plain strings are handled.
        InputFilter recipientFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                    int dstart, int dend) {
                final String string = source.toString();

                if (string != null) {
                    boolean toEditViewFocused = ((AddressTextView) mEditAddress).isFocused();

                    if (!(source instanceof SpannableStringBuilder)
                            && !(source instanceof SpannableString)
                            && (string.length() > 4)
                            && Address.isAllValid(string)) {
                        // Plain-text address entered at once: keep only the e-mail part
                        final String email = parseEmailAddressFromContacts(string);
                        
                        // The caret is capped at 320, the same limit the length filter enforces.
                        if (toEditViewFocused && email != null) {
                            ((AddressTextView) mEditAddress).setText(email);
                            ((AddressTextView) mEditAddress).
                            setSelection(email.length() <= 320 ? email.length() : 320);
                        }
                    }
                }
                return null;
            }
        };

        // Order matters: the length filter runs first, so the recipient filter sees text already
        // cut to 320 characters.
        InputFilter[] recipientFilters = {
              getEditTextFilter(320), recipientFilter
        };
        ((AddressTextView) mEditAddress).setFilters(recipientFilters);

        ((AddressTextView) mEditAddress).addTextChangedListener(new TextWatcher() {

            // Re-checks on every edit; the button stays enabled only while the whole text is one
            // address that matches EMAIL_ADDRESS.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mAlertDialog != null) {
                    Button positive_button = mAlertDialog
                            .getButton(AlertDialog.BUTTON_POSITIVE);

                    if (validateFields((AddressTextView) mEditAddress)) {
                        positive_button.setEnabled(true);
                    } else {
                        positive_button.setEnabled(false);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }
        });
        
        // In tutorial mode, on devices with pen drawing support, the field's handwriting input is
        // turned off.
        if ( InteractiveTutorialHelper.isInteractiveTutorialMode(getActivity()) 
                && EmailFeature.isSPenDrawingModeSupport(getActivity())) {
            ((AddressTextView)mEditAddress).setWritingBuddyEnabled(false);
        }
    }

    /**
     * Block-sender field: a plain EditText with a 320-character limit and a watcher that enables
     * the positive button for an address or a domain.
     */
    private void setSpamAddressLayout(View v) {
        mEditAddress = (EditText) v.findViewById(R.id.blacklist_address);
        
        // Prefilled before the watcher is added, so the watcher, which uses mAlertDialog without a
        // null check, does not fire while the dialog is still unbuilt.
        if (mEditingAddr != null) {
            mEditAddress.setText(mEditingAddr);
        }
        mEditAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                Log.i(TAG, "afterTextChanged");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.i(TAG, "beforeTextChanged");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.i(TAG, "addTextChangedListener");

                // Empty text always disables the button; otherwise the button is enabled when
                // getUserInputType returns 1 or 2.
                if (Utility.isTextViewNotEmpty(mEditAddress)) {
                    ValidateTextForSpamAddress(mEditAddress.getEditableText()
                            .toString());
                } else {
                    mAlertDialog
                            .getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(
                                    false);
                }
            }
        });
        InputFilter[] filters = {
                getEditTextFilter(320)
        };

        mEditAddress.setFilters(filters);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mEditAddress != null) {
            // Select-all-on-focus is turned off before the caret is read so that regaining focus
            // cannot turn the saved caret into a full selection.
            mEditAddress.setSelectAllOnFocus(false);
            position = mEditAddress.getSelectionEnd();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mEditAddress != null) {
            // A live selection is kept by re-enabling select-all; otherwise the caret goes back to
            // the saved position, but only if it still fits within the current text.
            if (mEditAddress.hasSelection()) {
                mEditAddress.setSelectAllOnFocus(true);
            } else if (mEditAddress.length() >= position) {
                mEditAddress.
                setSelection(position);
            }
        }
        
        // Redraws a popup that a configuration change took down while the fragment was paused.
        if(mInteractivePopup != null && mInteractivePopup.isShowingBeforeForceUpdate()){
            forceUpdatePopup(mCurrentOrientation);
        }
        // The drop-down listener is set on every resume and sizes the suggestion list to the
        // field's width, with a 6 dp start margin on the list.
        if (mMode == PRIORITYSENDERS) {
            ((AddressTextView) mEditAddress).setOnDropDownListener(
                    new AddressTextView.onDropDownListener() {

                        @Override
                        public int getWidth() {
                            return mEditAddress.getWidth();
                        }

                        @Override
                        public int getStartMargin() {
                            return 0;
                        }

                        @Override
                        public int getEndMargin() {
                            return 0;
                        }

                        @Override
                        public int getStartMarginOfDropDown() {
                            return convertDiptoPix(6);
                        }

                        @Override
                        public int getEndMarginOfDropDown() {
                            return 0;
                        }
                    });
        }
    }

    /**
     * Both checks must pass: non-empty text, and the whole string matching EMAIL_ADDRESS (matches,
     * not find).
     */
    private static boolean validateFields(EditText et) {
        return Utility.isTextViewNotEmpty(et)
                && Utility.EMAIL_ADDRESS.matcher(et.getText().toString()).matches();
    }

    public String parseEmailAddressFromContacts(String address) {
        String emailaddress = null;
        if (address != null) {
            String mobileToken = "<";

            if (address.contains(mobileToken)) {
                int startIdx = address.indexOf(mobileToken) + mobileToken.length();
                int endIdx = address.indexOf(">", startIdx);

                try {
                    emailaddress = address.substring(startIdx, endIdx);
                } catch (StringIndexOutOfBoundsException e) {
                    e.printStackTrace();
                    return emailaddress;
                }
            } else if (address.contains(",")) {
                int endIdx = address.indexOf(",");
                emailaddress = address.substring(0, endIdx);
            }
        }
        return emailaddress;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        VipItem vi = null;
        String next = null;
        List<VipItem> result = null;

        // Only request 1001 is handled; every other request code is ignored.
        switch (requestCode) {

            case 1001:
                if (data != null) {
                    Bundle extras = data.getExtras();
                    result = null;
                    // Each entry is a ";"-separated record: contact id, address id, address,
                    // contact name.
                    ArrayList<String> selectedContacts
                            = extras.getStringArrayList("result");

                    if (selectedContacts != null && selectedContacts.size() > 0) {
                        Iterator<String> iterator = selectedContacts.iterator();
                        result = new ArrayList<VipItem>();
                        int totalCount = selectedContacts.size();
                        while (iterator.hasNext()) {
                            try {
                                next = iterator.next();
                            } catch (Exception e) {
                                Email.logd(TAG, "onActivityResult: Caught Exception"
                                        + " while REQUEST_CONTACT_DATA, next = " + next);
                                e.printStackTrace();
                                break;
                            }

                            vi = new VipItem();
                            try {
                                if (next.split(";")[0].isEmpty()) {
                                    vi.address = next.split(";")[2];
                                    vi.contact_name = next.split(";")[3];
                                } else {
                                    vi.contact_id = Integer.parseInt(next.split(";")[0]);
                                    vi.address_id = Integer.parseInt(next.split(";")[1]);
                                    vi.address = next.split(";")[2];
                                    vi.contact_name = next.split(";")[3];
                                }
                            } catch (Exception e) {
                                Email.logd(TAG, "onActivityResult: Caught Exception"
                                        + " while REQUEST_CONTACT_DATA, next = " + next);
                                e.printStackTrace();
                                continue;
                            }

                            // Each good record overwrites the field, so when several contacts come
                            // back, the last valid one is what stays.
                            if (mEditAddress != null) {
                                mEditAddress.setText(vi.address);  
                                mEditAddress.setSelection(vi.address.length());
                            }
                           
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onKeyPreImeBackPressed() {
        // In landscape the keyboard is hidden explicitly on back.
        if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            InputMethodManager imm = InputMethodManager.peekInstance();

            if (mEditAddress != null) {
                imm.hideSoftInputFromWindow(mEditAddress.getWindowToken(), 0);
            }
        }
        // After any back press before the IME, the help popup is shown again.
        showAddPrioritySenderEmailAddressHelpPopup();
    }

    /**
     * Removes any existing popup window first so that only one is on screen. It then sets a touch
     * listener that dismisses the current popup on any touch of the field; the touch is not
     * consumed, so typing still works. After 300 ms it draws a fresh popup anchored to the
     * positive button, but only if the dialog is still showing.
     */
    private void showAddPrioritySenderEmailAddressHelpPopup() {
        if (mInteractivePopup != null) {
            mInteractivePopup.destroyPopupWindow();
        }

        // The fragment may already be detached when this runs from a back press; without an
        // activity no popup can be built.
        if (getActivity() == null) {
            Log.d(TAG, "showAddPrioritySenderEmailAddressHelpPopup "
                    + "Activity has already destroyed. Do nothing");
        } else {
            mInteractivePopup = new InteractiveTutorialPopup(
                    getActivity(), LAYOUT_TYPE.HELP_ADD_PRIORITY_SENDER_EMAIL_ADDRESS);
            ((AddressTextView) mEditAddress)
                    .setOnTouchListener(new OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (mInteractivePopup != null) {
                                mInteractivePopup.dismiss();
                            }
                            return false;
                        }

                    });
            Handler h = new Handler();
            h.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (mAlertDialog != null && mAlertDialog.isShowing()) {

                        View v = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        
                        mInteractivePopup = new InteractiveTutorialPopup(getActivity(),
                                InteractiveTutorialPopup.LAYOUT_TYPE.HELP_ADD_PRIORITY_SENDER_EMAIL_ADDRESS);
                        // Not touchable, so touches pass through the popup to the dialog below.
                        mInteractivePopup.setTouchable(false);
                        mInteractivePopup.drawPopupAtLocation(v);
                        mInteractivePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                            @Override
                            public void onDismiss() {
                                // Once tutorial mode has ended, dismissing the popup refreshes the
                                // activity's options menu.
                                if (!InteractiveTutorialHelper.isInteractiveTutorialMode(getActivity())) {
                                    getActivity().invalidateOptionsMenu();
                                }
                            }
                            
                        });
                    }

                }

            }, 300);
        }

    }

    /**
     * Runs right after show(). It applies the carrier window flag rule, sets the starting button
     * state from any prefilled text, and registers for back presses. It then either starts the
     * tutorial popup or forces the keyboard open.
     */
    private void setupPrioritySenderState() {
        if (mAlertDialog != null) {
            if ( Utility.IS_CARRIER_CHINA && mAlertDialog != null ) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                        && InteractiveTutorialHelper.isInteractiveTutorialMode(getActivity())) {
                    mAlertDialog.getWindow().addFlags(
                            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
                } else {
                    mAlertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
                }
            }
            
            Button positive_button = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            // Clears any tooltip text on the positive button.
            positive_button.setTooltipText(null); // the Samsung hover pop-up type 0: none

            if (validateFields((AddressTextView) mEditAddress)) {
                positive_button.setEnabled(true);
            } else {
                positive_button.setEnabled(false);
            }
            ((AddressTextView) mEditAddress).setOnEditTextOnKeyPreImeListener(this);

            // In tutorial mode the help popup is shown instead of forcing the keyboard.
            if (InteractiveTutorialHelper.isInteractiveTutorialMode(getActivity())
                    && mAlertDialog.isShowing()) {
                ((AddressTextView) mEditAddress).setWritingBuddyEnabled(false);
                showAddPrioritySenderEmailAddressHelpPopup();
            } else {
                // ADJUST_RESIZE shrinks the dialog to make room for the keyboard, and
                // ALWAYS_VISIBLE asks for the keyboard when the window gets focus; showSoftInput
                // also forces it open now.
                mAlertDialog
                        .getWindow()
                        .setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                                        | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                InputMethodManager imm = ((InputMethodManager) getActivity()
                        .getSystemService(Activity.INPUT_METHOD_SERVICE));

                if (imm != null) {
                    imm.showSoftInput((AddressTextView)mEditAddress, InputMethodManager.SHOW_FORCED);
                }
            }
        }
    }

    /**
     * The title is replaced with the block-sender string whatever title was passed in.
     */
    private void setupSpamAddressState() {
        mAlertDialog.setTitle(getActivity().getResources().getString(
                R.string.block_sender_action));

        // Starts disabled; prefilled text then gets the same check the watcher applies while
        // typing.
        mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);

        if (Utility.isTextViewNotEmpty(mEditAddress)) {
            ValidateTextForSpamAddress(mEditAddress.getEditableText().toString());
        }

        mAlertDialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        InputMethodManager imm = ((InputMethodManager) getActivity()
                .getSystemService(Activity.INPUT_METHOD_SERVICE));

        if (imm != null) {
            imm.showSoftInput(mEditAddress, InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * Records the classification in inputType and enables the button for any non-zero result.
     */
    private void ValidateTextForSpamAddress(String txt) {
        if (mAlertDialog != null) {
            Button positive_button = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);

            inputType = getUserInputType(txt);
            if (inputType != 0) {
                positive_button.setEnabled(true);
            } else {
                positive_button.setEnabled(false);
            }
        }
    }

    private static int getUserInputType(String inputData) {
        int userInputType = 0;
        int len = inputData.length();

        if (len >= 1) {
            if (inputData.charAt(0) == '@') {
                inputData = inputData.substring(1);
            }
            if (Utility.EMAIL_ADDRESS.matcher(inputData.trim()).matches()) {
                userInputType = 1;
            } else {
                if (Utility.DOMAIN_NAME.matcher(inputData.trim()).matches()) {
                    userInputType = 2;
                }
            }
        }
        return userInputType;
    }

    /**
     * Multiplies by the display density and truncates: 6 dip at density 1.5 gives 9 px, and at 3.0
     * gives 18 px. With no activity or metrics, the scale stays at 1.
     */
    public int convertDiptoPix(int dip) {
        float scale = 1;
        Activity activity = getActivity();
        if (activity != null) {
            if (activity.getResources() != null) {
                if (activity.getResources().getDisplayMetrics() != null) {
                    scale = activity.getResources().getDisplayMetrics().density;
                }
            }
        }
        return (int) (dip * scale);
    }

    private static final int SHOWMOREDELAY = 6001;
    /**
     * Handles the delayed message posted after a "show more" pick. Setting the adapter again
     * before showDropDown refreshes the list; the list is shown only if the field still has focus.
     */
    private Handler showMoreHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch(msg.what) {
            case SHOWMOREDELAY : 
                EmailLog.d("Email", "SHOW MORE HANDLER");
                if (((AddressTextView)mEditAddress).isFocused()) {
                    ((AddressTextView)mEditAddress).setAdapter(mAddressAdapter);
                    ((AddressTextView)mEditAddress).showDropDown();
                }               
                break;
            }
        }
    };
    /**
     * Caps the field at maxLength characters and shows a toast when input is cut.
     */
    private InputFilter getEditTextFilter(final int maxLength) {
        return new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                    int dstart, int dend) {
               

                // start == end == 0 means the source is empty, as in a deletion, which passes
                // through unchanged (null).
                if ((start != 0) || (end != 0)) {
                    // keep is how many new characters fit: maxLength minus the characters that
                    // remain after the replaced range is removed. Example: maxLength 320 with 318
                    // characters and nothing selected, so inserting 5 gives keep 2.
                    int keep = maxLength - (dest.length() - (dend - dstart));

                    // No room at all: the insert is rejected by returning an empty string.
                    if (keep <= 0) {
                        if (mToast != null) {
                            mToast.cancel();
                        }
                        mToast = Toast.makeText(getActivity(),
                                getString(R.string.saveas_max_character, maxLength), Toast.LENGTH_SHORT);
                        if (mToast != null) {
                            mToast.show();
                        }

                        return "";
                    } else if (keep < (end - start)) {
                        if (keep < (end - start)) {
                            try {
                                
                                if (mToast != null) {
                                    mToast.cancel();
                                }
                                mToast = Toast.makeText(getActivity(), getString(R.string.saveas_max_character,
                                        maxLength), Toast.LENGTH_SHORT);
                                if (mToast != null) {
                                    mToast.show();
                                }

                                return source.subSequence(start, start + keep);
                            } catch (IndexOutOfBoundsException ex) {
                                // If trimming cannot take that slice of the source, the insert is
                                // dropped.
                                return "";
                            }
                        }
                    }
                }

                return null;
            }
        };
    }
}
