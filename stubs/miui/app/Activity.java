package miui.app;

/**
 * Stand-in for MIUI's framework activity (the MIUI framework is not on this host): the platform's Activity, with
 * its action bar, fragments and lifecycle as they are, and the AndroidX fragments the WPS dialogs are shown with.
 */
public class Activity extends androidx.fragment.app.FragmentActivity {

    /** A search mode's callback (MIUI's search bar) gets the search mode stand-in; any other the platform's mode. */
    @Override
    public android.view.ActionMode startActionMode(android.view.ActionMode.Callback callback) {
        if (callback instanceof miuix.view.SearchActionMode.Callback) {
            return miuix.view.PlatformSearchActionMode.start(getWindow().getDecorView(), callback);
        }
        return super.startActionMode(callback);
    }
}
