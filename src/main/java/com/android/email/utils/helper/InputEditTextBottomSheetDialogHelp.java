/*
 * Builds and shows an alert dialog with a single text field whose OK button hands the trimmed text
 * to a save listener. Callers configure it through the chained setters, then call show, which
 * recreates the dialog, looks up its views, attaches watchers and fills in the default text. A
 * text watcher keeps OK disabled while the field is empty or only whitespace, and an optional
 * counter shows the length against maxCount. Whether a button click closes the dialog is steered
 * by writing the dialog's internal showing flag through reflection, and every dismissal notifies
 * the cancel listener.
 */
package com.android.email.utils.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.android.email.R;
import com.android.email.event.ShortMUSingleton;
import com.android.email.utils.KeyboardUtils;
import com.android.email.utils.LogUtils;
import com.android.email.utils.ResourcesUtils;
import com.android.email.widget.EmailAlertDialogBuilder;
import com.garberex.appcompat.contextutil.COUIContextUtil;
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder;
import com.garberex.appcompat.edittext.COUIEditText;

import java.lang.reflect.Field;

public class InputEditTextBottomSheetDialogHelp {
    static final String TAG = "InputDialogHelp";
    @NonNull
    private Context context;
    /**
     * Recreated on every show and null until the first one; the click handlers and dismiss check
     * it before acting.
     */
    AlertDialog dialog;
    private COUIAlertDialogBuilder dialogBuilder;
    TextView countView;
    COUIEditText inputEditText;
    private onSaveTextListener saveTextListener;
    private onCancelListener cancelListener;
    private Button positiveButton;
    private Button negativeButton;
    private ImageView quickDeleteView;
    private CharSequence title;
    private CharSequence defaultText;
    /**
     * When false, a save leaves the dialog open so the user can keep editing instead of closing
     * it.
     */
    private boolean dismissAfterSave;
    @VisibleForTesting
    boolean countEnabled = false;
    /**
     * Read from resources once per instance; updateCount trims the text to this length.
     */
    int maxCount = ResourcesUtils.getResources2().getInteger(R.integer.coui_edit_text_max_count);

    public InputEditTextBottomSheetDialogHelp(@NonNull Context context, boolean dismissAfterSave) {
        this.context = context;
        this.dismissAfterSave = dismissAfterSave;
        init();
    }

    /**
     * Needs the dialog to exist because it reads its window, so it runs only after show has found
     * the views.
     */
    private void showKeyboard() {
        if (inputEditText == null) {
            LogUtils.error(TAG, "showKeyboard mInputEditText is null");
            return;
        }
        inputEditText.setFocusable(true);
        inputEditText.requestFocus();
        KeyboardUtils.setKeyboardAlwaysVisible(dialog.getWindow());
    }

    private void createDialogBuilder() {
        if (context == null) {
            LogUtils.error(TAG, "context is null");
            return;
        }
        dialogBuilder = new EmailAlertDialogBuilder(context, R.style.BottomSheetDialog_SingleEdit);
        dialogBuilder.setTitle(title);
        dialogBuilder.setPositiveButton(R.string.ok,
            (dialog, which) -> {
                onPositiveClick(dialog, which);
            });
        dialogBuilder.setNegativeButton(R.string.cancel, (dialog, which) -> {
            onNegativeClick(dialog, which);
        });
    }

    private void init() {
        createDialogBuilder();
    }

    /**
     * Every key event is passed to ShortMUSingleton; returning true from onKey marks the event as
     * consumed, so the dialog's own key handling is skipped.
     */
    private void setDialogKeyListener(AlertDialog dialog) {
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                return ShortMUSingleton.getInstance().handleKeyEvent(event, dialog.getWindow());
            }
        });
    }

    /**
     * The lookups must run on the shown dialog, because its content views exist only after show;
     * when the edit text is missing, no listeners are attached.
     */
    private void initViews() {
        inputEditText = dialog.findViewById(R.id.edit_text_1);
        countView = dialog.findViewById(R.id.input_count);
        quickDeleteView = (ImageView) dialog.findViewById(R.id.edit_quick_delete);
        if (inputEditText == null) {
            LogUtils.error(TAG, "initEditText mInputEditText is null");
            return;
        }
        inputEditText.setOnTouchListener((view, motionEvent) -> {
            return onEditTextTouch(view, motionEvent);
        });

        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Example: empty text disables OK and hides the delete icon, "  " keeps OK
                // disabled but shows the icon, and " a " enables OK.
                if (TextUtils.isEmpty(inputEditText.getText())) {
                    positiveButton.setEnabled(false);
                    quickDeleteView.setVisibility(View.GONE);
                } else if (TextUtils.isEmpty(inputEditText.getText().toString().trim())) {
                    positiveButton.setEnabled(false);
                    quickDeleteView.setVisibility(View.VISIBLE);
                } else {
                    positiveButton.setEnabled(true);
                    quickDeleteView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Does nothing until a dialog exists and a save listener is set. With dismissAfterSave false
     * the showing flag is cleared, and the platform's dismiss checks that flag, so the close that
     * follows the button click is skipped.
     */
    private void onPositiveClick(DialogInterface dialog, int which) {
        if (this.dialog != null && saveTextListener != null) {
            saveTextListener.onSaveText(inputEditText.getText().toString().trim());

            if (dismissAfterSave) {
                this.dialog.dismiss();
            } else {
                setDialogShowing(false);
            }
        }
    }

    /**
     * Sets the showing flag back to true so the close after a Cancel click takes effect even if an
     * earlier save cleared it.
     */
    private void onNegativeClick(DialogInterface dialog, int which) {
        if (this.dialog != null) {
            setDialogShowing(true);
        }
    }

    /**
     * While a finger is down the parent is asked not to take over the gesture, so the field can
     * scroll its own text; the request is lifted on ACTION_UP, and returning false leaves the
     * event to the edit text.
     */
    private static boolean onEditTextTouch(View view, MotionEvent motionEvent) {
        view.getParent().requestDisallowInterceptTouchEvent(true);
        if (MotionEvent.ACTION_UP == motionEvent.getActionMasked()) {
            view.getParent().requestDisallowInterceptTouchEvent(false);
        }
        return false;
    }

    private void onQuickDeleteClick(View view) {
        inputEditText.setText("");
    }

    /**
     * Wired as the dismiss listener, so it runs on every dismissal, including the one after a
     * save, not only on Cancel.
     */
    private void onDialogCancel(DialogInterface dialogInterface) {
        if (cancelListener != null) {
            cancelListener.onCancel();
        }
    }

    private void markDialogShowing() {
        setDialogShowing(true);
    }

    /**
     * A null defaultText leaves the field empty.
     */
    private void restoreDefaultText() {
        inputEditText.setText(defaultText);
    }

    /**
     * Must be called after show when disabling, since it reads the edit text's padding; the end
     * padding drops to a third, for example 48 px becomes 16. Enabling only takes effect at the
     * next show, when setupCountWatcher runs.
     */
    @VisibleForTesting
    public void setCountEnabled(boolean enabled) {
        countEnabled = enabled;
        if (!enabled) {
            int paddingEnd = inputEditText.getPaddingEnd() / 3;
            inputEditText.setPaddingRelative(inputEditText.getPaddingStart(),
                inputEditText.getPaddingTop(), paddingEnd, inputEditText.getPaddingBottom());
        }
    }

    public InputEditTextBottomSheetDialogHelp setSaveTextListener(onSaveTextListener listener) {
        saveTextListener = listener;
        return this;
    }

    public InputEditTextBottomSheetDialogHelp setTitle2(CharSequence title) {
        this.title = title;
        return this;
    }

    public void show() {
        // Applied again here because the builder was created in the constructor, before setTitle2
        // could run.
        dialogBuilder.setTitle(title);

        // Any dialog from an earlier show is handed to DialogHelper.dismissDialog before the
        // reference is replaced.
        DialogHelper.dismissDialog(dialog);
        dialog = dialogBuilder.show();

        setDialogKeyListener(dialog);

        // The buttons exist only after the builder has shown the dialog, so they are fetched here
        // rather than in the constructor.
        positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setTextColor(
            ContextCompat.getColorStateList(context,
            com.oplus.sauaar.R.color.coui_dialog_button_text_color_center));

        negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        negativeButton.setTextColor(
            ContextCompat.getColorStateList(context,
                com.oplus.sauaar.R.color.coui_dialog_button_text_color_center));
        // Views must be found before the watchers and quick delete are wired, and the default text
        // is set afterwards so the watchers update OK, the icon and the counter for it.
        initViews();
        setupCountWatcher();
        setupQuickDelete();
        restoreDefaultText();

        showKeyboard();

        dialog.setOnDismissListener(dialogInterface -> {
            onDialogCancel(dialogInterface);
        });

        restoreDefaultText();

        showKeyboard();
    }

    /**
     * Sets the showing flag to true 5 ms later through the view's message queue; a null view only
     * logs a warning.
     */
    public void updateDialogShowing(View view) {
        if (view == null) {
            LogUtils.warn(TAG, "updateInputDialogShowing view is null");
            return;
        }

        view.postDelayed(()-> markDialogShowing(), 5);
    }

    /**
     * The flag is set to true first so the dismiss is not skipped after a save cleared it.
     */
    public void dismiss() {
        if (dialog != null) {
            setDialogShowing(true);
            dialog.dismiss();
        }
    }

    @VisibleForTesting
    void setupCountWatcher() {
        // Prints the starting count, then keeps it in step with every edit through updateCount.
        if (countEnabled) {
            if (inputEditText.getText() != null) {
                String text = inputEditText.getText().length() + "/" + maxCount;
                countView.setText(text);
            }
            inputEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    updateCount(editable);
                }
            });
        }
    }

    @VisibleForTesting
    void updateCount(Editable editable) {
        int count = editable.length();
        String text = count + "/" + maxCount;
        countView.setText(text);
        int warningColor = ResourcesUtils.getColor(R.color.common_error_color);
        if (count == 0) {
            countView.setVisibility(View.GONE);
        } else if(count > 0 && count < maxCount){
            countView.setVisibility(View.VISIBLE);
            countView.setTextColor(
                COUIContextUtil.getAttrColor(context, com.oplus.sauaar.R.attr.couiColorHintNeutral));
        } else {
            countView.setTextColor(warningColor);
            countView.setVisibility(View.VISIBLE);
            if (count > maxCount) {
                inputEditText.setText(editable.subSequence(0, maxCount));
            }
        }
    }

    @VisibleForTesting
    void setupQuickDelete() {
        if (quickDeleteView != null) {
            quickDeleteView.setOnClickListener(view -> {
                onQuickDeleteClick(view);
            });
        }
    }

    public void setCancelListener(onCancelListener listener) {
        this.cancelListener = listener;
    }

    /**
     * Writes the private mShowing field found two superclass levels above the dialog's runtime
     * class; false makes the platform's next close skip the dialog and true lets it close. If the
     * field is missing or not accessible, only a warning is logged.
     */
    @VisibleForTesting
    void setDialogShowing(boolean showing) {
        try {
            Field field = dialog.getClass().getSuperclass().getSuperclass()
                .getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialog, showing);
        } catch (IllegalAccessException | NoSuchFieldException e) {
            LogUtils.warn(TAG, "setDialogShowing failed: %s", e.getMessage());
        }
    }

    /**
     * Receives the entered text when the positive button is clicked.
     */
    public interface onSaveTextListener {
        /**
         * Called with the trimmed text of the input field.
         */
        void onSaveText(String newText);
    }

    /**
     * Notified when the dialog is dismissed.
     */
    public interface onCancelListener {
        /**
         * Called when the dialog is dismissed.
         */
        void onCancel();
    }

    /**
     * Stored until show, which puts it into the field.
     */
    public InputEditTextBottomSheetDialogHelp setDefaultText(CharSequence defaultText) {
        this.defaultText = defaultText;
        return this;
    }
}
