package log;

import com.email.sdk.utils.LogPrintDelegate;
import com.velberia.log.utils.LogUtils;

/**
 * The WPS application's log for the SDK: the SDK's log lines go to the app's own log.
 */
public class MailLogger implements LogPrintDelegate {

    @Override
    public void verbose(String tag, String msg) {
        LogUtils.v(tag, "%s", msg);
    }

    @Override
    public void debug(String tag, String msg) {
        LogUtils.d(tag, "%s", msg);
    }

    @Override
    public void info(String tag, String msg) {
        LogUtils.i(tag, "%s", msg);
    }

    @Override
    public void error(String tag, String msg) {
        LogUtils.e(tag, "%s", msg);
    }
}
