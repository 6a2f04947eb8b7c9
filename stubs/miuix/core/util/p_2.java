// Stand-in for a MIUIX UI library version helper (Xiaomi's UI library, served by no registry), under the decompiler's
// name and method that the tablet compose dialog calls: the library's design level on this device. A device without
// the library has none: 0, so the platform dialog is shown.
package miuix.core.util;

public class p_2 {
    public static int a() {
        return 0;
    }
}
