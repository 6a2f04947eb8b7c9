package miui.app;

/**
 * Stand-in for MIUI's framework activity (the MIUI framework is not on this host): the platform's Activity, with
 * its action bar, fragments and lifecycle as they are, and the AndroidX fragments the WPS dialogs are shown with.
 */
public class Activity extends androidx.fragment.app.FragmentActivity {
}
