// Stand-in for the MIUIX UI library's Fragment (Xiaomi's UI library, served by no registry): the base of the WPS/MIUI
// build's fragments, on AndroidX's Fragment.
package miuix.appcompat.app;

public class Fragment extends androidx.fragment.app.Fragment {
}
