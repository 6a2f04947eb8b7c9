/*
 * Lets the user pick a background template and type extra signature text, then inserts or updates
 * a SignatureTemplate row through the content resolver. The arguments from newInstance carry the
 * account id and the template id, and a template id of -1 means add mode; any other id makes
 * onCreate load that row for editing. Picking a template opens TemplatesSelectionFragment, whose
 * click handlers call onFinshedTempSelection, which sets the summary, background, padding and
 * MAX_LINES. The text watcher reads MAX_LINES to undo edits that push text past the last line the
 * background can show. OK runs submit, which checks, writes and calls Callback.onOk; Cancel calls
 * Callback.onCancel.
 */
package com.android.email.activity.setup;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Layout;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.email.Email;
import com.android.email.R;
import com.android.email.activity.dialog.EmailCommonDialog;
import com.android.email.view.AccountSigTempEditorScrollView;
import com.android.emailcommon.logger.LL;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.SignatureTemplate;
import com.android.emailcommon.utility.Utility;

/**
 * Fragment of editor template signature
 */
public class AccountSigTempEditorFragment extends Fragment implements
        View.OnClickListener, AccountSigTempEditorScrollView.Callback {
    /**
     * Bundle keys for the fragment arguments.
     */
    private static String ARG_ACCOUNT_ID = "accountId";
    private static String ARG_SIGNATURE_TEMPLATE_ID = "signatureTemplateId";
    private static String ARG_TEMPLATE_TYPE_ID = "templateTypeId";

    /**
     * Static, so the dialog built in TemplatesSelectionFragment.onCreateDialog can be reached from
     * here; onCloseDialog dismisses it and clears the field.
     */
    public static EmailCommonDialog mDialog = null;

    private AccountSigTempEditorScrollView mTempScrollView;
    private TextView mSummary;
    private EditText mSignatureText;
    private LinearLayout mTempSelection;
    private View mOk;
    private View mCancel;
    /**
     * Set by the first OK or Cancel click so that later clicks do nothing. submit clears it when
     * the text is blank so the user can press OK again.
     */
    private boolean mClicked = false;
    private Context mContext;

    /**
     * Starts as the no-op callback, so onOk and onCancel can be called even if setCallback never
     * ran.
     */
    Callback mCallback = EmptyCallback.INSTANCE;

    /**
     * callback for editor signature templates.
     * onOK will be called when OK button in fragment is pressed,
     * and onCancel will be called form Cancel button.
     */
    public interface Callback {
        public void onOk();
        public void onCancel();
    }
    /**
     * Empty callback class
     */
    private static class EmptyCallback implements Callback {
        public static final Callback INSTANCE = new EmptyCallback();
        @Override public void onOk() { }
        @Override public void onCancel() { }
    }
    /**
     * Row loaded in onCreate in edit mode. updateSignatureTemplate changes this object in place
     * and writes it back.
     */
    private SignatureTemplate mSavedSignatureTemplate = null;
    private long mAccountId;
    // long SigTempId = -1 mean add a new template ,otherwise is update this template.
    private long mSigTempId;
    /**
     * Template type stored in the loaded row, or -1 in add mode; isChanged compares it with
     * mNewTempTypeId.
     */
    private int mSavedTypeId;
    /**
     * Text of the loaded row, set in onActivityCreated in edit mode only; isChanged compares it
     * with the current text.
     */
    private String mSavedExtraString;
    /**
     * Template the user has chosen, where -1 means none (the default EditText background) and 0 to
     * 5 index the AccountSigTempSetting arrays; kept across recreation by onSaveInstanceState.
     */
    private int mNewTempTypeId = -1;

    /**
     * Built once by the watcher and reused, so repeated overflow does not stack up new toasts.
     */
    private Toast mToast = null;
    /**
     * Number of lines that fit inside the current background. setPaddingWithBackgroundImage sets
     * it and the watcher reads it.
     */
    private int MAX_LINES = 9;
    /**
     * Default background of the EditText, captured before any template replaces it so that
     * choosing no template can put it back.
     */
    private Drawable mSignatureTemplateBackgroud;
    /**
     * Create a new fragment for AccountSigTempEditorFragment.
     */
    public static AccountSigTempEditorFragment newInstance(long accountId,
            long sigId) {
        // Pass -1 as sigId to open the editor in add mode.
        final AccountSigTempEditorFragment f = new AccountSigTempEditorFragment();
        final Bundle args = new Bundle();
        args.putLong(ARG_ACCOUNT_ID, accountId);
        args.putLong(ARG_SIGNATURE_TEMPLATE_ID,sigId);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The context is kept for the content resolver, toasts and the input manager; onCreate
        // uses it before any view exists.
        mContext = activity;
    }

    public void onCloseDialog() {
        if (null != mDialog) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        // Dismisses any open selection dialog before the fragment goes away.
        onCloseDialog();
        super.onDestroy();
    }

    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle arg = getArguments();
        // With no arguments both ids fall back to -1, which puts the fragment in add mode.
        mAccountId = arg != null ? arg.getLong(ARG_ACCOUNT_ID) : -1;
        mSigTempId = arg != null ? arg.getLong(ARG_SIGNATURE_TEMPLATE_ID) : -1;
        mSavedTypeId = -1;
        // if open editor for edit mode,restore the signature data
        if (!IsInAddMode()) {
            // If no row is found, mSavedSignatureTemplate stays null and both type ids stay -1.
            SignatureTemplate sigTemp = SignatureTemplate
                    .restoreSignatureTemplateWithId(mContext, mSigTempId);
            if (sigTemp != null) {
                mSavedSignatureTemplate = sigTemp;
                mNewTempTypeId = mSavedTypeId = sigTemp.getTemplateType();
            }
        }
        // Saved state takes precedence over the stored type, so a template picked before the
        // activity is recreated is kept.
        if(null != savedInstanceState){
            mNewTempTypeId = savedInstanceState.getInt("AccountSigTempEditorFragment.tempId");
        }
    }
    
    public void onSaveInstanceState(Bundle outState){
        outState.putInt("AccountSigTempEditorFragment.tempId",mNewTempTypeId);
        super.onSaveInstanceState(outState);
    }

    /**
     * check if open editor for add a new template
     */
    public boolean IsInAddMode() {
        // The whole fragment switches between insert and update on this test.
        return mSigTempId == -1;
    }

    /** {@inheritDoc} */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.account_sig_temp_editor_fragment_00c5, null);
    }

    /** {@inheritDoc} */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (IsInAddMode()) {
            getActivity().getActionBar().setTitle(R.string.account_sig_temp_editor_fragment_0294);
        } else {
            getActivity().getActionBar().setTitle(
                    R.string.account_sig_temp_editor_fragment_0295);
        }

        mTempScrollView = (AccountSigTempEditorScrollView) getView()
                .findViewById(R.id.scroll_container);
        // The scroll view reports height changes back through onViewHeightChanged.
        mTempScrollView.setCallback(this);

        mTempSelection = (LinearLayout) getView().findViewById(
                R.id.sig_template_selection);
        mSignatureText = (EditText) getView().findViewById(
                R.id.sig_template_signature);
        mSignatureText.setTypeface(Typeface.SANS_SERIF);
        mSignatureText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        // Losing focus hides the soft keyboard; gaining focus moves the cursor to the end of the
        // text.
        mSignatureText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    InputMethodManager imm = (InputMethodManager)mContext.getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    if (null != imm && imm.isActive()) {
                        imm.hideSoftInputFromWindow(view.getApplicationWindowToken(),
                                0);
                    }
                } else {
                       /* Email VEGA_CLEAR_BUTTON_FOR_EDIT_TEXT feature */
                    if (!Email.VEGA_CLEAR_BUTTON_FOR_EDIT_TEXT){
                        view.playSoundEffect(SoundEffectConstants.CLICK);
                    }
                    mSignatureText.setSelection(mSignatureText.getText().length());
                }
            }
        });
        // Added here and removed in onDestroyView.
        mSignatureText.addTextChangedListener(mWatcher);
        // Captured before setSignatureBackgroundImage can replace the drawable.
        mSignatureTemplateBackgroud  = mSignatureText.getBackground();

        mSummary = (TextView) getView()
                .findViewById(R.id.sig_template_summary);

        mOk = getView().findViewById(R.id.done);
        mCancel = getView().findViewById(R.id.cancel);

        mSignatureText.setOnClickListener(this);
        mTempSelection.setOnClickListener(this);
        mOk.setOnClickListener(this);
        mCancel.setOnClickListener(this);

        // Applies the chosen or restored template first, so padding and MAX_LINES already match
        // when the text is set below.
        setSignatureBackgroundImage(mNewTempTypeId);
        setSummary(mNewTempTypeId);

        if (!IsInAddMode()) {
            // Edit mode relies on mSavedSignatureTemplate loaded in onCreate.
            mSavedExtraString = mSavedSignatureTemplate.getExtraSignature();
            mSignatureText.setText(mSavedSignatureTemplate.getExtraSignature());
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mSignatureText != null) {
            mSignatureText.removeTextChangedListener(mWatcher);
        }

    }
    /**
     * Set Summary for signature
     */
    private void setSummary(int typeId) {
        // -1 shows the same "none" string used by the dialog's negative button; any other value
        // indexes RESOURCE_NAMES.
        if (typeId == -1) {
            mSummary.setText(R.string.account_sig_temp_editor_fragment_0293);
        } else {
            mSummary.setText(AccountSigTempSetting.RESOURCE_NAMES[typeId]);
        }
    }
    /**
     * set the background of editor for different templates.
     */
    private void setSignatureBackgroundImage(int typeId) {
        // -1 puts back the drawable captured in onActivityCreated; other values index
        // TEMPLATE_RESOURCES.
        if (typeId == -1) {
            mSignatureText.setBackgroundDrawable(mSignatureTemplateBackgroud);
        } else {
            mSignatureText
                    .setBackgroundResource(AccountSigTempSetting.TEMPLATE_RESOURCES[typeId]);
        }
        // Padding has to follow the background so that the text sits inside the frame the drawable
        // draws.
        setPaddingWithBackgroundImage(typeId);

    }
    /**
     * Set padding for the background of editor for different templates.
     */
    private void setPaddingWithBackgroundImage(int typeId) {
        // Each template gets its own insets in dp and its own line limit; for example type 2 gets
        // a 72dp top inset and 5 lines. Types 3 to 5 share one layout, and any other value leaves
        // padding and MAX_LINES unchanged.
        switch (typeId) {
        case -1:
            mSignatureText.setPaddingRelative(dipToInt(10), dipToInt(10), dipToInt(10),
                    dipToInt(10));
            MAX_LINES = 9;
            break;
        case 0:
            mSignatureText.setPaddingRelative(dipToInt(30), dipToInt(49), dipToInt(30),
                    dipToInt(48));
            MAX_LINES = 6;
            break;
        case 1:
            mSignatureText.setPaddingRelative(dipToInt(17), dipToInt(54), dipToInt(17),
                    dipToInt(40));
            MAX_LINES = 6;
            break;
        case 2:
            mSignatureText.setPaddingRelative(dipToInt(30), dipToInt(72), dipToInt(30),
                    dipToInt(40));
            MAX_LINES = 5;
            break;
        case 3:
        case 4:
        case 5:
            mSignatureText.setPaddingRelative(dipToInt(30), dipToInt(30), dipToInt(30),
                    dipToInt(46));
            MAX_LINES = 7;
            break;
        default:
            break;
        }

    }
    /**
     * Utils func for transform the number.
     */
    private int dipToInt(float number) {
        // applyDimension multiplies by the screen density, and the cast truncates. At density 1.5,
        // 10dp gives 15px and 49dp gives 73.5, which becomes 73px.
        int num = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, number, getResources()
                        .getDisplayMetrics());
        return num;
    }

    public void onTempSelection() {
        // Dismisses any dialog still open before a new one is shown.
        onCloseDialog();
        // This fragment becomes the dialog's target, so its clicks can reach
        // onFinshedTempSelection.
        final TemplatesSelectionFragment f = TemplatesSelectionFragment
                .newInstance(R.string.account_sig_temp_editor_fragment_0292,
                        AccountSigTempSetting.TEMPLATE_RESOURCES_SMALL,this); 
        final FragmentTransaction ft = getFragmentManager()
                .beginTransaction();
        f.show(ft, "TemplatesSelectionFragment");
    }

    private void removeFragmentByTag(String tag) {
        final Fragment fragment = getFragmentManager().findFragmentByTag(tag);
        if (fragment != null) {
            final FragmentTransaction ft = getFragmentManager()
                    .beginTransaction();
            ft.remove(fragment);
            ft.commit();
        }
    }

    /**
     * indexId is the position tapped in the image list, or -1 from the dialog's negative button.
     */
    public void onFinshedTempSelection(int indexId) {
        removeFragmentByTag("TemplatesSelectionFragment");
        mNewTempTypeId = indexId;
        setSummary(indexId);
        setSignatureBackgroundImage(indexId);
    }

    public boolean isChanged() {
        // True if either the template type or the text differs from the loaded row. submit calls
        // it only in edit mode, where mSavedExtraString has been set.
        return (mSavedTypeId != mNewTempTypeId || !mSavedExtraString
                .equals(mSignatureText.getText().toString()));
    }
    /**
     * Insert a new SignatureTemplate for account with extra signature.
     */
    public void insertSignatureTemplate() {
        // The new row is never the default; the account's sigTempId is then pointed at it.
        ContentValues values = new ContentValues();
        values.put("templateType", mNewTempTypeId);
        values.put("extraSignature", mSignatureText.getText().toString());
        values.put("accountKey", mAccountId);
        values.put("isDefault", false);
        Uri insertUri = mContext.getContentResolver().insert(
                SignatureTemplate.CONTENT_URI,
                values);
        // The last path segment of the returned URI is the new row's id.
        String  signitureId = insertUri.getLastPathSegment();
        ContentValues accountValues = new ContentValues();
        accountValues.put("sigTempId", signitureId);
        Account.update(mContext, Account.CONTENT_URI, mAccountId, accountValues);
    }
    /**
     * Update  a SignatureTemplate for account with extra signature.
     */
    public void updateSignatureTemplate() {
        // Changes the loaded object, then writes all of its values to the row's own URI.
        mSavedSignatureTemplate.setTemplateType(mNewTempTypeId);
        mSavedSignatureTemplate.setExtraSignature(mSignatureText.getText().toString());
        Uri updateUri = Uri.withAppendedPath(SignatureTemplate.CONTENT_URI,
                String.valueOf(mSigTempId));
        mContext.getContentResolver().update(updateUri,
                mSavedSignatureTemplate.toContentValues(), null, null);

    }

    /**
     * Text that is empty or only whitespace is refused with a toast. In edit mode, unchanged data
     * skips the write but still shows the same toast and finishes through onOk.
     */
    private void submit() {
        // update account with extra signature.
        if (IsInAddMode()) {
            // first we must check if ok button is valid.
            if (TextUtils.isEmpty(mSignatureText.getText())
                    || mSignatureText.getText().toString().trim().length()<= 0) {
                Utility.showToast(mContext, R.string.account_sig_temp_editor_fragment_02a0);
                mClicked = false;
                return ;
            }
            insertSignatureTemplate();
            Utility.showToast(mContext, R.string.account_sig_temp_editor_fragment_029f);
        } else {
             // must check if ok button is valid when update.
            if (TextUtils.isEmpty(mSignatureText.getText())
                    || mSignatureText.getText().toString().trim().length()<= 0) {
                Utility.showToast(mContext, R.string.account_sig_temp_editor_fragment_02a2);
                mClicked = false;
                return ;
            }
            if (isChanged()) {
                updateSignatureTemplate();
                Utility.showToast(mContext,
                        R.string.account_sig_temp_editor_fragment_02a1);
            }else {
                Utility.showToast(mContext,
                        R.string.account_sig_temp_editor_fragment_02a1);
            }
        }
        // Reached only after a successful insert, update or unchanged edit; a blank text has
        // already returned.
        mCallback.onOk();
    }
   
    /** {@inheritDoc} */
    @Override
    public void onClick(View v) {
        // On the first OK click, mClicked is set and submit runs. If mClicked is already set, the
        // done case falls into the cancel case, whose check also fails, so nothing happens.
        switch (v.getId()) {
        case R.id.sig_template_selection:
            onTempSelection();
            break;
        case R.id.done:
            if(!mClicked){
                mClicked = true;
                submit();
                break;
            }
        case R.id.cancel:
            if(!mClicked){
                mClicked = true;
                mCallback.onCancel();
            }
            break;
       
        }
    }

    /**
     * set the callback object.
     */
    public void setCallback(Callback callback) {
        mCallback = callback;
    }
    
    private int getCurrentCursorLine(EditText editText){  
        // getSelectionStart returns -1 when there is no selection; the result is then -1 and the
        // layout is not read.
        int selectionStart = editText.getSelectionStart();
        Layout layout = editText.getLayout();
        int line = -1;
        if (selectionStart != -1) {
            line = layout.getLineForOffset(selectionStart);
        }
        return line;
    }  
    private void scrollViewByPaddingTop(){
        // When the cursor is on the first line, the scroll view moves down by the top padding
        // after the next layout pass, so that line stays in view below the template's top frame.
        if (getCurrentCursorLine(mSignatureText) == 0) {
            mTempScrollView.post(new Runnable() {
                public void run() {
                    mTempScrollView.scrollBy(0, mSignatureText.getPaddingTop());
                }
            });                    
        } 
    }

    @Override
    public void onViewHeightChanged() {
        scrollViewByPaddingTop();        
    }

    /**
     * A dialog which will show templates for user to select.
     */
    public static class TemplatesSelectionFragment extends DialogFragment {
        /**
         * Title and image ids go into the arguments so the dialog can be rebuilt after recreation;
         * the target fragment links the clicks back to the editor.
         */
        public static TemplatesSelectionFragment newInstance(int titleResId,
                int[] resIds, Fragment parentFragment) {
            TemplatesSelectionFragment f = new TemplatesSelectionFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("titleId", titleResId);
            bundle.putIntArray("resourcesIds", resIds);
            f.setArguments(bundle);
            f.setTargetFragment(parentFragment, 0);
            return f;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Context mContext = getActivity();
            String title = mContext.getResources().getString(
                    getArguments().getInt("titleId"));
            int[] resIds = getArguments().getIntArray("resourcesIds");
            // The dialog is stored in the editor's static field so that onCloseDialog can dismiss
            // it later.
            AccountSigTempEditorFragment.mDialog = new EmailCommonDialog(getActivity(),
                    8);
            AccountSigTempEditorFragment.mDialog.setSoundEffectOnShowEnabled(false);
            AccountSigTempEditorFragment.mDialog.setTitle(title);
            AccountSigTempEditorFragment.mDialog.setSingleChoiceImages(resIds,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The tapped position is passed straight on as the template type.
                            Fragment f = getTargetFragment();
                            if (f instanceof AccountSigTempEditorFragment) {
                                ((AccountSigTempEditorFragment) f)
                                        .onFinshedTempSelection(which);
                            }
                            AccountSigTempEditorFragment.mDialog.dismiss();
                        }
                    });
            AccountSigTempEditorFragment.mDialog.setNegativeButton(R.string.account_sig_temp_editor_fragment_0293,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The negative button chooses no template, passed as -1.
                            Fragment f = getTargetFragment();
                            if (f instanceof AccountSigTempEditorFragment) {
                                ((AccountSigTempEditorFragment) f)
                                        .onFinshedTempSelection(-1);
                            }
                            AccountSigTempEditorFragment.mDialog.dismiss();
                        }
                    });
            return AccountSigTempEditorFragment.mDialog;
        }
       
    }
    /**
     * Watcher for the signature editor. If text is over the background size, it will erase extra.
     */
    private final TextWatcher mWatcher = new TextWatcher() {
        // processing lets beforeTextChanged record only while onTextChanged has not started an
        // undo. removedString holds the text a replacement overwrote, so it can be put back.
        // restoring marks the undoing replace so that the nested onTextChanged skips it.
        private boolean processing = true;
        private CharSequence removedString = null;
        private boolean restoring = false;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (!processing) {
                // Example: selecting "ab" and typing "xyz" gives count 2 and after 3, so "ab" is
                // kept. A pure insertion (count 0) or a pure deletion (after 0) clears it.
                if (count > 0 && after > 0) {
                    removedString = s.subSequence(start, start + count);
                } else {
                    removedString = null;
                }
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            processing = false;
            // Only edits that add text are checked; deleting text is never undone.
            if (count > 0 && !restoring) {
                if( MAX_LINES <= mSignatureText.getLineCount()){
                    mSignatureText.setScrollX(0);
                    Layout layout =  mSignatureText.getLayout();
                    // With MAX_LINES 5, line index 4 is the last allowed line. If its visible end
                    // falls before the end of the text, the text overflows and the edit is undone.
                    if(layout.getLineVisibleEnd(MAX_LINES - 1) < s.length()){
                        // Set so that beforeTextChanged, fired by the undoing edit, records
                        // nothing.
                        processing = true;
                        // A replacement is undone by putting the old text back; a plain insertion
                        // is deleted.
                        if (removedString != null) {
                            CharSequence restored = removedString;
                            removedString = null;
                            restoring = true;
                            try {
                                ((Editable) s).replace(start, start + count, restored);
                            } finally {
                                restoring = false;
                            }
                        } else {
                            ((Editable) s).delete(start, start + count);
                        }
                        if (mToast == null) {
                            if (LL.VEGA_SUPPORT_TOAST_THEHE) {
                                ContextThemeWrapper pContext =
                                        new ContextThemeWrapper(mContext, 16974596);
                                mToast = Toast.makeText(pContext,
                                        R.string.account_sig_temp_editor_fragment_0320,
                                        Toast.LENGTH_SHORT);
                            } else {
                                mToast = Toast.makeText(mContext,
                                        R.string.account_sig_temp_editor_fragment_0320,
                                        Toast.LENGTH_SHORT);
                            }
                        }
                        // Shown only when it is not already on screen, so fast typing does not
                        // queue repeats.
                        if( null != mToast && !mToast.getView().isShown()){
                            mToast.show();
                        }
                    }
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

         
    };

}
