/*
 * A Preference that shows an inline password EditText with an optional show/hide toggle and keeps
 * its String value in sync with that field. onCreateView finds the field and toggle in the
 * inflated layout and applies the stored style, and onBindView then pushes the stored text into
 * the field. The preference listens to the field only while it has focus: afterTextChanged copies
 * each edit into text, and on focus loss the content is offered to the change listener before
 * being committed. Every setText recomputes shouldDisableDependents, which is true for empty text,
 * and notifies dependents when that result flips.
 */
package com.android.email.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.preference.Preference;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.android.email.R;

import java.lang.reflect.Field;

public class PassWordPreference extends Preference implements View.OnFocusChangeListener,
        TextWatcher {
    /**
     * Reflective handle to Preference's private recycle flag, looked up once and shared by all
     * instances on platforms before O.
     */
    private static Field recycleLayoutField;
    private String text = "";
    private float textSize = 16;
    /**
     * TYPE_NULL tells applyStyle to leave the field's own input type untouched.
     */
    private int inputType = InputType.TYPE_NULL;
    /**
     * An empty array still gets applied, so it clears any filters a recycled field carried.
     */
    private InputFilter[] filters = new InputFilter[] {};
    /**
     * applyStyle applies the four padding values only while this is true.
     */
    private boolean usePadding = false;
    private int paddingTop;
    private int paddingRight;
    private int paddingLeft;
    private int paddingBottom;
    private boolean singleLine = true;
    private String hint = "";

    private TextWatcher externalTextWatcher;
    private CompoundButton showPasswordButton;
    private boolean showToggle;
    /**
     * Field from the most recently created view; it is null until onCreateView runs, so methods
     * that use it check for null first.
     */
    private EditText editText;

    public PassWordPreference(Context context) {
        this(context, null);
    }

    public PassWordPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PassWordPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutResource(R.layout.password_style);
        setLayoutRecyclable(true);
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Not persistent, so the persistString call in setText stores nothing and a restore in
        // onSetInitialValue falls back to the given default.
        setPersistent(false);
    }

    /**
     * Resets a possibly recycled field before reuse. It detaches whichever watcher onFocusChange
     * left in the tag, and this one, so an earlier owner stops receiving edits. It then applies
     * size, padding, hint, filters and input type and routes focus changes here, with the cursor
     * at the end of the current text.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void applyStyle(EditText editText) {
        TextWatcher textWatcher = (TextWatcher) editText.getTag();
        if (textWatcher != null) {
            editText.removeTextChangedListener(textWatcher);
        }
        editText.clearFocus();
        editText.removeTextChangedListener(this);
        editText.setTextSize(textSize);
        editText.setSelection(editText.getText().length());
        if (usePadding) {
            editText.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
        // setSingleLine replaces the transformation method, which would undo masking, so masked
        // password types skip it.
        if (!isPasswordType(inputType)) {
            editText.setSingleLine(singleLine);
        }
        // A blank or whitespace-only hint clears any non-blank hint the field already had instead
        // of being set.
        if (!TextUtils.isEmpty(hint.trim())) {
            editText.setHint(hint);
        } else if (editText.getHint() != null && !editText.getHint().toString().trim().equals("")) {
            editText.setHint("");
        }
        editText.setFilters(filters);
        if (inputType != InputType.TYPE_NULL) {
            editText.setInputType(inputType);
        }
        editText.setOnFocusChangeListener(this);
    }

    /**
     * Drops the input-type flag bits and reports whether the field is set to the visible-password
     * variation; the toggle starts checked in that case.
     */
    private boolean isPasswordInput() {
        return editText != null && (editText.getInputType() & 0xfff) == (InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
    }

    /**
     * Matches the three masked password variations after dropping flags, so TEXT|PASSWORD with an
     * extra no-suggestions flag still matches, while visible-password does not.
     */
    private static boolean isPasswordType(int inputType) {
        inputType = inputType & 0xfff;
        return inputType == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                || inputType == (InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD)
                || inputType == (InputType.TYPE_CLASS_NUMBER
                | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
    }

    @SuppressLint("ObsoleteSdkInt")
    private void setLayoutRecyclable(boolean enabled) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                setRecycleEnabled(enabled);
            } else {
                // Older platforms have no public setter, so the private flag is set directly
                if (recycleLayoutField == null) {
                    recycleLayoutField = Preference.class.getDeclaredField("mCanRecycleLayout");
                    recycleLayoutField.setAccessible(true);
                }
                recycleLayoutField.set(this, enabled);
                notifyChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The external watcher is attached only when the field gains focus, so setting it while the
     * field is already focused has no effect until focus returns.
     */
    public void setExternalTextWatcher(TextWatcher watcher) {
        externalTextWatcher = watcher;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        setText(editable.toString());
    }

    public String getText() {
        return this.text;
    }

    /**
     * Swaps between visible and masked text input as the toggle changes, placing the cursor at the
     * end after each swap.
     */
    protected void onPasswordVisibilityChanged(CompoundButton btn, boolean checked) {
        EditText editText = this.editText;
        if (editText == null) {
            return;
        }
        if (checked) {
            editText.setInputType(
                    InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            this.editText.setSelection(this.editText.getText().length());
        } else {
            editText.setInputType(
                    InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            this.editText.setSelection(this.editText.getText().length());
        }
    }

    /**
     * Stored so onCreateView can apply it to views created later; a toggle that is already bound
     * is updated right away.
     */
    public void setShowToggle(boolean showToggle) {
        this.showToggle = showToggle;
        if (showPasswordButton != null) {
            showPasswordButton.setVisibility(showToggle ? View.VISIBLE : View.GONE);
        }
    }

    public void setInputType(int inputType) {
        this.inputType = inputType;
    }

    /**
     * Captures the dependency state before the change so dependents hear only when emptiness
     * flips, for example "" to "a" turns blocking from true to false. The field is rewritten only
     * when its content differs, which keeps afterTextChanged from looping, and null is stored
     * without touching the field.
     */
    public void setText(String text) {
        final boolean wasBlocking = shouldDisableDependents();

        this.text = text;

        persistString(text);

        if (editText != null && text != null && !text.equals(editText.getText().toString())) {
            editText.setText(text);
            if (editText.getText().length() > 0) {
                editText.setSelection(editText.getText().length());
            }
        }
        final boolean isBlocking = shouldDisableDependents();
        if (isBlocking != wasBlocking) {
            notifyDependencyChange(isBlocking);
        }
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);
        // Re-pushes the stored value into the freshly bound field.
        setText(text);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View view = super.onCreateView(parent);
        showPasswordButton = (CompoundButton) view.findViewById(R.id.btn_show_pwd);
        if (showPasswordButton != null) {
            // The toggle starts checked only if the field already uses the visible-password type.
            showPasswordButton.setChecked(isPasswordInput());
            showPasswordButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    onPasswordVisibilityChanged(buttonView, isChecked);
                }
            });
        }
        editText = (EditText) view.findViewById(android.R.id.edit);
        // Style is applied here, before onBindView fills in the text.
        applyStyle(editText);
        if (showToggle) {
            showPasswordButton.setVisibility(View.VISIBLE);
        } else {
            showPasswordButton.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onDependencyChanged(Preference dependency, boolean disableDependent) {
        super.onDependencyChanged(dependency, disableDependent);
        if (editText != null) {
            editText.setFocusableInTouchMode(!disableDependent);
            if (disableDependent) {
                InputMethodManager imm = (InputMethodManager) getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                }
            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        EditText editText = this.editText;
        if (editText == null) {
            return;
        }
        if (hasFocus) {
            editText.addTextChangedListener(this);
            if (externalTextWatcher != null) {
                this.editText.addTextChangedListener(externalTextWatcher);
            }
            this.editText.setTag(this);
        } else {
            editText.setTag(null);
            this.editText.removeTextChangedListener(this);
            if (externalTextWatcher != null) {
                this.editText.removeTextChangedListener(externalTextWatcher);
            }
            String content = this.editText.getText().toString();
            if (callChangeListener(content)) {
                setText(content);
            }
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // Restore reads the persisted string, falling back to the current text; otherwise the XML
        // default, possibly null, is used.
        setText(restorePersistedValue ? getPersistedString(text) : (String) defaultValue);
    }

    @Override
    public void setSummary(int resId) {
        setSummary(getContext().getString(resId));
    }

    @Override
    public boolean shouldDisableDependents() {
        return TextUtils.isEmpty(text) || super.shouldDisableDependents();
    }

    @Override
    public void setSummary(CharSequence summary) {
        setText((String) summary);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }
}
