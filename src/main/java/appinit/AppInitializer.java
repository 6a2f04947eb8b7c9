package appinit;

import android.content.Context;

import com.norvavio.mail.core.startup.AppStartup;

/**
 * The WPS application's start-up in its main process: its start tasks (norvavio's
 * core.startup.AppStartup with the app's MailInitTask), those of the attach phase first.
 */
public class AppInitializer {

    public static void init(Context context) {
        AppStartup.onAttach(context);
        AppStartup.onCreate(context);
    }
}
