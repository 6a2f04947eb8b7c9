/*
 * A dialog with a title, an optional text field, a message line and an OK/Cancel button panel, all
 * looked up from its layout when onCreate runs. Callers configure it through setters and getters
 * that reach those views. Any setter that touches a view other than the message therefore needs
 * onCreate to have run first, or the field it uses is still null. When an activity has been given,
 * show widens the window to that activity's display width less a fixed margin.
 */
package com.velberia.email.activity.setup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.email.R;
import com.velberia.email.mail.attachment.StringUtil;

public class SettingsDialog extends Dialog {

    /**
     * Default pixel margin taken off the display width in show: 50 on a 1080-pixel display gives a
     * 1030-pixel dialog.
     */
    private static final int DEFAULT_MARG_DISMENS = 50;

    private Button mPositive;

    private Button mNegative;

    private EditText mEditText;

    private TextView mMessage;

    private LinearLayout mDialogButtonPanel;

    /**
     * Only read by show to get the display size; it stays null unless setActivity is called, and
     * then the window keeps its themed width.
     */
    private Activity mActivity;

    public EditText getEditText() {
        return mEditText;
    }

    public Button getNegativeButton() {
        return mNegative;
    }

    public Button getPostiveButton() {
        return mPositive;
    }

    private TextView mTitleTextView;

    private int margDismens = DEFAULT_MARG_DISMENS;

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    /**
     * Uses the SettingsDialog style; the three-argument constructor keeps the platform's default
     * theme instead.
     */
    public SettingsDialog(Context context) {
        this(context, R.style.SettingsDialog);
    }

    public SettingsDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public SettingsDialog(Context context, int theme) {
        super(context, theme);
    }

    public EditText getmEditText() {
        return mEditText;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.settings_dialog_layout);
        this.mTitleTextView = ((TextView) findViewById(R.id.title));
        this.mEditText = ((EditText) findViewById(R.id.edit));
        this.mPositive = ((Button) findViewById(R.id.dialog_button_ok));
        this.mNegative = ((Button) findViewById(R.id.dialog_button_cancel));
        this.mMessage = ((TextView) findViewById(R.id.mention_message));
        this.mEditText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        this.mDialogButtonPanel = ((LinearLayout) findViewById(R.id.dialog_button_panel));
    }

    public void setActivity(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * A null or empty string leaves the field's text and visibility as they were; otherwise text
     * such as "abc" is set, the cursor moves to position 3 at its end, and the field is shown.
     */
    public void setEdit(String str) {
        if (!StringUtil.isEmpty(str)) {
            this.mEditText.setText(str);
            this.mEditText.setSelection(this.mEditText.getText().length());
            mEditText.setVisibility(View.VISIBLE);
        }
    }

    public void setEditVisible(boolean isEditable) {
        if (isEditable) {
            mEditText.setVisibility(View.VISIBLE);
        } else {
            mEditText.setVisibility(View.GONE);
        }
    }

    public void setMessage(int resid) {
        // Calling this before onCreate has found the view silently does nothing.
        if (this.mMessage != null) {
            this.mMessage.setText(resid);
            this.mMessage.setVisibility(View.VISIBLE);
        }
    }

    public void setMessage(String str) {
        if (this.mMessage != null) {
            this.mMessage.setText(str);
            this.mMessage.setVisibility(View.VISIBLE);
        }
    }

    public void setNegativeButtonText(int resid) {
        this.mNegative.setText(resid);
    }

    public void setNegativeClickListener(View.OnClickListener onclicklistener) {
        this.mNegative.setOnClickListener(onclicklistener);
    }

    /**
     * Hides the whole panel, so both buttons go at once.
     */
    public void setNoButton() {
        this.mDialogButtonPanel.setVisibility(View.GONE);
    }

    public void setPositiveButtonText(int resid) {
        this.mPositive.setText(resid);
    }

    public void setPositveClickListener(View.OnClickListener onclicklistener) {
        this.mPositive.setOnClickListener(onclicklistener);
    }

    /**
     * A null or empty title keeps whatever the layout's title view already shows.
     */
    public void setTitile(String str) {
        if (!StringUtil.isEmpty(str)) {
            this.mTitleTextView.setText(str);
        }
    }

    @Override
    public void show() {
        super.show();
        if (mActivity != null) {
            Display display = mActivity.getWindowManager().getDefaultDisplay();
            // Only the width is changed; the other window attributes are read back and kept as
            // they are.
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.width = display.getWidth() - margDismens;
            getWindow().setAttributes(params);
        }
    }
}
