// Stand-in for the device framework's OplusWindowManager (OPLUS/OPPO framework, served by no registry): the host has no such
// window service; the add-on wrapper only creates it.
package android.view;

public class OplusWindowManager {
}
