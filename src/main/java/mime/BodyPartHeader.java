package mime;

import android.app.Activity;

/**
 * The home screen's handler of the intents that reach it again while it runs (a notification or a
 * push opening it): it holds the screen they are handed to.
 */
public class BodyPartHeader {
    private final Activity activity;

    public BodyPartHeader(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }
}
