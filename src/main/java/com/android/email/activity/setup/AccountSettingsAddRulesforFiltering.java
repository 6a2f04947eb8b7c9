/*
 * Runs a screen that creates or edits one mail filter rule made of sender addresses, a subject
 * phrase and a filter name. onCreate fills the three fields from the FilterItem passed in the
 * launching intent, or suggests a numbered name from the filter table. Sender addresses collect as
 * items in FilterAddressesItemView, added by typing, the Enter key, the contact picker result or
 * the hover contact button, and that view calls back UpdateFilterAddressList whenever its list
 * changes. Every text or list change invalidates the options menu, so onPrepareOptionsMenu decides
 * again whether Done is enabled. Done joins the addresses with ';' and writes the rule through
 * Utility unless the filter name is reported as a duplicate. Tutorial mode adds a help popup and
 * changes the result and back behaviour.
 */
package com.android.email.activity.setup;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.util.Rfc822Tokenizer;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.android.email.Email;
import com.android.email.EmailAddressAdapter;
import com.velberia.email.EmailAddressValidator;
import com.android.email.Log;
import com.android.email.R;
import com.android.email.activity.AddressTextView;
import com.android.email.activity.utils.InteractiveTutorialHelper;
import com.android.email.activity.utils.InteractiveTutorialPopup;
import com.android.email.activity.utils.PackageInfo;
import com.android.email.util.EmailFeature;
import com.android.email.util.EmailToast;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.FilterItem;
import com.android.emailcommon.utility.EmailAsyncTask;
import com.android.emailcommon.utility.Utility;
import com.samsung.android.sdk.look.airbutton.SlookAirButton;
import com.samsung.android.sdk.look.airbutton.SlookAirButtonFrequentContactAdapter;

import java.util.ArrayList;
import java.util.Iterator;

public class AccountSettingsAddRulesforFiltering extends Activity implements OnFocusChangeListener,
        OnEditorActionListener, FilterAddressesItemView.Callback {
    /**
     * Shared by every instance: set by actionAddRulesforFiltering and then overwritten in onCreate
     * with the intent that actually started the screen.
     */
    static Intent mIntent;
    /**
     * The rule being edited, kept in a static so the Done handler can pass its id. It is null for
     * a new rule, cleared in onCreate when its id is -1, and cleared again after a save so the
     * next launch does not inherit it.
     */
    public static FilterItem mEditItem;
    private LinearLayout mCreateRulesforFiltering;
    private Button mContactBtn;
    private TextView mTvPeopleLabel;
    private EditText mEtSubjectName;
    private EditText mEtFolderName;
    private FilterAddressesItemView mFilterAddressesItemView;
    private Context mContext;
    private static EmailAsyncTask.Tracker mTaskTracker;
    private EmailAddressAdapter mAddressAdapter;
    /**
     * Autocomplete suggestions for the sender field start after a single typed character.
     */
    private final int AutoCompleteReceipientMinCharNum = 1;
    /**
     * Returned by onBackPressed through setResult; it stays 0 (RESULT_CANCELED) unless a rule is
     * saved in tutorial mode.
     */
    private int mResultCode = 0;
    private AddressTextView mEtPeopleName;
    private SlookAirButton mWidgetContactBtn;
    InteractiveTutorialPopup mInteractivePopup;

    /**
     * Captured in onPrepareOptionsMenu so that onRefreshOptionMenu can restyle them later, for
     * example after a rotation.
     */
    MenuItem doneItem;
    MenuItem cancelItem;

    /**
     * Receives a pick from the hover contact list. An index of -1 means nothing was picked. The
     * address is read from the "data" string in the bundle, and only a pick from the contact
     * button adds it as an item and clears any half-typed sender text.
     */
    private SlookAirButton.ItemSelectListener mAirButtonCallback = new SlookAirButton.ItemSelectListener() {
        @Override
        public void onItemSelected(View v, int index, Object data) {
            if (index == -1)
                return;

            Bundle bundle = (Bundle) data;
            Email.logd("Email", "Selected data is " + data);
            String mSelectedAddress = null;
            mSelectedAddress = (String) bundle.get("data");

            if (mSelectedAddress == null)
                return;

            switch (v.getId()) {
                case R.id.contact_button:
                    mFilterAddressesItemView.addFilterAddress(mSelectedAddress);
                    mEtPeopleName.setText("");
                    break;
            }
        }
    };

    /**
     * Starts the screen with the rule placed under "add_filter_response", the same key onCreate
     * reads. With CLEAR_TOP and SINGLE_TOP, an instance already at the top of the task is reused
     * and no new one is created.
     */
    public static void actionAddRulesforFiltering(Activity fromActivity, FilterItem item) {
        mIntent = new Intent(fromActivity, AccountSettingsAddRulesforFiltering.class);
        mIntent.putExtra("add_filter_response", item);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        fromActivity.startActivity(mIntent);
    }

    /**
     * Builds the same launch intent without flags or a static copy, for callers that start the
     * screen themselves, for example for a result.
     */
    public static Intent getAddRulesforFilteringIntent(Activity fromActivity, FilterItem item) {
        Intent intent = new Intent(fromActivity, AccountSettingsAddRulesforFiltering.class);
        intent.putExtra("add_filter_response", item);
        return intent;
    }

    /**
     * Stores the current address items under "restore_address" so onCreate can add them back after
     * the activity is recreated.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mFilterAddressesItemView != null) {
            mFilterAddressesItemView.getAddressList();
            outState.putStringArrayList("restore_address", mFilterAddressesItemView.getAddressList());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIntent = getIntent();
        setContentView(R.layout.create_rules_for_filtering_view);
        mTaskTracker = new EmailAsyncTask.Tracker();
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
        getActionBar().setTitle(null);
        mContext = this;
        if (Email.DEBUG) {
            Log.d("Email", "AccountSettingsAddRulesforFiltering onCreate");
        }
        // Null when no rule was passed; the else branch below then treats the screen as creating a
        // new rule.
        mEditItem = (FilterItem) mIntent.getExtra("add_filter_response");
        mCreateRulesforFiltering = (LinearLayout)findViewById(R.id.create_rules_for_filtering_view);
        mEtPeopleName = (AddressTextView)findViewById(R.id.rules_for_filtering_name_edit);
        mEtPeopleName.setHint(R.string.from_hint);
        mEtSubjectName =(EditText)findViewById(R.id.rules_for_filtering_subject_edit);
        mEtSubjectName.setTextColor(Color.BLACK);
        mEtSubjectName.setHint(R.string.subject_includes_hint);
        mEtFolderName = (EditText)findViewById(R.id.rules_for_filtering_folder_edit);
        mEtFolderName.setTextColor(Color.BLACK);
        mEtFolderName.setHint(R.string.filter_name_hint);
        // The suggested name is set first. It is replaced below only when an edited rule already
        // has a non-empty folder name.
        mEtFolderName.setText(makeFilterName());
        // Turns off select-all once the field gains or loses focus, so focusing it later keeps the
        // cursor where the user puts it.
        mEtFolderName.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mEtFolderName.setSelectAllOnFocus(false);
            }
        });
        // Each of the three watchers shows a toast through EmailToast as the text nears the
        // 320-character limit. After every edit it also invalidates the menu, because Done depends
        // on all three fields.
        TextWatcher validationPeopleTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int maxLength = 320;
                EmailToast.maxTextToastPopup(s, start, before, count, maxLength, mEtPeopleName, getApplication());
            }

            @Override
            public void afterTextChanged(Editable s) {
                invalidateOptionsMenu();
            }
        };
        TextWatcher validationSubjectTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int maxLength = 320;
                EmailToast.maxTextToastPopup(s, start, before, count, maxLength, mEtSubjectName, getApplication());
            }

            @Override
            public void afterTextChanged(Editable s) {
                invalidateOptionsMenu();
            }
        };

        TextWatcher validationFolderTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int maxLength = 320;
                EmailToast.maxTextToastPopup(s, start, before, count, maxLength, mEtFolderName, getApplication());
            }

            @Override
            public void afterTextChanged(Editable s) {
                invalidateOptionsMenu();
            }
        };

        mEtPeopleName.addTextChangedListener(validationPeopleTextWatcher);
        mEtSubjectName.addTextChangedListener(validationSubjectTextWatcher);
        mEtFolderName.addTextChangedListener(validationFolderTextWatcher);
        mContactBtn = (Button)findViewById(R.id.contact_button);
        // The address list view reports every change back through setCallback, which lands in
        // UpdateFilterAddressList.
        mFilterAddressesItemView = (FilterAddressesItemView)findViewById(R.id.address_item);
        if (mFilterAddressesItemView != null) {
            mFilterAddressesItemView.setCallback(this);
        }

        // Addresses from a saved state are restored instead of those from the edit item.
        if (savedInstanceState != null && mFilterAddressesItemView != null) {
            mFilterAddressesItemView.addFilterAddress(savedInstanceState.getStringArrayList("restore_address"));
        }
        mTvPeopleLabel = (TextView)findViewById(R.id.rules_for_filtering_name_label);

        // When editing, stored addresses are split on ';' and added only on a fresh start, because
        // after recreation they were already restored above. The subject cursor goes to the end,
        // capped at 320. An empty stored folder name falls back to a new suggestion.
        if (mEditItem != null) {
            if (savedInstanceState == null && mEditItem.address != null) {
                mFilterAddressesItemView.addFilterAddress(getArrayListFromDB(mEditItem.address));
            }
            mEtSubjectName.setText(mEditItem.subject_name);
            if (mEditItem.subject_name != null)
                mEtSubjectName.setSelection(mEditItem.subject_name.length() > 320 ? 320 : mEditItem.subject_name.length());
            if (mEditItem.folder_name != null && mEditItem.folder_name.length() > 0) {
                mEtFolderName.setText(mEditItem.folder_name);
            } else {
                mEtFolderName.setText(makeFilterName());
            }
            mEtFolderName.setSelection(mEtFolderName.length() <= 320 ? mEtFolderName.length() : 320);
            // An id of -1 marks a prefill-only item. The fields keep its values, but mEditItem
            // becomes null, so Done inserts a new rule with id -1 and does not update an existing
            // one.
            mEditItem = (mEditItem.id == -1) ? null : mEditItem;
        } else {
            mEditItem = null;
        }
        setAirButton4RecipientField();
        // Autocomplete for the sender field. Rfc822Tokenizer lets several comma-separated
        // addresses be completed in one field.
        mAddressAdapter = new EmailAddressAdapter(this, -1);
        mEtPeopleName.setAdapter(mAddressAdapter);
        mEtPeopleName.setTokenizer(new Rfc822Tokenizer());
        mEtPeopleName.setThreshold(AutoCompleteReceipientMinCharNum);
        mEtPeopleName.setOnEditorActionListener(this);
        // The filter name field gets initial focus; the sender field only reacts to its own focus
        // in tutorial mode.
        mEtFolderName.requestFocus();

        // Examines each insertion into the sender field before it is applied. Only plain,
        // non-spanned text longer than four characters that Address.isAllValid accepts is
        // considered. If the field has focus and parseEmailAddressFromContacts extracts an
        // address, it becomes a new item and the field is cleared. Returning null always lets the
        // original insertion through unchanged.
        InputFilter receipientFilter = new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end,
                    Spanned dest, int dstart, int dend) {
                String adr = source.toString();
                if (adr != null) {
                    boolean isToOrCcEditViewFocused = mEtPeopleName.isFocused();
                    if (!(source instanceof SpannableStringBuilder)
                            && !(source instanceof SpannableString)) {
                        if (adr.length() > 4 && Address.isAllValid(adr) == true) {
                            String emailAdr = null;
                            emailAdr = parseEmailAddressFromContacts(adr);
                            if (isToOrCcEditViewFocused == true && emailAdr != null) {
                                mFilterAddressesItemView.addFilterAddress(emailAdr);
                                mEtPeopleName.setText("");
                            }
                        }
                    }
                }
                return null;
            }
        };

        // The 1500-character length limit runs before the address filter in this array.
        InputFilter[] receipientFilters = new InputFilter[] {
                new android.text.InputFilter.LengthFilter(1500), receipientFilter
        };
        mEtPeopleName.setFilters(receipientFilters);
        mContactBtn.setBackground(getResources().getDrawable(R.drawable.message_compose_contact_btn_white));
        mContactBtn.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard before leaving for the contact picker.
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.hideSoftInputFromWindow(mEtPeopleName.getWindowToken(), 0);
                try {
                    String packageName = PackageInfo.CONTACT;
                    // When the contacts package is disabled, a system screen naming that package
                    // is opened instead. Its request code 0 is ignored by onActivityResult.
                    if (PackageInfo.isEnabledPkg(mContext, packageName)) {
                        Intent i = new Intent("intent.action.INTERACTION_TAB");
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        i.putExtra("additional", "email-multi");
                        i.putExtra("existingRecipientCount", 0);
                        // at most 30 filter addresses in total
                        i.putExtra("maxRecipientCount", 30 - mFilterAddressesItemView.getItemCnt());
                        // the picked contacts come back in onActivityResult
                        startActivityForResult(i, 1001);
                    } else {
                        Intent intent = new Intent();
                        intent.setClassName("com.sec.android.app.popupuireceiver",
                                "com.sec.android.app.popupuireceiver.DisableApp");
                        intent.putExtra("app_package_name", packageName);
                        startActivityForResult(intent, 0);
                    }

                } catch (android.content.ActivityNotFoundException anfe) {
                    Email.loge("Email", "AccountSettingsAddRulesforFiltering : AcitivityNotFoundException!!!!");
                }
            }
        });
        // Keeps the keyboard visible on this screen; setupInteractiveHelp, called next, switches
        // it to hidden in tutorial mode.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setupInteractiveHelp();
    }

    @Override
    protected void onResume() {
        // The help popup is dismissed before super.onResume. If it was showing, forceUpdatePopup
        // redraws it, and the keyboard stays hidden so it does not cover the popup.
        if (mInteractivePopup != null && mInteractivePopup.isShowing()) {
            mInteractivePopup.dismissBeforeForceUpdate();
        }
        super.onResume();
        // The hover button is rebuilt on every resume, replacing the one made in onCreate.
        setAirButton4RecipientField();
        if (mInteractivePopup != null && mInteractivePopup.isShowingBeforeForceUpdate()) {
            forceUpdatePopup();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        mFilterAddressesItemView.updateFilterItemView();
    }

    /**
     * Runs only in tutorial mode. Touching the name or subject field, or any focus change on the
     * sender field, dismisses the help popup. The popup is drawn beside the subject field from a
     * Handler post 100 ms later, not directly inside onCreate.
     */
    private void setupInteractiveHelp() {
        if (InteractiveTutorialHelper.isInteractiveTutorialMode(this)) {
            mEtPeopleName.setOnFocusChangeListener(this);
            mEtFolderName.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (mInteractivePopup!=null) {
                        mInteractivePopup.dismiss();
                    }
                    return false;
                }
            });
            mInteractivePopup = new InteractiveTutorialPopup(this, InteractiveTutorialPopup.LAYOUT_TYPE.HELP_ADD_FILTER_RULES);
            mInteractivePopup.setTouchable(false);
            mEtSubjectName.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (mInteractivePopup!=null) {
                        mInteractivePopup.dismiss();
                    }
                    return false;
                }
            });

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mInteractivePopup.drawPopupAtLocation(mEtSubjectName);
                }
            }, 100);

            // Pen handwriting input is turned off on all three fields while the tutorial runs.
            if (EmailFeature.isSPenDrawingModeSupport(this)) {
                mEtFolderName.setAutoHandwritingEnabled(false);
                mEtSubjectName.setAutoHandwritingEnabled(false);
                mEtPeopleName.setWritingBuddyEnabled(false);
            }
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        switch (item.getItemId()) {
            case android.R.id.home:
                if (imm != null && getCurrentFocus() != null)
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                onBackPressed();
                break;
            case R.id.done:
                {
                    // Text still typed in the sender field becomes an item before saving. Done can
                    // only be enabled with non-empty sender text when validateFields accepts it as
                    // an address, so this text has already been checked.
                    if (mEtPeopleName.length() > 0)
                        mFilterAddressesItemView.addFilterAddress(mEtPeopleName.getText()
                                .toString());

                    // Items are joined as "a;b;c", or null when the list is empty;
                    // getArrayListFromDB reverses this on the next edit.
                    String strEmail = getResultStringForDB(mFilterAddressesItemView
                            .getAddressList());
                    String strSubject = mEtSubjectName.getText().toString();
                    String strFolder = mEtFolderName.getText().toString();

                    // Saving uses id -1 for a new rule, otherwise the edited rule's id. On a
                    // reported duplicate name the screen stays open with an error toast.
                    if (!Utility.isDuplicateFilterName(mContext, strFolder, mEditItem)) {
                        Utility.addOrUpdateFilterList(mContext,
                                strEmail,
                                strSubject,
                                strFolder,
                                mEditItem == null ? -1 : (int)mEditItem.id);
                        mEditItem = null;

                        // In tutorial mode a completed rule shows the help toast and sets
                        // RESULT_OK, which sends onBackPressed down its normal back path.
                        if (InteractiveTutorialHelper.isInteractiveTutorialMode(this)) {
                            InteractiveTutorialHelper.showHelpCompleteToast(this, getString(R.string.help_rule_added));
                            mResultCode = RESULT_OK;
                        }

                        if (imm != null && getCurrentFocus() != null)
                            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                        onBackPressed();
                    } else {
                        Toast.makeText(this, R.string.filter_name_exists_error,
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
            case R.id.cancel:
                if (imm != null && getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
                onBackPressed();
                break;
            default:
                super.onOptionsItemSelected(item);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // A failed menu inflation is swallowed; the method still returns true so a menu is shown.
        try {
            getMenuInflater().inflate(R.menu.account_setup_account_option_done_cancel_white, menu);
        } catch (Exception e) {
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        boolean chk = false;
        int mOrientation = getResources().getConfiguration().orientation;
        doneItem = menu.findItem(R.id.done);
        cancelItem = menu.findItem(R.id.cancel);

        // Done depends on two exclusive cases, both requiring a non-blank filter name. With an
        // empty sender field, a non-blank subject or at least one address item is enough. With
        // sender text present, that text must pass the address checks. For example, a name, an
        // empty subject and two items enable Done; the same state with "abc" typed in the sender
        // field disables it.
        if (validateFields(mEtFolderName, false)
                && mEtPeopleName.length() == 0) {
            chk = (validateFields(mEtSubjectName, false) || mFilterAddressesItemView
                    .getItemCnt() > 0);
        }

        if (validateFields(mEtFolderName, false) && mEtPeopleName.length() > 0) {
            chk = validateFields(mEtPeopleName, true);
        }

        // Only Done and Cancel remain visible; any other item the inflated menu contains is
        // hidden.
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getItemId() == R.id.done ||
                menu.getItem(i).getItemId() == R.id.cancel) {
                menu.getItem(i).setVisible(true);

                if (menu.getItem(i).getItemId() == R.id.done) {
                    if (chk)
                        menu.getItem(i).setEnabled(true);
                    else
                        menu.getItem(i).setEnabled(false);
                }
            } else {
                menu.getItem(i).setVisible(false);
            }
        }
        onRefreshOptionMenu(mOrientation);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Portrait shows both actions as text only and always in the action bar. Other orientations
     * add icons and place them only if there is room.
     */
    private void onRefreshOptionMenu(int mOrientation) {
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            if (doneItem != null) {
                doneItem.setIcon(null);
                doneItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            }
            if (cancelItem != null) {
                cancelItem.setIcon(null);
                cancelItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            }
        } else {
            if (doneItem != null) {
                doneItem.setIcon(R.drawable.header_button_icon_done_selector_white);
                doneItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            }
            if (cancelItem != null) {
                cancelItem.setIcon(R.drawable.header_button_icon_cancel_selector_white);
                cancelItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            }
        }
    }

    /**
     * In address mode, the text must be non-empty, accepted by EmailAddressValidator after
     * trimming, and pass validateUserInputAddress on the untrimmed text. In plain mode, it only
     * has to be non-blank after trimming.
     */
    private static boolean validateFields(EditText et, boolean addressType) {
        boolean isValid = true;
        EmailAddressValidator validCheck = new EmailAddressValidator();
        if (addressType == true) {
            if (Utility.isTextViewNotEmpty(et) && validCheck.isValid(et.getText().toString().trim())
                && validateUserInputAddress(et.getEditableText().toString())) {
                isValid = true;
            } else {
                isValid = false;
            }
        } else {
            if (et.getText().toString().trim().length() <= 0)
                isValid = false;
        }
        return isValid;
    }

    private static boolean validateUserInputAddress(String inputData) {
        if (inputData == null || inputData.length() == 0) {
            return false;
        }
        String[] userInput = inputData.split("@");
        if (userInput.length != 2) {
            return false;
        }
        String user = userInput[0];
        String domain = userInput[1];

        if ((user.length() > 0 && domain.length() > 0)) {
            if (user.charAt(user.length() - 1) == '\\' || domain.charAt(domain.length() - 1) == '\\')
                return false;
            else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Only the contact picker request 1001 is handled; its "result" list is turned into address
     * items.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1001:
                if (data != null) {
                    ArrayList<String> ret = null;
                    Bundle bundle = data.getExtras();
                    ret = bundle.getStringArrayList("result");

                    if (ret != null && ret.size() > 0) {
                        Iterator<String> itr = ret.iterator();
                        ArrayList<String> addressValidItem = new ArrayList<String>();

                        // An exception from the iterator ends the loop. Entries that have no
                        // second part are logged and skipped, and the remaining entries are still
                        // added.
                        while (itr.hasNext()) {
                            String next = null;
                            try {
                                next = itr.next();
                            } catch (Exception e) {
                                Email.logd(
                                        "AccountSettingsAddRulesForFilteringFragment",
                                        "onActivityResult: Caught Exception while REQUEST_CONTACT_DATA, next = " + next);
                                e.printStackTrace();
                                break;
                            }

                            try {
                                // each entry holds the address in its second ';'-separated part
                                String[] temp = next.split(";");
                                addressValidItem.add(temp[1]);
                            } catch (Exception e) {
                                Email.logd(
                                        "AccountSettingsAddRulesForFilteringFragment",
                                        "onActivityResult: Caught Exception while REQUEST_CONTACT_DATA, next = " + next);
                                e.printStackTrace();
                            }
                        }
                        // The collected addresses are added in one call, and any half-typed sender
                        // text is dropped.
                        mFilterAddressesItemView.addFilterAddress(addressValidItem);
                        mEtPeopleName.setText("");
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Repeats the onResume pattern: dismiss the popup, let the framework apply the change, restyle
     * the menu for the new orientation, and then redraw the popup if it was showing.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (mInteractivePopup != null && mInteractivePopup.isShowing()) {
            mInteractivePopup.dismissBeforeForceUpdate();
        }
        super.onConfigurationChanged(newConfig);
        onRefreshOptionMenu(newConfig.orientation);

        if (mInteractivePopup != null && mInteractivePopup.isShowingBeforeForceUpdate()) {
            forceUpdatePopup();
        }
    }

    /**
     * Redraws the popup beside the subject field 500 ms later. The state is checked again when the
     * runnable runs, because the popup may have been dismissed during the delay.
     */
    private void forceUpdatePopup() {
        if (InteractiveTutorialHelper.isInteractiveTutorialMode(this)) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mInteractivePopup != null && mInteractivePopup.isShowingBeforeForceUpdate()) {
                        mInteractivePopup.forceUpdate(mEtSubjectName);
                    }
                }
            }, 500);
        }
    }

    /**
     * The result is set before leaving. In tutorial mode without a saved rule, the popup is
     * dismissed, tutorial mode is cleared with null and the activity finishes. An
     * IllegalStateException from the back handling is logged, and the app does not crash.
     */
    @Override
    public void onBackPressed() {
        try {
            setResult(mResultCode);

            if (InteractiveTutorialHelper.isInteractiveTutorialMode(this) && mResultCode != RESULT_OK) {
                if (mInteractivePopup!=null && mInteractivePopup.isShowing()) {
                    mInteractivePopup.dismiss();
                }
                InteractiveTutorialHelper.setInteractiveTutorialMode(null);
                finish();
            } else {
                super.onBackPressed();
            }
        } catch (IllegalStateException e) {
            Log.dumpException("AccountSettingsAddRulesForFilteringFragment", e);
        }
    }

    /**
     * Returns the text between the first '<' and the next '>'. Otherwise it returns the text
     * before the first ','. Otherwise it returns null. For example, "Name <x>" gives "x" and "x,
     * y" gives "x", while a bare "x" gives null, so the input filter leaves it in the field and
     * adds no item.
     */
    public String parseEmailAddressFromContacts(String address) {
        String emailaddress = null;

        if (address == null) {
            emailaddress = null;
        } else {
            String mobileToken = "<";
            if (address.contains(mobileToken)) {
                int startIDX = address.indexOf(mobileToken) + mobileToken.length();
                int endIDX = address.indexOf(">", startIDX);
                emailaddress = address.substring(startIDX, endIDX);
            } else if (address.contains(",")) {
                int endIDX = address.indexOf(",");
                emailaddress = address.substring(0, endIDX);
            }
        }
        return emailaddress;
    }

    /**
     * Closes the autocomplete adapter and releases the popup window before the activity goes away.
     */
    @Override
    public void onDestroy() {
        if (mAddressAdapter != null) {
            mAddressAdapter.close();
        }
        if (mInteractivePopup != null) {
            mInteractivePopup.destroyPopupWindow();
        }
        super.onDestroy();
    }

    /**
     * Registered on the sender field only in tutorial mode; gaining or losing focus there hides
     * the help popup.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (mInteractivePopup!=null) {
            mInteractivePopup.dismiss();
        }
    }

    /**
     * Enter key events are consumed on both down and up, and the work happens only on ACTION_DOWN.
     * A valid sender becomes an item, anything else shows an invalid-address toast, and the field
     * is cleared in both cases. A null event or another key returns false, so default editor
     * handling runs.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean ret = false;
        if (event != null) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                ret = true;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (mEtPeopleName != null && validateFields(mEtPeopleName, true)) {
                        mFilterAddressesItemView.addFilterAddress(mEtPeopleName.getText().toString());
                    } else {
                        Toast.makeText(mContext, R.string.message_compose_error_invalid_email,
                                Toast.LENGTH_SHORT).show();
                    }
                    if (mEtPeopleName != null) {
                        mEtPeopleName.setText("");
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Turns ["a","b","c"] into "a;b;c"; a null or empty list gives null, which is stored as no
     * sender condition.
     */
    private String getResultStringForDB(ArrayList<String> arr) {
        String res = new String();
        if (arr == null || arr.isEmpty()) {
            return null;
        }
        res = arr.get(0);
        for (int i = 1; i < arr.size(); i++) {
            res = res + ";" + arr.get(i);
        }
        return res;
    }

    /**
     * Splits the stored ';'-joined string back into addresses, or returns null for null or empty
     * input.
     */
    private String[] getArrayListFromDB(String value) {
        if (value != null && !value.isEmpty()) {
            return value.split(";");
        } else {
            return null;
        }
    }

    public interface Callback {
    }

    /**
     * Called by FilterAddressesItemView after its list changes. The label shows the count, for
     * example "From (3)", and drops the count at zero. The menu is then refreshed because the item
     * count can enable Done.
     */
    @Override
    public void UpdateFilterAddressList() {
        if (mFilterAddressesItemView.getItemCnt()>0) {
            String strFromLabel = mContext.getString(R.string.recipient_title_from) + " (" + mFilterAddressesItemView.getItemCnt() + ")";
            if (mTvPeopleLabel != null)
                mTvPeopleLabel.setText(strFromLabel);
        } else {
            if (mTvPeopleLabel != null)
                mTvPeopleLabel.setText(R.string.recipient_title_from);
        }
        invalidateOptionsMenu();
    }


    /**
     * Suggests the default name followed by a three-digit number, skipping numbers already in use.
     * Non-empty names are read sorted, and each row equal to the current candidate advances it.
     * For example, names 001, 002 and 004 move the candidate from 001 to 002 to 003, and 004 then
     * does not match, so 003 is returned. A null cursor returns null, and the field shows its
     * hint.
     */
    private String makeFilterName(){
        int nFilterNumber = 1;
        String suggestname = null;
        String defaultName = getString(R.string.default_filter_name);
        String [] cols={"FolderName"};
        ContentResolver resolver = mContext.getContentResolver();
        String whereclause = "FolderName != ''";
        Cursor cursor = resolver.query(EmailContent.FilterListColumns.CONTENT_URI,cols, whereclause, null, "FolderName");
        if(cursor!=null){
            suggestname = String.format("%s %03d", defaultName, nFilterNumber++);
            String filtername ="";
            cursor.moveToFirst();
            while(!cursor.isAfterLast()){
                filtername = cursor.getString(0);
                if(filtername.equals(suggestname)){
                    suggestname = String.format("%s %03d", defaultName, nFilterNumber++);
                }
                cursor.moveToNext();
            }
            cursor.close();
        }
        return suggestname;
    }

    /**
     * When the hover UI is supported, attaches a frequent-contacts list filtered to email entries
     * to the contact button. Picks from it go to mAirButtonCallback.
     */
    private void setAirButton4RecipientField() {
        if (EmailFeature.isSupportHoveringUI(mContext)) {
            Bundle contactBundle = null;
            contactBundle = new Bundle();
            contactBundle.putString("MIME_TYPE","vnd.android.cursor.item/email_v2");
            mWidgetContactBtn = new SlookAirButton(mContactBtn, new SlookAirButtonFrequentContactAdapter(
                    mContactBtn, contactBundle), 2);
            mWidgetContactBtn.setDirection(2);
            mWidgetContactBtn.setGravity(Gravity.LEFT);
            mWidgetContactBtn.setItemSelectListener(mAirButtonCallback);
        }
    }
}
