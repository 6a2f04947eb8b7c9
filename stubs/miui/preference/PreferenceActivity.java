package miui.preference;

/**
 * Stand-in for MIUI's preference activity (the MIUI framework is not on this host): the platform's
 * PreferenceActivity, which the MIUI one extends with its own look.
 */
public class PreferenceActivity extends android.preference.PreferenceActivity {
}
