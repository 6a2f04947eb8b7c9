package result;

import com.velberia.email.activity.setup.SetupData;
import com.velberia.emailcommon.mail.MessagingException;

/**
 * The outcome of the NetEase authorization code's check: the setup data of the account it checked,
 * and the failure, or null when the servers took the code. Named under its truncated package as its
 * callers import it.
 */
public class AuthResult {
    private final SetupData setupData;
    private final MessagingException exception;

    public AuthResult(SetupData setupData, MessagingException exception) {
        this.setupData = setupData;
        this.exception = exception;
    }

    public SetupData getSetupData() {
        return setupData;
    }

    public MessagingException getException() {
        return exception;
    }
}
