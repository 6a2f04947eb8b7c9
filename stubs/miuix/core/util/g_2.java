// Stand-in for a MIUIX UI library material type (Xiaomi's UI library, served by no registry), under the
// decompiler's name that HyperMaterialWidget uses: the interface only takes and returns it; no member is called.
package miuix.core.util;

public class g_2 {
}
