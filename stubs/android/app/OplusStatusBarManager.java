// Stand-in for the device framework's OplusStatusBarManager (OPLUS/OPPO/ColorOS framework, served by no registry): the host has no such service; the add-on wrappers only create it.
package android.app;

public class OplusStatusBarManager {
}
