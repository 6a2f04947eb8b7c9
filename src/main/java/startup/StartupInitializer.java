package startup;

import android.content.Context;

import com.email.sdk.core.MailDataSource;

/**
 * Starts the mail SDK (its provider and database), whose rows the tablet's account pages read, once per
 * process. Named under its truncated package as its callers import it.
 */
public class StartupInitializer {
    private static boolean started;

    public static synchronized void init(Context context) {
        if (!started) {
            MailDataSource.instance.init(context);
            started = true;
        }
    }
}
