package utils;

import android.text.TextUtils;

import com.android.email.EmailApplication;
import com.android.email.R;
import com.android.email.login.utils.AccountMatcher;

/**
 * The login error dialogs' table of server error codes: the text a mail server answers a failed
 * login with (the exception's message) is mapped to the program's own explanation, where the
 * program has one (the same answers that its login error helper recognises).
 */
public class ErrorMessageUtils {

    /** QQ Mail asks for an authorization code instead of the account password. */
    private static final String QQ_AUTH_CODE = "Please using authorized code to login";
    /** The mailbox has IMAP/POP3 switched off (or the password is wrong). */
    private static final String[] IMAP_DISABLED = {
            "Password is incorrect or service is not open",
            "Account is abnormal, service is not open"};
    private static final String DEVICE_LOCK = "Blocked By Device Lock";
    private static final String APP_PASSWORD = "{Application-specific password required}";

    public static boolean isQqAuthCodeError(String errorCode) {
        return errorCode != null && errorCode.contains(QQ_AUTH_CODE);
    }

    public static boolean isImapDisabledError(String errorCode) {
        if (errorCode == null) {
            return false;
        }
        for (String answer : IMAP_DISABLED) {
            if (errorCode.contains(answer)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The explanation of a server's answer; an answer the table does not know comes back as it
     * is (the dialogs then show the plain message).
     */
    public static String getErrorMessage(String errorCode) {
        if (TextUtils.isEmpty(errorCode)) {
            return errorCode;
        }
        int resId = 0;
        if (isQqAuthCodeError(errorCode) || isImapDisabledError(errorCode)) {
            resId = R.string.qq_login_error_msg;
        } else if (errorCode.contains(DEVICE_LOCK)) {
            resId = R.string.account_setup_failed_dlg_device_locked;
        } else if (errorCode.contains(APP_PASSWORD)) {
            resId = R.string.account_setup_need_password_verification;
        }
        return resId == 0 ? errorCode : EmailApplication.getApplication().getString(resId);
    }

    /** The domain's own login-failure text (NetEase and Sina mail), or 0 when it has none. */
    public static int getDomainErrorResId(String emailDomain) {
        if (TextUtils.isEmpty(emailDomain)) {
            return 0;
        }
        String address = "@" + emailDomain;
        if (AccountMatcher.isNetEaseAddress(address)) {
            return R.string._163_login_failed_notice_msg;
        }
        if (AccountMatcher.isSinaAddress(address)) {
            return R.string._sina_login_failed_notice_msg;
        }
        return 0;
    }
}
