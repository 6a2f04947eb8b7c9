package push;

import android.app.Activity;
import android.content.Intent;

import mime.BodyPartHeader;

/**
 * Hands an intent that reaches the running home screen (onNewIntent) to it as its current intent,
 * so that what reads the screen's intent later sees the new one.
 */
public class PushIntentHandler {

    public static BodyPartHeader create(Activity activity) {
        return new BodyPartHeader(activity);
    }

    /** Nothing happens once the handler is released (null) or without an intent. */
    public static void handle(Intent intent, BodyPartHeader handler) {
        if (handler == null || intent == null) {
            return;
        }
        handler.getActivity().setIntent(intent);
    }
}
