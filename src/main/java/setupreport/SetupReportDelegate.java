package setupreport;

import com.android.emailcommon.mail.MessagingException;
import com.email.sdk.mail.setup.SetupData;
import com.email.sdk.mail.setup.SetupReporter;
import com.velberia.log.utils.LogUtils;

import java.util.List;

/**
 * The WPS application's filing of the SDK's account setup checks: each result goes to the app's
 * log (the statistics upload is a server this program doesn't have).
 */
public class SetupReportDelegate implements SetupReporter.Delegate {
    private static final String TAG = "SetupReport";

    @Override
    public void onSetupResult(SetupData setupData, String email, long elapsedTime, String provider, int type) {
        LogUtils.i(TAG, "setup of %s passed with %s (type %d) after %d ms", email, provider, type, elapsedTime);
    }

    @Override
    public void onSetupFailures(List<? extends MessagingException> failures, String email, long elapsedTime, String provider) {
        for (MessagingException failure : failures) {
            LogUtils.w(TAG, "setup of %s with %s failed: %s", email, provider, failure.getMessage());
        }
    }
}
