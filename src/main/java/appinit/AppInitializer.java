package appinit;

import android.content.Context;

/**
 * The WPS application's start-up in its main process. Its start tasks (norvavio's
 * core.startup.AppStartup with the app's MailInitTask) are not in the build yet (README), so there
 * is nothing to run here until they are.
 */
public class AppInitializer {

    public static void init(Context context) {
    }
}
