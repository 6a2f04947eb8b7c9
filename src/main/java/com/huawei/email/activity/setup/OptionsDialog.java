/*
 * Shows a single-choice dialog of options, built from an OptionsOperation's entries and selected
 * index, and reports the tapped index to a parcelable Callback. newInstance packs the entries, the
 * selection, the callback and a type number into the fragment arguments, so they survive
 * recreation. The entries go in either as a String array or as an int array of string resource
 * ids. onCreate reads the arguments back and onCreateDialog builds the AlertDialog, taking its
 * title from the type. A static reference to the last attached dialog lets a newly attached one
 * dismiss its predecessor on the UI thread.
 */
package com.huawei.email.activity.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;

import com.android.baseutils.LogUtils;
import com.huawei.emailcommon.utility.HwUtils;

public class OptionsDialog extends DialogFragment implements DialogInterface.OnClickListener {

    /**
     * Parcelable because the callback travels inside the fragment arguments.
     */
    public interface Callback extends Parcelable {

        /**
         * Receives taps for type 1; types 2 to 5 go to onWindowOptionsSelected.
         */
        void onFrequencyOptionsSelected(int position);

        void onWindowOptionsSelected(int position);
    }

    // If another dialog was created before this one was attached to its
    // activity, it's possible that it is still hanging around. We keep a handle to it
    // here so we can make sure we don't get bitten by it later.
    private static OptionsDialog sActiveDialog;

    private static final String TAG = "OptionsDialog";

    private static final String OPTIONS_STRING_VALUES = "options_string_values";

    private static final String OPTIONS_INT_VALUES = "options_int_values";

    private static final String OPTIONS_TYPE = "options_type";

    private static final String SELECTED_INDEX = "selected_index";

    private static final String CALLBACK = "callback";

    private Callback mCallback;

    private String[] mStringValues;

    private int[] mIntValues;

    private int mSelectedIndex;

    private int mOptionsType;

    /**
     * Set to true once this dialog has been destroyed, so that a pending asynchronous
     * dismiss is skipped.
     */
    private boolean mDestroyed;

    /**
     * Throws IllegalArgumentException for a null options or callback. Only arrays whose runtime
     * class is exactly String[] or Integer[] are stored; any other array leaves both value keys
     * unset, and the dialog then shows no items.
     */
    public static <T extends Callback & Parcelable, S, U> OptionsDialog newInstance(
            OptionsOperation<S, U> options, T callback, int optionsType) {
        if (options == null || callback == null) {
            throw new IllegalArgumentException();
        }
        OptionsDialog optionsDialog = new OptionsDialog();
        Bundle args = new Bundle();
        U[] values = options.getAllEntries();

        if (values.getClass() == String[].class) { // String
            LogUtils.d(TAG, "newInstance->values is String");
            args.putStringArray(OPTIONS_STRING_VALUES,
                    HwUtils.convertToStringValues(values));
        } else if (values.getClass() == Integer[].class) { // Integer
            LogUtils.d(TAG, "newInstance->values is Integer");
            args.putIntArray(OPTIONS_INT_VALUES, HwUtils.convertToIntValues(values));
        } else {
            LogUtils.e(TAG, "newInstance->values is no type");
        }

        args.putInt(OPTIONS_TYPE, optionsType);
        args.putInt(SELECTED_INDEX, options.getSelectedIndex());
        // The callback is stored by parcel rather than kept as a field, so it comes back from the
        // arguments after the fragment is recreated.
        args.putParcelable(CALLBACK, callback);
        optionsDialog.setArguments(args);

        return optionsDialog;
    }

    /**
     * Synchronized on the class, so the swap of the shared reference is atomic.
     */
    private static synchronized void setActiveDialog(OptionsDialog dialog) {
        sActiveDialog = dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The earlier dialog is told to dismiss before this one replaces it as the active dialog.
        if (sActiveDialog != null) {
            sActiveDialog.dismissAsync();
        }
        setActiveDialog(this);
    }

    private void dismissAsync() {
        // A detached dialog has no activity to post to, so nothing is dismissed.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // Checked when the runnable runs, because the fragment may be destroyed between
                // posting and running.
                if (!mDestroyed) {
                    dismissAllowingStateLoss();
                }
            }
        });
    }

    /**
     * Necessary initialization that should survive possible dialog restart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The string array takes priority; the int array is read only when the string array is
        // absent or empty.
        mStringValues = getArguments().getStringArray(OPTIONS_STRING_VALUES);
        if (mStringValues == null || mStringValues.length == 0) {
            mIntValues = getArguments().getIntArray(OPTIONS_INT_VALUES);
        }
        mOptionsType = getArguments().getInt(OPTIONS_TYPE);
        mSelectedIndex = getArguments().getInt(SELECTED_INDEX);
        mCallback = getArguments().getParcelable(CALLBACK);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity context = getActivity();
        String title = "";
        // Types 1 to 5 pick a title; any other value leaves the title empty.
        switch (mOptionsType) {
            case 1:
                title = getString(R.string.options_downloading_peak_title);
                break;
            case 2:
                title = getString(R.string.options_downloading_off_peak_title);
                break;
            case 3:
                title = getString(R.string.options_downloading_roaming_title);
                break;
            case 4:
                title = getString(R.string.options_default_title);
                break;
            case 5:
                title = getString(R.string.options_peak_mode_title);
                break;
            default:
                break;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title);
        setDialogSingleChoiceItems(builder);
        // Cancel also arrives in onClick, as BUTTON_NEGATIVE.
        builder.setNegativeButton(R.string.cancel, this);
        return builder.create();
    }

    private void setDialogSingleChoiceItems(AlertDialog.Builder builder) {
        if (mStringValues != null && mStringValues.length > 0) {
            LogUtils.d(TAG, "setDialogSingleChoiceItems->String choice items");
            builder.setSingleChoiceItems(mStringValues, mSelectedIndex, this);
        } else if (mIntValues != null && mIntValues.length > 0) {
            LogUtils.d(TAG, "setDialogSingleChoiceItems->int choice items");
            builder.setSingleChoiceItems(getStringFromIntValues(), mSelectedIndex, this);
        } else {
            LogUtils.e(TAG, "setDialogSingleChoiceItems->no choice items");
        }
    }

    /**
     * Each int is treated as a string resource id, so ids {a, b} become {getString(a),
     * getString(b)}. Returns an empty array when there are no values.
     */
    private String[] getStringFromIntValues() {
        if (mIntValues == null || mIntValues.length == 0) {
            LogUtils.e(TAG, "getStringFromIntValues->no int values");
            return new String[]{ };
        }
        final int length = mIntValues.length;
        String[] result = new String[length];
        for (int i = 0; i < length; i++) {
            result[i] = getString(mIntValues[i]);
        }
        return result;
    }

    @Override
    public void onClick(DialogInterface dialog, int position) {
        // BUTTON_NEGATIVE is a negative constant, so it must be handled before the position >= 0
        // test that marks a list tap.
        if (position == DialogInterface.BUTTON_NEGATIVE) {
            dismiss();
            return;
        }

        LogUtils.d(TAG, "onClick->position = " + position);

        // With a null callback, a tap only moves the radio selection and the dialog stays open.
        if (position >= 0 && mCallback != null) {
            doCallback(position);
            dismiss();
        }
    }

    @Override
    public void onDestroy() {
        // Set before super so a dismiss posted by dismissAsync sees it.
        mDestroyed = true;
        super.onDestroy();
    }

    private void doCallback(int position) {
        if (mCallback == null) {
            LogUtils.w(TAG, "doCallback->Callback is null");
            return;
        }
        // The same type number that chose the title decides which callback method gets the
        // position.
        switch (mOptionsType) {
            case 1:
                mCallback.onFrequencyOptionsSelected(position);
                return;
            case 2:
            case 3:
            case 4:
            case 5:
                mCallback.onWindowOptionsSelected(position);
                return;
            default:
                return;
        }
    }
}
