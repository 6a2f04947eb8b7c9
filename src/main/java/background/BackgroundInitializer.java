package background;

import android.content.Context;

/**
 * The WPS application's background set-up in its main process. Its background work (the SDK's
 * sync worker, work/EmailSyncWorker) is not in the build yet (README), so nothing is scheduled
 * here until it is.
 */
public class BackgroundInitializer {

    public static void init(Context context) {
    }
}
