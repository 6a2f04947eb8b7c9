package com.android.email.activity.setup;

import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;

import com.android.email.R;
import com.android.emailcommon.utility.Utility;
import com.velberia.email.EmailAddressValidator;

import org.apache.commons.lang.StringUtils;

public class InputValidator {

    /**
     * Validate the content of {@code emailEditText} to see whether the value is a valid EmailAddress.
     * @param context
     * @param emailEditText where user enters the Email
     * @param errorInEditText flag indicating whether error info should be displayed in EditText.
     * @return validation success.
     */
    static boolean isEmailValid(final Context context, final EditText emailEditText,
            final boolean errorInEditText) {
        // Leading and trailing spaces are ignored. A valid address always clears the error; an
        // invalid one leaves any existing error untouched when errorInEditText is false.
        final String email = emailEditText.getText().toString().trim();
        final EmailAddressValidator emailValidator = new EmailAddressValidator();
        if(!emailValidator.isValid(email)) {
            if (errorInEditText) {
                // An empty field gets the empty message; anything else invalid gets the format
                // message.
                emailEditText.setError(context.getString(TextUtils.isEmpty(email) ?
                        R.string.account_setup_names_email_empty_error : R.string.email_format_error));
            }
            return false;
        } else {
            emailEditText.setError(null);
            return true;
        }
    }

    /**
     * Checks that a user name has been entered.
     */
    static boolean isUsernameValid(final Context context, final EditText usernameEditText,
            boolean errorInEditText) {
        final boolean usernameIsInvalid = !Utility.isTextViewNotEmpty(usernameEditText);
        if (usernameIsInvalid) {
            final String newErrorText = context.getString(R.string.account_setup_names_user_name_empty_error);
            // The error is set only when it differs from the text already shown.
            if (errorInEditText
                    && !StringUtils.equals((String) usernameEditText.getError(), newErrorText)) {
                usernameEditText.setError(newErrorText);
            }
        } else {
            usernameEditText.setError(null);
        }
        return !usernameIsInvalid;
    }

    /**
     * Checks that a password has been entered, after checking it for spaces.
     */
    static boolean isPasswordValid  (final Context context, final EditText passwordEditText,
            boolean errorInEditText) {
        boolean passwordInvalid;
        // Runs on every call, before the emptiness check.
        AccountSettingsUtils.checkPasswordSpaces(context, passwordEditText);
        passwordInvalid = !Utility.isTextViewNotEmpty(passwordEditText);
        if (passwordInvalid) {
            final String newErrorText = context.getString(R.string.account_setup_names_password_empty_error);
            if (errorInEditText
                    && !StringUtils.equals((String) passwordEditText.getError(), newErrorText)) {
                passwordEditText.setError(newErrorText);
            }
        } else {
            passwordEditText.setError(null);
        }
        return !passwordInvalid;
    }

    /**
     * Checks that the server name is valid. The error is cleared unless an error is shown.
     */
    static boolean isServerValid(final Context context, final EditText serverEditText,
            boolean errorInEditText) {
        boolean serverNameInvalid = !Utility.isValidUrlView(serverEditText);
        final String newErrorText;
        // Unlike the other checks, an invalid server with errorInEditText false clears the shown
        // error; the return value still reports the failure.
        if (serverNameInvalid && errorInEditText) {
            if (!Utility.isTextViewNotEmpty(serverEditText)) {
                newErrorText = context.getString(R.string.account_setup_names_servername_empty_error);
            } else {
                newErrorText = context.getString(R.string.account_setup_invalid_server_name);
            }

            if (!StringUtils.equals((String) serverEditText.getError(), newErrorText)) {
                serverEditText.setError(newErrorText);
            }
        } else {
            serverEditText.setError(null);
        }
        return !serverNameInvalid;
    }
}
