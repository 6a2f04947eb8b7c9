package setupresult;

import com.android.emailcommon.mail.MessagingException;
import com.email.sdk.mail.setup.SetupData;
import com.velberia.email.activity.setup.LoginServiceErrProm;

/**
 * The outcome of a sign-in's server check: the setup data of the account it checked, the failure (null
 * when the servers took the sign-in) and the message the failure is shown with. Named under its truncated
 * package as its callers import it.
 */
public class BodyPartHeader {
    private final SetupData setupData;
    private final MessagingException exception;
    private final LoginServiceErrProm.Result checkResult;

    public BodyPartHeader(SetupData setupData, MessagingException exception, LoginServiceErrProm.Result checkResult) {
        this.setupData = setupData;
        this.exception = exception;
        this.checkResult = checkResult;
    }

    public SetupData getSetupData() {
        return setupData;
    }

    public MessagingException getException() {
        return exception;
    }

    public LoginServiceErrProm.Result getCheckResult() {
        return checkResult;
    }
}
