// Stand-in for the MIUIX UI library's DensityUtil (Xiaomi's UI library, served by no registry): the auto-density
// helper's configured default dpi. This host runs no auto-density, so none is configured (-1) and callers use the
// display's own density.
package miuix.autodensity;

public class DensityUtil {
    public static int DEFAULT_DPI = -1;
}
