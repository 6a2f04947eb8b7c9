/*
 * A vertical form row made of a title and an editable field, set up from styled XML attributes.
 * The constructor inflates the layout, finds both views, and applies the attributes: title, hint,
 * initial text, enabled state and input type. Callers read and write the field through getContent
 * and setContent. A watcher registered with setTextWatcher is remembered and removed when the view
 * is detached.
 */
package com.android.email.signature;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.android.email.R;
import com.android.email.utils.LogUtils;
import com.garberex.appcompat.edittext.COUIEditText;

public class SignatureDisplayInfoItem extends LinearLayout {
    private TextView titleView;
    private COUIEditText contentEditText;
    /**
     * Only the watcher passed to setTextWatcher is kept here. Watchers added with addTextWatcher
     * are not kept, so they stay attached after detach.
     */
    private TextWatcher textWatcher;

    public SignatureDisplayInfoItem(final Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SignatureDisplayInfoItem(final Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public SignatureDisplayInfoItem(final Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        setOrientation(VERTICAL);

        LayoutInflater.from(context).inflate(R.layout.signature_display_info_item, this);

        titleView = findViewById(R.id.display_info_title);
        contentEditText = findViewById(R.id.display_info_content);

        // Styleable indexes used below: 4 is the title, 1 the hint, 0 the initial text, 3 the
        // enabled flag (default true) and 2 the input type (default 0).
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SignatureDisplayInfoItem, defStyleAttr, defStyleRes);
        try {
            titleView.setText(typedArray.getString(4));

            String hint = typedArray.getString(1);
            // A missing or empty hint falls back to the "required" string.
            if (TextUtils.isEmpty(hint)) {
                hint = context.getResources().getString(R.string.signature_required);
            }
            contentEditText.setHint(hint);
            contentEditText.setText(typedArray.getString(0));
            contentEditText.setEnabled(typedArray.getBoolean(3, true));

            int inputType = typedArray.getInteger(2, 0);
            // 0 selects plain text, 1 selects phone and 2 selects email address text. Any other
            // value leaves the field's input type unchanged.
            switch (inputType) {
                case 0:
                    contentEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                    break;
                case 1:
                    contentEditText.setInputType(InputType.TYPE_CLASS_PHONE);
                    break;
                case 2:
                    contentEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    break;
            }

            // The focus-line-only mode depends on the title text matching the slogan string, so a
            // different title or locale string changes the behavior.
            if (titleView.getText().toString().equals(getResources().getString(R.string.signature_slogan))) {
                contentEditText.setJustShowFocusLine(true);
            } else {
                contentEditText.setJustShowFocusLine(false);
            }
        } catch (Exception e) {
            LogUtils.debug("SignatureDisplayInfoItem", "SignatureDisplayInfoItem.err->" + e.getMessage());
        } finally {
            // Recycles the TypedArray on every path, including after a caught exception.
            typedArray.recycle();
        }
    }

    /**
     * Calling this again replaces the remembered watcher, but the earlier one stays attached. Only
     * the latest one is removed on detach.
     */
    public void setTextWatcher(TextWatcher textWatcher) {
        this.textWatcher = textWatcher;
        contentEditText.addTextChangedListener(textWatcher);
    }

    public boolean isContentEmpty() {
        // Null and empty text both count as empty.
        return TextUtils.isEmpty(getContent());
    }

    public void addTextWatcher(TextWatcher textWatcher) {
        contentEditText.addTextChangedListener(textWatcher);
    }

    public String getContent() {
        return contentEditText.getCouiEditTexttNoEllipsisText();
    }

    public TextView getContentView() {
        return contentEditText;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The null checks guard against a detach before any watcher has been set.
        if(textWatcher != null && contentEditText != null){
            contentEditText.removeTextChangedListener(textWatcher);
        }
    }

    public void setContent(CharSequence content) {
        contentEditText.setText(content);
    }
}
