package preload;

import android.content.ContentProviderClient;
import android.content.Context;

import com.android.emailcommon.provider.EmailContent;

import java.io.IOException;

/**
 * Creates the program's email provider ahead of the account setup's first query (its database is
 * opened then), so that the setup pages do not wait for it. Named under its truncated package as its
 * callers import it.
 */
public class ProviderPreloader {

    public static void preload(Context context) throws IOException {
        ContentProviderClient client = context.getContentResolver()
                .acquireContentProviderClient(EmailContent.AUTHORITY);
        if (client != null) {
            client.close();
        }
    }
}
