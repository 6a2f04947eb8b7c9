/*
 * Shows a questionnaire of seven reason checkboxes, the last backed by a free-text field, and
 * returns the picked reasons to the caller as one string. The confirm button is enabled only while
 * at least one box is checked. Typing in the text field checks the last box and clearing the text
 * unchecks it, while unchecking that box empties the field. On confirm the soft keyboard is
 * hidden, the checked reasons are joined into one string, and the activity finishes with
 * RESULT_OK, adding the string under DELETE_ACCOUNT_REASONS only when it is non-empty.
 */
package com.velberia.email.activity.setup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;

import com.android.email.R;

import miui.app.Activity;

public class DelAccountQuestionnaireActivity extends Activity implements CompoundButton.OnCheckedChangeListener {

    // 删除账户时的，删除原因调查问卷
    public static final String TAG = DelAccountQuestionnaireActivity.class.getSimpleName();

    /**
     * mCheckBox1 to mCheckBox6 match the fixed reason strings below in order; mCheckBox7 is the
     * free-text reason.
     */
    private CheckBox mCheckBox1, mCheckBox2, mCheckBox3, mCheckBox4, mCheckBox5, mCheckBox6, mCheckBox7;
    private EditText mOtherReasonEditText;
    private Button mConfirmButton;
    private ScrollView mScrollView;
    private Context mContext;
    /**
     * Longer free text is cut to this many characters before it is added to the result.
     */
    private final int MAX_OTHER_REASON_LENGTH = 100;
    public static final String DELETE_ACCOUNT_REASONS = "delele_account_Reasons_string";
    /**
     * Put before every reason, including the first, so any non-empty result starts with this
     * marker.
     */
    private static final String SPLIT_FLAG = "#  #";
    /**
     * The returned text uses these fixed strings, not text read from the checkboxes.
     */
    private static final String UPLOAD_REASON_NOT_SYNC = "Always synchronous failure";
    private static final String UPLOAD_REASON_NOT_SEND = "Failed to send mail";
    private static final String UPLOAD_REASON_BODY_INVISIBILITY = "Message cannot be displayed";
    private static final String UPLOAD_REASON_WASTE_RESOURCE = "Waste of resources";
    private static final String UPLOAD_REASON_UI_NOT_PRETTY = "UI/UE not beautiful";
    private static final String UPLOAD_REASON_INSTABILITY = "Software instability, frequent crashes";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.del_account_questionnaire);
        initView();
    }

    /**
     * Shared by all seven boxes. A check enables confirm at once, while an uncheck scans all seven
     * and disables confirm only when none is still checked.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            mConfirmButton.setEnabled(true);
        }else {
            if (!mCheckBox1.isChecked() && !mCheckBox2.isChecked()
                    && !mCheckBox3.isChecked() && !mCheckBox4.isChecked()
                    && !mCheckBox5.isChecked() && !mCheckBox6.isChecked()
                    && !mCheckBox7.isChecked()) {
                mConfirmButton.setEnabled(false);
            } else if (!mConfirmButton.isEnabled()) {
                mConfirmButton.setEnabled(true);
            }
        }

        // 清空输入框
        if (!isChecked && buttonView.equals(mCheckBox7)) {
            mOtherReasonEditText.setText("");
        }
    }

    private void initView() {
        mOtherReasonEditText = (EditText) findViewById(R.id.reason_edit);
        mScrollView = (ScrollView) findViewById(R.id.del_account_scrollview);
        // Created in onCreate on the main thread, so the posted scroll runs there.
        final Handler handler = new Handler();
        mOtherReasonEditText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // 调整滚动条
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mScrollView.fullScroll(View.FOCUS_DOWN);

                    }
                }, 100);
            }
        });
        mCheckBox1 = (CheckBox) findViewById(R.id.reasons_not_sync);
        mCheckBox1.setOnCheckedChangeListener(this);
        mCheckBox2 = (CheckBox) findViewById(R.id.reasons_not_send);
        mCheckBox2.setOnCheckedChangeListener(this);
        mCheckBox3 = (CheckBox) findViewById(R.id.reasons_body_invisibility);
        mCheckBox3.setOnCheckedChangeListener(this);
        mCheckBox4 = (CheckBox) findViewById(R.id.reasons_waste_resource);
        mCheckBox4.setOnCheckedChangeListener(this);
        mCheckBox5 = (CheckBox) findViewById(R.id.reasons_ui_not_pretty);
        mCheckBox5.setOnCheckedChangeListener(this);
        mCheckBox6 = (CheckBox) findViewById(R.id.reasons_instability);
        mCheckBox6.setOnCheckedChangeListener(this);
        mCheckBox7 = (CheckBox) findViewById(R.id.reasons_other);
        mCheckBox7.setOnCheckedChangeListener(this);
        mConfirmButton = (Button) findViewById(R.id.done_btn);
        // Starts disabled because no reason is checked yet.
        mConfirmButton.setEnabled(false);
        mConfirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // Hides the keyboard opened for the text field before the activity finishes.
                imm.hideSoftInputFromWindow(mOtherReasonEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                finishActivityForResult(getCheckBoxReasons());
            }
        });
        mOtherReasonEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty text checks the other-reason box and empty text unchecks it; through
                // onCheckedChanged this also enables or disables confirm.
                mCheckBox7.setChecked(TextUtils.isEmpty(s.toString()) ? false : true);
            }
        });
    }

    /**
     * The launching intent itself is returned as the result data, with the reasons added only when
     * non-empty; hostActivity is this activity, since mContext was set to this in onCreate.
     */
    private void finishActivityForResult(String reasons) {

        Activity hostActivity = (Activity) mContext;
        Intent intent = getIntent();
        if (reasons != null && reasons.length() != 0) {
            intent.putExtra(DELETE_ACCOUNT_REASONS, reasons);
        }
        hostActivity.setResult(RESULT_OK, intent);
        hostActivity.finish();
    }

    /**
     * Appends reasons in checkbox order and returns an empty string when no box is checked. For
     * example, boxes 2 and 7 with the text "slow" give "#  #Failed to send mail#  #slow".
     */
    private String getCheckBoxReasons() {
        String reason = "";
        if (mCheckBox1.isChecked()) {
            reason += SPLIT_FLAG + UPLOAD_REASON_NOT_SYNC;
        }

        if (mCheckBox2.isChecked()) {
            reason += SPLIT_FLAG + UPLOAD_REASON_NOT_SEND;
        }

        if (mCheckBox3.isChecked()) {
            reason += SPLIT_FLAG + UPLOAD_REASON_BODY_INVISIBILITY;
        }

        if (mCheckBox4.isChecked()) {
            reason += SPLIT_FLAG + UPLOAD_REASON_WASTE_RESOURCE;
        }

        if (mCheckBox5.isChecked()) {
            reason += SPLIT_FLAG + UPLOAD_REASON_UI_NOT_PRETTY;
        }

        if (mCheckBox6.isChecked()) {
            reason +=SPLIT_FLAG + UPLOAD_REASON_INSTABILITY;
        }

        if (mCheckBox7.isChecked()) {
            String otherReason = mOtherReasonEditText.getText().toString();
            // Text over 100 characters keeps only its first 100.
            if (otherReason.length() > MAX_OTHER_REASON_LENGTH) {
                otherReason = otherReason.substring(0, MAX_OTHER_REASON_LENGTH);
            }
            reason += SPLIT_FLAG + otherReason;
        }
        return reason;
    }


}
