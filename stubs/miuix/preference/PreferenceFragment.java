// Stand-in for the MIUIX UI library's PreferenceFragment (Xiaomi's UI library, served by no registry): the base of the
// WPS/MIUI build's settings pages, on AndroidX's PreferenceFragmentCompat.
package miuix.preference;

import androidx.preference.PreferenceFragmentCompat;

public abstract class PreferenceFragment extends PreferenceFragmentCompat {
}
