// Stand-in for the MIUIX UI library's FragmentDelegate (Xiaomi's UI library, served by no registry): the library keeps a
// fragment's action bar and themed context in it; the Fragment stand-in keeps its bar itself, so the delegate holds
// nothing.
package miuix.appcompat.app;

public class FragmentDelegate {
}
