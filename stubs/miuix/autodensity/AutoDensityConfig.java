// Stand-in for the MIUIX UI library's AutoDensityConfig (Xiaomi's UI library, served by no registry): the start of
// the auto-density helper. This host runs no auto-density (DensityUtil.DEFAULT_DPI is -1), so the application keeps
// the display's own density and nothing is set up.
package miuix.autodensity;

import android.app.Application;

public class AutoDensityConfig {
    public static void init(Application application) {
    }
}
