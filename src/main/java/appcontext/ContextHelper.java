package appcontext;

import android.content.Context;

import com.email.sdk.core.AppContextProvider;

/**
 * Hands the WPS application's context to the SDK: its base context when it is attached, its
 * application context once it is created.
 */
public class ContextHelper {

    public static void attach(Context context) {
        AppContextProvider.init(context);
    }

    public static void init(Context context) {
        AppContextProvider.init(context);
    }
}
